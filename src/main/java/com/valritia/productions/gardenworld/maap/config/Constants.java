/*
 * Holds the server base address and the local storage folders. Every host constant shares one
 * base, which the maap.host system property can replace. All folders sit under one directory on
 * external storage and are computed once, when the class loads.
 */
package com.valritia.productions.gardenworld.maap.config;

import android.os.Environment;

/**
 * 服务器地址与本地目录。本构建的主机指向本机上的替身后台（stubs/server）。
 */
public class Constants {

	/**
	 * 本构建的后台地址：本机上的替身后台；测试可用系统属性 maap.host 改用另一个端口
	 */
	public static final String HOST = System.getProperty("maap.host", "http://localhost:18080");

	public static final String PSSHOST = HOST;

	public static final String NKHOST = HOST;

	public static final String RESHOST_APACHE = HOST;

	public static final String RESHOST_TOMCAT = HOST;

	/**
	 * 视频下载前缀
	 */
	public static final String DOWNLOAD_VIDEO = RESHOST_APACHE + "/static/";

	private static final String ROOT = Environment.getExternalStorageDirectory() + "/gw_maap/";

	public static final String CAMERAIMG = ROOT + "camera/";
	public static final String COMPRESSIMG = ROOT + "compress/";
	public static final String BASE_IMAGE_CACHE = ROOT + "imagecache/";
	public static final String OTHERIMG = ROOT + "other/";
	public static final String AUDIOPATH = ROOT + "audio/";
	public static final String RECORDPATH = ROOT + "record";

	/**
	 * 屏幕密度，启动界面时按显示设置
	 */
	public static float SCREEN_DENSITY;
}
