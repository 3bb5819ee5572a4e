/*
 * Shows the entries of one category, passed in as the intent extra "cateid", in a list of name and
 * note. initViews binds a SimpleAdapter to the items list and then starts the request. The
 * response handler refills that same list in place and notifies the adapter, so the adapter never
 * needs rebinding.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 校园联盟：一个分类下的条目（名称和介绍）
 */
public class CommunityActivity extends BaseActivity {

	private ListView listView;
	private SimpleAdapter adapter;
	/**
	 * The adapter keeps a reference to this list, so it must be cleared and filled rather than
	 * replaced.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	public CommunityActivity() {
		super(R.layout.activity_community);
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.listView);
		// Each row map's "name" value goes to tvName and its "note" value to tvContent; other keys
		// in the map are ignored.
		adapter = new SimpleAdapter(this, items, R.layout.list_item_community,
				new String[] { "name", "note" }, new int[] { R.id.tvName, R.id.tvContent });
		listView.setAdapter(adapter);
		getHttpResponse();
	}

	@Override
	protected void initEvents() {
	}

	public void getHttpResponse() {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("cateid", getIntent().getStringExtra("cateid"));
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// Clearing first means an empty or missing data content leaves the list empty and
				// shows the not-found toast.
				items.clear();
				if (!StringUtils.isEmpty(data.getDataContent())) {
					JSONArray array = JSONArray.parseArray(data.getDataContent());
					for (int i = 0; i < array.size(); i++) {
						// Each JSON object is copied into a plain HashMap so the adapter reads it
						// by key like any other row map.
						items.add(new HashMap<String, Object>(array.getJSONObject(i)));
					}
				}
				if (items.size() == 0) {
					CommonTools.showShortToast(CommunityActivity.this, "未找到数据");
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String code, String desc) {
				// The server's code and description are not shown; every failure gives the same
				// retry message.
				CommonTools.showShortToast(CommunityActivity.this, "请求失败，请重试！");
			}
		});
		HttpClientUtil.asyncPost(PssUrlConstants.GET_COMMUNITY, params, responseHandler);
	}

	public void onBackBtn(View v) {
		this.finish();
	}
}
