// Stand-in for the hybrid app engine that hosts these modules: finds the app's resource ids by
// type and name.
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZResourcesIDFinder {
	static Context sContext;

	public static Context getContext() {
		return sContext;
	}

	private static int find(String name, String type) {
		return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
	}

	public static int getResStyleID(String name) {
		return find(name, "style");
	}

	public static int getResLayoutID(String name) {
		return find(name, "layout");
	}

	public static int getResIdID(String name) {
		return find(name, "id");
	}

	public static int getResDrawableID(String name) {
		return find(name, "drawable");
	}
}
