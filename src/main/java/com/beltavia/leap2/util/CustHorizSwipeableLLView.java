/*
 * Detects a horizontal swipe on a LinearLayout and reports it to a listener. onTouchEvent records
 * the touch-down point, compares it with the touch-up point and calls swipeRight or swipeLeft on
 * the listener set through setEventListener.
 */
package com.beltavia.leap2.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Horizontally swipeable LinearLayout.
 *    Detects left and right swipes and reports them to the
 *      registered event listener.
 */


public class CustHorizSwipeableLLView extends LinearLayout {
	
	/**
	 * Stays null until setEventListener is called, and a qualifying swipe calls it with no null
	 * check, so it must be set before the user can swipe.
	 */
	private OnCustHorizSwipeableLLViewEventListener _onEventListener = null;
	
	 private float downXValue;
	 private float downYValue;
	 
	 public CustHorizSwipeableLLView (Context context, AttributeSet attrs) {
	        super (context, attrs);
	    }
	 public CustHorizSwipeableLLView (Context context) {
	        super (context);
	    }
    @Override
    public boolean onTouchEvent (MotionEvent evt) {
		     // The parent's result is returned unchanged, so detecting a swipe never changes
		     // whether the event counts as consumed.
		     boolean returnVal = super.onTouchEvent(evt);
    		
    		 switch(evt.getAction())
		           {
		           case MotionEvent.ACTION_DOWN:
		                   downXValue = evt.getX();
		                   downYValue = evt.getY();
		                   break;
		           case MotionEvent.ACTION_UP:
		                   float currentX = evt.getX();
		                   // A positive difference means the finger moved left. For example, down
		                   // at 100 and up at 200 gives -100, which is below -75, so swipeRight
		                   // fires if the vertical drift is under 30.
		                   float differenceX = downXValue - currentX;
		                   
		                   float currentY = evt.getY();
		                   float differenceY = downYValue - currentY;
		                  //NEXT:
		                   if (differenceX < -75f  && Math.abs(differenceY) < 30f) {
		                	   //forward slide open
		                       _onEventListener.swipeRight();
		                   }//PREVIOUS
		                   else if (differenceX > 75f  && Math.abs(differenceY) < 30f) {
		                       //back slide close
		                	   _onEventListener.swipeLeft();
		                   }
		                   break;
		           }
    		
    		
    		return returnVal;
    	}
    
	public void setEventListener(OnCustHorizSwipeableLLViewEventListener aListener) {
		_onEventListener = aListener;
	}
}
