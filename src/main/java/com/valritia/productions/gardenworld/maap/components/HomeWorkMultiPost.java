/*
 * Uploads files through the multipart base class to the IMMESSAGE target and reports the outcome
 * to the caller's Handler as a Message, with a comma-joined URL list in obj on success.
 */
package com.valritia.productions.gardenworld.maap.components;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maap.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maap.config.CommonEnumConstants;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeWorkMultiPost extends AbstractHttpMultipartPost {

	private Handler mHandler;

	/**
	 * 
	 * @param urlStrings
	 *            待上传文件的路径
	 * @param dataMap
	 *            附带数据
	 * @param mHandler
	 *            接收上传结果的Handler
	 */
	public HomeWorkMultiPost(ArrayList<String> urlStrings,
			Map<String, Object> dataMap, Handler mHandler) {
		super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.IMMESSAGE);
		this.dataMap = dataMap;
		this.mHandler = mHandler;
	}

	@Override
	public void onPostExecuteSuccess(String urls) {
		// Empty urls text takes the arg1 0 branch, which sends the same message as a failed
		// upload.
		if (!StringUtils.isEmpty(urls)) {
			String urlType = "";
			List<Object> urlNotTypes = JSON.parseArray(urls);

			for (Object urlNotType : urlNotTypes) {
				// Every URL is tagged img whatever its extension: ["a.jpg","b.mp3"] gives
				// "img:a.jpg,img:b.mp3" once the leading comma is cut.
				urlType += ",img:" + urlNotType.toString();
			}
			Message msg = new Message();
			// arg1 3 means upload done, with the URL list in obj; arg1 0 is sent when the server
			// returned no URLs or the upload failed.
			msg.arg1 = 3;
			// An empty array "[]" still counts as success: arg1 is 3 and obj is the empty string.
			if (!StringUtils.isEmpty(urlType) && urlType.length() > 2) {
				msg.obj = urlType.substring(1, urlType.length());
			} else {
				msg.obj = "";
			}

			mHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.arg1 = 0;

			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onPostExecuteFailed() {
		Message msg = new Message();
		msg.arg1 = 0;

		mHandler.sendMessage(msg);
	}

	@Override
	public void afterFinishUp(String serverurls) {
	}

}
