/*
 * Personal-centre screen: four rows lead to monthly attendance, leave management, leave query and
 * a monthly salary entry that only shows a toast. findCtrl sizes the person icon and the four row
 * icons as squares one thirteenth of the screen width. It also holds a logout click listener and a
 * level query like the settings screen. onResume runs the query only when logged in with no cached
 * level. mHandler takes no action on either result, so the query's only effect is the level cached
 * in BaseApplication.
 */
package com.valritia.productions.gardenworld.maap.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.LoginActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.AttendanceMonthActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.LeaveActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.QueryTeacherLeaveActivity;
import com.valritia.productions.gardenworld.maap.ui.base.BaseFragment;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;

/**
 * @describe 我 界面
 */
public class TeacherFragment extends BaseFragment implements
		View.OnClickListener {

	// 月度考勤查询
	private LinearLayout monthattendancequeryinfo;
	// 请假管理
	private LinearLayout leavemanagerinfo;
	// 请假查询
	private LinearLayout leavequeryinfo;
	// 月度工资查询
	private LinearLayout monthsalaryqueryinfo;


	/**
	 * Screen title, set to the personal-centre text in findCtrl.
	 */
	private TextView tvTitle;
	
	/**
	 * imgPerson is resized in findCtrl; imgRight is hidden there.
	 */
	private ImageView imgPerson, imgRight;
	private ImageView img01,img02,img03,img04;

	/**
	 * Hands the layout id to BaseFragment, whose view field findCtrl reads.
	 */
	public TeacherFragment() {
		super(R.layout.fregment_teacher);
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Receives arg1 1 or 2 from getLeavel, but neither case changes the screen.
			switch (msg.arg1) {
			case 1:
				break;
			case 2:
				break;
			}
		}
	};

	/**
	 * 退出登录事件处理
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				getActivity().dismissDialog(R.id.btn_cancel);
				break;
			// Exit posts the session id to the logout URL; only the success callback clears the
			// stored flag and session and opens login.
			case R.id.btn_exit:
				final SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(
						getActivity().getApplicationContext());
				LoadDatahandler datahandler = new LoadDatahandler() {
					public void onSuccess(PssGenericResponse data) {
						sharedPreferencesUtil.setValue("user_islogin", false);
						BaseApplication.setSessionId("");
						baseApplication.setIsLogin(false);
						CommonTools.showShortToast(getActivity(), "退出登录成功");
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent);
					}

					public void onFailure(String error, String message) {

					}
				};
				RequestParams params = new RequestParams();
				// The current session id is sent so the server knows which session to end.
				params.add("s_id", BaseApplication.getSessionId());
				GenericResponseHandler responseHandler = new GenericResponseHandler(
						getActivity(), datahandler);
				HttpClientUtil.asyncPost(PssUrlConstants.SESSION_LOGOUT,
						params, responseHandler);

				break;
			}

		}

	};

	@Override
	protected void initFragment() {
		super.initFragment();

		// findCtrl must run first, since addCtrlClick uses the row fields it sets.
		findCtrl();
		addCtrlClick();
	}

	protected void findCtrl() {
		LinearLayout.LayoutParams mParams;
		imgPerson = (ImageView) view.findViewById(R.id.imageView1);
		// Integer division: on a 1080-pixel-wide screen each side is 1080 / 13 = 83 pixels.
		mParams = new LinearLayout.LayoutParams(mScreenWidth / 13, mScreenWidth / 13);
		imgPerson.setLayoutParams(mParams);
		imgPerson.setVisibility(View.VISIBLE);

		monthattendancequeryinfo = (LinearLayout) view
				.findViewById(R.id.monthattendancequeryinfo);
		leavemanagerinfo = (LinearLayout) view
				.findViewById(R.id.leavemanagerinfo);
		leavequeryinfo = (LinearLayout) view.findViewById(R.id.leavequeryinfo);
		monthsalaryqueryinfo = (LinearLayout) view
				.findViewById(R.id.monthsalaryqueryinfo);

		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText("个人中心");
		tvTitle.getPaint().setFakeBoldText(true);

		imgRight = (ImageView) view.findViewById(R.id.imgRight);
		// INVISIBLE hides the icon but keeps its space in the layout.
		imgRight.setVisibility(View.INVISIBLE);
		
		img01 = (ImageView) view.findViewById(R.id.imgFatt);
		img02 = (ImageView) view.findViewById(R.id.imgLman);
		img03 = (ImageView) view.findViewById(R.id.imgFlea);
		img04 = (ImageView) view.findViewById(R.id.imgFgz);
		
		// One LayoutParams instance is given to all four icons, so they share the same size and
		// the same 30 and 50 pixel side margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth / 13, mScreenWidth / 13);
		params.leftMargin = 30;
		params.rightMargin=50;
		img01.setLayoutParams(params);
		img02.setLayoutParams(params);
		img03.setLayoutParams(params);
		img04.setLayoutParams(params);
	}

	protected void addCtrlClick() {

		// Only the four rows get this listener; the icons and title stay without click handling.
		monthattendancequeryinfo.setOnClickListener(this);

		leavemanagerinfo.setOnClickListener(this);

		leavequeryinfo.setOnClickListener(this);

		monthsalaryqueryinfo.setOnClickListener(this);

	}

	public void onClick(View v) {
		// Dispatches on the clicked row's id without checking the session first.
		switch (v.getId()) {

		case R.id.monthattendancequeryinfo:
			startActivity(AttendanceMonthActivity.class);
			break;

		case R.id.leavemanagerinfo:
			startActivity(LeaveActivity.class);
			break;

		case R.id.leavequeryinfo:
			startActivity(QueryTeacherLeaveActivity.class);
			break;

		case R.id.monthsalaryqueryinfo:

			// The salary row opens nothing and only shows a toast.
			CommonTools.showShortToast(getActivity(), "功能未发布");
			break;

		default:

			break;
		}

	}

	@Override
	protected void loadFragment() {

	}

	

	/**
	 * Posts the session and account ids to the level query; success caches the level in
	 * BaseApplication and sends arg1 1, failure sends arg1 2.
	 */
	private void getLeavel() {
		LoadDatahandler loadHandler = new LoadDatahandler() {
			private Message msg;
			public void onSuccess(PssGenericResponse data) {
				String leavel = data.getDataContent();
				// Once cached, onResume sees a non-empty level and makes no further request.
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
		// Queries only while logged in and only when no level is cached yet.
		if (!StringUtils.isEmpty(BaseApplication.getSessionId())) {
			if (StringUtils.isEmpty(baseApplication.getUserLeavel())) {
				if (!StringUtils.isEmpty(BaseApplication.getSessionId()))
				getLeavel();
			}
		}
	}
}
