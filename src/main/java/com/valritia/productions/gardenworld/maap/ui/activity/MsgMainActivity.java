/*
 * Lists notices and to-do items for the ouid held by BaseApplication, marks an item read when it
 * is opened, and starts the matching detail screen for a result. loadData posts the session and
 * ouid to NOTIFICATION and hands the parsed list to the adapter. The same list object is kept in
 * datas so that click positions map to the rows shown. Tapping an unread item sends a mark-read
 * request but opens the detail at once without waiting for it, and a RESULT_OK from the detail
 * triggers a full reload.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 通知：园长的通知和待办事项（最新的在前，未读的标出）。
 * 点开一条即标为已读并打开详情：通知审核 → ToDoTaskMsgActivity，班级动态审核 → ToDoTaskFriendActivity；
 * 详情处理完（RESULT_OK）后重新加载。
 * 每条：id 待办id，itemid 通知或动态的id，type msg/friend，title，sendname，sendtime（毫秒），isread 0/1
 */
public class MsgMainActivity extends BaseActivity {

	/**
	 * Request code for the detail screens; onActivityResult reloads only for this code with
	 * RESULT_OK.
	 */
	private static final int REQUEST_DETAIL = 1;

	private TextView tvTitle;
	private ListView msg_listview;
	private TextView msg_empty;

	private List<JSONObject> datas;
	private CommonAdapter<JSONObject> adapter;

	/**
	 * Formats sendtime, in epoch milliseconds, for the row time; a missing sendtime reads as 0
	 * through getLongValue.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public MsgMainActivity() {
		super(R.layout.activity_msgmain);
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		msg_listview = (ListView) findViewById(R.id.msg_listview);
		msg_empty = (TextView) findViewById(R.id.msg_empty);
	}

	@Override
	protected void initEvents() {
		tvTitle.setText("通知");
		datas = new ArrayList<JSONObject>();
		adapter = new CommonAdapter<JSONObject>(this, datas, R.layout.activity_msg_item) {
			@Override
			public void convert(ViewHolder holder, JSONObject t) {
				// Any type other than friend, including a missing one, is labelled as a notice
				// review.
				holder.setText(R.id.msgitem_title, t.getString("title"));
				holder.setText(R.id.msgitem_content, t.getString("sendname") + "  "
						+ ("friend".equals(t.getString("type")) ? "班级动态审核" : "通知审核"));
				holder.setText(R.id.msgitem_time, format.format(new Date(t.getLongValue("sendtime"))));
				TextView state = holder.getView(R.id.msgitem_state);
				// Only the string "1" counts as read; any other or missing value shows as unread.
				if ("1".equals(t.getString("isread"))) {
					state.setText("已读");
					state.setTextColor(getResources().getColor(R.color.msg_hint));
				} else {
					state.setText("未读");
					state.setTextColor(getResources().getColor(R.color.msg_unread));
				}
			}
		};
		msg_listview.setAdapter(adapter);
		msg_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// datas is the same list the adapter shows, so position picks the tapped row.
				JSONObject item = datas.get(position);
				if (!"1".equals(item.getString("isread"))) {
					updateState(item);
				}
				openDetail(item);
			}
		});
		loadData();
	}

	public void onBackBtn(View view) {
		finish();
	}

	/**
	 * 加载通知和待办事项
	 */
	private void loadData() {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("ouid", BaseApplication.getOuId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// A null parse result is replaced by an empty list, so the adapter and the empty
				// view still get a list.
				datas = JSON.parseArray(data.getDataContent(), JSONObject.class);
				if (datas == null) {
					datas = new ArrayList<JSONObject>();
				}
				// datas was just reassigned, so the adapter must be given the new list; otherwise
				// clicks would index a different list than the one shown.
				adapter.initDatas(datas);
				msg_empty.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(MsgMainActivity.this, message);
			}
		}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.NOTIFICATION, params, responseHandler);
	}

	/**
	 * 标为已读
	 */
	private void updateState(final JSONObject item) {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("id", item.getString("id"));
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// item is the object held in datas, so changing it and notifying redraws that row
				// as read without a reload.
				item.put("isread", "1");
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(MsgMainActivity.this, message);
			}
		}, false);
		HttpClientUtil.asyncPost(PssUrlConstants.UPDATESTATENOTIFICE, params, responseHandler);
	}

	/**
	 * 打开详情
	 */
	private void openDetail(JSONObject item) {
		Intent intent;
		if ("friend".equals(item.getString("type"))) {
			intent = new Intent(this, ToDoTaskFriendActivity.class);
			// Only friend items pass the send time to the detail screen, as the "time" extra.
			intent.putExtra("time", item.getLongValue("sendtime"));
		} else {
			intent = new Intent(this, ToDoTaskMsgActivity.class);
		}
		intent.putExtra("itemid", item.getString("itemid"));
		intent.putExtra("id", item.getString("id"));
		startActivityForResult(intent, REQUEST_DETAIL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK) {
			loadData();
		}
	}
}
