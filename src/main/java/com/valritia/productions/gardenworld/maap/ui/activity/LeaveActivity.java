/*
 * Collects a teacher's own leave request and saves it as a new teacher_leave record through
 * Webservice. initViews defaults both dates to today, the times to the arrive and leave hours from
 * the application, and the day count to 1. The date pickers keep a display label and a separate
 * year-month-day string in step, and countLeaveDays works from those strings; the time rows open a
 * MessageDialog that is given mHandler. On submit the fields are checked and the labels become
 * yyyy-MM-dd HH:mm:ss values, and start must precede end. The save then runs in a background task
 * that closes the screen on success.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maap.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.common.StatusType;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 老师请假（本人）：开始/结束日期与时间、天数、原因，提交为一条老师请假记录
 * 
 * @category 请假管理
 */
public class LeaveActivity extends BaseActivity {

	private TextView beginDate;
	private TextView endDate;
	private TextView tvEndTimes;
	private TextView tvStartTimes;
	private EditText leaveDays;
	private EditText reason;
	private Button leaveBtn;
	private LinearLayout layStartDate;
	private LinearLayout layEndDate;
	private LinearLayout layEndTimes;
	private LinearLayout layStartTimes;
	private ImageView imgBack;
	private TextView tvTitle;

	/**
	 * Replaced on every date click; only the newest window is referenced here.
	 */
	private DateWindow datepicker;
	/**
	 * Machine form of the begin date as year-month-day without zero padding. java.sql.Date.valueOf
	 * parses it in countLeaveDays and on submit.
	 */
	private String beginDateStr;
	private String endDateStr;

	public LeaveActivity() {
		super(R.layout.activity_leave);
	}

	/**
	 * 校验第i项（2开始日期 3结束日期 4天数 5原因），通过返回""，否则返回提示
	 */
	public String checkData(int i) {
		String message = "";
		// Only indexes 2 to 5 are checked; any other value returns the empty string, which callers
		// treat as valid.
		switch (i) {
		case 2:
			if (StringUtils.isEmpty(beginDate.getText().toString())) {
				message = "开始日期不许为空！";
			}
			break;
		case 3:
			if (StringUtils.isEmpty(endDate.getText().toString())) {
				message = "结束日期不许为空！";
			}
			break;
		case 4:
			if (!StringUtils.isEmpty(leaveDays.getText().toString())) {
				// Only strictly positive day counts pass; zero or negative text gives the period
				// message.
				if (Integer.parseInt(leaveDays.getText().toString()) <= 0) {
					message = "请假时间段不正确，请重新确认";
				}
			} else {
				message = "请假天数不许为空！";
			}
			break;
		case 5:
			if (StringUtils.isEmpty(reason.getText().toString())) {
				message = "请假原因不许为空！";
			}
			break;
		}
		return message;
	}

	public void onBackBtn(View view) {
		setResult(RESULT_CANCELED, null);
		finish();
	}

	public long countLeaveDays() {
		long result = -1;
		if (!StringUtils.isEmpty(beginDate.getText().toString()) && !StringUtils.isEmpty(endDate.getText().toString())) {
			// Reads the string forms, not the labels; the labels only decide whether a count is
			// possible, and -1 is returned otherwise.
			java.sql.Date beginSqlDate = java.sql.Date.valueOf(beginDateStr);
			long beginTime = beginSqlDate.getTime();
			java.sql.Date endSqlDate = java.sql.Date.valueOf(endDateStr);
			long endTime = endSqlDate.getTime();
			// The division is integer, so whole days between the dates plus 1 counts both ends,
			// and the added 0.5 is dropped by the cast. Begin and end two days apart: 2 + 0.5 +
			// 1.0 = 3.5, cast to 3. End one day before begin: -1 + 1.5 = 0.5, cast to 0.
			result = (long) ((endTime - beginTime) / 86400000L + 0.5 + 1.0);
		}
		return result;
	}

	/**
	 * Created along with the activity on the main thread, so the label updates run there. arg1 1
	 * sets the start time and 2 the end time, with the chosen text in obj.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.arg1 == 1) {
				tvStartTimes.setText((String) msg.obj);
			}
			if (msg.arg1 == 2) {
				tvEndTimes.setText((String) msg.obj);
			}
		}
	};

	@Override
	protected void initViews() {
		tvEndTimes = (TextView) findViewById(R.id.tvEndTimes);
		tvStartTimes = (TextView) findViewById(R.id.tvStartTimes);
		layStartTimes = (LinearLayout) findViewById(R.id.layStartTimes);
		layEndTimes = (LinearLayout) findViewById(R.id.layEndTimes);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		// The back icon is a square one thirteenth of the screen width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth / 13, mScreenWidth / 13);
		imgBack.setLayoutParams(params);
		tvTitle.setText("请假管理");
		tvTitle.getPaint().setFakeBoldText(true);
		this.beginDate = (TextView) findViewById(R.id.beginDate);
		this.endDate = (TextView) findViewById(R.id.endDate);
		this.leaveDays = (EditText) findViewById(R.id.leaveDays);
		this.reason = (EditText) findViewById(R.id.reason);
		this.leaveBtn = (Button) findViewById(R.id.leaveBtn);
		this.layStartDate = (LinearLayout) findViewById(R.id.layStartDate);
		this.layEndDate = (LinearLayout) findViewById(R.id.layEndDate);

		// Same label form the date pickers write: month unpadded and day padded to two digits.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月dd日");
		String curDate = sdf.format(System.currentTimeMillis());
		beginDate.setText(curDate);
		endDate.setText(curDate);

		String hourText = "";
		int leaveHour = -1;

		try {
			// The start label uses the arrive-time hour, while leaveHour takes the leave-time
			// hour. If either call fails, the values set before the failure stay.
			hourText = baseApplication.getArriveTime().substring(0, 2);
			leaveHour = Integer.parseInt(baseApplication.getLeaveTime().substring(0, 2));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If reading the arrive time failed, hourText is still empty and the label falls back to
		// AM 00:00.
		tvStartTimes.setText("AM " + (hourText.equals("") ? "00:00" : hourText + ":00"));
		// This turns a 24-hour leave hour into a PM hour, for example 17 becomes 05. An unset
		// (-1) or morning hour stays -1, so the label below falls back to "PM 00:00".
		leaveHour = leaveHour >= 12 ? leaveHour - 12 : -1;

		// Pads the PM hour to two digits so the submit code can read it at fixed positions 3 to 5.
		if (leaveHour < 10) {
			hourText = "0" + leaveHour;
		} else {
			hourText = "" + leaveHour;
		}
		tvEndTimes.setText("PM " + (leaveHour == -1 ? "00:00" : hourText + ":00"));

		// One day matches the default range of today to today.
		leaveDays.setText("1");
		// Calendar.MONTH is zero-based, hence the + 1; this mirrors the unpadded form the date
		// pickers produce.
		beginDateStr = Calendar.getInstance().get(Calendar.YEAR) + "-" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "-"
				+ Calendar.getInstance().get(Calendar.DATE);
		endDateStr = beginDateStr;
	}

	@Override
	protected void initEvents() {

		layStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datepicker = new DateWindow(LeaveActivity.this, new IPickDate() {

					// Each click builds a new window and listener, so this flag lets each opened
					// picker apply only its first pick.
					boolean mFired = false;

					@Override
					public void onPickDate(int year, int month, int day) {
						if (!mFired) {
							if (day < 10) {
								beginDate.setText(year + "年" + month + "月0" + day + "日");
								endDate.setText(year + "年" + month + "月0" + day + "日");
							} else {
								beginDate.setText(year + "年" + month + "月" + day + "日");
								endDate.setText(year + "年" + month + "月" + day + "日");
							}

							// Choosing a start date also resets the end to the same day, so the
							// count below is 1 and the end is picked afterwards.
							beginDateStr = year + "-" + month + "-" + day;
							endDateStr = year + "-" + month + "-" + day;
							mFired = true;
							long leaveD = countLeaveDays();
							if (leaveD > 0) {
								leaveDays.setText(leaveD + "");
							} else
								leaveDays.setText("");
						}
					}

					@Override
					public void onCancelPickDate() {

					}
				});
				datepicker.showAtLocation(findViewById(R.id.leave), Gravity.CENTER, 0, 0);
			}
		});

		layEndDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datepicker = new DateWindow(LeaveActivity.this, new IPickDate() {

					boolean mFired = false;

					@Override
					public void onPickDate(int year, int month, int day) {
						if (!mFired) {
							if (day < 10) {
								endDate.setText(year + "年" + month + "月0" + day + "日");
							} else {
								endDate.setText(year + "年" + month + "月" + day + "日");
							}

							endDateStr = year + "-" + month + "-" + day;
							mFired = true;
							// If the end falls before the begin, the count is not positive and the
							// days field keeps its previous text. The start-before-end check on
							// submit then rejects the request.
							long leaveD = countLeaveDays();
							if (leaveD > 0) {
								leaveDays.setText(leaveD + "");
							}
						}
					}

					@Override
					public void onCancelPickDate() {

					}
				});
				datepicker.showAtLocation(findViewById(R.id.leave), Gravity.CENTER, 0, 0);
			}
		});

		this.leaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("SimpleDateFormat")
			public void onClick(View v) {
				// Checks run in the order begin date, end date, days, reason, and the first
				// failing one is shown before anything is sent.
				if (!checkData(2).equals("")) {
					CommonTools.showLongToast(LeaveActivity.this, checkData(2));
					return;
				}
				if (!checkData(3).equals("")) {
					CommonTools.showLongToast(LeaveActivity.this, checkData(3));
					return;
				}
				if (!checkData(4).equals("")) {
					CommonTools.showLongToast(LeaveActivity.this, checkData(4));
					return;
				}
				if (!checkData(5).equals("")) {
					CommonTools.showLongToast(LeaveActivity.this, checkData(5));
					return;
				}
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Map<String, Object> paraMap = new HashMap<String, Object>();
				paraMap.put("emp_id", baseApplication.getUserId());
				String startHourMinute, endHourMinute;
				// Convert "AM hh:mm" / "PM hh:mm" labels to 24-hour "HH:mm"
				if (tvStartTimes.getText().toString().substring(0, 2).equals("PM")) {
					// Labels must be exactly "XM hh:mm". For example, PM 05:00 gives 5 + 12 = 17
					// and becomes 17:00, AM 08:00 is taken as 08:00, and the default PM 00:00
					// becomes 12:00.
					startHourMinute = (Integer.parseInt(tvStartTimes.getText().toString().substring(3, 5)) + 12) + ":"
							+ tvStartTimes.getText().toString().substring(6, 8);
				} else {
					startHourMinute = tvStartTimes.getText().toString().substring(3, 8);
				}
				if (tvEndTimes.getText().toString().substring(0, 2).equals("PM")) {
					endHourMinute = (Integer.parseInt(tvEndTimes.getText().toString().substring(3, 5)) + 12) + ":"
							+ tvEndTimes.getText().toString().substring(6, 8);
				} else {
					endHourMinute = tvEndTimes.getText().toString().substring(3, 8);
				}

				// sdf zero-pads month and day, so the unpadded date string becomes yyyy-MM-dd
				// before the time and ":00" seconds are appended.
				paraMap.put("bgdate", sdf.format(java.sql.Date.valueOf(beginDateStr)) + " " + startHourMinute + ":00");
				paraMap.put("enddate", sdf.format(java.sql.Date.valueOf(endDateStr)) + " " + endHourMinute + ":00");

				java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					java.util.Date startDate = dateFormat.parse(sdf.format(java.sql.Date.valueOf(beginDateStr)) + " " + startHourMinute + ":00");
					java.util.Date endDate = dateFormat.parse(sdf.format(java.sql.Date.valueOf(endDateStr)) + " " + endHourMinute + ":00");
					// Equal times are rejected too, so a one-day leave needs an end time later
					// than its start time.
					if (startDate.getTime() >= endDate.getTime()) {
						CommonTools.showShortToast(LeaveActivity.this, "请假开始时间不能超过结束时间");
						return;
					}
				} catch (ParseException e1) {
					e1.printStackTrace();
					CommonTools.showShortToast(LeaveActivity.this, "抱歉，请假失败！");
					return;
				}
				paraMap.put("daynum", LeaveActivity.this.leaveDays.getText().toString());
				paraMap.put("cause", LeaveActivity.this.reason.getText().toString());

				putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

					// Runs off the main thread; any exception from building or saving the record
					// turns into false rather than reaching the UI.
					@Override
					protected Boolean doInBackground(Map<String, Object>... params) {
						try {
							if (params == null || params.length == 0) {
								return false;
							} else {
								BindItem para = new BindItem();
								// The BindItem carries status New and the same five keys gathered
								// in paraMap.
								para.setStatus(StatusType.New);
								para.put("emp_id", params[0].get("emp_id"));
								para.put("bgdate", params[0].get("bgdate"));
								para.put("enddate", params[0].get("enddate"));
								para.put("daynum", params[0].get("daynum"));
								para.put("cause", params[0].get("cause"));
								Webservice.SaveData("teacher_leave", para);
								return true;
							}
						} catch (Exception e) {
							return false;
						}
					}

					// 任务执行前显示进度对话框
					@Override
					protected void onPreExecute() {
						LeaveActivity.this.showLoadingDialog(null);
						super.onPreExecute();
					}

					// 执行完成之后执行的操作
					@Override
					protected void onPostExecute(Boolean result) {
						LeaveActivity.this.dismissLoadingDialog();// 关闭进度对话框
						super.onPostExecute(result);
						// On success the fields are cleared and the activity finishes; on failure
						// everything stays so the user can submit again.
						if (result) {
							CommonTools.showLongToast(LeaveActivity.this, "请假申请已提交");
							LeaveActivity.this.beginDate.setText("");
							LeaveActivity.this.endDate.setText("");
							LeaveActivity.this.leaveDays.setText("");
							LeaveActivity.this.reason.setText("");

							finish();
						} else {
							CommonTools.showLongToast(LeaveActivity.this, "请假失败了");
						}
					}

				}, paraMap);
			}
		});

		this.layStartTimes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MessageDialog timeDialog = new MessageDialog();
				// The chosen start time comes back through mHandler with arg1 1; the end-time
				// dialog below uses 2.
				timeDialog.infoDialog(LeaveActivity.this, mHandler, 1);

			}
		});

		this.layEndTimes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MessageDialog timeDialog = new MessageDialog();
				timeDialog.infoDialog(LeaveActivity.this, mHandler, 2);

			}
		});
	}

}
