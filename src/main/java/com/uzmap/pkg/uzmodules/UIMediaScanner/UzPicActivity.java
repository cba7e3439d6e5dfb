/*
 * Builds the album picker. scan queries the media store once in onCreate, group splits the rows by
 * parent folder, and an "All" entry holding every row is put in front. The grid always renders the
 * list in shown, which show swaps in; the folder list's taps call show, and the toggle text opens
 * and closes that list. Taps on cells go through onCellClick, which edits chosen and redraws, so
 * bindCell can paint checks and dimming from chosen. show, bindCell and onCellClick are protected
 * so a subclass can change what the cells hold and what a tap does.
 */
package com.uzmap.pkg.uzmodules.UIMediaScanner;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The album screen: a grid of the device's photos and videos, newest first, and a folder switch.
 * Finish returns the chosen files, in the order chosen, in the extra "files".
 */
public class UzPicActivity extends Activity {
	/**
	 * This is both the first folder's name and the toggle's starting text.
	 */
	public static final String ALL_FOLDER = "All";
	/**
	 * Set first in onCreate from the Intent; every other method reads it.
	 */
	protected ConfigInfo config;
	/**
	 * Keeps tap order and is itself put into the result. FileInfo has no equals of its own, so
	 * contains and remove match by identity. This works across folders because group puts the same
	 * FileInfo objects into each folder's list as into the All list.
	 */
	protected final ArrayList<FileInfo> chosen = new ArrayList<FileInfo>();
	/**
	 * The list the grid draws; show replaces it by reference and does not copy it.
	 */
	protected List<FileInfo> shown = new ArrayList<FileInfo>();
	private List<FolderInfo> folders;
	private BaseAdapter gridAdapter;
	private int cellSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static ConfigInfo fields are not part of this extra; they keep whatever values were
		// last set on the class.
		config = (ConfigInfo) getIntent().getSerializableExtra(UIMediaAlbum.CONFIG_TAG);
		setContentView(UZResourcesIDFinder.getResLayoutID("uz_media_scanner_pic"));
		setupTitle(getWindow().getDecorView(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ArrayList itself goes into the extra as a Serializable, so its order is the
				// order of choosing.
				setResult(RESULT_OK, new Intent().putExtra("files", chosen));
				finish();
			}
		});
		GridView grid = findViewById(id("gridView1"));
		grid.setBackgroundColor(ConfigInfo.bgColor);
		grid.setNumColumns(config.col);
		// Cells are square: the screen width divided by the columns, for example 1080 / 4 = 270
		// px. The same size is the decode target for previews.
		cellSize = getResources().getDisplayMetrics().widthPixels / config.col;
		gridAdapter = new ListAdapter("uz_media_scanner_pic_item") {
			@Override
			public int getCount() {
				return shown.size();
			}

			@Override
			void bind(View view, int position) {
				// Square layout params are set on every bind, so recycled views stay square as
				// well.
				view.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
				bindCell(view, shown.get(position));
			}
		};
		grid.setAdapter(gridAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onCellClick(shown.get(position));
			}
		});

		// The All entry is added after group, so it never enters byDir. Its cover is the newest
		// file, or null when the store returned nothing.
		List<FileInfo> all = scan();
		folders = group(all);
		folders.add(0, folder(ALL_FOLDER, all.isEmpty() ? null : all.get(0).path, all));
		final ListView folderList = findViewById(id("centerList"));
		final TextView toggle = findViewById(id("toggle"));
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle only flips visibility; the folder list keeps its adapter and
				// contents.
				folderList.setVisibility(folderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		folderList.setAdapter(new ListAdapter("uz_media_scanner_pic_folder_item") {
			@Override
			public int getCount() {
				return folders.size();
			}

			@Override
			void bind(View view, int position) {
				// Every bind decodes the folder's cover again at cell size; no bitmap is kept
				// between binds.
				FolderInfo folder = folders.get(position);
				((ImageView) view.findViewById(id("img"))).setImageBitmap(
						Util.decodeSampledBitmapFromFile(folder.getFirstPath(), cellSize, cellSize));
				((TextView) view.findViewById(id("filename"))).setText(folder.getFolderName());
				((TextView) view.findViewById(id("filecount"))).setText(String.valueOf(folder.getContentList().size()));
			}
		});
		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hides the list, then shows the tapped folder's name and files. Chosen files stay
				// chosen, because chosen is not touched here.
				folderList.setVisibility(View.GONE);
				toggle.setText(folders.get(position).getFolderName());
				show(folders.get(position).getContentList());
			}
		});
		// The starting state is the All folder, whose list is the same object that scan returned.
		toggle.setText(ALL_FOLDER);
		show(all);
	}

	/**
	 * Views in these layouts are looked up by name through the engine's resource finder rather
	 * than through an R class.
	 */
	protected static int id(String name) {
		return UZResourcesIDFinder.getResIdID(name);
	}

	/** The title bar inside root: its colours, words and button backgrounds, and the two buttons' actions. */
	protected void setupTitle(View root, View.OnClickListener onCancel, View.OnClickListener onFinish) {
		root.findViewById(id("header")).setBackgroundColor(ConfigInfo.navi_bg);
		TextView title = root.findViewById(id("navi_title"));
		title.setText(config.navi_title);
		title.setTextColor(ConfigInfo.nav_text_color);
		setupButton(root.findViewById(id("back_txt")), ConfigInfo.cancel_title, ConfigInfo.cancel_color,
				ConfigInfo.cancelBgBitmap, onCancel);
		setupButton(root.findViewById(id("ok_txt")), ConfigInfo.finish_title, ConfigInfo.nav_text_color,
				ConfigInfo.finishBgBitmap, onFinish);
	}

	private void setupButton(TextView button, String text, int color, Bitmap bg, View.OnClickListener listener) {
		button.setText(text);
		button.setTextColor(color);
		// Without a bitmap, the background from the layout stays.
		if (bg != null) {
			button.setBackground(new BitmapDrawable(getResources(), bg));
		}
		button.setOnClickListener(listener);
	}

	/**
	 * The grid reads files live from here on, so later changes to that list show up on the next
	 * redraw.
	 */
	protected void show(List<FileInfo> files) {
		shown = files;
		gridAdapter.notifyDataSetChanged();
	}

	protected void bindCell(View cell, FileInfo file) {
		// Video or image is decided by MIME prefix. Videos take the store's thumbnail by id, while
		// images are decoded from their path at cell size.
		boolean video = file.mimeType.startsWith("video/");
		((ImageView) cell.findViewById(id("img"))).setImageBitmap(video
				? MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), file.imgId, MediaStore.Video.Thumbnails.MINI_KIND, null)
				: Util.decodeSampledBitmapFromFile(file.path, cellSize, cellSize));
		cell.findViewById(id("video")).setVisibility(video ? View.VISIBLE : View.GONE);
		boolean on = chosen.contains(file);
		// The dimming overlay shows only when the file is chosen and dimable is on.
		cell.findViewById(id("front")).setVisibility(on && config.dimable ? View.VISIBLE : View.GONE);
		ImageView mark = cell.findViewById(id("check"));
		// Bitmaps set in ConfigInfo take precedence; otherwise the bundled checkbox drawables are
		// used.
		Bitmap icon = on ? ConfigInfo.markOn : ConfigInfo.markOff;
		if (icon != null) {
			mark.setImageBitmap(icon);
		} else {
			mark.setImageResource(UZResourcesIDFinder.getResDrawableID(on ? "uz_checkbox_on" : "uz_checkbox_off"));
		}
		// mark_size is in dp: 20 at density 2.0 gives 40 px, and each margin is 40 / 4 = 10 px.
		int size = (int) (config.mark_size * getResources().getDisplayMetrics().density);
		String position = config.mark_position;
		// mark_position is read only by prefix and suffix. "bottom_left" gives BOTTOM|LEFT; any
		// value not starting with "top" is bottom, and any value not ending with "left" is right.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size,
				(position.startsWith("top") ? Gravity.TOP : Gravity.BOTTOM) | (position.endsWith("left") ? Gravity.LEFT : Gravity.RIGHT));
		params.setMargins(size / 4, size / 4, size / 4, size / 4);
		mark.setLayoutParams(params);
	}

	/** Chooses or unchooses the file; past max, taps on unchosen files do nothing. */
	protected void onCellClick(FileInfo file) {
		// remove returns true when the file was chosen, which unchooses it; otherwise the file is
		// added only while below the cap. Example with selectedMax 1: tap b adds it, tap a is
		// ignored, tap b removes it, tap a adds it.
		if (!chosen.remove(file) && chosen.size() < config.selectedMax) {
			chosen.add(file);
		}
		// Redraws every visible cell so checks and dimming follow chosen.
		gridAdapter.notifyDataSetChanged();
	}

	/** The media store's files of the configured type, newest first. */
	private List<FileInfo> scan() {
		// The type's MIME patterns; one pattern stands twice when the type is a single one.
		String[] patterns = { "image/%", "video/%" };
		// For "picture" the query matches image/% twice, and for "video" it matches video/% twice,
		// so the two-placeholder selection never changes shape.
		if (ConfigInfo.TYPE_IMAGE.equals(config.type)) {
			patterns[1] = patterns[0];
		} else if (ConfigInfo.TYPE_VIDEO.equals(config.type)) {
			patterns[0] = patterns[1];
		}
		// Queries the external Files table. It orders by DATE_ADDED descending, and ties by _ID
		// descending, so items added in the same second still come newest first.
		Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"),
				new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
						MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED },
				MediaStore.MediaColumns.MIME_TYPE + " like ? or " + MediaStore.MediaColumns.MIME_TYPE + " like ?", patterns,
				MediaStore.MediaColumns.DATE_ADDED + " desc, " + MediaStore.MediaColumns._ID + " desc");
		List<FileInfo> files = new ArrayList<FileInfo>();
		// A null cursor yields an empty list rather than an exception.
		while (cursor != null && cursor.moveToNext()) {
			FileInfo file = new FileInfo();
			// Column indexes 0 to 4 follow the projection order above.
			file.imgId = cursor.getLong(0);
			file.path = cursor.getString(1);
			file.mimeType = cursor.getString(2);
			file.size = cursor.getLong(3);
			// DATE_ADDED is in seconds; multiplying by 1000 gives the milliseconds that
			// FileInfo.time holds.
			file.time = cursor.getLong(4) * 1000;
			files.add(file);
		}
		if (cursor != null) {
			cursor.close();
		}
		return files;
	}

	/** The files grouped by the folder that holds them, in the order the folders first come. */
	private static List<FolderInfo> group(List<FileInfo> files) {
		// LinkedHashMap keeps first-seen order. Because the files arrive newest first, folders are
		// ordered by their newest file, and each folder's cover is its newest file.
		Map<String, FolderInfo> byDir = new LinkedHashMap<String, FolderInfo>();
		for (FileInfo file : files) {
			File dir = new File(file.path).getParentFile();
			// The key is the full parent path, so two folders with the same name in different
			// places stay apart; only the last path part is shown as the name.
			if (!byDir.containsKey(dir.getPath())) {
				byDir.put(dir.getPath(), folder(dir.getName(), file.path, new ArrayList<FileInfo>()));
			}
			byDir.get(dir.getPath()).getContentList().add(file);
		}
		return new ArrayList<FolderInfo>(byDir.values());
	}

	private static FolderInfo folder(String name, String firstPath, List<FileInfo> files) {
		FolderInfo folder = new FolderInfo();
		folder.setFolderName(name);
		folder.setFirstPath(firstPath);
		folder.setContentList(files);
		return folder;
	}

	/** An adapter whose rows are inflated from one layout and filled by bind. */
	abstract class ListAdapter extends BaseAdapter {
		private final int layout;

		ListAdapter(String layoutName) {
			layout = UZResourcesIDFinder.getResLayoutID(layoutName);
		}

		abstract void bind(View view, int position);

		@Override
		public Object getItem(int position) {
			// Nothing uses getItem: both click listeners index their own lists by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their old state, so bind must set every part of the row each
			// time, as bindCell does for image, video badge, overlay and mark.
			View view = convertView != null ? convertView : getLayoutInflater().inflate(layout, parent, false);
			bind(view, position);
			return view;
		}
	}
}
