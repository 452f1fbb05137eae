/*
 * Configures a WebView for JavaScript, DOM storage and zoom, and reports page starts, finishes,
 * link taps and load errors to one OnLeapWebViewEventListener. It also turns vertical swipes into
 * pullDown and pushUp callbacks. The listener must be set before pages load or touches arrive,
 * because every callback calls it directly. Both the link handler and updateWebViewContent send
 * PDF URLs through a hosted document-viewer URL instead of loading the file itself.
 */
package com.beltavia.leap2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltavia.leap2.util.LocalDebug;

public class LeapWebView extends WebView {
	
	private OnLeapWebViewEventListener _onLeapWebViewEventListener = null;
	
	private LocalDebug Debug = new LocalDebug(true,true,"LWV");
	
	private boolean hasMoved = false;
	private float lastTouchX;
	private float lastTouchY;
	private boolean _isPortrait = true;
	private boolean _lockVerticalScroll = false;
	
	private boolean atTop = false;
	private boolean _isNavMode = false;
	private boolean sentScroll = false;
	private boolean isTablet = false;
	
	private boolean interactionEnabled = false;

	
	private float downYValue;

	public LeapWebView(Context context) {
		super(context);
	}

	public LeapWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeapWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	

	public void initializeLeapWebView() {
		setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setUseWideViewPort(true);
		getSettings().setPluginState(WebSettings.PluginState.OFF);
		getSettings().setDomStorageEnabled(true);
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setSupportZoom(true);
		getSettings().setSavePassword(false);
		getSettings().setSaveFormData(true);
		setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				_onLeapWebViewEventListener.pageStartedLoading(url);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				_onLeapWebViewEventListener.pageFinishedLoading(url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean returnValue = false;
				// The checks run in order and use contains, so the scheme can appear anywhere in
				// the URL. A tel: URL that also ends in .pdf goes to the dialer. Returning true
				// stops the WebView from loading the URL itself.
				if (url.contains("tel:")) {
					Debug.print("--Dialer: " + url);
					_onLeapWebViewEventListener.overriddenUrlSelected("dial",
							url);
					returnValue = true;
				} else if (url.contains("leap2-map:")) {
					Debug.print("--Map: " + url);
					_onLeapWebViewEventListener.overriddenUrlSelected("map",
							url);
					returnValue = true;
				} else if (url.endsWith(".pdf") || url.contains(".pdf?")) {
					Debug.print("--PDF: GOOGLE+" + url);
					_onLeapWebViewEventListener.standardUrlSelected(url);

					view.loadUrl("https://docs.google.com/gview?embedded=true&url="
							+ url);
					returnValue = true;
				} else {
					Debug.print("--Standard Url: " + url);
					_onLeapWebViewEventListener.standardUrlSelected(url);
					// False lets the WebView load the URL normally after the listener has been
					// told about it.
					returnValue = false;
				}

				return returnValue;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The listener is notified before the default error handling runs.
				_onLeapWebViewEventListener.receivedError(failingUrl, errorCode);
				super.onReceivedError(view, errorCode, description, failingUrl);

			}
		});

		this.requestFocus(FOCUS_DOWN);
		// This regains focus on down and up so the page can take input. Returning false leaves the
		// event to the WebView's normal touch handling.
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});

	}
		 
	/**
	 * In Android, a view that returns false for ACTION_DOWN gets no further events of that
	 * gesture. With interaction disabled, this view only sees the first event of each touch, and
	 * the parent can hand the gesture to other views.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // The WebView always sees the event; it only counts as consumed when interaction is enabled.
        super.dispatchTouchEvent(ev);

        return interactionEnabled;
    }
	
	public void setInteraction(boolean value) {
		interactionEnabled = value;
		// Focusability follows the interaction flag, so a view that can't be touched can't be
		// focused either.
		if (value) {
			setFocusable(true);
			setFocusableInTouchMode(true);
		}
		else {
			setFocusable(false);
			setFocusableInTouchMode(false);
		}
	}

	public void setOnLeapWebViewEventListener(OnLeapWebViewEventListener listener) {
		_onLeapWebViewEventListener = listener;
	}


	/**
	 * A null url stops loading and shows about:blank. Any exception is printed and swallowed, so
	 * callers never see a failure. setInitialScale(1) asks for the smallest scale, so with
	 * overview mode the new page starts fully zoomed out.
	 */
	public void updateWebViewContent(String url) {

		try {
			if (url != null) {
				stopLoading();
				clearView();
				this.scrollTo(0, 0);
				Debug.print("***URL: " + url);
				this.setInitialScale(1);
				_lockVerticalScroll = false;
				this.loadUrl(this.postProcessUrl(url));
			} else {
				stopLoading();
				this.loadUrl("about:blank");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses the same PDF rule as shouldOverrideUrlLoading, so pages loaded in code and by link taps
	 * are treated alike.
	 */
	private String postProcessUrl(String url) {
		if (url.endsWith(".pdf") || url.contains(".pdf?")) {
			Debug.print("PostProcessURL --PDF : https://docs.google.com/gview?embedded=true&url="
					+ url);
			url = "https://docs.google.com/gview?embedded=true&url=" + url;
		} else {
			Debug.print("PostProcessURL --Norm: GOOGLE+" + url);
		}
		return url;
	}

	public void setPortrait(boolean value) {
		_isPortrait = value;
	}

	/**
	 * Gesture tracking runs only while the view is clickable. Here is how the callbacks are
	 * chosen. If the finger goes down at y=300 on a page scrolled to the top and lifts at y=380,
	 * difference is -80, which is below -50, so pullDown fires. If it moves from 400 to 340,
	 * difference is 60, which is above 50, so pushUp fires once. sentScroll then blocks both a
	 * repeat and the pullDown for the rest of that gesture.
	 */
	public boolean onTouchEvent(MotionEvent evt) {
		boolean returnValue = super.onTouchEvent(evt);
		if (this.isClickable()) {
			switch (evt.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				lastTouchY = evt.getY();
				downYValue = evt.getY();
				hasMoved = false;
				if (getScrollY() == 0) {
					atTop = true;
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				float currentY = evt.getY();
				float difference = downYValue - currentY;
				float yPos = getScrollY();
				Debug.print("Touch Event:Distance: " + difference + " Yposition: " + yPos);
				if (yPos == 0) {
					//scrolling up / from top

					if (difference < -50 && atTop && !sentScroll){
						_onLeapWebViewEventListener.pullDown();
					}

				}

				// Both flags are reset on every up, so each gesture starts clean.
				atTop = false;
				sentScroll = false;

				if (!this.hasFocus()) {
					this.requestFocus();
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				hasMoved = moved(evt);
				if (_lockVerticalScroll) {
					Debug.print("managing vertical scroll");
				}
				float AcurrentY = evt.getY();
				float Adifference = downYValue - AcurrentY;
				float AyPos = getScrollY();
				Debug.print("ATouch Event:ADistance: " + Adifference + " AYposition: " + AyPos);
				if (Adifference > (50) && !sentScroll) {
					sentScroll = true;
					_onLeapWebViewEventListener.pushUp();
				}
				break;
			}
			}
		}
		// A clickable view always claims the event so that the rest of the gesture keeps arriving.
		return (returnValue || this.isClickable()) ? true : false;
	}

	private boolean moved(MotionEvent evt) {
		// The result stays true once set, because hasMoved is ORed in. Otherwise it becomes true
		// only when the touch moves more than 10 pixels from the recorded point on either axis.
		return (hasMoved || Math.abs(evt.getX() - lastTouchX) > 10 || Math.abs(evt.getY() - lastTouchY) > 10);
	}

	public void scrollHome() {
		scrollTo(0, 0);
	}

	public void resetWebView() {

		Debug.print("RESET WEBVIEW / DUMP CACHE");
		stopLoading();
		this.loadUrl("about:blank");
		// Passing false clears the in-memory cache but keeps disk files.
		clearCache(false);
		this.destroyDrawingCache();
	}

	public void setNavMode(boolean value) {
		_isNavMode = value;
		// Entering nav mode also resets zoom to the smallest initial scale.
		if (_isNavMode) {
			this.setInitialScale(1);
		}
	}

	public void setTablet(boolean value) {
		isTablet = value;
	}

	public void resetZoom() {
		this.setInitialScale(1);
	}

}
