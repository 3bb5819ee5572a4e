package com.valritia.productions.gardenworld.maap.common;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valritia.productions.gardenworld.maap.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.ui.dialog.FlippingLoadingDialog;

import org.apache.http.Header;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 通用响应处理：把服务端的PssGenericResponse交给LoadDatahandler。
 * 数据类型EXCEPTION（内容为{ID, MESSAGE}）及网络失败都走onFailure(代码, 信息)。
 */
public class GenericResponseHandler<T extends PssGenericResponse> extends AsyncHttpResponseHandler {

	/**
	 * loopj只弱引用处理器：请求结束前在此强引用，回复才不会被垃圾回收丢掉
	 */
	private static final Set<GenericResponseHandler<?>> PENDING = Collections.synchronizedSet(new HashSet<GenericResponseHandler<?>>());

	private Context context;

	private LoadDatahandler<T> loadDatahandler;

	/**
	 * 请求期间是否显示加载框
	 */
	private boolean showDialog;

	private FlippingLoadingDialog loadingDialog;

	public GenericResponseHandler(Context context, LoadDatahandler<T> loadDatahandler) {
		this(context, loadDatahandler, false);
	}

	public GenericResponseHandler(Context context, LoadDatahandler<T> loadDatahandler, boolean showDialog) {
		this.context = context;
		this.loadDatahandler = loadDatahandler;
		this.showDialog = showDialog;
		PENDING.add(this);
	}

	@Override
	public void onStart() {
		if (showDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
			loadingDialog = new FlippingLoadingDialog(context, "数据加载中.\t.\t.");
			loadingDialog.show();
		}
	}

	@Override
	public void onFinish() {
		PENDING.remove(this);
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		PssGenericResponse response = null;
		try {
			String content = responseBody == null ? "" : new String(responseBody, getCharset());
			response = JSON.parseObject(content, PssGenericResponse.class);
		} catch (Exception e) {
		}
		if (response == null) {
			loadDatahandler.onFailure(String.valueOf(statusCode), "服务器返回数据错误");
		} else if (response.getDataType() == GenericIoDataType.EXCEPTION) {
			String error = String.valueOf(statusCode);
			String message = response.getDataContent();
			try {
				JSONObject obj = JSON.parseObject(message);
				error = obj.getString("ID");
				message = obj.getString("MESSAGE");
			} catch (Exception e) {
			}
			loadDatahandler.onFailure(error, message == null ? "" : message);
		} else {
			loadDatahandler.onSuccess((T) response);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		String message = "网络连接失败，请稍后重试";
		if (error != null && error.getMessage() != null) {
			message = message + "(" + error.getMessage() + ")";
		}
		loadDatahandler.onFailure(String.valueOf(statusCode), message);
	}
}
