package com.valritia.productions.gardenworld.maap.entity;

import java.util.List;

/**
 * 待审核的班级动态详情
 */
public class ToDoTaskFriendInfo {

	/**
	 * 头像
	 */
	private String exchange_imghead;

	/**
	 * 昵称
	 */
	private String exchange_nickname;

	/**
	 * 内容
	 */
	private String exchange_content;

	/**
	 * 图片、音频或视频
	 */
	private List<ToDOTaskFriendOtherInfo> circle_resource;

	public String getExchange_imghead() {
		return exchange_imghead;
	}

	public void setExchange_imghead(String exchange_imghead) {
		this.exchange_imghead = exchange_imghead;
	}

	public String getExchange_nickname() {
		return exchange_nickname;
	}

	public void setExchange_nickname(String exchange_nickname) {
		this.exchange_nickname = exchange_nickname;
	}

	public String getExchange_content() {
		return exchange_content;
	}

	public void setExchange_content(String exchange_content) {
		this.exchange_content = exchange_content;
	}

	/**
	 * Never initialised here, so this stays null until the setter has run.
	 */
	public List<ToDOTaskFriendOtherInfo> getCircle_resource() {
		return circle_resource;
	}

	/**
	 * Stores the caller's list itself rather than a copy, so later changes to that list show
	 * through this getter.
	 */
	public void setCircle_resource(List<ToDOTaskFriendOtherInfo> circle_resource) {
		this.circle_resource = circle_resource;
	}
}
