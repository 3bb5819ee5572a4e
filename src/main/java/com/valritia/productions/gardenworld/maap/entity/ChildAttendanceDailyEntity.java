/*
 * Bean for one child's row in a daily attendance list: ids, name, avatar file, parent phone and
 * the day's times, all as strings, plus two flags. Both booleans default to false, so a freshly
 * built row counts as neither arrived nor on leave until set.
 */
package com.valritia.productions.gardenworld.maap.entity;

/**
 * 孩子当日考勤（日考勤列表的一行）
 *
 */
public class ChildAttendanceDailyEntity {

	private String attendanceId; // 考勤记录id
	private boolean arrive; // 是否已到
	private boolean leave; // 是否已请假
	private String childName; // 孩子姓名
	private String imgChildHead; // 头像文件名
	private String childId; // 孩子id
	private String phone; // 家长电话
	/**
	 * Kept as text like the two time fields; nothing here ties it to the leave flag.
	 */
	private String leaveDate; // 请假日期
	private String arriveTime; // 到园时间
	private String leaveTime; // 离园时间

	public String getAttendanceId() {
		return attendanceId;
	}

	public void setAttendanceId(String attendanceId) {
		this.attendanceId = attendanceId;
	}

	public boolean isArrive() {
		return arrive;
	}

	public void setArrive(boolean arrive) {
		this.arrive = arrive;
	}

	/**
	 * Named isLeave, so bean tools see a property leave that is separate from leaveDate and
	 * leaveTime.
	 */
	public boolean isLeave() {
		return leave;
	}

	public void setLeave(boolean leave) {
		this.leave = leave;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public String getImgChildHead() {
		return imgChildHead;
	}

	public void setImgChildHead(String imgChildHead) {
		this.imgChildHead = imgChildHead;
	}

	public String getChildId() {
		return childId;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLeaveDate() {
		return leaveDate;
	}

	public void setLeaveDate(String leaveDate) {
		this.leaveDate = leaveDate;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(String arriveTime) {
		this.arriveTime = arriveTime;
	}

	public String getLeaveTime() {
		return leaveTime;
	}

	public void setLeaveTime(String leaveTime) {
		this.leaveTime = leaveTime;
	}
}
