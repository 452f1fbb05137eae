/*
 * Prints the launched main screen's view tree. print walks it depth first and skips any view that
 * is not VISIBLE, together with its whole subtree. It writes one line per view with its class, its
 * resource id and, for text views, the text, indenting two spaces per level.
 */
package com.beltavia.leap2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README: mvn -q test -Dtest=Start): the launcher activity is created, started and
 * resumed as Android does, against the server stand-in on loopback, and the visible views of its
 * screen are printed with their texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		print(Host.launch().get().getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Views without an id report View.NO_ID (-1), which fails the > 0 test, so no resource
		// lookup is tried for them.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
