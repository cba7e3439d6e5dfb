/*
 * Drives SXUGLoadingProgress's showProgress and closeProgress through a real host page under
 * Robolectric, and checks the dialog that appears. The tests cover its two images, the spinner's
 * rotation, dimming, the cancel rules, timed close, closing with the page, and screen size in
 * pixels. show passes JSON params as the page would and picks up the newest dialog Robolectric
 * recorded. The main looper is idled after closing so queued main-thread work runs before the
 * checks.
 */
package com.solrelia.loadingprogress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.sytatro.hailunwang.Example;
import com.sytatro.hailunwang.R;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SXUGLoadingProgressTest {
	private Example.Host host;
	private SXUGLoadingProgress module;

	@Before
	public void setUp() {
		// Each test gets a fresh page and module, so dialogs from other tests do not carry over.
		host = Example.host();
		module = new SXUGLoadingProgress(host.webView);
	}

	private Dialog show(String params) throws Exception {
		// The callback is null because these tests check only the dialog.
		module.jsmethod_showProgress(new UZModuleContext(new JSONObject(params), null));
		return ShadowDialog.getLatestDialog();
	}

	private static int width(Dialog dialog, int id) {
		// Identifies which image a view shows by the pixel width of its bitmap.
		return ((BitmapDrawable) ((ImageView) dialog.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void showProgressShowsTheSpinnerAndCloseProgressClosesIt() throws Exception {
		Dialog dialog = show("{}");
		assertTrue(dialog.isShowing());
		// image_loading.png is 64 pixels wide, image_loading_circel.png 96.
		assertEquals(64, width(dialog, R.id.centerimg));
		assertEquals(96, width(dialog, R.id.progress));
		// The outer ring is the part that spins.
		assertTrue(dialog.findViewById(R.id.progress).getAnimation() instanceof RotateAnimation);
		module.jsmethod_closeProgress(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void showingAgainLeavesNoEarlierDialogThatCloseProgressMisses() throws Exception {
		// Two shows followed by one close must close both, so showing again cannot leave the first
		// dialog open with nothing left to close it.
		Dialog first = show("{}");
		Dialog second = show("{}");
		module.jsmethod_closeProgress(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(first.isShowing());
		assertFalse(second.isShowing());
	}

	@Test
	public void modelDimsWhatIsBehindAndTheLightStyleDoesNot() throws Exception {
		// The default dims what is behind the dialog; "model": false leaves the dim flag clear.
		assertTrue((show("{}").getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
		assertEquals(0, show("{\"model\": false}").getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Test
	public void backFalseKeepsItOpenOnBackAndOutsideTaps() throws Exception {
		// An outside touch at -500,-500, well away from the dialog's window.
		MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -500, -500, 0);
		Dialog fixed = show("{\"back\": false}");
		// With "back": false, neither the back key nor the outside tap closes it.
		fixed.onBackPressed();
		fixed.onTouchEvent(outside);
		assertTrue(fixed.isShowing());
		Dialog cancelable = show("{}");
		// The default closes on an outside tap.
		cancelable.onTouchEvent(outside);
		assertFalse(cancelable.isShowing());
		cancelable = show("{\"back\": true}");
		// "back": true closes on the back key.
		cancelable.onBackPressed();
		assertFalse(cancelable.isShowing());
	}

	@Test
	public void delayToCloseClosesItAfterThatManySeconds() throws Exception {
		// delayToClose is in seconds, so 2 means 2000 ms: the dialog is still open at 1999 ms and
		// closed at 2000 ms.
		Dialog dialog = show("{\"delayToClose\": 2}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertTrue(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void closingThePageDismissesTheDialog() throws Exception {
		Dialog dialog = show("{}");
		// Destroying the web view alone must close the dialog, without any closeProgress call.
		host.webView.destroy();
		assertFalse(dialog.isShowing());
	}

	@Test
	@Config(qualifiers = "w400dp-h700dp-xhdpi")
	public void getScreenSizeGivesPixels() {
		assertArrayEquals(new int[] { 800, 1400 }, SXUGLoadingProgress.getScreenSize(host));
	}
}
