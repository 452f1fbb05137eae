// Stand-in for the SlidingMenu library (com.slidingmenu.lib.SlidingMenu), which no registry serves:
// a small working menu. The menu lies under the activity's content; opening it shows the menu and
// shifts the content right, closing it hides the menu again. No dragging, shadow, fade or animation.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Menu that slides out from under the content. attachToActivity moves the activity's content
 * into this view, setMenu inflates the menu below it; both stay in the activity's window, so
 * Activity.findViewById finds the views of either.
 */
public class SlidingMenu extends FrameLayout {
	/** Menu on the left side of the content. */
	public static final int LEFT = 0;
	/** The content can be dragged only from its margin. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** attachToActivity slides the activity's content view (below the title/action bar). */
	public static final int SLIDING_CONTENT = 1;

	/**
	 * Called when the menu opens.
	 */
	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout mMenuFrame;
	private final FrameLayout mContentFrame;
	private boolean mMenuShowing = false;
	private OnOpenListener mOpenListener;

	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private int mBehindOffset;
	private float mFadeDegree;

	public SlidingMenu(Context context) {
		super(context);
		// The menu frame comes first so the content frame is drawn (and touched) above it.
		mMenuFrame = new FrameLayout(context);
		mMenuFrame.setVisibility(View.GONE);
		addView(mMenuFrame, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mContentFrame = new FrameLayout(context);
		addView(mContentFrame, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		// Stored only and never read: the menu always sits on the left, while the library can also
		// put it on the right or on both sides.
		mMode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = (int) getContext().getResources().getDimension(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getContext().getResources().getDrawable(resId);
	}

	/**
	 * Width of content left visible when the menu is open; the menu gets the rest.
	 */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = (int) getContext().getResources().getDimension(resId);
		((FrameLayout.LayoutParams) mMenuFrame.getLayoutParams()).rightMargin = mBehindOffset;
		mMenuFrame.requestLayout();
		applyContentOffset();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/**
	 * Moves the children of the activity's content view (android.R.id.content) into this view,
	 * and puts this view there instead. setContentView must have run first.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored and the content view's children always move; with SLIDING_WINDOW
		// the library slides the whole window decor, title bar included.
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (contentParent.getChildCount() > 0) {
			View content = contentParent.getChildAt(0);
			contentParent.removeViewAt(0);
			mContentFrame.addView(content);
		}
		contentParent.addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Inflates layout res as the menu, replacing any earlier menu.
	 */
	public void setMenu(int res) {
		View menu = LayoutInflater.from(getContext()).inflate(res, mMenuFrame, false);
		mMenuFrame.removeAllViews();
		mMenuFrame.addView(menu);
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/**
	 * Opens the menu if it is closed, else closes it. The move is immediate whatever animate says.
	 */
	public void toggle(boolean animate) {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	/**
	 * Closes the menu: the content covers the whole view again.
	 */
	public void showContent() {
		mMenuShowing = false;
		mMenuFrame.setVisibility(View.GONE);
		applyContentOffset();
	}

	/**
	 * Private here, so callers open the menu only through toggle; the library also has a public
	 * showMenu().
	 */
	private void showMenu() {
		mMenuShowing = true;
		mMenuFrame.setVisibility(View.VISIBLE);
		applyContentOffset();
		if (mOpenListener != null) {
			mOpenListener.onOpen();
		}
	}

	// Open: the content is shifted right so that only its last mBehindOffset pixels stay on
	// screen, uncovering the menu. Closed: no shift.
	private void applyContentOffset() {
		if (mMenuShowing) {
			mContentFrame.setTranslationX(getWidth() - mBehindOffset);
		} else {
			mContentFrame.setTranslationX(0);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyContentOffset();
	}
}
