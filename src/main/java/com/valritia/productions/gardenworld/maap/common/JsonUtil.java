package com.valritia.productions.gardenworld.maap.common;

import com.alibaba.fastjson.JSON;

/**
 * json工具
 */
public class JsonUtil {

	public static <T> T parseObject(String json, Class<T> cls) {
		return JSON.parseObject(json, cls);
	}

	public static String toJSONString(Object object) {
		return JSON.toJSONString(object);
	}
}
