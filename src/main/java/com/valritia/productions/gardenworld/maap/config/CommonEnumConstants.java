/*
 * Maps module names to root-relative file path prefixes, each ending in a slash so a file name can
 * be appended directly.
 */
package com.valritia.productions.gardenworld.maap.config;

public class CommonEnumConstants {
	/**
	 * 文件路径枚举根地址
	 * 路径生命规则 公用前缀+模块名
	 * 路径均从根目录下
	 *
	 */
	public static enum FileBaseUrlEnum {
		
		SYS("client/maap/sys/"),
		IMCOMMUNICATE("client/maap/imcommunicate/"),
		CIRLEEXCHANGE("client/maap/cirleexchange/"),
		INFORMATION("client/maap/information/"),
		IMMESSAGE("client/maap/message/");
		
		private String value;

		private FileBaseUrlEnum(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Each enum constant is one shared instance, so a change here is seen by every later
		 * getValue caller.
		 */
		public void setValue(String value) {
			this.value = value;
		}
		
		
	}
}
