/*
 * Helpers for head pictures: one masks a bitmap to rounded corners, one writes a bitmap as a JPEG
 * into the shared picture folder, and one decodes an image file at reduced size to save memory.
 * The methods keep no state and share only StaticVariable.FOLDERPATH.
 */
package com.talvozo.fx.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/** The bitmap with its corners rounded by pixels. */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// ARGB_8888 keeps an alpha channel, so the area outside the rounded shape stays
		// transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// SRC_IN keeps the bitmap's pixels only where the rounded rectangle drawn just before is
		// opaque, so the rectangle must be drawn first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** Saves the bitmap as a JPEG named fileName in StaticVariable.FOLDERPATH. */
	public static void loadHead(Bitmap bitmap, String fileName) {
		File folder = new File(StaticVariable.FOLDERPATH);
		folder.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(folder, fileName));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Decodes the picture at path scaled down to at most about 480 pixels a side. */
	public static Bitmap compressImageFromFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the size into outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		// Example: a 2000x1500 picture gives side 2000 and, by integer division, a sample size of
		// 2000/480 = 4, so it decodes at about 500x375.
		options.inSampleSize = side > 480 ? side / 480 : 1;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
