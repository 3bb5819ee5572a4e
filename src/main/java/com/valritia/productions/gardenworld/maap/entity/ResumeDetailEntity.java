/*
 * Bean for one submitted résumé, linking an applicant's name, sex, age and phone to a job post by
 * postId and postName. Every field is a string, including age, so nothing here validates numbers
 * or formats.
 */
package com.valritia.productions.gardenworld.maap.entity;

/**
 * 投递简历（ad_recruit_resume：id, postId, postName, name, sex, age, phone）
 */
public class ResumeDetailEntity {
	private String id;
	private String postId;
	private String postName;
	private String name;
	private String sex;
	/**
	 * Age is a string, so comparing or sorting it needs a conversion first.
	 */
	private String age;
	private String phone;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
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

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
