package com.example.askdiseasenetone.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * Picture helpers shared by the question and profile screens. The request codes match their
 * onActivityResult: 100 for the camera, AppConstant.KITKAT_LESS or KITKAT_ABOVE for the album and
 * AppConstant.INTENT_CROP for the crop, whose bitmap comes back in the "data" extra.
 */
public class Utils {
	private static Utils utils;

	private Utils() {
	}

	public static Utils getInstance() {
		if (utils == null) {
			utils = new Utils();
		}
		return utils;
	}

	/**
	 * The file the camera writes to, named by the current millisecond count, e.g.
	 * 1400000000000.jpg in the external storage directory.
	 */
	public File getFile() {
		return new File(Environment.getExternalStorageDirectory(),
				System.currentTimeMillis() + ".jpg");
	}

	/** 拍照 */
	public void Camera(Activity activity, File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, 100);
	}

	/**
	 * 相册. From 4.4 on the album returns a document Uri, which getPath turns into a file path.
	 */
	public void selectPicture(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			activity.startActivityForResult(intent, AppConstant.KITKAT_LESS);
		} else {
			activity.startActivityForResult(intent, AppConstant.KITKAT_ABOVE);
		}
	}

	/** 裁剪: a square of 200 x 200 pixels. */
	public void cropPicture(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, AppConstant.INTENT_CROP);
	}

	/**
	 * The file path behind an album Uri, or null when it cannot be found.
	 */
	public String getPath(Context context, Uri uri) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& DocumentsContract.isDocumentUri(context, uri)) {
			// Document ids look like "primary:DCIM/a.jpg" or "image:42".
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
