/*
 * A home-screen tile view that inflates a half or full layout as its only child. Once
 * initializeView has looked up the image and text views, updateContent and setImage fill the tile,
 * and showImage and showText reveal it. Every method after the constructor reads the view fields
 * that initializeView sets, so that call comes first. The tile keeps the bitmap it was given so
 * that unloadBitmap can recycle it.
 */
package com.beltavia.leap2.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltavia.leap2.R;
import com.beltavia.leap2.model.TtjItem;

/**
 * One home-screen tile: an image with a title and description. A half tile (tile_type_half)
 * keeps its text hidden until showText; a full tile shows it all the time.
 */
public class TTJ_Tile extends FrameLayout {

	/**
	 * Fixed at construction. It chooses the layout that is inflated and whether the text starts
	 * hidden.
	 */
	private boolean _isHalf = false;
	private FrameLayout imageContainer;
	private ImageView tileImage;
	private LinearLayout textContainer;
	private TextView textTitle;
	private TextView textDescription;
	/**
	 * The last bitmap passed to setImage, kept so that unloadBitmap can recycle it. It is null
	 * after unloadBitmap or when setImage was given null.
	 */
	private Bitmap myBitmap = null;
	/**
	 * Used to load the fade animations in showText and hideText.
	 */
	private Context _context;

	public TTJ_Tile(Context context) {
		super(context);
		// Tiles created in code are always full tiles.
		initData(context, false);
	}

	public TTJ_Tile(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults to a full tile; the TypedArray is recycled once read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LeapTile);
		boolean isHalf = a.getBoolean(R.styleable.LeapTile_tile_type_half, false);
		a.recycle();
		initData(context, isHalf);
	}

	/**
	 * The layout is inflated without a parent and added as the only child, so the ids can be
	 * found once initializeView runs.
	 */
	private void initData(Context context, boolean isHalf) {
		_isHalf = isHalf;
		_context = context;
		View v;
		LayoutInflater inflater = LayoutInflater.from(context);
		if (_isHalf) {
			// Inflating with a null root drops the layout root's layout_ attributes, and addView
			// then gives the child FrameLayout's default parameters.
			v = inflater.inflate(R.layout.ttj_tile_half, null, false);
		} else {
			v = inflater.inflate(R.layout.ttj_tile_full, null, false);
		}
		addView(v);
	}

	/**
	 * Must run before any other tile method. The image stays hidden until showImage, and a half
	 * tile's text until showText.
	 */
	public void initializeView() {
		imageContainer = (FrameLayout) findViewById(R.id.tile_image_container);
		tileImage = (ImageView) findViewById(R.id.tile_image);
		textContainer = (LinearLayout) findViewById(R.id.tile_text_container);
		textTitle = (TextView) findViewById(R.id.tile_text_title);
		textDescription = (TextView) findViewById(R.id.tile_text);

		// INVISIBLE, unlike GONE, keeps the space reserved, so revealing the image or the text
		// later does not resize the tile.
		imageContainer.setVisibility(View.INVISIBLE);
		if (_isHalf) {
			textContainer.setVisibility(View.INVISIBLE);
		}
	}

	public void updateContent(TtjItem item) {
		textTitle.setText(item.getTitle());
		textDescription.setText(item.getDescription());
	}

	/**
	 * bmp may be null when the download could not be decoded; the image is then empty.
	 */
	public void setImage(Bitmap bmp) {
		myBitmap = bmp;
		tileImage.setImageBitmap(bmp);
	}

	public void showImage() {
		imageContainer.setVisibility(View.VISIBLE);
	}

	public boolean tileTypeIsHalf() {
		return _isHalf;
	}

	public void showText() {
		textContainer.setVisibility(View.VISIBLE);
		textContainer.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.view_fade_in));
	}

	/**
	 * The fade-out still runs after the container is made invisible, because a view with an
	 * animation is drawn until the animation ends.
	 */
	public void hideText() {
		textContainer.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.view_fade_out));
		textContainer.setVisibility(View.INVISIBLE);
	}

	/**
	 * Clears the image and recycles the bitmap, so it must not be shown anywhere else.
	 */
	public void unloadBitmap() {
		// The view is cleared before the recycle so that it never draws a recycled bitmap. Nulling
		// myBitmap makes a second call do nothing beyond clearing the view.
		tileImage.setImageBitmap(null);
		if (myBitmap != null) {
			myBitmap.recycle();
			myBitmap = null;
		}
	}
}
