/*
 * Shows résumés in two tabs, not yet contacted and already contacted, and adds a post-name button
 * for filtering them. On creation a background task fetches the recruitment posts and fills two
 * parallel arrays of names and ids, each with an extra leading "全部" entry. Tapping the button
 * lists those names in a dialog; picking one shows it on the button and posts a PostId event
 * carrying the matching id on the default EventBus. Until the fetch has filled the arrays, or when
 * it found no posts, the button only shows a toast.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.ui.fragment.FragmentResumeHaveContact;
import com.valritia.productions.gardenworld.maap.ui.fragment.FragmentResumeNoContact;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

/*
 * 功能： 简历详情界面
 */
public class ResumeDetailActivity extends MsgSlideActivity {

	public interface OnMainListener {
		public void onMainAction(String str);
	}

	public static final int FRAGMENT_ONE = 0;

	public static final int FRAGMENT_TWO = 1;

	private TextView tvTitle;
	private Button btnPostName;
	private LinearLayout layNewmail;
	private LinearLayout layPostName;
	/**
	 * postNameData and postIdData are filled together and share indexes; both stay null until the
	 * fetch succeeds with at least one post.
	 */
	private String[] postNameData;
	private String[] postIdData;
	private ArrayAdapter<String> adapter;

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {

		tabs.add(new TabInfo(FRAGMENT_ONE, "未联系",
				FragmentResumeNoContact.class));

		tabs.add(new TabInfo(FRAGMENT_TWO, "已联系",
				FragmentResumeHaveContact.class));

		return FRAGMENT_ONE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fetch starts before the views are looked up; its result only lands in the arrays,
		// and the button reads them at click time.
		setPostNameList();
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("简历");
		layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
		layNewmail.setVisibility(View.GONE);
		layPostName = (LinearLayout) findViewById(R.id.layPostName);
		layPostName.setVisibility(View.VISIBLE);
		btnPostName = (Button) findViewById(R.id.btnPostName);

		btnPostName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (postNameData != null && postNameData.length > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ResumeDetailActivity.this)
							.setTitle("请选择岗位名称")
							.setItems(
									postNameData,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											btnPostName
													.setText(postNameData[which]);
											// which indexes both arrays, so choosing "全部" at index
											// 0 posts "全部" as the id rather than a post id.
											EventBus.getDefault().post(
													new PostId(
															postIdData[which]));
										}
									});

					builder.show();
				} else {
					CommonTools.showShortToast(ResumeDetailActivity.this,
							"无招聘岗位信息");
				}

			}
		});
	}

	protected void setPostNameList() {

		AsyncTask<Map<String, Object>, Object, Boolean> postNameAsyncTask = new AsyncTask<Map<String, Object>, Object, Boolean>() {

			BindList getlist;

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					getlist = Webservice.RetrieveBindList("ad_recruit_post");
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// getlist stays null when the request threw, so a failed fetch and an empty list
				// both end in the same toast.
				if (getlist == null || getlist.size() <= 0) {
					CommonTools
							.showShortToast(ResumeDetailActivity.this, "无招聘信息");
				} else {
					JSONArray jsonArray = JSON.parseArray(getlist.toString());
					// Each array has one slot more than there are posts: with 2 posts the arrays
					// hold 3 entries, "全部" at 0 and the posts at 1 and 2.
					postNameData = new String[jsonArray.size() + 1];
					postIdData = new String[jsonArray.size() + 1];
					postNameData[0] = "全部";
					postIdData[0] = "全部";
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						postNameData[i + 1] = jsonObject.getString("name");
						postIdData[i + 1] = jsonObject.getString("id");
					}
				}
			}

		};

		postNameAsyncTask.execute();
	}

	/**
	 * Event object sent over EventBus to tell listeners which post id was chosen.
	 */
	public class PostId {

		String id;

		public PostId(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

	}

}
