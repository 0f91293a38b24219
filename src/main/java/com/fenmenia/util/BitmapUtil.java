/*
 * Fetches pictures by folder and file name, downloading each one only when no cached copy exists
 * in the images directory, and can shrink them to the screen's width. The share helpers pick the
 * invitation picture's name by device language and build its URL under the image root.
 */
package com.fenmenia.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenmenia.R;

import java.util.Locale;

/**
 * Pictures from the image host, downloaded once and kept in the images folder.
 */
public class BitmapUtil {

	/** The picture, scaled down to the screen's width when it is wider. */
	public static Bitmap getBitmap(Context context, ProgressDialog progressDialog, Resources resources, String folder, String file) {
		Bitmap bitmap = getBitmapWithoutResize(context, progressDialog, resources, folder, file);
		int width = resources.getDisplayMetrics().widthPixels;
		if (bitmap == null || width <= 0 || bitmap.getWidth() <= width)
			return bitmap;
		// Keeps the aspect ratio: a 1440x900 picture on a 720-pixel-wide screen becomes 720x450.
		return Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
	}

	public static Bitmap getBitmapWithoutResize(Context context, ProgressDialog progressDialog, Resources resources, String folder, String file) {
		// Slashes become underscores, so folder "VISUELS/" and file "a.png" are cached as
		// "VISUELS_a.png". decodeFile gives null when the file is still missing or cannot be
		// decoded.
		String path = RDOUtils.getImagesDirectory() + folder.replace("/", "_") + file;
		if (!FileUtil.FileExists(path))
			FileUtil.DownloadHTTPFile(folder, file, path);
		return BitmapFactory.decodeFile(path);
	}

	/** The invitation picture's name for the device's language. */
	public static String getShareImage(Activity activity) {
		boolean french = Locale.getDefault().getLanguage().equals("fr");
		return activity.getString(french ? R.string.pub_fenmenia_FB_fr : R.string.pub_fenmenia_FB_en);
	}

	public static String getShareImageUrl(Activity activity) {
		return FileUtil.urlImageRoot + "VISUELS/" + getShareImage(activity);
	}
}
