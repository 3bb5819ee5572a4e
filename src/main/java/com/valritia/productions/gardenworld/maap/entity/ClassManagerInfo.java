/*
 * Bean for one class in the class-management list, holding year, full name, grade and class as
 * strings, with a getter and setter for each and no other logic.
 */
package com.valritia.productions.gardenworld.maap.entity;

/**
 * 班级管理：未毕业的班级（WS 1108）
 */
public class ClassManagerInfo {
	private String gc_year;// 年份
	private String gc_name;// 班级名称
	private String grade_name;// 年级
	private String class_name;// 班

	public String getGc_year() {
		return gc_year;
	}

	public void setGc_year(String gc_year) {
		this.gc_year = gc_year;
	}

	public String getGc_name() {
		return gc_name;
	}

	public void setGc_name(String gc_name) {
		this.gc_name = gc_name;
	}

	public String getGrade_name() {
		return grade_name;
	}

	public void setGrade_name(String grade_name) {
		this.grade_name = grade_name;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
}
