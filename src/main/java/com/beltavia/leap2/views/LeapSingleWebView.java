/*
 * A LinearLayout that inflates a layout holding a LeapWebView, a progress bar and a footer bar
 * with URL and title text plus save, back, forward, home and share buttons. It passes the web
 * view's callbacks on to an OnLeapSingleWebViewEventListener. Loads started through
 * updateWebViewContentDirect reset navigation state. Link-driven loads are counted in linkCount,
 * which drives the back button and externalGoBack. setModePreview switches between a shrunken,
 * non-interactive preview and full size, sizing the views from myMaxWidth and myMaxHeight, so
 * those setters must be called before a mode change. onTouchEvent turns vertical drags into pushUp
 * and pullDown calls on the listener, so the listener must be registered before any callback,
 * share tap or touch.
 */
package com.beltavia.leap2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltavia.leap2.R;
import com.beltavia.leap2.model.LeapsSavedResult;
import com.beltavia.leap2.model.LocalItem;
import com.beltavia.leap2.model.SocialItem;
import com.beltavia.leap2.util.LocalDebug;
import com.beltavia.leap2.util.TextUtils;
import com.beltavia.leap2.util.ViewUtils;

public class LeapSingleWebView extends LinearLayout {

    /*
        GLOBAL ATTRIBUTES
     */
    private static final float viewScale = 0.95f;
    /**
     * Fixed footer height in pixels (LayoutParams take raw pixels), subtracted from myMaxHeight
     * along with a proportional margin in scaleMyViews.
     */
    private static final int footerbarHeight = 34;
    private Context _context;

    private LeapWebView myWebView;
    private ProgressBar myProgressBar;
    private ImageView myRoundedView;
    private LinearLayout myWebViewLL;
    private TextView lswvfootertext;
    private TextView lswvfootertexttitle;
    private ImageView homeButton;
    private ImageView shareButton;
    private ImageView saveButton;

    private LeapsSavedResult myLivingResult = null;
    private SocialItem mySocialItem = null;
    private LocalItem myLocalItem = null;

    /**
     * Size budget for scaleMyViews; both stay 0 until setMyMaxWidth and setMyMaxHeight are called.
     */
    private int myMaxWidth;
    private int myMaxHeight;

    /**
     * One-shot flag: the next counted link load or forward tap increments linkCount once and then
     * clears it, so setPageCountEnabled(true) must be called again for each page that should
     * count.
     */
    private boolean _pageCountEnabled = false;
    /**
     * Number of link-driven pages stacked above the directly loaded page; externalGoBack
     * decrements it and leaves nav mode when it reaches 0.
     */
    private int linkCount = 0;
    private ImageView backButton;
    private ImageView forwardButton;

    /**
     * Selects which branch standardUrlSelected takes; updateWebViewContentDirect sets it false.
     */
    private boolean userTapLink = true;

    /**
     * Gate for setModePreview: while false, every request is forced to full-size mode.
     */
    private boolean previewModeEnabled = false;

    // return path variable
    private int returnPath = -1;

    private OnLeapSingleWebViewEventListener _onLeapSingleWebViewEventListener = null;

    // for debugging
    private LocalDebug Debug = new LocalDebug(true, true, "LSWV");

    // for moved tracking
    private boolean hasMoved = false;
    private float lastTouchX;
    private float lastTouchY;

    private boolean _isPortrait = true;
    private boolean _lockVerticalScroll = false;

    /**
     * Set on ACTION_DOWN only when this layout is scrolled to the top; a pullDown on ACTION_UP
     * requires it.
     */
    private boolean atTop = false;

    /**
     * Only while this is true does externalGoBack navigate the web view.
     */
    private boolean _isNavMode = false;
    /**
     * Y of the last ACTION_DOWN, the reference point for drag distances in MOVE and UP.
     */
    private float downYValue;
    /**
     * Limits each gesture to one pushUp and blocks a pullDown in a gesture that already sent one;
     * cleared on ACTION_UP.
     */
    private boolean sentScroll = false;

    private boolean _isTablet = false;

    // preview scaling state
    private boolean _previewMode = true;

    /*
        CALL BACK from LeapWebView
     */
    private OnLeapWebViewEventListener eventListener_LeapWebViewSingle = new OnLeapWebViewEventListener() {

        // Forwards the pull to the listener, then asks for preview mode, which setModePreview
        // ignores unless previewModeEnabled is set.
        @Override
        public void pullDown() {
            Debug.print("GOT WebView PullDown CallBack!!!");
            _onLeapSingleWebViewEventListener.pullDown();
            setModePreview(true);
        }

        @Override
        public void pushUp() {
            Debug.print("GOT WebView PushUp CallBack!!!");
            _onLeapSingleWebViewEventListener.pushUp();
            setModePreview(false);
        }

        // The title is cleared because the new page's title is not known until pageFinishedLoading
        // fills it in.
        @Override
        public void pageStartedLoading(String url) {
            Debug.print("GOT WebView Page Started Loading!!! - " + url);
            lswvfootertext.setText(TextUtils.getUrlNoHttp(url));
            lswvfootertexttitle.setText("");
        }

        @Override
        public void pageFinishedLoading(String url) {
            Debug.print("GOT WebView Page Finished Loading!!! - " + url);
            lswvfootertext.setText(TextUtils.getUrlNoHttp(url));
            lswvfootertexttitle.setText(myWebView.getTitle());
        }

        @Override
        public void overriddenUrlSelected(String type, String url) {
            Debug.print("GOT WebView Overriden URL!!! -> " + url);
            _onLeapSingleWebViewEventListener.overriddenUrlSelected(type, url);
        }

        // Decides whether a load counts as link navigation. Example: with userTapLink and
        // _pageCountEnabled both true and linkCount 0, linkCount becomes 1, the flag is cleared so
        // a redirect cannot count twice, back is shown and forward hidden.
        @Override
        public void standardUrlSelected(String url) {
            Debug.print("GOT WebView Standard URL!!! -> " + url);

            Debug.print("GOT WebView Standard URL!!! -> " + url);
            if (userTapLink) {
                Debug.print("ZZZ: LOADING.......................... LINK... LINK...");
                Debug.print("ZZZ: LINK URL: " + url);

                // Forward is hidden because following a new link leaves nothing to go forward to.
                if (_pageCountEnabled) {
                    linkCount++;
                    _pageCountEnabled = false;
                    backButton.setVisibility(VISIBLE);
                    forwardButton.setVisibility(INVISIBLE);
                }
                Debug.print("Link Count: " + linkCount);

                // special NAV mode
                setNavMode(true);
                myWebView.setNavMode(true);

            } else {
                Debug.print("ZZZ: LOADING.......................... not link based.");
                Debug.print("ZZZ: NON LINK URL: " + url);

                // Non-link loads start a fresh history: the count is reset and back is removed
                // from the footer.
                linkCount = 0;
                backButton.setVisibility(GONE);

                myWebView.setNavMode(false);
            }

        }

        @Override
        public void receivedError(String url, int errorCode) {
            _onLeapSingleWebViewEventListener.receivedError(url, errorCode);
        }

    };

    /*
        CONSTRUCTORS
     */
    public LeapSingleWebView(Context context) {
        // Both constructors build the phone variant; a later setTablet call does not re-inflate.
        super(context);
        Debug.print("Init Single Web View (basic)...");
        initData(context, false);
    }

    public LeapSingleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Debug.print("Init Single Web View...");
        initData(context, false);
    }

    /**
     * The layout is inflated without a parent and then added, so the findViewById calls in
     * initializeLeapSingleWebView only find children after addView has run.
     */
    private void initData(Context context, boolean isTablet) {
        _isTablet = isTablet;
        LayoutInflater inflater = LayoutInflater.from(context);
        View v;
        if (_isTablet){
            v = inflater.inflate(R.layout.leapsinglewebview, null, false);
        }
        else {
            v = inflater.inflate(R.layout.leapsinglewebview, null, false);
        }
        addView(v);

        _context = context;

        initializeLeapSingleWebView();
    }

    public void setPreviewModeEnabled(boolean value) {
        previewModeEnabled = value;
    }

    /**
     * Looks up the child views and attaches listeners. The tablet flag and event listener are
     * given to the web view before its own initializeLeapWebView runs.
     */
    public void initializeLeapSingleWebView() {

        myWebViewLL = (LinearLayout)findViewById(R.id.lswvwebviewlayout);
        myProgressBar = (ProgressBar)findViewById(R.id.lswv_progressBar);
        myWebView = (LeapWebView)findViewById(R.id.lswvwebview);
        myRoundedView = (ImageView)findViewById(R.id.lswvg_roundedview);

        myWebView.setTablet(_isTablet);
        myWebView.setOnLeapWebViewEventListener(eventListener_LeapWebViewSingle);
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Shows the bar again when a new load reports under 100 while it is hidden.
                // Example: 30 makes it visible at 30; 100 sets the value and then hides it.
                if (progress < 100 && myProgressBar.getVisibility() == ProgressBar.GONE) {
                    myProgressBar.setVisibility(ProgressBar.VISIBLE);
                }
                myProgressBar.setProgress(progress);
                if (progress == 100) {
                    myProgressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });

        myWebView.initializeLeapWebView();

        // The save button only plays its tap animation; no listener event is sent.
        saveButton = (ImageView)findViewById(R.id.lswvfooterleft);

        backButton = (ImageView)findViewById(R.id.lswvfooterleftmiddle);
        forwardButton = (ImageView)findViewById(R.id.lswvfooterrightmiddle);
        lswvfootertext = (TextView)findViewById(R.id.lswvfootertext);
        lswvfootertexttitle = (TextView)findViewById(R.id.lswvfootertexttitle);

        homeButton = (ImageView)findViewById(R.id.lswvfooterright);
        shareButton = (ImageView)findViewById(R.id.lswvfooterrightshare);

        homeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Debug.print("Home Tapped");

                togglePreview();
            }

        });

        shareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                ViewUtils.makeTapAnimation(R.anim.tap_alert_share, shareButton, getContext());

                Debug.print("Share Tapped");

                // The shared text and title are read from the web view at tap time, so they
                // describe the page shown now.
                _onLeapSingleWebViewEventListener.internalShareCalled(getShareText(), getShareTitle());
            }

        });

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Debug.print("Back Tapped");
                externalGoBack();
            }

        });

        forwardButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Debug.print("Forward Tapped View");
                externalGoForward();
            }

        });

        saveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewUtils.makeTapAnimation(R.anim.tap_settings, saveButton, getContext());
                Debug.print("Save Tapped");
            }

        });

    }

    /**
     * Returns true only when in nav mode with linkCount above 0. Example: linkCount 2 goes back to
     * 1 and stays in nav mode; a second tap reaches 0, leaves nav mode and hides back. Forward is
     * shown on every nav-mode tap, even with no history.
     */
    public boolean externalGoBack() {
        boolean success = false;
        if (_isNavMode) {

            ViewUtils.makeTapAnimation(R.anim.tap_browseback, backButton, getContext());

            forwardButton.setVisibility(VISIBLE);

            if (linkCount > 0) {
                myWebView.goBack();
                linkCount--;
                if (linkCount < 1) {
                    setNavMode(false);
                    backButton.setVisibility(GONE);
                }
                success = true;
            } else {
                Debug.print("Back Tapped - NO HISTORY.");
            }

        } else {
            Debug.print("Back Tapped - NOT NAV MODE.");
        }

        return success;
    }

    /**
     * Only animates and navigates when the web view has forward history, but still consumes
     * _pageCountEnabled and enters nav mode. The forward button is then shown or hidden according
     * to canGoForward.
     */
    public void externalGoForward() {
        if (myWebView.canGoForward()){

            ViewUtils.makeTapAnimation(R.anim.tap_browseforward, forwardButton, getContext());

            myWebView.goForward();
        }
        if (_pageCountEnabled) {
            linkCount++;
            _pageCountEnabled = false;
            backButton.setVisibility(VISIBLE);
            forwardButton.setVisibility(INVISIBLE);
        }
        _isNavMode = true;
        if (myWebView.canGoForward()) {
            forwardButton.setVisibility(VISIBLE);
        }
        else {
            forwardButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * Lets the listener change the height, then re-applies the current _previewMode so the views
     * are resized for the same mode.
     */
    private void togglePreview() {
        _onLeapSingleWebViewEventListener.toggleHeight();
        setModePreview(_previewMode);
    }

    public void hideMenuButton(boolean value)
    {
        if (value) {
            homeButton.setVisibility(GONE);
        }
        else {
            homeButton.setVisibility(VISIBLE);
        }
    }

    public void useOrangeFooter(boolean value) {

        LinearLayout footerbar = (LinearLayout)findViewById(R.id.lswvfooterbackground);

        if (value) {
            footerbar.setBackgroundResource(R.drawable.nav_bar);
        }
        else {
            footerbar.setBackgroundResource(R.drawable.nav_bar);
        }

    }

    /**
     * Share and home occupy the same footer slot: showing one hides the other.
     */
    public void useFooterShare(boolean value) {

        if (value) {
            shareButton.setVisibility(VISIBLE);
            homeButton.setVisibility(GONE);
        }
        else {
            shareButton.setVisibility(GONE);
            homeButton.setVisibility(VISIBLE);
        }

    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the other footer items do not shift.
     */
    public void showSaveButton (boolean value) {
        if (value) {
            saveButton.setVisibility(VISIBLE);
        }
        else {
            saveButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * Example with 600x1000: full mode gives 1000-(120+34)=846, so every container is 600x846 and
     * the progress bar is 600x40. Preview gives the outer layout 600x846, the web view layout
     * 600x766 (1000-(200+34)), the web view and rounded overlay 570x766, and the progress bar
     * 570x30.
     */
    private void scaleMyViews(boolean scaleToPreview) {
        LinearLayout tempLL = (LinearLayout)findViewById(R.id.lswvwebviewlayout);

        LinearLayout.LayoutParams tempParamsProgress;
        tempParamsProgress = new LinearLayout.LayoutParams(myMaxWidth, 40);

        // Margin of 12% of the height, kept in full mode and for the outer layout in preview.
        int tempFooterAdd = (int)(myMaxHeight * 0.12f);

        // subtract the footer bar from the full height
        LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(myMaxWidth, myMaxHeight-(tempFooterAdd+footerbarHeight));

        // preview mode shrinks the views further
        if (scaleToPreview) {

            tempLL.setLayoutParams(tempParams);

            // Preview widens the margin to 20%, leaving room below the web view for the shade
            // overlays.
            tempFooterAdd = (int)(myMaxHeight * 0.2f);
            tempParams = new LinearLayout.LayoutParams(myMaxWidth, myMaxHeight-(tempFooterAdd+footerbarHeight));
            myWebViewLL.setLayoutParams(tempParams);

            tempParams = new LinearLayout.LayoutParams((int)(myMaxWidth * viewScale), myMaxHeight-(tempFooterAdd+footerbarHeight));
            myWebView.setLayoutParams(tempParams);

            // The rounded overlay reuses the web view's params, so it covers exactly the shrunken
            // web view.
            myRoundedView.setLayoutParams(tempParams);

            tempParamsProgress = new LinearLayout.LayoutParams((int)(myMaxWidth * viewScale), 30);
            myProgressBar.setLayoutParams(tempParamsProgress);

        } else {

            tempLL.setLayoutParams(tempParams);
            myWebView.setLayoutParams(tempParams);
            myWebViewLL.setLayoutParams(tempParams);

            myRoundedView.setLayoutParams(tempParams);
            myProgressBar.setLayoutParams(tempParamsProgress);

        }

        // reset zoom & scale after resize
        myWebView.resetZoom();

    }

    /**
     * Preview disables interaction with the web page and shows the shade and rounded overlays;
     * full mode reverses both. The two modes differ only in animation, not in the button image.
     */
    public void setModePreview(boolean value) {
        // allow mode preview (or not)
        value = previewModeEnabled ? value : false;

        if (value) {
            myWebView.setInteraction(false);
            scaleMyViews(true);
            _previewMode = true;
            homeButton.setImageResource(R.drawable.nav_btn_reduce);

            ViewUtils.makeTapAnimation(R.anim.tap_enlarge, homeButton, getContext());

            View tempView = findViewById(R.id.lswvg_shadebotbot);
            tempView.setVisibility(VISIBLE);
            tempView = findViewById(R.id.lswvg_shadebottop);
            tempView.setVisibility(VISIBLE);
            tempView = findViewById(R.id.lswvg_roundedview);
            tempView.setVisibility(VISIBLE);
        }
        else {
            myWebView.setInteraction(true);
            scaleMyViews(false);
            _previewMode = false;
            homeButton.setImageResource(R.drawable.nav_btn_reduce);

            ViewUtils.makeTapAnimation(R.anim.tap_reduce, homeButton, getContext());

            View tempView = findViewById(R.id.lswvg_shadebotbot);
            tempView.setVisibility(GONE);
            tempView = findViewById(R.id.lswvg_shadebottop);
            tempView.setVisibility(GONE);
            tempView = findViewById(R.id.lswvg_roundedview);
            tempView.setVisibility(GONE);
        }
    }

    /*
        CUSTOM LISTENER
     */
    public void setOnLeapSingleWebViewEventListener(OnLeapSingleWebViewEventListener listener) {
        _onLeapSingleWebViewEventListener = listener;
    }

    /*
        PUBLIC METHODS
     */
    public void updateWebViewContentDirect(String url) {
        // Clears the item references and sets userTapLink false, so loads reported through
        // standardUrlSelected take the non-link branch until setUserTapLink(true) is called.
        myLivingResult = null;
        mySocialItem = null;
        myLocalItem = null;
        userTapLink = false;
        myWebView.updateWebViewContent(url);
        lswvfootertext.setText(TextUtils.getUrlNoHttp(url));
        lswvfootertexttitle.setText("");

        // Both navigation buttons are hidden and the count reset, because a direct load starts a
        // fresh history.
        backButton.setVisibility(INVISIBLE);
        forwardButton.setVisibility(INVISIBLE);

        setNavMode(false);
        linkCount = 0;
    }

    public String getWebViewUrl() {
        return myWebView.getUrl();
    }

    public void setPortrait(boolean value) {
        _isPortrait = value;
    }

    /**
     * ACTION_DOWN in preview toggles the preview; otherwise it records the start point. An upward
     * drag of more than 50 px sends one pushUp (down at 400, move to 340: difference 60).
     * ACTION_UP sends pullDown when at scroll 0, the gesture began at the top, no pushUp was sent,
     * and the drag moved down more than 50 px (down at 200, up at 280: difference -80).
     */
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        boolean handled = super.onTouchEvent(evt);
        float AcurrentY;
        float Adifference;
        float AyPos;

        if (isClickable()) {
            switch (evt.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Debug.print("SingleWebView/Tap");

                    if (_previewMode) {
                        togglePreview();
                    } else {
                        lastTouchY = evt.getY();
                        hasMoved = false;

                        downYValue = evt.getY();
                        if (getScrollY() == 0) {
                            atTop = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // moved keeps returning true once set, so hasMoved stays true for the rest of
                    // the gesture.
                    hasMoved = moved(evt);

                    if (_lockVerticalScroll) {
                        Debug.print("managing vertical scroll");
                    }

                    AcurrentY = evt.getY();
                    Adifference = downYValue - AcurrentY;
                    AyPos = getScrollY();

                    Debug.print("ATouch Event:ADistance: " + Adifference + " AYposition: " + AyPos);

                    if (Adifference > 50 && !sentScroll) {
                        sentScroll = true;
                        _onLeapSingleWebViewEventListener.pushUp();
                    }
                    break;
                case MotionEvent.ACTION_UP:

                    float currentY = evt.getY();
                    float difference = downYValue - currentY;
                    float yPos = getScrollY();

                    Debug.print("Touch Event:Distance: " + difference + " Yposition: " + yPos);

                    if ((yPos == 0) && (difference < -50) && atTop && !sentScroll) {
                        _onLeapSingleWebViewEventListener.pullDown();
                    }

                    atTop = false;
                    sentScroll = false;
                    break;
            }
        }
        else {
            Debug.print("SingleWebView/Tap - not enabled.");
            if (_previewMode) {
                togglePreview();
            }
        }
        // Returning true while clickable consumes ACTION_DOWN, which Android requires before it
        // delivers the MOVE and UP events of the same gesture here.
        return handled || isClickable();
    }

    /**
     * Motion counts once either axis moves more than 10 px from the stored touch point.
     */
    private boolean moved(MotionEvent evt) {
        return (hasMoved || Math.abs(evt.getX() - lastTouchX) > 10 || Math.abs(evt.getY() - lastTouchY) > 10);
    }

    /**
     * Scrolls this layout, not the web page inside it.
     */
    public void scrollHome() {
        scrollTo(0,0);
    }


    public void resetWebView() {
        myWebView.resetWebView();
    }

    /**
     * Entering nav mode sets the web view's initial scale to 1; leaving it does not change the
     * scale.
     */
    public void setNavMode(boolean value) {
        _isNavMode = value;
        if (value) {
            myWebView.setInitialScale(1);
        }
    }

    /**
     * Only stores the flag; the layout was inflated and the web view's tablet flag set during
     * construction.
     */
    public void setTablet(boolean value) {
        _isTablet = value;
    }

    /**
     * Must be set before setModePreview, since scaleMyViews sizes every child from it.
     */
    public void setMyMaxWidth(int value) {
        myMaxWidth = value;
    }

    public void setMyMaxHeight(int value) {
        myMaxHeight = value;
    }

    public void setUserTapLink(boolean value) {
        userTapLink = value;
    }

    public void setPageCountEnabled(boolean value)
    {
        _pageCountEnabled = value;
    }

    /**
     * The share text is the current page URL, paired with getShareTitle in the share callback.
     */
    public String getShareText() {

        return myWebView.getUrl();
    }

    public String getShareTitle() {

        return myWebView.getTitle();
    }

    /**
     * Stored for callers and returned by getReturnPath; it starts at -1 and nothing else here
     * reads it.
     */
    public void setReturnPath(int value) {
        returnPath = value;
    }

    public int getReturnPath()
    {
        return returnPath;
    }

}
