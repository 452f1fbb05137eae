/*
 * Slides or bounces one view with pixel-based translate animations. Each call builds a fresh
 * TranslateAnimation, or for the bounce an AnimationSet, and starts it on the view given to the
 * constructor. Slide-in methods make the view visible first. Slide-off methods attach a shared
 * listener that sets the view to GONE when the animation ends.
 */
package com.beltavia.leap2.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class AnimSlide {
	/**
	 * Set once by the constructor. It is read by every animation method and by the collapse
	 * listener.
	 */
	View myView = null;

	public AnimSlide(View iView) {
		this.myView = iView;
	}

	/**
	 * speed is the duration in milliseconds. The deceleration makes the view ease into place.
	 */
	public void slideInFromTop(int speed) {
		// todo: make this optional...
		this.myView.setVisibility(View.VISIBLE);
		// Starts one full view height above its resting place and ends at it. Offsets are pixels
		// relative to the view's own position.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 
				-this.myView.getHeight(), 0);
		anim.setDuration(speed);
		anim.setInterpolator(new android.view.animation.DecelerateInterpolator(1));
		this.myView.startAnimation(anim);
	}

	public void slideOffToTop(int speed) {
		// Moves from the resting place to one full height above it. If the view has not been laid
		// out yet, getHeight() is 0 and nothing visibly moves.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -this.myView.getHeight());
		// Set the animation's parameters
		anim.setAnimationListener(this.collapseListener);
		anim.setDuration(speed);
		anim.setInterpolator(new android.view.animation.AccelerateInterpolator(1));
		this.myView.startAnimation(anim);
	}

	public void slideInFromLeft(int speed) {
		// todo: make this optional...
		this.myView.setVisibility(View.VISIBLE);
		// Starts one view width to the left, for example -300 px for a 300 px wide view, and ends
		// at its resting place.
		TranslateAnimation anim = new TranslateAnimation(
				-this.myView.getWidth(), 0, 
				0, 0);
		anim.setDuration(speed);
		anim.setInterpolator(new android.view.animation.DecelerateInterpolator(1));
		this.myView.startAnimation(anim);
	}

	public void slideOffToLeft(int speed) {
		// Slide the view off left and disappear.
		TranslateAnimation anim = new TranslateAnimation(
				0, -this.myView.getWidth(), 
				0, 0);
		// Set the animation's parameters
		anim.setAnimationListener(this.collapseListener);
		anim.setDuration(speed);
		anim.setInterpolator(new android.view.animation.AccelerateInterpolator(1));
		this.myView.startAnimation(anim);
	}

	public void slideInFromRight(int speed) {
		// todo: make this optional...
		this.myView.setVisibility(View.VISIBLE);
		// Starts one width to the right, so a positive offset, and slides left into place.
		TranslateAnimation anim = new TranslateAnimation(
				this.myView.getWidth(), 0, 
				0, 0);
		anim.setDuration(speed);
		anim.setInterpolator(new android.view.animation.AccelerateInterpolator(1));
		this.myView.startAnimation(anim);
	}

	public void slideOffToRight(int speed) {
		// Slide the view off and disappear.
		TranslateAnimation anim = new TranslateAnimation(
				0, this.myView.getWidth(), 
				0, 0);
		// Set the animation's parameters
		anim.setAnimationListener(this.collapseListener);
		anim.setDuration(speed);
		anim.setInterpolator(new android.view.animation.DecelerateInterpolator(1));
		this.myView.startAnimation(anim);
	}

	public void bounceOnHoriz(int speed, int Direction) {
		// Two horizontal 50 px nudges run in sequence. With Direction 1, the view starts 50 px
		// right and moves back, then starts 50 px left and moves back. With Direction -1 the sides
		// swap.
		AnimationSet as = new AnimationSet(true);

		TranslateAnimation firstStep = new TranslateAnimation(
				50 * Direction, 0, 
				0, 0);
		firstStep.setDuration(speed);
		firstStep.setInterpolator(new android.view.animation.AccelerateInterpolator(1));
		as.addAnimation(firstStep);

		TranslateAnimation secondStep = new TranslateAnimation(
				50 * -1 * Direction, 0, 
				0, 0);
		secondStep.setDuration(speed);
		secondStep.setInterpolator(new android.view.animation.AccelerateInterpolator(1));
		// Delays the second step by one step's duration, so it begins as the first ends and the
		// whole bounce lasts 2 × speed.
		secondStep.setStartOffset(speed);
		as.addAnimation(secondStep);

		this.myView.startAnimation(as);
	}

	// Hides the view once a slide-off animation ends.
	Animation.AnimationListener collapseListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Without fillAfter the view would snap back to its start position once the animation
			// ends. Hiding it here keeps that snap from being seen.
			myView.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	};
}
