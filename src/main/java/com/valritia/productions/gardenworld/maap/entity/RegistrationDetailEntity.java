/*
 * Bean for one admissions sign-up: id, child's name, sex, phone as tel, birthday and a date, all
 * kept as text.
 */
package com.valritia.productions.gardenworld.maap.entity;

/**
 * 招生报名（ad_recruit：id, name, sex, phone, birthday）
 */
public class RegistrationDetailEntity {
	private String id;
	private String name;
	private String sex;
	private String tel;
	/**
	 * Birthday is a plain string, so any date format passes through unchecked.
	 */
	private String birthday;
	private String date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
