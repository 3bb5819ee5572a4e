/*
 * Holds everything one feed post needs for display, as plain fields with accessors. Lists are
 * stored and returned as the same references, so changes made through a getter show up in the
 * entity. No field is checked or defaulted except the nullable myself flag.
 */
package com.valritia.productions.gardenworld.maap.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级动态（说说）实体类：一条说说的作者、内容、图片、语音、视频、点赞和评论
 */
public class FriendCircleEntity {
	/** 说说id */
	private String exchangeId;
	/** 作者头像（服务器相对路径） */
	private String headUrl;
	/** 作者昵称 */
	private String name;
	/** 文字内容 */
	private String content;
	/** 发布时间 */
	private Date date;
	/** 是否是自己发布的 */
	private Boolean myself;
	/** 我是否已点赞 */
	private boolean agree;
	/** 评论，每条为 "昵称:\t内容" */
	private List<String> comments;
	/** 点赞人的昵称 */
	private List<String> agreeShow;
	/** 图片地址 */
	private List<String> imageUrls;
	/** 语音，键 audioPath */
	private List<HashMap<String, String>> audios;
	/** 视频地址 */
	private String videoUrl;
	/** 视频缩略图地址 */
	private String indexVideo;
	/** 新发布、尚未保存到服务器的说说 */
	private boolean newInfoAndNotSave;
	/** 本地图片，键 path */
	private List<Map<String, String>> draImgs;

	public String getExchangeId() {
		return exchangeId;
	}

	public void setExchangeId(String exchangeId) {
		this.exchangeId = exchangeId;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * A Date rather than text, so formatting for display is left to the caller.
	 */
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * myself is boxed and may be null; null and FALSE both read as false, so only an explicit TRUE
	 * marks the post as the viewer's own.
	 */
	public boolean isMyself() {
		return myself != null && myself;
	}

	public void setMyself(Boolean myself) {
		this.myself = myself;
	}

	/**
	 * A primitive, so an entity built without setting it reports not liked.
	 */
	public boolean isAgree() {
		return agree;
	}

	public void setAgree(boolean agree) {
		this.agree = agree;
	}

	public List<String> getComments() {
		return comments;
	}

	public void setComments(List<String> comments) {
		this.comments = comments;
	}

	public List<String> getAgreeShow() {
		return agreeShow;
	}

	public void setAgreeShow(List<String> agreeShow) {
		this.agreeShow = agreeShow;
	}

	public List<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public List<HashMap<String, String>> getAudios() {
		return audios;
	}

	public void setAudios(List<HashMap<String, String>> audios) {
		this.audios = audios;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getIndexVideo() {
		return indexVideo;
	}

	public void setIndexVideo(String indexVideo) {
		this.indexVideo = indexVideo;
	}

	/**
	 * Defaults to false, so a post counts as saved until a caller marks it otherwise.
	 */
	public boolean isNewInfoAndNotSave() {
		return newInfoAndNotSave;
	}

	public void setNewInfoAndNotSave(boolean newInfoAndNotSave) {
		this.newInfoAndNotSave = newInfoAndNotSave;
	}

	public List<Map<String, String>> getDraImgs() {
		return draImgs;
	}
}
