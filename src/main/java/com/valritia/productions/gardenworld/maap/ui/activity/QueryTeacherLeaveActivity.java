/*
 * Shows the leave records of the logged-in teacher. initEvents starts a background task that
 * fetches "teacher_leave" rows matching the user's emp_id, ordered by start date bgdate ascending.
 * On success the task replaces bindlist and notifies LeaveAdapter, which reads bindlist on every
 * call, so new data appears without rebuilding the adapter. stateName turns the state field into a
 * label.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.SqlSorts;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 请假查询：当前登录老师本人的请假记录（类型、时间、原因、审批状态）
 */
public class QueryTeacherLeaveActivity extends BaseActivity {

	private TextView tvTitle;
	private ListView listview;
	private LeaveAdapter adapter;
	/**
	 * Starts empty so getCount returns 0 before the query finishes.
	 */
	private BindList bindlist = new BindList();// 请假记录

	public QueryTeacherLeaveActivity() {
		super(R.layout.activity_query_teacherleave);
	}

	public void onBackBtn(View v) {
		this.finish();
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("请假查询");
		tvTitle.getPaint().setFakeBoldText(true);
		listview = (ListView) findViewById(R.id.list_leave);
		adapter = new LeaveAdapter();
		listview.setAdapter(adapter);
	}

	@Override
	protected void initEvents() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("emp_id", baseApplication.getUserId());
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			BindList result;

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before doInBackground, so the loading dialog shows before
				// the request goes out.
				showLoadingDialog(null);
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				SqlConds conds = new SqlConds();
				// The user id is read on the UI thread and passed in through the map.
				conds.add("emp_id", params[0].get("emp_id"));
				SqlSorts sorts = new SqlSorts();
				sorts.addAsc("bgdate");
				try {
					result = Webservice.RetrieveBindList("teacher_leave", conds, sorts);
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				dismissLoadingDialog();
				super.onPostExecute(success);
				if (!success) {
					CommonTools.showShortToast(QueryTeacherLeaveActivity.this, "数据加载失败");
				} else if (result == null || result.size() == 0) {
					CommonTools.showShortToast(QueryTeacherLeaveActivity.this, "没有请假记录");
				} else {
					// Assigning a new list works because LeaveAdapter always reads the current
					// bindlist field.
					bindlist = result;
					adapter.notifyDataSetChanged();
				}
			}
		}, map);
	}

	/** 审批状态：0待审批 1已批准 2未批准 */
	private static String stateName(Object state) {
		// String.valueOf lets both numbers and strings match; a null state becomes "null" and,
		// like any value other than 1 or 2, is shown as pending.
		if ("1".equals(String.valueOf(state)))
			return "已批准";
		if ("2".equals(String.valueOf(state)))
			return "未批准";
		return "待审批";
	}

	private class LeaveAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bindlist.size();
		}

		@Override
		public Object getItem(int position) {
			return bindlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are safe to reuse because all four text views are set on every call.
			View v = convertView != null ? convertView
					: View.inflate(QueryTeacherLeaveActivity.this, R.layout.list_item_leave, null);
			BindItem item = bindlist.get(position);
			((TextView) v.findViewById(R.id.leave_type)).setText(item.get("leave_type") + "（" + item.get("daynum") + "天）");
			((TextView) v.findViewById(R.id.leave_date)).setText(item.get("bgdate") + " 至 " + item.get("enddate"));
			((TextView) v.findViewById(R.id.leave_reason)).setText("原因：" + item.get("cause"));
			((TextView) v.findViewById(R.id.leave_state)).setText(stateName(item.get("state")));
			return v;
		}
	}
}
