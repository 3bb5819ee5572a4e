/*
 * Bean for one local video: display name, absolute path and thumbnail. The Bitmap is held by
 * reference, so whoever recycles it must make sure no VideoInfo still shows it.
 */
package com.valritia.productions.gardenworld.maap.entity;

import android.graphics.Bitmap;

/**
 * 视频文件信息：名称、路径、缩略图（VideoListUtil 填充）
 */
public class VideoInfo {

	private String displayName;// 视频文件名称
	private String path;// 视频文件绝对路径
	private Bitmap bitmap;// 缩略图

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
