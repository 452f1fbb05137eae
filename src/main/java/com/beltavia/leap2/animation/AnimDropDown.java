/*
 * The constructor fixes the view, the target height and the direction. On every frame
 * applyTransformation writes a fraction of that height into the view's layout params.
 * setOnEventListener is the only place that installs endListener.
 */
package com.beltavia.leap2.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view's layout height from 0 to a target height (open) or shrinks it from that height to
 * 0 (closed). It only changes the height; hiding the view afterwards is left to the listener.
 */
public class AnimDropDown extends Animation {
	private View myView;
	private int targetHeight;
	private boolean opening;

	private OnAnimDropDownEventListener _onAnimDropDownEventListener = null;
	private boolean _showHide;
	private String _mode;
	private boolean _error;
	private String _addlText;
	private String _addlText2;

	public AnimDropDown(View v, int height, boolean down) {
		this.myView = v;
		this.targetHeight = height;
		this.opening = down;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The view must already have layout params, since only their height is changed.
		int newHeight;
		if (opening) {
			// Example: targetHeight 200 at interpolatedTime 0.25 gives 50 when opening and 150
			// when closing; the int cast truncates toward zero.
			newHeight = (int) (targetHeight * interpolatedTime);
		} else {
			newHeight = (int) (targetHeight * (1 - interpolatedTime));
		}
		myView.getLayoutParams().height = newHeight;
		// Without requestLayout the new height would not be laid out until something else asked
		// for it.
		myView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		// True because the view's bounds change on every frame.
		return true;
	}

	/**
	 * The values are handed back unchanged to listener.animationComplete when the animation ends.
	 * Without this call nothing is told.
	 */
	public void setOnEventListener(OnAnimDropDownEventListener listener, boolean showHide, String mode,
			boolean error, String addlText, String addlText2) {
		_onAnimDropDownEventListener = listener;
		_showHide = showHide;
		_mode = mode;
		_error = error;
		_addlText = addlText;
		_addlText2 = addlText2;
		setAnimationListener(endListener);
	}

	// Passes the stored values on once the animation has finished.
	private Animation.AnimationListener endListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// endListener is created with the object, so it already exists when setOnEventListener
			// installs it.
			_onAnimDropDownEventListener.animationComplete(_showHide, _mode, _error, _addlText, _addlText2);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};
}
