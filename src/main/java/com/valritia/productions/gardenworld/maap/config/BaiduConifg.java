/*
 * Holds the Baidu Maps API key and secret key as string constants.
 */
package com.valritia.productions.gardenworld.maap.config;

public class BaiduConifg {

	/**
	 * AK 百度地图apikey
	 */
	public static final String AK = "YOUR_BAIDU_AK";
	
	
	
	/**
	 * SK 百度地图秘钥
	 */
	public static final String SK = "YOUR_BAIDU_SK";
	
	
}
