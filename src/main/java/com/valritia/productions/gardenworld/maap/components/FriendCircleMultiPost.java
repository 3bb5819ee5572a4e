/*
 * Uploads the given files through the multipart base class and, once the upload returns server
 * URLs, publishes a friend-circle post with the s_id and content from dataMap and a typed URL
 * list. onPostExecuteSuccess deletes any paths held in lsTemporaryFilePath, tags each returned URL
 * by its extension and calls sendCircleinfoToHttp. The async POST there reports success or failure
 * only as a toast. An upload failure shows the failure toast and sends no post.
 */
package com.valritia.productions.gardenworld.maap.components;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.CommonEnumConstants;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendCircleMultiPost extends AbstractHttpMultipartPost {

	/**
	 * Local files to delete once the upload succeeds; the result of each delete is not checked.
	 */
	private List<String> lsTemporaryFilePath = new ArrayList<String>();

	public FriendCircleMultiPost(ArrayList<String> urlStrings,
			Map<String, Object> dataMap) {
		super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.CIRLEEXCHANGE);
		this.dataMap = dataMap;
	}

	/**
	 * 将现在好友圈信息发布到服务器上去
	 * 
	 * @param s_id
	 *            s_id
	 * @param content
	 *            content
	 * @param urls
	 *            urls
	 */
	public void sendCircleinfoToHttp(final String s_id, final String content,
			final String urls) {
		RequestParams params = new RequestParams();
		params.add("s_id", s_id);
		params.add("content", content);
		params.add("urls", urls);

		GenericResponseHandler responseHandler = new GenericResponseHandler(
				AppManager.getInstance().getMainActivity(),
				new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {

						CommonTools.showShortToast(context, "您的说说发布成功");
					}

					@Override
					public void onFailure(String error, String message) {

						CommonTools.showShortToast(context, "失败，您的说说未能发布成功！");
					}
				}, false);
		HttpClientUtil.asyncPost(PssUrlConstants.ADD_CIRCLEFRIEDN, params,
				responseHandler);
	}

	@Override
	public void onPostExecuteSuccess(String urls) {
		if (lsTemporaryFilePath != null && lsTemporaryFilePath.size() > 0) {
			for (String filePath : lsTemporaryFilePath) {
				File temporaryFile = new File(filePath);
				temporaryFile.delete();
			}
		}
		String urlType = "";
		if (!StringUtils.isEmpty(urls)) {
			// urls must be JSON array text, such as ["a.jpg","b.mp3"].
			List<Object> urlNotTypes = JSON.parseArray(urls);

			for (Object urlNotType : urlNotTypes) {
				if (!StringUtils.isEmpty(urlNotType.toString())) {

					// The type is the text after the last dot, compared case-sensitively.
					// "x/a.mp3" gives ",mp3:x/a.mp3", while "x/a.MP3" or a URL with no dot is
					// tagged img.
					String[] resSplit = urlNotType.toString().split("[.]");
					String resType_ = resSplit[resSplit.length - 1];

					if (resType_.equals("mp3")) {
						urlType += ",mp3:" + urlNotType.toString();
					} else if (resType_.equals("mp4")) {
						urlType += ",mp4:" + urlNotType.toString();
					} else {
						urlType += ",img:" + urlNotType.toString();
					}
				}
			}
		}

		// Each entry starts with a comma, so substring(1) drops only the first one:
		// ",img:a.jpg,mp4:b.mp4" becomes "img:a.jpg,mp4:b.mp4". With no usable URL the post is
		// still sent, with empty urls.
		if (!StringUtils.isEmpty(urlType) && urlType.length() > 2) {
			sendCircleinfoToHttp((String) dataMap.get("s_id"),
					(String) dataMap.get("content"),
					urlType.substring(1, urlType.length()));
		} else {
			sendCircleinfoToHttp((String) dataMap.get("s_id"),
					(String) dataMap.get("content"), "");
		}
	};

	@Override
	public void onPostExecuteFailed() {
		CommonTools.showShortToast(context, "失败，您的说说未能发布成功！");
	};

	@Override
	public void afterFinishUp(String serverurls) {
	}

}
