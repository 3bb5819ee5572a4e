package com.valritia.productions.gardenworld.maap.entity;

/**
 * 班级动态的一个资源：resouce_url 为文件，resouce_img 为视频封面（图片和音频没有封面）
 */
public class ToDOTaskFriendOtherInfo {

	/**
	 * The file address; for a video, resouce_img holds its cover.
	 */
	private String resouce_url;

	/**
	 * Stays unset for images and audio, which have no cover.
	 */
	private String resouce_img;

	public String getResouce_url() {
		return resouce_url;
	}

	public void setResouce_url(String resouce_url) {
		this.resouce_url = resouce_url;
	}

	public String getResouce_img() {
		return resouce_img;
	}

	public void setResouce_img(String resouce_img) {
		this.resouce_img = resouce_img;
	}
}
