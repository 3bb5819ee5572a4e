/*
 * Lists the homework assigned to the user's bound grade class, newest first. getHomeworks runs the
 * query on a background task. It asks for the class's "Homework" rows sorted by ascending id, then
 * onPostExecute copies them in reverse into homeworks. That list backs the adapter and is indexed
 * by the item click handler, so a tapped row maps to the same record. A tap sends that record's
 * fields as extras to HomeWorkDetailActivity.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.SqlSorts;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 查询作业：本班布置过的作业（WS 408 所存），最新的在前；点一行打开作业详细
 */
public class QueryHomeworkActivity extends BaseActivity {
	private ImageView imgBack;
	private TextView tvTitle;
	private ListView listHomeworks;

	/**
	 * Shared by the adapter and the click handler; rows must be replaced in place, never by
	 * assigning a new list, or the adapter would keep showing the old one.
	 */
	private List<BindItem> homeworks = new ArrayList<BindItem>();
	private CommonAdapter<BindItem> adapter;

	public QueryHomeworkActivity() {
		super(R.layout.activity_query_homework);
	}

	@Override
	protected void initViews() {
		imgBack = (ImageView) findViewById(R.id.imgBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("查询作业");
		tvTitle.getPaint().setFakeBoldText(true);
		// Square back icon a thirteenth of the screen width, e.g. 1080 / 13 = 83 px after integer
		// division.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth / 13, mScreenWidth / 13);
		imgBack.setLayoutParams(params);

		listHomeworks = (ListView) findViewById(R.id.list_homeworks);
		adapter = new CommonAdapter<BindItem>(this, homeworks, R.layout.list_item_homework) {
			@Override
			public void convert(ViewHolder holder, BindItem item) {
				holder.setText(R.id.homework_title, text(item, "msgsubject"));
				holder.setText(R.id.homework_publishTime, text(item, "sendtime"));
				holder.setText(R.id.homework_content, text(item, "msgcontent"));
			}
		};
		listHomeworks.setAdapter(adapter);
	}

	@Override
	protected void initEvents() {
		listHomeworks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BindItem item = homeworks.get(position);
				Intent intent = new Intent(QueryHomeworkActivity.this, HomeWorkDetailActivity.class);
				intent.putExtra("subject", text(item, "msgsubject"));
				intent.putExtra("datetime", text(item, "sendtime"));
				intent.putExtra("content", text(item, "msgcontent"));
				intent.putExtra("image", text(item, "msgimgs"));
				intent.putExtra("empname", text(item, "emp_name"));
				startActivity(intent);
			}
		});
		// The request starts only after the click listener is in place.
		getHomeworks();
	}

	public void onBackBtn(View v) {
		finish();
	}

	/**
	 * Turns a missing field into "" so the list and the extras never show or send null.
	 */
	private static String text(BindItem item, String key) {
		Object value = item.get(key);
		return value == null ? "" : value.toString();
	}

	/**
	 * @decription 查询本班的作业
	 */
	private void getHomeworks() {
		GradeClassItem gradeClass = baseApplication.getGradeClass();
		// Without a bound class no request is made and the list stays empty.
		if (gradeClass == null) {
			CommonTools.showShortToast(this, "没有绑定班级");
			return;
		}
		showLoadingDialog();
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("gc_id", gradeClass.getGcId());
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

			BindList getlist;

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					SqlConds conds = new SqlConds();
					// The class id comes through the task's parameter map, built on the UI thread
					// in getHomeworks.
					conds.add("gc_id", params[0].get("gc_id").toString());
					// 按布置的先后取回，显示时倒过来
					SqlSorts sorts = new SqlSorts();
					sorts.addAsc("id");
					getlist = Webservice.RetrieveBindList("Homework", conds, sorts);
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The dialog is dismissed before any branch, so it closes on success, failure and
				// empty results alike.
				dismissLoadingDialog();
				if (!result) {
					CommonTools.showShortToast(QueryHomeworkActivity.this, "查询作业失败");
				} else if (getlist.isEmpty()) {
					CommonTools.showShortToast(QueryHomeworkActivity.this, "还没有布置作业");
				} else {
					// Clearing first stops a repeat load from appending duplicates.
					homeworks.clear();
					// Walks backwards to show the newest first, e.g. ids 3, 5, 9 from the server
					// are listed as 9, 5, 3.
					for (int i = getlist.size() - 1; i >= 0; i--) {
						homeworks.add(getlist.get(i));
					}
					adapter.notifyDataSetChanged();
				}
			}
		}, paraMap);
	}
}
