/*
 * Shows one month of per-class child attendance as a list, with the chosen month in the middle of
 * the header and its previous and next months beside it. updateTitle keeps currentYd, currentTd
 * and currentTod one month apart and moves the shared Calendar c. Each header tap or date pick
 * calls updateTitle and then getHttpResponse. getHttpResponse sends currentTd as a yyyyMM
 * condition to the GradeAttendanceMonth web service on a background task, swaps the returned rows
 * into bindlist on the UI thread, and posts to mHandler, which closes the loading dialog and
 * toasts on failure or on an empty result. The adapter reads bindlist directly, so onPostExecute
 * puts an empty list in place of a null result before notifying it.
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

/**
 * 宝宝月考勤
 */
public class ChildAttendanceMonthActivity extends BaseActivity {
    private ListView listview;
    private TextView tvTitle;
    private TextView tvYd;
    private TextView tvTd;
    private TextView tvTod;
    private RelativeLayout rlayCenter;
    private LinearLayout layRight;
    private LinearLayout layLeft;
    /**
     * A new window is built on each tap of the centre header.
     */
    DateWindow datepicker;
    /**
     * Shared by updateTitle and the date picker. Where it ends depends on the flag: on the
     * previous month after flag 0, and on the next month after flags 1 and 2.
     */
    private Calendar c = Calendar.getInstance();
    /**
     * Starts empty so the adapter can count it before the first answer arrives. Each query
     * replaces the whole object.
     */
    private BindList bindlist = new BindList();
    private AttendanceMonAdapter monAdapter = new AttendanceMonAdapter();
    /**
     * The format of the header labels and of the three month fields. The year and 年 take indexes 0
     * to 4, so substring(5) leaves only "MM月".
     */
    private SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy年MM月");
    /**
     * The month format the web service query is sent in.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM");
    // 上月、本月、下月
    private String currentYd;// 上月
    private String currentTd;// 本月
    private String currentTod;// 下月

    /**
     * Hands this screen's layout resource to BaseActivity.
     */
    public ChildAttendanceMonthActivity() {
        super(R.layout.activity_month_attendance_child);
    }

    /**
     * arg1 0 means the request failed and arg1 1 means it completed; obj "0" marks an empty
     * result. Both paths close the dialog that getHttpResponse opened.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                dismissLoadingDialog();
                CommonTools.showShortToast(ChildAttendanceMonthActivity.this, "查询失败，请重新查询");
            }
            if (msg.arg1 == 1) {
                dismissLoadingDialog();
                if (msg.obj != null) {
                    if (msg.obj.equals("0")) {
                        CommonTools.showShortToast(ChildAttendanceMonthActivity.this, "没有查到数据");
                    }
                }
            }
        }
    };

    @Override
    protected void initViews() {
        baseApplication = (BaseApplication) getApplication();
        listview = (ListView) findViewById(R.id.list_month_atten);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("宝宝月考勤");
        tvTitle.getPaint().setFakeBoldText(true);
        tvYd = (TextView) findViewById(R.id.tvyd);
        tvTd = (TextView) findViewById(R.id.tvtd);
        tvTod = (TextView) findViewById(R.id.tvtod);

        layRight = (LinearLayout) findViewById(R.id.layRight);
        layLeft = (LinearLayout) findViewById(R.id.layLeft);

        rlayCenter = (RelativeLayout) findViewById(R.id.rlayCenter);
        // Safe before any query because bindlist starts as an empty list.
        listview.setAdapter(monAdapter);
        // The month buttons are wired and the first query is sent only when a user id is present.
        if (!hasNoUserId()) {
            layLeft.setOnClickListener(new MyOnClickListener());
            rlayCenter.setOnClickListener(new MyOnClickListener());
            layRight.setOnClickListener(new MyOnClickListener());
            try {
                // Centres the header on the current month with flag 2, then loads that month.
                updateTitle(dateFormat02.format(System.currentTimeMillis()), 2);
                getHttpResponse();
            } catch (ParseException e) {
                CommonTools.showShortToast(this, "查询失败，请重新查询");
            }
        }
    }

    @Override
    protected void initEvents() {

    }

    /**
     * True when StringUtils.isEmpty reports the application's user id as empty.
     */
    private boolean hasNoUserId() {
        return StringUtils.isEmpty(baseApplication.getUserId());
    }

    /**
     * Each header view gets its own instance. Any exception from a step closes the screen after a
     * toast.
     */
    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.layLeft:
                        // Flag 0 counts back from the next month. If the labels show M-1, M and
                        // M+1, stepping back from M+1 gives M, M-1 and M-2, so the window moves
                        // one month earlier.
                        updateTitle(currentTod, 0);
                        getHttpResponse();
                        break;
                    case R.id.rlayCenter:
                        datepicker = new DateWindow(ChildAttendanceMonthActivity.this, new IPickDate() {
                            @Override
                            public void onPickDate(int year, int month, int day) {
                                try {
                                    // The month is not zero-padded. dateFormat02 parses leniently
                                    // by default, so a single digit still parses, and flag 2 then
                                    // re-formats it to two digits.
                                    String selectDate = year + "年" + month + "月";
                                    updateTitle(selectDate, 2);
                                    // Puts c back on the picked month, because flag 2 leaves it
                                    // one month later.
                                    c.setTime(dateFormat02.parse(selectDate));
                                    getHttpResponse();
                                } catch (ParseException e) {
                                }
                            }

                            @Override
                            public void onCancelPickDate() {
                            }
                        });
                        datepicker.showAtLocation(findViewById(R.id.monthAttendanceChild), Gravity.CENTER, 0, 0);
                        break;
                    case R.id.layRight:
                        // Flag 1 counts forward from the previous month: M-1, M and M+1 become M,
                        // M+1 and M+2.
                        updateTitle(currentYd, 1);
                        getHttpResponse();
                        break;
                }

            } catch (Exception e) {
                CommonTools.showShortToast(ChildAttendanceMonthActivity.this, "数据异常！");
                AppManager.getInstance().killActivity(ChildAttendanceMonthActivity.this);
            }
        }
    }

    /**
     * Needs currentTd set by updateTitle first, since it is the only month sent.
     */
    public void getHttpResponse() {
        showLoadingDialog();
        SqlConds conds = new SqlConds();
        try {
            // A month such as "yyyy年05月" is sent as "yyyy05".
            conds.add("ym", dateFormat.format(dateFormat02.parse(currentTd)));
        } catch (ParseException e1) {
            CommonTools.showShortToast(this, "查询失败,日期异常！");
            // Returns before any task is queued.
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("query", conds);
        // The map, holding the conditions under "query", is passed along with the task to
        // putAsyncTask.
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            // Written on the worker thread and read only in onPostExecute.
            private BindList rows;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                // false when no parameters arrived or when the service call throws.
                Boolean b;
                if (params != null && params.length > 0) {
                    if (params != null && params.length > 0) {
                        SqlConds cond = (SqlConds) params[0].get("query");
                        try {
                            // The answer is kept here and swapped into bindlist on the UI thread in
                            // onPostExecute. The call may return null, which is handled there.
                            rows = Webservice.RetrieveBindList("GradeAttendanceMonth", cond);
                            b = true;
                        } catch (Exception e) {
                            b = false;
                        }
                    } else {
                        b = false;
                    }
                } else {
                    b = false;
                }
                return b;
            }

            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // A failed request leaves the list empty, as for a month without data.
                bindlist.clear();
                if (result) {
                    bindlist = rows;
                    Message msg = new Message();
                    msg.arg1 = 1;
                    // A null or empty answer is flagged as "0" and replaced by a fresh empty list,
                    // so getCount never sees null.
                    if (bindlist == null || bindlist.size() == 0) {
                        msg.obj = "0";
                        bindlist = new BindList();
                    }
                    mHandler.sendMessage(msg);
                    // An exception here is logged and does not reach the user.
                    try {
                        monAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Log.e("AttendanceDailyActivity", e.getMessage());
                    }
                } else {
                    // Only the failure toast is shown; the list was already cleared above.
                    Message msg = new Message();
                    msg.arg1 = 0;
                    mHandler.sendMessage(msg);
                    monAdapter.notifyDataSetChanged();
                }
            }
        }, map);
    }

    public void onBackBtn(View v) {
        finish();
    }

    /**
     * Flag 0 steps back and flag 1 steps forward, each counting from a month already shown. Flag 2
     * centres on strDate. Any other flag changes nothing. Throws ParseException when strDate is
     * not in the yyyy年MM月 form. Side labels drop the year; the centre label shows the whole
     * string.
     */
    public void updateTitle(String strDate, int flag) throws ParseException {
        switch (flag) {
            case 0:
                // The three months are filled from next to previous, one month back at a time.
                c.setTime(dateFormat02.parse(strDate));
                c.add(Calendar.MONTH,-1);
                currentTod = dateFormat02.format(c.getTime());
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                c.add(Calendar.MONTH,-1);
                currentTd = dateFormat02.format(c.getTime());
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                c.add(Calendar.MONTH,-1);
                currentYd = dateFormat02.format(c.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                break;
            case 1:
                // The three months are filled from previous to next, one month forward at a time.
                c.setTime(dateFormat02.parse(strDate));
                c.add(Calendar.MONTH,+1);
                currentYd = dateFormat02.format(c.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                c.add(Calendar.MONTH,+1);
                currentTd = dateFormat02.format(c.getTime());
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                c.add(Calendar.MONTH,+1);
                currentTod = dateFormat02.format(c.getTime());
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                break;
            case 2:
                currentTd = strDate;
                c.setTime(dateFormat02.parse(currentTd));
                // Parsing and re-formatting pads a single-digit month, for example "5月" to "05月".
                currentTd = dateFormat02.format(c.getTime());
                c.add(Calendar.MONTH,-1);
                currentYd = dateFormat02.format(c.getTime());
                // +2 because c sits on the previous month after the -1 step.
                c.add(Calendar.MONTH,+2);
                currentTod = dateFormat02.format(c.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                break;
        }
    }

    /**
     * 月考勤列表适配器
     */
    private class AttendanceMonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Relies on bindlist never being null.
            return bindlist.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from bindlist in getView, so nothing calls for an item object
            // here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewItemHolder holder;
            // Inflates and caches the four TextViews only for a new row; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                holder = new ViewItemHolder();
                convertView = View.inflate(ChildAttendanceMonthActivity.this, R.layout.activity_list_attendancemon_item, null);
                holder.datetime = (TextView) convertView.findViewById(R.id.datetime);
                holder.isattendance = (TextView) convertView.findViewById(R.id.isattendance);
                holder.arrivetime = (TextView) convertView.findViewById(R.id.arrivetime);
                holder.leavetime = (TextView) convertView.findViewById(R.id.leavetime);
                convertView.setTag(holder);
            } else {
                holder = (ViewItemHolder) convertView.getTag();
            }
            // Fields missing or null in a row leave the recycled view's earlier text in place, except
            // the head teacher, whom a class may lack.
            if (bindlist != null && bindlist.size() > 0) {
                // position is below bindlist.size() because getCount returns that size.
                BindItem item = bindlist.get(position);

                if (item.containsKey("gc_name") && item.get("gc_name") != null) {
                    holder.datetime.setText(item.get("gc_name").toString());
                }
                if (item.containsKey("emp_name") && item.get("emp_name") != null) {
                    holder.isattendance.setText(item.get("emp_name").toString());
                } else {
                    holder.isattendance.setText("");
                }
                if (item.containsKey("yd") && item.get("yd") != null) {
                    holder.arrivetime.setText(item.get("yd").toString());
                }
                if (item.containsKey("cql") && item.get("cql") != null) {
                    holder.leavetime.setText(item.get("cql").toString());
                }
            }
            return convertView;
        }

        /**
         * Each field holds the view for one column: datetime for gc_name, isattendance for
         * emp_name, arrivetime for yd and leavetime for cql.
         */
        class ViewItemHolder {
            TextView datetime;
            TextView isattendance;
            TextView arrivetime;
            TextView leavetime;
        }
    }

}
