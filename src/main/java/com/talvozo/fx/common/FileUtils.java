/*
 * Sets up Universal Image Loader's shared instance and reports whether external storage is
 * mounted.
 */
package com.talvozo.fx.common;

import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class FileUtils {

	/** Sets up Universal Image Loader once, with its disc cache in cacheDir. */
	public static void initImageLoader(Context context, String cacheDir) {
		// Later calls return here, so the first configuration stays in force.
		if (ImageLoader.getInstance().isInited()) {
			return;
		}
		// The disc cache folder is named by cacheDir inside the app's own cache directory.
		File cache = StorageUtils.getOwnCacheDirectory(context.getApplicationContext(), cacheDir);
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		// The memory cache holds 12 * 1024 * 1024 = 12,582,912 bytes of pictures and drops the
		// least recently used first. Thread priority 3 sits below Java's normal 5. LIFO loads the
		// newest request first, so after a fast scroll the rows now on screen load before those
		// scrolled past.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new LruMemoryCache(12 * 1024 * 1024))
				.memoryCacheSize(12 * 1024 * 1024)
				.discCacheSize(32 * 1024 * 1024)
				.discCacheFileCount(100)
				.discCache(new UnlimitedDiscCache(cache))
				.threadPriority(3)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static boolean sdCardExist() {
		// True only for the exact MEDIA_MOUNTED state; read-only media reports
		// MEDIA_MOUNTED_READ_ONLY and gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
