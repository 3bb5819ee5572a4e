/*
 * Ordered key-value pairs sent with each log upload; a repeated key overwrites its value, and
 * getParams returns the live map.
 */
package com.valritia.productions.gardenworld.maap.log.upload;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 日志上传时附带的参数
 */
public class HttpParameters {
	private Map<String, String> params = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		params.put(key, value);
	}

	public Map<String, String> getParams() {
		return params;
	}
}
