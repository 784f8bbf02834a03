package com.dravirix.neirushop.api.service;

import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * Loads images through the application's ImageLoader (UIL 1.9.1, where ImageLoadingListener is in
 * core.assist); a null or empty url loads nothing.
 */
public class LoadImageTask {

	/**
	 * Shows the image in imageView; listener may be null.
	 */
	public void loadDrawable(String url, ImageView imageView, ImageLoadingListener listener) {
		// Returns before ImageLoader, so the view keeps whatever image it already shows.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		ImageLoader.getInstance().displayImage(url, imageView, listener);
	}

	/**
	 * Loads the image and hands the bitmap to the listener only.
	 */
	public void loadDrawable(String url, ImageLoadingListener listener) {
		// For an empty url the listener gets no callback at all.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		ImageLoader.getInstance().loadImage(url, listener);
	}
}
