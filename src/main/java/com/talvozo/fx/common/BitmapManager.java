package com.talvozo.fx.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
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

	/**
	 * Main-looper handler, because an ImageView may be touched only on the UI thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/** The URL each view waits for, so a recycled row shows only its newest picture. */
	private static final Map<ImageView, String> waiting = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * The pictures downloaded last, by URL (rounded ones apart): a row drawn again, as a list does
	 * on every measure, shows its picture at once instead of fetching it anew.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(100);
	private Bitmap defaultBmp;

	public BitmapManager(Bitmap defaultBmp) {
		this.defaultBmp = defaultBmp;
	}

	public void loadBitmap(String url, ImageView imageView) {
		if (!cached(url, imageView, false)) {
			// The default goes in first, so a recycled row never shows the previous row's picture
			// while this one downloads.
			imageView.setImageBitmap(defaultBmp);
			load(url, imageView, false);
		}
	}

	/** Shows the picture of url when it was downloaded before; false when it was not. */
	static boolean cached(String url, ImageView imageView, boolean round) {
		// The key is "true" or "false" plus url, so a rounded copy never stands in for a plain
		// one.
		Bitmap bitmap = cache.get(round + url);
		if (bitmap == null) {
			return false;
		}
		// Records url so an older download still running for this view cannot replace the cached
		// picture.
		waiting.put(imageView, url);
		imageView.setImageBitmap(bitmap);
		return true;
	}

	static void load(final String url, final ImageView imageView, final boolean round) {
		waiting.put(imageView, url);
		// Starts one thread per picture; there is no pool.
		new Thread() {
			public void run() {
				Bitmap bitmap = download(url);
				if (bitmap != null && round) {
					// The corner radius is half the width.
					bitmap = ImageUtils.toRoundCorner(bitmap, bitmap.getWidth() / 2);
				}
				final Bitmap result = bitmap;
				if (result != null) {
					// LruCache is thread-safe, so the worker stores directly. Size counts entries,
					// at most 100 bitmaps whatever their bytes.
					cache.put(round + url, result);
				}
				handler.post(new Runnable() {
					public void run() {
						// Skips a failed download, which leaves the default, and skips a view that
						// has since asked for another url.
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
			// Any failure gives null, including a stream BitmapFactory cannot decode.
			return null;
		}
	}
}
