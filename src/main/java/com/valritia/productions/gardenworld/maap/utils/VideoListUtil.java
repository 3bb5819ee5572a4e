/*
 * Collects .mp4 videos into a list the caller supplies, on background threads, giving each entry a
 * name, path and thumbnail bitmap. getVideoFile walks a directory tree recursively. getVideoList
 * queries the external MediaStore video table. getVideoList reports completion by sending a
 * Message with what 1 and obj set to the list. getVideoFile returns the list at once while its
 * thread keeps appending, with no completion signal.
 */
package com.valritia.productions.gardenworld.maap.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.valritia.productions.gardenworld.maap.entity.VideoInfo;

import java.io.File;
import java.util.List;

/**
 * 视频工具
 * 
 */
@SuppressLint("NewApi")
public class VideoListUtil {

	/**
	 * getVideoList reads columns by index, so reordering this array changes which value each index
	 * yields.
	 */
	public static String[] projection = new String[] { 
			MediaStore.Video.Media.DISPLAY_NAME, // 视频文件在sdcard的名称
			MediaStore.Video.Media.SIZE, // 视频文件的大小
			MediaStore.Video.Media.DURATION, // 视频总时长，毫秒单位
			MediaStore.Video.Media.DATA }; // 视频文件的绝对地址

	/**
	 * The same list instance is returned right after the thread starts. Reading it immediately may
	 * show it empty or partly filled, because entries are added later from the worker thread.
	 */
	public static List<VideoInfo> getVideoFile(final List<VideoInfo> list,final File file){
		
		new Thread(){
			public void run() {
				//这下面就是遍历目录下面的所有的视频文件
				scan(file);
			}

			// 递归遍历目录，把MP4文件加入列表
			private void scan(File dir) {
				// listFiles returns null for a non-directory or an I/O error, and that subtree is
				// skipped.
				File[] files = dir.listFiles();
				if (files == null) {
					return;
				}
				for (File f : files) {
					if (f.isDirectory()) {
						scan(f);
					} else if (f.getName().endsWith(".mp4")) {
						// The suffix match is case-sensitive, so "clip.mp4" is added but
						// "clip.MP4" is not.
						VideoInfo video = new VideoInfo();
						video.setDisplayName(f.getName());
						video.setPath(f.getAbsolutePath());
						// The thumbnail is extracted synchronously on the scanning thread, once
						// per matching file.
						video.setBitmap(getVideoThumbnail(f.getAbsolutePath()));
						list.add(video);
					}
				}
			}
		}.start();
		
	    return list;
	}

	/**
	 * Returns null when setDataSource or frame extraction throws. The retriever is released in
	 * every case.
	 */
	public static Bitmap getVideoThumbnail(String filePath) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				// release can throw too; catching it keeps the method returning whatever bitmap
				// was obtained.
				retriever.release();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
    
    
	/**
	 * 从系统视频库装载所有MP4视频文件，完成后通过handler发送what为1的消息
	 * 
	 * @param context
	 * @param list 存放视频文件信息
	 * @param handler
	 */
	public static void getVideoList(final Context context,
			final List<VideoInfo> list, final Handler handler) {

		// 调用系统的视频库
		new Thread() {

			public void run() {
				VideoInfo video = null;
				ContentResolver resolver = context.getContentResolver();
				// Columns are read by position, so their order must follow the projection array:
				// name, size, duration, path.
				Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
				while (cursor.moveToNext()) {
					String displayName = cursor.getString(0);
					long size = cursor.getLong(1);
					long duration = cursor.getLong(2);
					String path = cursor.getString(3);
					// The thumbnail is built for every row before the extension check, so rows
					// that are later rejected still pay for decoding.
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path,
							MediaStore.Video.Thumbnails.MINI_KIND);

					// Compares the last four characters. For example, "/sdcard/a.mp4" yields
					// ".mp4" and is kept, while "/sdcard/a.MP4" is dropped.
					if (".mp4".equals(path.substring(path.length() - 4,
							path.length()))) {
						video=new VideoInfo();
						video.setDisplayName(displayName);
						video.setPath(path);
						video.setBitmap(bitmap);
						list.add(video);
					}
				}
				cursor.close();
				// The message is sent only after the cursor is closed, and obj is the same list
				// that was passed in.
				Message msg = new Message();
	    		msg.what = 1;
	    		msg.obj = list;
	    		handler.sendMessage(msg);
			};
		}.start();
	}
}
