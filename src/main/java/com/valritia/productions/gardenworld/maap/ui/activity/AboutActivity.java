/*
 * Shows the About page: fixed title, the app's version name, the stored nursery name, and an agent
 * phone and website fetched from the server. With no session id it shows a login prompt instead;
 * when the login activity returns, the page runs initViews again to retry. The HTTP callbacks post
 * a Message whose arg1 is 1 for success or 0 for failure to mHandler, which fills the two text
 * views from the first element of the returned JSON array.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.LoginActivity;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;

public class AboutActivity extends BaseActivity {
	private TextView tvTitle,tvWeb,tvNurseryname,tvVersionName,tvPhone;

	public AboutActivity() {
		super(R.layout.activity_about);
	}

	@Override
	protected void initViews() {
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("关于我们");
		tvWeb = (TextView) findViewById(R.id.tvWeb);
		tvNurseryname=(TextView) findViewById(R.id.tvNurseryname);
		tvVersionName =(TextView) findViewById(R.id.tvVersionName);
		tvPhone=(TextView) findViewById(R.id.tvPhone);
		tvVersionName.setText(getVersion());
		
		String nurseryName = new SharedPreferencesUtil(getApplicationContext()).getValue("nursery_name", "");
		if(!StringUtils.isEmpty(nurseryName)){
			tvNurseryname.setText(nurseryName);
		}
		// An empty session id means not logged in: the dialog's button starts LoginActivity with
		// request code 1 and dismisses the shared dialog if it is showing.
		if(StringUtils.isEmpty(BaseApplication.getSessionId())){
			MessageDialog.JudgeIsLogin(AboutActivity.this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AboutActivity.this,LoginActivity.class);
					startActivityForResult(intent, 1);
					if(MessageDialog.dialogDel.isShowing())
						MessageDialog.dialogDel.dismiss();
				}
			});
		}else{
			getHttpResponse();
		}
		
	}

	@Override
	protected void initEvents() {
	}

	public void onBackBtn(View v) {
		finish();
	}
	/**
	 * Request 1 re-runs initViews whatever the result code, so a login that failed shows the
	 * prompt again and one that succeeded now fetches the agent data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			this.initViews();
		}
	}
	public void getHttpResponse(){
		RequestParams params = new RequestParams();
    	// The session id is the only parameter sent to GET_AGENT.
    	params.add("s_id", BaseApplication.getSessionId());
    	GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
    		@Override
    		public void onSuccess(PssGenericResponse data) {
    			// arg1 carries the status, 1 for success with the data content in obj, 0 for
    			// failure with no obj.
    			Message msg = new Message();
    			msg.arg1=1;
				msg.obj = data.getDataContent();
				mHandler.sendMessage(msg);
    		}
    		
    		@Override
    		public void onFailure(String error, String message) {
    			Message msg = new Message();
    			msg.arg1=0;
    			mHandler.sendMessage(msg);
    		}
    	}, true);
    	HttpClientUtil.asyncPost(PssUrlConstants.GET_AGENT, params, responseHandler);
	}
	/**
	 * Created with the default constructor, so it handles messages on the thread that built the
	 * activity, where text views can be updated.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.arg1){
			case 0:
				CommonTools.showShortToast(AboutActivity.this, "获取数据失败！");
				tvPhone.setText("");
				tvWeb.setText("");
				break;
			case 1:
				// Both fields are cleared first, so a key missing from the response leaves its
				// view blank rather than showing an old value.
				tvPhone.setText("");
				tvWeb.setText("");
				if (msg.obj == null) {
					CommonTools.showShortToast(AboutActivity.this, "没有查到相关信息");
	    			return;
	    		}
				// obj is turned into a string and parsed as a JSON array; only element 0 is read,
				// and agentTel and website are each optional.
				JSONArray jsonArray = JSONArray.parseArray(msg.obj.toString());
	    		if(jsonArray.size() == 0){
	    			CommonTools.showShortToast(AboutActivity.this, "没有查到相关信息");
	    			return;
	    		}
	    		JSONObject jsonObject = jsonArray.getJSONObject(0);
	    		if (jsonObject.containsKey("agentTel")) {
	    			tvPhone.setText(jsonObject.getString("agentTel"));
				}
	    		if (jsonObject.containsKey("website")) {
	    			tvWeb.setText(jsonObject.getString("website"));
				}
	    		break;
			}
		}
		
	};
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back finishes the activity, and the event still goes on to the superclass.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Returns the package's versionName, or an empty string if the lookup throws.
     */
    public String getVersion() {
	    String s = "";
	    try {
	        PackageManager manager = getPackageManager();
	        PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
	        s = info.versionName;
	    } catch (Exception e) {
	    }
	    return s;
	}
}
