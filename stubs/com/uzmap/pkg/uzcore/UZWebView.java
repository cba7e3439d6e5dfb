// Stand-in for the hybrid app engine that hosts these modules: the page's web view, made by the
// host with its Activity. It hands an activity result to the module that started the activity,
// and cleans every module when the page closes (destroy).
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import java.util.ArrayList;
import java.util.List;

public class UZWebView extends WebView {
	private final Activity mActivity;
	private final List<Runnable> mCleaners = new ArrayList<Runnable>();
	private UZModule mResultModule;

	public UZWebView(Activity activity) {
		super(activity);
		mActivity = activity;
		UZResourcesIDFinder.sContext = activity.getApplicationContext();
	}

	public Activity getActivity() {
		return mActivity;
	}

	public void addCleaner(Runnable cleaner) {
		mCleaners.add(cleaner);
	}

	public void startActivityForResult(UZModule module, Intent intent, int requestCode) {
		mResultModule = module;
		mActivity.startActivityForResult(intent, requestCode);
	}

	/** The host Activity calls this from its own onActivityResult. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mResultModule != null) {
			mResultModule.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void destroy() {
		for (Runnable cleaner : mCleaners) {
			cleaner.run();
		}
		super.destroy();
	}
}
