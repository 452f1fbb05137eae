/*
 * A horizontal image gallery with a footer bar that shows the selected item's title and label, and
 * reports taps, selection and footer clicks to an OnLeapMultiImageViewEventListener. updateContent
 * installs a new item list, clears the adapter's bitmap slots and starts a chain of thumbnail
 * downloads in which each finished or failed request for index n stores its bitmap and then asks
 * for index n+1, until the last index or until haltLoading stops it. Item data sits in
 * galleryItems while the inner adapter holds a bitmap array of the same length, and updateContent
 * sizes both together. initializeView has to run after construction and the listener must be set
 * before any interaction, since the handlers call it directly. setMyMaxWidth/Height together with
 * the preview mode decide the pixel size of each gallery cell.
 */
package com.beltavia.leap2.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltavia.leap2.R;
import com.beltavia.leap2.model.ImageItem;
import com.beltavia.leap2.server.requests.GrabImageServerRequest;
import com.beltavia.leap2.server.requests.ImageImageServerRequest;
import com.beltavia.leap2.server.requests.ImageImageServerRequest.ImageImageServerRequestListenerGrabImage;
import com.beltavia.leap2.util.ImageHelper;
import com.beltavia.leap2.util.LocalDebug;
import com.beltavia.leap2.util.ViewUtils;

import java.util.HashMap;

public class LeapMultiImageView extends LinearLayout
{
	private ImageAdapter mImageAdapter;
	private LinearLayout			layout_lmiv;
	private Gallery 			gallery;
	private TextView			footerLabel;
	private TextView			footerLabel2;
	private ImageView			homeButton;
	private ImageView			configButton;
	/**
	 * Cell size in pixels given to every ImageView the adapter builds; scaleMyViews recomputes
	 * both values.
	 */
	private	int					outputImageSizeHeight = 170;
	private	int					outputImageSizeWidth = 170;
	private Context				_context;

	private int					screenHeight;
	private int					screenWidth;

	/**
	 * Only one download runs at a time, because callGrabImageMethod cancels this request before
	 * replacing it.
	 */
	private ImageImageServerRequest<Bitmap> imageImageServerRequest;
	private ImageImageServerRequestListenerGrabImage<Bitmap> imageImageRequestListener;
	HashMap<String, String>				requestImageImageParameters;

	/**
	 * Item metadata indexed by gallery position; it starts as one empty ImageItem so the adapter's
	 * single initial slot has a matching entry.
	 */
	private ImageItem[]			galleryItems;
	private OnLeapMultiImageViewEventListener _onLeapMultiImageViewEventListener = null;
	private LocalDebug 			Debug = new LocalDebug(true,true,"LMIV");
	private boolean				_previewMode = true;
	/**
	 * Gate for the thumbnail chain: haltLoading clears it so the next callGrabImageMethod starts
	 * nothing, and updateContent sets it again.
	 */
	private boolean				allowLoading = true;
	private static final float	viewScale = 0.6f;
	/**
	 * Footer bar height in pixels, subtracted from myMaxHeight when sizing cells.
	 */
	private static final int	footerbarHeight = 34;
	
	/**
	 * These three fields are static, so every instance of this view shares them.
	 */
	private static boolean		_portraitOrientation = false;
	private static boolean		_isTablet = false;
	/**
	 * Last position selected or tapped; a tap on this same position counts as tapping the current
	 * card.
	 */
	private static int			_currentSelected = 0;
	
	/**
	 * Bounds set through setMyMaxWidth/Height and read by scaleMyViews; both stay 0 until set.
	 */
	private int	myMaxWidth;
	private int	myMaxHeight;

	public LeapMultiImageView(Context context)
	{
		super(context);
		initData(context,false);
	}

	public LeapMultiImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The TypedArray is recycled once it has been read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LeapView);
		// Falls back to false when the attribute is absent from the XML.
		boolean useTablet = a.getBoolean(R.styleable.LeapView_lv_tablet, false);
		a.recycle();
		initData(context, useTablet);
	}

	private void initData(Context context, boolean tablet) {
		_isTablet = tablet;
		
		LayoutInflater layoutInflater = LayoutInflater . from(context);
		View v;
		if( _isTablet ) {
			v = layoutInflater.inflate(R.layout.leapmultiimageview,  null,  false);
		} else {
			v = layoutInflater.inflate(R.layout.leapmultiimageview,  null,  false);		
		}
		addView(v);
		
		_context = context;
		
		// The placeholder keeps galleryItems aligned with the adapter's one null bitmap, so
		// position 0 has an item before updateContent runs.
		galleryItems = new ImageItem[1];
		galleryItems[0] = new ImageItem();
		
	}

	/**
	 * Looks up children of the inflated layout, so it must run before any method that touches the
	 * gallery, the footer labels or the adapter.
	 */
	public void initializeView()
	{
		layout_lmiv = (LinearLayout) findViewById(R.id.layout_lmiv);

		footerLabel= (TextView)findViewById(R.id.lmivfootertext);
		footerLabel2= (TextView)findViewById(R.id.lmivfootertext2);
		homeButton = (ImageView)findViewById(R.id.lmivfooterright);
		configButton = (ImageView)findViewById(R.id.lmivfooterleft);
		gallery = (Gallery) findViewById(R.id.lmivgallery);

		mImageAdapter = new ImageAdapter(_context);
   	    gallery.setAdapter(mImageAdapter);
		mImageAdapter.initArray(1);
   	    
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id)
			{
				// A second tap on the current position asks the listener to push up; a tap
				// elsewhere only records the new position.
				if( position == _currentSelected ) {
					Debug.print("Selected was tapped!!");
				 _onLeapMultiImageViewEventListener.pushUp();
				} else {
					Debug.print("Item Tapped: "+position);
					_currentSelected = position;
				}
			}
        });
        
   	    gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
   	    {
   	    	//Callback for scrolling through gallery
			@Override
			public void onItemSelected(AdapterView parent, View v, int position, long id)
			{
				// Updates the shared position and the footer, then reports request id, position
				// and total count; with 5 items, moving to the third gives cardSelected(id, 2, 5).
				_currentSelected = position;
				Debug.print("Item Selected: "+position);
				
				Debug.print("Item Selected: "+position + " Label: "+galleryItems[position].getLabel());

				footerLabel.setText(galleryItems[position].getTitle());
				footerLabel2.setText(galleryItems[position].getLabel());
				_onLeapMultiImageViewEventListener.cardSelected(galleryItems[position].getRequestId(), position, mImageAdapter.getCount());
			}

			@Override
			public void onNothingSelected(AdapterView parent)
			{
				Debug.print("No Item Selected!");
			}
		});

        homeButton.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				Debug.print("Home Tapped");
				togglePreview();
			}
        });
	      
        configButton.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				Debug.print("Config Tapped");
				_onLeapMultiImageViewEventListener.openConfig();
			}
        });

        footerLabel.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				Debug.print("Url Title Tapped");
				// Uses the gallery's own selected position rather than _currentSelected to find
				// the URL.
				int tposition = gallery.getSelectedItemPosition();
				Debug.print("Url Tapped...: Item #: "+tposition+" Url: "+mImageAdapter.getImageItem(tposition).getUrl());
				_onLeapMultiImageViewEventListener.openUrl(mImageAdapter.getImageItem(tposition).getUrl());
			}
        });	      

        footerLabel2.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				Debug.print("Url Tapped");
				int tposition = gallery.getSelectedItemPosition();
				Debug.print("Url Tapped...: Item #: "+tposition+" Url: "+mImageAdapter.getImageItem(tposition).getUrl());
				_onLeapMultiImageViewEventListener.openUrl(mImageAdapter.getImageItem(tposition).getUrl());
			}
        });	 
		
		Debug.print("0> Init ScrollMode to FALSE");
        initializeGalleryAssets(0);
	}

	public void reselectCard() {
		// Sends cardSelected again for the gallery's current position, with the same arguments the
		// selection callback uses.
		_onLeapMultiImageViewEventListener.cardSelected(galleryItems[getSelectedPosition()].getRequestId(), getSelectedPosition(), mImageAdapter.getCount());
		
	}

	private void togglePreview() {
		// The listener is told first, then the current preview flag is applied again through
		// setModePreview.
		_onLeapMultiImageViewEventListener.toggleHeight();
		setModePreview(_previewMode);
		
	}

	/**
	 * With no selection the gallery reports -1, which is not a valid index into galleryItems.
	 */
	public long getSelectedRequestId() {
		return(galleryItems[gallery.getSelectedItemPosition()].getRequestId());
	}

	public int getSelectedPosition() {
		return(gallery.getSelectedItemPosition());
	}

	/**
	 * Example with myMaxHeight 500 and myMaxWidth 800: smaller gives height 500-(120+34)=346 and
	 * width 480; larger gives 500-(70+34)=396 and width 800.
	 */
	private void scaleMyViews(boolean smaller) {
		if( smaller ) {
			int tempFooterAdd = (int)(myMaxHeight * 0.24f);
			outputImageSizeHeight = (myMaxHeight - (tempFooterAdd + footerbarHeight));
		    outputImageSizeWidth = (int)(myMaxWidth *  viewScale);
	        homeButton.setImageResource(R.drawable.nav_btn_expand);
	         ViewUtils.makeTapAnimation(R.anim.tap_enlarge, homeButton, getContext());
		} else {
			int tempFooterAdd = (int)(myMaxHeight * 0.14f);
		    outputImageSizeHeight = ( myMaxHeight - (tempFooterAdd  + footerbarHeight));
		    outputImageSizeWidth = myMaxWidth;
	        homeButton.setImageResource(R.drawable.nav_btn_reduce);
	         ViewUtils.makeTapAnimation(R.anim.tap_reduce, homeButton, getContext());
		}
		 
		// Makes the gallery rebuild its cells, so the new size reaches getView.
		mImageAdapter.notifyDataSetChanged();
	}
	
	public void setModePreview(boolean preview) {
		// Preview shrinks the cells and shows the two shade views; otherwise cells grow and the
		// shades are set to GONE so they take no space.
		if(preview) {
			scaleMyViews(true);
			_previewMode = true;
		    View tempView = findViewById(R.id.lmiv_shadebotbot);
		    tempView.setVisibility(View.VISIBLE);
		    tempView = findViewById(R.id.lmiv_shadebottop);
		    tempView.setVisibility(View.VISIBLE);
		    
		} else {
			scaleMyViews(false);
			_previewMode = false;
		    View tempView = findViewById(R.id.lmiv_shadebotbot);
		    tempView.setVisibility(View.GONE);
		    tempView = findViewById(R.id.lmiv_shadebottop);
		    tempView.setVisibility(View.GONE);
		}
	}

	public void setTablet(boolean useTablet) {
		_isTablet = useTablet;
	}

	public void updateContent(final ImageItem[] items) {
		System.gc();
		allowLoading = true;
		// Has to run before the bitmap array is replaced, or the old bitmaps could no longer be
		// reached to recycle them.
		clearResults();
		galleryItems =  new ImageItem[items.length];
		// The adapter's count follows this array, so the gallery now shows items.length cells, all
		// with the loading placeholder.
		mImageAdapter.galleryBitmaps = new Bitmap[items.length];
		for( int i=0; i<items.length; i++) {
			galleryItems[i] = items[i];
		}
		
		mImageAdapter.notifyDataSetChanged();
		
		// Index 0 is read here, so items needs at least one element.
		footerLabel.setText(galleryItems[0].getTitle());
		footerLabel2.setText(galleryItems[0].getLabel());
		Debug.print("Requesting Image Image: From Numb: - .. to 0 : "+getIconUrl(0));
		// Starts the download chain at index 0; later indexes follow from
		// updateImageImageAndMoveToNext.
		callGrabImageMethod(getIconUrl(0),0);
		scrollToStart();
	}

	public void clearResults(){
		// Recycles every loaded bitmap and nulls its slot, so getView falls back to the loading
		// drawable.
		for( int i=0; i<mImageAdapter.galleryBitmaps.length; i++) {
			if( mImageAdapter.galleryBitmaps[i] != null ) {
				mImageAdapter.galleryBitmaps[i].recycle();
				mImageAdapter.galleryBitmaps[i] = null;
			}
		}
	}

	public void haltLoading() {
		allowLoading = false;
	}
	
	public void setIconBitmap(int index, Bitmap tBmp){
		// The bitmap already in the slot is recycled before the new one replaces it; index must
		// lie within the adapter's array.
		if( mImageAdapter.galleryBitmaps[index] != null ) {
			mImageAdapter.galleryBitmaps[index].recycle();
		} 
		// Stores what getRoundedCornerBitmap returns for radius 5 and the current screen
		// dimensions, not tBmp itself.
		mImageAdapter.galleryBitmaps[index] = ImageHelper.getRoundedCornerBitmap(tBmp,5,screenWidth, screenHeight);
		mImageAdapter.notifyDataSetChanged();
	}

	public String getShareText() {
		// Reads the shared _currentSelected, not the gallery's selection.
		return(galleryItems[_currentSelected].getThumbnailUrl());
	}

	public String getShareTitle() {
		return(galleryItems[_currentSelected].getTitle());
	}

	public String getIconUrl(int index) {
		return(galleryItems[index].getThumbnailUrl());
	}
	
	public int getCount() {
		return( galleryItems.length);
	}
	
	private void initializeGalleryAssets( int selected ) {
			
			Debug.print("iGA:Set Selected: "+selected);

			gallery.setSelection(selected);
		}

		private void updateGalleryAssets( int selected ) {
			Debug.print("UGA:End Selected: "+selected);
			gallery.setSelection(selected);

			Debug.print("UGA:End Selected: "+selected);
			mImageAdapter.setSelected(selected);
		}

		/**
		 * Dimensions are stored only when at least one is nonzero, so (0,0) changes orientation
		 * but keeps the old size; portrait 480x800 and landscape 800x480 both make
		 * getCurrentScreenWidth return the width passed in, 480 and 800.
		 */
		public void setOrientationPortrait(boolean portrait, int width, int height) {
			_portraitOrientation = portrait;
			if( width != 0 || height != 0 ) {
				if( getPortraitOrientation() ) {
					screenWidth = width;
					screenHeight = height;
				} else {
					screenWidth = height;
					screenHeight = width;
				}
			}
			resizeGallery();
		}

		public boolean getPortraitOrientation(){
			return( _portraitOrientation );
		}


		/**
		 * Same swap as setOrientationPortrait, but without the zero check.
		 */
		public void setScreenDimensions(int width, int height) {
			if( getPortraitOrientation() ) {
				screenWidth = width;
				screenHeight = height;
			} else {
				screenWidth = height;
				screenHeight = width;
			}
			resizeGallery();
		}
		
		private int getCurrentScreenWidth() {
			return( getPortraitOrientation() ? screenWidth : screenHeight );
		}
		
		/**
		 * Both the outer layout and the gallery take the current screen width with wrapping
		 * height; layout_lmiv must already be set by initializeView.
		 */
		private void resizeGallery() {
			Debug.print("Resizing Gallery: "+getCurrentScreenWidth()+" -- Current Orientation: "+getPortraitOrientation());
			if( _isTablet ) {
				layout_lmiv.setLayoutParams(new LinearLayout.LayoutParams(getCurrentScreenWidth(),LayoutParams.WRAP_CONTENT));
				gallery.setLayoutParams(new LinearLayout.LayoutParams(getCurrentScreenWidth(),LayoutParams.WRAP_CONTENT));
			} else {
				layout_lmiv.setLayoutParams(new LinearLayout.LayoutParams(getCurrentScreenWidth(),LayoutParams.WRAP_CONTENT));
				gallery.setLayoutParams(new LinearLayout.LayoutParams(getCurrentScreenWidth(),LayoutParams.WRAP_CONTENT));
			}
		}
		
		public void setHBSelected(int value) {
			gallery.setSelection(value);
			updateGalleryAssets(value);
		}

		public void setOnLeapMultiImageViewEventListener(OnLeapMultiImageViewEventListener listener) {
			_onLeapMultiImageViewEventListener = listener;
		}

		public void setMyMaxWidth(int value) {
			myMaxWidth = value;
		}
		
		public void setMyMaxHeight(int value){
			Debug.print("MaxHeight: "+value);
			myMaxHeight = value;
		}

		public void scrollToStart() {
			gallery.setSelection(0);
			
		}

		/**
		 * Count follows galleryBitmaps while getImageItem reads the outer galleryItems, so both
		 * arrays must keep the same length.
		 */
		public class ImageAdapter extends BaseAdapter
		{
			int mGalleryItemBackground;
			private Context mContext;
			public Bitmap galleryBitmaps[];

			public ImageAdapter(Context c)
			{
				mContext = c;
				TypedArray attr = mContext.obtainStyledAttributes(R.styleable.LeapGallery);
				// Resolves to 0 when the theme does not define the attribute.
				mGalleryItemBackground = attr.getResourceId(R.styleable.LeapGallery_android_galleryItemBackground, 0);
				attr.recycle();
				//Set only one bitmap to nothing
				initArray(1);
			}

			public int getCount()
			{
				return galleryBitmaps.length;
			}

			public void initArray(int numb){
				galleryBitmaps = new Bitmap[numb];
				for( int i=0; i<numb; i++) {
					galleryBitmaps[i] = null;
				}
			}
			
			/**
			 * Both item and id are the position itself.
			 */
			public Object getItem(int position)
			{
				return position;
			}

			public ImageItem getImageItem(int position)
			{
				return galleryItems[position];
			}

			public long getItemId(int position)
			{
				return position;
			}

			
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// A new ImageView is built on every call and convertView is never reused; a null
				// slot shows the loading drawable on its loading background.
				ImageView imageView = new ImageView(mContext);

				if( galleryBitmaps[position] == null ){
					imageView.setImageResource(R.drawable.imageloading);
					imageView.setBackgroundResource(R.drawable.imageloadbackground);
				} else {
					imageView.setImageBitmap( galleryBitmaps[position]);
				}
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new Gallery.LayoutParams(outputImageSizeWidth, outputImageSizeHeight));
				return imageView;
			}
			
			public void setSelected(int position) {
			}
		}


		/**
		 * The index numb travels with the request and comes back in the listener callbacks, which
		 * is how the chain knows which slot to fill.
		 */
		private void callGrabImageMethod(String url, int numb) {
			if( !allowLoading ) {
				Debug.print("Image load canceled");
			} else {
				imageImageRequestListener = createImageImageListener();
				if( imageImageServerRequest != null ) {
					imageImageServerRequest.cancelAsyncExecute();
				}
				imageImageServerRequest= new GrabImageServerRequest(_context,url, numb);

				requestImageImageParameters = getRequestImageImageParameters(url);
				imageImageServerRequest.asyncExecute(requestImageImageParameters, imageImageRequestListener);
			}
		}

		private ImageImageServerRequestListenerGrabImage<Bitmap> createImageImageListener() {
			return new ImageImageServerRequestListenerGrabImage<Bitmap>() {
				@Override
				public void onServerRequestCompleteGrabicon(Bitmap response, int numb) {
					Debug.print("Got data back from GrabIcon: "+numb);
					updateImageImageAndMoveToNext(response, numb,false);
				}

				
				@Override
				public void onServerRequestError(Exception exception, int numb) {
					Debug.print("** Network Error on Icon Load");
					Debug.print("Debug: onServerRequestError( ) Grabicon" + exception);
					updateImageImageAndMoveToNext(null, numb, true);
				}
			};
		}

		/**
		 * Example with 3 items: index 0 requests 1, index 1 requests 2, index 2 ends the chain
		 * with a gc call; an index beyond the current count, as after a shorter list replaced the
		 * old one, is ignored.
		 */
		private void updateImageImageAndMoveToNext(Bitmap response, int numb, boolean hasError) {
			Debug.print("-Adding Image Image ("+numb+")");
			if( numb < getCount() ) {
				// On error the slot keeps its loading placeholder, but the chain still moves to
				// the next index.
				if( !hasError ) {
					Debug.print("-Assigning Image Icon ("+numb+")");
					setIconBitmap(numb,response);
				}
				// Thumbnails are loaded one after another
				if( (numb+1) < getCount() ) {
					Debug.print("Requesting Image ICON: From Numb: "+numb+" .. to "+(numb+1)+" : "+getIconUrl(numb+1));
					callGrabImageMethod(getIconUrl(numb+1),numb+1);
				} else {
					System.gc();
				}
			}
		}
		
	   private HashMap<String, String> getRequestImageImageParameters(String urlString) {
	       HashMap<String, String> parameters = new HashMap<String, String>();
	       // The request receives the URL under the key "{url}".
	       parameters.put("{url}", urlString);
	       return parameters;
	   }
}
