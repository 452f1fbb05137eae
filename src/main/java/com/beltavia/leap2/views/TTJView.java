/*
 * A scroll view that inflates a layout of fifteen tiles and up to 34 dividers, fills the tiles
 * from a list of items, and then loads each tile's image in turn through a chain of single
 * requests, each started from the previous one's callback. When the last image is done, a
 * repeating Handler tick begins. It shows text on "half" tiles at a leading index and hides it
 * again at a follower index one step behind, skipping tiles that are scrolled off screen.
 * initializeView must run after construction and before updateContent, because it creates the tile
 * array that every other method uses. The event listener must be set before a tile can be tapped.
 */
package com.beltavia.leap2.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.beltavia.leap2.R;
import com.beltavia.leap2.model.TtjItem;
import com.beltavia.leap2.server.requests.GrabTtjImageServerRequest;
import com.beltavia.leap2.server.requests.TtjImageServerRequest;
import com.beltavia.leap2.server.requests.TtjImageServerRequest.TtjImageServerRequestListenerGrabImage;
import com.beltavia.leap2.util.CustScrollView;
import com.beltavia.leap2.util.ImageHelper;
import com.beltavia.leap2.util.LocalDebug;

import java.util.HashMap;
import java.util.List;

public class TTJView extends CustScrollView {
    private LocalDebug Debug = new LocalDebug(true, true, "TTJV");


    /**
     * ttjSize is the highest tile index the text cycle visits; ttjCurrentItem is where text is
     * shown next and ttjFollowItem where it is hidden next, and both wrap from ttjSize back to 0.
     */
    private int ttjSize;
    private int ttjCurrentItem;
    private int ttjFollowItem;
    private boolean ttjShowMode;
    private static final int textDelay = 5000;
    private static final int followDistance = 1;
    private int myMaxWidth;
    private int myMaxHeight;
    private int screenWidth;
    private int screenHeight;
    private boolean _portraitOrientation;
    /**
     * Fifteen tile ids, one per slot up to maxTiles, in the order tiles are filled.
     */
    private static final int[] tileResourceArray = {R.id.ttjview_tile01,R.id.ttjview_tile02,R.id.ttjview_tile03,R.id.ttjview_tile04,R.id.ttjview_tile05,R.id.ttjview_tile06,R.id.ttjview_tile07,R.id.ttjview_tile08,R.id.ttjview_tile09,R.id.ttjview_tile10,R.id.ttjview_tile11,R.id.ttjview_tile12,R.id.ttjview_tile13,R.id.ttjview_tile14,R.id.ttjview_tile15};
    private static final int[] dividerResourceArray = {R.id.tb01,R.id.tb02,R.id.tb03,R.id.tb04,R.id.tb05,R.id.tb06,R.id.tb07,R.id.tb08,R.id.tb09,R.id.tb10,R.id.tb11,R.id.tb12,R.id.tb13,R.id.tb14,R.id.tb15,R.id.tb16,R.id.tb17,R.id.tb18,R.id.tb19,R.id.tb20,R.id.tb21,R.id.tb22,R.id.tb23,R.id.tb24,R.id.tb25,R.id.tb26,R.id.tb27,R.id.tb28,R.id.tb29,R.id.tb30,R.id.tb31,R.id.tb32,R.id.tb33,R.id.tb34};
    private static final int maxTiles = 15;
    private static final int tweenDelay = 5000;

    private Context _context;
    private int numTilesLoaded;
    private boolean allowLoading = true;
    private TTJ_Tile[] ttjview_tile;
    private CustScrollView ttjScrollView;
    private boolean allowTileAnimations;
    List<TtjItem> myItems;

    private boolean _isTablet = false;

    // =============================
    // ==== PUBLIC INTERFACE DEFINE
    // =============================
    private OnLeapTTJViewEventListener _onLeapTTJViewEventListener = null;

    /**
     * Built from code, the view is treated as non-tablet.
     */
    public TTJView(Context context) {
        super(context);
        initData(context, false);
    }
    public TTJView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The tablet flag comes from the LeapView styleable; the TypedArray is recycled once read.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LeapView);
        boolean isTablet = a.getBoolean(R.styleable.LeapView_lv_tablet, false);
        a.recycle();
        initData(context, isTablet);
    }
    /**
     * Only inflates the layout and adds it as the single child; the tiles are not looked up until
     * initializeView.
     */
    private void initData(Context context, boolean isTablet) {
        _isTablet = isTablet;
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView;
        if (_isTablet) {
            rootView = inflater.inflate(R.layout.ttjview, null, false);
        } else {
            rootView = inflater.inflate(R.layout.ttjview, null, false);
        }
        addView(rootView);
        allowTileAnimations=true;
        ttjShowMode = true;
        numTilesLoaded = 0;
        _context = context;
    }

    /**
     * Looks up and casts each of the fifteen tiles from the inflated layout, so it needs initData
     * to have run; the tiles start clickable, but only those given a listener in updateContent
     * react to taps.
     */
    public void initializeView() {
        ttjview_tile = new TTJ_Tile[maxTiles];
        for (int i=0;i < maxTiles;i++) {
            ttjview_tile[i] = (TTJ_Tile) findViewById(tileResourceArray[i]);
            ttjview_tile[i].initializeView();
            ttjview_tile[i].setClickable(true);
            ttjview_tile[i].setEnabled(true);
        }
        ttjScrollView = (CustScrollView) findViewById(R.id.ttjscrollview);
    }
    /**
     * The index is captured so that a tap opens the item at the same position in myItems; the
     * listener must already be set, otherwise the tap dereferences null.
     */
    private void setOnClickListeners(int i) {
        final int finalI = i;
        Debug.print("Setting Tile onClick: "+i);
        ttjview_tile[i].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Debug.print("Tile tapped: "+finalI);
                _onLeapTTJViewEventListener.openTile(myItems.get(finalI));
            }
        });
    }
    /**
     * Hidden slots lose their listener, so they cannot open an item from an older, longer list.
     */
    private void removeOnClickListeners(int i) {
        Debug.print("Removing Tile onClick: "+i);
        ttjview_tile[i].setOnClickListener(null);
    }
    public void setTablet(boolean value) {
        _isTablet = value;
    }
    /**
     * Re-enables all dividers, stores the list and shows only as many tiles as the layout can use.
     * For example, 6 items become 5 tiles, filling slots 0 to 4 and hiding slots 5 to 14, and 20
     * items are cut to 15. The first image request then starts the loading chain.
     */
    public void updateContent(List<TtjItem> items) {
        System.gc();
        setDividersVisible();
        myItems = items;
        numTilesLoaded = items.size();
        if (numTilesLoaded > maxTiles) numTilesLoaded = maxTiles;
        // these tile counts don't fill the layout, so drop one
        if (numTilesLoaded == 4) numTilesLoaded = 3;
        if (numTilesLoaded == 6) numTilesLoaded = 5;
        if (numTilesLoaded == 9) numTilesLoaded = 8;
        if (numTilesLoaded == 11) numTilesLoaded = 10;
        if (numTilesLoaded == 14) numTilesLoaded = 13;
        int i = 0;
        for (i=0;i < numTilesLoaded;i++) {
            Debug.print("Updating Tile Content: Item Title: "+items.get(i).getTitle());
            ttjview_tile[i].updateContent(items.get(i));
            setOnClickListeners(i);
            showTile(i);
        }
        for (;i < maxTiles;i++) {
            removeOnClickListeners(i);
            hideTile(i);
        }
        // With no items, no image is requested, so the text cycle is never started from here.
        if (numTilesLoaded > 0) {
            callGrabImageMethod(myItems.get(0).getImageUrl(), 0);
        }
    }
    private void showTile(int i) {
        ttjview_tile[i].setVisibility(View.VISIBLE);
    }
    private void hideTile(int i) {
        ttjview_tile[i].setVisibility(View.GONE);
    }
    /**
     * All 34 dividers are made visible on every update; nothing in this class hides them again.
     */
    private void setDividersVisible() {
        for (int i=0;i < dividerResourceArray.length;i++) {
            findViewById(dividerResourceArray[i]).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Stores the dimensions swapped when not in portrait, and leaves the previous values untouched
     * when both are 0.
     */
    public void setOrientationPortrait(boolean value,int screenWidth,int screenHeight) {
        _portraitOrientation = value;
        if (screenWidth != 0 || screenHeight != 0) {
            if (getPortraitOrientation()) {
                this.screenWidth = screenWidth;
                this.screenHeight = screenHeight;
            } else {
                this.screenWidth = screenHeight;
                this.screenHeight = screenWidth;
            }
        }
    }
    public boolean getPortraitOrientation() { return _portraitOrientation; }
    public void setScreenDimensions(int width, int height) {
        if (getPortraitOrientation()) {
            screenWidth = width;
            screenHeight = height;
        } else {
            screenWidth = height;
            screenHeight = width;
        }
    }
    /**
     * In landscape the fields hold the swapped values, so returning screenHeight yields the width
     * originally passed in; e.g. setScreenDimensions(1920, 1080) in landscape stores screenHeight
     * 1920, which is returned here.
     */
    private int getCurrentScreenWidth() {
        return getPortraitOrientation() ? screenWidth : screenHeight;
    }
    public void setOnLeapTTJViewEventListener(OnLeapTTJViewEventListener listener) {
        _onLeapTTJViewEventListener = listener;
    }
    // =========================================
    // ========== asynctask request image ======
    // =========================================
    private TtjImageServerRequestListenerGrabImage<Bitmap> ttjImageRequestListener;
    private TtjImageServerRequest<Bitmap> ttjImageServerRequest;

    HashMap<String, String> requestTtjImageParameters;
    /**
     * When allowLoading is false the chain stops here. Otherwise any pending request is cancelled,
     * so only the newest tile image is loading.
     */
    private void callGrabImageMethod(String url, int tileIndex) {
        if (!allowLoading) {
            Debug.print("Image load canceled");
        } else {
            ttjImageRequestListener = createTtjImageListener();
            if (ttjImageServerRequest != null) {
                ttjImageServerRequest.cancelAsyncExecute();
            }
            ttjImageServerRequest = new GrabTtjImageServerRequest(_context, url, tileIndex);
            requestTtjImageParameters = getRequestTtjImageParameters(url);
            ttjImageServerRequest.asyncExecute(requestTtjImageParameters, ttjImageRequestListener);
        }
    }
    private TtjImageServerRequestListenerGrabImage<Bitmap> createTtjImageListener() {
        return new TtjImageServerRequestListenerGrabImage<Bitmap>() {
            @Override
            public void onServerRequestCompleteGrabicon(Bitmap tBmp,  int ttjNumb) {
                Debug.print("Got data back from GrabIcon: "+ttjNumb);
                updateTtjImageAndMoveToNext(tBmp, ttjNumb, false);
            }

            @Override
            public void onServerRequestError(Exception exception, int ttjNumb) {
                Debug.print("** Network Error on Icon Load");
                Debug.print("Debug: onServerRequestError( ) Grabicon" + exception);
                updateTtjImageAndMoveToNext(null, ttjNumb, true);
            }
        };
    }
    /**
     * Guards against indices past the current list, sets the image unless the load failed, and
     * requests the next tile. After the last loaded tile it schedules the text cycle tweenDelay
     * (5000 ms) later. For example, with 5 tiles loaded, images go 0 through 4, then the timer
     * starts.
     */
    private void updateTtjImageAndMoveToNext(Bitmap response, int ttjNumb, boolean hasError) {
        Debug.print("-Adding Image Image (" + ttjNumb + ")");
        if (ttjNumb < myItems.size()) {
            if (!hasError) {
                Debug.print("-Assigning Image Icon (" + ttjNumb + ")");
                setTileImage(ttjNumb, response);
            }
            if (ttjNumb + 1  < numTilesLoaded) {
                Debug.print("Requesting Image ICON: From Numb: "+ttjNumb+" .. to " + (ttjNumb + 1) + " : " + myItems.get(ttjNumb + 1).getImageUrl());
                callGrabImageMethod(myItems.get(ttjNumb + 1).getImageUrl(), ttjNumb + 1);
            }else{
                startShowTextWithDelay(tweenDelay);
                System.gc();
            }
        }
    }
    private HashMap<String, String> getRequestTtjImageParameters(String urlString) {
        HashMap<String,String> parameters = new HashMap<>();
        parameters.put("{url}", urlString);
        return parameters;
    }
    /**
     * The downloaded bitmap is resized with ImageHelper, keeping its aspect, before being set and
     * shown on the tile.
     */
    private void setTileImage(int tileIndex, Bitmap tBmp) {
        Bitmap tempBmp = ImageHelper.getResizedBitmapKeepAspect(tBmp, 150);
        ttjview_tile[tileIndex].setImage(tempBmp);
        ttjview_tile[tileIndex].showImage();

    }
    /**
     * Resets the cycle. Showing starts at tile 0, and the follower starts at -1 so the first tick
     * hides nothing. Any pending tick is removed first so repeated calls never run two cycles at
     * once.
     */
    public void startShowTextWithDelay(long delay) {
        // the tile indices below run up to ttjSize inclusive, so keep it inside the tile array
        ttjSize = Math.min(myItems.size(), maxTiles - 1);
        ttjCurrentItem = 0;
        ttjFollowItem = -1;
        if (allowTileAnimations) {
            showTextTimer.removeCallbacks(showTextCallBack);
            showTextTimer.postDelayed(showTextCallBack, delay);
        }

    }

    /**
     * Created on the thread that constructs the view, so each tick runs on that thread's looper.
     */
    private Handler showTextTimer = new Handler();
    /**
     * Each tick moves the leading index to the next on-screen tile and shows its text if it is a
     * half tile, or the following tile's text if that one is half. It then advances. The follower
     * hides text the same way, then moves to the next on-screen tile. Indices run 0 to ttjSize and
     * wrap; with ttjSize 4 they go 0, 1, 2, 3, 4, 0.
     */
    private Runnable showTextCallBack = new Runnable() {
        @Override
        public void run() {
            // getLocalVisibleRect writes the tile's own visible area into scrollBounds and returns
            // true when any part of the tile is on screen.
            Rect scrollBounds = new Rect();
            ttjScrollView.getHitRect(scrollBounds);
            if (ttjCurrentItem >=0) {
                if (ttjview_tile[ttjCurrentItem].getLocalVisibleRect(scrollBounds)) {
                    Debug.print("AM VISIBLE: " + ttjCurrentItem);
                } else {
                    Debug.print("AM NOT VIS: " + ttjCurrentItem);
                    if (ttjCurrentItem < ttjSize) {
                        ttjCurrentItem++;
                    } else {
                        ttjCurrentItem = 0;
                    }
                    // advance to the next visible tile
                    for (int i = 0; i < ttjSize; i++) {
                        if (!ttjview_tile[ttjCurrentItem].getLocalVisibleRect(scrollBounds)) {
                            if (ttjCurrentItem < ttjSize) {
                                ttjCurrentItem++;
                            } else {
                                ttjCurrentItem = 0;
                            }
                        } else {
                            break;
                        }
                    }
                }
                // Only half tiles toggle text. A full tile passes the turn to the next index, and
                // if that one is full too, nothing is shown this tick.
                if (ttjview_tile[ttjCurrentItem].tileTypeIsHalf()) {
                    ttjview_tile[ttjCurrentItem].showText();
                    Debug.print("ShowingText: " + ttjCurrentItem);
                } else {
                    if (ttjCurrentItem < ttjSize) {
                        ttjCurrentItem++;
                    } else {
                        ttjCurrentItem = 0;
                    }
                    if (ttjview_tile[ttjCurrentItem].tileTypeIsHalf()) {
                        ttjview_tile[ttjCurrentItem].showText();
                        Debug.print("ShowingText: " + ttjCurrentItem);
                    }
                }
            }
            // Steps past the tile just handled so the next tick starts after it.
            if (ttjCurrentItem < ttjSize) {
                ttjCurrentItem++;
            } else {
                ttjCurrentItem = 0;
            }
            // Skipped on the first tick, when the follower is still -1; afterwards it hides the
            // text shown on an earlier tick, with the same one-step fallback for full tiles.
            if (ttjFollowItem >= 0) {
                if (ttjview_tile[ttjFollowItem].tileTypeIsHalf()) {
                    ttjview_tile[ttjFollowItem].hideText();
                    Debug.print("  HidingText: " + ttjFollowItem);
                }else{
                    if (ttjFollowItem < ttjSize) {
                        ttjFollowItem++;
                    } else {
                        ttjFollowItem = 0;
                    }
                    if (ttjview_tile[ttjFollowItem].tileTypeIsHalf()) {
                        ttjview_tile[ttjFollowItem].hideText();
                        Debug.print("  HidingText: " + ttjFollowItem);
                    }
                }
            }
            // Moves the follower forward, then on past off-screen tiles using the same bounded
            // search as the leading index.
            if (ttjFollowItem < ttjSize) {
                ttjFollowItem++;
            } else {
                ttjFollowItem = 0;
            }
            if (ttjview_tile[ttjFollowItem].getLocalVisibleRect(scrollBounds)) {
                Debug.print("  AM VISIBLE: " + ttjFollowItem);
            } else {
                Debug.print("  AM NOT VIS: " + ttjFollowItem);
                if (ttjFollowItem < ttjSize) {
                    ttjFollowItem++;
                } else {
                    ttjFollowItem = 0;
                }
                // advance the follower to the next visible tile
                for (int i = 0; i < ttjSize; i++) {
                    if (!ttjview_tile[ttjFollowItem].getLocalVisibleRect(scrollBounds)) {
                        if (ttjFollowItem < ttjSize) {
                            ttjFollowItem++;
                        } else {
                            ttjFollowItem = 0;
                        }
                    } else {
                        break;
                    }
                }
            }

            // Re-arms every tweenDelay only while animations are allowed, so after a pause the
            // pending tick still runs once and then stops.
            if (allowTileAnimations) {
                showTextTimer.removeCallbacks(showTextCallBack);
                showTextTimer.postDelayed(showTextCallBack, tweenDelay);
            }
        }
    };
    /**
     * Unloads bitmaps for at most as many tiles as there are items, which requires initializeView
     * to have run once items exist.
     */
    public void unloadImages() {
        if (myItems != null) {
            for (int i = 0; i < myItems.size() && i < ttjview_tile.length; i++) {
                ttjview_tile[i].unloadBitmap();
            }
        }
    }
    public void pauseTileAnimations() {
        allowTileAnimations = false;
    }
    /**
     * Reschedules only when the cycle was paused, so calling this while running does not post a
     * second tick.
     */
    public void restartTileAnimations() {
        if (!allowTileAnimations) {
            allowTileAnimations = true;
            showTextTimer.removeCallbacks(showTextCallBack);
            showTextTimer.postDelayed(showTextCallBack, tweenDelay);
        }
    }
}
