/*
 * Holds debug settings for one instance: a local on flag, a toast flag and a class label. The
 * constructor sets them, and setLocalOn and setClassName can change them later. Two fixed global
 * switches, both false, sit alongside them.
 */
package com.beltavia.leap2.util;

import android.content.Context;

public final class LocalDebug {
	
    public static final boolean GLOBAL_ON = false;
 	private static final boolean GLOBAL_TOAST_ON = false;
 	
 	private boolean LOCAL_ON = true;
 	private boolean TOAST_ON = true;
 	private String CLASS_NAME = "not set";
  
 	public LocalDebug(boolean startLocalOn, boolean startToastOn, String startClassName) {
 		this.LOCAL_ON = startLocalOn;
 		this.TOAST_ON = startToastOn;
 		this.CLASS_NAME = startClassName;
 	}
 	
	public void print (String text) {
	} // print
	
	public void toast (String text, Context context) {
 	} // toast
 	
 	public void setLocalOn(boolean value) {
 		this.LOCAL_ON = value;
 	} // setLocalOn
 	
 	public void setClassName(String value) {
 		this.CLASS_NAME = value;
 	} // setClassName
 	
	  
} // LocalDebug
