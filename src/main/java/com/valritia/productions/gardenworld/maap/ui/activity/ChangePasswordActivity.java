/*
 * Changes the signed-in user's password. confirm checks the three fields in order: all filled, new
 * differs from old, and the confirmation matches new. It then encodes the old and new passwords
 * with CryptoTools and sends them with the user id as web service request '200' on a background
 * task. onPostExecute reports success, the server's MESSAGE for an EXCEPTION response, or a
 * generic failure when the call itself threw.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.CryptoTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 * 
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG="ChangePasswordActivity";
	private EditText old_pw = null;
	private EditText new_pw = null;
	private EditText new_pw_s = null;
	private Button confirm = null;
	private Button cancel = null;
	private TextView tvTitle;
	public ChangePasswordActivity() {
		super(R.layout.activity_changepassword);
	}

	@Override
	public void onClick(View v) {
		// Both buttons reach this after initEvents; confirm runs the checks and the request, while
		// cancel closes the screen.
		switch (v.getId()) {
		case R.id.confirm:
			confirm(v);
			break;
		case R.id.cancel:
			finish();
			break;
		}
	}


	public void onBackBtn(View v)
	{
		// The header back button closes the screen through AppManager, while the cancel button
		// uses finish().
		AppManager.getInstance().killActivity(this);
	}
	
	@Override
	protected void initViews() {
		old_pw = (EditText) findViewById(R.id.old_pw);
		new_pw = (EditText) findViewById(R.id.new_pw);
		confirm = (Button) findViewById(R.id.confirm);
		cancel = (Button) findViewById(R.id.cancel);
		new_pw_s = (EditText) findViewById(R.id.new_pw_s);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("修改密码");
		tvTitle.getPaint().setFakeBoldText(true);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(mScreenWidth / 3,
				LinearLayout.LayoutParams.FILL_PARENT);// 两个按钮宽度均为屏幕宽度的三分之一
		confirm.setLayoutParams(btnParams);
		btnParams.leftMargin = 10;
		cancel.setLayoutParams(btnParams);
		
	}

	@Override
	protected void initEvents() {
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	public void confirm(View v) {
		// Inputs are trimmed, so leading and trailing spaces are neither compared nor sent.
		String oldpw = old_pw.getText().toString().trim();
		String newpw = new_pw.getText().toString().trim();
		String newpws = new_pw_s.getText().toString().trim();
		// Only the first failing check is reported. For example, an old and a new password that
		// are equal, with a confirmation that differs, show the 'same as old' message.
		if (oldpw.length() == 0 || newpw.length() == 0
				|| newpws.length() == 0)
			CommonTools.showShortToast(this, "请输入原密码、新密码及确认密码");
		else if (newpw.equals(oldpw)) {
			CommonTools.showShortToast(this, "新密码不能与原密码相同，请重新输入");
		} else if (!newpws.equals(newpw)) {
			CommonTools.showShortToast(this, "两次新密码输入不同，请重新输入");
		}else{
			Map<String, Object> paraMap = new HashMap<String, Object>();			
			try {
				// The encoded values, not the plain passwords, go into the request.
				paraMap.put("userid", baseApplication.getUserId());
				paraMap.put("oldpass", CryptoTools.encode(oldpw));
				paraMap.put("newpass", CryptoTools.encode(newpw));
			} catch (Exception e1) {
			}	
			putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
				WebserviceResponse response=null;
				@Override
				protected void onPreExecute() {
					showLoadingDialog(null);
					super.onPreExecute();
				}

				@Override
				protected Boolean doInBackground(Map<String, Object>... params) {
					if(params==null||params.length==0)
						return false;				
									
					Map<String, Object> paraMap = params[0];
					try {
						// Request code '200' carries the keys userid, oldpass and newpass.
						response = Webservice.request("200", paraMap);
					} catch (Exception e) {
						Log.e(TAG,String.valueOf(e.getMessage()));
						return false;
					}
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					dismissLoadingDialog();
					if(result){
						// A request that returned can still be a failure: an EXCEPTION data type
						// carries a map whose MESSAGE is appended to the failure toast.
						if(response.getDataType().name().equals("EXCEPTION")){
							@SuppressWarnings("unchecked")
							Map<String, Object> error=(Map<String, Object>)response.getConcreteDataObject();
							CommonTools.showShortToast(ChangePasswordActivity.this, "抱歉，修改密码失败，"+error.get("MESSAGE"));
						}
						else{							
							CommonTools.showShortToast(ChangePasswordActivity.this, "恭喜，修改密码成功");							
						}
					}else{
						// Reached when the request threw or no parameters were passed.
						CommonTools.showShortToast(ChangePasswordActivity.this, "抱歉，修改密码失败");
					}
					super.onPostExecute(result);
				}
			}, paraMap); 		
		}
	}
}
