/*
 * Two independent static methods with no shared state; each allocates one output bitmap through
 * the platform Bitmap API and draws or scales src into it.
 */
package com.beltavia.leap2.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers for icons and tiles. Both methods return a new bitmap and leave the source
 * untouched; a null source gives null, since callers pass decoded downloads without checking them.
 */
public class ImageHelper {

	/**
	 * Draws src stretched to width x height into a new bitmap whose corners are rounded with
	 * cornerRadiusPx. The caller owns the result and may recycle it.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap src, int cornerRadiusPx, int width, int height) {
		if (src == null) {
			return null;
		}
		// ARGB_8888 keeps an alpha channel, so the corners outside the rounded shape stay
		// transparent.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		final RectF destRect = new RectF(0, 0, width, height);

		// The rounded rectangle is the mask; SRC_IN then keeps the image only inside it.
		canvas.drawRoundRect(destRect, cornerRadiusPx, cornerRadiusPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// All of src is the source rectangle, so it is stretched over the full output whatever its
		// aspect.
		canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), destRect, paint);

		return output;
	}

	/**
	 * Scales src so that its longer side is maxSide pixels, keeping the aspect ratio.
	 */
	public static Bitmap getResizedBitmapKeepAspect(Bitmap src, int maxSide) {
		if (src == null) {
			return null;
		}
		int width = src.getWidth();
		int height = src.getHeight();
		int newWidth;
		int newHeight;
		if (width >= height) {
			newWidth = maxSide;
			// Example: 400x200 with maxSide 100 gives 100x50, and 1000x1 gives 100x1, because max
			// keeps the short side at least one pixel.
			newHeight = Math.max(1, Math.round((float) height * maxSide / width));
		} else {
			newHeight = maxSide;
			newWidth = Math.max(1, Math.round((float) width * maxSide / height));
		}
		// The true flag asks for filtering, which smooths the scaled image.
		return Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
	}
}
