/*
 * Test helpers that prepare the emulated device and drive the main looper. device starts
 * StandinServer and sets ANDROID_ID. launch also clears the UserProfile singleton and sets up the
 * launcher activity. settle runs queued main-thread work until StandinServer's request count stops
 * growing, and waitUntil repeats settle, advancing the clock by one second between rounds, until
 * its condition holds.
 */
package com.beltavia.leap2;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.beltavia.leap2.activity.Leap2Activity;
import com.beltavia.leap2.model.UserProfile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.StandinServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The device the app runs on in tests and at start: the server stand-in on loopback and an ANDROID_ID. */
public final class Host {

	private Host() {
	}

	/** Points the app at the stand-in server and gives the device its id (Robolectric's has none). */
	public static void device() {
		// A failed start is rethrown unchecked, so callers need not declare it.
		try {
			StandinServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"a1b2c3d4e5f60718");
	}

	/**
	 * The launcher activity, created, started and resumed as Android does, in a new process: the
	 * user profile singleton, which Robolectric keeps across tests while it resets the prefs, is
	 * read again from the prefs.
	 */
	public static ActivityController<Leap2Activity> launch() {
		device();
		// This must come before buildActivity, so that the activity's first use of UserProfile
		// does not find the previous test's instance.
		ReflectionHelpers.setStaticField(UserProfile.class, "instance", null);
		ActivityController<Leap2Activity> controller = Robolectric.buildActivity(Leap2Activity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		settle();
		return controller;
	}

	/**
	 * Lets the app's background requests answer: runs the main looper until the server has had no
	 * new request for a while (at most 10 s).
	 */
	public static void settle() {
		long end = System.nanoTime() + 10_000_000_000L;
		// seen starts at -1, so the first pass never counts as quiet.
		int seen = -1;
		int quiet = 0;
		// The wait ends after six 50 ms passes in a row with an unchanged count. For example,
		// counts 4, 5, 5, 5, 5, 5, 5, 5 reach quiet 6 on the eighth pass.
		while (quiet < 6 && System.nanoTime() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			int now = StandinServer.requests().size();
			quiet = now == seen ? quiet + 1 : 0;
			seen = now;
		}
		// A last idle runs whatever the final answers posted back to the main thread.
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper, a second of clock at a time, until done (at most 30 s of clock). */
	public static void waitUntil(BooleanSupplier done) {
		// Each round settles first, so done is tested only after pending work has run. The
		// one-second clock step then fires delayed messages, and thirty rounds without success
		// throw.
		for (int i = 0; i < 30; i++) {
			settle();
			if (done.getAsBoolean())
				return;
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		throw new AssertionError("timed out");
	}
}
