package com.valritia.productions.gardenworld.maap.common;

/**
 * 全局变量：登录状态和设备信息（登录时设置）
 */
public class GlobalVariables {
	public static boolean isLogin = false;
	public static String ip4;
	public static String devos_ver;
	public static String device_model;
	public static String version_sdk;

	public static void setLogin(boolean login) {
		isLogin = login;
	}

	public static void setIp4(String ip) {
		ip4 = ip;
	}

	public static void setDevos_ver(String ver) {
		devos_ver = ver;
	}

	public static void setDevice_model(String model) {
		device_model = model;
	}

	public static void setVersion_sdk(String sdk) {
		version_sdk = sdk;
	}
}
