package com.valritia.productions.gardenworld.maap.entity;

/**
 * 本地图片选择项：图片加载地址、文件绝对路径、是否选中
 */
public class ImgCheckModel {
	/**
	 * Fields are public and mutable; the selection state lives only in isChecked.
	 */
	public String url;
	public String absolutePath;
	public boolean isChecked;

	public ImgCheckModel(String url, String absolutePath, boolean isChecked) {
		this.url = url;
		this.absolutePath = absolutePath;
		this.isChecked = isChecked;
	}
}
