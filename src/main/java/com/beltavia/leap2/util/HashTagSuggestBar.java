/*
 * A horizontally scrolling bar of up to five tappable hash tag buttons, inflated from a layout.
 * updateContent fills the buttons from a list and hides the unused ones. Each tap flips a button's
 * background and its flag in buttonSelected, then reports the tag text and new state to the
 * registered listener. checkSelectedHashTags selects the buttons whose tag appears as a whole word
 * in a given text and remembers that text so updateContent can apply it again. Touch down and up
 * on the bar also go to the listener, which is called without a null check and so must be set
 * before the user touches the bar.
 */
package com.beltavia.leap2.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.beltavia.leap2.R;

	/**
	 * <p>
	 * Horizontal bar for presenting and selecting suggested hash tags.
	 * </p>
	 * 
	 * 
	 */
	public class HashTagSuggestBar extends HorizontalScrollView {
		
		// *************************************************************************
		// Variables
		// *************************************************************************
	    private final int   maxNumItems = 5;
		/**
		 * Sizes myButtons and bounds the selection loops. Other loops use 5 directly, so this
		 * value and the five button ids must stay in step.
		 */
		private              int numItems = maxNumItems;
		private TextView[] myButtons;
		/**
		 * buttonSelected[i] is true exactly when button i shows the selected background;
		 * toggleButton, setButton and clearButton always change the flag and the background
		 * together.
		 */
		private boolean [] buttonSelected = new boolean[maxNumItems];
		private Context _context;
		private int screenWidth;
		private int screenHeight;
		/**
		 * Static, so one orientation value is shared by every instance of the bar.
		 */
		private static boolean _portraitOrientation;
		private OnHashTagSuggestEventListener _onHashTagSuggestEventListener = null;

		// a row of buttons
		private HorizontalScrollView layoutHashTagSuggestView;
		private static boolean _isTablet = false;
		
		private LocalDebug Debug = new LocalDebug(true, true, "HTSB");
	    private static int _currentSelected;

		// *************************************************************************
		// Variables Complete
		// *************************************************************************

		// *************************************************************************
		// Constructors
		// *************************************************************************

		public HashTagSuggestBar(Context context) {
			super(context);
			Debug.print("Init Hash Tag Suggest Bar (basic)...");
			initData(context, false);			
		}

		public HashTagSuggestBar(Context context, AttributeSet originalSet) {
			super(context, originalSet);
			initData(context, false);	
		}

		/**
		 * A HorizontalScrollView holds a single direct child, so the inflated row is that child.
		 * addView must run before initializeHashTagBar, because its findViewById calls search this
		 * view's children.
		 */
		private void initData(Context context, boolean isTablet) {
			_isTablet = isTablet;
			View v;
			LayoutInflater inflater = LayoutInflater.from(context);
			if (_isTablet) {
			    v = inflater.inflate(R.layout.hashtagsuggestbar, null, false);
			} else {
			    v = inflater.inflate(R.layout.hashtagsuggestbar, null, false);
			}
			addView(v);
     		_context = context;
     		initializeHashTagBar();
		}
			
		// *************************************************************************
		// Constructors Complete
		// *************************************************************************

		public void initializeHashTagBar() {
			// instanciate the result set views
			myButtons = new TextView[numItems];
			layoutHashTagSuggestView   = (HorizontalScrollView) findViewById(R.id.hashtagsuggestview);
			myButtons[0] = (TextView) findViewById(R.id.htsbtn1);
			myButtons[1] = (TextView) findViewById(R.id.htsbtn2);
			myButtons[2] = (TextView) findViewById(R.id.htsbtn3);
			myButtons[3] = (TextView) findViewById(R.id.htsbtn4);
			myButtons[4] = (TextView) findViewById(R.id.htsbtn5);

			for (int i = 0; i < 5; i++) {
				final int tempI = i;
				myButtons[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Java evaluates arguments left to right, so toggleButton runs first and
						// buttonSelected then holds the new state. For example, tapping an
						// unselected "#cats" reports ("#cats", true).
						_onHashTagSuggestEventListener.selectedChanged(toggleButton(tempI), buttonSelected[tempI]);
					}});
			}

			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent mEvent) {
					if (mEvent.getAction() == MotionEvent.ACTION_DOWN) {
						Debug.print("Action: DOWN... " + mEvent.toString());
						_onHashTagSuggestEventListener.actionDown();
					}
					if (mEvent.getAction() == MotionEvent.ACTION_UP) {
						Debug.print("Action: UP... " + mEvent.toString());
						_onHashTagSuggestEventListener.actionUp();
					}
					// Returning false leaves the event unconsumed, so the scroll view still
					// handles it and scrolling keeps working.
					return false;
				}});
			// The bar starts with all five buttons hidden and unselected.
			clearHashTags();
			Debug.print("0> Init Hash Tag Suggest Bar Complete.");
		} // initializeHashTagBar


		public String getTerms() {
			return "";
		}
		

		/**
		 * In landscape the two values are stored swapped. For example, landscape with width 800
		 * and height 480 stores screenWidth 480 and screenHeight 800.
		 */
		public void setOrientationPortrait(boolean value, int width, int height) {
			_portraitOrientation = value;
			// If both values are zero, only the orientation changes and the stored dimensions are
			// kept.
			if (width != 0 || height != 0) {
				if (getPortraitOrientation()) {
					screenWidth = width;
				    screenHeight = height;
				} else {
					screenWidth = height;
					screenHeight = width;
				}
			}
			resizeGallery();
		} // setOrientationPortrait
		
		public boolean getPortraitOrientation() {
			return _portraitOrientation;
		} // getPortraitOrientation
		
		
		/**
		 * Unlike setOrientationPortrait, this stores zeros too, and it swaps according to the
		 * orientation already set.
		 */
		public void setScreenDimensions (int screenWidth, int screenHeight) {
			if (getPortraitOrientation()) {
				this.screenWidth = screenWidth;
			    this.screenHeight = screenHeight;
			} else {
				this.screenWidth = screenHeight;
				this.screenHeight = screenWidth;
			}
			resizeGallery();
		} // setScreenDimensions
		
		private int getCurrentScreenWidth() {
			// This undoes the landscape swap, so the result equals the width that was passed in.
			// Stored 480/800 in landscape returns 800.
			return (getPortraitOrientation() ? screenWidth : screenHeight);
		}

		private void resizeGallery() {
			Debug.print("Resizing Gallery: " + getCurrentScreenWidth() + " -- Current Orientation: " + getPortraitOrientation());
		}
		
		/**
		 * Clears only the flags. The backgrounds keep their current look until the next setButton
		 * or clearButton call.
		 */
		public void setHTSSelectedToDefault() {
			for (int i = 0; i < numItems; i++) {
				buttonSelected[i] = false;
			}
		}


	    public int getHBSelected() {
	        return _currentSelected;
	    } // getHBSelected

		public void setHashTagSuggestEventListener(OnHashTagSuggestEventListener listener) {
			_onHashTagSuggestEventListener = listener;
		} // setHashTagSuggestEventListener

		
		public void hideHashTagSuggestBar(){
			setVisibility(View.GONE);
		} // hideHashTagSuggestBar

		public void showHashTagSuggestBar(){
			setVisibility(View.VISIBLE);
		} // showHashTagSuggestBar
		
		
	    /**
	     * Returns the button's text after flipping its state. numb must be between 0 and 4.
	     */
	    public String toggleButton(int numb) {
			int bottom = 0;
			int top = 0;
			int right = 0;
			int left = 0;
			bottom = myButtons[numb].getPaddingBottom();
			top = myButtons[numb].getPaddingTop();
			right = myButtons[numb].getPaddingRight();
			left = myButtons[numb].getPaddingLeft();
			if(buttonSelected[numb]) {
				buttonSelected[numb] = false;
				myButtons[numb].setBackgroundResource(R.drawable.hashtagbg_ns);
			} else {
				buttonSelected[numb] = true;
				myButtons[numb].setBackgroundResource(R.drawable.hashtagbg_ys);
			}
			// setting the background resets the padding, so restore it
			myButtons[numb].setPadding(left, top, right, bottom);
			return myButtons[numb].getText().toString();
	    } // toggleButton
		
		
	    /**
	     * Sets the state directly instead of flipping it, which lets the check methods apply a
	     * computed match.
	     */
	    private void setButton(boolean value, int numb) {
			int bottom = 0;
			int top = 0;
			int right = 0;
			int left = 0;
			bottom = myButtons[numb].getPaddingBottom();
			top = myButtons[numb].getPaddingTop();
			right = myButtons[numb].getPaddingRight();
			left = myButtons[numb].getPaddingLeft();
			if(value) {
			    buttonSelected[numb] = true;
			    myButtons[numb].setBackgroundResource(R.drawable.hashtagbg_ys);
			} else {
			    buttonSelected[numb] = false;
			    myButtons[numb].setBackgroundResource(R.drawable.hashtagbg_ns);
			}
			myButtons[numb].setPadding(left, top, right, bottom);
	    } // setButton

	    
		/**
		 * Always leaves the button unselected, with padding kept as in the other two methods.
		 */
		private void clearButton(int numb) {
			int bottom = 0;
			int top = 0;
			int right = 0;
			int left = 0;
			bottom = myButtons[numb].getPaddingBottom();
			top = myButtons[numb].getPaddingTop();
			right = myButtons[numb].getPaddingRight();
			left = myButtons[numb].getPaddingLeft();
			buttonSelected[numb] = false;
			myButtons[numb].setBackgroundResource(R.drawable.hashtagbg_ns);
			myButtons[numb].setPadding(left, top, right, bottom);
		} // clearButton
		
		
		public void clearHashTags() {
			for (int i = 0; i < 5; i++) {
				myButtons[i].setVisibility(View.GONE);
				clearButton(i);
			}
		} // clearHashTags

		
		/**
		 * Only the first five entries are used, and each gets a "#" prefix. For example,
		 * {"cats","dogs"} shows "#cats" and "#dogs" and hides the other three buttons.
		 */
		public void updateContent(String[] inputList) {
			for (int i = 0; i < 5; i++) {
				if (i < inputList.length) {
					myButtons[i].setText("#" + inputList[i]);
					myButtons[i].setVisibility(View.VISIBLE);
				} else {
					// Hidden buttons keep whatever text they had before.
					myButtons[i].setVisibility(View.GONE);
				}
				buttonSelected[i] = false;
				clearButton(i);
				// This runs inside the loop, so it executes five times. Only the last run, after
				// every text is set, decides the final selection.
				reCheckSelectedHashTags();
			}
		} // updateContent
		
		/**
		 * The text last passed to checkSelectedHashTags; it is empty until that method is first
		 * called.
		 */
		private String lastInputSearchString = "";

		/**
		 * Each tag is preceded by a space, as in " #cats #dogs". The test looks at text, not
		 * visibility, so hidden buttons with earlier text are included, while a button reading
		 * just "#" (from an empty tag) is skipped.
		 */
		public String getAllHashTags() {
			String tempString = "";
			for (int i = 0; i < numItems; i++) {
				if (! myButtons[i].getText().toString().equals("#")) {
					tempString +=  " " + myButtons[i].getText().toString();
				}
		    }
			return tempString;
		}
		
		/**
		 * Same format as getAllHashTags, but only for buttons whose flag is set.
		 */
		public String getSelectedHashTags() {
			String tempString = "";
			for (int i = 0; i < numItems; i++) {
				if (buttonSelected[i]) {
					tempString +=  " " + myButtons[i].getText().toString();
				}
		    }
			return tempString;
		}
		
		/**
		 * Padding both strings with spaces makes this a whole-word match. With input "#cats dogs",
		 * " #cats " is found and that button is selected, but "#dogs" is not, because the input
		 * lacks the "#". A button with empty text matches whenever the padded input has two
		 * adjacent spaces, which includes empty input.
		 */
		public void checkSelectedHashTags(String inputText) {
			lastInputSearchString = inputText;
			for (int i = 0; i < numItems; i++) {
				String tempString = " " + inputText + " ";
				if (! tempString.contains(" " + myButtons[i].getText().toString().trim() + " ") ) {
					setButton(false, i);
				} else {
					setButton(true, i);
				}
		    }
		} // checkSelectedHashTags
		
		
		/**
		 * Applies the same whole-word match to the stored text, replacing any selection made by
		 * taps.
		 */
		public void reCheckSelectedHashTags() {
			for (int i = 0; i < numItems; i++) {
				String tempString = " " + lastInputSearchString + " ";
				if (! tempString.contains(" " + myButtons[i].getText().toString().trim() + " ") ) {
					setButton(false, i);
				} else {
					setButton(true, i);
				}
		    }
		} // reCheckSelectedHashTags
		
		
	} // HashTagSuggestBar
