/*
 * Robolectric tests that step AnimDropDown by hand: initialize, setStartTime(0) and
 * getTransformation at chosen times take the place of the frame loop, and the view's layout height
 * is read after each step. Opening from 0 toward 200 over 500 ms is expected at 100 after 250 ms
 * and at 200 at the end; closing from 200 ends at 0.
 */
package com.beltavia.leap2.animation;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The top layer's drop-down: the height follows the animation and the listener gets its values back. */
@RunWith(RobolectricTestRunner.class)
public class AnimDropDownTest {

	@Test
	public void openingGrowsToTheHeightThenHandsBackTheListenerValues() {
		View view = new View(RuntimeEnvironment.getApplication());
		view.setLayoutParams(new LinearLayout.LayoutParams(100, 0));
		final Object[] got = new Object[5];
		// true opens toward 200 from the current height; false in the closing test shrinks to 0.
		AnimDropDown anim = new AnimDropDown(view, 200, true);
		anim.setOnEventListener(new OnAnimDropDownEventListener() {
			@Override
			public void animationComplete(boolean showHide, String mode, boolean error, String addl, String addl2) {
				got[0] = showHide; got[1] = mode; got[2] = error; got[3] = addl; got[4] = addl2;
			}
		}, true, "web", false, "a", "b");
		anim.setDuration(500);
		anim.initialize(100, 0, 100, 400);
		anim.setStartTime(0);
		Transformation t = new Transformation();
		// The call at 0 starts the animation before the 250 ms and 500 ms steps.
		anim.getTransformation(0, t);
		anim.getTransformation(250, t);
		assertEquals(100, view.getLayoutParams().height);
		anim.getTransformation(500, t);
		assertEquals(200, view.getLayoutParams().height);
		assertEquals(true, got[0]);
		assertEquals("web", got[1]);
		assertEquals(false, got[2]);
		assertEquals("a", got[3]);
		assertEquals("b", got[4]);
	}

	@Test
	public void closingShrinksToNothing() {
		View view = new View(RuntimeEnvironment.getApplication());
		view.setLayoutParams(new LinearLayout.LayoutParams(100, 200));
		AnimDropDown anim = new AnimDropDown(view, 200, false);
		anim.setDuration(500);
		anim.initialize(100, 200, 100, 400);
		anim.setStartTime(0);
		Transformation t = new Transformation();
		anim.getTransformation(0, t);
		anim.getTransformation(500, t);
		assertEquals(0, view.getLayoutParams().height);
	}
}
