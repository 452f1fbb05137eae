/*
 * Hosts a RelatedListView inside a swipeable panel with a content area and a tab strip, and shows,
 * collapses or hides that panel. Visibility follows mode together with isHalfScreen and whether
 * the list has items; updateViews recomputes it on each setMode, setIsHalfScreen and updateContent
 * call. Tab taps toggle between MODE_TAB and MODE_FULL, swipes pick MODE_FULL or MODE_TAB, and
 * selecting an item reports openItem and collapses to MODE_TAB. initializeView must run after
 * construction and before those calls, since they use the child views it looks up.
 */
package com.beltavia.leap2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.beltavia.leap2.R;
import com.beltavia.leap2.animation.AnimSlide;
import com.beltavia.leap2.util.CustHorizSwipeableLLView;
import com.beltavia.leap2.util.LocalDebug;
import com.beltavia.leap2.util.OnCustHorizSwipeableLLViewEventListener;

public class RelatedTabView extends RelativeLayout {
    
	public static final int MODE_GONE = 0;
	public static final int MODE_TAB = 1;
	public static final int MODE_FULL = 2;
	public static final int MODE_FULL_TALL = 3;

	
	/**
	 * Static, so this orientation flag is shared by every RelatedTabView instance.
	 */
	private static boolean _portraitOrientation;
	private static boolean _isTablet = false;
	/**
	 * Subtracted from myMaxHeight, together with a further 20%, when scaleMyViews sizes the
	 * standard layout.
	 */
	private static final int footerbarHeight = 34;
	private int myMaxWidth;
	private int myMaxHeight;
	/**
	 * useFullLowerHalf is the requested layout and usingFullLowerHalf the one applied;
	 * scaleMyViews runs only when they differ.
	 */
	private boolean useFullLowerHalf;
	private boolean usingFullLowerHalf;
	
	private Context _context;
	private int mode;
	
	private OnRelatedTabViewEventListener _onEventListener = null;
	
	private LocalDebug Debug = new LocalDebug(true, true, "RPV");
	
	private RelatedListView mRelatedList;
	private CustHorizSwipeableLLView rpv_mainview;
	private LinearLayout rpv_contentview;
	private ImageView rpv_tabicon;
	private CustHorizSwipeableLLView rpv_tabview;
	
	/**
	 * False until setIsHalfScreen(true), and updateViews hides the panel while it is false.
	 */
	private boolean isHalfScreen;
	private int screenWidth;
	private int screenHeight;
	
    public RelatedTabView(Context context) {
        super(context);
        Debug.print("Init Related Popup View (basic)...");
        initData(context, false);
    }
    
    public RelatedTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context, false);
    }
    
	private void initData(Context context, boolean isTablet) {
    	_isTablet = isTablet;
    	LayoutInflater inflater = LayoutInflater.from(context);
    	View v;
        // Both branches inflate the same layout. With no parent given, the layout root's layout_
        // attributes are not applied, and addView gives it default parameters.
        if (_isTablet) {
        	v = inflater.inflate(R.layout.relatedtabview, null, false);
        } else {
        	v = inflater.inflate(R.layout.relatedtabview, null, false);
        }
        addView(v);
    	_context = context;
    	mode = MODE_GONE;
	  }
	
	public void initializeView() {
		useFullLowerHalf = false;
		usingFullLowerHalf = false;
		initRelatedListView(R.id.rpv_relatedlistcomponent);
		rpv_mainview = (CustHorizSwipeableLLView) findViewById(R.id.rpv_mainview);
		rpv_contentview = (LinearLayout) findViewById(R.id.rpv_content);
		rpv_tabicon = (ImageView) findViewById(R.id.rpv_tabicon);
		rpv_tabview = (CustHorizSwipeableLLView) findViewById(R.id.rpv_tabview);
		rpv_tabview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Debug.print("Tab Tapped");
				toggleContent();
			}
		});
		rpv_mainview.setEventListener(eventListener_MainView);
		rpv_tabview.setEventListener(eventListener_TabView);
		Debug.print("0> Init Related Popup View Complete.");
	}

	public void setEventListener(OnRelatedTabViewEventListener _listener) {
		_onEventListener = _listener;
	}
	
	public void setMode(int value) {
		mode = value;
    	updateViews();
	}
	
	public int getMode() {
		return mode;
	}
	
    private void updateViews() {
    	// Hidden when not half screen or when the list has no adapter items, e.g. after
    	// updateContent with only empty strings; any lower-half request is dropped then.
    	if (!isHalfScreen || !hasData()) {
    		rpv_mainview.setVisibility(View.GONE);
    		resetUserLowerHalf();
    		return;
    	}
    	
    	if (mode == MODE_TAB) {
    		processUseFullLowerHalf();
    		rpv_mainview.setVisibility(View.VISIBLE);
    		rpv_contentview.setVisibility(View.GONE);
    		rpv_tabicon.setImageResource(R.drawable.related_icon_arrow_in);
    	} else if (mode == MODE_FULL) {
    		processUseFullLowerHalf();
    		rpv_tabicon.setImageResource(R.drawable.related_icon_arrow_out);
    		// Slides in only when the content was hidden, so calling setMode(MODE_FULL) while
    		// already expanded does not animate again.
    		if (rpv_contentview.getVisibility() == View.GONE) {
    			rpv_mainview.setVisibility(View.VISIBLE);
    			rpv_contentview.setVisibility(View.VISIBLE);
    			AnimSlide mAnimSlide = new AnimSlide(rpv_mainview);
    			mAnimSlide.slideInFromRight(500);
    		} else {
    			rpv_mainview.setVisibility(View.VISIBLE);
    			rpv_contentview.setVisibility(View.VISIBLE);
    		}
    	} else {
    		// Any other mode, MODE_GONE and MODE_FULL_TALL included, hides the panel.
    		rpv_mainview.setVisibility(View.GONE);
    		resetUserLowerHalf();
    	}
    }

	public void setOrientationPortrait(boolean inputBool, int width, int height) {
		_portraitOrientation = inputBool;
		
		// A 0 by 0 size only updates the orientation flag and keeps the stored dimensions.
		if (width == 0 && height == 0)
			return;
		// Sizes are stored in portrait terms: in landscape with 800 by 480, screenWidth becomes
		// 480 and screenHeight 800, and getCurrentScreenWidth swaps them back to 800.
		if (getPortraitOrientation()) {
			screenWidth = width;
			screenHeight = height;
		} else {
			screenWidth = height;
			screenHeight = width;
		}
	}
	
	public boolean getPortraitOrientation() {
		return _portraitOrientation;		
	}
	
	public void setScreenDimensions(int width, int height) {
		if (getPortraitOrientation()) {
			screenWidth = width;
			screenHeight = height;
		} else {
			screenWidth = height;
			screenHeight = width;
		}
		resizeView();
	}
	
	private int getCurrentScreenWidth() {
		if (getPortraitOrientation()) {
			return screenWidth;
		} else {
			return screenHeight;
		}
	}
	
	private int getCurrentScreenHeight() {
		if (getPortraitOrientation()) {
			return screenHeight;
		} else {
			return screenWidth; 
		}
	}
	
	private void resizeView() {
	}
	
	public void setMyMaxWidth(int myMaxWidth) {
		this.myMaxWidth = myMaxWidth;
	}

	public void setMyMaxHeight(int myMaxHeight) {
		Debug.print("MaxHeight: "+myMaxHeight);
		this.myMaxHeight = myMaxHeight;
	}
	
	/**
	 * Reads myMaxWidth and myMaxHeight, so set those first. The content width is 85% of the width
	 * minus the 40-wide tab: 400 gives 300.
	 */
	public void scaleMyViews(boolean fullModeLowerHalf) {

		// The lower-half layout lets the content and tab fill the parent's height instead of using
		// computed heights.
		if (fullModeLowerHalf) {
			LinearLayout.LayoutParams tempLL1Params = new LinearLayout.LayoutParams((int)(myMaxWidth * 0.85 - 40),
					LinearLayout.LayoutParams.FILL_PARENT);
			tempLL1Params.setMargins(0, 4, 0, 4);
			rpv_contentview.setLayoutParams(tempLL1Params);
			LinearLayout.LayoutParams tempLL2Params = new LinearLayout.LayoutParams(40,
					LinearLayout.LayoutParams.FILL_PARENT);
			rpv_tabview.setLayoutParams(tempLL2Params);
			RelativeLayout.LayoutParams tempRLParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			rpv_mainview.setLayoutParams(tempRLParams);
		} else {
			// Example with myMaxHeight 500: tempFooterAdd is 100, the panel and tab get 500 - 134
			// = 366, and the content gets 356, leaving room for its 4 + 4 margins.
			int tempFooterAdd = (int)(myMaxHeight * 0.20f);
			int contentHeightToUse = myMaxHeight - (tempFooterAdd + footerbarHeight) - 10;
			int mainAndTabHeightToUse = myMaxHeight - (tempFooterAdd + footerbarHeight);

			LinearLayout.LayoutParams tempLL1Params = new LinearLayout.LayoutParams((int)(myMaxWidth * 0.85 - 40),
					contentHeightToUse);
			tempLL1Params.setMargins(0, 4, 0, 4);
			rpv_contentview.setLayoutParams(tempLL1Params);
			LinearLayout.LayoutParams tempLL2Params = new LinearLayout.LayoutParams(40,
					mainAndTabHeightToUse);
			rpv_tabview.setLayoutParams(tempLL2Params);
			RelativeLayout.LayoutParams tempRLParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					mainAndTabHeightToUse);
			rpv_mainview.setLayoutParams(tempRLParams);
		}

	}
	
	public void setModePreview(boolean value) {
	}

    private final GestureDetector mHBGestureDetector = new GestureDetector(new HBCustomGestureListener()); 
    
    private class HBCustomGestureListener extends GestureDetector.SimpleOnGestureListener {
    	@Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Flings faster than 100 up or down are only logged, and every fling returns true.
			if (velocityY > 100) {
				Debug.print("Pull Down");
			} else if (velocityY < -100){
				Debug.print("Push Up");
			}
    		return true;
        }
	}

	/**
	 * Tab taps act only in MODE_TAB and MODE_FULL; in other modes they do nothing.
	 */
	private void toggleContent() {
		if (mode == MODE_TAB) {
			setMode(MODE_FULL);
		} else if (mode == MODE_FULL) {
			setMode(MODE_TAB);
		}
	}
	
	private void initRelatedListView(int id) {
		mRelatedList = (RelatedListView) findViewById(id);
		mRelatedList.setRelatedListViewEventListener(eventListener_RelatedListView);
	}

	
	public void updateContent(String[] results) {
    	// The list switches to related mode first, then updateViews shows or hides the panel for
    	// the new item count.
    	mRelatedList.updateRelatedContent(results);
    	updateViews();
	}
	
	public void setIsHalfScreen(boolean value) {
		isHalfScreen = value;
    	updateViews();
	}
	
	private boolean hasData() {
		return (mRelatedList.getCount() > 0);
	}
	
    private OnRelatedListViewEventListener eventListener_RelatedListView = new OnRelatedListViewEventListener() {

		@Override
		public void itemSelected(String itemText, int position) {
			Debug.print("Item Selected...");
			// This runs inside RelatedListView's guarded click handler. If no listener is set, the
			// exception is logged there and the collapse to MODE_TAB is skipped.
			_onEventListener.openItem(itemText);
			setMode(MODE_TAB);
		}
	
		@Override
		public void actionDown() {
			Debug.print("Action Down...");
		}
	
		@Override
		public void actionUp() {
			Debug.print("Action Up...");
		}
	
		@Override
		public void itemLongPressed(int position) {
			Debug.print("Long Pressed...");
		}
    	
    };

	private void resetUserLowerHalf() {
		// Reverts to the standard layout whenever the lower half was requested, applied or not.
		// Both flags then return to false.
		if (useFullLowerHalf || usingFullLowerHalf)
			scaleMyViews(false);
		useFullLowerHalf = false;
		usingFullLowerHalf = false;
	}

	private void processUseFullLowerHalf() {
		// Rescales only when the request changed since the last apply, so repeated updateViews
		// calls do not reset layout params each time.
		if (usingFullLowerHalf!=useFullLowerHalf) {
			usingFullLowerHalf = useFullLowerHalf;
			scaleMyViews(useFullLowerHalf);
		}
	}

	/**
	 * Only records the request. It takes effect at the next updateViews in MODE_TAB or MODE_FULL,
	 * and is dropped if the panel hides first.
	 */
	public void setUserLowerHalf() {
		useFullLowerHalf = true;
	}

    /**
     * Swipe right collapses to the tab and swipe left expands the content; eventListener_TabView
     * maps swipes the same way.
     */
    private OnCustHorizSwipeableLLViewEventListener eventListener_MainView = new OnCustHorizSwipeableLLViewEventListener() {

		@Override
		public void swipeRight() {
			setMode(MODE_TAB);
		}
	
		@Override
		public void swipeLeft() {
			setMode(MODE_FULL);
		}
    	
    };
	
    private OnCustHorizSwipeableLLViewEventListener eventListener_TabView = new OnCustHorizSwipeableLLViewEventListener() {

		@Override
		public void swipeRight() {
			setMode(MODE_TAB);
		}
	
		@Override
		public void swipeLeft() {
			setMode(MODE_FULL);
		}
    	
    };

}
