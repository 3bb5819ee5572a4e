/*
 * Plain bean holding one grade's id and name as strings, with no checks on either value.
 */
package com.valritia.productions.gardenworld.maap.entity;

/**
 * 年级（doc_grade）
 */
public class AddClassManagerGradeInfo {
	private String grade_id;
	private String grade_name;

	public String getGrade_id() {
		return grade_id;
	}

	public void setGrade_id(String grade_id) {
		this.grade_id = grade_id;
	}

	public String getGrade_name() {
		return grade_name;
	}

	public void setGrade_name(String grade_name) {
		this.grade_name = grade_name;
	}
}
