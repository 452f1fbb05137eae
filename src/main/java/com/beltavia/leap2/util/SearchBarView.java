/*
 * A compound search bar that inflates the searchbar layout into itself and switches between
 * display modes, where a non-editable copy of the text is shown, and typing modes, where the
 * EditText and soft keyboard are shown. Each setter stores a flag and calls updateViews, which
 * redraws the icons, visibility and keyboard from mode, hasHistory, historyOpen and voiceEnabled.
 * A TextWatcher posts a Handler-delayed suggest whose callback sends the text to the listener and
 * records it in lastRunSuggest. The constructor only inflates and sets defaults, so initializeBar
 * must run before any setter, and a listener must be set before any text or click event arrives.
 */
package com.beltavia.leap2.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltavia.leap2.R;

public class SearchBarView extends RelativeLayout{

	/**
	 * Display modes read by updateViews and the click handlers; MODE_TYPING_NO_HISTORY is drawn
	 * like MODE_TYPING, but the history button and the clear icon respond only to MODE_TYPING.
	 */
	public static final int MODE_START = 0;
	public static final int MODE_TYPING_NO_HISTORY = 1;
	public static final int MODE_TYPING = 2;
	public static final int MODE_SEARCH = 3;
	
	/**
	 * Suggest delays in milliseconds; the text watcher posts only TIMER_MIN, after a space, and
	 * TIMER_LONG, after other edits.
	 */
	public static final int TIMER_MIN 	= 500;
	public static final int TIMER_SHORT 	= 1000;
	public static final int TIMER_LONG 	= 2000;
	public static final int TIMER_LONG_ER = 5000; 
	
	private static boolean _isTablet = false;
	
	//Whether the screen is currently in portrait orientation
	private static boolean _portraitOrientation;
	
	private Context _context;

	private boolean voiceEnabled;
	
	private boolean historyOpen;
	
	private OnSearchBarEventListener _onSearchBarEventListener = null;
	
	private ImageView searchbar_settings;
	private ImageView searchbar_search_back_icon;
	private ImageView searchbar_voice_clear;
	
	private TextView searchbar_go;
	private TextView searchbar_ellipsetext;
	
	private EditText searchbar_textentry;
	
	private boolean hasHistory;
	private boolean alertOn;
	private int mode; 
	
	/**
	 * Screen size kept in portrait terms: in landscape the given width and height are swapped
	 * before they are stored.
	 */
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Flags for the next text change and listener call; they are set before setText because the
	 * TextWatcher fires during setText and reads them, and a false myRunSuggest makes it cancel
	 * any pending suggest.
	 */
	private boolean myRunSearch;
	private boolean myRunSuggest;
	
	//Saved timer value for Suggest
	private int savedTimerValue;
	
	//Only a space typed after a non-space character may trigger a suggest
	private boolean allowSpaceBasedSuggest;
	
	/**
	 * Text most recently sent for a suggest; a space-triggered suggest is skipped while the
	 * trimmed text still equals it.
	 */
	private String lastRunSuggest;
	
    private LocalDebug Debug = new LocalDebug( true, true, "SBV" );

	public SearchBarView(Context context) {
		super(context);
		Debug.print("Init Search Bar (basic)...");
		
		initData(context, false);
	}
	
	public SearchBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initData(context, false);
		
	}

	public void setAlert(boolean value)
	{
		alertOn = value;
		updateViews();
	}
	public boolean getAlert()
	{
		return alertOn;
	}

	
	public void setHasHistory(boolean value)
	{
		hasHistory = value;
		updateViews();
	}

	public boolean getHasHistory()
	{
		return hasHistory;
	}
	
	public void setHistoryOpen(boolean value)
	{
		historyOpen = value;
		updateViews();
	}
	
	/**
	 * Every mode change redraws through updateViews, which also shows or hides the soft keyboard.
	 */
	public void setMode(int inputMode)
	{
		mode = inputMode;
		updateViews();
	}
	
	public int getMode()
	{
		return mode;
	}
	
	/**
	 * Fills both the EditText and the display copy, puts the cursor at the end and passes the
	 * trimmed text to the listener at once; with runSuggest true, the TextWatcher fired by setText
	 * may still queue a 2000 ms suggest.
	 */
	public void setSearchText(String inText, boolean runSuggest, boolean runSearch)
	{
		myRunSearch = runSearch;
		myRunSuggest = runSuggest;
		searchbar_textentry.setText(inText);
		searchbar_ellipsetext.setText(inText);
		searchbar_textentry.setSelection(searchbar_textentry.getText().length());
		
		_onSearchBarEventListener.goSearch(getSearchText(), myRunSuggest, myRunSearch);
		
		//Remember the text a suggest was last run for
		if(myRunSuggest)
		{
			Debug.print("LastRunSuggest: setSearchText(" + lastRunSuggest + ")" );
			lastRunSuggest = inText;
		}
	}
	
	/**
	 * Appends inText after the trimmed current text and one space, e.g. "red " plus "shoes" gives
	 * "red shoes"; on empty text the result " shoes" reaches the listener trimmed to "shoes".
	 */
	public void addSearchText(String inText, boolean runSuggest, boolean runSearch)
	{
		myRunSearch 	= runSearch;
		myRunSuggest 	= runSuggest;
		
		searchbar_textentry.setText(searchbar_textentry.getText().toString().trim() + " " + inText);
		searchbar_ellipsetext.setText(searchbar_textentry.getText().toString());
		searchbar_textentry.setSelection(searchbar_textentry.getText().length());
		
		_onSearchBarEventListener.goSearch(getSearchText(), myRunSuggest, myRunSearch);
		
		//Remember the text a suggest was last run for
		if(myRunSuggest)
		{
			Debug.print("LastRunSuggest: addSearchText(" + lastRunSuggest + ")" );
			lastRunSuggest = getSearchText();
		}
	}
	
	/**
	 * Resends the current text unchanged; moving the selection is not a text change, so no
	 * TextWatcher event fires, and lastRunSuggest here keeps the untrimmed text.
	 */
	public void reRunSearch(boolean runSuggest, boolean runSearch)
	{
		myRunSearch = runSearch;
		myRunSuggest = runSuggest;
		
		searchbar_textentry.setSelection(searchbar_textentry.getText().length());
		_onSearchBarEventListener.goSearch(getSearchText(), myRunSuggest, myRunSearch);
		
		//Remember the text a suggest was last run for
		if(myRunSuggest)
		{
			Debug.print("LastRunSuggest: reRunSearch(" + lastRunSuggest + ")" );
			lastRunSuggest = searchbar_textentry.getText().toString();
		}
		
	}
	
	/**
	 * Trimmed, so text made only of spaces counts as empty for the go button, the clear icon and
	 * the suggest callback.
	 */
	public String getSearchText()
	{
		return searchbar_textentry.getText().toString().trim();
	}

	/**
	 * setSearchText runs with runSuggest false, so its text change cancels any pending suggest and
	 * the listener gets goSearch with empty text; the flags are then set to true again for the
	 * next user edit.
	 */
	public void reset()
	{
		setSearchText("", false, false);

		myRunSearch 			= true;
		myRunSuggest 			= true;
		allowSpaceBasedSuggest 	= false;
		lastRunSuggest 			= "";
		
		setMode(MODE_START);
	}
	
	public void setVoiceEnabled(boolean value)
	{
		voiceEnabled = value;
		updateViews();
	}
	
	public void unHighlightVoiceIcon()
	{
		highlightVoiceIcon(false);
	}
	
	/**
	 * Needs _context from the constructor and searchbar_textentry from initializeBar.
	 */
	public void hideKeyboard()
	{
		searchbar_textentry.clearFocus();
		
	    InputMethodManager imm = (InputMethodManager)_context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(searchbar_textentry.getWindowToken(), 0);
	}

	public void showKeyboard()
	{		
	    InputMethodManager imm = (InputMethodManager)_context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.showSoftInput(searchbar_textentry, 0);
	    searchbar_textentry.requestFocus();
	}
	
	public void enterKeyHit()
	{
		//Do nothing right now
	}
	
	public void setSearchBarEventListener(OnSearchBarEventListener listener)
	{
		_onSearchBarEventListener = listener;
	}
	
	//INITIALIZATION
	public void initializeBar(int inMode, boolean inAlertOn, boolean inHasHistory)
	{
		// mode takes inMode here, and the setMode(MODE_START) call below then redraws the bar in
		// the start state.
		hasHistory 	= inHasHistory;
		alertOn 	= inAlertOn;
		mode		= inMode;
		
		//Register all of the objects from the layout
		//Initialize the corner buttons and text
		searchbar_settings 			= (ImageView)findViewById(R.id.searchbar_settings);
		searchbar_search_back_icon 	= (ImageView)findViewById(R.id.searchbar_search_back_icon);
		searchbar_voice_clear 		= (ImageView)findViewById(R.id.searchbar_voice_clear);
		searchbar_go				= (TextView )findViewById(R.id.searchbar_go);
		//Initialize the text layers of this item
		searchbar_ellipsetext 		= (TextView )findViewById(R.id.searchbar_ellipsetext);
		searchbar_textentry 		= (EditText )findViewById(R.id.searchbar_textentry);		
		
		//Bind the buttons
		searchbar_settings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				_onSearchBarEventListener.openSettings();
			}
		});
		
		searchbar_search_back_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Refreshes the arrow or search icon before asking the listener to open history;
				// in MODE_TYPING_NO_HISTORY or any other mode no case in the switch matches, so
				// nothing is called.
				setSearchHistoryIcon();
				
				//This pressAction, by mode, determines what to do.
				switch(mode){
				case MODE_START:
					_onSearchBarEventListener.openHistory();
					break;
				case MODE_TYPING:
					_onSearchBarEventListener.openHistory();
					break;
				case MODE_SEARCH:
					_onSearchBarEventListener.openHistory();
					break;
				}
			}
		});
		
		searchbar_voice_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//While typing with text the button clears it, otherwise it starts voice input
				if(getMode() == MODE_TYPING && getSearchText().length() > 0)
				{
					// Clearing with runSuggest false cancels any pending suggest through the
					// TextWatcher; the flags and suggest memory are then reset as in reset(), but
					// the mode stays MODE_TYPING.
					setSearchText("", false, false);	
					_onSearchBarEventListener.clearPressed(true);
					myRunSearch 		= true;
					myRunSuggest 		= true;
					allowSpaceBasedSuggest 	= false;
					lastRunSuggest 		= "";
				}else{
					highlightVoiceIcon(true);
					_onSearchBarEventListener.voicePressed();
				}
			}
		});
		
		searchbar_go.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Blank text sends nothing; otherwise both a suggest and a search are requested.
				if(getSearchText().length() > 0)
					_onSearchBarEventListener.goSearch(getSearchText(), true, true);
			}
		});
		
		//Set default mode
		setMode(MODE_START);
		
		setTextEntryListener();
		setTextEntryEllipListener();
		
		hideKeyboard();

		Debug.print("0> Init Search Bar Complete.");
	}
	
	/**
	 * Inflates the layout and adds it as this view's only child; the view fields stay null until
	 * initializeBar looks them up. savedTimerValue starts at TIMER_SHORT.
	 */
	private void initData(Context context, boolean isTablet)
	{
		_isTablet = isTablet;
		LayoutInflater inflater = LayoutInflater.from(context);
		
		View v;
		
		if(_isTablet)
		{
			v = inflater.inflate(R.layout.searchbar, null, false);
		}else{
			v = inflater.inflate(R.layout.searchbar, null, false);
		}
				
		addView(v);
		
		_context = context;
		
		hasHistory		= false;
		alertOn			= false;
		mode			= MODE_START;
		myRunSearch		= true;
		myRunSuggest	= true;
		voiceEnabled	= true;
		historyOpen		= false;
		
		savedTimerValue 	= TIMER_SHORT;
		allowSpaceBasedSuggest 	= false;
		lastRunSuggest 		= "";
	}
	
	private void updateViews()
	{
		// The start and search modes hide the EditText and show the display copy, while the typing
		// modes swap them and open the keyboard.
		switch(mode)
		{
		case MODE_START:

			searchbar_search_back_icon.setVisibility(VISIBLE);
			setSearchHistoryIcon();
			
			searchbar_voice_clear.setImageResource(R.drawable.query_btn_mic);
			if(voiceEnabled)
				setCustomVisibilityForVoiceClear(true);
			else
				setCustomVisibilityForVoiceClear(false);
			
			setCustomVisibilityForGo(false); //hide go button
			searchbar_ellipsetext.setVisibility(VISIBLE);
			searchbar_textentry.setVisibility(GONE);
			
			hideKeyboard();
			break;

		case MODE_TYPING_NO_HISTORY:			
		case MODE_TYPING:
			
			searchbar_search_back_icon.setVisibility(VISIBLE);
			setSearchHistoryIcon();
			
			//Show voice_clear as CLEAR when there is text, else as voice
			setSearchBarVoiceIcon();

			// This branch only shows the go button; with no text the button keeps its earlier
			// visibility, which afterTextChanged sets on each edit.
			if(getSearchText().length() > 0){
				setCustomVisibilityForGo(true); //show go button
			}			
			// Keeps the display copy matching the EditText so that switching to a display mode
			// shows the same text.
			searchbar_ellipsetext.setText(searchbar_textentry.getText().toString());
			searchbar_ellipsetext.setVisibility(GONE);
			searchbar_textentry.setVisibility(VISIBLE);		
			
			showKeyboard();
			break;

		case MODE_SEARCH:
			searchbar_search_back_icon.setVisibility(VISIBLE);
			setSearchHistoryIcon();
			
			setSearchBarVoiceIcon();
			setCustomVisibilityForGo(false); //go button is off
			
			searchbar_ellipsetext.setText(searchbar_textentry.getText().toString());
			
			searchbar_ellipsetext.setVisibility(VISIBLE);
			searchbar_textentry.setVisibility(GONE);
			
			hideKeyboard();
			break;
		}
	}
	
	/**
	 * Arrow up when history is open, arrow back when history exists but is closed, and a plain
	 * search icon when there is none; historyOpen is ignored when there is no history.
	 */
	public void setSearchHistoryIcon()
	{
		if(hasHistory)
		{			
			if(historyOpen)
				searchbar_search_back_icon.setImageResource(R.drawable.query_btn_arrowup);
			else
				searchbar_search_back_icon.setImageResource(R.drawable.query_btn_arrowback);

		}else{
			searchbar_search_back_icon.setImageResource(R.drawable.query_btn_search);
		}
	}
	
	/**
	 * Pressing voice shows the active mic; unHighlightVoiceIcon, setSearchBarVoiceIcon and
	 * updateViews in MODE_START each set the plain mic again.
	 */
	private void highlightVoiceIcon(boolean value)
	{		
		if(value)
		{
			searchbar_voice_clear.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.query_btn_mic_on));
		}else{
			searchbar_voice_clear.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.query_btn_mic));
		}
	}
	
	private void setTextEntryEllipListener()
	{	
		// Returns true so the display copy consumes the whole gesture; only ACTION_DOWN switches
		// to typing, while the flags are set again on every event of the gesture.
		searchbar_ellipsetext.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent mEvent) {
				myRunSearch 	= true;
				myRunSuggest 	= true;
				
				if(mEvent.getAction() == MotionEvent.ACTION_DOWN)
				{
					Debug.print("Action: " + mEvent.toString());
					setMode(MODE_TYPING);
					_onSearchBarEventListener.startTextEntry(false);
				}
				return true;
			}			
		});
	}
	
	private void setTextEntryListener()
	{	
		// Returns false so the EditText's own touch handling still runs after the switch to
		// typing.
		searchbar_textentry.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				myRunSearch 	= true;
				myRunSuggest 	= true;
				
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					setMode(MODE_TYPING);
					_onSearchBarEventListener.startTextEntry(true);
				}
				return false;
			}
		});
		
		searchbar_textentry.addTextChangedListener(new TextWatcher() {
			// First character of the latest changed range, read in onTextChanged and used in
			// afterTextChanged; when start ends up at or past the end, as when the last character
			// is deleted, it keeps its earlier value.
			char newChar;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Debug.print("onTextChanged: " + s + " start: " + start + " count: " + count + " before: " + before);
				if(s.length() > 0 && start < s.length())
				{
					newChar = s.charAt(start);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Debug.print("BeforeTextChanged: " + s + " start: " + start + " count: " + count + " after: " + after);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Debug.print("AfterTextChanged: " + s);
				Debug.print("Character At: " + newChar);
				_onSearchBarEventListener.afterTextChanged();
				
				//Update the voice/clear button on the search bar
				setSearchBarVoiceIcon();
				
				if(getSearchText().length() > 0)
				{
					setCustomVisibilityForGo(true); //show go button
				}else{
					setCustomVisibilityForGo(false); //hide go button
				}
				
				// Example: typing c, a, t restarts a 2000 ms timer on each letter and sets
				// allowSpaceBasedSuggest; a following space finds the flag true and "" unlike
				// "cat", so it posts a 500 ms timer and clears the flag; a second space then posts
				// nothing until a non-space is typed.
				if(!myRunSuggest)
				{
					stopSuggestTimer();
				}else{
					
					//Check if we pressed a space char
					if(newChar == ' ')
					{
						Debug.print("LastRunSuggest: spaceChar(" + lastRunSuggest + ")" );
						if(allowSpaceBasedSuggest)
						{
							// The 2000 ms post from the last letter is not removed here; whichever
							// post fires first runs the callback, and its stopSuggestTimer removes
							// every other pending post of that runnable.
							if(!lastRunSuggest.equals(getSearchText().toString().trim()))
								startSuggestTimer(TIMER_MIN);
						}
						//Set back to false, because if we are only adding spaces, we have to make additional changes
						allowSpaceBasedSuggest = false;
					}else{				
						//Stop the timer and restart it again
						stopSuggestTimer();			
						startSuggestTimer(TIMER_LONG); // 2 seconds
					}

					//Do not allow space based suggestions if the last thing entered was space
					if(newChar != ' ')
						allowSpaceBasedSuggest = true;
				}

			}
		});
	}
	
	/**
	 * The clear icon appears only in MODE_TYPING with non-blank text; in every other case the mic
	 * is shown, or hidden when voice is off.
	 */
	private void setSearchBarVoiceIcon()
	{
		if(getSearchText().length() > 0 && mode == MODE_TYPING)
		{
			searchbar_voice_clear.setImageResource(R.drawable.query_btn_clear);
			setCustomVisibilityForVoiceClear(true); //show clear button
		}else{
			searchbar_voice_clear.setImageResource(R.drawable.query_btn_mic);
			
			//In this case, if there is an option for voicing, we need to show it, otherwise we hide it.
			if(voiceEnabled)
				setCustomVisibilityForVoiceClear(true);
			else
				setCustomVisibilityForVoiceClear(false);
		}
	}

	//Determines some of the start positions based on whether we rotated or not
	public void setOrientationPortrait(boolean value, int width, int height)
	{
		// _portraitOrientation is static, so all instances share it. Example: width 1920 and
		// height 1080 in landscape are stored as screenWidth 1080 and screenHeight 1920; a 0 by 0
		// call records only the orientation.
		_portraitOrientation = value;
		
		if(width == 0 && height == 0)
		{
			//Do nothing yet. 
		}else{
			if(getPortraitOrientation())
			{
				screenWidth = width;
				screenHeight = height;
			}else{
				screenWidth = height;
				screenHeight = width;
			}
		}
	}
	
	public boolean getPortraitOrientation()
	{
		return _portraitOrientation;
	}
	
	public void setScreenDimensions(int width, int height)
	{
		if(getPortraitOrientation())
		{
			screenWidth = width;
			screenHeight = height;
		}else{
			screenWidth = height;
			screenHeight = width;
		}
	}
	
	/**
	 * Swaps the stored portrait-terms size back, so a stored 1080 by 1920 gives 1920 as the
	 * current width in landscape.
	 */
	private int getCurrentScreenWidth()
	{
		return getPortraitOrientation() ? screenWidth : screenHeight;
	}
	
	private int getCurrentScreenHeight()
	{
		return getPortraitOrientation() ? screenHeight : screenWidth;
	}
	
	/**
	 * Handler() binds to the Looper of the constructing thread, so the callback runs there;
	 * suggestTimerActive tells restartSuggestTimer whether a suggest was pending.
	 */
	private Handler suggestTimer = new Handler();
	private boolean suggestTimerActive = false;
	
	public void startSuggestTimer(int value)
	{
		savedTimerValue = value;
		suggestTimer.postDelayed(suggestTimerCallback, value);
		suggestTimerActive = true;
	}

	public void stopSuggestTimer()
	{
		suggestTimer.removeCallbacks(suggestTimerCallback);
		suggestTimerActive = false;
	}
	
	/**
	 * Removes the pending post but leaves suggestTimerActive set, so restartSuggestTimer posts
	 * again with the full savedTimerValue, not the time that was left.
	 */
	public void pauseSuggestTimer()
	{
		suggestTimer.removeCallbacks(suggestTimerCallback);
	}
	
	public void restartSuggestTimer()
	{		
		if(suggestTimerActive)
		{
			suggestTimer.postDelayed(suggestTimerCallback, savedTimerValue);
		}
	}
	
	private Runnable suggestTimerCallback = new Runnable() {
		@Override
		public void run() {

			// Stopping first removes any other pending post of this runnable and marks the timer
			// inactive; lastRunSuggest is recorded even when the text is empty and no call is
			// made.
			stopSuggestTimer();
			
			//Then show suggestions
			if(getSearchText().length() > 0)
			{
				_onSearchBarEventListener.goSearch(getSearchText(), true, false);
			}
			lastRunSuggest = getSearchText();
			Debug.print("LastRunSuggest: timer(" + lastRunSuggest + ")" );
		}
	};
	
	/**
	 * INVISIBLE alone keeps the button's space, so its width is also set to 1 pixel when hidden
	 * and to 25 pixels when shown.
	 */
	private void setCustomVisibilityForGo(boolean desiredVisible)
	{
		if(desiredVisible)
		{
			searchbar_go.setVisibility(VISIBLE);
			searchbar_go.setWidth(25); //Reset the width
		}else{
			searchbar_go.setVisibility(INVISIBLE);
			searchbar_go.setWidth(1);
		}
	}
	
	private void setCustomVisibilityForVoiceClear(boolean desiredVisible)
	{
		if(desiredVisible)
		{
			searchbar_voice_clear.setVisibility(VISIBLE);
		}else{
			searchbar_voice_clear.setVisibility(INVISIBLE);
		}
	}
}
