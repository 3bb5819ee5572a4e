/*
 * Story search entry screen. requestLabels posts the session id and the incoming "tag" to the
 * label service and fills a grid with the "name" of each returned label. Tapping a label, or
 * searching by a typed name, opens StoryListActivity through showStories. Its "activity" extra
 * tells that screen to query by label and name, and the tag is passed along unchanged.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;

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
import java.util.List;

/**
 * 故事搜索：显示标签，点标签或输入名称后在 StoryListActivity 中列出匹配的故事
 */
public class StoryLabelActivity extends BaseActivity {

	private AutoCompleteTextView atvSearch;
	private View imgbSearch;
	private GridView gvSearchLabel;
	private ArrayAdapter<String> labelAdapter;
	/**
	 * The ArrayAdapter is built on this same list, so requestLabels edits it in place and then
	 * notifies the adapter.
	 */
	private List<String> labels = new ArrayList<String>();
	/**
	 * The "tag" extra, sent with the label request and forwarded to the story list.
	 */
	private String tag;

	public StoryLabelActivity() {
		super(R.layout.activity_storylabel);
	}

	@Override
	protected void initViews() {
		atvSearch = (AutoCompleteTextView) findViewById(R.id.atvSearch);
		imgbSearch = findViewById(R.id.imgbSearch);
		gvSearchLabel = (GridView) findViewById(R.id.gvSearchLabel);
		tag = getIntent().getStringExtra("tag");

		labelAdapter = new ArrayAdapter<String>(this, R.layout.grid_item_storylabel, R.id.tvLabel, labels);
		gvSearchLabel.setAdapter(labelAdapter);
		// The response arrives asynchronously, so the grid starts empty and fills when onSuccess
		// runs.
		requestLabels();
	}

	@Override
	protected void initEvents() {
		gvSearchLabel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A label serves as both the page title and the label filter, with no name filter.
				showStories(labels.get(position), labels.get(position), "");
			}
		});
		imgbSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so input that is only spaces counts as empty and triggers the prompt.
				String name = atvSearch.getText().toString().trim();
				if (StringUtils.isEmpty(name)) {
					CommonTools.showShortToast(StoryLabelActivity.this, "请输入故事名称");
					return;
				}
				// A name search sends the name as title and searchname with an empty label.
				showStories(name, "", name);
			}
		});
	}

	public void onBackBtn(View v) {
		finish();
	}

	/**
	 * 在故事列表中显示按标签或名称查到的故事
	 */
	private void showStories(String title, String label, String name) {
		// searchname must be "" rather than null for label searches, because StoryListActivity
		// sends these values as request parameters.
		Intent intent = new Intent(this, StoryListActivity.class);
		intent.putExtra("name", title);
		intent.putExtra("label", label);
		intent.putExtra("searchname", name);
		// StoryListActivity compares this exact string to decide which query to run.
		intent.putExtra("activity", "StoryLabelActivity");
		intent.putExtra("tag", tag);
		startActivity(intent);
	}

	private void requestLabels() {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("tag", tag);
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// Cleared before parsing, so empty content leaves an empty grid and a reload never
				// duplicates labels.
				labels.clear();
				if (!StringUtils.isEmpty(data.getDataContent())) {
					JSONArray array = JSONArray.parseArray(data.getDataContent());
					for (int i = 0; i < array.size(); i++) {
						// Each array element must be an object; only its "name" field is kept.
						labels.add(array.getJSONObject(i).getString("name"));
					}
				}
				labelAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(StoryLabelActivity.this, message);
			}
		});
		HttpClientUtil.asyncPost(PssUrlConstants.STORY_FINDSTORYLABEL, params, responseHandler);
	}
}
