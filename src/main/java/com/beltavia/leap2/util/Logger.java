/*
 * Forwards messages to the Android log at the matching level, using the simple class name of the
 * passed object as the tag. That object only supplies the tag, and passing null throws from
 * getClass.
 */
package com.beltavia.leap2.util;

import android.util.Log;

/**
 * Global logging util. Wraps android's log.
 * 
 */
public final class Logger {

	/**
	 * The private constructor keeps this static-only class from being instantiated.
	 */
	private Logger() {

	}

	public static void debug(Object context, String msg) {
		Log.d(context.getClass().getSimpleName(), msg);
	}

	public static void info(Object context, String msg) {
		Log.i(context.getClass().getSimpleName(), msg);
	}

	public static void error(Object context, String msg) {
		Log.e(context.getClass().getSimpleName(), msg);
	}
	
	public static void warning(Object context, String msg) {
		Log.w(context.getClass().getSimpleName(), msg);
	}
	
	public static void verbose(Object context, String msg) {
		Log.v(context.getClass().getSimpleName(), msg);
	}

}
