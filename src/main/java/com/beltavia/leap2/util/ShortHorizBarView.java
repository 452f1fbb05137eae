/*
 * Builds a five-slot category tab bar by inflating a phone or tablet layout into this
 * LinearLayout, then wires taps, sizes and selection once initializeHorizBar has looked up the
 * child views. Taps on the first four slots record a previous and a current selection in static
 * fields, redraw the highlight through setButtonImageState, and report the category name to the
 * registered OnShortHorizBarEventListener. The fifth slot only reports the share category.
 * Vertical flings anywhere on the bar become pullDown and pushUp calls. Screen size and
 * orientation set the bar height and button width, and showHorizBar and hideHorizBar animate the
 * bar in and out.
 */
package com.beltavia.leap2.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.beltavia.leap2.R;
import com.beltavia.leap2.animation.AnimDropDown;

/**
 * Call order matters: the constructor inflates the children and initializeHorizBar looks them up.
 * Every method that resizes or highlights uses those lookups, so initializeHorizBar must run
 * first. The listener field is read as it is at tap, fling and callback time, so it has to be set
 * before any of those happen.
 */
public class ShortHorizBarView extends LinearLayout
{
	private Context _context;

    /**
     * Bar heights in pixels; 62 is only the starting value that getHBHeight returns until
     * resizeGallery replaces it with 8% of the screen height.
     */
    private int heightPhone = 62;
    private int heightTablet = 62;

    //define member variable for the callback
    private OnShortHorizBarEventListener _onShortHorizBarEventListener = null;

    /**
     * Index i holds the name of slot i. setHBSelected(String), getHBNumbFromName and
     * getHBSelectedName rely on this numbering, so the entries must stay in this order.
     */
    private static final String[] categoryName = { "none", "home", "images", "web", "local", "share"};
    
    public static final String CATEGORY_NONE = "none";
    public static final String CATEGORY_HOME = "home";
    public static final String CATEGORY_IMAGES = "images";
    public static final String CATEGORY_WEB = "web";
    public static final String CATEGORY_LOCAL = "local";
    public static final String CATEGORY_SHARE = "share";

    /**
     * Static, so every instance shares it and each constructor call overwrites it; resizeGallery
     * and getHBHeight read it.
     */
    private static boolean _isTablet = false;
    private LocalDebug Debug = new LocalDebug(true, true, "SHBV");

    /**
     * Selection indices 0 to 5, where 0 means none, shared across instances. _prevSelected only
     * takes the old current value when the two differ. After init both are 1; tapping slot 3 gives
     * prev 1 and current 3; tapping slot 2 then gives prev 3 and current 2.
     */
    private static int _prevSelected;
    private static int _currentSelected;

    private LinearLayout layoutShortHorizBarView;
    private LinearLayout layoutButton1, layoutButton2, layoutButton3, layoutButton4, layoutButton5;
    private ImageView imgButton1, imgButton2, imgButton3, imgButton4, imgButton5;
    private ImageView imgSeperator2, imgSeperator3, imgSeperator4, imgSeperator5;
    /**
     * Slot numbers used by setHBSelectedToCenterItem, and as the starting selection in
     * initializeHorizBar and setHBSelectedToDefault.
     */
    private static int centerItem = 3;
    private static int defaultItem = 1;

    /**
     * Static orientation flag read by the width and height getters; only setOrientationPortrait
     * changes it.
     */
    private static boolean _portraitOrientation;
    /**
     * Stored in portrait terms: in landscape the incoming width and height are swapped on the way
     * in, and getCurrentScreenWidth and getCurrentScreenHeight swap them back.
     */
    private int screenWidth, screenHeight;

    /**
     * Guards showHorizBar and hideHorizBar so that a repeated call does not restart the animation.
     */
    private boolean amVisible;

    private boolean leapItToList = false;
    private int leapCounterValue = 0;
    
    /**
     * Used when the view is created from code, so it always inflates the phone layout.
     */
    public ShortHorizBarView(Context context)
    {
        //call super constructor
        super(context);
        Debug.print("Init Short Horiz Bar (basic)...");
        initData(context, false);
    }

    /**
     * Used when the view is inflated from XML. The shb_tablet_short attribute picks the tablet
     * layout, and recycle releases the TypedArray once the flag has been read.
     */
    public ShortHorizBarView(Context context, AttributeSet attrs)
    {
        //call super constructor
        super(context, attrs);
        //obtain attribute node from the attribute set
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShortHorizBarView);
        //defaults to false
        boolean isTablet = a.getBoolean(R.styleable.ShortHorizBarView_shb_tablet_short, false);
        //don't need to keep data
        a.recycle();

        Debug.print("Init Short Horiz Bar (attr)... Is tablet:" + isTablet);

        initData(context, isTablet);
    }

    public void showActivityLeapCount()
    {
        ProgressBar pbarLeaps = (ProgressBar) findViewById(R.id.hbar_ProgressBar);
        pbarLeaps.setVisibility(View.VISIBLE);
    }

    /**
     * GONE, unlike INVISIBLE, also frees the space the progress bar took in the layout; both
     * methods look the bar up again on each call.
     */
    public void hideActivityLeapCount()
    {
        ProgressBar pbarLeaps = (ProgressBar) findViewById(R.id.hbar_ProgressBar);
        pbarLeaps.setVisibility(View.GONE);
    }

    /**
     * Inflating with a null root drops the XML layout parameters of the layout's root, so the
     * added view gets this LinearLayout's defaults until resizeGallery sets explicit sizes. Both
     * constructors run this, which is why findViewById in initializeHorizBar can find the
     * children.
     */
    private void initData(Context context, boolean isTablet)
    {
        //set tablet property
        _isTablet = isTablet;

        LayoutInflater inflater = LayoutInflater.from(context);

        View v;
        if(_isTablet)
        {
            v = inflater.inflate(R.layout.shorthorizbartablet, null, false);
        }
        else
        {
            v = inflater.inflate(R.layout.shorthorizbar, null, false);
        }

        addView(v);
        _context = context;
    }

    /**
     * Must run once after construction and before any resizing or selection call, since those use
     * the view fields set here. It ends by selecting the default slot without notifying the
     * listener.
     */
    public void initializeHorizBar()
    {
        amVisible = true;

        layoutShortHorizBarView = (LinearLayout) findViewById(R.id.layout_main);
        imgButton1 = (ImageView) findViewById(R.id.img_button1);
        imgButton2 = (ImageView) findViewById(R.id.img_button2);
        imgButton3 = (ImageView) findViewById(R.id.img_button3);
        imgButton4 = (ImageView) findViewById(R.id.img_button4);
        imgButton5 = (ImageView) findViewById(R.id.img_button5);
        layoutButton1 = (LinearLayout) findViewById(R.id.layout_button1);
        layoutButton2 = (LinearLayout) findViewById(R.id.layout_button2);
        layoutButton3 = (LinearLayout) findViewById(R.id.layout_button3);
        layoutButton4 = (LinearLayout) findViewById(R.id.layout_button4);
        layoutButton5 = (LinearLayout) findViewById(R.id.layout_button5);

        imgSeperator2 = (ImageView) findViewById(R.id.seperator2);
        imgSeperator3 = (ImageView) findViewById(R.id.seperator3);
        imgSeperator4 = (ImageView) findViewById(R.id.seperator4);
        imgSeperator5 = (ImageView) findViewById(R.id.seperator5);

        // Slots 1 to 4 follow the same pattern: update previous and current, redraw the highlight,
        // then report the new name. The listener can call getHBPrevSelected to learn which slot
        // was left.
        imgButton1.setOnClickListener(new ImageView.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                if(_prevSelected != _currentSelected)
                {
                    _prevSelected = _currentSelected;
                }
                _currentSelected = 1;
                setButtonImageState(_currentSelected);
                // fire listener event onSelectedChanged
                _onShortHorizBarEventListener.selectedChanged(getHBSelectedName(), leapItToList);
            }
         });

        imgButton2.setOnClickListener(new ImageView.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                if(_prevSelected != _currentSelected)
                {
                    _prevSelected = _currentSelected;
                }
                _currentSelected = 2;
                setButtonImageState(_currentSelected);
                // fire listener event onSelectedChanged
                _onShortHorizBarEventListener.selectedChanged(getHBSelectedName(), leapItToList);
            }
        });

        imgButton3.setOnClickListener(new ImageView.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                if(_prevSelected != _currentSelected)
                {
                    _prevSelected = _currentSelected;
                }
                _currentSelected = 3;
                setButtonImageState(_currentSelected);
                // fire listener event onSelectedChanged
                _onShortHorizBarEventListener.selectedChanged(getHBSelectedName(), leapItToList);
            }
        });


        imgButton4.setOnClickListener(new ImageView.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                if(_prevSelected != _currentSelected)
                {
                    _prevSelected = _currentSelected;
                }
                _currentSelected = 4;
                setButtonImageState(_currentSelected);
                // fire listener event onSelectedChanged
                _onShortHorizBarEventListener.selectedChanged(getHBSelectedName(), leapItToList);
            }
        });

        // The share slot never becomes the selection: the highlight and both indices stay as they
        // were, and the listener gets the share name directly.
        imgButton5.setOnClickListener(new ImageView.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                // fire listener event onSelectedChanged
                _onShortHorizBarEventListener.selectedChanged(CATEGORY_SHARE, leapItToList);
            }
        });


        // Both indices start equal at the default, so the first tap moves the default into
        // previous.
        _prevSelected = defaultItem;
        _currentSelected = defaultItem;
        setButtonImageState(_currentSelected);

        Debug.print("0> Init Short Horiz Bar Complete.");
    }

    /**
     * When width and height are both 0, only the flag changes; the getters reinterpret the stored
     * dimensions for the new orientation before resizeGallery runs.
     */
    public void setOrientationPortrait(boolean value, int width, int height)
    {
        //set orientation flag
        _portraitOrientation = value;
        if(width != 0 || height != 0)
        {
            if(getPortraitOrientation())
            {
                screenWidth = width;
                screenHeight = height;
            }
            else
            {
                // Example: landscape at 1280x720 stores screenWidth 720 and screenHeight 1280, and
                // getCurrentScreenWidth then returns 1280 again.
                screenWidth = height;
                screenHeight = width;
            }
        }

        resizeGallery();
    }

    public boolean getPortraitOrientation()
    {
        return _portraitOrientation;
    }

    /**
     * Same storing rule as setOrientationPortrait, but it uses the current flag and has no zero
     * check.
     */
    public void setScreenDimensions(int current_width, int current_height)
    {
        if(getPortraitOrientation())
        {
            screenWidth = current_width;
            screenHeight = current_height;
        }
        else
        {
            screenWidth = current_height;
            screenHeight = current_width;
        }
        resizeGallery();
    }

    private int getCurrentScreenWidth()
    {
        return getPortraitOrientation() ? screenWidth : screenHeight;
    }

    private int getCurrentScreenHeight()
    {
        return getPortraitOrientation() ? screenHeight : screenWidth;
    }

    /**
     * Splits the current width evenly among five slots and makes the bar 8% of the current height,
     * for the outer layout and for each slot. Example: landscape at 1280x720 gives buttons 256
     * wide and a height of (int)(720*0.08f) = 57, with the fraction truncated. The tablet and
     * phone branches compute the same values but store the height in different fields.
     */
    private void resizeGallery()
    {
        LinearLayout.LayoutParams lp;

        Debug.print("Resizing Gallery: " + getCurrentScreenWidth() + " -- Current Orientation: " + getPortraitOrientation());

        int buttonWidth;
        if(_isTablet)   //if is tablet
        {
            //resize height of horiz bar
            buttonWidth = getCurrentScreenWidth()/5;
            Debug.print("Button Size: " + buttonWidth);
            heightTablet = (int) (getCurrentScreenHeight() * 0.08f);

            //set height of layout
            lp = new LinearLayout.LayoutParams(getCurrentScreenWidth(), heightTablet);
            layoutShortHorizBarView.setLayoutParams(lp);

            //set width of each button layout
            layoutButton1.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, heightTablet));
            layoutButton2.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, heightTablet));
            layoutButton3.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, heightTablet));
            layoutButton4.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, heightTablet));
            layoutButton5.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, heightTablet));
        }
        else
        {
            //resize height of horiz bar
            heightPhone = (int) (getCurrentScreenHeight() * 0.08f);
            buttonWidth = getCurrentScreenWidth()/5;
            Debug.print("Button Size: " + buttonWidth);

            //set height of layout
            lp = new LinearLayout.LayoutParams(getCurrentScreenWidth(),  heightPhone);
            layoutShortHorizBarView.setLayoutParams(lp);

            //set width of each button layout
            layoutButton1.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, heightPhone));
            layoutButton2.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, heightPhone));
            layoutButton3.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, heightPhone));
            layoutButton4.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, heightPhone));
            layoutButton5.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, heightPhone));
        }
    }

    public int getHBHeight()
    {
        return _isTablet ? heightTablet : heightPhone;
    }

    /**
     * Accepts any int, but only 0 to 4 change the highlight and only 0 to 5 are valid for
     * getHBSelectedName. The listener is not notified.
     */
    public void setHBSelected(int value)
    {
        //remember previous selection
        if(_prevSelected != _currentSelected)
        {
            _prevSelected = _currentSelected;
        }
        _currentSelected = value;
        setButtonImageState(_currentSelected);
    }

    /**
     * Unlike getHBNumbFromName, an unknown name leaves the current index unchanged, although
     * previous may already have been updated. mValue must not be null.
     */
    public void setHBSelected(String mValue)
    {
        //remember previous selection
        if(_prevSelected != _currentSelected)
        {
            _prevSelected = _currentSelected;
        }

        //look for the right category value
        if (mValue.equals(CATEGORY_NONE)){
            _currentSelected = 0;
        }
        if (mValue.equals(CATEGORY_HOME)){
            _currentSelected = 1;
        }
        if (mValue.equals(CATEGORY_IMAGES)){
            _currentSelected = 2;
        }
        if (mValue.equals(CATEGORY_WEB)){
            _currentSelected = 3;
        }
        if (mValue.equals(CATEGORY_LOCAL)){
            _currentSelected = 4;
        }
        if (mValue.equals(CATEGORY_SHARE)){
            _currentSelected = 5;
        }
        setButtonImageState(_currentSelected);
    }

    /**
     * Maps a category name to its slot number without touching the selection. An unknown name
     * gives 0, and a null argument throws NullPointerException.
     */
    public int getHBNumbFromName(String mValue)
    {
        int retVal = 0;

        if(mValue.equals(CATEGORY_NONE)){
            retVal = 0;
        }
        else{
            if(mValue.equals(CATEGORY_HOME)){
                retVal = 1;
            }
            else{
                if(mValue.equals(CATEGORY_IMAGES)){
                    retVal = 2;
                }
                else{
                    if(mValue.equals(CATEGORY_WEB)){
                        retVal = 3;
                    }
                    else{
                        if(mValue.equals(CATEGORY_LOCAL)){
                            retVal = 4;
                        }
                        else{
                            if(mValue.equals(CATEGORY_SHARE)){
                                retVal = 5;
                            }
                        }
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Selects slot 1 and, unlike setHBSelectedToDefault, notifies the listener.
     */
    public void setHBSelectedToDefaultWithCallback()
    {
        if(_prevSelected != _currentSelected)
        {
            _prevSelected = _currentSelected;
        }
        _currentSelected = 1;
        setButtonImageState(_currentSelected);
        _onShortHorizBarEventListener.selectedChanged(getHBSelectedName(), leapItToList);
    }

    /**
     * Copies current into previous unconditionally, so previous equals current if the bar was
     * already on the default slot.
     */
    public void setHBSelectedToDefault()
    {
        _prevSelected = _currentSelected;
        _currentSelected = defaultItem;
        setButtonImageState(_currentSelected);
    }

    public void setHBSelectedToCenterItem()
    {
        _prevSelected = _currentSelected;
        _currentSelected = centerItem;
        setButtonImageState(_currentSelected);
    }

    public int getHBSelected()
    {
        return _currentSelected;
    }

    public int getHBPrevSelected()
    {
        return _prevSelected;
    }

    public void setShortOnHorizBarEventListener(OnShortHorizBarEventListener shortHorizBarEventListener)
    {
        //set callback member variable
        _onShortHorizBarEventListener = shortHorizBarEventListener;
    }
   
    /**
     * Throws ArrayIndexOutOfBoundsException if setHBSelected(int) set the index outside 0 to 5.
     */
    public String getHBSelectedName()
    {
        return categoryName[_currentSelected];
    }
   
    public String getHBPrevSelectedName()
    {
        return categoryName[_prevSelected];
    }

    /**
     * Highlights one slot by showing its "on" image and painting its layout opaque black. The
     * others get "off" images and a transparent background. The separator with the slot's own
     * number is hidden, and slot 1 leaves all separators shown.
     * Values other than 0 to 4 leave the images and backgrounds as they were.
     */
    private void setButtonImageState(int mNumber)
    {
        if (mNumber == 0){
            imgButton1.setImageResource(R.drawable.category_home_off);
            imgButton2.setImageResource(R.drawable.category_images_off);
            imgButton3.setImageResource(R.drawable.category_web_off);
            imgButton4.setImageResource(R.drawable.category_local_off);
            imgButton5.setImageResource(R.drawable.category_share_off);
            imgSeperator2.setImageResource(R.drawable.category_separator);
            imgSeperator3.setImageResource(R.drawable.category_separator);
            imgSeperator4.setImageResource(R.drawable.category_separator);
            imgSeperator5.setImageResource(R.drawable.category_separator);
            layoutButton1.setBackgroundColor(Color.TRANSPARENT);
            layoutButton2.setBackgroundColor(Color.TRANSPARENT);
            layoutButton3.setBackgroundColor(Color.TRANSPARENT);
            layoutButton4.setBackgroundColor(Color.TRANSPARENT);
            layoutButton5.setBackgroundColor(Color.TRANSPARENT);
        }
        else if(mNumber == 1){
            imgButton1.setImageResource(R.drawable.category_home_on);
            imgButton2.setImageResource(R.drawable.category_images_off);
            imgButton3.setImageResource(R.drawable.category_web_off);
            imgButton4.setImageResource(R.drawable.category_local_off);
            imgButton5.setImageResource(R.drawable.category_share_off);
            imgSeperator2.setImageResource(R.drawable.category_separator);
            imgSeperator3.setImageResource(R.drawable.category_separator);
            imgSeperator4.setImageResource(R.drawable.category_separator);
            imgSeperator5.setImageResource(R.drawable.category_separator);
            layoutButton1.setBackgroundColor(Color.BLACK);
            layoutButton2.setBackgroundColor(Color.TRANSPARENT);
            layoutButton3.setBackgroundColor(Color.TRANSPARENT);
            layoutButton4.setBackgroundColor(Color.TRANSPARENT);
            layoutButton5.setBackgroundColor(Color.TRANSPARENT);
        }
        else if(mNumber == 2){
            imgButton1.setImageResource(R.drawable.category_home_off);
            imgButton2.setImageResource(R.drawable.category_images_on);
            imgButton3.setImageResource(R.drawable.category_web_off);
            imgButton4.setImageResource(R.drawable.category_local_off);
            imgButton5.setImageResource(R.drawable.category_share_off);
            imgSeperator2.setImageResource(R.drawable.category_separator_none);
            imgSeperator3.setImageResource(R.drawable.category_separator);
            imgSeperator4.setImageResource(R.drawable.category_separator);
            imgSeperator5.setImageResource(R.drawable.category_separator);
            layoutButton1.setBackgroundColor(Color.TRANSPARENT);
            layoutButton2.setBackgroundColor(Color.BLACK);
            layoutButton3.setBackgroundColor(Color.TRANSPARENT);
            layoutButton4.setBackgroundColor(Color.TRANSPARENT);
            layoutButton5.setBackgroundColor(Color.TRANSPARENT);
        }
        else if(mNumber == 3){
            imgButton1.setImageResource(R.drawable.category_home_off);
            imgButton2.setImageResource(R.drawable.category_images_off);
            imgButton3.setImageResource(R.drawable.category_web_on);
            imgButton4.setImageResource(R.drawable.category_local_off);
            imgButton5.setImageResource(R.drawable.category_share_off);
            imgSeperator2.setImageResource(R.drawable.category_separator);
            imgSeperator3.setImageResource(R.drawable.category_separator_none);
            imgSeperator4.setImageResource(R.drawable.category_separator);
            imgSeperator5.setImageResource(R.drawable.category_separator);
            layoutButton1.setBackgroundColor(Color.TRANSPARENT);
            layoutButton2.setBackgroundColor(Color.TRANSPARENT);
            layoutButton3.setBackgroundColor(Color.BLACK);
            layoutButton4.setBackgroundColor(Color.TRANSPARENT);
            layoutButton5.setBackgroundColor(Color.TRANSPARENT);
        }
        else if(mNumber == 4){
            imgButton1.setImageResource(R.drawable.category_home_off);
            imgButton2.setImageResource(R.drawable.category_images_off);
            imgButton3.setImageResource(R.drawable.category_web_off);
            imgButton4.setImageResource(R.drawable.category_local_on);
            imgButton5.setImageResource(R.drawable.category_share_off);
            imgSeperator2.setImageResource(R.drawable.category_separator);
            imgSeperator3.setImageResource(R.drawable.category_separator);
            imgSeperator4.setImageResource(R.drawable.category_separator_none);
            imgSeperator5.setImageResource(R.drawable.category_separator);
            layoutButton1.setBackgroundColor(Color.TRANSPARENT);
            layoutButton2.setBackgroundColor(Color.TRANSPARENT);
            layoutButton3.setBackgroundColor(Color.TRANSPARENT);
            layoutButton4.setBackgroundColor(Color.BLACK);
            layoutButton5.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * A downward vertical speed above 100 pixels per second calls pullDown, and an upward one
     * above 100 calls pushUp. Horizontal speed is ignored, and slower flings do nothing.
     */
    private class HBCustomGestureListener extends GestureDetector.SimpleOnGestureListener
    {
    	  @Override
          public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
          {
              if (velocityY > 100){
                    Debug.print("Pull Down");
                    _onShortHorizBarEventListener.pullDown();
            	}
          	else if (velocityY < -100){
          		Debug.print("Push Up");
                _onShortHorizBarEventListener.pushUp();
          	}

            return true;
   		}
    }

    /**
     * Created during field initialization with the listener class above; dispatchTouchEvent feeds
     * it every touch.
     */
    private final GestureDetector mHBGestureDetector = new GestureDetector(new HBCustomGestureListener());

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The detector sees every touch on the bar; the tab buttons still get theirs
        mHBGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
   
    /**
     * Animates from the current measured height. amVisible flips at once, not when the 500 ms
     * animation ends.
     */
    public void hideHorizBar()
    {
        if(amVisible)
        {
            AnimDropDown tAnim = new AnimDropDown(this, getHeight(), false);
            tAnim.setDuration(500L);
            startAnimation(tAnim);
            amVisible = false;
        }
    }
   
    public void showHorizBar()
    {
        if(!amVisible)
        {
            // Passes getHBHeight, the height from the last resize, to AnimDropDown as the height
            // to show at.
            AnimDropDown tAnim = new AnimDropDown(this, getHBHeight(), true);
            tAnim.setDuration(500L);
            startAnimation(tAnim);
            amVisible = true;
        }
    }      
}
