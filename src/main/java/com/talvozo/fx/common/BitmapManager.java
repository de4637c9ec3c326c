package com.talvozo.fx.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads a picture from a URL off the main thread into an ImageView; the view shows the default
 * picture until the download arrives, and keeps it when the download fails.
 */
public class BitmapManager {

	private static final Handler handler = new Handler(Looper.getMainLooper());
	/** The URL each view waits for, so a recycled row shows only its newest picture. */
	private static final Map<ImageView, String> waiting = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Bitmap defaultBmp;

	public BitmapManager(Bitmap defaultBmp) {
		this.defaultBmp = defaultBmp;
	}

	public void loadBitmap(String url, ImageView imageView) {
		imageView.setImageBitmap(defaultBmp);
		load(url, imageView, false);
	}

	static void load(final String url, final ImageView imageView, final boolean round) {
		waiting.put(imageView, url);
		new Thread() {
			public void run() {
				Bitmap bitmap = download(url);
				if (bitmap != null && round) {
					bitmap = ImageUtils.toRoundCorner(bitmap, bitmap.getWidth() / 2);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					public void run() {
						if (result != null && url.equals(waiting.get(imageView))) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		}.start();
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
