/*
 * Gives a writable folder for the app's files, falling back to internal cache when
 * getExternalCacheDir returns null.
 */
package com.uzmap.pkg.uzmodules.UIMediaScanner;

import android.content.Context;

import java.io.File;

public class FileUtil {
	/** The app's external cache folder, else its cache folder. */
	public static String getSaveDir(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir.getAbsolutePath();
	}
}
