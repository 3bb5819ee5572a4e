/*
 * Prepares the location of the update package on external storage by creating the directory and an
 * empty .apk file, and publishes both as static fields. createFile must run before these fields
 * are read, since both start out null.
 */
package com.valritia.productions.gardenworld.maap.utils;

import android.os.Environment;

import com.valritia.productions.gardenworld.maap.BaseApplication;

import java.io.File;
import java.io.IOException;

/**
 * 升级包文件
 */
public class FileUtil {

	/** 下载目录 */
	public static File updateDir = null;
	/** 下载的安装包 */
	public static File updateFile = null;

	/**
	 * 创建下载目录与安装包文件：外部存储/gw_maap/{app_name}.apk
	 */
	public static void createFile(String app_name) {
		updateDir = new File(Environment.getExternalStorageDirectory(), BaseApplication.downloadDir);
		updateFile = new File(updateDir, app_name + ".apk");
		if (!updateDir.exists()) {
			// mkdirs also creates missing parents; if the directory still cannot be made,
			// createNewFile below throws IOException, which is printed, and updateFile stays
			// assigned.
			updateDir.mkdirs();
		}
		if (!updateFile.exists()) {
			try {
				updateFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
