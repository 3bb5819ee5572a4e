package com.valritia.productions.gardenworld.maap.common;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

/**
 * http请求工具（loopj）
 */
public class HttpClientUtil {

	private static final int TIMEOUT = 20 * 1000;

	private static AsyncHttpClient asyncClient;

	private static AsyncHttpClient syncClient;

	/**
	 * 有Looper的线程用异步客户端，回调回到该线程；没有Looper的工作线程用同步客户端，回调在该线程上执行
	 */
	private static synchronized AsyncHttpClient getClient() {
		if (Looper.myLooper() != null) {
			if (asyncClient == null) {
				asyncClient = new AsyncHttpClient();
				asyncClient.setTimeout(TIMEOUT);
			}
			return asyncClient;
		}
		if (syncClient == null) {
			syncClient = new SyncHttpClient();
			syncClient.setTimeout(TIMEOUT);
		}
		return syncClient;
	}

	public static void asyncGet(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		getClient().get(url, params, handler);
	}

	public static void asyncPost(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		getClient().post(url, params, handler);
	}
}
