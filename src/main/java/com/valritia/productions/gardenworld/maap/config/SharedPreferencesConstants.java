package com.valritia.productions.gardenworld.maap.config;

/**
 * 
 * @Description sp变量
 *
 */
public class SharedPreferencesConstants {
	/**
	 * 是否记住密码
	 */
	public static final String USER_REMEMBERPASS = "user_rememberpass";
	
	/**
	 * 用户账号
	 */
	public static final String USER_NO = "user_no";
	
	/**
	 * 用户密码 
	 */
	public static final String USER_PASS = "user_pass";
	
	/**
	 * 用户是否登陆
	 */
	public static final String USER_ISLOGIN = "user_islogin";
	
	
	/**
	 * 是否更新锁
	 */
	public static final String IS_WARN_UPDATE = "is_warn_update";
	
	
	/**
	 * 幼儿园唯一标示符
	 */
	public static final String NURSERY_OUID = "NURSERY_OUID";
	
	
	/**
	 * 幼儿园名称
	 */
	public static final String NURSERY_NAME = "nursery_name";
}
