/*
 * Pairs an image path with its raw bytes and a boxed id; the setter stores and the getter returns
 * the same byte array reference, so callers share it.
 */
package com.valritia.productions.gardenworld.maap.entity;

/**
 * 本地已下载图片：编号（未存入本地库时为 null）、图片地址与图片内容
 */
public class DownLoadImageEntity {
	private Integer id;
	private String path;
	private byte[] resource;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public byte[] getResource() {
		return resource;
	}

	public void setResource(byte[] resource) {
		this.resource = resource;
	}
}
