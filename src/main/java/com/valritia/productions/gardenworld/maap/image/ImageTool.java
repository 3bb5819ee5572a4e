/*
 * Static bitmap helpers: a circle crop drawn through a shader, and two-pass decoding that reads
 * bounds first and then decodes at a power-of-two sample size. The decode overloads share
 * calculateInSampleSize, and the scaled variant builds on the file decoder.
 */
package com.valritia.productions.gardenworld.maap.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具：圆形头像、按尺寸采样解码、视频缩略图
 */
public class ImageTool {

	/** 裁成圆形，返回新图（原图可由调用者回收） */
	public static Bitmap transformCircle(Bitmap source) {
		// Uses the shorter side; a 300x200 bitmap gives size 200 and x 50, trimming 50 pixels from
		// each side.
		int size = Math.min(source.getWidth(), source.getHeight());
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;
		Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);
		// createBitmap can return the source itself when the crop covers it all, so only a
		// distinct copy is recycled.
		if (squared != source) {
			squared.recycle();
		}
		return result;
	}

	/** 计算采样率 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		// Doubles while the halved image still covers the request; 4000x3000 against 1000x750 goes
		// 1, 2, 4 and stops, since 3000/8 is 375.
		while (options.outHeight / (inSampleSize * 2) >= reqHeight
				&& options.outWidth / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/** 按 reqWidth × reqHeight 采样解码图片文件 */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight, so no pixels are allocated; the flag
		// must be cleared before the second decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 按 reqWidth × reqHeight 采样解码，再缩放成 width × height */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight, int width, int height) {
		Bitmap bitmap = decodeSampledBitmapFromResource(path, reqWidth, reqHeight);
		if (bitmap == null) {
			return null;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// createScaledBitmap may return the same object when the size already matches, so the
		// original is recycled only when a new one was made.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/** 按 reqWidth × reqHeight 采样解码图片数据 */
	public static Bitmap decodeSampledBitmapFromResource(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** 取视频第一帧存成 jpg，返回其路径；取不到时返回 "" */
	public static String getVideoThumbnail(String videoPath, Context context) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
		if (bitmap == null) {
			return "";
		}
		// The timestamp keeps successive thumbnails from overwriting one another in the cache
		// directory.
		File file = new File(context.getCacheDir(), "video_thumb_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			return "";
		}
		return file.getAbsolutePath();
	}
}
