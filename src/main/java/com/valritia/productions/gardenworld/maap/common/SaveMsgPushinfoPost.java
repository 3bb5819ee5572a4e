package com.valritia.productions.gardenworld.maap.common;

import android.os.AsyncTask;
import android.util.Log;

import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 推送设备信息：把推送的clientid和设备信息提交到后台
 */
public class SaveMsgPushinfoPost extends AsyncTask<Void, Integer, Boolean> {
	private static final String TAG = "SaveMsgPushinfoPost";

	private String clientId;
	private String sessionId;

	public SaveMsgPushinfoPost(String clientId, String sessionId) {
		this.clientId = clientId;
		this.sessionId = sessionId;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// The GlobalVariables values are read when the task runs, so they must be set before
		// execute is called.
		RequestParams requestParams = new RequestParams();
		requestParams.add("s_id", sessionId);
		requestParams.add("clientid", clientId);
		requestParams.add("devos", "android");
		requestParams.add("devos_ver", GlobalVariables.devos_ver);
		requestParams.add("device_model", GlobalVariables.device_model);
		requestParams.add("version_sdk", GlobalVariables.version_sdk);
		requestParams.add("ip4", GlobalVariables.ip4);
		// This only queues the post. True is returned before any reply arrives, and success or
		// failure is only logged.
		HttpClientUtil.asyncPost(PssUrlConstants.ADD_ACCOUNT_DEVICES, requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.d(TAG, "推送设备信息已提交");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.e(TAG, "推送设备信息提交失败");
			}
		});
		return true;
	}
}
