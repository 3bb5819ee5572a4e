/*
 * Loads one day's attendance and shows it as two lists under two tabs. initViews builds the tabs,
 * binds arrivedDatas and notArrivedDatas to their adapters and, when the network is up, starts
 * GetAdInfoThread with today's date. The thread calls service "164" and always posts a message
 * with arg1 set to 1 to mHandler. mHandler runs formatLsDatas on the UI thread, which splits the
 * records into the two lists and fills the three count labels. onActivityResult passes a position
 * returned by another screen to the not-arrived adapter.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maap.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maap.entity.ChildAttendanceDailyEntity;
import com.valritia.productions.gardenworld.maap.ui.adapter.AttendanceDailyAdapter;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class AttendanceDailyActivity extends BaseActivity{
	
	private TextView tvTitle;
	private ListView lsArrived;
	private ListView lsNotArrived;
	private TextView tvTotal;
	private TextView tvGoCount;
	private TextView tvUngoCount;
	/**
	 * arrivedDatas backs isComeAdapter and notArrivedDatas backs notComeAdapter;
	 * formatLsDatas appends to these same lists, so they must not be reassigned once the adapters
	 * hold them.
	 */
	private ArrayList<ChildAttendanceDailyEntity> arrivedDatas=null;
	private ArrayList<ChildAttendanceDailyEntity> notArrivedDatas=null;
	
	/**
	 * Turns the current time into the day parameter the thread sends, in yyyy-MM-dd form.
	 */
	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
	private GetAdInfoThread adInfoThread;

	/**
	 * Both are built in initViews over the two lists, and mHandler and onActivityResult use them
	 * without a null check, so initViews has to run before either of them.
	 */
	public AttendanceDailyAdapter isComeAdapter;
	public AttendanceDailyAdapter notComeAdapter;
	
	public AttendanceDailyAdapter getIsComeAdapter() {
		return isComeAdapter;
	}

	public void setIsComeAdapter(AttendanceDailyAdapter isComeAdapter) {
		this.isComeAdapter = isComeAdapter;
	}

	public AttendanceDailyAdapter getNotComeAdapter() {
		return notComeAdapter;
	}

	public void setNotComeAdapter(AttendanceDailyAdapter notComeAdapter) {
		this.notComeAdapter = notComeAdapter;
	}

	public AttendanceDailyActivity() {
		super(R.layout.activity_attendance_daily);
	}

	public void onBackBtn(View v) {
		this.finish();
	}
	
	/**
	 * 获取孩子当日的考情信息-接收handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An arg1 of 1 marks the thread's reply. obj is null when the request threw or
			// returned nothing, and then only a failure toast is shown.
			if (msg.arg1 == 1) {
				dismissLoadingDialog();
				if (msg.obj == null) {
					CommonTools.showShortToast(AttendanceDailyActivity.this,"加载失败");
				} else {
					//根据调用接口后，Handler获得返回值，根据其中的类型的tag，对其进行对应的数据转换
					formatLsDatas((WebserviceResponse)msg.obj);
					// Both lists are refreshed after formatLsDatas has appended to them.
					isComeAdapter.notifyDataSetChanged();
					notComeAdapter.notifyDataSetInvalidated();
					
				}
			}
		}
	};

	protected void initViews() {
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("园丁日考勤");
		tvTitle.getPaint().setFakeBoldText(true);
		
		baseApplication=(BaseApplication) this.getApplication();
		
		lsArrived=(ListView) findViewById(R.id.lsArrived);
		lsNotArrived=(ListView) findViewById(R.id.lsNotArrived);
		
		tvTotal=(TextView) findViewById(R.id.tvTotal);
		tvGoCount=(TextView) findViewById(R.id.tvGoCount);
		tvUngoCount=(TextView) findViewById(R.id.tvUngoCount);

		

		// The not-arrived tab is added first, so it has index 0 and is the tab current at start.
		// It starts with the same color pair that onTabChanged gives the current tab, and the
		// arrived tab starts with the other pair. Each tag matches its content id: "tab2" goes
		// with R.id.tab2.
		TabHost tabHost=getTabHost();
		tabHost.setup();
		View convertView=LayoutInflater.from(this).inflate(R.layout.tab_attendancedaily, null);
		TextView tvTabtitle=(TextView) convertView.findViewById(R.id.tvTabtitle);
		View vwLine=convertView.findViewById(R.id.vwLine);
		tvTabtitle.setText("未到");
		tvTabtitle.setTextColor(Color.parseColor("#83634e"));
		vwLine.setBackgroundColor(Color.parseColor("#ffff8f00"));
		TabSpec tab1 = tabHost.newTabSpec("tab2").setIndicator(convertView).setContent(R.id.tab2);
		tabHost.addTab(tab1);
		
		convertView=LayoutInflater.from(this).inflate(R.layout.tab_attendancedaily, null);
		tvTabtitle=(TextView) convertView.findViewById(R.id.tvTabtitle);
		vwLine=convertView.findViewById(R.id.vwLine);
		tvTabtitle.setText("已到");
		tvTabtitle.setTextColor(Color.parseColor("#c6ac9d"));
		vwLine.setBackgroundColor(Color.parseColor("#ffe8e8e8"));
		TabSpec tab2 = tabHost.newTabSpec("tab1").setIndicator(convertView).setContent(R.id.tab1);
		tabHost.addTab(tab2);
		
		tabHost.setOnTabChangedListener(new OnTabChangedListener(this,tabHost));
		
		arrivedDatas=new ArrayList<ChildAttendanceDailyEntity>();
		notArrivedDatas=new ArrayList<ChildAttendanceDailyEntity>();
		
		isComeAdapter=new AttendanceDailyAdapter(arrivedDatas,this,this,baseApplication);
		notComeAdapter=new AttendanceDailyAdapter(notArrivedDatas,this,this,baseApplication);
		
		lsArrived.setAdapter(isComeAdapter);
		lsNotArrived.setAdapter(notComeAdapter);

		// With no network, no request starts and no loading dialog is shown, so both lists stay
		// empty.
		if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
			CommonTools.showShortToast(BaseApplication.getInstance(), "未打开网络链接");
		} else {
			adInfoThread = new GetAdInfoThread(dateFormat.format(System.currentTimeMillis()));
			showLoadingDialog();
			adInfoThread.start();
		}

	}

	protected void initEvents() {
			
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to request code 1 is handled. The list position comes from the
		// returned intent's "position" extra, or -1 if it is absent, and is passed with true to
		// the not-arrived adapter before that list is redrawn.
		if(resultCode==RESULT_OK){
			if(requestCode==1){
				notComeAdapter.updateData(data.getIntExtra("position",-1),true);
				notComeAdapter.notifyDataSetChanged();
			}
		}
	}
	
	class OnTabChangedListener implements OnTabChangeListener{
		TabHost tabHost=null;
		View tabView=null;
		public OnTabChangedListener(BaseActivity ctx,TabHost tabHost) {
			this.tabHost=tabHost;
		}


		/**
		 * Repaints every indicator on each change. The current index gets the first color pair and
		 * every other tab gets the second, the same pairs initViews used when it added the tabs.
		 */
		public void onTabChanged(String tabId) {
			for(int i=0;i<tabHost.getTabWidget().getChildCount();i++){
				tabView=tabHost.getTabWidget().getChildAt(i);
				TextView tvTabtitle=(TextView) tabView.findViewById(R.id.tvTabtitle);
				View vwLine=tabView.findViewById(R.id.vwLine);
				if(tabHost.getCurrentTab()==i){
					tvTabtitle.setTextColor(Color.parseColor("#83634e"));
					vwLine.setBackgroundColor(Color.parseColor("#ffff8f00"));
				}else{
					tvTabtitle.setTextColor(Color.parseColor("#c6ac9d"));
					vwLine.setBackgroundColor(Color.parseColor("#ffe8e8e8"));
				}
			}
		}
	}
	
	
	/**
	 * 解析结果值
	 * @param datas
	 */
	public void formatLsDatas(WebserviceResponse datas){
		// Any type other than EXCEPTION is treated as a JSONArray of attendance records. The
		// method appends to both lists without clearing them first, and it expects to be called on
		// the UI thread because it sets label text.
		if(datas.getDataType()!=GenericIoDataType.EXCEPTION){
			//获取当日考勤记录
			JSONArray jsonArray=(JSONArray) datas.getConcreteDataObject();
			for (Object obj : jsonArray) {
				ChildAttendanceDailyEntity entity=new ChildAttendanceDailyEntity();
				JSONObject jsonObj=(JSONObject) obj;
				entity.setAttendanceId(jsonObj.getString("id"));
				// An empty arrivedTime puts the record in the not-arrived list. Any other value
				// counts as arrived and keeps the arrive and leave times.
				if(StringUtils.isEmpty(jsonObj.getString("arrivedTime"))){
					//未来
					entity.setArrive(false);
					entity.setChildName(jsonObj.getString("child_name"));
					entity.setImgChildHead(jsonObj.getString("child_head"));
					entity.setChildId(jsonObj.getString("OWNER"));
					entity.setPhone("");
					// A leave value of "0" means not on leave. Any other value marks the child on
					// leave with an empty leave date.
					if(jsonObj.getString("leave").equals("0"))
						entity.setLeave(false);
					else {
						entity.setLeave(true);
						entity.setLeaveDate("");
					}
					notArrivedDatas.add(entity);
				}else{
					//已来
					entity.setArrive(true);
					entity.setChildName(jsonObj.getString("child_name"));
					entity.setImgChildHead(jsonObj.getString("child_head"));
					entity.setChildId(jsonObj.getString("OWNER"));
					entity.setArriveTime(jsonObj.getString("arrivedTime"));
					entity.setLeaveTime(jsonObj.getString("leaveTime"));
					arrivedDatas.add(entity);
				}
			}

			// The total is the size of the response array, and the other two counts are the list
			// sizes. For example, 25 records of which 20 have an arrivedTime show 25, 20 and 5,
			// each followed by 人 and a tab.
			tvTotal.setText(jsonArray.size()+"人\t");
			tvGoCount.setText(arrivedDatas.size()+"人\t");
			tvUngoCount.setText(notArrivedDatas.size()+"人\t");

		}else{
			//返回异常值
			JSONObject jsonObj=(JSONObject) datas.getConcreteDataObject();
			CommonTools.showShortToast(this, jsonObj.getString("ID")+":"+jsonObj.getString("MESSAGE"));
		}
	}
	
	
	/**
	 *获取指定日期的考勤信息-线程
	 */
	public class GetAdInfoThread extends Thread{
		private String attendanceDate;
		public GetAdInfoThread(String attendanceDate) {
			this.attendanceDate=attendanceDate;
		}
		
		/**
		 * filteratt is sent as "0" together with the day. A thrown exception is only logged and
		 * leaves info null. The finally block still posts the arg1 = 1 message, so the handler
		 * always gets to dismiss the loading dialog.
		 */
		public void run() {
			WebserviceResponse info = null;
			Message msg = new Message();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("filteratt", "0");
			params.put("day", attendanceDate);
			
			try{
				//调用接口
				info = Webservice.request("164", params);
			}catch(Exception e){
				Log.e("AttendanceDailyActivity", String.valueOf(e.getMessage()));
			}finally{
				msg.obj = info;
				msg.arg1 = 1;
				mHandler.sendMessage(msg);
			}
		}
	}

	public TextView getTvGoCount() {
		return tvGoCount;
	}

	public TextView getTvUngoCount() {
		return tvUngoCount;
	}
	

}
