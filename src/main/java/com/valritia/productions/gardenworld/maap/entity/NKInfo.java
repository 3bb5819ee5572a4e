/*
 * Holds the kindergarten's unique id, which Webservice.getKindergarten fills by parsing the reply
 * with fastjson.
 */
package com.valritia.productions.gardenworld.maap.entity;

/**
 * 幼儿园信息
 */
public class NKInfo {

	/**
	 * 幼儿园唯一标识
	 */
	private String uniqueId;

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
}
