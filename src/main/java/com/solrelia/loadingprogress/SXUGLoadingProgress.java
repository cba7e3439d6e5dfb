/*
 * Shows a loading dialog to the page's script: a center image with a ring image that spins around
 * it. Both images are read from the widget's image folder. jsmethod_showProgress reads the
 * caller's options and passes them to createProgresDialog, which builds and shows the dialog. All
 * methods share the single progressDialog field: jsmethod_closeProgress and onClean dismiss
 * whatever dialog it holds, and each new show replaces it.
 */
package com.solrelia.loadingprogress;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.IOException;
import java.io.InputStream;

public class SXUGLoadingProgress extends UZModule {
	public SXUGLoadingProgress(UZWebView webView) {
		super(webView);
	}

	/**
	 * Holds the most recently created dialog. It stays null until the first show, which is why
	 * every dismiss path checks it first.
	 */
	private Dialog progressDialog;

	@SuppressLint("HandlerLeak")
	@UzJavascriptMethod
	public void jsmethod_showProgress(final UZModuleContext moduleContext) {
		// Defaults are: the back key can cancel, the full theme is used, and there is no
		// auto-close. Each default is replaced only when the caller passes a non-null value.
		boolean back = true;
		boolean model = true;
		int delayToClose = 0;
		if (!moduleContext.isNull("delayToClose")) {
			delayToClose = moduleContext.optInt("delayToClose");
		}
		if (!moduleContext.isNull("model")) {
			model = moduleContext.optBoolean("model");
		}
		if (!moduleContext.isNull("back")) {
			back = moduleContext.optBoolean("back");
		}
		createProgresDialog(back, model);
		// delayToClose is in seconds, so a value of 3 schedules a UI-thread dismissal after 3000
		// ms. A value of zero or less leaves the dialog open until closeProgress or onClean.
		if (delayToClose > 0) {
			// The timer closes the dialog made by this call, never one that a later call shows.
			final Dialog dialog = progressDialog;
			runOnUiThreadDelay(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			}, delayToClose * 1000);
		}
	}

	@UzJavascriptMethod
	public void jsmethod_closeProgress(final UZModuleContext moduleContext) {
		// The dismissal is posted to the UI thread. If no dialog was ever created, the null check
		// makes the call do nothing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		});
	}

	/**
	 * 取消按钮返回true,执行back
	 * 
	 * @param back
	 */
	public void createProgresDialog(boolean back, boolean isfull) {
		// The caller's "model" flag arrives here as isfull. The "_light" style is used unless
		// isfull is true.
		int themeID = UZResourcesIDFinder.getResStyleID("vwow_dialog_progress_light");
		if (isfull)
			themeID = UZResourcesIDFinder.getResStyleID("vwow_dialog_progress");
		// A dialog still showing from an earlier call is closed before the field is replaced.
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = new Dialog(mContext, themeID);
		progressDialog.setCanceledOnTouchOutside(true);
		// setCancelable runs after setCanceledOnTouchOutside, so the back flag is the last setting
		// that decides whether the dialog can be cancelled.
		progressDialog.setCancelable(back);
		progressDialog.setContentView(UZResourcesIDFinder.getResLayoutID("vwow_progress_content"));
		// A pivot of 0.5/0.5 relative to the view turns the ring around its own center. It makes
		// one full turn per 1200 ms at constant speed and repeats until the dialog goes away.
		RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		rotateAnimation.setDuration(1200L);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		// These lookups need setContentView to have run first, and the layout must contain views
		// with ids "centerimg" and "progress".
		ImageView centerImage = progressDialog.findViewById(UZResourcesIDFinder.getResIdID("centerimg"));
		ImageView progressImage = progressDialog.findViewById(UZResourcesIDFinder.getResIdID("progress"));
		// If an image cannot be read, getBitmap returns null and that view shows no image. The
		// dialog still opens.
		Bitmap centerBitmap = getBitmap(makeRealPath("widget://image/image_loading.png"));
		Bitmap progressBitmap = getBitmap(makeRealPath("widget://image/image_loading_circel.png"));
		Log.d("path", makeRealPath("widget://image/image_loading.png"));

		centerImage.setImageBitmap(centerBitmap);
		progressImage.setImageBitmap(progressBitmap);
		progressImage.startAnimation(rotateAnimation);
		progressDialog.show();
	}

	/**
	 * Returns null for an empty path or when opening the stream throws an IOException. Otherwise
	 * it returns whatever BitmapFactory decodes. The stream is closed whenever it was opened.
	 */
	public static Bitmap getBitmap(String path) {
		Bitmap mBitmap = null;
		InputStream input = null;

		if (!TextUtils.isEmpty(path)) {
			try {
				input = UZUtility.guessInputStream(path);
				mBitmap = BitmapFactory.decodeStream(input);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mBitmap;
	}

	@Override
	protected void onClean() {
		super.onClean();
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@SuppressLint("NewApi")
	public static int[] getScreenSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = 0;
		int height = 0;
		// On API 13 and later the size comes from Display.getSize. Older versions use getWidth and
		// getHeight. The result is {width, height} in pixels.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		} else {
			width = display.getWidth();
			height = display.getHeight();
		}
		return new int[] { width, height };
	}
}
