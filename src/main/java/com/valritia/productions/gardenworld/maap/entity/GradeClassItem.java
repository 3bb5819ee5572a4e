/*
 * Id-name pair fixed at construction; toString returns the name, so adapters that show toString
 * display it while getGcId supplies the id.
 */
package com.valritia.productions.gardenworld.maap.entity;

/**
 * 班级（gc_id, gc_name），列表中显示班级名
 */
public class GradeClassItem {
	private String gcId;
	private String gcName;

	public GradeClassItem(String gcId, String gcName) {
		this.gcId = gcId;
		this.gcName = gcName;
	}

	public String getGcId() {
		return gcId;
	}

	@Override
	public String toString() {
		return gcName;
	}
}
