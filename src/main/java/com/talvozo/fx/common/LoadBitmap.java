package com.talvozo.fx.common;

import android.widget.ImageView;

/**
 * Loads a picture from a URL off the main thread, showing the default drawable until it arrives:
 * loadBitmap rounds it (head pictures), loadBitmapnoround does not.
 */
public class LoadBitmap {

	private int defaultResId;

	public LoadBitmap(int defaultResId) {
		this.defaultResId = defaultResId;
	}

	public void loadBitmap(String url, ImageView imageView) {
		// The default drawable shows only while the picture must still be fetched. True asks for
		// the rounded form.
		if (!BitmapManager.cached(url, imageView, true)) {
			imageView.setImageResource(defaultResId);
			BitmapManager.load(url, imageView, true);
		}
	}

	public void loadBitmapnoround(String url, ImageView imageView) {
		// Same as loadBitmap, but false asks for the picture as it is.
		if (!BitmapManager.cached(url, imageView, false)) {
			imageView.setImageResource(defaultResId);
			BitmapManager.load(url, imageView, false);
		}
	}
}
