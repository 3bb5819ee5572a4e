/*
 * Shows the signed-in user's attendance records (OWNER equal to the app's user id, type 1) for one
 * month as a list, with the month before and after shown beside the title for stepping.
 * updateTitle keeps three month labels (previous, centre, next) in string fields, using a shared
 * Calendar for the month arithmetic. getHttpResponse turns the centre and next labels into a
 * half-open date range, queries the Attendance records on a background task, and swaps the result
 * into the list the adapter reads. Left and right taps shift the window by one month and a date
 * picker re-centres it, each followed by a fresh query. mHandler closes the loading dialog and
 * shows failure or empty-result toasts.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maap.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AttendanceMonthActivity extends BaseActivity {

	DateWindow datepicker;// 拖拉选择窗口
	private ImageView imgBack;
	private TextView tvTitle, tvYd, tvTd, tvTod;
	private LinearLayout layRight, layLeft;// 点击前后一月
	private RelativeLayout rlayCenter;// 点击弹出 选择日期框
	/**
	 * The three month labels, in dateFormat02 form: Yd is the month before the centre, Td is the
	 * centre month that is queried, and Tod is the month after. The query runs from the first of
	 * Td up to the first of Tod, so Tod must always be one month after Td.
	 */
	private String currentYd, currentTd, currentTod;
	private ListView listview;
	/**
	 * Working calendar for updateTitle's month arithmetic; every branch there first resets it from
	 * a parsed label, so its value between calls does not matter.
	 */
	private Calendar c = Calendar.getInstance();
	/**
	 * Rows shown by the adapter; a finished query replaces this list rather than refilling it, and
	 * onPostExecute never leaves it null, so getCount stays usable.
	 */
	private BindList bindlist = new BindList();
	private AttendanceMonAdapter monAdapter = new AttendanceMonAdapter();

	/**
	 * Display format of the month labels; 'yyyy年' is five characters, which is why the side labels
	 * are cut with substring(5) to show only 'MM月'.
	 */
	private SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy年MM月");
	/**
	 * Query format: a label parsed with dateFormat02, re-formatted here and followed by '-01'
	 * gives the first day of that month as yyyy-MM-01.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");

	public AttendanceMonthActivity() {
		super(R.layout.activity_attendance_month);
	}

	@Override
	protected void initViews() {
		baseApplication = (BaseApplication) getApplication();
		listview = (ListView) findViewById(R.id.listviewatt);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("月度考勤查询(个人)");
		tvTitle.getPaint().setFakeBoldText(true);
		// The back icon is a square one thirteenth of the screen width on each side.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth / 13, mScreenWidth / 13);
		imgBack.setLayoutParams(params);
		tvYd = (TextView) findViewById(R.id.tvyd);
		tvTd = (TextView) findViewById(R.id.tvtd);
		tvTod = (TextView) findViewById(R.id.tvtod);
		layRight = (LinearLayout) findViewById(R.id.layRight);
		layLeft = (LinearLayout) findViewById(R.id.layLeft);
		rlayCenter = (RelativeLayout) findViewById(R.id.rlayCenter);
		listview.setAdapter(monAdapter);
		// Without a user id the month buttons stay inert and no query is sent, since the query
		// filters on that id.
		if (!hasNoUserId()) {
			layLeft.setOnClickListener(new MyOnClickListener());
			rlayCenter.setOnClickListener(new MyOnClickListener());
			layRight.setOnClickListener(new MyOnClickListener());
			// 初始化月份title
			try {
				// Centring on the current month fills currentTd and currentTod, which
				// getHttpResponse needs, so the query must come after this call.
				updateTitle(dateFormat02.format(System.currentTimeMillis()), 2);
				getHttpResponse();
			} catch (ParseException e) {
				CommonTools.showShortToast(AttendanceMonthActivity.this,
						"查询失败，请重新查询");
			}
		}
	}

	private boolean hasNoUserId() {
		return StringUtils.isEmpty(baseApplication.getUserId());
	}

	/**
	 * Queries records owned by the current user, type 1, with recTime from the first day of the
	 * centre month up to but not including the first day of the next month. For a centre label of
	 * month 03 and a next label of month 04, the range is yyyy-03-01 <= recTime < yyyy-04-01. A
	 * label that fails to parse is logged and the method returns before any task starts.
	 */
	public void getHttpResponse() {
		showLoadingDialog();
		SqlConds conds = new SqlConds();
		conds.add("OWNER", baseApplication.getUserId());
		conds.add("type", "1");
		try {
			conds.add("recTime", ">=", (dateFormat.format(
					dateFormat02.parse(currentTd)) + "-01"));
			conds.add("recTime", "<", (dateFormat.format(
					dateFormat02.parse(currentTod)) + "-01"));
		} catch (ParseException e1) {
			Log.e("AttendanceMonthActivity", e1.getMessage());
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("query", conds);
		// The task gets map as its single parameter, and the conditions travel inside it under the
		// key 'query'.
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			private BindList rows;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				if (params != null && params.length > 0) {
					// 调用查询web service条件
					if (params != null && params.length > 0) {
						SqlConds cond = (SqlConds) params[0].get("query");
						try {
							// The answer is kept here; the list the adapter reads is swapped on
							// the UI thread in onPostExecute.
							rows = Webservice.RetrieveBindList("Attendance",
									cond);
						} catch (Exception e) {
							// Any error from the web service call becomes false, which
							// onPostExecute reports as a failed query.
							return false;
						}
						return true;
					} else
						return false;
				} else
					return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// A failed request leaves the list empty, as for a month without data.
				bindlist.clear();
				if (result) {
					// Takes the fetched list as is; a null or empty answer is replaced by a fresh
					// empty list and flagged with obj '0' so the handler shows the no-data toast.
					bindlist = rows;
					Message msg = new Message();
					msg.arg1 = 1;
					if (bindlist == null || bindlist.size() == 0) {
						msg.obj = "0";
						bindlist = new BindList();
					}
					// The handler closes the loading dialog, then notifyDataSetChanged redraws the
					// rows from the new bindlist.
					mHandler.sendMessage(msg);
					try {
						monAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						Log.e("AttendanceDailyActivity", e.getMessage());
					}
				} else {
					// arg1 0 makes the handler close the dialog and show the query-failed toast.
					Message msg = new Message();
					msg.arg1 = 0;
					mHandler.sendMessage(msg);
					monAdapter.notifyDataSetChanged();
				}
			}
		}, map);
	}

	@Override
	protected void initEvents() {

	}

	/**
	 * Dispatches the three header taps. Left moves the window back one month starting from
	 * currentTod, right moves it forward starting from currentYd, and the centre opens a picker
	 * that re-centres on the chosen month; each path then queries again. Any exception shows an
	 * error toast and closes this activity through AppManager.
	 */
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.layLeft:// 上一月
					updateTitle(currentTod, 0);
					getHttpResponse();
					break;
				case R.id.rlayCenter:// 日期选择
					/**
					 * 拖拉选择窗口
					 */
					datepicker = new DateWindow(AttendanceMonthActivity.this,
							new IPickDate() {
								@Override
								public void onPickDate(int year, int month,
										int day) {
									try {
										// The month is joined without zero padding; parsing with
										// dateFormat02 still accepts a single-digit month.
										String selectDate = year + "年" + month
												+ "月";
										updateTitle(selectDate, 2);
										// Puts the calendar back on the chosen month, since
										// updateTitle case 2 leaves it on the month after.
										c.setTime(dateFormat02
												.parse(selectDate));
										getHttpResponse();
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onCancelPickDate() {
								}
							});
					// The picker is shown centred over this layout's root view.
					datepicker.showAtLocation(
							findViewById(R.id.monthAttendanceTeacher),
							Gravity.CENTER, 0, 0);
					break;
				case R.id.layRight:// 下一月
					updateTitle(currentYd, 1);
					getHttpResponse();
					break;
				default:
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				CommonTools.showShortToast(AttendanceMonthActivity.this,
						"数据异常！");
				AppManager.getInstance().killActivity(
						AttendanceMonthActivity.this);
			}
		}
	}

	public void onBackBtn(View v) {
		finish();
	}

	/**
	 * 初始化消息
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				dismissLoadingDialog();
				CommonTools.showShortToast(AttendanceMonthActivity.this,
						"查询失败，请重新查询");
			}
			if (msg.arg1 == 1) {
				dismissLoadingDialog();
				if (msg.obj != null) {
					// 没有查到数据
					if (msg.obj.equals("0"))
						CommonTools.showShortToast(AttendanceMonthActivity.this,
								"没有查到数据");
				}
			}

		}
	};

	/**
	 * Shows one row per record in bindlist, inflating a fresh row layout on every call instead of
	 * reusing convertView.
	 */
	private class AttendanceMonAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return bindlist.size();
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
			View v = View.inflate(AttendanceMonthActivity.this,
					R.layout.activity_list_attendancemon_item, null);
			if (getCount() > 0) {
				TextView datetime, isattendance, arrivetime, leavetime;
				datetime = (TextView) v.findViewById(R.id.datetime);
				isattendance = (TextView) v.findViewById(R.id.isattendance);
				arrivetime = (TextView) v.findViewById(R.id.arrivetime);
				leavetime = (TextView) v.findViewById(R.id.leavetime);
				BindItem item = bindlist.get(position);
				try {
					// A missing or null recDate lands in the catch and shows '00-00'.
					datetime.setText(item.get("recDate").toString());
				} catch (Exception e) {
					datetime.setText("00-00");
				}
				if (item.containsKey("arrivedTime") && (item.get("arrivedTime") != null)) {
					// Shows characters 11 to 15 of the stored value; the value's text must be at
					// least 16 characters long, or substring throws, and nothing here catches
					// that.
					arrivetime.setText(item.get("arrivedTime").toString()
							.substring(11, 16));
				} else
					arrivetime.setText("");
				if (item.containsKey("leaveTime")  && (item.get("leaveTime") != null)) {
					leavetime.setText(item.get("leaveTime").toString()
							.substring(11, 16));
				} else
					leavetime.setText("");
				// A day counts as attended ('是') only when both an arrival and a leave time are
				// shown; if either is missing it shows '否'.
				if (arrivetime.getText().equals("")
						|| leavetime.getText().equals(""))
					isattendance.setText("否");
				else
					isattendance.setText("是");
			}
			return v;
		}
	}

	/**
	 * Recomputes the three labels and their views from strDate, which must be in dateFormat02
	 * form. Flag 0 treats strDate as the old next-month label and steps back, so months 02, 03, 04
	 * called with 04 become 01, 02, 03. Flag 1 treats it as the old previous-month label and steps
	 * forward, so 02, 03, 04 called with 02 become 03, 04, 05. Flag 2 centres on strDate, so 03
	 * gives 02, 03, 04. Calendar rolls across years, so month 01 stepped back gives month 12 of
	 * the year before. Any other flag changes nothing.
	 */
	public void updateTitle(String strDate, int flag) throws ParseException {
		switch (flag) {
		case 0:// 向前拉动
			c.setTime(dateFormat02.parse(strDate));
			c.add(Calendar.MONTH, -1);
			currentTod = dateFormat02.format(c.getTime());
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			c.add(Calendar.MONTH, -1);
			currentTd = dateFormat02.format(c.getTime());
			// The centre view shows the full label with its year; the side views show only the
			// month.
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			c.add(Calendar.MONTH, -1);
			currentYd = dateFormat02.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			break;
		case 1:// 向后拉动
			c.setTime(dateFormat02.parse(strDate));
			c.add(Calendar.MONTH, 1);
			currentYd = dateFormat02.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			c.add(Calendar.MONTH, 1);
			currentTd = dateFormat02.format(c.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			c.add(Calendar.MONTH, 1);
			currentTod = dateFormat02.format(c.getTime());
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			break;
		case 2:// title定位
			currentTd = strDate;
			c.setTime(dateFormat02.parse(currentTd));
			// Re-formatting normalises the picker's unpadded month, so '3月' is stored as '03月'.
			currentTd = dateFormat02.format(c.getTime());
			c.add(Calendar.MONTH, -1);
			currentYd = dateFormat02.format(c.getTime());
			// One month back and then two forward lands on the month after the centre.
			c.add(Calendar.MONTH, 2);
			currentTod = dateFormat02.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			break;
		default:
			break;
		}
	}
}
