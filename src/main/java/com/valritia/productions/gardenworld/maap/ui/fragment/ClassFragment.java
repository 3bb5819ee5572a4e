/*
 * Campus home screen: a banner slideshow, a grade/class spinner, a user level label and a grid of
 * feature buttons. initFragment looks up the views, starts the banner request and wires the
 * clicks; loadFragment binds the spinner and loads grade classes, either from the application
 * cache or from webservice call 407. onResume shows the user level, fetching it if the application
 * has none cached. Network callbacks post Messages to mHandler, whose arg1 code (1 level, 2 level
 * failed, 3 banner data) picks the UI update. Feature buttons work only with a session; without
 * one a login prompt appears.
 */
package com.valritia.productions.gardenworld.maap.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maap.ui.LoginActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.AttendanceActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.AttendanceChildActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.FriendCircleActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.PhoneBookManagerActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.StoreActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.StoryCateActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.VideoActivity;
import com.valritia.productions.gardenworld.maap.ui.base.BaseFragment;
import com.valritia.productions.gardenworld.maap.ui.view.SlideShowView;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassFragment extends BaseFragment implements View.OnClickListener {
	private ImageView imgPerson;
	private TextView tvTitle;
	private ImageButton class_video;
	private ImageButton class_contact;
	private ImageButton imgAa;
	private ImageButton imgFra;
	private ImageButton imgTz;
	private ImageButton imgSp;
	private ImageButton imgXx;
	private ImageButton imgDt;
	private Spinner gradeclass;

	private SlideShowView ssView; // 图片滚动

	ArrayAdapter<GradeClassItem> adapter;

	List<GradeClassItem> gcList = new ArrayList<>();

	private TextView userleavel;

	/**
	 * Created with the no-arg constructor, so it runs on the looper of the thread that builds the
	 * fragment; network callbacks send Messages here and arg1 chooses which view to update.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.arg1) {
			case 1:
				String leavel = msg.obj.toString();
				userleavel.setText(leavel);
				break;
			case 2:
					userleavel.setText("");			
				break;
			case 3:
				if(null != msg.obj){
					List<String> imgNames = new ArrayList<>();

					// For example [{"img":"a.jpg"},{"img":"b.jpg"}] gives the slideshow
					// ["a.jpg","b.jpg"].
					JSONArray jsonArray = JSONArray.parseArray(msg.obj.toString());
					for (int i = 0; i < jsonArray.size(); i++) {
						imgNames.add(jsonArray.getJSONObject(i).getString("img"));
					}
					ssView.setListImages(imgNames);
				}

				break;
			}
		}
	};

	public ClassFragment() {
		super(R.layout.fregment_class);
	}

	/**
	 * findCtrl must run before addCtrlClick because the listeners are set on the views it finds.
	 */
	@Override
	protected void initFragment() {
		super.initFragment();
		findCtrl();
		addCtrlClick();
	}

	@Override
	protected void loadFragment() {

		// The adapter is built over the list object gcList points to at this moment.
		adapter = new ArrayAdapter<>(getActivity(), R.layout.item_class_spinner, gcList);
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

		gradeclass.setAdapter(adapter);
		LoadGradeClass();
	}

	/**
	 * Besides finding views, this sizes the slideshow and starts the banner request, so the ads
	 * load as soon as the fragment is initialised.
	 */
	protected void findCtrl() {
		imgPerson = (ImageView) view.findViewById(R.id.imageView1);
		@SuppressWarnings("unused")
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth / 13, mScreenWidth / 13);
		imgPerson.setVisibility(View.VISIBLE);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText("校园");
		tvTitle.getPaint().setFakeBoldText(true);
		userleavel = (TextView) view.findViewById(R.id.userleavel);

		class_video = (ImageButton) view.findViewById(R.id.hs_class_video_t);
		class_contact = (ImageButton) view.findViewById(R.id.imgFoa);
		imgAa = (ImageButton) view.findViewById(R.id.imgAa);
		imgFra = (ImageButton) view.findViewById(R.id.imgFra);
		imgTz = (ImageButton) view.findViewById(R.id.imgTz);
		imgSp = (ImageButton) view.findViewById(R.id.imgSp);
		imgXx = (ImageButton) view.findViewById(R.id.imgXx);
		imgDt = (ImageButton) view.findViewById(R.id.imgDt);

		gradeclass = (Spinner) view.findViewById(R.id.gradeclass);
		gradeclass.setVisibility(View.VISIBLE);

		ssView = (SlideShowView) view.findViewById(R.id.slideshowView);
		// Full screen width and a quarter of the height, e.g. 1080x1920 gives 1080x480.
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(mScreenWidth, mScreenHeight / 4);

		ssView.setLayoutParams(params2);

		// Success passes the banner JSON to mHandler with code 3; failure is ignored and the
		// slideshow is left as it is.
		LoadDatahandler datahandler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				Message msg = new Message();
				msg.arg1 = 3;
				msg.obj = data.getDataContent();
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String error, String message) {
			}

		};

		GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), datahandler, false);
		// The "{appid}" placeholder in the ad URL is filled with "maap".
		HttpClientUtil.asyncGet(PssUrlConstants.MIANAD.replace("{appid}", "maap"), null, responseHandler);

	}

	protected void addCtrlClick() {
		class_video.setOnClickListener(this);
		class_contact.setOnClickListener(this);
		imgAa.setOnClickListener(this);
		imgFra.setOnClickListener(this);
		imgTz.setOnClickListener(this);
		imgSp.setOnClickListener(this);
		imgXx.setOnClickListener(this);
		imgDt.setOnClickListener(this);
		AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		};

		gradeclass.setOnItemSelectedListener(listener);

	}


	/**
	 * Uses the grade-class list cached on the application when there is one; otherwise it fetches
	 * it with webservice call 407 for the current user and caches the result.
	 */
	private void LoadGradeClass() {

		// If baseApplication is null the else branch throws on getUserId.
		if (baseApplication != null && baseApplication.getGradeClassList() != null) {
			gcList = baseApplication.getGradeClassList();
			adapter.notifyDataSetChanged();
		} else {

			Map<String, Object> params = new HashMap<>();
			params.put("empid", baseApplication.getUserId());
			putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

				BindList bindlist;

				@Override
				protected void onPreExecute() {
					showLoadingDialog(null);
					super.onPreExecute();

				}

				@Override
				protected Boolean doInBackground(Map<String, Object>... params) {
					Boolean b = false;

					// The Boolean result is not read in onPostExecute; success is judged there
					// from bindlist alone, which stays null when the request throws.
					if (params != null && params.length > 0) {
						b = true;
						Map<String, Object> param = params[0];
						try {
							WebserviceResponse result = Webservice.request("407", param);
							bindlist = result.getConcreteDataObject(BindList.class);
						} catch (Exception e) {
							return false;
						}
					}
					return b;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					dismissLoadingDialog();
					super.onPostExecute(result);

					// An empty or failed result leaves the list, spinner and cache unchanged;
					// otherwise gcList is refilled in place and the first entry becomes the
					// current grade class.
					if (bindlist != null && bindlist.size() > 0) {
						gcList.clear();
						for (int i = 0; i < bindlist.size(); i++) {
							BindItem bindItem = bindlist.get(i);
							// A row missing "gc_id" or "gc_name" throws NullPointerException here.
							gcList.add(new GradeClassItem(bindItem.get("gc_id").toString(), bindItem.get("gc_name")
									.toString()));
						}
						adapter.notifyDataSetChanged();
						baseApplication.setGradeClassList(gcList);
						baseApplication.setGradeClass(gcList.get(0));
					}

				}

			}, params);

		}

	}

	@Override
	public void onClick(View v) {
		// Without a session id every button only shows the login prompt; its confirm button opens
		// LoginActivity with request code 1 and closes the shared dialog if it is still showing.
		if (StringUtils.isEmpty(BaseApplication.getSessionId())) {
			MessageDialog.JudgeIsLogin(getActivity(), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(intent, 1);
					if (MessageDialog.dialogDel.isShowing())
						MessageDialog.dialogDel.dismiss();
				}
			});
		} else {
			// Both address book and school notice open PhoneBookManagerActivity; the "flag" extra
			// ("txl" or "xytz") tells it which mode to run in.
			switch (v.getId()) {
			case R.id.hs_class_video_t:
				startActivity(VideoActivity.class);
				break;
			case R.id.imgFoa:
				/**
				 * 通讯录
				 */
				Intent intentP = new Intent(getActivity(), PhoneBookManagerActivity.class);
				intentP.putExtra("flag", "txl");
				startActivity(intentP);
				break;
			case R.id.imgAa:
				/**
				 * 教师考勤
				 */
				startActivity(AttendanceActivity.class);
				break;

			case R.id.imgFra:
				/**
				 * 学生考勤
				 */
				startActivity(AttendanceChildActivity.class);
				break;
			case R.id.imgTz:
				/**
				 * 校园通知 选择联系人
				 */
				Intent intentTz = new Intent(getActivity(), PhoneBookManagerActivity.class);
				intentTz.putExtra("flag", "xytz");
				startActivity(intentTz);
				break;
			case R.id.imgSp:
				/**
				 * 商品
				 */
				startActivity(StoreActivity.class);
				break;
			case R.id.imgXx:
				/**
				 * 精品资源
				 */
				Intent intent1 = new Intent(getActivity(), StoryCateActivity.class);
				// The "tag" extra "zscb" tells StoryCateActivity which category set to show.
				intent1.putExtra("tag", "zscb");
				startActivity(intent1);
				break;
			case R.id.imgDt:
				/**
				 * 朋友圈
				 */
				startActivity(FriendCircleActivity.class);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Login results are not handled here; onResume runs after returning from LoginActivity and
	 * loads the level then.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The level cached on the application is shown directly; a request is made only when none
		// is cached.
		if (!StringUtils.isEmpty(BaseApplication.getSessionId())) {

			if (StringUtils.isEmpty(baseApplication.getUserLeavel())) {
				if (!StringUtils.isEmpty(BaseApplication.getSessionId()))
					getLeavel();
			} else {
				userleavel.setText(baseApplication.getUserLeavel());
			}
		}
	}

	/**
	 * Posts the session id and account id; success caches the level on the application and sends
	 * code 1, failure sends code 2 to clear the label.
	 */
	private void getLeavel() {
		LoadDatahandler loadHandler = new LoadDatahandler() {
			Message message;

			@Override
			public void onSuccess(PssGenericResponse data) {
				String leavel = data.getDataContent();
				baseApplication.setUserLeavel(leavel);
				message = new Message();
				message.arg1 = 1;
				message.obj = leavel;
				mHandler.sendMessage(message);
			}

			@Override
			public void onFailure(String error, String messageStr) {
				message = new Message();
				message.arg1 = 2;
				mHandler.sendMessage(message);
			}
		};
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("accountid", baseApplication.getAccountId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), loadHandler, false);
		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_USERLEAVEL, params, responseHandler);
	}
}
