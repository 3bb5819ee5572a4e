/*
 * Asks the server for version data two seconds after checkUpdate. When the server's version code
 * is higher than the local one, it opens SystemUpdateActivity with the download URL and release
 * details. The delayed Runnable calls UpdateApp, which sends an async GET and handles the reply in
 * a LoadDatahandler; that handler also stores the server version in BaseApplication. The
 * is_warn_update preference decides whether optional updates prompt, and showNoUpdateMsg decides
 * whether an up-to-date result shows a toast. Request failures always show the server message.
 */
package com.valritia.productions.gardenworld.maap.components;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.activity.SystemUpdateActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.SharedPreferencesUtil;

import java.util.Map;

/**
 * 检查维护客户端升级处理类
 */
public class UpdateManager {

    private static final String URL_UPDATEVERSION = PssUrlConstants.BASEURL + "/rest/update/maa/gw_maap";
    private static final String URL_UPDATEMAPP = PssUrlConstants.BASEURL + "/rest/update/maa/gw_maap/";

    BaseApplication baseApplication;

    private Activity activity;

    /**
     * 是否显示最新版本信息的Toast对话框
     */
    private boolean showNoUpdateMsg = false;
    /**
     * new Handler() binds to the Looper of the thread that builds this object, so construct it on
     * a thread with a Looper, such as the main thread; the check then runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable updateThread = new Runnable() {
        @Override
        public void run() {
            UpdateApp();
        }
    };

    public UpdateManager(Activity activity) {
        this.activity = activity;
    }

    public void setShowNoUpdateMsg(boolean showNoUpdateMsg) {
        this.showNoUpdateMsg = showNoUpdateMsg;
    }

    public void checkUpdate() {
        // Each call queues another run after 2000 ms, so two calls send two requests.
        handler.postDelayed(updateThread, 2000);
    }

    private void UpdateApp() {
        LoadDatahandler datahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {

                // getConcreteDataObject parses dataContent on each call and returns null for empty
                // content, which is treated as no newer version.
                if (data.getConcreteDataObject() == null) {
                    if (showNoUpdateMsg) {
                        CommonTools.showShortToast(activity, "您当前使用的已是最新版本，无需升级！");
                    }
                } else {
                    Map<String, String> config = (Map<String, String>) data.getConcreteDataObject();
                    String url = CommonTools.getStringByMap(config, "versionurl");
                    String content = CommonTools.getStringByMap(config, "versioninfo");
                    // parseInt throws NumberFormatException when versioncode is not a decimal
                    // integer, and nothing here catches it.
                    int versioncode = Integer.parseInt(CommonTools.getStringByMap(config, "versioncode"));
                    String version = CommonTools.getStringByMap(config, "versionname");
                    String updateTime = CommonTools.getStringByMap(config, "createdate");
                    BaseApplication.serverVersion = versioncode;//更新服务器版本
                    // Local 5 with server 7 leads to the prompt; server 5 or lower leads to the
                    // optional up-to-date toast.
                    if (BaseApplication.localVersion < versioncode) {
                        // forced 1 always prompts, 0 prompts only while is_warn_update is "1", and
                        // any other value does nothing.
                        int forced = Integer.parseInt(CommonTools.getStringByMap(config, "forced"));
                        if (forced == 1) {//强制更新
                            // Writing "1" lets the optional branch below prompt on later checks
                            // until something stores another value.
                            new SharedPreferencesUtil(activity
                                    .getApplicationContext()).setValue(
                                    "is_warn_update", "1");
                            Intent intent_ = new Intent(activity,
                                    SystemUpdateActivity.class);
                            intent_.putExtra("app_name", activity.getResources().getString(R.string.app_id));
                            intent_.putExtra("down_url", url);
                            intent_.putExtra("content", content);
                            intent_.putExtra("version", version);
                            intent_.putExtra("updateTime", updateTime);
                            activity.startActivity(intent_);
                        } else if (forced == 0 && new SharedPreferencesUtil(
                                activity.getApplicationContext()).getValue(
                                "is_warn_update", "1").equals("1")) {
                            Intent intent_ = new Intent(activity,
                                    SystemUpdateActivity.class);
                            intent_.putExtra("app_name", activity.getResources().getString(R.string.app_id));
                            intent_.putExtra("down_url", url);
                            intent_.putExtra("content", content);
                            intent_.putExtra("version", version);
                            intent_.putExtra("updateTime", updateTime);
                            activity.startActivity(intent_);
                        }
                    } else {
                        if (showNoUpdateMsg) {
                            CommonTools.showShortToast(activity, "您当前使用的已是最新版本，无需升级！");
                        }
                    }
                }
            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showLongToast(activity, message);
            }
        };
        GenericResponseHandler responseHandler = new GenericResponseHandler(activity, datahandler, false);
        // The local version code is appended as a path segment: version 12 requests BASEURL +
        // "/rest/update/maa/gw_maap/12".
        HttpClientUtil.asyncGet(URL_UPDATEVERSION + "/" + BaseApplication.localVersion, null, responseHandler);
    }
}
