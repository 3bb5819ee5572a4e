/*
 * Bean for one job post; id, postName and postDescription are plain strings with no checks, read
 * and written only through the accessors.
 */
package com.valritia.productions.gardenworld.maap.entity;

/**
 * 招聘岗位（ad_recruit_post：id, name, note）
 */
public class RecruitWorkersEntity {
	private String id;
	private String postName;
	private String postDescription;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public String getPostDescription() {
		return postDescription;
	}

	public void setPostDescription(String postDescription) {
		this.postDescription = postDescription;
	}
}
