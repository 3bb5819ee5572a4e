/*
 * Uploads the files in urlStrings through the superclass, then sends a notice that carries the
 * resulting file URLs. When the superclass reports success, onPostExecuteSuccess reads the
 * returned JSON array of URLs and marks each ".mp3" entry with an "mp3:" prefix. It then passes
 * the title and content from dataMap to sendNotificationHttp. That method sends request "175" on a
 * background thread and reports to mHandler: arg1 3 with the decoded reply, or arg1 10 with the
 * exception message. An upload failure only shows a toast, so nothing reaches mHandler in that
 * case.
 */
package com.valritia.productions.gardenworld.maap.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maap.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maap.common.Base64Util;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.config.CommonEnumConstants;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendNotificationMultiPosts extends AbstractHttpMultipartPost {
	private Handler mHandler;
	private String userId;
	private String userName;
	private Context context;
	public SendNotificationMultiPosts(Context context,String userName,
			ArrayList<String> urlStrings,
			Map<String, Object> dataMap,
			Handler mHandler,
			String userId) {
		super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.IMMESSAGE );
		// dataMap is the inherited field that is read later for "title", "msgcontent", "isteacher"
		// and "isleader", so the caller's map must hold those keys.
		this.dataMap=dataMap;
		this.mHandler = mHandler;
		this.userId = userId;
		this.userName = userName;
		this.context = context;
	}
	/**
	 * 新增公文通知
	 * @param title
	 * @param content
	 * @param Url
	 */
	public void sendNotificationHttp(final String title,
			final String content,final List<String> Url) {
		// The request runs off the calling thread, and its outcome reaches the caller only through
		// mHandler.
		new Thread() {
			@Override
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				// The notice goes to parents; copies to teachers and leaders follow the caller's
				// "isteacher" and "isleader" in dataMap.
				params.put("isparent", "1");
				params.put("isteacher", dataMap.get("isteacher"));
				params.put("isleader", dataMap.get("isleader"));
				params.put("file", Url);
				params.put("sender", userName);
				params.put("title", title);
				params.put("msgcontent", content);
				params.put("sendaddr", userId);

				String strInfo = null;
				try {
					strInfo = Base64Util.decode(
							Webservice.request("175", params)
									.getDataContent());

					// arg1 3 carries the decoded reply in msg.obj; arg1 10 signals a failure and
					// carries its message.
					Message msg = new Message();
					msg.obj = strInfo;
					msg.arg1 = 3;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					msg.obj = e.getMessage();
					msg.arg1 = 10;
					mHandler.sendMessage(msg);
					Log.e("", "");
				}
			}
		}.start();

	}
	@Override
	public void onPostExecuteSuccess(String value) {
		List<String> Url = new ArrayList<String>();
		if(!StringUtils.isEmpty(value)){
			// Each array element's string form is taken as one uploaded file URL.
			List<Object> urlNotTypes = JSON.parseArray(value);
			 for (Object urlNotType : urlNotTypes) {
				 // The last four characters decide the prefix, so "x/a.mp3" becomes "mp3:x/a.mp3"
				 // while "x/a.jpg" is kept as it is; an element shorter than four characters makes
				 // substring throw.
				 if(urlNotType.toString().substring(urlNotType.toString().length()-4, urlNotType.toString().length()).equals(".mp3")){
					 Url.add("mp3:"+urlNotType.toString());
				 }else{
					 Url.add(urlNotType.toString());
				 }
			}
		}
		// An empty or null value still sends the notice, with an empty file list.
		sendNotificationHttp((String)dataMap.get("title"), (String)dataMap.get("msgcontent"), Url);
	}
	@Override
	public void onPostExecuteFailed() {
		// Only the user sees this failure; mHandler gets no message.
		CommonTools.showShortToast(context, "上传失败");
	}
	@Override
	public void afterFinishUp(String serverurls) {
		
	}
}
