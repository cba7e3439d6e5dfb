/*
 * Turns a video's media-store id into a JPEG file that callers can pass on as a path. It uses the
 * platform's small thumbnail kind at quality 90.
 */
package com.uzmap.pkg.uzmodules.UIMediaScanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapToolkit {
	/** Saves the media store's thumbnail of video id as a JPEG in UIMediaAlbum.THUMB_PATH; null if it has none. */
	public static String getVideoThumb(Context context, long id) throws IOException {
		Bitmap thumb = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id,
				MediaStore.Video.Thumbnails.MINI_KIND, null);
		if (thumb == null) {
			return null;
		}
		// The file is named after the id, so a second call for the same video overwrites the
		// earlier thumbnail file.
		File file = new File(UIMediaAlbum.THUMB_PATH, id + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getAbsolutePath();
	}
}
