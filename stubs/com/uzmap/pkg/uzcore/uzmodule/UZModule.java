// Stand-in for the hybrid app engine that hosts these modules: the base class of a native module.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;

public abstract class UZModule {
	private static final String WIDGET = "widget://";
	protected Context mContext;
	private final UZWebView mWebView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public UZModule(UZWebView webView) {
		mWebView = webView;
		mContext = webView.getActivity();
		webView.addCleaner(this::onClean);
	}

	public Context getContext() {
		return mContext;
	}

	/** widget://x is the app's assets/widget/x; other paths are returned as they are. */
	public String makeRealPath(String path) {
		if (path != null && path.startsWith(WIDGET)) {
			return "file:///android_asset/widget/" + path.substring(WIDGET.length());
		}
		return path;
	}

	public void runOnUiThread(Runnable action) {
		mHandler.post(action);
	}

	public void runOnUiThreadDelay(Runnable action, long delayMillis) {
		mHandler.postDelayed(action, delayMillis);
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		mWebView.startActivityForResult(this, intent, requestCode);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	protected void onClean() {
	}
}
