/*
 * Shows one day's attendance check-ins as up to four cards, each with a child name, a photo and a
 * check-in time. initViews binds the cards, reads the "date" and "JSONObject" extras and creates
 * the Handler before it calls getDateRefresh, because the worker thread posts its result to that
 * handler. getDateRefresh shows a loading dialog and calls the web service on a new thread. The
 * thread sends message 1 with the response map, or message 2 with the exception text. For message
 * 1 the handler uses "attmode" to choose which cards to fill: mode "0" fills arrive and leave, and
 * mode "1" also fills affarrive and affleave.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.ToastUtil;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.AffarriveInfo;
import com.valritia.productions.gardenworld.maap.entity.AffleaveInfo;
import com.valritia.productions.gardenworld.maap.entity.ArriveInfo;
import com.valritia.productions.gardenworld.maap.entity.LeaveInfo;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.dialog.FlippingLoadingDialog;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class TeacherDailyActivity extends BaseActivity{

	private TextView tvTitle;
	private String date;
	private String owner;
	private LinearLayout arrive;
	private TextView tv_arrive;
	private ImageView img_arrive;
	private TextView tv_arrive_;
	private LinearLayout leave;
	private TextView tv_leave;
	private ImageView img_leave;
	private TextView tv_leave_;
	private LinearLayout affarrive;
	private TextView tv_affarrive;
	private ImageView img_affarrive;
	private TextView tv_affarrive_;
	private LinearLayout affleave;
	private TextView tv_affleave;
	private ImageView img_affleave;
	private TextView tv_affleave_;
	private SimpleDateFormat format;
	/**
	 * Created in initViews and used by the worker thread in getDateRefresh to hand its result
	 * back, so it must exist before that call.
	 */
	private Handler handler;
	private FlippingLoadingDialog mLoadingDialog;
	
	public TeacherDailyActivity() {
		super(R.layout.activity_teacherdaily);
	}
	
	public void onBackBtn(View view){
		finish();
	}

	@Override
	protected void initViews() {
		date = getIntent().getStringExtra("date");
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		arrive = (LinearLayout) findViewById(R.id.arrive);
		tv_arrive = (TextView) findViewById(R.id.tv_arrive);
		img_arrive = (ImageView) findViewById(R.id.img_arrive);
		tv_arrive_ = (TextView) findViewById(R.id.tv_arrive_);
		leave = (LinearLayout) findViewById(R.id.leave);
		tv_leave = (TextView) findViewById(R.id.tv_leave);
		img_leave = (ImageView) findViewById(R.id.img_leave);
		tv_leave_ = (TextView) findViewById(R.id.tv_leave_);
		affarrive = (LinearLayout) findViewById(R.id.affarrive);
		tv_affarrive = (TextView) findViewById(R.id.tv_affarrive);
		img_affarrive = (ImageView) findViewById(R.id.img_affarrive);
		tv_affarrive_ = (TextView) findViewById(R.id.tv_affarrive_);
		affleave = (LinearLayout) findViewById(R.id.affleave);
		tv_affleave = (TextView) findViewById(R.id.tv_affleave);
		img_affleave = (ImageView) findViewById(R.id.img_affleave);
		tv_affleave_ = (TextView) findViewById(R.id.tv_affleave_);

		tvTitle.setText("日常考勤");
		
		Intent intent = getIntent();
		// The "JSONObject" extra is kept as the owner parameter of the attendance request.
		owner = intent.getStringExtra("JSONObject");
		
		format = new SimpleDateFormat("yyyy-MM-dd");
		
		// The no-argument Handler binds to the looper of the thread that runs initViews, so the
		// view updates in handleMessage run on that thread and not on the worker.
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// The dialog is dismissed before the map is read, so it closes for any attmode
					// value.
					mLoadingDialog.dismiss();
					@SuppressWarnings("unchecked")
					Map<String,Object> map = (Map<String,Object>) msg.obj;
					// Any attmode other than "0" or "1" updates no card, and the cards keep their
					// layout visibility.
					String attmod = (String) map.get("attmode");
					if ("0".equals(attmod)) {
						String arrive = map.get("arrive").toString();
						String leave = map.get("leave").toString();
						
						// An empty string means no record for this slot, and the card keeps its
						// layout visibility.
						if (!"".equals(arrive)){
							TeacherDailyActivity.this.arrive.setVisibility(View.VISIBLE);
							// Each slot value is itself a JSON string, parsed here into its entity
							// class.
							ArriveInfo arriveInfo = JSON.parseObject(arrive, ArriveInfo.class);
							TeacherDailyActivity.this.tv_arrive.setText(arriveInfo.getChildname());
							// The white placeholder and error colour leave the photo area blank
							// while the image loads or if loading fails.
							Glide.with(TeacherDailyActivity.this)
								 .load(PssUrlConstants.DOWNLOAD_IMG +arriveInfo.getImageName())
								 .placeholder(R.color.white)
								 .error(R.color.white)
								 .into(TeacherDailyActivity.this.img_arrive);
							TeacherDailyActivity.this.tv_arrive_.setText("打卡时间："+arriveInfo.getCheckinTime());
						}
						if (!"".equals(leave)){
							TeacherDailyActivity.this.leave.setVisibility(View.VISIBLE);
							LeaveInfo leaveInfo = JSON.parseObject(leave, LeaveInfo.class);
							TeacherDailyActivity.this.tv_leave.setText(leaveInfo.getChildname());
							Glide.with(TeacherDailyActivity.this)
								 .load(PssUrlConstants.DOWNLOAD_IMG +leaveInfo.getImageName())
								 .placeholder(R.color.white)
								 .error(R.color.white)
								 .into(TeacherDailyActivity.this.img_leave);
							TeacherDailyActivity.this.tv_leave_.setText("打卡时间："+leaveInfo.getCheckinTime());
						}
					}else if ("1".equals(attmod)) {
						// Mode "1" also needs the "affarrive" and "affleave" keys, and each value
						// must be non-null because toString is called on it.
						String arrive = map.get("arrive").toString();
						String leave = map.get("leave").toString();
						String affarrive = map.get("affarrive").toString();
						String affleave = map.get("affleave").toString();
						
						if (!"".equals(arrive)){
							TeacherDailyActivity.this.arrive.setVisibility(View.VISIBLE);
							ArriveInfo arriveInfo = JSON.parseObject(arrive, ArriveInfo.class);
							TeacherDailyActivity.this.tv_arrive.setText(arriveInfo.getChildname());
							Glide.with(TeacherDailyActivity.this)
								 .load(PssUrlConstants.DOWNLOAD_IMG +arriveInfo.getImageName())
								 .placeholder(R.color.white)
								 .error(R.color.white)
								 .into(TeacherDailyActivity.this.img_arrive);
							TeacherDailyActivity.this.tv_arrive_.setText("打卡时间："+arriveInfo.getCheckinTime());
						}
						if (!"".equals(leave)){
							TeacherDailyActivity.this.leave.setVisibility(View.VISIBLE);
							LeaveInfo leaveInfo = JSON.parseObject(leave, LeaveInfo.class);
							TeacherDailyActivity.this.tv_leave.setText(leaveInfo.getChildname());
							Glide.with(TeacherDailyActivity.this)
							     .load(PssUrlConstants.DOWNLOAD_IMG +leaveInfo.getImageName())
							     .placeholder(R.color.white)
							     .error(R.color.white)
							     .into(TeacherDailyActivity.this.img_leave);
							TeacherDailyActivity.this.tv_leave_.setText("打卡时间："+leaveInfo.getCheckinTime());
						}
						if (!"".equals(affarrive)){
							TeacherDailyActivity.this.affarrive.setVisibility(View.VISIBLE);
							AffarriveInfo affarriveInfo = JSON.parseObject(affarrive, AffarriveInfo.class);
							TeacherDailyActivity.this.tv_affarrive.setText(affarriveInfo.getChildname());
							Glide.with(TeacherDailyActivity.this)
							     .load(PssUrlConstants.DOWNLOAD_IMG +affarriveInfo.getImageName())
							     .placeholder(R.color.white)
							     .error(R.color.white)
							     .into(TeacherDailyActivity.this.img_affarrive);
							TeacherDailyActivity.this.tv_affarrive_.setText("打卡时间："+affarriveInfo.getCheckinTime());
						}
						if (!"".equals(affleave)){
							TeacherDailyActivity.this.affleave.setVisibility(View.VISIBLE);
							AffleaveInfo affleaveInfo = JSON.parseObject(affleave, AffleaveInfo.class);
							TeacherDailyActivity.this.tv_affleave.setText(affleaveInfo.getChildname());
							Glide.with(TeacherDailyActivity.this)
							     .load(PssUrlConstants.DOWNLOAD_IMG + affleaveInfo.getImageName())
							     .placeholder(R.color.white)
							     .error(R.color.white)
							     .into(img_affleave);
							tv_affleave_.setText("打卡时间："+affleaveInfo.getCheckinTime());
						}
					}
					break;
				// For an error the dialog was already dismissed by the worker thread's catch
				// block, so this branch only shows the message.
				case 2:
					ToastUtil.showShortToast(TeacherDailyActivity.this,(String)msg.obj);
					break;
				default:
					break;
				}
			}
		};
		getDateRefresh(date);
		
	}
	@Override
	protected void initEvents() {
		
	}
	
	/**
	 * web服务获取当天的打卡信息
	 */
	public void getDateRefresh(final String date) {
		// A new dialog is made on each call and kept in a field so the handler or the worker
		// thread can dismiss it.
		mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.\t.\t.");
		mLoadingDialog.show();
		// The web service call returns only when the response is ready, so it runs off the thread
		// that created the handler, and the result goes back by message.
		new Thread() {
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("date", date);
				params.put("owner", owner);
				params.put("type", 1);
				try {
					// The map from getConcreteDataObject is sent as it is; the handler expects the
					// keys "attmode", "arrive", "leave" and, for mode "1", "affarrive" and
					// "affleave".
					WebserviceResponse info = Webservice.request("174", params);
					Map<String,Object> map = info.getConcreteDataObject(Map.class);
					
					Message msg = new Message();
					msg.what = 1;
					msg.obj = map;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
					TeacherDailyActivity.this.mLoadingDialog.dismiss();
				}
			}
		}.start();
	}

}
