/*
 * Uploads attachments through the multipart base class, then sends the notification through
 * Webservice on a background thread and reports to the caller's Handler. onPostExecuteSuccess
 * sorts the returned URLs into a comma-prefixed image list and one "mp3:"-prefixed voice URL, then
 * passes them to sendNotificationHttp along with the ids, subject and content from dataMap.
 * sendNotificationHttp picks request "161" with empid for flag "teacher" and "160" with gcid
 * otherwise, and Base64-decodes the response content. Every outcome arrives as arg1 3, so the
 * handler tells results apart only by obj, where "0" means failure.
 */
package com.valritia.productions.gardenworld.maap.components;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maap.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maap.common.Base64Util;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.config.CommonEnumConstants;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendNotificationMultiPost extends AbstractHttpMultipartPost {

    /**
     * Receives each result Message, including those sent from the worker thread.
     */
    private Handler mHandler;
    private String flag; // 当前登陆的角色
    private String userId; // 当前登陆用户的id

    /**
     * SendNotificationMultiPost
     *
     * @param urlStrings
     *            params
     * @param dataMap
     *            params
     * @param mHandler
     *            params
     * @param flag
     *            flag
     * @param userId
     *            userId
     */
    public SendNotificationMultiPost(ArrayList<String> urlStrings,
                                     Map<String, Object> dataMap, Handler mHandler, String flag, String userId) {
        super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.IMMESSAGE);
        this.dataMap = dataMap;
        this.mHandler = mHandler;
        this.flag = flag;
        this.userId = userId;
    }

    /**
     * sendNotificationHttp
     *
     * @param childIds
     *            childIds
     * @param title
     *            title
     * @param content
     *            content
     * @param imgUrl
     *            imgUrl
     * @param voiceUrl
     *            voiceUrl
     */
    public void sendNotificationHttp(final ArrayList<String> childIds,
                                     final String title, final String content, final String imgUrl,
                                     final String voiceUrl) {
        // Webservice.request returns its response directly, so it runs on a new thread and the
        // result travels back through mHandler.
        new Thread() {
            public void run() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("msgsubject", title);
                params.put("msgcontent", content);
                params.put("sendAddr", userId);
                if (!StringUtils.isEmpty(imgUrl)) {
                    // imgUrl arrives with a leading comma, so ",a.jpg,b.png" is sent as
                    // "a.jpg,b.png".
                    params.put("msgimgs", imgUrl.substring(1, imgUrl.length()));
                }
                if (!StringUtils.isEmpty(voiceUrl)) {
                    // Index 4 skips the "mp3:" prefix added in onPostExecuteSuccess: "mp3:v/a.mp3"
                    // is sent as "v/a.mp3".
                    params.put("msgvoices", voiceUrl.substring(4, voiceUrl.length()));
                }
                String strInfo = "";

                if (flag.equals("teacher")) {
                    params.put("empid", childIds);

                    try {
                        strInfo = Base64Util.decode(Webservice.request("161", params).getDataContent());
                    } catch (NullPointerException e) {
                        // A null response or null content ends up here and is reported as "0",
                        // like any other failure.
                        strInfo = "0";
                    } catch (Exception e) {
                        strInfo = "0";
                        Log.e("", "");
                    } finally {
                        // finally sends the message on success and on each caught failure, so the
                        // caller hears back either way.
                        Message msg = new Message();
                        msg.obj = strInfo;
                        msg.arg1 = 3;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    params.put("gcid", childIds);

                    try {
                        strInfo = Base64Util.decode(Webservice.request("160", params).getDataContent());
                    } catch (NullPointerException e) {
                        strInfo = "0";
                    } catch (Exception e) {
                        strInfo = "0";

                        Log.e("", "");
                    } finally {
                        Message msg = new Message();
                        msg.obj = strInfo;
                        msg.arg1 = 3;
                        mHandler.sendMessage(msg);
                    }
                }

            }
        }.start();

    }

    @Override
    public void onPostExecuteSuccess(String urls) {
        String imgUrl_ = "";
        String voiceUrl_ = "";
        if (!StringUtils.isEmpty(urls)) {
            List<Object> urlNotTypes = JSON.parseArray(urls);

            for (Object urlNotType : urlNotTypes) {
                // Matches the last four characters against ".mp3" case-sensitively; any other URL
                // joins the image list.
                if (urlNotType
                        .toString()
                        .substring(urlNotType.toString().length() - 4,
                                urlNotType.toString().length()).equals(".mp3")) {
                    // Each match replaces the previous one, so with several .mp3 URLs only the
                    // last is sent.
                    voiceUrl_ = "mp3:" + urlNotType.toString();
                } else {
                    imgUrl_ += "," + urlNotType.toString();
                }
            }
        }

        // dataMap must hold an ArrayList of ids under childid and Strings under msgsubject and
        // msgcontent; other types fail the casts here.
        sendNotificationHttp((ArrayList<String>) dataMap.get("childid"),
                (String) dataMap.get("msgsubject"),
                (String) dataMap.get("msgcontent"), imgUrl_, voiceUrl_);
    }

    @Override
    public void onPostExecuteFailed() {
        // 上传失败：通知界面关闭进度框并提示发送失败
        Message msg = new Message();
        msg.obj = "0";
        msg.arg1 = 3;
        mHandler.sendMessage(msg);
    }

    @Override
    public void afterFinishUp(String serverurls) {
    }

}
