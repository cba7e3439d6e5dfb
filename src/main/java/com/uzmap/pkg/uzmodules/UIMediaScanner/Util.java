/*
 * Bitmap helpers for the album: decoding downsampled previews, shrinking JPEG output toward a size
 * limit, and writing bytes to files. The last two are used together when a chosen or cropped image
 * must be made smaller.
 */
package com.uzmap.pkg.uzmodules.UIMediaScanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Util {
	/** Decodes with the largest power-of-two downsampling that keeps it at least reqWidth x reqHeight. */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into options, so no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Example: an 800x600 file with 100x100 requested gives 400x300, then 200x150, which both
		// pass; 100x75 fails on height, so sampleSize stays 4 and the decode is 200x150.
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** JPEG bytes, the quality lowered in steps of 10 until they fit in kb KB (or it reaches 10). */
	public static byte[] compressImg(Bitmap bitmap, int kb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Each try clears the stream and re-encodes the whole bitmap, so at most ten encodes run:
		// 100, 90, and so on down to 10.
		while (out.size() > kb * 1024 && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}

	/** Writes data into UIMediaAlbum.PRE_IMG_PATH under srcPath's name; returns the new path. */
	public static String saveCompressBitmap(String srcPath, byte[] data) throws IOException {
		File file = new File(UIMediaAlbum.PRE_IMG_PATH, new File(srcPath).getName());
		write(file, data);
		return file.getAbsolutePath();
	}

	/**
	 * The try-with-resources closes the stream even when write throws, and FileOutputStream
	 * replaces any existing content of the file.
	 */
	static void write(File file, byte[] data) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}
}
