/*
 * Bean for a notice awaiting review: title, content, sender, send time and attachment list, with
 * the nested Resource type describing each attachment.
 */
package com.valritia.productions.gardenworld.maap.entity;

import java.util.List;

/**
 * 待审核的通知详情
 */
public class ToDoTaskMsgInfo {

	private String title;

	private String content;

	/**
	 * 发送人
	 */
	private String sendname;

	/**
	 * 发送时间（毫秒）
	 */
	private Long sendtime;

	/**
	 * 附件：语音和图片
	 */
	private List<Resource> resource;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendname() {
		return sendname;
	}

	public void setSendname(String sendname) {
		this.sendname = sendname;
	}

	public Long getSendtime() {
		return sendtime;
	}

	public void setSendtime(Long sendtime) {
		this.sendtime = sendtime;
	}

	/**
	 * Returns the same list reference that was set, or null if none was.
	 */
	public List<Resource> getResource() {
		return resource;
	}

	public void setResource(List<Resource> resource) {
		this.resource = resource;
	}

	/**
	 * 一个附件：type 为 mp3 或 img，file 为服务器上的相对路径
	 */
	public static class Resource {

		private String type;

		private String file;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getFile() {
			return file;
		}

		public void setFile(String file) {
			this.file = file;
		}
	}
}
