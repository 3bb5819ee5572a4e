/*
 * Lists teachers' leave records for one month and lets the user move between months. Three header
 * labels show the previous, current and next month. updateTitle recomputes them from a yyyy年MM
 * string, and onClick shifts that window or opens a date picker, then requests the month shown in
 * the middle label. getHttpResponse runs service "752" in an AsyncTask and posts the result to
 * mhHandler, which calls formatLsDatas to refill listdata and redraw LeaveMonAdapter.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maap.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendanceFindleaveActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Every updateTitle case calls setTime before stepping months, so no offset from an earlier
	 * call carries over into this shared Calendar.
	 */
	private Calendar c=Calendar.getInstance();
	private TextView tvYd,tvTd,tvTod;
	private ImageView  imgTurnleft,imgTurnright;
	private TextView tvTitle;
	private LeaveMonAdapter adapter;
	
	private ListView listview;
	/**
	 * Header pattern. Its strings are seven characters long, so substring(5) leaves only the
	 * two-digit month for the side labels.
	 */
	private SimpleDateFormat dateFormat02=new SimpleDateFormat("yyyy年MM");
	/**
	 * Pattern for the month parameter sent to service 752.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
	private DateWindow datepicker;
	
	/**
	 * Read directly by LeaveMonAdapter. formatLsDatas clears it on every response, so only the
	 * latest month is listed.
	 */
	private List<JSONObject> listdata = new ArrayList<JSONObject>();//老师请假记录
	private String currentTod,currentTd,currentYd;
	
	public AttendanceFindleaveActivity() {
		super(R.layout.activity_attendance_findleave);
	}
	
	public void onBackBtn(View v) {
		this.finish();
	}
	
	@Override
	protected void initViews() {
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("园丁月请假");
		listview=(ListView)findViewById(R.id.lvfindleave);
		
		tvYd = (TextView) findViewById(R.id.tvyd);
		tvTd = (TextView) findViewById(R.id.tvtd);
		tvTod = (TextView) findViewById(R.id.tvtod);
		imgTurnleft = (ImageView) findViewById(R.id.imgTurnleft);//向前翻
		imgTurnright = (ImageView) findViewById(R.id.imgTurnright);//向后翻
		
		
		
		adapter=new LeaveMonAdapter();
		listview.setAdapter(adapter);
		
		tvYd.setOnClickListener(this);
		tvTd.setOnClickListener(this);
		tvTod.setOnClickListener(this);
		imgTurnleft.setOnClickListener(this);
		imgTurnright.setOnClickListener(this);
		try {
			// Fills the three labels around the current month first, so tvTd holds a parseable
			// value before any click reads it.
			updateTitle(dateFormat02.format(System.currentTimeMillis()), 2);
		} catch (ParseException e2) {
			Log.e("AttendanceFindleaveActivity(139Line)", e2.getMessage());
		}
		/**
		 * 初始化请求本月数据
		 */
		getHttpResponse(dateFormat.format(System.currentTimeMillis()));
	}

	@Override
	protected void initEvents() {
		
	}

	/**
	 * 解析结果值
	 * @param datas
	 */
	public void formatLsDatas(WebserviceResponse datas){
		
		// Clearing first makes each response replace the previous month's rows.
		listdata.clear();
		// A null payload and an empty array lead to the same "no teacher leave this month" toast.
		if(datas.getConcreteDataObject()==null){
			CommonTools.showShortToast(this, "该月没有老师请假");
		}else{
			JSONArray jsonArray=JSONArray.parseArray(datas.getConcreteDataObject().toString());
			for (int i = 0; i < jsonArray.size(); i++) {
				listdata.add(jsonArray.getJSONObject(i));
				
			}
			if(listdata.size()==0){
				CommonTools.showShortToast(this, "该月没有老师请假");
			}
		}
		// Both the redraw and closing the loading dialog happen at the end of the method,
		// whichever branch ran.
		adapter.notifyDataSetChanged();
		this.dismissLoadingDialog();
	}
	
	@Override
	public void onClick(View v) {
		//getHttpResponse 的参数统一用 dateFormat.format(dateFormat02.parse(...)) 转成 yyyy-MM 月份格式
		try{
			// In each month-stepping case, updateTitle has to run before tvTd is read, because the
			// request month is parsed from the middle label it has just rewritten.
			switch(v.getId()){
				// Going back uses the next-month string: if the labels show months 04, 05 and 06,
				// updateTitle(06, 0) produces 04, 05 and 06 minus one each, which is 03, 04 and
				// 05, and 04 is requested.
				case R.id.imgTurnleft ://后退一个月 updateTitle(currentTod, 0)
					updateTitle(currentTod,0);
					getHttpResponse(dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
					break;
				case R.id.tvyd ://后退一个月 updateTitle(currentTod, 0)
					updateTitle(currentTod,0);
					getHttpResponse(dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
					break;
				case R.id.tvtd :
				
					datepicker = new DateWindow(this, new IPickDate(){
					@Override
					public void onPickDate(int year, int month, int day) {
						try {
							// The month is padded to two digits and 月 is appended. dateFormat02
							// still parses the result later, because parse(String) ignores
							// trailing text.
							updateTitle(year+""+"年"+((month<10)?"0"+month:month+"")+"月",2);
							String selectDate=year+"-"+month+"-"+day;
							// Parsing with the yyyy-MM pattern reads only the year and month and
							// ignores the trailing -day. Formatting then pads the month, so month
							// 3 is sent as 03.
							getHttpResponse(dateFormat.format(dateFormat.parse(selectDate)));//规范格式
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onCancelPickDate() {

					}
					});
					datepicker.showAtLocation(findViewById(R.id.findLeaveForChild), Gravity.CENTER, 0, 0);

					break;
				case R.id.tvtod ://前进一个月 updateTitle(currentYd, 1)
					// Going forward uses the previous-month string: with 04, 05 and 06 showing,
					// updateTitle(04, 1) produces 05, 06 and 07, and 06 is requested.
					updateTitle(currentYd,1);
					getHttpResponse(dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
					break;
				case R.id.imgTurnright ://前进一个月 updateTitle(currentYd, 1)
					updateTitle(currentYd,1);
					getHttpResponse(dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
					break;
			}
		}catch(Exception e){
			// Any parse failure in these cases lands here: the user sees a toast and the activity
			// closes.
			e.printStackTrace();
			CommonTools.showShortToast(this, "数据异常！");
			this.finish();
		}
		
		
	}
	/**
	 * 更新日期头
	 * @param strDate 需要操作的日期以yyyy年MM格式传递.
	 * @throws ParseException 
	 */
	public void updateTitle(String strDate,int flag) throws ParseException{
		// flag 1 fills the labels with strDate plus one, two and three months. flag 0 fills them
		// with strDate minus one, two and three months, from the right label to the left. flag 2
		// centres the window on strDate. Any other flag changes nothing.
		switch(flag){
		case 1://前进
			c.setTime(dateFormat02.parse(strDate));
			c.add(c.MONTH, 1);
			currentYd=dateFormat02.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			c.add(c.MONTH, 1);
			currentTd=dateFormat02.format(c.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			c.add(c.MONTH, 1);
			currentTod=dateFormat02.format(c.getTime());
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			break;
		case 0://后退
			c.setTime(dateFormat02.parse(strDate));
			c.add(c.MONTH, -1);
			currentTod=dateFormat02.format(c.getTime());
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			c.add(c.MONTH, -1);
			currentTd=dateFormat02.format(c.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			c.add(c.MONTH, -1);
			currentYd=dateFormat02.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			break;
		case 2://中间
			// The middle label keeps the string exactly as given, so a picker title ending in 月 is
			// shown as is.
			currentTd=strDate;
			c.setTime(dateFormat02.parse(currentTd));
			c.add(c.MONTH, -1);
			currentYd=dateFormat02.format(c.getTime());
			c.add(c.MONTH, 2);
			currentTod=dateFormat02.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			break;
		}
	}
	
	private Handler mhHandler=new Handler(){
		public void handleMessage(Message msg) {
			// arg1 of 1 marks the task's reply. A null obj means the request threw, so only this
			// branch dismisses the dialog. formatLsDatas dismisses it otherwise.
			if(msg.arg1==1){
				if(msg.obj==null){
					dismissLoadingDialog();
					CommonTools.showShortToast(AttendanceFindleaveActivity.this, "该月没有老师请假");
				}else{
					formatLsDatas((WebserviceResponse)msg.obj);
					
				}
			}
		};
	};
	
	/**
	 * Builds a one-entry map keyed "month" and hands the task and the map to the base class's
	 * putAsyncTask. onPreExecute shows the loading dialog before the background call runs.
	 */
	public void getHttpResponse(String month){
		Map<String, Object> map=new HashMap<String,Object>();
		map.put("month", month);//传值进去
		/**
		 * 请求网络获取接口数据
		 */
		putAsyncTask(new AsyncTask<Map<String,Object>, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog(null); //显示当前刷新进度
				super.onPreExecute();
			}
			
			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				// Each branch sends exactly one arg1 = 1 message to mhHandler, which was created
				// on the main thread, so the UI is updated there and not in this background
				// method.
				boolean isSuccess = false;
				WebserviceResponse info = null;
				Message msg = new Message();
				msg.arg1 = 1;
				if(params!=null&&params.length>0){//有请求参数
					if(params!=null&&params.length>0){
					try {
						info = Webservice.request("752",params[0]);
						msg.obj = info;
						AttendanceFindleaveActivity.this.mhHandler.sendMessage(msg);
						isSuccess = true;
					} catch (Exception e) {//请求失败
						msg.obj = null;
						AttendanceFindleaveActivity.this.mhHandler.sendMessage(msg);
						isSuccess = false;
					}
				}
				}else{
					msg.obj = null;
					AttendanceFindleaveActivity.this.mhHandler.sendMessage(msg);
					isSuccess = false;
				}
				return isSuccess;
			}	
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
			}
			
		}, map);
	}
	/**
	 * Reads listdata by position. getItemId returns the position itself.
	 */
	private class LeaveMonAdapter extends BaseAdapter{
		
		
		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused. Each field is
			// filled from a key of the JSON record at that position.
			View v= View.inflate(AttendanceFindleaveActivity.this, R.layout.attendance_findleave_item, null);
			TextView leaveperson = (TextView) v.findViewById(R.id.leaveperson);//姓名
			TextView datetime = (TextView) v.findViewById(R.id.dateLeave);//日期
			TextView startdate = (TextView) v.findViewById(R.id.startdate);//开始日期
			TextView enddate = (TextView) v.findViewById(R.id.enddate);//结束日期
			TextView leavedays = (TextView) v.findViewById(R.id.leavedays);//请假天数
			TextView reason = (TextView) v.findViewById(R.id.reason);//原因
			leaveperson.setText(listdata.get(position).getString("leave_name"));
			datetime.setText(listdata.get(position).getString("billdate"));
			startdate.setText(listdata.get(position).getString("bgdate"));
			enddate.setText(listdata.get(position).getString("enddate"));
			leavedays.setText(listdata.get(position).getString("daynum"));
			reason.setText(listdata.get(position).getString("cause"));
			return v;
		}
		
	}
}
