/*
 * Reads image paths from MediaStore into a position-keyed map and flattens that map back into an
 * ordered list of loader URLs. It also scales a bitmap to a target width.
 */
package com.valritia.productions.gardenworld.maap.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

import com.valritia.productions.gardenworld.maap.entity.ImgCheckModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本地图片工具
 */
public class ImageUtils {

	/**
	 * 读取系统相册中的图片，按时间倒序，键为网格中的位置 0..n-1
	 */
	public static HashMap<Integer, ImgCheckModel> getMediaImage(Context context) {
		HashMap<Integer, ImgCheckModel> mediaImage = new HashMap<Integer, ImgCheckModel>();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// query returns null when the provider is unavailable, and then an empty map comes back.
		if (cursor == null) {
			return mediaImage;
		}
		int i = 0;
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			// 图片加载器使用 file:// 地址
			mediaImage.put(i++, new ImgCheckModel("file://" + path, path, false));
		}
		cursor.close();
		return mediaImage;
	}

	/**
	 * 按位置顺序取出图片的加载地址（file:///sdcard/a.jpg）
	 */
	public static ArrayList<String> toListStringImagePath(HashMap<Integer, ImgCheckModel> mediaImage) {
		ArrayList<String> list = new ArrayList<String>();
		// Requires keys 0 to size-1 with no gaps, as getMediaImage produces; a missing key yields
		// null and a NullPointerException.
		for (int i = 0; i < mediaImage.size(); i++) {
			list.add(mediaImage.get(i).url);
		}
		return list;
	}

	/**
	 * 按宽度等比缩放图片
	 */
	public static Bitmap resizeImageByWidth(Bitmap bitmap, int width) {
		if (bitmap == null || bitmap.getWidth() == 0) {
			return bitmap;
		}
		// Height scales by the same factor; an 800x600 bitmap with width 400 gives scale 0.5 and a
		// 400x300 result.
		float scale = (float) width / bitmap.getWidth();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
