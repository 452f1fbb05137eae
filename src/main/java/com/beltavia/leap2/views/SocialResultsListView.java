/*
 * A list view that owns a SocialResultsArrayAdapter, fills it with social items or with news
 * results converted into social items, and remembers the last tapped row so its share text can be
 * fetched. Row icons load one at a time in a chain. startIconGrab requests index 0, and each
 * success or error callback goes through updateImageSocialAndMoveToNext, which sets the icon and
 * requests the next index until the adapter count is reached. Starting a request cancels any
 * pending one, so at most one icon request is in flight. Around each adapter change, the scroll
 * position is saved and restored so the rows stay in place.
 */
package com.beltavia.leap2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltavia.leap2.model.SearchItem;
import com.beltavia.leap2.model.SocialItem;
import com.beltavia.leap2.server.requests.GrabSocialImageServerRequest;
import com.beltavia.leap2.server.requests.ImageSocialServerRequest;
import com.beltavia.leap2.server.requests.ImageSocialServerRequest.ImageSocialServerRequestListenerGrabImage;
import com.beltavia.leap2.util.ImageHelper;
import com.beltavia.leap2.util.LocalDebug;

import java.util.HashMap;

public class SocialResultsListView extends ListView{
    private LocalDebug Debug = new LocalDebug(true, true, "RLV");
    private Context mContext;
    private SocialResultsArrayAdapter mAdapter;
    /**
     * Reference to this view, used inside the anonymous listener where a bare this would mean the
     * listener.
     */
    private SocialResultsListView myThis = this;
    /**
     * Index of the row last tapped, 0 before any tap; getShareText reads it.
     */
    private  int currentlySelected=0;
    public SocialResultsListView(Context context) {
        super(context);
        mContext = context;

        // initControl already assigns mAdapter itself, so this assignment stores the same adapter
        // again.
        mAdapter = initControl();
        setItemsCanFocus(false);
        setListeners();
    }

    public SocialResultsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mAdapter = initControl();
        setItemsCanFocus(false);  //this is custom list, not navigation list
        setListeners();
    }

    public SocialResultsArrayAdapter initControl() {
        mAdapter = new SocialResultsArrayAdapter(mContext);
        setAdapter(mAdapter);
        return mAdapter;
    }

    public void hideList() {
        setVisibility(View.GONE);
    }
    public void showList() {
        setVisibility(View.VISIBLE);
    }

    public void notifyThereIsAChange() {
        mAdapter.notifyThereIsAChange();
    }


    public void setAdapterEventListener(OnSocialResultsListViewEventListener inputValue) {
        mAdapter.setOnSocialResultsListViewEventListener(inputValue);
    }

    public void clearHighlights() {
        mAdapter.clearHighlights();
    }

    /**
     * Delegates to the adapter so that the bounds checks in the icon chain use the adapter's
     * current row count.
     */
    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    private void setListeners() {
        //handle the click event of each related results item
        this.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Debug.print("List Item Clicked!!! - #" + position);
                currentlySelected = position;
                // Saves the first visible row and its pixel offset before the adapter reacts to
                // the tap, then restores them; e.g. with row 3 at the top, 40 px scrolled off, the
                // list returns to setSelectionFromTop(3, -40) before smoothly scrolling to the
                // tapped row.
                int idx = myThis.getFirstVisiblePosition();
                View vfirst = myThis.getChildAt(0);
                int pos = 0;
                if (vfirst != null) pos = vfirst.getTop();
                mAdapter.itemTapped(position);
                myThis.setSelectionFromTop(idx,pos);
                scrolltoposition(position);
            }
        });
    }

    private void scrolltoposition(int pos) {

        myThis.smoothScrollToPosition(pos);
    }
    public String getShareText(){

           return mAdapter.getShareText(currentlySelected);
    }
    /**
     * Stamps each item with its array index, which getSelectedPosition later returns, then jumps
     * back to the top; an empty array just clears the positions to set, and a null array or
     * element throws.
     */
    public void updateContent(SocialItem[] content) {
        for (int i=0;i<content.length;i++) {
            content[i].setRequestPosition(i);
        }
        mAdapter.updateContent(content);
        myThis.setSelection(0);
    }

    public void clearResults() {

        mAdapter.clearContent();
    }


    /**
     * Asks the adapter for its selected index and returns that item's request id;
     * getSelectedPosition below does the same for the stored position.
     */
    public long getSelectedRequestId() {
        return mAdapter.getSocialItem(mAdapter.getSelectedItemIndex()).getRequestId();
    }
    public int getSelectedPosition() {
        return mAdapter.getSocialItem(mAdapter.getSelectedItemIndex()).getRequestPosition();
    }

    /**
     * Maps each search result onto a social item: description becomes "<b>title</b> --
     * description", label becomes the title, icon URL the thumbnail, and type is 1, so
     * setIconBitmap later rounds these with radius 2 instead of 5.
     */
    public void updateNewsContent(SearchItem[] content) {
        SocialItem[] convertedContent = new SocialItem[content.length];
        if (content.length > 2) {
        }
        for (int i = 0; i < content.length; ++i) {
            convertedContent[i] = new SocialItem();
            convertedContent[i].setDescription("<b>" + content[i].getTitle() + "</b> -- " + content[i].getDescription());
            convertedContent[i].setThumbnailUrl(content[i].getIconUrl());
            convertedContent[i].setTitle(content[i].getLabel());
            convertedContent[i].setUrl(content[i].getUrl());
            convertedContent[i].setCreatedDate(content[i].getCreatedDate());
            convertedContent[i].setRequestId(content[i].getRequestId());
            convertedContent[i].setType(1);
            convertedContent[i].setRequestPosition(i);
        }
        mAdapter.updateNewsContent(convertedContent);
    }

    /**
     * Rounds the icon into a 100 by 100 bitmap, with corner radius 5 for type 0 rows and 2 for
     * every other type, keeping the scroll position as in the click handler.
     */
    public void setIconBitmap(int index, Bitmap tBmp) {
        int idx = myThis.getFirstVisiblePosition();
        View vfirst = myThis.getChildAt(0);
        int pos = 0;
        if (vfirst!=null) pos = vfirst.getTop();
        if (mAdapter.getType(index) == 0) {
            mAdapter.setIconBitmap(index, ImageHelper.getRoundedCornerBitmap(tBmp, 5, 100, 100));
        } else {
            mAdapter.setIconBitmap(index, ImageHelper.getRoundedCornerBitmap(tBmp, 2, 100, 100));
        }
        myThis.setSelectionFromTop(idx,pos);
    }

    // ========================================================
    // Listener for grab icon and add to listview that follows:
    // ========================================================
    private ImageSocialServerRequestListenerGrabImage<Bitmap> imageSocialRequestListener;
    private ImageSocialServerRequest<Bitmap> imageSocialServerRequest;
    HashMap<String, String> requestImageSocialParameters;
    /**
     * Does nothing on an empty adapter; otherwise the chain starts at row 0 and advances from the
     * callbacks.
     */
    public void startIconGrab() {
        Debug.print("Number of results for icon grab:"+mAdapter.getCount());
        if (mAdapter.getCount() >=1) {
            Debug.print("Requesting Social ICON: From Numb: - .. to " + (mAdapter.getCount() - 1) + " : " + mAdapter.getIconUrl(mAdapter.getCount() - 1));
            callGrabSocialImageMethod(mAdapter.getIconUrl(0), 0);
        }
    }
    /**
     * A fresh listener is built for every request, and the previous request is cancelled first so
     * an older result cannot arrive after a newer one has started.
     */
    private void callGrabSocialImageMethod(String url, int position) {
        imageSocialRequestListener = createImageSocialListener();
        if (imageSocialServerRequest != null) {
            imageSocialServerRequest.cancelAsyncExecute();
        }
        imageSocialServerRequest = new GrabSocialImageServerRequest(mContext,url, position);
        requestImageSocialParameters = getRequestImageSocialParameters(url);
        imageSocialServerRequest.asyncExecute(requestImageSocialParameters, imageSocialRequestListener);
    }
    private ImageSocialServerRequestListenerGrabImage<Bitmap> createImageSocialListener() {
        return new ImageSocialServerRequestListenerGrabImage<Bitmap>() {
            @Override
            public void onServerRequestCompleteGrabicon(Bitmap tBmp,  int socialNumb) {
                Debug.print("Got data back from GrabIcon: "+socialNumb);
                updateImageSocialAndMoveToNext(tBmp, socialNumb, false);
            }

            @Override
            public void onServerRequestError(Exception exception, int socialNumb) {
                Debug.print("** Network Error on Icon Load");
                Debug.print("Debug: onServerRequestError( ) Grabicon" + exception);
                updateImageSocialAndMoveToNext(null, socialNumb, true);
            }
        };
    }
    private void updateImageSocialAndMoveToNext(Bitmap response, int socialNumb, boolean hasError) {
        Debug.print("-Adding Image Image (" + socialNumb + ")");
        // Ignores callbacks for rows past the current count, which happens if the content shrank
        // meanwhile. On error the icon is skipped but the chain still moves on. With 3 rows it
        // runs 0, 1, 2 and stops because 2 + 1 < 3 fails.
        if (socialNumb < getCount()) {
            if (!hasError) {
                Debug.print("-Assigning Social Icon (" + socialNumb + ")");
                setIconBitmap(socialNumb, response);
            }
            if (socialNumb +1 < getCount()) {
                Debug.print("Requesting Social ICON: From Numb: "+socialNumb+" .. to " + (socialNumb + 1) + " : " + mAdapter.getIconUrl(socialNumb + 1));
                callGrabSocialImageMethod(mAdapter.getIconUrl(socialNumb + 1), socialNumb + 1);
            }
        }
    }
    /**
     * The request takes one parameter, the icon URL under the "{url}" key.
     */
    private HashMap<String, String> getRequestImageSocialParameters(String urlString) {
        HashMap<String,String> parameters = new HashMap<>();
        parameters.put("{url}", urlString);
        return parameters;
    }
}
