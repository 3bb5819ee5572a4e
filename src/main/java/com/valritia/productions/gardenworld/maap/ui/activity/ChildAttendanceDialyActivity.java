/*
 * Shows one day of per-class attendance with a three-day strip (previous, selected, next) above a
 * table and overall totals. initViews wires the views and adapter, then loads today; clicks on the
 * left or right panels shift the strip one day, and the centre panel opens a date picker. Each
 * date change runs updateTitle, then getMonthAttendance, whose background query posts its result
 * to mHandler. The four row lists are the same objects the adapter holds, so the handler clears
 * and refills them in place before notifying. Calendar c is shared by updateTitle and the picker
 * callback, and each sets its time before use.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maap.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChildAttendanceDialyActivity extends BaseActivity {
	private LinearLayout layLeft;
	private LinearLayout layRight;
	private RelativeLayout rlayCenter;

	private TextView tvTitle;
	private TextView tvYd;
	private TextView tvTd;
	private TextView tvTod;
	DateWindow datepicker;

	/**
	 * Parallel row lists: index i of each list describes the same table row. The adapter keeps
	 * these exact references, so they must be cleared and refilled, never reassigned.
	 */
	List<String> dates = new ArrayList<String>();
	List<String> originaAtten = new ArrayList<String>();
	List<String> actualAtten = new ArrayList<String>();
	List<String> rates = new ArrayList<String>();

	private ListView list_month_attendance;
	private ListMonthAttenAdapter monthAttenAdapter;

	/**
	 * Full dateFormat02 strings for the next, selected and previous slots of the strip; left and
	 * right clicks start their shift from currentTod and currentYd.
	 */
	private String currentTod;
	private String currentTd;
	private String currentYd;
	private TextView tvTotal;
	private TextView tvGoCount;
	private TextView tvUngoCount;

	Calendar c = Calendar.getInstance();
	/**
	 * Display format; its year part is four digits plus one character, so substring(5) leaves only
	 * month and day. dateFormat is the form sent to the query.
	 */
	private SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy年MM月dd");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// arg1 1 carries a non-empty BindList from getMonthAttendance.
			if (msg.arg1 == 1) {
				dismissLoadingDialog();
				dates.clear();
				originaAtten.clear();
				actualAtten.clear();
				rates.clear();
				@SuppressWarnings("unchecked")
				BindList dataList = (BindList) msg.obj;
				int aveCql = 0, total_ = 0, fact_ = 0;
				DecimalFormat rateFormat = new DecimalFormat("##0.0");

				NumberFormat nf = NumberFormat.getPercentInstance();
				for (int i = 0; i < dataList.size(); i++) {

					Map<String, Object> map = dataList.get(i);

					dates.add(CommonTools.getStringByMap(map, "gc_name"));
					// A count that fails to parse is not added to the totals, but its raw string
					// still goes into the row lists below.
					try {
						total_ += Integer.parseInt(CommonTools.getStringByMap(map, "y_d"));
						fact_ += Integer.parseInt(CommonTools.getStringByMap(map, "s_d"));
					} catch (Exception e) {
						e.getMessage();
					}
					originaAtten.add(CommonTools.getStringByMap(map, "y_d"));
					actualAtten.add(CommonTools.getStringByMap(map, "s_d"));
					String _cql = CommonTools.getStringByMap(map, "cql");
					// cql is a fraction, formatted by the default percent instance with no
					// decimals, so 0.9 becomes "90%"; an empty value shows as "0.0%".
					if (!_cql.equals("")) {
						float cql_ = Float.parseFloat(_cql);
						aveCql += 100 * cql_;
						_cql = nf.format(cql_);
					} else {
						_cql = "0.0%";
					}

					rates.add(_cql);

				}
				try {
					monthAttenAdapter.notifyDataSetChanged();
					tvTotal.setText(total_ + "人\t");
					tvGoCount.setText(fact_ + "人\t");
					// Overall rate is present over expected with one decimal: 30 of 40 gives
					// "75.0%". If either sum is zero it shows "0%".
					if (total_ != 0 && fact_ != 0) {
						tvUngoCount.setText(rateFormat.format(((float) fact_ / (float) total_) * 100f) + "%\t");
					} else {
						tvUngoCount.setText("0%");
					}
				} catch (Exception e) {
					CommonTools.showShortToast(ChildAttendanceDialyActivity.this, "查询失败，请重新查询");
					tvTotal.setText("0人\t");
					tvGoCount.setText("0人\t");
					tvUngoCount.setText("0%");
				}
			}
			// arg1 2 means the query failed or returned no rows; the lists are emptied so the
			// table clears along with the zeroed totals.
			if (msg.arg1 == 2) {
				dismissLoadingDialog();
				tvTotal.setText("0人\t");
				tvGoCount.setText("0人\t");
				tvUngoCount.setText("0%");
				CommonTools.showShortToast(ChildAttendanceDialyActivity.this, "没有查到数据");
				dates.clear();
				originaAtten.clear();
				actualAtten.clear();
				rates.clear();
				try {
					monthAttenAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e("MonthAttendanceActivity", e.getMessage());
				}

			}

		}
	};

	public ChildAttendanceDialyActivity() {
		// Layout id handed to BaseActivity, which is expected to inflate it before initViews looks
		// up these ids.
		super(R.layout.activity_dialy_attendance_child);

	}

	@Override
	protected void initViews() {
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		tvGoCount = (TextView) findViewById(R.id.tvGoCount);
		tvUngoCount = (TextView) findViewById(R.id.tvUngoCount);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("宝宝日考勤");
		tvTitle.getPaint().setFakeBoldText(true);
		tvYd = (TextView) findViewById(R.id.tvyd);
		tvTd = (TextView) findViewById(R.id.tvtd);
		tvTod = (TextView) findViewById(R.id.tvtod);

		layRight = (LinearLayout) findViewById(R.id.layRight);
		layLeft = (LinearLayout) findViewById(R.id.layLeft);
		rlayCenter = (RelativeLayout) findViewById(R.id.rlayCenter);

		list_month_attendance = (ListView) findViewById(R.id.list_month_atten);
		// The adapter gets the activity's own lists, so later in-place changes reach it through
		// notifyDataSetChanged.
		monthAttenAdapter = new ListMonthAttenAdapter(this, dates, originaAtten, actualAtten, rates);
		list_month_attendance.setAdapter(monthAttenAdapter);
		// Initial load for today, passed in yyyy-MM-dd form.
		getMonthAttendance(dateFormat.format(new Date()));

		layLeft.setOnClickListener(new MyOnClickListener());
		rlayCenter.setOnClickListener(new MyOnClickListener());
		layRight.setOnClickListener(new MyOnClickListener());

		try {
			// Flag 2 centres the strip on today, with yesterday and tomorrow on either side.
			updateTitle(dateFormat02.format(System.currentTimeMillis()), 2);
		} catch (ParseException e) {
			Log.e("MonthAttendanceActivity", e.getMessage());
		}
	}

	@Override
	protected void initEvents() {

	}

	public void onBackBtn(View v) {
		finish();
	}

	/**
	 * Row count comes from l_times alone, so the other three lists must be at least as long for
	 * getView to index them.
	 */
	public class ListMonthAttenAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private Context context;
		private int resource = R.layout.list_item_month_attendance;


		List<String> l_times = new ArrayList<String>();
		List<String> l_originaAtten = new ArrayList<String>();
		List<String> l_actualAtten = new ArrayList<String>();
		List<String> l_rates = new ArrayList<String>();

		public ListMonthAttenAdapter(Context context, List<String> times, List<String> originaAttens,
                                     List<String> actualAttens, List<String> rates) {
			super();
			this.context = context;
			l_times = times;
			l_originaAtten = originaAttens;
			l_actualAtten = actualAttens;
			l_rates = rates;
		}

		@Override
		public int getCount() {
			return l_times.size();

		}

		@Override
		public Object getItem(int position) {

			return 0;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is built each call but is replaced by the stored tag when a row view
			// is recycled.
			ViewHolder holder = new ViewHolder();
			layoutInflater = LayoutInflater.from(context);
			if (convertView == null) {
				// First use of a row view: find its four text views once and store them as the
				// tag.
				convertView = layoutInflater.inflate(resource, null);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.originaAtten = (TextView) convertView.findViewById(R.id.origina_atten);
				holder.actualAtten = (TextView) convertView.findViewById(R.id.actual_atten);
				holder.rate = (TextView) convertView.findViewById(R.id.rate);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.date.setText(l_times.get(position));
			holder.originaAtten.setText(l_originaAtten.get(position).toString());
			holder.actualAtten.setText(l_actualAtten.get(position).toString());
			holder.rate.setText(l_rates.get(position));
			return convertView;
		}

	}

	public class ViewHolder {
		TextView date;
		TextView originaAtten;
		TextView actualAtten;
		TextView rate;
	}

	/**
	 * Takes a yyyy-MM-dd date. The loading dialog shown here is dismissed by the handler in both
	 * result branches.
	 */
	private void getMonthAttendance(String date_ym) {
		showLoadingDialog();
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("date", date_ym);

		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			BindList getlist;

			@SuppressWarnings("unchecked")
			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {

				try {
					// The date is read from the first parameter map, under the key "date" set
					// above.
					if (params == null || params.length == 0)
						return false;
					String dateYm = params[0].get("date").toString();
					SqlConds sqlConds = new SqlConds();
					sqlConds.add("date", dateYm);
					// Remote lookup on the "AttendanceClassMonth" service filtered by that date;
					// any exception leaves getlist null.
					getlist = Webservice.RetrieveBindList("AttendanceClassMonth", sqlConds);

				} catch (Exception e) {
					return false;

				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Runs on the UI thread. The Boolean result is not checked; only whether rows came
				// back decides between arg1 1 and 2.
				if (getlist != null && getlist.size() > 0) {

					Message msg = new Message();
					msg.obj = getlist;
					msg.arg1 = 1;

					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 2;
					mHandler.sendMessage(msg);

				}

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

		}, paraMap);
	}

	/**
	 * Flag 0 shifts the strip back one day from the next-day slot: with slots D-1, D, D+1, it
	 * starts at D+1 and steps down to give D-2, D-1, D. Flag 1 starts at the previous-day slot and
	 * steps up to give D, D+1, D+2. Flag 2 centres on strDate. The centre view shows the full
	 * string; the side views drop the year.
	 */
	public void updateTitle(String strDate, int flag) throws ParseException {
		switch (flag) {
		case 0:
			c.setTime(dateFormat02.parse(strDate));
			c.add(Calendar.DAY_OF_MONTH, -1);
			currentTod = dateFormat02.format(c.getTime());
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			c.add(Calendar.DAY_OF_MONTH, -1);
			currentTd = dateFormat02.format(c.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			c.add(Calendar.DAY_OF_MONTH, -1);
			currentYd = dateFormat02.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));

			break;
		case 1:
			c.setTime(dateFormat02.parse(strDate));

			c.add(Calendar.DAY_OF_MONTH, 1);
			currentYd = dateFormat02.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			c.add(Calendar.DAY_OF_MONTH, 1);
			currentTd = dateFormat02.format(c.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			c.add(Calendar.DAY_OF_MONTH, 1);
			currentTod = dateFormat02.format(c.getTime());
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			break;
		case 2:
			currentTd = strDate;
			// Parsing then formatting normalises the picker's unpadded input, so a month of 5 is
			// stored as "05".
			c.setTime(dateFormat02.parse(currentTd));
			currentTd = dateFormat02.format(c.getTime());
			// After going back one day for yesterday, adding two reaches tomorrow.
			c.add(Calendar.DAY_OF_MONTH, -1);
			currentYd = dateFormat02.format(c.getTime());
			c.add(Calendar.DAY_OF_MONTH, 2);
			currentTod = dateFormat02.format(c.getTime());

			tvYd.setText(currentYd.substring(5, currentYd.length()));
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			break;

		default:
			break;
		}

	}

	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			try {
				switch (v.getId()) {
				case R.id.layLeft:
					updateTitle(currentTod, 0);
					// updateTitle must run first: the query date is read back from the centre view
					// it just set and turned into yyyy-MM-dd.
					getMonthAttendance(dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
					break;
				case R.id.layRight:
					updateTitle(currentYd, 1);
					getMonthAttendance(dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
					break;
				case R.id.rlayCenter:

					datepicker = new DateWindow(ChildAttendanceDialyActivity.this, new IPickDate() {
						@Override
						public void onPickDate(int year, int month, int day) {

							try {
								// Built in the dateFormat02 shape so updateTitle can parse it,
								// then parsed again into the query format.
								String selectDate = year + "年" + month + "月" + day;
								updateTitle(selectDate, 2);

								c.setTime(dateFormat02.parse(selectDate));
								selectDate = dateFormat.format(c.getTime());
								getMonthAttendance(selectDate);
							} catch (ParseException e) {

								e.getMessage();
							}

						}

						@Override
						public void onCancelPickDate() {

						}

					});
					datepicker.showAtLocation(findViewById(R.id.monthAttendance), Gravity.CENTER, 0, 0);
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				CommonTools.showShortToast(ChildAttendanceDialyActivity.this, "数据异常！");
				AppManager.getInstance().killActivity(ChildAttendanceDialyActivity.this);
			}
		}
	}
}
