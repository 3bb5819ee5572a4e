package com.valritia.productions.gardenworld.maap.common;

import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;

/**
 * 数据加载回调，由GenericResponseHandler在创建它的线程上调用
 */
public abstract class LoadDatahandler<T extends PssGenericResponse> {

	/**
	 * 请求成功
	 */
	public abstract void onSuccess(T data);

	/**
	 * 请求失败
	 *
	 * @param error   错误代码
	 * @param message 错误信息，不为null
	 */
	public abstract void onFailure(String error, String message);
}
