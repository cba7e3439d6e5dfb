package com.uzmap.pkg.uzmodules.UIMediaScanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defaults for thumbnail size and for the bounds used when large images are decoded before
 * recompression.
 */
public class UIMediaAlbum extends UZModule {
	public static final String CONFIG_TAG = "configData";
	private ArrayList<FileInfo> allScanFileList;
	public int thumbWidth = 100 ;
	public int thumbHeight = 100 ;
	/**
	 * The constructor sets these static paths, and every new instance overwrites them for all
	 * users of the class.
	 */
	public static String THUMB_PATH;
	public static String CROP_PATH;
	public static String PRE_IMG_PATH;
	public static int PRE_IMG_W = 600;
	public static int PRE_IMG_H = 800;
	
	/**
	 * REQUEST_CROP has the same value as REQUEST_CODE, 0x100. A result arriving with that code is
	 * therefore checked by both branches of onActivityResult.
	 */
	public static final int REQUEST_CODE = 0x100;
	public static final int REQUEST_CROP = 0x100;
	public static final int RESULT_CODE = 0x101;
	public static final String TAG = UIMediaAlbum.class.getSimpleName();
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Each open or clip call stores its context here, and onActivityResult replies through it. A
	 * later call replaces it, so only the latest caller receives the reply. creatRetJSON also
	 * reads "compress" from it.
	 */
	private UZModuleContext mModuleContext;

	public UIMediaAlbum(UZWebView webView){
		super(webView);
		// The three cache subfolders are created if they are missing, so that later compressed,
		// cropped and thumbnail files have a directory to be written into.
		String CACHE_PATH  = FileUtil.getSaveDir(mContext);
		THUMB_PATH = CACHE_PATH+"/thumbnails_for_me";
		PRE_IMG_PATH = CACHE_PATH+"/compressimg_for_me";
		CROP_PATH = CACHE_PATH+"/cropimg_for_me";
		if (!new File(THUMB_PATH).exists()) {
			new File(THUMB_PATH).mkdirs();
		}
		if (!new File(PRE_IMG_PATH).exists()) {
			new File(PRE_IMG_PATH).mkdirs();
		}
		if (!new File(CROP_PATH).exists()) {
			new File(CROP_PATH).mkdirs();
		}
		
	}

	@UzJavascriptMethod
	public void jsmethod_wopenAlbum(UZModuleContext moduleContext){
		this.mModuleContext = moduleContext;
		// Per-call settings go into this serialized config. Colors, titles and bitmaps are written
		// to static ConfigInfo fields instead, so they stay in effect for later calls that leave
		// them out.
		ConfigInfo config = new ConfigInfo();
		if (!moduleContext.isNull("type")) {
			config.type = moduleContext.optString("type");
		}
		if (!moduleContext.isNull("bg")) {
			ConfigInfo.bgColor = UZUtility.parseCssColor(moduleContext.optString("bg"));
		}

		if (!moduleContext.isNull("column")) {
			config.col = moduleContext.optInt("column");
		}
		if (!moduleContext.isNull("max")) {
			config.selectedMax = moduleContext.optInt("max");
		}

		JSONObject navObj = moduleContext.optJSONObject("nav");
		if (navObj != null) {
			if (!navObj.isNull("title")) {
				config.navi_title = navObj.optString("title");
			}
			if (!navObj.isNull("cancelText")) {
				ConfigInfo.cancel_title = navObj.optString("cancelText");
			}
			if (!navObj.isNull("finishText")) {
				ConfigInfo.finish_title = navObj.optString("finishText");
			}
			if (!navObj.isNull("stateColor")) {
				ConfigInfo.nav_text_color = UZUtility.parseCssColor(navObj.optString("stateColor"));
			}
			if (!navObj.isNull("cancelColor")) {
				ConfigInfo.cancel_color = UZUtility.parseCssColor(navObj.optString("cancelColor"));
			}
			if (!navObj.isNull("bg")) {
				ConfigInfo.navi_bg = UZUtility.parseCssColor(navObj.optString("bg"));
			}
			if (!navObj.isNull("finishBg")) {
				// The image path is turned into a real path by makeRealPath and decoded. A path
				// that cannot be read leaves the field null.
				ConfigInfo.finishBgBitmap = getBitmap(makeRealPath(navObj.optString("finishBg")));
			}
			if (!navObj.isNull("cancelBg")) {
				ConfigInfo.cancelBgBitmap = getBitmap(makeRealPath(navObj.optString("cancelBg")));
			}
		}

		// The optional "mark" object sets the selection marker's position, on and off icons, size
		// and dim flag.
		JSONObject markObj = moduleContext.optJSONObject("mark");
		if (markObj != null) {
			if (!markObj.isNull("position")) {
				config.mark_position = markObj.optString("position");
			}
			if (!markObj.isNull("icon_on")) {
				ConfigInfo.markOn = getBitmap(makeRealPath(markObj.optString("icon_on")));
			}
			if (!markObj.isNull("icon_off")) {
				ConfigInfo.markOff = getBitmap(makeRealPath(markObj.optString("icon_off")));
			}
			if (!markObj.isNull("size")) {
				config.mark_size = markObj.optInt("size");
			}
			if (!markObj.isNull("dimable")) {
				config.dimable = markObj.optBoolean("dimable");
			}
		}
		Intent intent = new Intent();
		intent.setClass(getContext(), UzPicActivity.class);
		// The config travels to the picker as a Serializable extra under CONFIG_TAG, and the
		// picker's answer comes back to onActivityResult.
		intent.putExtra(CONFIG_TAG, config);
		startActivityForResult(intent, REQUEST_CODE);
	}
	public void jsmethod_wclipImage(UZModuleContext moduleContext){
		this.mModuleContext = moduleContext;
		ConfigInfo config = new ConfigInfo();
		// Clipping always uses image type with cropping on. Unlike wopenAlbum, it also reads
		// "withcamera" and "compress".
		config.type = ConfigInfo.TYPE_IMAGE;
		config.crop=true;
		if (!moduleContext.isNull("bg")) {
			ConfigInfo.bgColor = UZUtility.parseCssColor(moduleContext.optString("bg"));
		}
		
		if (!moduleContext.isNull("column")) {
			config.col = moduleContext.optInt("column");
		}
		if (!moduleContext.isNull("withcamera")) {
			config.withCamera = moduleContext.optBoolean("withcamera");
		}
		if (!moduleContext.isNull("compress")) {
			config.compressSize = moduleContext.optInt("compress");
		}
		JSONObject navObj = moduleContext.optJSONObject("nav");
		if (navObj != null) {
			if (!navObj.isNull("title")) {
				config.navi_title = navObj.optString("title");
			}
			if (!navObj.isNull("cancelText")) {
				ConfigInfo.cancel_title = navObj.optString("cancelText");
			}
			if (!navObj.isNull("finishText")) {
				ConfigInfo.finish_title = navObj.optString("finishText");
			}
			if (!navObj.isNull("stateColor")) {
				ConfigInfo.nav_text_color = UZUtility.parseCssColor(navObj.optString("stateColor"));
			}
			if (!navObj.isNull("cancelColor")) {
				ConfigInfo.cancel_color = UZUtility.parseCssColor(navObj.optString("cancelColor"));
			}
			if (!navObj.isNull("bg")) {
				ConfigInfo.navi_bg = UZUtility.parseCssColor(navObj.optString("bg"));
			}
			if (!navObj.isNull("finishBg")) {
				ConfigInfo.finishBgBitmap = getBitmap(makeRealPath(navObj.optString("finishBg")));
			}
			if (!navObj.isNull("cancelBg")) {
				ConfigInfo.cancelBgBitmap = getBitmap(makeRealPath(navObj.optString("cancelBg")));
			}
		}
		// A missing or non-positive aspect value becomes 1. For example, aspectX 0 with aspectY 16
		// gives 1:16, and leaving both out gives 1:1.
		config.aspectX = moduleContext.optInt("aspectX");
		config.aspectX = config.aspectX>0?config.aspectX:1;
		config.aspectY = moduleContext.optInt("aspectY");
		config.aspectY = config.aspectY>0?config.aspectY:1;

		Intent intent = new Intent();
		intent.setClass(getContext(), UzPicCropActivity.class);
		intent.putExtra(CONFIG_TAG, config);
		startActivityForResult(intent, REQUEST_CODE);
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Any result other than RESULT_OK, or one with a null intent, sends no reply.
		if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<FileInfo> filelist= (ArrayList<FileInfo>) data.getSerializableExtra("files");
            // A missing or empty "files" list sends nothing from this branch.
            if (requestCode==REQUEST_CODE && filelist!=null && filelist.size()>0){
            	mModuleContext.success(creatRetJSON(filelist, false), true);
            }
            if (requestCode==REQUEST_CROP){
				// The cropped file's Uri is taken from the intent through UCrop. The reply carries
				// its path, its length in bytes and the current time, not the file's own time.
				final Uri resultUri = UCrop.getOutput(data);
				if (resultUri != null) {
					JSONObject obj = new JSONObject();
					try {
						obj.put("clipPath", resultUri.getPath());
						String time = dateFormat.format(new Date());
						obj.put("size", new File(resultUri.getPath()).length());
						obj.put("time", time);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mModuleContext.success(obj, true);
				}
            }
        }
	}
	public JSONObject creatRetJSON(List<FileInfo> list,boolean isScan){
		// Forwards a fixed 157×157 thumbnail size.
		return creatRetJSON(list, isScan, 157, 157);
	}
	
public JSONObject creatRetJSON(List<FileInfo> list,boolean isScan,int thumbNailWidth,int thumbNailHeight){
		JSONObject retJSON = new JSONObject();
		JSONArray array =new JSONArray();
		FileInfo fi;
		// An exception drops only the file that raised it; the others are still returned.
		try {
			for (int i = 0; i < list.size(); i++) {
				try {
					JSONObject obj = new JSONObject();
					// "compress" is a threshold in KB. For example, 200 means files over 204800
					// bytes are recompressed. A missing value, or one that is ≤0 or ≥1024, falls
					// back to 100, which is 102400 bytes.
					int compress = mModuleContext.optInt("compress");
					compress = compress>0&&compress<1024?compress:100;
					fi = list.get(i);
					// The size is measured again from disk. A missing file gives 0, and that drops
					// the entry further below.
					fi.size=new File(fi.path).length();
					if(fi.mimeType.startsWith("image/")){
						obj.put("orginalPath", fi.path);
						if (fi.size>compress*1024) {
							// A large image is decoded with sampling to fit within
							// PRE_IMG_W×PRE_IMG_H, then compressed and saved. basicPath points to
							// the saved copy, while orginalPath keeps the source path.
							Bitmap bitmap = Util.decodeSampledBitmapFromFile(fi.path,PRE_IMG_W,PRE_IMG_H);
							String tmpPath = Util.saveCompressBitmap(fi.path,Util.compressImg(bitmap,compress));
							obj.put("basicPath", tmpPath);
						}else{
							obj.put("basicPath", fi.path);
						}
					}else if(fi.mimeType.startsWith("video/")){
						obj.put("orginalPath", fi.path);
						obj.put("basicPath", BitmapToolkit.getVideoThumb(mContext,fi.imgId));
					}
					obj.put("size", fi.size);
					String time = dateFormat.format(new Date(fi.time));
					obj.put("time", time);
					// Entries whose file length is zero are left out of "photoPaths".
					if (fi.size > 0) {
						array.put(obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			retJSON.put("photoPaths", array);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retJSON;
	}


	@Override
	protected void onClean() {
		super.onClean();
		// Only these static bitmaps are cleared. Static colors and titles in ConfigInfo keep their
		// last values for the next call.
		ConfigInfo.cancelBgBitmap = null;
		ConfigInfo.finishBgBitmap = null;
		ConfigInfo.navBgBitmap = null;
	}

	/**
	 * Returns null for an empty path or an unreadable stream. The stream is closed whenever it was
	 * opened.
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
}
