/*
 * Replaces ShadowAbsSpinner's setSelection with a direct call to the framework's own
 * AbsSpinner.setSelection on the real spinner, made through the Real reflector interface.
 */
package com.beltavia.leap2;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's spinner shadow tells the selection listener at once inside setSelection; Android
 * tells it after the next layout. This keeps Android's order (robolectric.properties: shadows).
 */
@Implements(AbsSpinner.class)
public class AndroidSpinnerSelection extends ShadowAbsSpinner {
	/**
	 * Robolectric injects the spinner that this shadow belongs to.
	 */
	@RealObject
	private AbsSpinner realSpinner;

	@Implementation
	protected void setSelection(int position) {
		reflector(Real.class, realSpinner).setSelection(position);
	}

	@ForType(AbsSpinner.class)
	interface Real {
		@Direct
		void setSelection(int position);
	}
}
