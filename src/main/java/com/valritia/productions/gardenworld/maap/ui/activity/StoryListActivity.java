/*
 * Lists stories either from one category or from a label/name search, chosen by the "activity"
 * extra. requestStories builds the request for whichever source applies and hands the parsed rows
 * to StoryListAdapter. Tapping a story sends a play-count increment and opens VideoNetworkActivity
 * for result with request code 1. When that activity returns RESULT_OK with data, onActivityResult
 * may show its message and then reloads the list so the new play counts appear.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.SqlQuery;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.adapter.StoryListAdapter;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 故事列表：一个分类的故事（从 StoryCateActivity 进入），或按标签/名称搜到的故事（从 StoryLabelActivity 进入）；
 * 点击故事计一次播放并用 VideoNetworkActivity 播放。
 */
public class StoryListActivity extends BaseActivity {

	private TextView tvTitle;
	private ListView lvStory;
	private StoryListAdapter adapter;

	/**
	 * Only the value "StoryLabelActivity" switches requestStories to the label/name search;
	 * anything else, including null, means a category listing.
	 */
	private String from;// 来源界面
	private String tag;

	public StoryListActivity() {
		super(R.layout.activity_storylist);
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lvStory = (ListView) findViewById(R.id.lvStory);
		tvTitle.setText(getIntent().getStringExtra("name"));
		from = getIntent().getStringExtra("activity");
		tag = getIntent().getStringExtra("tag");

		adapter = new StoryListAdapter(this);
		lvStory.setAdapter(adapter);
		requestStories();
	}

	@Override
	protected void initEvents() {
		lvStory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the row from the adapter's current data, so the position matches what is
				// on screen.
				HashMap<String, Object> story = adapter.getDataList().get(position);
				// Sent without waiting for a reply; the count is sent even if playback later
				// fails.
				addPlayTimes(String.valueOf(story.get("id")));
				// 播放故事：sp 为视频，其他为音频
				Intent intent = new Intent(StoryListActivity.this, VideoNetworkActivity.class);
				// Example: with story url "a.mp4", the full address is DOWNLOAD_VIDEO followed
				// directly by "a.mp4", with no separator added here.
				intent.putExtra("url", Constants.DOWNLOAD_VIDEO + story.get("url"));
				intent.putExtra("type", String.valueOf(story.get("type")));
				// Request code 1 is what onActivityResult checks for.
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result, or one with no data, skips both the message and the reload.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			// 播放失败时提示原因
			if ("0".equals(data.getStringExtra("flag"))) {
				CommonTools.showShortToast(this, data.getStringExtra("message"));
			}
			// 重新加载，显示新的播放次数
			requestStories();
		}
	}

	public void onBackBtn(View v) {
		finish();
	}

	/**
	 * 查询故事：从标签界面进入时按标签和名称查询，否则按分类查询
	 */
	private void requestStories() {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		String url;
		// equals is called on the constant, so a null from is safe and just selects the category
		// branch.
		if ("StoryLabelActivity".equals(from)) {
			params.add("tag", tag);
			params.add("label", getExtra("label"));
			params.add("name", getExtra("searchname"));
			url = PssUrlConstants.STORY_FINDSTORYBYLABELANDNAME;
		} else {
			SqlQuery sqlquery = new SqlQuery();
			sqlquery.setTable("StoryInfo");
			SqlConds sqlConds = new SqlConds();
			// In the category branch the filter is the "cate_id" extra; if it is missing, getExtra
			// sends "".
			sqlConds.add("cate_id", getExtra("cate_id"));
			sqlquery.addCond(sqlConds);
			params.add("searchcontent", sqlquery.toJsonString());
			url = PssUrlConstants.STORY_FINDSTORYINFO;
		}
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				List<HashMap<String, Object>> stories = new ArrayList<HashMap<String, Object>>();
				if (!StringUtils.isEmpty(data.getDataContent())) {
					JSONArray array = JSONArray.parseArray(data.getDataContent());
					for (int i = 0; i < array.size(); i++) {
						// Each JSON object is copied into a plain HashMap, the row type
						// StoryListAdapter expects.
						stories.add(new HashMap<String, Object>(array.getJSONObject(i)));
					}
				}
				if (stories.size() == 0) {
					CommonTools.showShortToast(StoryListActivity.this, "未找到故事");
				}
				// Set even when the list is empty, so results from an earlier load are cleared.
				adapter.setDataList(stories);
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(StoryListActivity.this, message);
			}
		});
		HttpClientUtil.asyncPost(url, params, responseHandler);
	}

	/**
	 * 播放次数加一
	 */
	private void addPlayTimes(String storyId) {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("id", storyId);
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
			}

			@Override
			public void onFailure(String error, String message) {
			}
		});
		HttpClientUtil.asyncPost(PssUrlConstants.STORY_ADDPLAYERTIMES, params, responseHandler);
	}

	/**
	 * Missing extras become "" so the request parameters never get a null.
	 */
	private String getExtra(String name) {
		String value = getIntent().getStringExtra(name);
		return value == null ? "" : value;
	}
}
