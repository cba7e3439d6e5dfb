/*
 * Reuses the album grid to pick one image to crop. show puts a null entry first as the camera
 * cell, bindCell paints that cell and hides every check, and onCellClick starts a crop instead of
 * choosing. The camera path inserts an empty media-store row, asks a camera app to write into it,
 * and onActivityResult crops it on success or deletes the row otherwise. crop lays the crop view
 * over the grid in the same window; its finish saves the JPEG, shrinks it when compressSize asks,
 * and ends the screen with the crop's Uri.
 */
package com.uzmap.pkg.uzmodules.UIMediaScanner;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The crop screen: the album grid of images, with a camera cell first when withCamera; the image
 * tapped or taken is cropped at aspectX:aspectY and saved as a JPEG in UIMediaAlbum.CROP_PATH,
 * whose Uri comes back in UCrop.EXTRA_OUTPUT_URI.
 */
public class UzPicCropActivity extends UzPicActivity {
	/**
	 * The request code that onActivityResult matches for the camera.
	 */
	private static final int REQUEST_CAMERA = 1;
	/**
	 * The inserted row for the camera's photo, kept across the camera round trip; only the camera
	 * cell sets it.
	 */
	private Uri photo;

	@Override
	protected void show(List<FileInfo> files) {
		List<FileInfo> cells = new ArrayList<FileInfo>();
		// The null entry takes position 0, so with withCamera every file sits one position later
		// in the grid.
		if (config.withCamera) {
			// The camera cell.
			cells.add(null);
		}
		cells.addAll(files);
		super.show(cells);
	}

	@Override
	protected void bindCell(View cell, FileInfo file) {
		if (file == null) {
			((ImageView) cell.findViewById(id("img"))).setImageResource(UZResourcesIDFinder.getResDrawableID("uz_camera"));
			cell.findViewById(id("video")).setVisibility(View.GONE);
		} else {
			super.bindCell(cell, file);
		}
		// Checks are hidden for every cell, because a tap crops instead of choosing.
		cell.findViewById(id("check")).setVisibility(View.GONE);
	}

	@Override
	protected void onCellClick(FileInfo file) {
		// A file cell crops straight from its path as a file Uri.
		if (file != null) {
			crop(Uri.fromFile(new File(file.path)));
			return;
		}
		ContentValues values = new ContentValues();
		// The display name comes from the current milliseconds, and the MIME type marks it as a
		// JPEG for the store.
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
		photo = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// EXTRA_OUTPUT makes the camera app write the full photo into the inserted row.
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photo),
				REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result for the camera request, such as a cancel, deletes the empty row so it
		// does not stay in the store; other request codes are ignored.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			crop(photo);
		} else if (requestCode == REQUEST_CAMERA) {
			getContentResolver().delete(photo, null, null);
		}
	}

	/** Shows the crop screen over the grid; its cancel goes back to the grid, its finish saves the crop. */
	private void crop(Uri source) {
		// Inflated with no parent and added with addContentView, so it covers the grid in the same
		// window; removing it shows the grid unchanged.
		final View box = getLayoutInflater().inflate(UZResourcesIDFinder.getResLayoutID("ucrop_activity_photobox"), null);
		addContentView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		final GestureCropImageView image = ((UCropView) box.findViewById(id("ucrop"))).getCropImageView();
		// The cast comes before the division, so 16:9 gives about 1.78 instead of integer 1.
		image.setTargetAspectRatio((float) config.aspectX / config.aspectY);
		// Named by the current milliseconds inside CROP_PATH; it is passed as the crop's output
		// Uri below.
		final File out = new File(UIMediaAlbum.CROP_PATH, System.currentTimeMillis() + ".jpg");
		try {
			// A failure to load the image is only printed.
			image.setImageUri(source, Uri.fromFile(out));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reuses setupTitle with the box as root, so the crop layout's own bar gets the same
		// colours, titles and bitmaps.
		setupTitle(box, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ViewGroup) box.getParent()).removeView(box);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the crop as JPEG quality 90 through the callback. A failure is only
				// printed and leaves the screen open.
				image.cropAndSaveImage(Bitmap.CompressFormat.JPEG, 90, new BitmapCropCallback() {
					@Override
					public void onBitmapCropped(Uri resultUri, int imageWidth, int imageHeight) {
						// compress runs before the result is set, so the Uri handed back already
						// points to the smaller bytes.
						compress(out);
						setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, resultUri));
						finish();
					}

					@Override
					public void onCropFailure(Throwable t) {
						t.printStackTrace();
					}
				});
			}
		});
	}

	/** Re-encodes the file to fit in compressSize KB when it is larger. */
	private void compress(File file) {
		// compressSize is in KB, and 1024L keeps the product in long. For example, 5 re-encodes
		// any file over 5120 bytes, while 0 or less skips compression.
		if (config.compressSize > 0 && file.length() > config.compressSize * 1024L) {
			try {
				// Overwrites the crop file in place with the re-encoded bytes from
				// Util.compressImg.
				Util.write(file, Util.compressImg(BitmapFactory.decodeFile(file.getPath()), config.compressSize));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
