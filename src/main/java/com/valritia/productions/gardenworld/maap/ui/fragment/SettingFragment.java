/*
 * Settings screen: it binds the setting rows and the exit button to one click handler and sends
 * each click either to a login prompt or to the chosen action. The prompt appears whenever the
 * session id held in BaseApplication is empty. Logging out opens an ExitView popup. Its exit
 * button posts the session id to the logout URL, and it clears the local login state whether the
 * request succeeds or fails. onResume shows the cached user level or fetches it. The fetched
 * result reaches the level label through mHandler, with arg1 1 carrying the level and arg1 2
 * clearing the label.
 */
package com.valritia.productions.gardenworld.maap.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.GlobalVariables;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.components.UpdateManager;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.LoginActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.AboutActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ChangePasswordActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.FeedbackActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.PersonalInfoActivity;
import com.valritia.productions.gardenworld.maap.ui.base.BaseFragment;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.ExitView;
import com.valritia.productions.gardenworld.maap.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * @describe 设置界面
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

	private Button mExitButton;
	// 个人信息
	private LinearLayout myinfo;
	// 修改密码
	private LinearLayout modifypassword;
	// 系统设置
	private LinearLayout syssetting;
	// 意见反馈
	private LinearLayout feedback;
	// 检查更新
	private LinearLayout checkupdate;
	// 关于软件
	private LinearLayout aboutus;
	// 清空缓存
	private LinearLayout clearCache;
	private TextView tvTitle;
	/**
	 * Shows the user level: filled from the BaseApplication cache in onResume, or by mHandler
	 * after getLeavel returns.
	 */
	private TextView userleavel;
	/**
	 * Created anew on each exit click while logged in; itemsOnClick dismisses it on cancel.
	 */
	private ExitView exit;

	/**
	 * Hands the layout id to BaseFragment; findCtrl later looks up every control in the inherited
	 * view.
	 */
	public SettingFragment() {
		super(R.layout.fregment_setting);
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:
				// An empty level falls back to "1", so a blank server reply shows "1" rather than
				// an empty label.
				String leavel = msg.obj.toString();
				if (StringUtils.isEmpty(leavel)) {
					leavel = "1";
				}
				userleavel.setText(leavel);
				break;
			case 2:
				// A failed level query clears the label instead of keeping an older value.
				userleavel.setText("");
				break;
			}
		}
	};

	/**
	 * 退出登录事件处理
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The ids are those of the two buttons inside the ExitView popup.
			switch (v.getId()) {
			case R.id.btn_cancel:
				exit.dismiss();
				break;
			case R.id.btn_exit:
				final SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(
						getActivity().getApplicationContext());
				LoadDatahandler datahandler = new LoadDatahandler() {
					// On success the stored "user_islogin" flag is also set to false; otherwise
					// this does the same local logout as onFailure.
					public void onSuccess(PssGenericResponse data) {
						sharedPreferencesUtil.setValue("user_islogin", false);
						baseApplication = (BaseApplication) getActivity()
								.getApplicationContext();
						// An empty session id is what onClick and onResume treat as logged out.
						BaseApplication.setSessionId("");
						baseApplication.setIsLogin(false);
						GlobalVariables.setLogin(false);
						CommonTools.showShortToast(getActivity(), "退出登录成功");
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent);
					}

					// Failure still logs out locally and shows the same success toast, so the user
					// always ends on LoginActivity.
					public void onFailure(String error, String message) {
						baseApplication = (BaseApplication) getActivity()
								.getApplicationContext();
						BaseApplication.setSessionId("");
						baseApplication.setIsLogin(false);
						GlobalVariables.setLogin(false);
						CommonTools.showShortToast(getActivity(), "退出登录成功");
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent);
					}
				};
				RequestParams params = new RequestParams();
				// The current session id is read here, before either callback resets it, so the
				// server is told which session to end.
				params.add("s_id", BaseApplication.getSessionId());
				GenericResponseHandler responseHandler = new GenericResponseHandler(
						getActivity(), datahandler);
				// Asynchronous: onClick returns at once and the callbacks run later through
				// GenericResponseHandler.
				HttpClientUtil.asyncPost(PssUrlConstants.SESSION_LOGOUT,
						params, responseHandler);

				break;
			}

		}

	};

	@Override
	protected void loadFragment() {

	}

	@Override
	protected void initFragment() {
		super.initFragment();

		// Controls must be found before listeners are attached, since addCtrlClick reads the
		// fields findCtrl sets.
		findCtrl();
		addCtrlClick();
	}

	protected void findCtrl() {
		mExitButton = (Button) view.findViewById(R.id.personal_exit);
		myinfo = (LinearLayout) view.findViewById(R.id.myinfo);
		modifypassword = (LinearLayout) view.findViewById(R.id.modifypassword);
		syssetting = (LinearLayout) view.findViewById(R.id.syssetting);
		feedback = (LinearLayout) view.findViewById(R.id.feedback);
		checkupdate = (LinearLayout) view.findViewById(R.id.checkupdate);
		aboutus = (LinearLayout) view.findViewById(R.id.aboutus);
		clearCache = (LinearLayout) view.findViewById(R.id.clearCache);

		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText("设置");
		tvTitle.getPaint().setFakeBoldText(true);
		userleavel = (TextView) view.findViewById(R.id.userleavel);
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

	public void onClick(View v) {
		// Every click is checked here first, including the exit button: with no session, only the
		// login prompt appears.
		if (StringUtils.isEmpty(BaseApplication.getSessionId())) {
			MessageDialog.JudgeIsLogin(getActivity(),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							// Opens login with request code 1 and then closes the shared prompt
							// dialog if it is still showing.
							startActivityForResult(intent, 1);
							if (MessageDialog.dialogDel.isShowing()) {
								MessageDialog.dialogDel.dismiss();
							}
						}
					});
		} else {
			switch (v.getId()) {
			case R.id.myinfo:
				startActivity(PersonalInfoActivity.class);
				break;
			case R.id.modifypassword:
				startActivity(ChangePasswordActivity.class);
				break;
			case R.id.syssetting:
				CommonTools.showShortToast(getActivity(), "功能升级，暂未开放");
				break;
			case R.id.feedback:
				startActivity(FeedbackActivity.class);
				break;
			case R.id.checkupdate:
				// With updateState 1 the existing update dialog is shown again if one exists;
				// otherwise a new check runs that also reports when no update is found.
				if (BaseApplication.updateState == 1) {
					if (MessageDialog.dialogDel2 != null)
						MessageDialog.dialogDel2.show();
				} else {
					UpdateManager upm = new UpdateManager(this.getActivity());
					upm.setShowNoUpdateMsg(true);
					upm.checkUpdate();
				}
				break;
			case R.id.clearCache:
				// Clears the image loader's memory and disk caches, then removes the files under
				// the app cache directory.
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();
				File dataFile = getActivity().getCacheDir();
				deleteFile(dataFile);
				CommonTools.showShortToast(getActivity(), "清理缓存成功");
				break;
			case R.id.aboutus:
				startActivity(AboutActivity.class);
				break;
			case R.id.personal_exit:
				if (StringUtils.isEmpty(BaseApplication.getSessionId())) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					exit = new ExitView(getActivity(), itemsOnClick);
					exit.showAtLocation(view,
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;
			default:

				break;
			}
		}

	}

	/**
	 * Recursive: regular files are deleted, and directories are walked but kept; for
	 * cache/a/b.txt, b.txt is removed and a remains.
	 */
	private void deleteFile(File file) {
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

	/**
	 * Posts the session and account ids to the level query; success caches the level in
	 * BaseApplication and sends arg1 1 with the level, and failure sends arg1 2.
	 */
	private void getLeavel() {
		LoadDatahandler loadHandler = new LoadDatahandler() {
			private Message msg;

			public void onSuccess(PssGenericResponse data) {
				String leavel = data.getDataContent();
				baseApplication.setUserLeavel(leavel);
				msg = new Message();
				msg.arg1 = 1;
				msg.obj = leavel;
				mHandler.sendMessage(msg);
			}

			public void onFailure(String error, String message) {
				msg = new Message();
				msg.arg1 = 2;
				mHandler.sendMessage(msg);
			}
		};
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("accountid", baseApplication.getAccountId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				getActivity(), loadHandler, false);
		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_USERLEAVEL, params,
				responseHandler);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs only while logged in; a cached level is shown directly, so the request is made only
		// while the cache is empty.
		if (!StringUtils.isEmpty(BaseApplication.getSessionId())) {
			if (StringUtils.isEmpty(baseApplication.getUserLeavel())) {
				if (!StringUtils.isEmpty(BaseApplication.getSessionId()))
				getLeavel();
			} else {
				userleavel.setText(baseApplication.getUserLeavel());
			}
		}
	}

}
