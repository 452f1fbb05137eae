/*
 * Shows a horizontally scrolling gallery of local business cards above a map that carries one
 * numbered pin per card, and keeps the selected card and its highlighted pin in step.
 * updateContent replaces the cards, then GeocodingTask resolves each address off the UI thread and
 * adds each pin on the UI thread, using the stored center when an address cannot be resolved.
 * Selecting a card, by swiping or by tapping a pin, swaps the pin drawables, centers the map and
 * updates the call button, and taps on card buttons are forwarded to the
 * OnLeapMultiLocalViewEventListener. initializeView must run once after construction and before
 * the other calls, and setModePreview switches between a card-only preview and a card-plus-map
 * layout sized from the max width and height.
 */
package com.beltavia.leap2.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;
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

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.beltavia.leap2.R;
import com.beltavia.leap2.model.LocalItem;
import com.beltavia.leap2.util.LocalDebug;
import com.beltavia.leap2.util.MapItemizedOverlay;
import com.beltavia.leap2.util.OnMapItemizedOverlayEventListener;
import com.beltavia.leap2.util.ViewUtils;

import java.net.URLEncoder;
import java.util.List;

public class LeapMultiLocalView extends LinearLayout {
	/**
	 * Receives all user actions and is called with no null check from the selection, tap and
	 * geocoding paths, so it must be set before any card gets selected.
	 */
	private OnLeapMultiLocalViewEventListener _onLeapMultiLocalViewEventListener =
			null;
	private MapView myMapView;
	private MapController myMapController;
	private ImageView configButton;
	private LinearLayout layout_lmlv, callButton;
	private TextView callButtonText;
	private ImageView homeButton;

	/**
	 * Fraction of myMaxWidth that a card takes in preview mode; see scaleMyViews.
	 */
	private static final float viewScale = 0.6f;
	private static final int cardHeight = 200;
	/**
	 * Starts at 170 (200 - 30) until scaleMyViews recomputes it from myMaxHeight.
	 */
	private int outputImageSizeHeight = cardHeight - 30;
	private int outputImageSizeWidth = cardHeight - 30;
	private Gallery myGallery;
	/**
	 * Height in pixels of the footer bar, subtracted from the card area in both modes.
	 */
	private static final int footerbarHeight = 34;

	private Context mContext;
	private LocalCardAdapter mCardAdapter;

	private LocalDebug Debug = new LocalDebug(true, true, "LMLV");

	/**
	 * _prevSelected lets changeOverlayMarker return the previously highlighted pin to its small
	 * drawable.
	 */
	private int _currentSelected, _prevSelected;

	/**
	 * Rebuilt on every updateContent; pin i belongs to card i.
	 */
	private MapItemizedOverlay itemizedoverlay;
	private List<Overlay> mapOverlays;
	// Marks overlay items whose address could not be geocoded
	private boolean[] mapOverlayItemBlank;

	private boolean _isTablet = false;
	private boolean _previewMode = true;
	private boolean _portraitOrientation;
	private int screenWidth, screenHeight;
	private int myMaxHeight, myMaxWidth;

	/**
	 * Set by setLatLong and used as the pin position for addresses that cannot be geocoded.
	 */
	private double myLatitude, myLongitude;
	private MyLocationOverlay mylocationOverlay;

	/**
	 * Cleared by haltLoading to stop the running geocode loop; updateContent sets it again.
	 */
	private boolean allowLoading = true;
	private GeocodingTask geocodingTask;

	public LeapMultiLocalView(Context context) {
		super(context);
		initData(context, false);
	}

	public LeapMultiLocalView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The lv_tablet attribute defaults to false when it is absent.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LeapView);
		boolean isTablet = a.getBoolean(R.styleable.LeapView_lv_tablet, false);
		a.recycle();

		initData(context, isTablet);
	}

	/**
	 * Inflates the layout into this LinearLayout; the child views are looked up later, in
	 * initializeView. Both branches inflate the same layout.
	 */
	private void initData(Context context, boolean isTablet) {
		_isTablet = isTablet;
		LayoutInflater inflater = LayoutInflater.from(context);
		View v;
		if (_isTablet) {
			v = inflater.inflate(R.layout.leapmultilocalview, null, false);
		} else {
			v = inflater.inflate(R.layout.leapmultilocalview, null, false);
		}

		this.addView(v);

		mContext = context;
	}

	// Just call this once - the view is shared
	public void initializeView() {

		// Every later method uses these views, so initializeView must run before updateContent,
		// setModePreview, the resize calls and the rest.
		layout_lmlv = (LinearLayout) findViewById(R.id.layout_lmlv);
		homeButton = (ImageView) findViewById(R.id.lmlv_home);
		callButton = (LinearLayout) findViewById(R.id.lmlv_callbutton_layout);
		callButtonText = (TextView) findViewById(R.id.lmlv_call_text);

		myMapView = (MapView) findViewById(R.id.lmlv_mapview);
		configButton = (ImageView) findViewById(R.id.lmlvfooterconfig);

		myMapView.setBuiltInZoomControls(true);
		myMapController = myMapView.getController();

		myGallery = (Gallery) findViewById(R.id.lmlvgallery);
		mCardAdapter = new LocalCardAdapter(mContext);
		myGallery.setAdapter(mCardAdapter);
		// The adapter starts with three placeholder LocalItems, so the gallery has cards before
		// updateContent supplies real ones.
		mCardAdapter.initArray(3);
		mCardAdapter.galleryItems = new LocalItem[3];
		mCardAdapter.galleryItems[0] = new LocalItem();
		mCardAdapter.galleryItems[1] = new LocalItem();
		mCardAdapter.galleryItems[2] = new LocalItem();

		myGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				if (position == _currentSelected) {
					Debug.print("Selected was tapped!!");
				} else {
					Debug.print("Item Tapped: " + position);
				}
			}
		});

		myGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			@SuppressWarnings({ "rawtypes", "unchecked" })
			public void onItemSelected(AdapterView parent, View v, int position, long id) {
				// _prevSelected must be saved before changeOverlayMarker runs, because that method
				// uses it to shrink the old pin back.
				_prevSelected = _currentSelected;
				_currentSelected = position;
				Debug.print("Item Selected: " + position + " Label: "
						+ mCardAdapter.galleryItems[position].getLabel());

				changeOverlayMarker(position);

				// Shows or hides the call button for the new card's phone number.
				updateCallButtonText(mCardAdapter.galleryItems[position].getPhone().toString());

				// Now - highlight the item
				mCardAdapter.setHighlighted(position);

				_onLeapMultiLocalViewEventListener.cardSelected(
						mCardAdapter.galleryItems[position].getRequestId(),
						position,
						mCardAdapter.getCount());
			}

			public void onNothingSelected(AdapterView parent) {
				Debug.print("No Item Selected!");
			}
		});

		homeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Debug.print("Home Tapped");
				togglePreview();
			}
		});

		callButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Uses the gallery's own selection; onItemSelected keeps _currentSelected in step
				// with it.
				int tposition = myGallery.getSelectedItemPosition();
				Debug.print("Call Tapped...: Item #: "
						+ tposition
						+ " Address: "
						+ mCardAdapter.getLocalItem(tposition).getAddress()
						+ " Phone: "
						+ mCardAdapter.getLocalItem(tposition).getPhone());
				_onLeapMultiLocalViewEventListener.callPhone(mCardAdapter.getLocalItem(tposition)
						.getPhone());
			}
		});

		configButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ViewUtils.makeTapAnimation(R.anim.tap_settings, configButton, getContext());
				Debug.print("Config Tapped");
				_onLeapMultiLocalViewEventListener.openConfig();
			}
		});

		// Initialize Gallery
		Debug.print("0> Init ScrollMode to FALSE");
		// Selects card 0. The OverlayTask then runs mapsInit on the UI thread after its empty
		// background step, so the my-location overlay exists only after this method has returned.
		initializeGalleryAssets(0);
		(new OverlayTask()).execute();

	}

	/**
	 * Sends the cardSelected event again for the current gallery position without touching the
	 * pins.
	 */
	public void reselectCard() {
		_onLeapMultiLocalViewEventListener.cardSelected(
				mCardAdapter.galleryItems[getSelectedPosition()].getRequestId(),
				getSelectedPosition(),
				mCardAdapter.getCount());
	}

	/**
	 * Does no background work; it only defers mapsInit to a later UI-thread turn through
	 * onPostExecute.
	 */
	class OverlayTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		public void onPreExecute()
		{

		}

		@Override
		public Void doInBackground(Void... unused)
		{
			return null;
		}

		@Override
		public void onPostExecute(Void unused)
		{
			mapsInit();
		}
	}

	/**
	 * Clears every overlay and installs the my-location overlay. updateContent clears the overlays
	 * again, and GeocodingTask adds mylocationOverlay back once all pins are in.
	 */
	private void mapsInit() {
		// Get the map Overlays
		mapOverlays = myMapView.getOverlays();
		mapOverlays.clear();

		mylocationOverlay = new MyLocationOverlay(mContext, myMapView);
		mylocationOverlay.enableMyLocation();
		myMapView.getOverlays().add(mylocationOverlay);
	}

	public void setLatLong(double inputLat, double inputLong) {
		myLatitude = inputLat;
		myLongitude = inputLong;
		// GeoPoint takes integer microdegrees, so 37.5 becomes 37500000 and -122.25 becomes
		// -122250000, with the cast truncating toward zero.
		GeoPoint gp = new GeoPoint((int) (inputLat * 1E6), (int) (inputLong * 1E6));
		myMapController.setCenter(gp);
		myMapController.setZoom(13);
	}

	/**
	 * Acts only once every card has a pin (card count at most the overlay size) and does nothing
	 * while geocoding is still adding points. The previous selection gets its "g" drawable at 30
	 * px, the selected index gets its plain drawable at 40 px, becomes the focus and is centered,
	 * and other pins keep their markers. Going from card 0 to card 2, for example, sets pin 0 to
	 * mappin1g and pin 2 to mappin3.
	 */
	private void changeOverlayMarker(int number) {
		Drawable tempDrawable;
		if (mCardAdapter.getCount() <= itemizedoverlay.size()) {
		for (int i = 0; i < mCardAdapter.getCount(); i++) {
			if (i == number) {
				Debug.print("Skip selected - and add at the end");
			} else if (i == _prevSelected) {
				if (i < itemizedoverlay.size()) {
					// A pin whose address did not resolve keeps mappinq whatever its index;
					// indexes past 7 fall back to pin 1's image.
					if (mapOverlayItemBlank[i]) {
						tempDrawable = getResources().getDrawable(R.drawable.mappinq);
					} else if (i == 0) {
						tempDrawable = getResources().getDrawable(R.drawable.mappin1g);
					} else if (i == 1) {
						tempDrawable = getResources().getDrawable(R.drawable.mappin2g);
					} else if (i == 2) {
						tempDrawable = getResources().getDrawable(R.drawable.mappin3g);
					} else if (i == 3) {
						tempDrawable = getResources().getDrawable(R.drawable.mappin4g);
					} else if (i == 4) {
						tempDrawable = getResources().getDrawable(R.drawable.mappin5g);
					} else if (i == 5) {
						tempDrawable = getResources().getDrawable(R.drawable.mappin6g);
					} else if (i == 6) {
						tempDrawable = getResources().getDrawable(R.drawable.mappin7g);
					} else if (i == 7) {
						tempDrawable = getResources().getDrawable(R.drawable.mappin8g);
					} else {
						tempDrawable = getResources().getDrawable(R.drawable.mappin1g);
					}
					// The bounds put the drawable's bottom-right corner on the point, so the pin
					// is drawn above and to the left of it.
					tempDrawable.setBounds(-30, -30, 0, 0);
					OverlayItem item = itemizedoverlay.getItem(i);
					item.setMarker(tempDrawable);
				}
			}
			Debug.print("Setting highlighted mapPoint: " + number + "for size: "
					+ itemizedoverlay.size());
			// Only highlights an index that already has a pin in the overlay.
			if (number < itemizedoverlay.size()) {
				myMapController.setCenter(itemizedoverlay.getItem(number).getPoint());
				if (mapOverlayItemBlank[number]) {
					tempDrawable = getResources().getDrawable(R.drawable.mappinq);
				} else if (number == 0) {
					tempDrawable = getResources().getDrawable(R.drawable.mappin1);
				} else if (number == 1) {
					tempDrawable = getResources().getDrawable(R.drawable.mappin2);
				} else if (number == 2) {
					tempDrawable = getResources().getDrawable(R.drawable.mappin3);
				} else if (number == 3) {
					tempDrawable = getResources().getDrawable(R.drawable.mappin4);
				} else if (number == 4) {
					tempDrawable = getResources().getDrawable(R.drawable.mappin5);
				} else if (number == 5) {
					tempDrawable = getResources().getDrawable(R.drawable.mappin6);
				} else if (number == 6) {
					tempDrawable = getResources().getDrawable(R.drawable.mappin7);
				} else if (number == 7) {
					tempDrawable = getResources().getDrawable(R.drawable.mappin8);
				} else {
					tempDrawable = getResources().getDrawable(R.drawable.mappin1);
				}
				// The selected pin is drawn larger, 40 px against 30 px for the others.
				tempDrawable.setBounds(-40, -40, 0, 0);
				OverlayItem item = itemizedoverlay.getItem(number);
				item.setMarker(tempDrawable);
				itemizedoverlay.setFocus(item);
			}

		}
		myMapView.invalidate();
		}
	}

	/**
	 * Tapping a pin selects the matching card, and that selection runs onItemSelected, which
	 * re-highlights the pins.
	 */
	private OnMapItemizedOverlayEventListener eventListener_MapOverlay =
			new OnMapItemizedOverlayEventListener() {

				@Override
				public void itemTapped(int item) {
					Debug.print("GOT MAP ITEM CallBack!!! -- " + item);
					myGallery.setSelection(item);
				}

			};

	/**
	 * Runs on the UI thread from onProgressUpdate. Points arrive in index order from the geocode
	 * loop, so pin i is item i of the overlay, which changeOverlayMarker relies on.
	 */
	private void addOverlayPoint(String address, GeoPoint myGP, String title, String description, int number) {
		// myGP is address geocoded, or null when it could not be found
		// Fall back to the stored location if the address could not be resolved
		if (myGP == null) {
			Debug.print("GP NULL for Address: " + address);
			mapOverlayItemBlank[number] = true;
			// Places the pin at the center stored by setLatLong and marks it blank so it gets the
			// mappinq drawable.
			myGP = new GeoPoint((int) (myLatitude * 1E6), (int) (myLongitude * 1E6));
		} else

		{
			Debug.print("GP for Address: " + address + " -- Lat: " + myGP.getLatitudeE6()
					+ ", " + myGP.getLongitudeE6());
			mapOverlayItemBlank[number] = false;
		}

		// Add this to the overlay
		OverlayItem overlayitem = new OverlayItem(myGP, title, description);

		Drawable tempDrawable;
		// New pins start unselected, with "g" drawables at 30 px; changeOverlayMarker later
		// enlarges the selected one.
		if (mapOverlayItemBlank[number]) {
			tempDrawable = getResources().getDrawable(R.drawable.mappinq);
		} else if (number == 0) {
			tempDrawable = getResources().getDrawable(R.drawable.mappin1g);
		} else if (number == 1) {
			tempDrawable = getResources().getDrawable(R.drawable.mappin2g);
		} else if (number == 2) {
			tempDrawable = getResources().getDrawable(R.drawable.mappin3g);
		} else if (number == 3) {
			tempDrawable = getResources().getDrawable(R.drawable.mappin4g);
		} else if (number == 4) {
			tempDrawable = getResources().getDrawable(R.drawable.mappin5g);
		} else if (number == 5) {
			tempDrawable = getResources().getDrawable(R.drawable.mappin6g);
		} else if (number == 6) {
			tempDrawable = getResources().getDrawable(R.drawable.mappin7g);
		} else if (number == 7) {
			tempDrawable = getResources().getDrawable(R.drawable.mappin8g);
		} else {
			tempDrawable = getResources().getDrawable(R.drawable.mappin1g);
		}
		tempDrawable.setBounds(-30, -30, 0, 0);
		overlayitem.setMarker(tempDrawable);
		// adding the overlay to the itemized overlay
		itemizedoverlay.addOverlay(overlayitem);
		mapOverlays.add(itemizedoverlay);
	}

	/**
	 * Called on the GeocodingTask background thread. It asks for up to 5 matches and keeps the
	 * first, returning null when there is no match or when the lookup throws; an exception is also
	 * reported through geoCodeError.
	 */
	private GeoPoint getAddressGP(String strAddress)
	{
		Geocoder geocoder = new Geocoder(mContext);
		List<Address> address;
		GeoPoint p1 = null;

		try {
			address = geocoder.getFromLocationName(strAddress, 5);
			if (address == null || address.isEmpty()) {
				return null;
			}
			Address location = address.get(0);
			p1 = new GeoPoint(
					(int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6));

			return p1;

		} catch (Exception ex) {

			Debug.print("GP Exception: " + ex.toString());
			_onLeapMultiLocalViewEventListener.geoCodeError(ex.toString());
		}
		return p1;
	}

	/**
	 * Asks the listener to change the height, then applies setModePreview with the current
	 * _previewMode flag. When the map is showing and the current card's address resolved, its pin
	 * is highlighted and centered again.
	 */
	private void togglePreview() {
		_onLeapMultiLocalViewEventListener.toggleHeight();
		setModePreview(_previewMode);
		if (!_previewMode) {
			if (!mapOverlayItemBlank[_currentSelected]) {
				changeOverlayMarker(_currentSelected);
			}
		}
	}

	/**
	 * Example with myMaxHeight 1000 and myMaxWidth 500. Preview gives a footer of 200 and a card
	 * 1000 - 234 = 766 high and 300 wide with the map hidden. Full mode gives a footer of 120, 846
	 * before the split, a map (int)(846 - 420) = 426 high and a card 846 - 426 = 420 high at full
	 * width. setMyMaxHeight and setMyMaxWidth must be called first.
	 */
	private void scaleMyViews(boolean scaleToPreview)
	{
		if (scaleToPreview) {
			int tempFooterAdd = (int) (myMaxHeight * 0.2f);
			outputImageSizeHeight = myMaxHeight - (tempFooterAdd + footerbarHeight);
			outputImageSizeWidth = (int) (myMaxWidth * viewScale);
			myMapView.setVisibility(View.GONE);
		} else {
			int tempFooterAdd = (int) (myMaxHeight * 0.12f);
			outputImageSizeHeight = myMaxHeight - (tempFooterAdd + footerbarHeight);
			int tempMapHeight = (int) (outputImageSizeHeight - myMaxHeight * 0.42f);
			outputImageSizeHeight = outputImageSizeHeight - tempMapHeight;
			outputImageSizeWidth = myMaxWidth;
			myMapView.setVisibility(View.VISIBLE);
			myMapView.setLayoutParams(
					new LinearLayout.LayoutParams(
							getCurrentScreenWidth(),
							tempMapHeight));

		}
		// Re-renders the cards so that getView applies the mode-dependent title style.
		mCardAdapter.notifyDataSetChanged();
		resizeGallery();
	}

	/**
	 * Serves cards from galleryItems, which the outer view also replaces directly in
	 * initializeView and updateContent. getCount reads the array's length, so the array must be
	 * set before the gallery asks for cards.
	 */
	public class LocalCardAdapter extends BaseAdapter {
		/** The parent context */
		private Context mContext;

		/** Simple Constructor saving the 'parent' context. */
		public LocalCardAdapter(Context c) {
			mContext = c;

			// Reads the gallery item background from the theme, or 0 when it is unset.
			TypedArray a = mContext.obtainStyledAttributes(R.styleable.LeapGallery);
			mGalleryItemBackground = a.getResourceId(R.styleable.LeapGallery_android_galleryItemBackground, 0);
			a.recycle();

			initArray(3);
		}

		public LocalItem galleryItems[];

		public int getCount() {
			return galleryItems.length;
		}

		/**
		 * Resets the adapter to numb blank items and moves the highlight back to the first card.
		 */
		public void initArray(int numb) {
			galleryItems = new LocalItem[numb];
			for (int i = 0; i < numb; i++) {
				galleryItems[i] = new LocalItem();
			}
			highlightedItemNum = 0;
		}

		private int highlightedItemNum;

		public LocalItem getLocalItem(int position) {
			return galleryItems[position];
		}

		/**
		 * Returns the position itself; callers fetch the card data through getLocalItem.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		int mGalleryItemBackground;

		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;

			if (convertView == null) {
				v = LayoutInflater.from(mContext).inflate(R.layout.gallery_item_local, parent,
						false);
			} else {
				v = convertView;
			}

			Debug.print("getting view");
			TextView tv = (TextView) v.findViewById(R.id.gil_name);
			// Numbering is one-based, so position 2 shows "3. " before its title, matching pin 3.
			tv.setText((position + 1) + ". " + galleryItems[position].getTitle());
			tv.setPadding(5, 5, 5, 5);
			// In map mode titles are single-line and scroll as a marquee.
			if (!_previewMode) {
				tv.setSingleLine(true);
				tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			}

			TextView tv1 = (TextView) v.findViewById(R.id.gil_addr1);
			tv1.setText(galleryItems[position].getAddress());

			TextView tv2 = (TextView) v.findViewById(R.id.gil_addr2);
			tv2.setText(galleryItems[position].getCity() + ", " +
					galleryItems[position].getState() + " " + galleryItems[position].getZip());

			// Captured for the click listeners, so each view acts on the card it last displayed.
			final int tposition = position;

			TextView tv3 = (TextView) v.findViewById(R.id.gil_phone_num);
			tv3.setText(galleryItems[position].getPhone());

			// Now - setup the links
			TextView tv4 = (TextView) v.findViewById(R.id.gil_web);
			tv4.setText(com.beltavia.leap2.util.TextUtils.getUrlNoHttp(galleryItems[position].getUrl()));

			tv4.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Only the centered, selected card reacts; taps on the side cards do nothing
					// here.
					if (_currentSelected == tposition) {
						Debug.print("Open Website Url: " + galleryItems[tposition].getUrl());
						_onLeapMultiLocalViewEventListener.openUrl(galleryItems[tposition].getUrl());
					}
				}
			});

			// Joined as "address city, state zip" for navigation and for new contacts.
			final String finalFullAddress = galleryItems[tposition].getAddress() + " " +
					galleryItems[tposition].getCity() + ", " + galleryItems[tposition].getState() +
					" " + galleryItems[tposition].getZip();
			ImageView iv = (ImageView) v.findViewById(R.id.gil_navigate);
			iv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (_currentSelected == tposition) {
						Debug.print("Navigate: " + galleryItems[tposition].getAddress());
						_onLeapMultiLocalViewEventListener.navigate(finalFullAddress);
					}
				}
			});

			ImageView iv1 = (ImageView) v.findViewById(R.id.gil_show_map);
			iv1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (_currentSelected == tposition) {
						_onLeapMultiLocalViewEventListener.toggleHeight();
					}
				}
			});

			ImageView iv2 = (ImageView) v.findViewById(R.id.gil_add_addr);
			iv2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (_currentSelected == tposition) {
						_onLeapMultiLocalViewEventListener.addContact(
								galleryItems[tposition].getTitle(),
								galleryItems[tposition].getPhone(),
								finalFullAddress);
					}
				}
			});

			return v;
		}

		/**
		 * Records the highlighted index; initArray resets it to 0.
		 */
		public void setHighlighted(int position) {
			highlightedItemNum = position;
		}
	}

	/**
	 * Sizes the views through scaleMyViews, then shows the two shade views only in preview and
	 * swaps the home icon between icon_map_off and nav_btn_reduce with a tap animation.
	 */
	public void setModePreview(boolean value) {
		if (value) {
			scaleMyViews(true);
			_previewMode = true;
			View tempView = findViewById(R.id.lmlv_shadebotbot);
			tempView.setVisibility(View.VISIBLE);
			tempView = findViewById(R.id.lmlv_shadebottop);
			tempView.setVisibility(View.VISIBLE);
			ImageView tempImageView = (ImageView) findViewById(R.id.lmlv_home);
			tempImageView.setImageResource(R.drawable.icon_map_off);
			ViewUtils.makeTapAnimation(R.anim.tap_map, tempImageView, getContext());
		} else {
			scaleMyViews(false);
			_previewMode = false;
			View tempView = findViewById(R.id.lmlv_shadebotbot);
			tempView.setVisibility(View.GONE);
			tempView = findViewById(R.id.lmlv_shadebottop);
			tempView.setVisibility(View.GONE);
			ImageView tempImageView = (ImageView) findViewById(R.id.lmlv_home);
			tempImageView.setImageResource(R.drawable.nav_btn_reduce);
			ViewUtils.makeTapAnimation(R.anim.tap_reduce, tempImageView, getContext());
		}
	}

	public void setTablet(boolean value) {
		_isTablet = value;
	}

	/**
	 * The running GeocodingTask stops before its next address and returns "Executed", so the
	 * remaining pins, the my-location overlay and the first-pin highlight are not added.
	 */
	public void haltLoading() {
		allowLoading = false;
	}

	/**
	 * Replaces all cards and pins; geocoding runs on a background task, so pins appear after this
	 * returns. The task of an earlier call is cancelled and adds no more pins.
	 */
	public void updateContent(LocalItem[] items) {
		// cancel(false) does not interrupt a lookup already in progress. The old task notices the
		// cancellation through isCancelled in its loop and in onProgressUpdate, and AsyncTask
		// skips onPostExecute for a cancelled task.
		if (geocodingTask != null) {
			geocodingTask.cancel(false);
		}
		// Undoes any earlier haltLoading so that the new task can run.
		allowLoading = true;
		myMapView.getOverlays().clear();

		Drawable drawable = this.getResources().getDrawable(R.drawable.mappin);
		itemizedoverlay = new MapItemizedOverlay(drawable, mContext);
		itemizedoverlay.setOnMapItemizedOverlayEventListener(eventListener_MapOverlay);

		// Sized exactly to the new items
		mCardAdapter.galleryItems = new LocalItem[items.length];
		// Both arrays must be created before addMapOverlays, because the new GeocodingTask
		// captures them when it is constructed.
		mapOverlayItemBlank = new boolean[items.length];

		for (int i = 0; i < items.length; i++) {
			mCardAdapter.galleryItems[i] = items[i];
		}
		mCardAdapter.notifyDataSetChanged();
		scrollToStart();

		// Now - lets add all of the overlays
		addMapOverlays(items.length);
		// Empty input leaves the gallery empty with no pins, and no selection is made.
		if (items.length > 0) {
			myGallery.setSelection(0);
		}
		mCardAdapter.setHighlighted(0);

	}

	/**
	 * Only the geocoding runs in the background; each point is added to the map on the UI thread,
	 * in onProgressUpdate, and the last overlay and first-pin highlight follow in onPostExecute.
	 */
	private class GeocodingTask extends AsyncTask<Integer, Object, String> {
		// This run's items and flags: a later updateContent replaces the view's arrays and
		// cancels this task.
		private final LocalItem[] items = mCardAdapter.galleryItems;
		private final boolean[] blank = mapOverlayItemBlank;

		@Override
		protected String doInBackground(Integer... params) {
			// Number of items to geocode, equal to items.length from updateContent.
			int number = params[0];
			try {

				for (int i = 0; i < number; i++) {
					if (!allowLoading || isCancelled()) {
						return "Executed";
					}
					// Marked blank before the lookup; addOverlayPoint sets the final value on the
					// UI thread once the point arrives.
					blank[i] = true;
					String tempAddress = items[i].getAddress() + ", " +
							items[i].getCity() + ", " +
							items[i].getState() + " " +
							items[i].getZip();
					Debug.print("Adding mapPoint: " + i);
					// Publishes the index, the address text and a GeoPoint that may be null.
					publishProgress(i, tempAddress, getAddressGP(tempAddress));
				}

				// adding the last overlay, in onPostExecute
				return "Mapped";
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Reached when loading is halted or the loop throws; onPostExecute then only redraws
			// the map.
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("Mapped")) {
				// updateContent cleared every overlay, the my-location one included, so it is
				// added back after all pins.
				myMapView.getOverlays().add(mylocationOverlay);

				// All pins exist now, so changeOverlayMarker passes its size check, highlights the
				// first pin and centers the map on it.
				changeOverlayMarker(0);
			}
			callBackRefreshMap();
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// A point found after this task was cancelled belongs to replaced items.
			if (isCancelled()) {
				return;
			}
			int i = (Integer) values[0];
			addOverlayPoint((String) values[1], (GeoPoint) values[2], items[i].getTitle(),
					items[i].getDescription(), i);
		}
	}

	/**
	 * Starts a fresh task on every call; updateContent keeps the reference so that the next update
	 * can cancel it.
	 */
	private void addMapOverlays(int number) {
		geocodingTask = new GeocodingTask();
		geocodingTask.execute(number);
	}

	public void callBackRefreshMap() {
		myMapView.invalidate();
	}

	public void scrollToStart() {
		myGallery.setSelection(0);
	}

	public void setIconBitmap(int index, Bitmap tBmp) {
		mCardAdapter.notifyDataSetChanged();
	}

	public String getIconUrl(int index) {
		return mCardAdapter.galleryItems[index].getUrl();
	}

	public int getCount() {
		return mCardAdapter.galleryItems.length;
	}

	/**
	 * Returns "" when the selected card has no title. Otherwise it joins the title, the street,
	 * "city, state zip" and the phone on separate lines, and adds the URL when that is non-null,
	 * non-empty and not the text "null".
	 */
	public String getShareText() {
		String retString;
		if (mCardAdapter.galleryItems[_currentSelected].getTitle().length() < 1) {
			retString = "";
		} else {
			retString = mCardAdapter.galleryItems[_currentSelected].getTitle() + "\n" +
					mCardAdapter.galleryItems[_currentSelected].getAddress() + "\n" +
					mCardAdapter.galleryItems[_currentSelected].getCity() + ", " +
					mCardAdapter.galleryItems[_currentSelected].getState() + " " +
					mCardAdapter.galleryItems[_currentSelected].getZip() + "\n" +
					mCardAdapter.galleryItems[_currentSelected].getPhone();
			if (mCardAdapter.galleryItems[_currentSelected].getUrl() != null &&
					mCardAdapter.galleryItems[_currentSelected].getUrl().length() > 0 &&
					!mCardAdapter.galleryItems[_currentSelected].getUrl().equals("null")) {
				retString += "\n" + mCardAdapter.galleryItems[_currentSelected].getUrl();
			}
		}
		return retString;
	}

	public String getMapUrl() {
		String s;
		if (mCardAdapter.galleryItems[_currentSelected].getTitle().length() < 1) {
			s = "";
		} else {
			String locString = mCardAdapter.galleryItems[_currentSelected].getAddress() + ", " +
					mCardAdapter.galleryItems[_currentSelected].getCity() + ", " +
					mCardAdapter.galleryItems[_currentSelected].getState();
			// The one-argument encode uses the platform default charset; spaces become "+" and
			// commas "%2C".
			locString = URLEncoder.encode(locString);
			s = "https://maps.google.com/maps?q=maps+" + locString;
		}
		return s;
	}

	private void initializeGalleryAssets(int selected) {
		Debug.print("iGA:Set Selected: " + selected);
		myGallery.setSelection(selected);
	}

	public long getSelectedRequestId() {
		return mCardAdapter.galleryItems[myGallery.getSelectedItemPosition()].getRequestId();
	}

	public int getSelectedPosition() {
		return myGallery.getSelectedItemPosition();
	}

	/**
	 * In landscape the sizes are stored swapped and getCurrentScreenWidth swaps them back, so the
	 * width passed in is the one used: landscape 800x480 stores screenWidth 480 and screenHeight
	 * 800, and reports 800. Passing 0 for both keeps the old sizes but still resizes.
	 */
	public void setOrientationPortrait(boolean value, int width, int height) {
		_portraitOrientation = value;
		if ((width != 0) || (height != 0)) {
			if (getPortraitOrientation()) {
				screenWidth = width;
				screenHeight = height;
			} else {
				screenWidth = height;
				screenHeight = width;
			}
		}
		resizeGallery();
	}

	public boolean getPortraitOrientation() {
		return _portraitOrientation;
	}

	/**
	 * Applies the same swap as setOrientationPortrait under the current orientation flag, without
	 * the zero check.
	 */
	public void setScreenDimensions(int width, int height) {
		if (getPortraitOrientation()) {
			screenWidth = width;
			screenHeight = height;
		} else {
			screenWidth = height;
			screenHeight = width;
		}

		resizeGallery();
	}

	private int getCurrentScreenWidth() {
		return (getPortraitOrientation() ? screenWidth : screenHeight);
	}

	/**
	 * Tablet and phone get the same layout: the outer layout at the current screen width with
	 * wrapped height, and the gallery at that width and at outputImageSizeHeight. scaleMyViews
	 * must run first for the height to be current.
	 */
	private void resizeGallery() {
		Debug.print("Resizing Gallery: " + getCurrentScreenWidth() +
				" -- Current Orientation: " +
				getPortraitOrientation());
		if (_isTablet) {
			layout_lmlv.setLayoutParams(new LinearLayout.LayoutParams(
					getCurrentScreenWidth(),
					LayoutParams.WRAP_CONTENT));
			myGallery.setLayoutParams(new LinearLayout.LayoutParams(getCurrentScreenWidth(),
					outputImageSizeHeight));

		} else {

			layout_lmlv.setLayoutParams(new LinearLayout.LayoutParams(
					getCurrentScreenWidth(),
					LayoutParams.WRAP_CONTENT));
			myGallery.setLayoutParams(new LinearLayout.LayoutParams(getCurrentScreenWidth(),
					outputImageSizeHeight));
		}

	}

	public void setOnLeapMultiLocalViewEventListener(OnLeapMultiLocalViewEventListener listener) {
		_onLeapMultiLocalViewEventListener = listener;
	}

	public void setMyMaxWidth(int value) {
		myMaxWidth = value;
	}

	public void setMyMaxHeight(int value) {
		Debug.print("MaxHeight: " + value);
		myMaxHeight = value;
	}

	/**
	 * mapsInit must have run first, because mylocationOverlay is created there.
	 */
	public void stopMyLocation() {
		mylocationOverlay.disableMyLocation();
	}

	/**
	 * Hides the call button for a null or empty number and shows any non-empty number as the
	 * button's label.
	 */
	private void updateCallButtonText(String value) {
		if (value == null) {
			callButton.setVisibility(View.INVISIBLE);
		}
		if (value != null && value.length() > 0) {
			callButton.setVisibility(View.VISIBLE);
			callButtonText.setText(value);
		} else {
			callButton.setVisibility(View.INVISIBLE);
		}

	}

}
