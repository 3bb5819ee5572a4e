/*
 * Pairs a parameter id with its value, both strings, so the 0 or 1 review setting arrives as the
 * text "0" or "1", not as a number.
 */
package com.valritia.productions.gardenworld.maap.entity;

/**
 * 全局参数 pub_globalparam 的一行（审核设置：0不需要 1需要）
 */
public class ToDoTaskSystemInfo {

	private String param_id;

	private String param_value;

	public String getParam_id() {
		return param_id;
	}

	public void setParam_id(String param_id) {
		this.param_id = param_id;
	}

	public String getParam_value() {
		return param_value;
	}

	public void setParam_value(String param_value) {
		this.param_value = param_value;
	}
}
