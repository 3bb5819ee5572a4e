/*
 * Stores downloaded images in a private SQLite database, looked up by their path. The constructor
 * opens the database and creates the table on first use, and closeDB ends use of the instance.
 */
package com.valritia.productions.gardenworld.maap.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valritia.productions.gardenworld.maap.entity.DownLoadImageEntity;

/**
 * 本地数据库：已下载图片表（地址 path 与图片内容 resource）
 */
public class DBManager {
	private static final String DB_NAME = "maap.db";
	private SQLiteDatabase db;

	public DBManager(Context context) {
		db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS downloadimg (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, resource BLOB)");
	}

	/**
	 * 按地址查已下载的图片；没有时返回编号为 null 的实体
	 */
	public DownLoadImageEntity queryDownLoadimg(String path) {
		DownLoadImageEntity entity = new DownLoadImageEntity();
		// addDownLoadImage never checks for an existing row, so one path can have several rows;
		// only the first row the cursor returns is used.
		Cursor c = db.rawQuery("SELECT id, path, resource FROM downloadimg WHERE path = ?", new String[] { path });
		if (c.moveToFirst()) {
			entity.setId(c.getInt(0));
			entity.setPath(c.getString(1));
			entity.setResource(c.getBlob(2));
		}
		c.close();
		return entity;
	}

	/**
	 * 存入一张下载的图片
	 */
	public void addDownLoadImage(DownLoadImageEntity entity) {
		ContentValues values = new ContentValues();
		values.put("path", entity.getPath());
		values.put("resource", entity.getResource());
		db.insert("downloadimg", null, values);
	}

	public void closeDB() {
		db.close();
	}
}
