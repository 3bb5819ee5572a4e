/*
 * Lists the articles of one category and shows an article's full text in a dialog when a row is
 * tapped. initViews reads the title, note, column tag and category id from the intent, builds the
 * list with initList, and then queries that category with an empty keyword. queryInformations
 * refills the shared informations list in place and notifies the adapter, while showContent
 * fetches one article by id. The protected constructor and methods let a subclass supply its own
 * layout and reuse the list, query and dialog.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
 * 一个知识分类的文章列表（从 HealthInformationFragment 进入），点文章显示正文
 */
public class HealthInfomationActivity extends BaseActivity {

	private ListView listView;
	private SimpleAdapter listAdapter;
	private List<Map<String, Object>> informations = new ArrayList<Map<String, Object>>();
	/**
	 * Sent with every query, so it must be set before queryInformations runs; subclasses assign it
	 * themselves.
	 */
	protected String tag;

	public HealthInfomationActivity() {
		this(R.layout.activity_healthinfomation);
	}

	/**
	 * Lets a subclass pass its own layout while keeping this class's list and request logic. That
	 * layout must still contain the list view id that initList looks up.
	 */
	protected HealthInfomationActivity(int layoutId) {
		super(layoutId);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("cateName"));
		((TextView) findViewById(R.id.note)).setText(getIntent().getStringExtra("cateNote"));
		tag = getIntent().getStringExtra("tag");
		initList();
		queryInformations(getIntent().getStringExtra("cateID"), "");
	}

	@Override
	protected void initEvents() {
	}

	/**
	 * 文章列表：标题和摘要，点击显示正文
	 */
	protected void initList() {
		listView = (ListView) findViewById(R.id.listView);
		listAdapter = new SimpleAdapter(this, informations, R.layout.list_item_information,
				new String[] { "title", "summary" }, new int[] { R.id.txt_title, R.id.txt_content });
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes informations directly, which works because the adapter shows
				// that same list in the same order.
				showContent(CommonTools.getStringByMap(informations.get(position), "id"));
			}
		});
	}

	/**
	 * 查询文章：按分类，或按关键字（分类为空时查本栏目全部分类）
	 */
	protected void queryInformations(String cateId, String keyword) {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("tag", tag);
		// A null category is sent as an empty string, so the parameter is always present.
		params.add("cateid", cateId == null ? "" : cateId);
		params.add("keyword", keyword);
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// Clearing before parsing means a response with empty content empties the list and
				// shows the not-found toast.
				informations.clear();
				if (!StringUtils.isEmpty(data.getDataContent())) {
					JSONArray array = JSONArray.parseArray(data.getDataContent());
					for (int i = 0; i < array.size(); i++) {
						informations.add(new HashMap<String, Object>(array.getJSONObject(i)));
					}
				}
				if (informations.size() == 0) {
					CommonTools.showShortToast(HealthInfomationActivity.this, "未找到相关内容");
				}
				listAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(HealthInfomationActivity.this, message);
			}
		});
		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_INFORMATION, params, responseHandler);
	}

	/**
	 * 查询并显示一篇文章的正文
	 */
	protected void showContent(String id) {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("id", id);
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(PssGenericResponse data) {
				// The concrete data object is cast to a map; a null result means the article was
				// not found.
				Map<String, Object> content = (Map<String, Object>) data.getConcreteDataObject();
				if (content == null) {
					CommonTools.showShortToast(HealthInfomationActivity.this, "文章不存在");
					return;
				}
				// The close button has no listener, so pressing it only dismisses the dialog.
				new AlertDialog.Builder(HealthInfomationActivity.this)
						.setTitle(CommonTools.getStringByMap(content, "title"))
						.setMessage(CommonTools.getStringByMap(content, "content"))
						.setPositiveButton("关闭", null).show();
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(HealthInfomationActivity.this, message);
			}
		});
		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_INFORMATIONCONTENT, params, responseHandler);
	}

	public void onBackBtn(View v) {
		finish();
	}
}
