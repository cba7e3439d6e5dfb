/*
 * Also serves the other tests as a shared kit. host builds a started page, addMedia seeds the
 * media store, and openStarted and returnResult play the system's part in starting a screen for a
 * result and delivering that result back. The order is host, then the module call, then
 * openStarted, then returnResult once the screen finishes. openStarted only peeks at the host's
 * started intent, so it is still there for returnResult to take.
 */
package com.sytatro.hailunwang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: does the engine's part and no more. A plain Activity hosts a UZWebView; the module
 * -Dmodule is made by its class name; each file in -Dmedia goes into the device's media store;
 * jsmethod_-Dmethod is called with -Dparams; a screen that the module starts is opened, and the
 * screen or dialog then showing is drawn to target/example.png; every callback is printed as JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	/** The page's Activity: it hosts the web view, hands it activity results and closes it with the page. */
	public static class Host extends Activity {
		/**
		 * Public so modules and tests can be built on it and destroy it.
		 */
		public UZWebView webView;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			webView = new UZWebView(this);
			setContentView(webView);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Forwards screen results to the page, so a module gets them through the web view as
			// it would in the engine.
			webView.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		protected void onDestroy() {
			// Destroying the page along with the activity closes whatever the modules tied to it.
			webView.destroy();
			super.onDestroy();
		}
	}

	public static Host host() {
		// setup runs create, start and resume, so the page is live when returned.
		return Robolectric.buildActivity(Host.class).setup().get();
	}

	/** Adds a file to the device's media store, as a camera or a download would; returns its path. */
	public static String addMedia(String name, byte[] data) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The MIME type is guessed from the extension, for example "a.jpg" gives image/jpeg.
		String mimeType = URLConnection.guessContentTypeFromName(name);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		values.put(MediaStore.MediaColumns.SIZE, data.length);
		// Videos go into the video table and everything else into the images table, chosen by MIME
		// prefix.
		Uri uri = resolver.insert(mimeType.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
				: MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The bytes are written through the resolver, so the store's own file holds them.
		try (OutputStream out = resolver.openOutputStream(uri)) {
			out.write(data);
		}
		// The path is read back because the store picks where the file goes.
		try (Cursor cursor = resolver.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
			cursor.moveToFirst();
			return cursor.getString(0);
		}
	}

	/** Opens the screen that the host was last asked to start, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T openStarted(Host host) throws Exception {
		// peek leaves the intent queued, so returnResult can later take it with its request code.
		Intent intent = shadowOf(host).peekNextStartedActivityForResult().intent;
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// The screen is built with the same intent, so it sees the extras the module put in.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Hands a finished screen's result back to the host, as the system would. */
	public static void returnResult(Host host, Activity screen) {
		ShadowActivity shadow = shadowOf(screen);
		// getNextStartedActivityForResult takes the queued intent. receiveResult then delivers the
		// code and data to Host.onActivityResult, which forwards them to the web view.
		shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, shadow.getResultCode(),
				shadow.getResultIntent());
	}

	@Test
	public void run() throws Exception {
		Host host = host();
		String media = System.getProperty("media");
		// -Dmedia is optional; only files whose name guesses to an image or video type are added.
		if (media != null) {
			for (File file : new File(media).listFiles()) {
				String type = URLConnection.guessContentTypeFromName(file.getName());
				if (type != null && type.matches("(image|video)/.*")) {
					addMedia(file.getName(), Files.readAllBytes(file.toPath()));
				}
			}
		}
		// The module is built by reflection through its constructor that takes a UZWebView.
		UZModule module = (UZModule) Class.forName(System.getProperty("module")).getConstructor(UZWebView.class)
				.newInstance(host.webView);
		UZModuleContext context = new UZModuleContext(new JSONObject(System.getProperty("params", "{}")),
				ret -> System.out.println(ret));
		module.getClass().getMethod("jsmethod_" + System.getProperty("method"), UZModuleContext.class)
				.invoke(module, context);
		// Runs posted main-thread work before deciding what to draw.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = host.getWindow().getDecorView();
		// A started screen takes precedence over a showing dialog, which takes precedence over the
		// page itself.
		if (shadowOf(host).peekNextStartedActivityForResult() != null) {
			screen = openStarted(host).getWindow().getDecorView();
		} else if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			screen = dialog.getWindow().getDecorView();
		}
		// Idles again so the newly opened screen's posted work settles before drawing.
		shadowOf(Looper.getMainLooper()).idle();
		// The bitmap matches the chosen view's laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/example.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
