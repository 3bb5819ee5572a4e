/*
 * Feedback form with a title field, a detail field and a submit button. confirm first checks for a
 * network, then requires both trimmed fields to be non-empty, and posts them asynchronously to
 * CREATE_ADVISE with the session id. Success shows a toast and closes the screen through
 * AppManager; failure only shows a toast, leaving the input in place.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.NetworkUtils;
import com.loopj.android.http.RequestParams;

/**
 * 问题反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener{

	private TextView tvTitle;
	private EditText q_title = null; 
	private EditText q_dtl = null;
	private Button confirm = null;
	
	public FeedbackActivity() {
		super(R.layout.activity_feedback);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes ahead of
		// super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			confirm(v);
			break;
		}
	}
	
	public void confirm(View v){
		if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
		
			String q_title1= q_title.getText().toString().trim();
			String q_dtl1 = q_dtl.getText().toString().trim();
		// Whitespace-only input counts as empty after trim and triggers the fill-in prompt instead
		// of a request.
		if(q_title1.length()!=0 && q_dtl1.length() != 0){
			LoadDatahandler loadhandler = new LoadDatahandler() {
				
				@Override
				public void onSuccess(PssGenericResponse data) {
					CommonTools.showShortToast(FeedbackActivity.this, "提交成功");
					AppManager.getInstance().killActivity(FeedbackActivity.this);
				}
				
				@Override
				public void onFailure(String error, String message) {
					CommonTools.showShortToast(FeedbackActivity.this, "提交失败");
				}
			};
			RequestParams params = new RequestParams();
			params.add("s_id", BaseApplication.getSessionId());
			// Title and detail are sent as one string, e.g. "Login" and "fails" become
			// "Login-->fails".
			params.add("content", q_title1 + "-->" + q_dtl1);
			params.add("ismaa", "3");
			//调用webservice，解析返回值
			GenericResponseHandler responseHandler = new GenericResponseHandler(this, loadhandler);
			HttpClientUtil.asyncPost(PssUrlConstants.CREATE_ADVISE, params, responseHandler);
		}else{
				CommonTools.showShortToast(FeedbackActivity.this, "请填写反馈标题与详细描述");
		}
	}else{
		CommonTools.showShortToast(BaseApplication.getInstance(), "未打开网络链接");
	}
	}
	
	public void onBackBtn(View v){
		AppManager.getInstance().killActivity(this);
	}
	
	@Override
	protected void initViews() {
		
		q_title = (EditText) findViewById(R.id.q_title_et);
		q_dtl = (EditText) findViewById(R.id.q_dtl_et);
		confirm = (Button) findViewById(R.id.confirm_btn);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("问题反馈");

	}
	
	@Override
	protected void initEvents() {
		// Clicks on the submit button go to onClick, which calls confirm.
		confirm.setOnClickListener(this);
	}

}
