package com.beltavia.leap2.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Custom ScrollView to customize the look.
 *
 */

public class CustScrollView extends ScrollView {
	
	 /**
	  * Constructors.
	  */
	 public CustScrollView (Context context, AttributeSet attrs) {
		 super (context, attrs);
		 // Scrollbars are hidden in both constructors; keep the two in step.
		 setVerticalScrollBarEnabled(false);
		 setHorizontalScrollBarEnabled(false);
	 }

	public CustScrollView(Context context) {
		super(context);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}

	/**
	 * Solid background color of the view.
	 */
	@Override
	public int getSolidColor() {
		// This is opaque 0xFF303030. Android uses a non-zero solid color as the backdrop when
		// drawing fading edges, though both edge strengths below are 0.
		return Color.rgb(48, 48, 48);
		}
	
	@Override
	protected float getTopFadingEdgeStrength() {
		return 0; // No top fading edge
	}
	
	
	@Override
	protected float getBottomFadingEdgeStrength() {
		return 0; //No Bottom fading edge
	}
	
}
