package com.valritia.productions.gardenworld.maap.entity;

import java.util.List;

/**
 * 转发通知时带入编辑通知界面（InFromSchoolActivity）的内容。flag 为 true 时是转发。
 */
public class FragmentOneInfo {
	/** 是否转发 */
	public static boolean flag;
	/** 标题 */
	public static String title;
	/** 内容 */
	public static String content;
	/** 图片（服务器相对路径） */
	public static List<String> res;
	/** 录音（服务器相对路径） */
	public static String audioRes;
}
