package com.valritia.productions.gardenworld.maap.common;

/**
 * 保存数据的返回：已保存的行
 */
public class ReturnTableList extends BindList {

	/**
	 * Fixed so serialized lists stay readable after compatible class changes.
	 */
	private static final long serialVersionUID = 2970384531622148530L;
}
