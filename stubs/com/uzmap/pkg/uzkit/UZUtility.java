// Stand-in for the hybrid app engine that hosts these modules: its colour and stream helpers.
package com.uzmap.pkg.uzkit;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UZUtility {
	private static final String ASSET = "file:///android_asset/";

	/** #rgb, #rrggbb, rgb(r, g, b) and rgba(r, g, b, a) with a from 0 to 1. */
	public static int parseCssColor(String css) {
		String s = css.trim().toLowerCase();
		if (s.startsWith("#") && s.length() == 4) {
			s = "#" + s.charAt(1) + s.charAt(1) + s.charAt(2) + s.charAt(2) + s.charAt(3) + s.charAt(3);
		}
		if (s.startsWith("#")) {
			return Color.parseColor(s);
		}
		String[] parts = s.substring(s.indexOf('(') + 1, s.indexOf(')')).split(",");
		int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
		return Color.argb(alpha, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
				Integer.parseInt(parts[2].trim()));
	}

	/** Opens an asset (file:///android_asset/ or a bare name), a file path, file:// or content://. */
	public static InputStream guessInputStream(String path) throws IOException {
		Context context = UZResourcesIDFinder.getContext();
		if (path.startsWith(ASSET)) {
			return context.getAssets().open(path.substring(ASSET.length()));
		}
		if (path.startsWith("content://")) {
			return context.getContentResolver().openInputStream(Uri.parse(path));
		}
		if (path.startsWith("file://")) {
			return new FileInputStream(Uri.parse(path).getPath());
		}
		if (path.startsWith("/")) {
			return new FileInputStream(path);
		}
		return context.getAssets().open(path);
	}
}
