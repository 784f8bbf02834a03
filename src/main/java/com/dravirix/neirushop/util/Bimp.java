package com.dravirix.neirushop.util;

import java.io.IOException;

import android.graphics.Bitmap;

public class Bimp {

	/**
	 * Decodes the image file down-sampled to at most 1000 x 1000; throws when it cannot be read.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		Bitmap bitmap = CreateBitmapThumbnail.getBitmapThumbnail(path, 1000, 1000);
		// An unreadable file gives null, which is turned into an exception for the caller.
		if (bitmap == null) {
			throw new IOException("cannot decode image: " + path);
		}
		return bitmap;
	}
}
