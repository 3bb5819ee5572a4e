/*
 * Shows a recruitment web page in a WebView, alongside counts of new and total registrations
 * fetched from a web service. loadUI checks the network first and shows a no-network image instead
 * of loading when it is unavailable; tapping that image runs loadUI again. The fetch runs in an
 * AsyncTask handed to putAsyncTask. Its result reaches the count labels through mHandler and
 * initData, which share newNum and totalNum. The page and the counts reload on every resume, after
 * a successful edit, and when a page alert reports a successful registration.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.common.Base64Util;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maap.utils.SharedPreferencesUtil;

import java.util.Map;

/**
 * 招生简章首页
 * @ClassName: RecruitStudentsActivity 
 */
@SuppressLint("SetJavaScriptEnabled")
public class RecruitStudentsActivity extends BaseActivity {

	private ImageView mail_new;
	private TextView tvTitle;
	private LinearLayout linearRegistrationDetail;  //报名详情
	private ImageView imageEditRecruit;      
	private WebView webView;
	private TextView textTotalRegistration; //总报名
	private TextView textNewRegistration;   //新报名
	private SharedPreferencesUtil util;
	private String url; 
	private int newNum = 0 ; //新报名人数
	private int totalNum = 0; //总报名人数
	private ImageView ivError;
	
	public RecruitStudentsActivity() {
		super(R.layout.activity_recruit_students);
	}
	
	@Override
	protected void initViews() {
		//分享
		mail_new = (ImageView) findViewById(R.id.mail_new);
		mail_new.setImageResource(R.drawable.ic_share_white);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("招生简章");
		mail_new.setOnClickListener(new ClickListener());
		
		imageEditRecruit = (ImageView) findViewById(R.id.imageEditRecruit);
		imageEditRecruit.setOnClickListener(new ClickListener());
		linearRegistrationDetail = (LinearLayout) findViewById(R.id.linearRegistrationDetail);
		linearRegistrationDetail.setOnClickListener(new ClickListener());
		textTotalRegistration = (TextView) findViewById(R.id.textTotalRegistration);
		textNewRegistration = (TextView) findViewById(R.id.textNewRegistration);
		//webview
		webView = (WebView) findViewById(R.id.webView);
		//错误页面
		ivError = (ImageView) findViewById(R.id.ivError);
		ivError.setOnClickListener(new ClickListener());
		
		util = new SharedPreferencesUtil(this);
		// The unique id is Base64 encoded into the ouid query parameter, and this same url is what
		// the share button sends.
		url = Constants.PSSHOST +"/static/html/md/recruit/Recruit.htm?ouid="+Base64Util.encode(BaseApplication.getUniqueId());
		loadUI();
	}
	
	private void loadUI() {
		if(!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())){
			webView.setVisibility(View.GONE);
			ivError.setVisibility(View.VISIBLE);
			ivError.setImageResource(R.drawable.nowlan);
		}else{
			webView.setVisibility(View.VISIBLE);
			ivError.setVisibility(View.GONE);
			//加载webview
			loadWebview();
			
			//加载http获取报名列表
			getHttpRequest();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void loadWebview(){
		WebSettings settings = webView.getSettings(); 
		settings.setJavaScriptEnabled(true); 
	    settings.setUseWideViewPort(true); 
	    settings.setLoadWithOverviewMode(true); 
	    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	    webView.setWebChromeClient(new WebChromeClient() {
	    	@Override
	    	public boolean onJsAlert(WebView view, String url,
	    			final String message, final JsResult result) {
	    		// Page alerts become a native dialog that cannot be cancelled, so its single
	    		// button is the only way out and it calls result.confirm to resume the page's
	    		// script. Returning true tells the WebView the alert is handled.
	    		final AlertDialog.Builder builder = 
                	new AlertDialog.Builder(RecruitStudentsActivity.this);
                builder.setTitle("提示").setMessage(message)
                	.setNegativeButton("确定", new DialogInterface.OnClickListener(){
            			@Override
            			public void onClick(DialogInterface arg0, int arg1) {
                            result.confirm();
                            // A success alert from the page triggers a fresh fetch, so the counts
                            // include the new registration.
                            if("报名成功！".equals(message)){
                            	getHttpRequest();
                            }
            			}
            		});
                builder.setCancelable(false);
                builder.create();
                builder.show();
	    		return true;
	    	}
	    	
	    	@Override
	    	public void onProgressChanged(WebView view, int newProgress) {
	    		// The progress dialog is shown on every intermediate update and dismissed only at
	    		// 100.
	    		if (newProgress == 100) {
	    			dismissProgressDialog();
	    		} else {
	    			showProgressDialog("页面加载中...");
	    		}
	    	}
	    });
	    
	    webView.loadUrl(url);
	    webView.setWebViewClient(new WebViewClient(){
	    	@Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		// Loading the url in the same view keeps link navigation inside the WebView, which
	    		// is the history that onKeyDown's goBack walks.
	    		view.loadUrl(url);
	    		return true;
	    	}
	    	
	    	@Override
	    	public void onPageFinished(WebView view, String url) {
	    		super.onPageFinished(view, url);
	    	}
	    	
	    	@Override
	    	public void onReceivedError(WebView view, int errorCode,
	    			String description, String failingUrl) {
	    		super.onReceivedError(view, errorCode, description, failingUrl);
	    		// On a load error the page is swapped for the refresh image, and clicking that
	    		// image reruns loadUI.
	    		webView.setVisibility(View.GONE);
				ivError.setVisibility(View.VISIBLE);
				ivError.setImageResource(R.drawable.refresh);
	    	}
	    });
	}
	
	private void getHttpRequest(){
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>(){
			BindList getlist; 
			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					// Any exception from the service call is reported as false, which
					// onPostExecute turns into a toast while leaving the counts untouched.
					getlist = Webservice.RetrieveBindList("ad_recruit");
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if(!result){
					CommonTools.showShortToast(RecruitStudentsActivity.this, "请先检查登陆信息及网络环境，无效再联系管理员");
				}else{
					// A null or empty list sends code 4, which reprints the counts already held
					// instead of resetting them to 0.
					if(getlist != null && getlist.size()>0){
						Message msg = new Message();
						msg.obj = getlist;
						msg.arg1 = 1;
						mHandler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.arg1 = 4;
						mHandler.sendMessage(msg);
					}
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		},null);
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.arg1){
				case 1:
					initData(msg.obj);
					textNewRegistration.setText("新报名："+String.valueOf(newNum));
					textTotalRegistration.setText("总报名："+String.valueOf(totalNum));
					break;
				case 4:
					textNewRegistration.setText("新报名："+String.valueOf(newNum));
					textTotalRegistration.setText("总报名："+String.valueOf(totalNum));
					break;
			}
		}
	};

	private void initData(Object obj) {
		// Only newNum is cleared here, because totalNum is simply overwritten below.
		newNum = 0;
		JSONArray jsonArray = JSONArray.parseArray(obj.toString());
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject =  jsonArray.getJSONObject(i);
			// An entry counts as new when its state is missing or 0, and the null test runs first
			// so the comparison never unboxes null. For example, states 0, 1 and none give newNum
			// 2 and totalNum 3.
			if(jsonObject.getInteger("state") == null || jsonObject.getInteger("state") == 0){
				newNum++;
			}
		}
		totalNum = jsonArray.size();
	}

	@Override
	protected void initEvents() {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 100 is the edit screen started from imageEditRecruit, and only a RESULT_OK
		// return reloads the page.
		case 100:
			if (resultCode == RESULT_OK) {
				loadWebview();
			}
			break;
		}	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resuming reloads the page and refetches the counts, so returning from the registration
		// detail screen also refreshes them.
		loadWebview();
		getHttpRequest();
	}

	//返回
	public void onBackBtn(View v){
		finish();
	}
	
	class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mail_new:
				// Sharing requires a non-empty encoded id, since the shared url carries it. The
				// title falls back to a default when no nursery name is stored.
				if(Base64Util.encode(BaseApplication.getUniqueId()) !=null && !"".equals(Base64Util.encode(BaseApplication.getUniqueId()))){
					ShareSDK.initSDK(RecruitStudentsActivity.this);
					OnekeyShare oks = new OnekeyShare();
					oks.setNotification(R.drawable.push_24, RecruitStudentsActivity.this.getString(R.string.app_name));
					oks.setTitle(util.getValue("nursery_name", "8花生"));
					oks.setText("招生简章");
					oks.setImageUrl(url);
					oks.setUrl(url);
					oks.setTitleUrl(url);
					oks.setSiteUrl(url);
					oks.show(RecruitStudentsActivity.this);
				}else{
					CommonTools.showShortToast(RecruitStudentsActivity.this, "无幼儿园信息 ， 请重新登陆!");
				}
				break;
			case R.id.imageEditRecruit:
				Intent intent = new Intent(RecruitStudentsActivity.this,RecruitStudentsEditActivity.class);
				startActivityForResult(intent, 100);
				break;
			case R.id.linearRegistrationDetail:
				Intent detailIntent = new Intent(RecruitStudentsActivity.this,RegistrationDetailActivity.class);
				startActivity(detailIntent);
				break;
			case R.id.ivError:
				loadUI();
				break;
			default:
				break;
			}			
		}	
	}
	
	/**
	 * 点击回退按钮的时候
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first walks the WebView's history. Only when no history is left is the activity
			// removed through AppManager, and the event then also passes to the default handling.
			if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }else{
            	AppManager.getInstance().killActivity(this);
            }
        }
		return super.onKeyDown(keyCode, event);
	}
}
