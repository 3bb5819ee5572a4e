/*
 * Three string fields shared by the check-in subclasses, which add nothing of their own; the time
 * is kept as text, so no parsing or format check happens here.
 */
package com.valritia.productions.gardenworld.maap.entity;

/**
 * 一次打卡：姓名、照片文件名、打卡时间（ArriveInfo 等四种打卡的共同内容）
 *
 */
public class CheckinInfo {

	private String childname;
	private String imageName;
	private String checkinTime;

	public String getChildname() {
		return childname;
	}

	public void setChildname(String childname) {
		this.childname = childname;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getCheckinTime() {
		return checkinTime;
	}

	public void setCheckinTime(String checkinTime) {
		this.checkinTime = checkinTime;
	}
}
