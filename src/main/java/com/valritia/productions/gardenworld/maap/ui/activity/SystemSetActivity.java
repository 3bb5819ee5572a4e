/*
 * Shows the settings screen and, once a session exists, routes each row's click to its feature:
 * profile, password change, feedback, about, an update check, cache clearing and logout. initViews
 * finds the controls and registers the activity itself as the click listener for all of them, so
 * one onClick switch on the view id dispatches every action. Without a session id, every click
 * opens the login prompt instead. Logout takes two steps: the exit button shows an ExitView popup,
 * and that popup's confirm button posts a logout request whose success and failure callbacks both
 * clear the local session and return to LoginActivity.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.components.UpdateManager;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.LoginActivity;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.ExitView;
import com.valritia.productions.gardenworld.maap.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class SystemSetActivity extends BaseActivity implements
		View.OnClickListener {
	public SystemSetActivity() {
		super(R.layout.fregment_setting);
	}
	/**
	 * Clickable rows of the settings layout. addCtrlClick wires each one to onClick, so a row
	 * added here also needs its own case in the onClick switch.
	 */
	private LinearLayout myinfo,modifypassword,syssetting,feedback,checkupdate,aboutus,clearCache;
	private TextView tvTitle;
	private Button mExitButton;
	
	@Override
	protected void initViews() {
		// findCtrl must run first because addCtrlClick dereferences the fields it fills.
		findCtrl();
		addCtrlClick();
	}
	
	protected void findCtrl() {
		mExitButton = (Button) findViewById(R.id.personal_exit);

		myinfo = (LinearLayout) findViewById(R.id.myinfo);
		
		modifypassword = (LinearLayout) findViewById(R.id.modifypassword);
		syssetting = (LinearLayout) findViewById(R.id.syssetting);
		feedback = (LinearLayout) findViewById(R.id.feedback);
		
		checkupdate = (LinearLayout) findViewById(R.id.checkupdate);
		aboutus = (LinearLayout) findViewById(R.id.aboutus);
		clearCache = (LinearLayout) findViewById(R.id.clearCache);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("设置");
		tvTitle.getPaint().setFakeBoldText(true);
	}
	
	protected void addCtrlClick() {
		
		mExitButton.setOnClickListener(this);
		
		myinfo.setOnClickListener(this);
		modifypassword.setOnClickListener(this);
		syssetting.setOnClickListener(this);
		feedback.setOnClickListener(this);
		checkupdate.setOnClickListener(this);
		aboutus.setOnClickListener(this);
		clearCache.setOnClickListener(this);
	}

	@Override
	protected void initEvents() {

	}

	public void onBackBtn(View v) {
		finish();
	}

	/**
	 * A new popup is created on each logout tap. itemsOnClick reads this field to dismiss it, so
	 * the field is set before the popup's buttons can be pressed.
	 */
	private ExitView exit;
	@Override
	public void onClick(View v) {
		// An empty session id blocks every action, the exit button included. It shows the login
		// prompt, whose button opens LoginActivity with request code 1 and then closes the shared
		// MessageDialog.dialogDel.
		if (StringUtils.isEmpty(BaseApplication.getSessionId())) {
			MessageDialog.JudgeIsLogin(SystemSetActivity.this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SystemSetActivity.this,LoginActivity.class);
					startActivityForResult(intent, 1);		
					if (MessageDialog.dialogDel.isShowing()) {
						MessageDialog.dialogDel.dismiss();
					}
				}
			});
		} else {
			
			switch (v.getId()) {
			
			//个人信息
			case R.id.myinfo:
				startActivity(PersonalInfoActivity.class);
				break;
				
			//修改密码
			case R.id.modifypassword:
				startActivity(ChangePasswordActivity.class);
				break;
				
			//系统设置
			case R.id.syssetting:
				// This row only shows a not-yet-available toast.
				CommonTools.showShortToast(SystemSetActivity.this, "功能升级，暂未开放");
				break;	
				
			//意见反馈
			case R.id.feedback:
				startActivity(FeedbackActivity.class);
				break;	
				
			//检查更新	
			case R.id.checkupdate:
				// Writing "1" to is_warn_update turns update prompts back on after the cbNowarn
				// box in SystemUpdateActivity has set the key to "0".
				SharedPreferencesUtil spu = new SharedPreferencesUtil(getApplicationContext());
				spu.setValue("is_warn_update", "1");
				UpdateManager upm = new UpdateManager(SystemSetActivity.this);
				upm.setShowNoUpdateMsg(true);
				upm.checkUpdate();	
				break;
				
			//清理缓存
			case R.id.clearCache:
				// Clears the image loader's memory and disk caches, then the files under the app
				// cache directory. The success toast is shown without checking any result.
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();
				File dataFile = getCacheDir();
				deleteFile(dataFile);
				CommonTools.showShortToast(SystemSetActivity.this, "清理缓存成功");
				break;
				
			//关于我们
			case R.id.aboutus:
				startActivity(AboutActivity.class);
				break;
				
			case R.id.personal_exit:
				if (StringUtils.isEmpty(BaseApplication.getSessionId())) {
					Intent it = new Intent(SystemSetActivity.this,LoginActivity.class);
					startActivity(it);
				} else {
					// The popup is anchored at the bottom center of the laySetting view and
					// reports its button clicks to itemsOnClick.
					exit = new ExitView(SystemSetActivity.this, itemsOnClick);
					exit.showAtLocation(findViewById(R.id.laySetting),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;	
			default:
				break;
			}
		}
	}
	
	/**
	 * 清除缓存
	 * @param file
	 */
	private void deleteFile(File file) {
		// Recurses depth first through directories and deletes each plain file. Directories
		// themselves are not deleted, and a path that does not exist is skipped.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
		}
	}
	
	//为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Handles the ExitView buttons by id: cancel only dismisses the popup, while
					// exit posts the logout request.
					switch (v.getId()) {
					
					case R.id.btn_cancel:	//取消
						exit.dismiss();
						break;
						
					case R.id.btn_exit:		//确定
						final SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
						// Both callbacks end the same way: they empty the session id, mark the app
						// as logged out, clear the cached grade-class list if one exists, start
						// LoginActivity, close every activity through AppManager, and finish this
						// one. Only the success path also stores false under user_islogin.
						LoadDatahandler datahandler = new LoadDatahandler() {
				            @Override
				            public void onSuccess(PssGenericResponse data) {
					              sharedPreferencesUtil.setValue("user_islogin",	false);	//退出登录
					              
					              BaseApplication.setSessionId("");
					              baseApplication.setIsLogin(false);
					              if(baseApplication.getGradeClassList() != null){
					            	  baseApplication.getGradeClassList().clear();
					              }
						          CommonTools.showShortToast(SystemSetActivity.this, "退出登录成功");
						          Intent i = new Intent(SystemSetActivity.this,LoginActivity.class);
					              startActivity(i);
					              AppManager.getInstance().killAllActivity();
					              SystemSetActivity.this.finish();
				            }
		
				            @Override
				            public void onFailure(String error, String message) {
				            	if(baseApplication.getGradeClassList() != null){
						            	  baseApplication.getGradeClassList().clear();
						         }
				            	BaseApplication.setSessionId("");
				                baseApplication.setIsLogin(false);
				                CommonTools.showShortToast(SystemSetActivity.this, "退出登录成功");
				                Intent i = new Intent(SystemSetActivity.this,LoginActivity.class);
				                startActivity(i);
				                AppManager.getInstance().killAllActivity();
				                SystemSetActivity.this.finish();
				            }
				        };
				        // s_id tells the server which session to end. It is read here, before
				        // either callback empties it.
				        RequestParams params = new RequestParams();
				        params.add("s_id",BaseApplication.getSessionId());
				        GenericResponseHandler responseHandler = new GenericResponseHandler(SystemSetActivity.this, datahandler);
				        HttpClientUtil.asyncPost(PssUrlConstants.SESSION_LOGOUT,params, responseHandler);
						break;
					}
				}
			};
	
}
