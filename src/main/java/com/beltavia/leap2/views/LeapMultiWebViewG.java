/*
 * A LinearLayout that inflates a layout holding a Gallery of three web cards and a footer bar with
 * back, forward, home and config buttons, and relays card gestures and web events to one parent
 * listener. WebCardAdapter builds every card once and hands the same views back from getView.
 * updateContent stores the search results and loads the first two cards; the third loads when the
 * second card is selected. Per-card arrays indexed by _currentSelected track link depth,
 * navigation mode and whether the next link should be counted, and the back and forward handlers
 * read and update them. setModePreview switches all cards between a scaled, non-interactive
 * preview layout and the full layout, sized from setMyMaxWidth and setMyMaxHeight. The handlers
 * call the parent listener without a null check, so setOnLeapMultiWebViewEventListener has to be
 * called before the view gets input or selection events.
 */
package com.beltavia.leap2.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltavia.leap2.R;
import com.beltavia.leap2.model.SearchItem;
import com.beltavia.leap2.util.LocalDebug;
import com.beltavia.leap2.util.TextUtils;
import com.beltavia.leap2.util.ViewUtils;

public class LeapMultiWebViewG extends LinearLayout {

	private Context _context;
	/**
	 * Fraction of myMaxWidth each card takes in preview mode; for example a width of 1000 gives
	 * (int)(1000*0.7) = 700 px cards.
	 */
	private static final float viewScale = 0.7F;
	/**
	 * Read by standardUrlSelected: when true a load counts as a user link (link counting,
	 * navigation mode); when false it resets that card's link count. updateWebViewContent sets it
	 * to false; only setUserTapLink sets it back to true.
	 */
	private boolean userTapLink = true;
	/**
	 * Parent listener; stays null until setOnLeapMultiWebViewEventListener is called.
	 */
	private OnLeapMultiWebViewEventListener _onLeapMultiWebViewEventListener = null;
	private Gallery mGallery;
	private WebCardAdapter mCardAdapter;
	/**
	 * Size of every per-card array (linkCount, _isNavMode, _pageCountEnabled, _loadedView). Must
	 * match initArray(3) and WebCardAdapter.getCount.
	 */
	private int numItems=3;
	private SearchItem[] myItems;
	private LocalDebug Debug = new LocalDebug(true, true, "LMWV");
	/**
	 * Per card, the number of counted link loads, which is how many times externalGoBack may call
	 * goBack before the card leaves navigation mode.
	 */
	private int linkCount[];
	/**
	 * Sticky within one gesture: cleared on ACTION_DOWN, then kept true by moved() once the 10 px
	 * threshold is passed.
	 */
	private boolean hasMoved = false;
	/**
	 * Per card; externalGoBack does nothing unless the selected card's flag is set.
	 */
	private boolean _isNavMode[];
	/**
	 * One-shot per card: the next counted link load or forward step increments linkCount and
	 * clears it.
	 */
	private boolean _pageCountEnabled[];
	/**
	 * Only index 2 is read, to load the third card once; updateContent clears all entries.
	 */
	private boolean _loadedView[];
	private boolean _isPortrait = true;
	private boolean _lockVerticalScroll = false;
	/**
	 * moved() measures the 10 px movement threshold against these points.
	 */
	private float lastTouchX,lastTouchY;
	private ImageView backButton,configButton,forwardButton,homeButton;
	private TextView lmwvfootertext,lmwvfootertexttitle;
	/**
	 * Subtracted from the card height in both layouts, together with a percentage of myMaxHeight.
	 */
	private static final int footerbarHeight=34;
	/**
	 * Set on ACTION_DOWN when scrollY is 0 and cleared on ACTION_UP, so pullDown fires only for a
	 * gesture that began at the top.
	 */
	private boolean atTop=false;
	/**
	 * Ensures pushUp is sent at most once per gesture; cleared on ACTION_UP.
	 */
	private boolean sentScroll=false;
	/**
	 * Supplied by the setters below; both stay 0 until then, giving zero-width cards when
	 * scaleMyViews runs.
	 */
	private int myMaxWidth,myMaxHeight;
	/**
	 * Y at ACTION_DOWN; drag distance is measured from here.
	 */
	private float downYValue;
	private boolean _isTablet=false;
	/**
	 * Index into all per-card arrays; updated by item selection and by tapping a non-centered
	 * card.
	 */
	private int _currentSelected=0;
	/**
	 * Starts true; togglePreview passes its current value back to setModePreview.
	 */
	private boolean _previewMode = true;
	private LinearLayout layout_lmwv;
	
	/**
	 * Both constructors build the view as a non-tablet; setTablet can change the flag later.
	 */
	public LeapMultiWebViewG(Context context) {
		super(context);
		Debug.print("Init Multi Web View G (basic)...");
		initData(context,false);
	}

	public void initScreenSize(int height, int width) {
	}
	
	
	
	public LeapMultiWebViewG(Context context,AttributeSet attrs) {
		super(context,attrs);        
		Debug.print("Init Multi Web View G...");
		
		initData(context,false);

	}
	


	
	
	/**
	 * The layout is inflated and added first because initializeLeapMultiWebView finds its children
	 * with findViewById; the per-card arrays are then allocated with numItems entries.
	 */
	private void initData(Context context,boolean isTablet) {
		_isTablet=isTablet;
		
		LayoutInflater inflater = LayoutInflater.from(context);
			
		View v;
		
		if(_isTablet)
		{
			v =inflater.inflate(R.layout.leapmultiwebviewg, null,false);
			
		}else
		{
			v =inflater.inflate(R.layout.leapmultiwebviewg, null,false);
			
		}
				
		
		// Must come before the lookups in initializeLeapMultiWebView, which search this view's
		// children.
		addView(v);


		
		// Set before initializeLeapMultiWebView because WebCardAdapter creates its views with
		// _context.
		_context=context;
				
		initializeLeapMultiWebView();
		// A single empty item stands in until updateContent, so myItems.length is 1 and only
		// position 0 counts as having a result.
		myItems=new SearchItem[1];
		myItems[0]=new SearchItem();
		linkCount = new int[numItems];
		
		for (int i = 0; i < numItems; i++) {
			linkCount[i] = 0;
		}
		
		
        _isNavMode=new boolean[numItems];
        for(int i=0;i<numItems;i++){
        	_isNavMode[i]=false;
        }
        
        _pageCountEnabled=new boolean[numItems];
        for(int i=0;i<numItems;i++){
        	_pageCountEnabled[i]=false;
        }
        
        _loadedView=new boolean[numItems];
        for(int i=0;i<numItems;i++){
        	_loadedView[i]=false;
        }
		
	}
	
	/**
	 * Attaches the adapter, builds the three cards and gives each web view its own listener and
	 * progress-bar client, then looks up the footer views and installs the Gallery and button
	 * listeners.
	 */
	private void initializeLeapMultiWebView(){
		
		mGallery = (Gallery)findViewById(R.id.lmwvgallery);
        mCardAdapter = new WebCardAdapter(_context);
        // initArray fills the card arrays right after; they must be filled before the Gallery's
        // first layout asks getView for a card and before the lines below index galleryWebViews.
        mGallery.setAdapter(mCardAdapter); 
        mCardAdapter.initArray(3);

        // Selection callbacks are not delivered while flinging, only once the Gallery settles, so
        // onItemSelected (which may load the third card) runs once per stop.
        mGallery.setCallbackDuringFling(false);
        
        // Each card gets its own listener instance so the callbacks know which card index they
        // belong to.
        mCardAdapter.galleryWebViews[0].setTablet(_isTablet);
        mCardAdapter.galleryWebViews[0].setOnLeapWebViewEventListener(eventListener_LeapWebView01);
        mCardAdapter.galleryWebViews[0].initializeLeapWebView();
        // Shows the card's progress bar while loading and hides it at 100; for example progress 40
        // with the bar GONE makes it VISIBLE at 40, and 100 sets 100 then hides it.
        mCardAdapter.galleryWebViews[0].setWebChromeClient(new WebChromeClient() {
        	  public void onProgressChanged(WebView view, int progress)   
        	  {
        	    //The progress meter will automatically disappear when we reach 100%
        	    if(progress < 100 && mCardAdapter.galleryProgressBar[0].getVisibility() == ProgressBar.GONE)
        	        mCardAdapter.galleryProgressBar[0].setVisibility(ProgressBar.VISIBLE);
        	  
        	      mCardAdapter.galleryProgressBar[0].setProgress(progress);
        	      
        	      if(progress == 100) {
        	          mCardAdapter.galleryProgressBar[0].setVisibility(ProgressBar.GONE);
        	          
        	        }
        	   }
      });
        
        mCardAdapter.galleryWebViews[1].setTablet(_isTablet);
        mCardAdapter.galleryWebViews[1].setOnLeapWebViewEventListener(eventListener_LeapWebView02);
        mCardAdapter.galleryWebViews[1].initializeLeapWebView();
        mCardAdapter.galleryWebViews[1].setWebChromeClient(new WebChromeClient() {
        	  public void onProgressChanged(WebView view, int progress)   
        	  {
        	    //The progress meter will automatically disappear when we reach 100%
        	    if(progress < 100 && mCardAdapter.galleryProgressBar[1].getVisibility() == ProgressBar.GONE)
        	        mCardAdapter.galleryProgressBar[1].setVisibility(ProgressBar.VISIBLE);
        	  
        	      mCardAdapter.galleryProgressBar[1].setProgress(progress);
        	      
        	      if(progress == 100) {
        	          mCardAdapter.galleryProgressBar[1].setVisibility(ProgressBar.GONE);
        	          
        	        }
        	   }
      });
        
        mCardAdapter.galleryWebViews[2].setTablet(_isTablet);
        mCardAdapter.galleryWebViews[2].setOnLeapWebViewEventListener(eventListener_LeapWebView03);
        mCardAdapter.galleryWebViews[2].initializeLeapWebView();
        mCardAdapter.galleryWebViews[2].setWebChromeClient(new WebChromeClient() {
        	  public void onProgressChanged(WebView view, int progress)   
        	  {
        	    //The progress meter will automatically disappear when we reach 100%
        	    if(progress < 100 && mCardAdapter.galleryProgressBar[2].getVisibility() == ProgressBar.GONE)
        	        mCardAdapter.galleryProgressBar[2].setVisibility(ProgressBar.VISIBLE);
        	  
        	      mCardAdapter.galleryProgressBar[2].setProgress(progress);
        	      
        	      if(progress == 100) {
        	          mCardAdapter.galleryProgressBar[2].setVisibility(ProgressBar.GONE);
        	          
        	        }
        	   }
      });
        
        layout_lmwv=(LinearLayout)findViewById(R.id.layout_lmwv);
        
        backButton=(ImageView)findViewById(R.id.lmwvfooterleft);
        forwardButton=(ImageView)findViewById(R.id.lmwvfooterrightinside);
        lmwvfootertext=(TextView)findViewById(R.id.lmwvfootertext);
        lmwvfootertexttitle=(TextView)findViewById(R.id.lmwvfootertexttitle);
        homeButton=(ImageView)findViewById(R.id.lmwvfooterright);
        configButton=(ImageView)findViewById(R.id.lmwvfooterconfig);
        
        // Starts on the first card and mirrors that in _currentSelected.
        mGallery.setSelection(0);
        _currentSelected = 0;
        // Tapping the centered card asks the parent to expand and leaves preview; tapping another
        // card only records its position.
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				
				if(position==_currentSelected){
					
					Debug.print("Tapped Selected Item!!! (link count CS: "+linkCount[_currentSelected]+") (link count POS: "+linkCount[position]+")");

					_onLeapMultiWebViewEventListener.pushUp();
			        setModePreview(false);
				}else{
					Debug.print("Item Tapped: "+position);
					_currentSelected=position;
				}
				
			}
		});
        
        // Updates the footer from the selected card's web view, triggers the deferred third load
        // and reports the selection to the parent.
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View v, int position, long id) {
				
				_currentSelected=position;
				
				Debug.print("Item Selected: "+position);
				Debug.print("Item Selected: "+position+" Label: "+mCardAdapter.galleryWebViews[position].getUrl());
				
				// An empty result leaves the previous footer URL in place, while the title is
				// always replaced.
				String tempText=TextUtils.getUrlNoHttp(mCardAdapter.galleryWebViews[position].getUrl());
				
				if(!tempText.equals("")){
					lmwvfootertext.setText(tempText);
				}
				lmwvfootertexttitle.setText(mCardAdapter.galleryWebViews[position].getTitle());
				
				// The third view is loaded only once the second card is selected, and only when
				// there is a third result
				if ((_loadedView[2] == false) && (position == 1) && (myItems.length > 2)) {
					updateWebViewContent(myItems[2].getUrl(), 2);
					_loadedView[2] = true;
				}
				
				// A card with no result (fewer results than cards) is not reported
				if (position < myItems.length) {
					_onLeapMultiWebViewEventListener.cardSelected(myItems[position].getRequestId(), position,mCardAdapter.getCount());
				}
		        
			}

			public void onNothingSelected(AdapterView v) {
				Debug.print("No Item Selected!");
		        
			}});
        
        // The home button only asks for a height change; see togglePreview.
        homeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Debug.print("Home Tapped");
				togglePreview();
			}
		});
        
        configButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				ViewUtils.makeTapAnimation(R.anim.tap_settings,configButton,getContext());
		        
				Debug.print("Config Tapped");
				_onLeapMultiWebViewEventListener.openConfig();
			}
		});
        
        // The return value of externalGoBack is not used here.
        backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				Debug.print("Back Tapped View:"+_currentSelected);
				externalGoBack();
			}
		});
        
        forwardButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				Debug.print("Forward Tapped View:"+_currentSelected);
				externalGoForward();
			}
		});

	}
	
	public void reselectCard(){
		// Re-sends cardSelected for the Gallery's current selection, reading the same myItems
		// entry; a card with no result is not reported.
		if (hasSelectedResult()) {
			_onLeapMultiWebViewEventListener.cardSelected(myItems[getSelectedPosition()].getRequestId(), getSelectedPosition(),mCardAdapter.getCount());
		}
	}

	/**
	 * Returns true only when goBack was issued; false when the card is not in navigation mode or
	 * has no counted history. Example: linkCount 2 goes back to 1 and stays in nav mode; a second
	 * tap reaches 0, leaves nav mode and hides back.
	 */
	public boolean externalGoBack(){     
		// Only go back if it is in navigation mode
		if (_isNavMode[_currentSelected] == true) {
			
			ViewUtils.makeTapAnimation(R.anim.tap_browseback,backButton,getContext());
			// Forward becomes visible as soon as back is tapped in navigation mode, before the
			// history check.
			forwardButton.setVisibility(View.VISIBLE);
			if (linkCount[_currentSelected] > 0) {
				mCardAdapter.galleryWebViews[_currentSelected].goBack();
				linkCount[_currentSelected]--;
				if (linkCount[_currentSelected] < 1) {
					setNavMode(false);
					backButton.setVisibility(View.INVISIBLE);
				}
			} else {
				Debug.print("Back Tapped - NO HISTORY. View:"+_currentSelected);
				setNavMode(false);
				backButton.setVisibility(View.INVISIBLE);
				return false;
			}
		} else {
			Debug.print("Back Tapped - NOT NAV MODE. View:"+_currentSelected);
			// Hide the back button
			backButton.setVisibility(View.INVISIBLE);
			return false;
		}
		return true;
	}
	
	/**
	 * Steps forward when the web view can, counts one link if counting is armed, then puts the
	 * selected card into navigation mode whether or not it moved.
	 */
	public void externalGoForward(){     
        if(mCardAdapter.galleryWebViews[_currentSelected].canGoForward()){
        	
        	ViewUtils.makeTapAnimation(R.anim.tap_browseforward,forwardButton,getContext());
        	mCardAdapter.galleryWebViews[_currentSelected].goForward();
        	
        	
        }
		
		if(_pageCountEnabled[_currentSelected]){
				linkCount[_currentSelected]++;	
				_pageCountEnabled[_currentSelected] = false;
				backButton.setVisibility(View.VISIBLE);
				forwardButton.setVisibility(View.INVISIBLE);
		}
		
        setNavMode(true);
        mCardAdapter.galleryWebViews[_currentSelected].setNavMode(true);

        // Forward visibility follows the web view's own history after the step.
        if(mCardAdapter.galleryWebViews[_currentSelected].canGoForward()){
        	forwardButton.setVisibility(View.VISIBLE);
        }else{
        	forwardButton.setVisibility(View.INVISIBLE);
        }
	}
	
	/**
	 * Asks the parent to toggle its height, then re-applies the current preview state; the mode
	 * itself is not flipped here, only pullDown and pushUp change it.
	 */
	private void togglePreview(){		    	    	 
		_onLeapMultiWebViewEventListener.toggleHeight();
		setModePreview(_previewMode);
	}
	
    /**
     * The three card listeners differ only in the card index they use. pullDown returns to preview
     * and pushUp leaves it, each after telling the parent.
     */
    private OnLeapWebViewEventListener eventListener_LeapWebView01 = new OnLeapWebViewEventListener() {
        public void pullDown() {
        	Debug.print("GOT WebView PullDown CallBack!!! 1:"); 
        	_onLeapMultiWebViewEventListener.pullDown();
        	setModePreview(true);
        }
        public void pushUp() {
        	Debug.print("GOT WebView PushUp CallBack!!! 1:"); 
        	_onLeapMultiWebViewEventListener.pushUp();
        	setModePreview(false);
        }
        
        public void pageStartedLoading(String url) {
	        	Debug.print("GOT WebView Page Started Loading!!! - 1: "+url);
        }
        
        // The footer follows this card only while it is the selected card.
        public void pageFinishedLoading(String url) {
	        	Debug.print("GOT WebView Page Finished Loading!!! - 1: "+url);
					if(_currentSelected==0){
						lmwvfootertexttitle.setText(mCardAdapter.galleryWebViews[0].getTitle());
						lmwvfootertext.setText(TextUtils.getUrlNoHttp(mCardAdapter.galleryWebViews[0].getUrl()));	
					}
	        
        }
        
        public void overriddenUrlSelected(String type,String url) {
        	Debug.print("GOT WebView Overriden URL!!! -> 1: "+url); 
        	// Reports a 1-based card number, unlike the 0-based indices used elsewhere in this
        	// class.
        	_onLeapMultiWebViewEventListener.overriddenUrlSelected(type,url,1);
        }
        
        // With userTapLink set, a load counts as a link (if counting is armed) and enters
        // navigation mode; otherwise the card's link count is reset and back is hidden.
        public void standardUrlSelected(String url) {
	        	Debug.print("GOT WebView Standard URL!!! -> 1: "+url);     	
	        	Debug.print("GOT WebView Standard URL!!! -> "+url); 
	        	if(userTapLink){
	        		Debug.print("ZZZ: LOADING(0).......................... LINK... LINK...");
					Debug.print("ZZZ: LINK URL(0): "+url);
					
					if(_pageCountEnabled[0]){
							linkCount[0]++;	
							_pageCountEnabled[0] = false;
							backButton.setVisibility(View.VISIBLE);
							forwardButton.setVisibility(View.INVISIBLE);
					}
	        		
		        		Debug.print("Link Count: "+linkCount[0]);
		        		
		        		// Only switch to navigation mode on a link click
		        		setNavMode(true);
		        		mCardAdapter.galleryWebViews[0].setNavMode(true);
					
	        	}else{
	        		Debug.print("ZZZ: LOADING(0).......................... not link based.");
					Debug.print("ZZZ: NON LINK URL(0): "+url);
	        		linkCount[0]=0;
	        		backButton.setVisibility(View.INVISIBLE);
	        		
	        		mCardAdapter.galleryWebViews[0].setNavMode(false);
				}
	        
        }
        
        public void receivedError(String url,int errorCode) {
        	_onLeapMultiWebViewEventListener.receivedError(url,errorCode);

        }
    };
    
    /**
     * Same handling as the first card's listener, for card index 1.
     */
    private OnLeapWebViewEventListener eventListener_LeapWebView02 = new OnLeapWebViewEventListener() {
        public void pullDown() {
        	Debug.print("GOT WebView PullDown CallBack!!! 2:"); 
        	_onLeapMultiWebViewEventListener.pullDown();
        	setModePreview(true);
        }
        public void pushUp() {
        	Debug.print("GOT WebView PushUp CallBack!!! 2:"); 
        	_onLeapMultiWebViewEventListener.pushUp();
        	setModePreview(false);

        }
        public void pageStartedLoading(String url) {
	        	Debug.print("GOT WebView Page Started Loading!!! - 2: "+url);
        }
        
        public void pageFinishedLoading(String url) {
	        	Debug.print("GOT WebView Page Finished Loading!!! - 2: "+url);
	        		if(_currentSelected==1){
	        			lmwvfootertexttitle.setText(mCardAdapter.galleryWebViews[1].getTitle());
	        			lmwvfootertext.setText(TextUtils.getUrlNoHttp(mCardAdapter.galleryWebViews[1].getUrl()));
	        		}
	        
        }

        public void overriddenUrlSelected(String type,String url) {
        	Debug.print("GOT WebView Overriden URL!!! -> 2: "+url); 
        	// Card number 2 is 1-based, for index 1.
        	_onLeapMultiWebViewEventListener.overriddenUrlSelected(type,url,2);
        }
        
        public void standardUrlSelected(String url) {
		        Debug.print("GOT WebView Standard URL!!! -> 2: "+url);     	
		     	Debug.print("GOT WebView Standard URL!!! -> "+url); 
		        if(userTapLink){
		        	Debug.print("ZZZ: LOADING(1).......................... LINK... LINK...");
					Debug.print("ZZZ: LINK URL(1): "+url);
					
					if(_pageCountEnabled[1]){
							linkCount[1]++;	
							_pageCountEnabled[1] = false;
							backButton.setVisibility(View.VISIBLE);
							forwardButton.setVisibility(View.INVISIBLE);
					}
		        	
			        	Debug.print("Link Count: "+linkCount[1]);
			        	// Only switch to navigation mode on a link click
			        	setNavMode(true);
			        	mCardAdapter.galleryWebViews[1].setNavMode(true);
					
		        }else{
		        	Debug.print("ZZZ: LOADING(1).......................... not link based.");
					Debug.print("ZZZ: NON LINK URL(1): "+url);
					linkCount[1]=0;
					backButton.setVisibility(View.INVISIBLE);
					
					mCardAdapter.galleryWebViews[1].setNavMode(false);
					
				}
        }

        public void receivedError(String url,int errorCode) {
        	_onLeapMultiWebViewEventListener.receivedError(url,errorCode);
        }
    };
    
    /**
     * Same handling as the first card's listener, for card index 2.
     */
    private OnLeapWebViewEventListener eventListener_LeapWebView03 = new OnLeapWebViewEventListener() {
        public void pullDown() {
        	Debug.print("GOT WebView PullDown CallBack!!! 3:"); 
        	_onLeapMultiWebViewEventListener.pullDown();
        	setModePreview(true);
        }
        
        public void pushUp() {
        	Debug.print("GOT WebView PushUp CallBack!!! 3:"); 
        	_onLeapMultiWebViewEventListener.pushUp();
        	setModePreview(false);        	
        }
        
        public void pageStartedLoading(String url) {
	        	Debug.print("GOT WebView Page Started Loading!!! - 3: "+url);
        }
        
        public void pageFinishedLoading(String url) {
	        	Debug.print("GOT WebView Page Finished Loading!!! - 3: "+url);
	        		if(_currentSelected==2){
		        		lmwvfootertexttitle.setText(mCardAdapter.galleryWebViews[2].getTitle());
	        			lmwvfootertext.setText(TextUtils.getUrlNoHttp(mCardAdapter.galleryWebViews[2].getUrl()));
	        		}
	        
        }

        public void overriddenUrlSelected(String type,String url) {
        	Debug.print("GOT WebView Overriden URL!!! -> 3: "+url); 
        	// Card number 3 is 1-based, for index 2.
        	_onLeapMultiWebViewEventListener.overriddenUrlSelected(type,url,3);
        }
        
        public void standardUrlSelected(String url) {
		        Debug.print("GOT WebView Standard URL!!! -> 3: "+url);     	
		     	Debug.print("GOT WebView Standard URL!!! -> "+url); 
		        if(userTapLink){
		        	Debug.print("ZZZ: LOADING(2).......................... LINK... LINK...");
					Debug.print("ZZZ: LINK URL(2): "+url);
					
					if(_pageCountEnabled[2]){
							linkCount[2]++;	
							_pageCountEnabled[2] = false;
							backButton.setVisibility(View.VISIBLE);
							forwardButton.setVisibility(View.INVISIBLE);
					}
		        	
			        	Debug.print("Link Count: "+linkCount[2]);
			        	// Only switch to navigation mode on a link click
			        	setNavMode(true);
			        	mCardAdapter.galleryWebViews[2].setNavMode(true);
					
		        }else{
		        	Debug.print("ZZZ: LOADING(2).......................... not link based.");
					Debug.print("ZZZ: NON LINK URL(2): "+url);
					linkCount[2]=0;
					backButton.setVisibility(View.INVISIBLE);
					
					mCardAdapter.galleryWebViews[2].setNavMode(false);
					
				}
        }

        public void receivedError(String url,int errorCode) {
        	_onLeapMultiWebViewEventListener.receivedError(url,errorCode);
        }
    };

	
	/**
	 * Preview: card width is myMaxWidth*0.7 and the footer reserve is 20% of the height; with
	 * 800x1000 that is 560 wide and 1000-(200+34) = 766 tall. Full: 800 wide and 1000-(120+34) =
	 * 846 tall. The rounded overlay shows only in preview.
	 */
	private void scaleMyViews(boolean scaleToPreview){
		
		if(scaleToPreview){
			int tempFooterAdd=(int)(myMaxHeight*0.20F);
			backButton.setVisibility(View.INVISIBLE);
			LayoutParams tempLP= new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			tempLP.setMargins(0,2,0,2);
			for(int i=0;i<numItems;i++){
				mCardAdapter.galleryRoundViews[i].setVisibility(View.VISIBLE);
			
				mCardAdapter.galleryFrameLayout[i].setLayoutParams(tempLP);
			}
			
			Gallery.LayoutParams tempParams = new Gallery.LayoutParams((int)(myMaxWidth*viewScale),myMaxHeight-(tempFooterAdd+footerbarHeight));

			mCardAdapter.galleryLinearLayout[2].setLayoutParams(tempParams);
			mCardAdapter.galleryLinearLayout[1].setLayoutParams(tempParams);
			mCardAdapter.galleryLinearLayout[0].setLayoutParams(tempParams);
		}else{
			int tempFooterAdd=(int)(myMaxHeight*0.12F);
			// Back reappears in the full layout only when the selected card is in navigation mode.
			if(_isNavMode[_currentSelected]==true){
				backButton.setVisibility(View.VISIBLE);
			}
			LayoutParams tempLP= new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			tempLP.setMargins(0,0,0,0);
			for(int i=0;i<numItems;i++){
				mCardAdapter.galleryRoundViews[i].setVisibility(View.GONE);

				mCardAdapter.galleryFrameLayout[i].setLayoutParams(tempLP);

				
			}
			
			Gallery.LayoutParams tempParams = new Gallery.LayoutParams(myMaxWidth,myMaxHeight-(tempFooterAdd+footerbarHeight));
			mCardAdapter.galleryLinearLayout[2].setLayoutParams(tempParams);
			mCardAdapter.galleryLinearLayout[1].setLayoutParams(tempParams);
			mCardAdapter.galleryLinearLayout[0].setLayoutParams(tempParams);

		}
	}

	
    // Switches between the scaled preview layout and the full interactive layout
    public void setModePreview(boolean value){
    	if(value){
    		for(int i=0;i<mCardAdapter.galleryWebViews.length;i++){
    		
        		mCardAdapter.galleryWebViews[i].setInteraction(false);
        	}
    		
    		scaleMyViews(true);
    		_previewMode = true;
    		// In preview the home icon offers expanding; in full mode it offers reducing.
    		homeButton.setImageResource(R.drawable.nav_btn_expand);	 
    		ViewUtils.makeTapAnimation(R.anim.tap_enlarge,homeButton,getContext());
    		
    		// Show shadow if in preview mode only
    		View tempView = findViewById(R.id.lmwvg_shadebotbot);
    		
    		tempView.setVisibility(View.VISIBLE);
    		
    		tempView = findViewById(R.id.lmwvg_shadebottop);
    		
    		tempView.setVisibility(View.VISIBLE);
    		
    	}else{
    		for(int i=0;i<mCardAdapter.galleryWebViews.length;i++){
    		
        		mCardAdapter.galleryWebViews[i].setInteraction(true);
        	}
    		
        	scaleMyViews(false);
        	_previewMode = false;
        	homeButton.setImageResource(R.drawable.nav_btn_reduce);
        	ViewUtils.makeTapAnimation(R.anim.tap_reduce,homeButton,getContext());
        	
        	// Hide shadow if not in preview mode
        	View tempView = findViewById(R.id.lmwvg_shadebotbot);
    		
    		tempView.setVisibility(View.GONE);
    		
    		tempView = findViewById(R.id.lmwvg_shadebottop);
    		
    		tempView.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Selecting the first card can trigger onItemSelected, which then updates _currentSelected.
     */
    public void scrollToStart(){
    	mGallery.setSelection(0);
	}

    /**
     * FUNCTION: setOnLeapMultiWebViewEventListener
     * 
     * Set up event listeners for communicating with parent app.
     */
    public void setOnLeapMultiWebViewEventListener(OnLeapMultiWebViewEventListener listener) {
            // Replaces any listener set before; only one is kept.
            _onLeapMultiWebViewEventListener = listener;
    }
    
    /**
     * FUNCTION: updateWebViewContent
     * 
     * Loads new URL to the WebView.
     * 
     * @param url Web Address to be loaded.
     * @param numb Index of the WebView.
     */
    public void updateWebViewContent(String url,int numb) {
    	// Indices outside 0..2 do nothing. Each branch resets that card's navigation state and
    	// hides both buttons whichever card is selected, and clears userTapLink so a following
    	// standardUrlSelected is taken as a non-link load.
    	if(numb==0){
    		mCardAdapter.galleryWebViews[0].updateWebViewContent(url);
    		backButton.setVisibility(View.INVISIBLE);
    		forwardButton.setVisibility(View.INVISIBLE);
    		_isNavMode[numb] = false;
    		linkCount[numb]=0;
    		_pageCountEnabled[numb] = false;
    		userTapLink = false;
    	}else if(numb==1){
    		mCardAdapter.galleryWebViews[1].updateWebViewContent(url);
    		backButton.setVisibility(View.INVISIBLE);
    		forwardButton.setVisibility(View.INVISIBLE);
    		_isNavMode[numb] = false;
    		linkCount[numb]=0;
    		_pageCountEnabled[numb] = false;
    		userTapLink = false;
    	}else if(numb==2){
    		mCardAdapter.galleryWebViews[2].updateWebViewContent(url);
    		backButton.setVisibility(View.INVISIBLE);
    		forwardButton.setVisibility(View.INVISIBLE);
    		_isNavMode[numb] = false;
    		linkCount[numb]=0;
    		_pageCountEnabled[numb] = false;
    		userTapLink = false;
    	}

    }
    
	/**
	 * Only stored; nothing in this class reads _isPortrait.
	 */
	public void setPortrait(boolean value){
		_isPortrait=value;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent evt) {
		// Returns true whenever clickable, so the view keeps receiving the MOVE and UP events of a
		// gesture.
		boolean consumed = super.onTouchEvent(evt);
		if( isClickable() ) {
    	switch(evt.getAction()) {
        
	    	case MotionEvent.ACTION_DOWN:
		    	lastTouchY=evt.getY();
		    	downYValue=evt.getY();
		    	hasMoved =false;
		    	if(getScrollY() == 0){
		        	atTop=true;
		    	}
		        
	            break;
	            
	    	case MotionEvent.ACTION_MOVE:
	    	{
		        if(_lockVerticalScroll){
			        Debug.print("managing vertical scroll");
		        }
		        
		        // Upward drag beyond 50 px sends pushUp once: down at y=300 and move to y=240
		        // gives distance 60.
		        hasMoved =moved(evt);
		        float currentY =evt.getY();
		        float distance=downYValue-currentY;
		        float yPos =getScrollY();
		        Debug.print("ATouch Event:ADistance: "+distance+" AYposition: "+yPos);
		        // Dragging up far enough asks the parent to expand
		        if(distance>50&&!sentScroll){
		        	sentScroll=true;
		        	_onLeapMultiWebViewEventListener.pushUp();
		        }
	            break;
	    	}
	            
	    	case MotionEvent.ACTION_UP:
	    	{
	    		float currentY = evt.getY();
		        float distance=downYValue-currentY;
		        float yPos = getScrollY();
		        Debug.print("Touch Event:Distance: "+distance+" Yposition: "+yPos);
		        // Pulling down from the top asks the parent to collapse
		        if(yPos == 0 && distance<-50 && atTop&&!sentScroll)
	            {
		        	_onLeapMultiWebViewEventListener.pullDown();
	            }
	            atTop=false;
	            sentScroll=false;
		        break;
	    	}

	    	default:
	    		break;
		}
        }
        return consumed || isClickable();
    }

	/**
	 * True once either axis has moved more than 10 px, and stays true; for example lastTouchY 100
	 * and y 112 gives true.
	 */
	private boolean moved(MotionEvent evt){
		return hasMoved || (Math.abs(evt.getX() - lastTouchX) > 10 || Math.abs(evt.getY() - lastTouchY) > 10);
	}

    
    /**
     * 
     * FUNCTION: scrollHome
     * 
     * Scrolls view to home.
     */
    public void scrollHome(){
    	// Resets this layout's own scroll, which onTouchEvent checks through getScrollY.
    	scrollTo(0,0);
    }
    
    /**
     * 
     * FUNCTION: getSelectedRequestId
     * 
     * @return Request Id of centered card.
     */
	public long getSelectedRequestId(){
		// Reads the item at the Gallery's selected position: callers check hasSelectedResult first.
		return myItems[mGallery.getSelectedItemPosition()].getRequestId();
	}

	/** A card is backed by a result only when its position is below myItems.length. */
	public boolean hasSelectedResult(){
		return getSelectedPosition() < myItems.length;
	}
	
	/**
	 * 
	 * FUNCTION: getSelectedPosition
	 * 
	 * @return Position of centered card.
	 */
	public int getSelectedPosition(){
		return mGallery.getSelectedItemPosition();
	}
	
	/**
	 * Resets all three cards; the per-card arrays here are left as they are.
	 */
	public void resetWebView(){
		mCardAdapter.galleryWebViews[0].resetWebView();
		mCardAdapter.galleryWebViews[1].resetWebView();
		mCardAdapter.galleryWebViews[2].resetWebView();
	}
		
	public void stopAllWebViews(){
		stopWebView(0);
		stopWebView(1);
		stopWebView(2);
	}
	
	/**
	 * number must be 0..2, the size of galleryWebViews.
	 */
	public void stopWebView(int number){
		mCardAdapter.galleryWebViews[number].stopLoading();
	}
	
	/**
	 * Applies to the selected card, not to a given index.
	 */
	public void setNavMode(boolean value){
		_isNavMode[_currentSelected] = value;
	}
	
	/**
	 * Builds each card's view tree once and returns the same instances; getCount is fixed at 3,
	 * matching numItems and initArray(3).
	 */
	public class WebCardAdapter  extends BaseAdapter {

	    /** The parent context */
	    private Context mContext;
		public LeapWebView[] galleryWebViews;
		public SearchItem[] galleryItems;
		public FrameLayout[] galleryFrameLayout;
		public View[] galleryRoundViews;
	    public ProgressBar[] galleryProgressBar;
	    public LinearLayout[] galleryLinearLayout;
	    int mGalleryItemBackground;

		public WebCardAdapter(Context c) {
			mContext = c;
			// 0 when the attribute is absent. The TypedArray must be recycled after use.
			TypedArray attr = mContext.obtainStyledAttributes(R.styleable.LeapGallery);
			mGalleryItemBackground = attr.getResourceId(R.styleable.LeapGallery_android_galleryItemBackground,0);
			attr.recycle();
		}
		
		@Override
		public int getCount() {
			return 3;
		}
		
		/**
		 * Creates the web view, progress bar and overlay
		 * views for each card
		 */
		public void initArray(int numb){

			galleryItems = new SearchItem[numb];
			galleryWebViews = new LeapWebView[numb];
			galleryProgressBar = new ProgressBar[numb];
			galleryLinearLayout = new LinearLayout[numb];
			galleryFrameLayout = new FrameLayout[numb];
			galleryRoundViews = new View[numb];
	        for(int i=0;i<numb;i++){
	        	galleryItems[i]=new SearchItem();
	        	galleryWebViews[i] = new LeapWebView(_context);
	        	
	        	
	        	galleryProgressBar[i] = new ProgressBar(_context, null, android.R
                        .attr.progressBarStyleHorizontal);
	        	 galleryProgressBar[i].setMinimumHeight(10);
	        	 galleryProgressBar[i].setMinimumWidth(10);
	        	 // A 10 px bar across the top of the card.
	        	 galleryProgressBar[i].setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,10));
				Drawable dr = getResources().getDrawable(R.drawable.customprogress);
				galleryProgressBar[i].setProgressDrawable(dr);                

				galleryRoundViews[i]=new View(_context);
				galleryRoundViews[i].setBackgroundColor(0x33FFFF00);
				Drawable d = getResources().getDrawable(R.drawable.roundedview2);
				galleryRoundViews[i].setBackgroundDrawable(d);
	        	galleryFrameLayout[i] = new FrameLayout(_context);
	        	LayoutParams tempLP = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
	        	// Initial margins; scaleMyViews later replaces them with 2 px (preview) or 0.
	        	tempLP.setMargins(0,5,0,5);
	        	galleryFrameLayout[i].setLayoutParams(tempLP);
	        	galleryFrameLayout[i].setBackgroundColor(Color.WHITE);
	        	galleryFrameLayout[i].addView(galleryWebViews[i]);
	        	galleryFrameLayout[i].addView(galleryProgressBar[i]);
	        	galleryFrameLayout[i].addView(galleryRoundViews[i]);
	            galleryLinearLayout[i] = new LinearLayout(_context);
	            galleryLinearLayout[i].setOrientation(LinearLayout.VERTICAL);
	            galleryLinearLayout[i].setBackgroundColor(Color.BLACK);
            	galleryLinearLayout[i].addView(galleryFrameLayout[i]);
	        }

		}

    	public Object getItem(int position) {
    		// Returns the position itself, boxed as an Integer.
    		return position;
    	}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View child, ViewGroup parent) {
			Debug.print("getting view");
			
			return galleryLinearLayout[position];

		}
        
        public void setSelected(int position){
        }
    }
	
	/**
	 * Only stores the flag; the cards were given it during construction and this setter does not
	 * pass it on.
	 */
	public void setTablet(boolean value){
		_isTablet = value;
	}
	
	/**
	 * Unlike updateContent, this reloads the third card at once when there are three or more
	 * items; the title is cleared.
	 */
	public void reloadExistingContent(){

		// Reloads every held item. Indices above 2 are ignored by updateWebViewContent. The footer
		// URL comes from the selected card's item, and is left as it is on a card with no result.
		for(int i=0,tempLength=myItems.length;i<tempLength;i++){

			updateWebViewContent(myItems[i].getUrl(),i);
		}
		
		if (hasSelectedResult()) {
			String tempText=TextUtils.getUrlNoHttp(myItems[getSelectedPosition()].getUrl().toString());
		
			lmwvfootertext.setText(tempText);
		}
		lmwvfootertexttitle.setText("");
	}

	// Loads at most the first two items; the third is loaded
	// once the second card is selected
    public void updateContent(SearchItem[] items){
    	scrollToStart();
    	// Copies the references into a new array, so cards share the caller's SearchItem objects.
    	myItems=new SearchItem[items.length];
    	for(int i=0;i<numItems;i++){
    		// Clearing the flags lets the third card load again the next time card 1 is selected.
    		_loadedView[i] =false;
    	}
    	for(int i=0;i<items.length;i++){
    		myItems[i]=items[i];
    	}
    	
    	int tempLength=items.length;
    	// Five items load cards 0 and 1 and defer the third; one item loads only card 0, and cards
    	// 1 and 2 keep their earlier pages.
    	if(tempLength>2){
    		tempLength=2;
    	}
    	for(int i=0;i<tempLength;i++){
    		updateWebViewContent(myItems[i].getUrl(),i);
    	}
		
		// The footer shows the first item because the selection was just moved to the start.
		String tempText=TextUtils.getUrlNoHttp(myItems[0].getUrl().toString());
		
		lmwvfootertext.setText(tempText);
		lmwvfootertexttitle.setText("");
    }
    
    
    public void setMyMaxWidth(int value){
    	myMaxWidth=value;
    }
    
    
    public void setMyMaxHeight(int value){
    	Debug.print("MaxHeight: "+value);
    	myMaxHeight=value;
    }
    
    
    /**
     * numb is a card index, 0..2.
     */
    public String getWebViewUrl(int numb) {
    	
        return mCardAdapter.galleryWebViews[numb].getUrl();
    }
    
    public String getIconUrl(int numb) {
    	
        // Indexes the results, so numb must be below the number of items given to updateContent (1
        // before that).
        return myItems[numb].getIconUrl();
    }
    
	public void setUserTapLink(boolean value){
		// true makes the next standardUrlSelected count as a user link.
		userTapLink = value;
	}
	
	public void setPageCountEnabled(boolean value){
		// Arms counting for the selected card; consumed by the next counted link load or forward
		// step.
		_pageCountEnabled[_currentSelected] = value;
	}
	
	public String getShareText(){
		// The share text is the selected card's current URL, which may be a followed link rather
		// than the original result.
		return mCardAdapter.galleryWebViews[_currentSelected].getUrl();
	}

	public String getShareTitle(){
		return mCardAdapter.galleryWebViews[_currentSelected].getTitle();
	}
}
