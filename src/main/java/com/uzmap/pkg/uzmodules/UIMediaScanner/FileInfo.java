/*
 * Carries one media item from the album scan to the screen's result, and is Serializable so a list
 * of them fits in an Intent extra.
 */
package com.uzmap.pkg.uzmodules.UIMediaScanner;

import java.io.Serializable;

/**
 * One row of the media store: its id, file path, MIME type, size in bytes and time in ms.
 */
public class FileInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public long imgId;
	public String path;
	public String mimeType;
	public long size;
	public long time;
}
