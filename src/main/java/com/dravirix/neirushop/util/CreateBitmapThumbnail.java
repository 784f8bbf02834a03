package com.dravirix.neirushop.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CreateBitmapThumbnail {

	/**
	 * Scales the bitmap to exactly w x h.
	 */
	public static Bitmap zoomDrawable(Bitmap bitmap, int w, int h) {
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * Decodes the image file down-sampled by a power of two until it fits maxW x maxH; null when
	 * the file cannot be decoded.
	 */
	public static Bitmap getBitmapThumbnail(String path, int maxW, int maxH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Bounds of 0 or less mean the file could not be read as an image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// For example, 4000 x 3000 into 1000 x 1000: at sample 2 it is 2000 x 1500, still too big,
		// so sample 4 gives 1000 x 750.
		while (options.outWidth / sample > maxW || options.outHeight / sample > maxH) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
