/*
 * Exercises UIMediaAlbum's wopenAlbum and wclipImage end to end. Media is seeded into the store,
 * the module is called by reflection as the page would call it, and the started screen is opened
 * and driven by taps and title-bar presses. The result is then handed back, so the module's
 * callback lands in callbacks. Assertions read the JSON the page gets, photoPaths or clipPath with
 * size, and the files those paths point to. Loading and saving a crop finish asynchronously, so
 * await polls while advancing the main looper.
 */
package com.uzmap.pkg.uzmodules.UIMediaScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.sytatro.hailunwang.Example;
import com.sytatro.hailunwang.R;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.yalantis.ucrop.view.UCropView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaStore;

@RunWith(RobolectricTestRunner.class)
public class UIMediaAlbumTest {
	/**
	 * Every callback JSON the module sends, in arrival order.
	 */
	private final List<JSONObject> callbacks = new ArrayList<JSONObject>();
	private Example.Host host;
	private UIMediaAlbum album;

	@Before
	public void setUp() {
		host = Example.host();
		album = new UIMediaAlbum(host.webView);
	}

	/** A JPEG photo of w x h pixels: a gradient with some noise. */
	private static byte[] jpeg(int w, int h) {
		// Seeded by width, so the same size always yields the same bytes.
		Random random = new Random(w);
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; i++) {
			// Red rises with the column, green with the row, and blue is noise from 0 to 63. For
			// w=40, h=30, pixel 41 is column 1, row 1: red 255/40 = 6 and green 255/30 = 8.
			pixels[i] = 0xFF000000 | (i % w * 255 / w) << 16 | (i / w * 255 / h) << 8 | random.nextInt(64);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	private <T extends Activity> T open(String method, String params) throws Exception {
		UZModuleContext context = new UZModuleContext(new JSONObject(params), callbacks::add);
		// Calls the module method by name with params, then opens the screen it started.
		UIMediaAlbum.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(album, context);
		return Example.openStarted(host);
	}

	private static AdapterView<?> list(Activity screen, int id) {
		return (AdapterView<?>) screen.findViewById(id);
	}

	private static void tap(Activity screen, int list, int... positions) {
		for (int position : positions) {
			// The view is null because both grid and folder listeners use only the position.
			list(screen, list).performItemClick(null, position, position);
		}
	}

	/** Presses a title bar button of the view and hands the screen's result to the page. */
	private void press(Activity screen, View bar, int button) {
		bar.findViewById(button).performClick();
		// Only a finishing screen has a result to hand back; a cancel on the crop box keeps the
		// screen open.
		if (screen.isFinishing()) {
			Example.returnResult(host, screen);
		}
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms real sleep plus 20 ms of looper time. On timeout it returns
		// quietly and leaves the failure to the next assertion.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private JSONArray chosen(String params, int... positions) throws Exception {
		Activity screen = open("wopenAlbum", params);
		tap(screen, R.id.gridView1, positions);
		press(screen, screen.getWindow().getDecorView(), R.id.ok_txt);
		// Finish must produce exactly one callback.
		assertEquals(1, callbacks.size());
		return callbacks.get(0).getJSONArray("photoPaths");
	}

	@Test
	public void wopenAlbumHandsThePageTheChosenFiles() throws Exception {
		String first = Example.addMedia("a.jpg", jpeg(40, 30));
		Example.addMedia("b.jpg", jpeg(40, 30));
		String third = Example.addMedia("c.jpg", jpeg(40, 30));
		// The grid is newest first, so position 0 is c and position 2 is a; the answer keeps tap
		// order.
		JSONArray paths = chosen("{\"max\": 2}", 0, 2);
		assertEquals(2, paths.length());
		// Newest first on the screen, in the order chosen in the answer.
		assertEquals(third, paths.getJSONObject(0).getString("orginalPath"));
		assertEquals(first, paths.getJSONObject(1).getString("basicPath"));
		// size is the original file's length in bytes.
		assertEquals(new File(first).length(), paths.getJSONObject(1).getLong("size"));
	}

	@Test
	public void tapsPastMaxAreIgnoredUntilOneIsUnchosen() throws Exception {
		String first = Example.addMedia("a.jpg", jpeg(40, 30));
		Example.addMedia("b.jpg", jpeg(40, 30));
		Example.addMedia("c.jpg", jpeg(40, 30));
		// b chosen, a ignored, b unchosen, a chosen.
		JSONArray paths = chosen("{\"max\": 1}", 1, 2, 1, 2);
		assertEquals(1, paths.length());
		assertEquals(first, paths.getJSONObject(0).getString("orginalPath"));
	}

	@Test
	public void largeImagesComeBackCompressedAndVideosWithAThumbnail() throws Exception {
		// Gives the video a thumbnail bitmap so its cell and its basicPath can be made.
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		String large = Example.addMedia("large.jpg", jpeg(800, 600));
		String small = Example.addMedia("small.jpg", jpeg(40, 30));
		Example.addMedia("clip.mp4", new byte[100]);
		// Newest first, positions 0, 1, 2 are clip, small and large. With compress at 100 KB, only
		// the large image gets a compressed copy.
		JSONArray paths = chosen("{\"compress\": 100}", 0, 1, 2);
		String thumb = paths.getJSONObject(0).getString("basicPath");
		assertTrue(thumb.startsWith(UIMediaAlbum.THUMB_PATH));
		assertNotNull(BitmapFactory.decodeFile(thumb));
		assertEquals(small, paths.getJSONObject(1).getString("basicPath"));
		assertTrue(new File(large).length() > 100 * 1024);
		File compressed = new File(paths.getJSONObject(2).getString("basicPath"));
		assertEquals(new File(UIMediaAlbum.PRE_IMG_PATH), compressed.getParentFile());
		assertTrue(compressed.length() <= 100 * 1024);
	}

	@Test
	public void typeAndFoldersChooseWhatTheGridShows() throws Exception {
		String image = Example.addMedia("a.jpg", jpeg(40, 30));
		String video = Example.addMedia("clip.mp4", new byte[100]);
		// "picture" leaves the video out of the grid.
		UzPicActivity screen = open("wopenAlbum", "{\"type\": \"picture\"}");
		assertEquals(1, screen.shown.size());
		assertEquals(image, screen.shown.get(0).path);
		screen = open("wopenAlbum", "{}");
		assertEquals(2, screen.shown.size());
		// All, then the video's folder, then the image's.
		assertEquals(3, list(screen, R.id.centerList).getCount());
		// Position 1 is the video's folder, because the video was added last and folders follow
		// their newest file.
		tap(screen, R.id.centerList, 1);
		assertEquals(1, screen.shown.size());
		assertEquals(video, screen.shown.get(0).path);
	}

	@Test
	public void cancelGivesNoCallbackAndClosingThePageClearsTheBitmaps() throws Exception {
		Example.addMedia("a.jpg", jpeg(40, 30));
		// cancelBg is loaded into the static ConfigInfo.cancelBgBitmap when the screen opens.
		Activity screen = open("wopenAlbum", "{\"nav\": {\"cancelBg\": \"widget://image/image_loading.png\"}}");
		tap(screen, R.id.gridView1, 0);
		press(screen, screen.getWindow().getDecorView(), R.id.back_txt);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertTrue(callbacks.isEmpty());
		assertNotNull(ConfigInfo.cancelBgBitmap);
		// Destroying the page must release the static bitmaps.
		host.webView.destroy();
		assertNull(ConfigInfo.cancelBgBitmap);
	}

	/** Finishes the crop screen showing on screen; gives the crop's width, height and bytes. */
	private int[] crop(UzPicCropActivity screen) throws Exception {
		View box = screen.findViewById(R.id.ucrop_photobox);
		UCropView view = (UCropView) box.findViewById(R.id.ucrop);
		// Waits until the crop view has loaded its image before pressing finish.
		await(() -> view.getCropImageView().getDrawable() != null);
		press(screen, box, R.id.ok_txt);
		// Saving is asynchronous, so this waits until the screen finishes.
		await(screen::isFinishing);
		Example.returnResult(host, screen);
		// The newest callback, since one test may crop more than once.
		JSONObject clip = callbacks.get(callbacks.size() - 1);
		File file = new File(clip.getString("clipPath"));
		assertEquals(new File(UIMediaAlbum.CROP_PATH), file.getParentFile());
		assertEquals(file.length(), clip.getLong("size"));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the bounds of the saved crop.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		assertTrue(options.outWidth > 0);
		return new int[] { options.outWidth, options.outHeight, (int) file.length() };
	}

	@Test
	public void wclipImageHandsThePageTheCrop() throws Exception {
		Example.addMedia("a.jpg", jpeg(800, 600));
		UzPicCropActivity screen = open("wclipImage", "{\"aspectX\": 1, \"aspectY\": 1}");
		tap(screen, R.id.gridView1, 0);
		int[] size = crop(screen);
		// 1:1 must give a square crop.
		assertEquals(size[0], size[1]);
		screen = open("wclipImage", "{\"aspectX\": 16, \"aspectY\": 9}");
		tap(screen, R.id.gridView1, 0);
		size = crop(screen);
		// 16:9 within 0.02, which allows for rounding to whole pixels.
		assertEquals(16 / 9f, size[0] / (float) size[1], 0.02f);
	}

	@Test
	public void withcameraCropsTheCamerasPhotoAndCompressLimitsTheSize() throws Exception {
		Example.addMedia("a.jpg", jpeg(40, 30));
		UzPicCropActivity screen = open("wclipImage", "{\"withcamera\": true, \"compress\": 5}");
		// One camera cell plus the one image.
		assertEquals(2, list(screen, R.id.gridView1).getCount());
		tap(screen, R.id.gridView1, 0);
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the photo into the inserted row as the camera app would.
		try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(photo)) {
			out.write(jpeg(800, 600));
		}
		// Delivers RESULT_OK straight to the crop screen, which crops the photo.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		int[] size = crop(screen);
		// The default aspect is 1:1, so the camera photo's crop is square.
		assertEquals(size[0], size[1]);
		// Without compress, this crop takes about 8 KB.
		assertTrue(size[2] <= 5 * 1024);
	}

	@Test
	public void cancelOnTheCropScreenGoesBackToTheGridAndOnTheGridGivesNoCallback() throws Exception {
		Example.addMedia("a.jpg", jpeg(40, 30));
		UzPicCropActivity screen = open("wclipImage", "{}");
		tap(screen, R.id.gridView1, 0);
		// Cancel on the crop box removes only the box, leaving the grid screen open.
		press(screen, screen.findViewById(R.id.ucrop_photobox), R.id.back_txt);
		assertNull(screen.findViewById(R.id.ucrop_photobox));
		// Cancel on the grid ends the screen with no callback.
		press(screen, screen.getWindow().getDecorView(), R.id.back_txt);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertTrue(callbacks.isEmpty());
	}
}
