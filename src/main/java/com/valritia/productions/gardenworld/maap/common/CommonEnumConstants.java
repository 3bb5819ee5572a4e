package com.valritia.productions.gardenworld.maap.common;

/**
 * 公用枚举。文件目录的枚举在 config.CommonEnumConstants。
 */
public class CommonEnumConstants {
	/**
	 * 日期格式枚举
	 */
	public static enum DateFormatEnum {

		/**
		 * 中文日期时间，如 2015年03月08日 14:05
		 */
		CHINA_TIME("yyyy年MM月dd日 HH:mm");

		private String value;

		private DateFormatEnum(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
