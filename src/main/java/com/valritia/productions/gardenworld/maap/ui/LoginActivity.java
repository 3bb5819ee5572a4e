/*
 * Runs the login screen. It restores remembered credentials, lets the user choose a kindergarten
 * by drilling down through four levels fetched from the server (province, city, zone,
 * kindergarten) in a dialog, and posts the login. Each level's pick is kept as a "code,name"
 * string in province, city, zone or nk, and the next request is built from the code half. The
 * final pick fills evNursery and tvOuid, which btnLogin_Click reads and saves to preferences.
 * loginAuthentication then posts the encoded password, retries failed attempts through the same
 * handler using the num counter, and opens MainActivity on success.
 */
package com.valritia.productions.gardenworld.maap.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.GlobalVariables;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.CryptoTools;
import com.valritia.productions.gardenworld.maap.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maap.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

/**
 * @ClassName: LoginActivity
 * @Description: 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity"; // 记录程序的标识

    private EditText evName; // 用户名输入框
    private EditText evPass; // 密码输入框
    private CheckBox chkIsRemember;// 记住密码勾选框
    private Button btnLogin; // 登录按钮
    private TextView tvFindPass; // 找回密码
    private TextView tvRegister; // 注册新用户
    /**
     * The text of this view is the only place the chosen kindergarten code is kept between
     * selection and login; btnLogin_Click reads it back from here.
     */
    private TextView tvOuid;// 记录保育员所在幼儿园ouid
    private Button evNursery;// 选择幼儿园
    private ImageView maapTitle;// MAAP


    /*
     * 校园域层级树
     */
    private AlertDialog schoolAlertDialog = null;
    /**
     * These level buttons live in the dialog layout and are assigned only by createLayout, so they
     * stay null until selectNursery has opened the dialog once.
     */
    private Button et_sheng, et_shi, et_qu, et_yuan;
    /**
     * Each holds the current pick as "code,name", such as "1001,Sunshine". Picking a higher level
     * resets the lower ones to "", and only the code before the comma is sent in the next request.
     */
    private String province, city, zone, nk;


    /**
     * Counts login retries for the current attempt; loginAuthentication sets it back to 0 and
     * onFailure raises it until it reaches 3.
     */
    private int num;

    /**
     * 构造方法
     */
    public LoginActivity() {
        // Hands the layout resource to BaseActivity instead of setting the content view here.
        super(R.layout.activity_login);
    }

    /**
     * 初始化变量
     */
    @Override
    protected void initActivity() {
        // The base setup runs first, then every view that later methods use is looked up here, so
        // initViews and the click handlers can rely on these fields being non-null.
        super.initActivity();
        num = 0;
        evName = (EditText) this.findViewById(R.id.evName);
        evPass = (EditText) this.findViewById(R.id.evPass);
        chkIsRemember = (CheckBox) this.findViewById(R.id.chkIsRemember);
        btnLogin = (Button) this.findViewById(R.id.btnLogin);
        tvFindPass = (TextView) this.findViewById(R.id.tvFindPass);
        tvRegister = (TextView) this.findViewById(R.id.tvRegister);
        tvOuid = (TextView) this.findViewById(R.id.tvOuid);
        evNursery = (Button) this.findViewById(R.id.evNursery);
        maapTitle = (ImageView) this.findViewById(R.id.maapTitle);
    }

    /**
     * 初始化界面
     */
    @Override
    protected void initViews() {
        // 记录设备的IP地址及系统信息
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is turned on when it is off before the connection is queried, so the IP recorded
        // below comes from the current Wi-Fi connection info.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        // WifiInfo packs the IPv4 address into an int with the first octet in the lowest byte;
        // intToIp unpacks it in that order.
        int ipAddress = info.getIpAddress();
        String ipString = intToIp(ipAddress);
        GlobalVariables.setIp4(ipString);
        GlobalVariables.setDevos_ver(Build.VERSION.RELEASE);
        GlobalVariables.setDevice_model(Build.MODEL);
        GlobalVariables.setVersion_sdk(Build.VERSION.SDK);

        // 绑定监听事件
        btnLogin.setOnClickListener(this);
        tvFindPass.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        chkIsRemember.setOnClickListener(this);
        //得到布局真身
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) maapTitle.getLayoutParams();
        // When the screen density is at least 1, the margins are converted from dp (20 and 35) to
        // pixels; otherwise a fixed 50 pixels is used for both.
        margin.rightMargin = Constants.SCREEN_DENSITY >= 1 ? CommonTools.dip2px(this, 20) : 50;
        margin.topMargin = Constants.SCREEN_DENSITY >= 1 ? CommonTools.dip2px(this, 35) : 50;
        maapTitle.requestLayout(); // 必须调用requestLayout()，对View重新布局，否则无法看到效果

        // With ADJUST_PAN, the window slides up to keep the focused field visible when the
        // keyboard opens, instead of resizing the layout.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(
                this.getApplicationContext());
        // With no stored preference, the box defaults to checked, so remembered details are loaded
        // on first launch.
        chkIsRemember.setChecked(sharedPreferencesUtil.getValue(
                "user_rememberpass", true));

        // 已勾选记住密码
        if (chkIsRemember.isChecked()) {
            // 加载配置文件中保存的用户名
            evName.setText(sharedPreferencesUtil.getValue("user_no", ""));
            // 加载配置文件中保存的密码
            evPass.setText(sharedPreferencesUtil.getValue("user_pass", ""));
            // 加载保育员的幼儿园
            evNursery.setText(sharedPreferencesUtil.getValue("nursery_name", ""));
            // 加载保育员的幼儿园ouid
            tvOuid.setText(sharedPreferencesUtil.getValue("NURSERY_OUID", ""));

            // Writes the checked state back so the preference exists explicitly after the first
            // launch.
            sharedPreferencesUtil.setValue("user_rememberpass", true);
        }
        // Called after the saved fields are put back into the views, so it leaves the restored
        // user name, password and kindergarten on screen.
        baseApplication.clearAll();
    }

    /**
     * 初始化事件
     */
    @Override
    protected void initEvents() {

    }

    /**
     * 监听事件
     */
    @Override
    public void onClick(View v) {

        // Dispatches on the view id. The four listeners were registered in initViews; the nursery
        // button is wired through selectNursery instead.
        switch (v.getId()) {
            case R.id.btnLogin:
                btnLogin_Click();
                break;
            case R.id.tvFindPass:
                tvFindPass_Click();
                break;
            case R.id.tvRegister:
                tvRegister_Click();
                break;
            case R.id.chkIsRemember:
                // Saves the new checkbox state right away, so the choice sticks even if no login
                // follows.
                SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(this.getApplicationContext());
                sharedPreferencesUtil.setValue("user_rememberpass", chkIsRemember.isChecked());
                break;
            default:
                break;
        }
    }

    /**
     * 登陆按钮单击事件
     */
    protected void btnLogin_Click() {

        // 防止重复提交按钮
        if (!CommonTools.isFastDoubleClick(this) && !isShowingLoadingDialog()) {
            // 记录当前用户名
            String uid = evName.getText().toString().trim();
            // 记录当前密码
            String pwd = evPass.getText().toString().trim();

            // 记录保育员所在幼儿园ouid
            String strOuid = tvOuid.getText().toString().trim();
            // The kindergarten name and code are pushed into BaseApplication before validation.
            // loginAuthentication later reads the code back through BaseApplication.getOuId() for
            // the request.
            String strNickName = evNursery.getText().toString();
            BaseApplication baseApplication = new BaseApplication();
            BaseApplication.setOuId(strOuid);
            baseApplication.setNkName(strNickName);
            // Checks run in this order: kindergarten name, user name, password, then code. Only
            // the first failing one shows a toast, and nothing is sent.
            if (strNickName.length() == 0) {// 判断幼儿园是否选择
                CommonTools.showShortToast(this, "请选择幼儿园！");

            } else if (uid.length() == 0) { // 判断用户名是否为空
                CommonTools.showShortToast(this, "请输入用户名！");
            } else if (pwd.length() == 0) { // 判断密码是否为空
                CommonTools.showShortToast(this, "请输入密码！");
            } else if (strOuid.length() == 0) {
                CommonTools.showShortToast(this, "错误，请重新选择幼儿园!");
                evNursery.setText("请选择幼儿园");
            } else {
                // 保存需要保留的登录信息
                SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(
                        this.getApplicationContext());
                // Details are saved before the request is sent, so they are stored even if the
                // login later fails.
                sharedPreferencesUtil.setValue("user_no", uid);
                // 只保存密码的编码（即登录提交的值），不保存明文
                sharedPreferencesUtil.setValue("user_pass", passCode(pwd));
                // 保存保育员选择的幼儿园
                sharedPreferencesUtil.setValue("nursery_name", strNickName);
                // 保存保育员选择的幼儿园ouid
                sharedPreferencesUtil.setValue("NURSERY_OUID", strOuid);


                // Exceptions thrown while building or sending the request are only logged; the
                // user gets no toast from this path.
                try {
                    loginAuthentication(this, uid, pwd);// 登录鉴定
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }


    /**
     * 找回密码处理事件
     */
    protected void tvFindPass_Click() {

    }

    /**
     * 注册处理事件
     */
    protected void tvRegister_Click() {
    }

    /**
     * 选择园区
     */
    public void selectNursery(View view) {
        // 防止重复提交按钮
        if (!CommonTools.isFastDoubleClick(this)
                && (schoolAlertDialog == null || !schoolAlertDialog.isShowing())) {
            // Guarded against fast double clicks and an already open dialog. createLayout inflates
            // a fresh view each time, so the level buttons start empty on every opening.
            schoolAlertDialog = new AlertDialog.Builder(LoginActivity.this)
                    .setTitle("校园")
                    .setView(createLayout())
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // nk is "code,name". The part before the comma becomes tvOuid
                                    // and the part after it becomes the button text, so
                                    // "1001,Sunshine" shows "Sunshine" with code "1001". Without a
                                    // kindergarten pick, confirming changes nothing.
                                    if (!StringUtils.isEmpty(nk)) {
                                        evNursery.setText(nk.split(",")[1]);
                                        tvOuid.setText(nk.split(",")[0]);
                                    }
                                }
                            }).setNegativeButton("取消", null).show();
        }
    }

    /**
     * 获得http请求，并以列表对话框展示返回的选项
     */
    public void getHttpRequest(final String title, String url,
                               RequestParams params, final int flag) {

        // One handler serves all four levels. flag picks both the map keys to read and which
        // button and field the tapped item updates.
        LoadDatahandler datahandler = new LoadDatahandler() {

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void onSuccess(PssGenericResponse data) {
                // A null data object leaves the loading dialog open and shows no list; only the
                // failure path or this branch closes it.
                if (data.getConcreteDataObject() != null) {
                    List<Map> dataList = (List<Map>) data.getConcreteDataObject();
                    final String[] dataName = new String[dataList.size()];
                    final String[] dataCode = new String[dataList.size()];
                    // The arrays are sized to the list, and each index keeps a name and its code
                    // together. Flags 0 to 2 read "name"/"code", and flag 3 reads
                    // "NAME"/"SECRET_CODE".
                    switch (flag) {
                        case 0:
                            for (int i = 0; i < dataList.size(); i++) {
                                Map<String, String> map = dataList.get(i);
                                dataName[i] = map.get("name");
                                dataCode[i] = map.get("code");
                            }
                            break;
                        case 1:
                            for (int i = 0; i < dataList.size(); i++) {
                                Map<String, String> map = dataList.get(i);
                                dataName[i] = map.get("name");
                                dataCode[i] = map.get("code");
                            }
                            break;
                        case 2:
                            for (int i = 0; i < dataList.size(); i++) {
                                Map<String, String> map = dataList.get(i);
                                dataName[i] = map.get("name");
                                dataCode[i] = map.get("code");
                            }
                            break;
                        case 3:
                            for (int i = 0; i < dataList.size(); i++) {
                                Map<String, String> map = dataList.get(i);
                                dataName[i] = map.get("NAME");
                                dataCode[i] = map.get("SECRET_CODE");
                            }
                            break;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            LoginActivity.this);
                    // The item listener closes over the two final arrays, so the tapped position
                    // maps straight back to the matching code.
                    builder.setTitle(title).setItems(dataName,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Stores "code,name" for the tapped level; for example, code
                                    // "11" with name "Beijing" at flag 0 sets province to
                                    // "11,Beijing".
                                    switch (flag) {
                                        case 0:
                                            et_sheng.setText(dataName[which]);
                                            province = dataCode[which] + ","
                                                    + dataName[which];
                                            break;
                                        case 1:
                                            et_shi.setText(dataName[which]);
                                            city = dataCode[which] + ","
                                                    + dataName[which];
                                            break;
                                        case 2:
                                            et_qu.setText(dataName[which]);
                                            zone = dataCode[which] + ","
                                                    + dataName[which];
                                            break;
                                        case 3:
                                            et_yuan.setText(dataName[which]);
                                            nk = dataCode[which] + ","
                                                    + dataName[which];
                                            break;
                                    }
                                }
                            });
                    // The loading dialog is closed before the list appears, which also lets the
                    // level buttons accept clicks again.
                    dismissLoadingDialog();
                    builder.show();
                }
            }

            @Override
            public void onFailure(String content, String errMsg) {
                dismissLoadingDialog();
                CommonTools.showShortToast(LoginActivity.this, errMsg);
            }
        };

        // When the network is down, no request is made and the loading dialog opened by the caller
        // is closed here.
        if (!NetworkUtils.isNetworkAvailable(this)) {// 如果网络没有打开
            dismissLoadingDialog();
            CommonTools.showShortToast(this, "未打开网络链接");
        } else {
            GenericResponseHandler responseHandler = new GenericResponseHandler(
                    this, datahandler, false);
            // The province list (flag 0) is fetched with GET and no parameters; every lower level
            // is a POST that carries the parent code.
            if (flag == 0) {
                HttpClientUtil.asyncGet(url, null, responseHandler);
            } else {
                HttpClientUtil.asyncPost(url, params, responseHandler);
            }
        }
    }

    /**
     * 创建省、市、区、幼儿园逐级选择的对话框布局
     */
    public View createLayout() {
        // Inflated with no parent; the AlertDialog supplies the container through setView.
        View view = getLayoutInflater().inflate(
                R.layout.login_selectnursery_dialog, null);

        et_sheng = (Button) view.findViewById(R.id.et_sheng);
        et_shi = (Button) view.findViewById(R.id.et_shi);
        et_qu = (Button) view.findViewById(R.id.et_qu);
        et_yuan = (Button) view.findViewById(R.id.et_yuan);
        // Each level button does nothing while the loading dialog is showing, which blocks
        // overlapping requests across all four levels.
        et_sheng.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLoadingDialog == null
                        || !mLoadingDialog.isShowing()) {
                    showLoadingDialog("获取省份中...");
                    try {
                        getHttpRequest("选择省份",
                                PssUrlConstants.QUERY_PROVINCE, null, 0);
                    } catch (Exception e) {
                        dismissLoadingDialog();
                        CommonTools.showShortToast(LoginActivity.this,
                                "获取失败，请重新获取！");
                    }
                    // The lower levels are cleared as soon as the request is sent, not when a new
                    // province is chosen, so cancelling the list still leaves them empty.
                    et_shi.setText("");
                    et_qu.setText("");
                    et_yuan.setText("");
                    city = "";
                    zone = "";
                    nk = "";
                }
            }
        });

        et_shi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLoadingDialog == null
                        || !mLoadingDialog.isShowing()) {
                    // A level is enabled by the button text of the level above it, not by its
                    // stored string.
                    if (StringUtils.isEmpty(et_sheng.getText().toString())) {
                        CommonTools.showShortToast(LoginActivity.this,
                                "请先选择省份");
                    } else {
                        showLoadingDialog("获取城市中...");
                        try {
                            RequestParams params = new RequestParams();
                            // Sends only the province code, the text before the comma in province.
                            params.add("p_province", province.split(",")[0]);
                            getHttpRequest("选择城市", PssUrlConstants.QUERY_CITY,
                                    params, 1);
                        } catch (Exception e) {
                            dismissLoadingDialog();
                            CommonTools.showShortToast(LoginActivity.this,
                                    "获取失败，请重新获取！");
                        }
                        et_qu.setText("");
                        et_yuan.setText("");
                        zone = "";
                        nk = "";
                    }
                }
            }
        });

        et_qu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLoadingDialog == null
                        || !mLoadingDialog.isShowing()) {
                    if (StringUtils.isEmpty(et_shi.getText().toString())) {
                        CommonTools.showShortToast(LoginActivity.this,
                                "请先选择城市");
                    } else {
                        showLoadingDialog("获取区域中...");
                        try {
                            RequestParams params = new RequestParams();
                            // Sends only the city code taken from city.
                            params.add("p_city", city.split(",")[0]);
                            getHttpRequest("选择区域", PssUrlConstants.QUERY_ZONE,
                                    params, 2);
                        } catch (Exception e) {
                            dismissLoadingDialog();
                            CommonTools.showShortToast(LoginActivity.this,
                                    "获取失败，请重新获取！");
                        }
                        et_yuan.setText("");
                        nk = "";
                    }
                }
            }
        });

        et_yuan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLoadingDialog == null
                        || !mLoadingDialog.isShowing()) {
                    if (StringUtils.isEmpty(et_qu.getText().toString())) {
                        CommonTools.showShortToast(LoginActivity.this,
                                "请先选择区域");
                    } else {
                        showLoadingDialog("获取幼儿园中...");
                        try {
                            RequestParams params = new RequestParams();
                            // Sends the zone code; nk is not cleared here, so a previous
                            // kindergarten pick stays until a new one is tapped.
                            params.add("p_zone", zone.split(",")[0]);
                            getHttpRequest("选择幼儿园",
                                    PssUrlConstants.QUERY_NKINFO, params, 3);
                        } catch (Exception e) {
                            dismissLoadingDialog();
                            CommonTools.showShortToast(LoginActivity.this,
                                    "获取失败，请重新获取！");
                        }
                    }
                }
            }
        });

        return view;
    }

    /*
     * 用户登录验证
     */
    @SuppressWarnings("unchecked")
    private Boolean loginAuthentication(Context context, final String uid,
                                        final String pwd) throws Exception {

        // The retry counter is reset for each new login, so every attempt gets its own three
        // retries.
        showLoadingDialog();
        num = 0;
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(
                this.getApplicationContext());
        // Saves the same values btnLogin_Click already stored; passCode returns the stored value
        // when the field still holds it.
        sharedPreferencesUtil.setValue("user_no", uid);
        sharedPreferencesUtil.setValue("user_pass", passCode(pwd));
        // Runs asynchronously; by the time either callback fires, this method has already
        // returned.
        LoadDatahandler datahandler = new LoadDatahandler() {
            public void onSuccess(PssGenericResponse data) {
                dismissProgressDialog();
                Map<String, Object> map = (Map<String, Object>) data
                        .getConcreteDataObject();
                // A missing POST value also fails this test. Only the value "200501" (any case)
                // proceeds; otherwise the login is refused and the flag is set to false.
                if (!CommonTools.getStringByMap(map, "POST").equalsIgnoreCase("200501")) {
                    CommonTools.showShortToast(
                            getApplicationContext(), "只允许园长登录！");
                    baseApplication.setIsLogin(false);
                } else {
                    // 提取sessionId
                    String sessionId = map.get("SESSION_ID").toString();
                    // 保存sessionId
                    BaseApplication.setSessionId(sessionId);

                    // 提取userId
                    baseApplication.setUserId(map.get("USER_ID")
                            .toString());
                    // 提取userName
                    baseApplication.setUserName(map.get("USER_NAME")
                            .toString());
                    // 提取userNickName
                    baseApplication
                            .setUserNickName(CommonTools.getStringByMap(map,
                                    "USER_NICKNAME"));
                    // 提取USER_HEADIMG
                    baseApplication.setUserHeadImg(CommonTools.getStringByMap(
                            map, "USER_HEADIMG"));
                    // 提取ARRIVE_TIME
                    baseApplication
                            .setArriveTime(CommonTools.getStringByMap(map,
                                    "ARRIVE_TIME"));
                    // 提取LEAVE_TIME
                    baseApplication
                            .setLeaveTime(CommonTools.getStringByMap(map,
                                    "LEAVE_TIME"));
                    // 提取ACOUNT_ID
                    baseApplication
                            .setAccountId(CommonTools.getStringByMap(map,
                                    "ACOUNT_ID"));
                    // Both login flags are set only after the session and user fields are stored,
                    // so later screens find them filled.
                    baseApplication.setIsLogin(true);
                    GlobalVariables.setLogin(true);
                    CommonTools.showShortToast(
                            getApplicationContext(), "登录成功");
                    // 跳转到主界面
                    Intent intent = new Intent(LoginActivity.this,
                            MainActivity.class);
                    // The login screen is finished after MainActivity starts, so pressing back
                    // from the main screen does not return here.
                    startActivity(intent);
                    LoginActivity.this.finish();
                }
            }

            @Override
            public void onFailure(String content, String errMsg) {
                // 失败时最多重试3次
                if (num < 3) {
                    // num goes 0→1→2→3 across retries; a fourth failure finds num equal to 3 and
                    // reports errMsg. That makes at most four requests in total.
                    num += 1;
                    // 以Post方式重新提交登录请求
                    RequestParams params = new RequestParams();
                    params.add("id", uid);
                    try {
                        String password = passCode(pwd);
                        params.add("password", password);
                    } catch (Exception e) {
                        params.add("password", "");
                    }
                    // The code is read again from BaseApplication, so a retry uses whatever value
                    // is stored there at that moment.
                    params.add("ouid", BaseApplication.getOuId());
                    // Passing this reuses the same handler, so a retry's failure comes back into
                    // this method and the shared counter limits the loop.
                    GenericResponseHandler responseHandler = new GenericResponseHandler(
                            LoginActivity.this, this, false);
                    HttpClientUtil.asyncPost(PssUrlConstants.SESSION_LOGIN,
                            params, responseHandler);

                } else {
                    // Only this final failure closes the progress dialog; earlier failures keep it
                    // open while the retries run.
                    dismissProgressDialog();
                    CommonTools.showShortToast(getApplicationContext(),
                            errMsg);
                    baseApplication.setIsLogin(false);
                }

            }
        };
        // 以Post方式提交登录请求
        RequestParams params = new RequestParams();
        params.add("id", uid);

        // The encoded value is sent, never the raw field text; if encoding fails, passCode yields
        // "".
        String password = passCode(pwd);
        params.add("password", password);
        params.add("ouid", BaseApplication.getOuId());

        GenericResponseHandler responseHandler = new GenericResponseHandler(
                context, datahandler, false);
        HttpClientUtil.asyncPost(PssUrlConstants.SESSION_LOGIN, params,
                responseHandler);

        // Always true: it signals that the request was sent, not that the login succeeded.
        return true;
    }


    /**
     * 登录提交并保存的密码编码；密码框里仍是记住的编码（未改动）时原样使用，以前记住的明文照常编码
     */
    private String passCode(String pwd) {
        // Reads the stored password value so an unchanged remembered field can be spotted.
        String saved = new SharedPreferencesUtil(getApplicationContext()).getValue("user_pass", "");
        try {
            // If the field equals the stored value and that value is exactly 32 lowercase hex
            // characters, it is already encoded and is returned as is; for example, a restored
            // 32-hex string is not encoded a second time. Any other text, including a plain
            // password saved earlier, goes through CryptoTools.encode.
            return pwd.equals(saved) && saved.matches("[0-9a-f]{32}") ? saved : CryptoTools.encode(pwd);
        } catch (Exception e) {
            // An encoding error gives an empty string instead of throwing, so callers get a value
            // on every path.
            return "";
        }
    }

    /**
     * 监听返回--是否退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat check handles only the first press of a held back key, so holding it does not
        // run the exit more than once.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Every tracked activity is closed before the process ends, so back here quits the
            // whole app instead of going to a previous screen.
            AppManager.getInstance().killAllActivity();

            System.exit(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 转化成点分十进制形式的IP地址
    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + ((i >> 24) & 0xFF);
    }

}
