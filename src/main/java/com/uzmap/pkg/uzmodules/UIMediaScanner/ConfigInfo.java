/*
 * Holds what the album and crop screens read. Per-call options travel inside the starting Intent
 * as a serialized instance. Colours, titles and the button and mark bitmaps sit in static fields
 * that the screens read directly, so a value set there is seen by every screen that opens
 * afterwards.
 */
package com.uzmap.pkg.uzmodules.UIMediaScanner;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * The album and crop screens' parameters. The static fields are shared by every call and are not
 * serialized with the rest.
 */
public class ConfigInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TYPE_IMAGE = "picture";
	public static final String TYPE_VIDEO = "video";

	/**
	 * Colours are packed ARGB ints; every default here is fully opaque.
	 */
	public static int bgColor = 0xFFFFFFFF;
	public static String cancel_title = "Cancel";
	public static String finish_title = "Finish";
	public static int nav_text_color = 0xFFFFFFFF;
	public static int cancel_color = 0xFFFFFFFF;
	public static int navi_bg = 0xFF1E1E1E;
	public static Bitmap finishBgBitmap;
	public static Bitmap cancelBgBitmap;
	public static Bitmap navBgBitmap;
	public static Bitmap markOn;
	public static Bitmap markOff;

	/**
	 * Only TYPE_IMAGE and TYPE_VIDEO narrow the album scan; "all" or any other value shows both
	 * images and videos.
	 */
	public String type = "all";
	public int col = 4;
	/**
	 * The cap on chosen files; once it is reached, taps on unchosen cells are ignored.
	 */
	public int selectedMax = 9;
	public String navi_title = "Album";
	public String mark_position = "bottom_left";
	public int mark_size = 20;
	public boolean dimable = true;
	public boolean crop;
	public boolean withCamera;
	public int compressSize;
	public int aspectX = 1;
	public int aspectY = 1;
}
