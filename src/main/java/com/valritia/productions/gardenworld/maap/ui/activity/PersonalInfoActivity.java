/*
 * Shows the signed-in user's profile read-only, lets only the nickname be edited, and posts the
 * whole profile back. initViews builds the form, fills the user number from shared preferences,
 * then posts the session id to the query URL; the success callback fills the fields and loads the
 * head image as a circle. onEdit unlocks the nickname, and onConfirm validates it with checkData
 * and posts every field to the set URL. Both request callbacks report through mHandler, which
 * shows a toast, locks the nickname again and, on success only, stores newNickname in the
 * application. A picture chosen in AddHeadImgActivity replaces the head image on screen.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.image.ImageTool;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Map;

/**
 * HandlerLeak is suppressed because mHandler is an anonymous inner Handler that holds a reference
 * to this activity.
 */
@SuppressLint("HandlerLeak") public class PersonalInfoActivity extends BaseActivity {

    private ImageView imghead;
    private RadioButton man;
    private RadioButton women;
    private EditText nickname;
    private EditText name;
    private EditText phone;
    private EditText qq;
    private EditText no;
    private EditText mail;

    private TextView tvTitle;

    private Button btnChangeNick;
    private Button btnSure;


    /**
     * Built once in initViews and reused for the head image: memory and disk caching, EXIF
     * orientation, power-of-two subsampling and RGB_565, which stores 2 bytes per pixel instead of
     * 4.
     */
    private DisplayImageOptions headOptions;

    public PersonalInfoActivity() {
        super(R.layout.activity_personalinfo);
    }

    @Override protected void initViews() {

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("个人资料");
        tvTitle.getPaint().setFakeBoldText(true);
        btnChangeNick = (Button) findViewById(R.id.btnChangeNick);
        btnSure = (Button) findViewById(R.id.btnSure);
        // Both buttons get a third of the screen width, e.g. 360 px on a 1080 px screen. The same
        // params object is passed to both buttons, so the leftMargin set between the two calls is
        // on the object they share.
        LinearLayout.LayoutParams params03 = new LinearLayout.LayoutParams(mScreenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT );
        btnChangeNick.setLayoutParams(params03);
        params03.leftMargin = 10;
        btnSure.setLayoutParams(params03);
        no = (EditText) findViewById(R.id.no);
        nickname = (EditText) findViewById(R.id.nickname);
        mail = (EditText) findViewById(R.id.mail);
        phone = (EditText) findViewById(R.id.phone);
        qq = (EditText) findViewById(R.id.qq);
        name = (EditText) findViewById(R.id.truename);
        man = (RadioButton) findViewById(R.id.sex_m);
        women = (RadioButton) findViewById(R.id.sex_w);

        imghead = (ImageView) findViewById(R.id.imgHead);

        // Every field starts read-only. Only onEdit turns the nickname back on, and mHandler turns
        // it off again after any result.
        no.setEnabled(false);
        nickname.setEnabled(false);
        mail.setEnabled(false);
        phone.setEnabled(false);
        qq.setEnabled(false);
        man.setEnabled(false);
        women.setEnabled(false);
        name.setEnabled(false);

        // The user number comes only from local preferences, with an empty string as the default,
        // and onConfirm never sends it.
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
        no.setText(sharedPreferencesUtil.getValue("user_no", ""));

        // Decoded once and reused by the image listener as the circular placeholder for both the
        // loading and failed states.
        final Bitmap bpDefaultHead = BitmapFactory.decodeResource(getResources(), R.drawable.head);

        headOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.head).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).
                        bitmapConfig(Bitmap.Config.RGB_565).
                        build();

        LoadDatahandler datahandler = new LoadDatahandler() {
            @Override public void onSuccess(PssGenericResponse data) {

                // The response payload is read as a map with upper-case keys, and each field is
                // filled through CommonTools.getStringByMap.
                Map<String, Object> map = (Map<String, Object>) data.getConcreteDataObject();

                name.setText(CommonTools.getStringByMap(map, "NAME"));

                nickname.setText(CommonTools.getStringByMap(map, "NICKNAME"));

                mail.setText(CommonTools.getStringByMap(map, "MAIL"));

                phone.setText(CommonTools.getStringByMap(map, "PHONE"));

                qq.setText(CommonTools.getStringByMap(map, "QQ"));

                // SEX "0" checks the female button. Any other value, including a missing one,
                // checks the male button, so one of the two is always checked after a successful
                // load.
                if ("0".equals(CommonTools.getStringByMap(map, "SEX"))) {
                    women.setChecked(true);
                } else
                    man.setChecked(true);



                // The URL is the download prefix plus the image name held by the application, not
                // a value from this response.
                imageLoader.displayImage( PssUrlConstants.DOWNLOAD_IMG + baseApplication.getUserHeadImg(),
                        imghead, headOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imghead.setImageBitmap(ImageTool.transformCircle(bpDefaultHead));
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        imghead.setImageBitmap(ImageTool.transformCircle(bpDefaultHead));
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        // A NullPointerException from the circle transform is swallowed, so the
                        // placeholder set in onLoadingStarted stays on screen.
                        try {
                            imghead.setImageBitmap(ImageTool.transformCircle(loadedImage));
                        } catch (NullPointerException e) {
                            e.getMessage();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

            }

            // arg1 0 routes this to mHandler's failure branch, which shows the text and turns the
            // nickname off.
            @Override public void onFailure(String error, String message) {
                Message msg = new Message();
                msg.arg1 = 0;
                msg.obj = "获取个人信息失败！";
                mHandler.sendMessage(msg);
            }
        };
        // The query sends only the session id; the profile comes back through datahandler.
        RequestParams params = new RequestParams();
        params.add("sid", BaseApplication.getSessionId());
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler);
        HttpClientUtil.asyncPost(PssUrlConstants.SEEION_QUERY, params, responseHandler);

    }

    @Override protected void initEvents() {

    }

    public void onEdit(View v) {
        nickname.setEnabled(true);
    }

    public void onConfirm(View v) {
        boolean flag = true;

        // checkData returns an empty string when the value passes, so any other result is an error
        // message. It is computed twice: once to test and once to wrap for setError.
        if (!checkData(1, nickname.getText().toString().trim()).equals("")) {
            nickname.setError(dialogError(checkData(1, nickname.getText().toString().trim())));
            CommonTools.showShortToast(this, "昵称信息错误，请重新填写！");
            flag = false;
        }
        if (flag) {

            // Saved before the request so that mHandler can store it in the application when the
            // success message arrives.
            newNickname = nickname.getText().toString().trim();

            LoadDatahandler datahandler = new LoadDatahandler() {
                @Override public void onSuccess(PssGenericResponse data) {
                    Message msg = new Message();
                    msg.arg1 = 1;
                    msg.obj = "修改成功";
                    mHandler.sendMessage(msg);
                }

                @Override public void onFailure(String error, String message) {
                    Message msg = new Message();
                    msg.arg1 = 0;
                    msg.obj = "错误，修改个人信息失败";
                    mHandler.sendMessage(msg);
                }
            };

            RequestParams params = new RequestParams();
            params.add("sid", BaseApplication.getSessionId());
            params.add("name", name.getText().toString().trim());
            params.add("nickname", nickname.getText().toString().trim());
            // Sex is sent as "1" or "0", the same coding initViews reads. If neither button is
            // checked, the toast is shown and the request still goes out without a sex parameter.
            if (man.isChecked()) {
                params.add("sex", "1");
            } else if (women.isChecked()) {
                params.add("sex", "0");
            } else {
                CommonTools.showShortToast(this, "性别选择出错，请检查数据");
            }
            params.add("qq", qq.getText().toString().trim());
            params.add("phone", phone.getText().toString().trim());
            params.add("mail", mail.getText().toString().trim());
            // img is posted empty. The head picture chosen through setMyselfHead is only shown on
            // screen and is not part of this request.
            params.add("img", "");
            GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler, true);
            HttpClientUtil.asyncPost(PssUrlConstants.SEEION_SET, params,responseHandler);
        }

    }

    private String newNickname;

    /**
     * Messages carry the outcome in arg1 (0 for failure, 1 for success) and the toast text in obj,
     * with a fallback when obj is null. Other arg1 values are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                nickname.setEnabled(false);
                String s = (msg.obj == null) ? "错误" : (String) msg.obj;
                CommonTools.showShortToast(PersonalInfoActivity.this, s);
            }
            if (msg.arg1 == 1) {
                nickname.setEnabled(false);
                baseApplication.setUserNickName(newNickname);
                String s = (msg.obj == null) ? "错误" : (String) msg.obj;
                CommonTools.showShortToast(PersonalInfoActivity.this, s);
            }
        }
    };

    /**
     * Returns "" for valid data, otherwise the message to show. Type 1 is the nickname: it must be
     * non-empty and made only of characters outside the punctuation class in the regex, so "小明abc"
     * passes while "a@b" fails. Type 2 checks the shape of an e-mail address and type 3 an
     * 11-digit mobile number. An unknown type returns "".
     */
    public String checkData(int type, String data) {

        String message = "";

        switch (type) {
            case 1: //昵称

                if (!(StringUtils.isEmpty(data))) {
                    String regex = "[^`~\\-\\_\\!\\\\@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]+";
                    if (!data.matches(regex)) {
                        message = "非法字符！";
                    }
                } else {

                    message = "不能为空";
                }
                break;
            case 2: //邮箱
                if (!(StringUtils.isEmpty(data))) {
                    String mailRegex = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
                    if (!data.matches(mailRegex)) {
                        message = "邮箱格式不正确user@mail.example";
                    }
                } else {
                    message = "不能为空！";
                }

                break;
            case 3: //手机号
                // Accepts a 13x prefix, a 15x prefix other than 154, or 180 and 185–189, each
                // followed by eight digits, e.g. 13812345678. Unlike the other types there is no
                // empty check, so an empty string simply fails the match.
                String phoneNumRegex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";  // 正则表达式判断手机号
                if (!data.matches(phoneNumRegex)) {
                    message = "请输入正确的手机号";
                }
                break;
        }
        return message;
    }

    /**
     * Wraps the message in a black foreground span over its full length, so setError shows it in
     * that colour.
     */
    public SpannableStringBuilder dialogError(String s) {


        int ecolor = getResources().getColor(R.color.black);
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(s);
        ssbuilder.setSpan(fgcspan, 0, s.length(), 0);
        return ssbuilder;
    }


    /**
     * Closes this screen through AppManager rather than by calling finish() directly.
     */
    public void onBackBtn(View v) {

        AppManager.getInstance().killActivity(this);

    }


    /**
     * Request code 2 is the one onActivityResult checks for.
     */
    public void setMyselfHead(View v) {
        Intent intent = new Intent(this, AddHeadImgActivity.class);
        startActivityForResult(intent, 2);
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful result for request code 2 is handled. The chosen path is decoded with
        // 500 by 500 as the sampling target, made circular and shown, but it is not uploaded.
        if (resultCode == RESULT_OK && requestCode == 2) {
            String imgPath = data.getStringExtra("selectImgPath");
            // 对位图进行采样
            Bitmap headBitmap =
                    ImageTool.decodeSampledBitmapFromResource(imgPath, 500, 500);
            imghead.setImageBitmap(ImageTool.transformCircle(headBitmap));

        }
    }
}
