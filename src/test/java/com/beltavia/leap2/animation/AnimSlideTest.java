/*
 * Robolectric tests that check each AnimSlide direction by the translation it puts into the
 * Transformation matrix. The 100 x 200 view makes offsets come out in pixels, e.g. slideInFromTop
 * moves y from -200, one view height above, to 0.
 */
package com.beltavia.leap2.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The slides on a laid-out view, 100 x 200: each starts and ends on its named side and eases in between. */
@RunWith(RobolectricTestRunner.class)
public class AnimSlideTest {

	@Test
	public void slideInFromTopComesDownFromAbove() {
		View view = laidOutView();
		new AnimSlide(view).slideInFromTop(500);
		assertPath(view.getAnimation(), 1, -200, 0);
	}

	@Test
	public void slideInFromLeftComesInFromTheLeft() {
		View view = laidOutView();
		new AnimSlide(view).slideInFromLeft(500);
		assertPath(view.getAnimation(), 0, -100, 0);
	}

	@Test
	public void slideOffToRightLeavesToTheRight() {
		View view = laidOutView();
		new AnimSlide(view).slideOffToRight(500);
		assertPath(view.getAnimation(), 0, 0, 100);
	}

	private static View laidOutView() {
		View view = new View(RuntimeEnvironment.getApplication());
		view.layout(0, 0, 100, 200);
		return view;
	}

	/** The offset on one axis (0 x, 1 y) is from at the start, to at the end, and between them at each tenth. */
	private static void assertPath(Animation anim, int axis, float from, float to) {
		// The view size 100 x 200 and a parent of 400 x 800 resolve the offsets; the steps then
		// run from 0 to 500 ms in 50 ms.
		anim.initialize(100, 200, 400, 800);
		anim.setStartTime(0);
		for (int ms = 0; ms <= 500; ms += 50) {
			Transformation t = new Transformation();
			anim.getTransformation(ms, t);
			float[] m = new float[9];
			t.getMatrix().getValues(m);
			// In the 3x3 matrix values, index 2 is the x translation and index 5 the y
			// translation.
			float at = axis == 0 ? m[2] : m[5];
			// Only a range is checked between the ends, so any easing that stays between from and
			// to passes.
			if (ms == 0)
				assertEquals(from, at, 0.01f);
			else if (ms == 500)
				assertEquals(to, at, 0.01f);
			else
				assertTrue(ms + " ms: " + at, at >= Math.min(from, to) && at <= Math.max(from, to));
		}
	}
}
