/*
 * Lets the user edit or create one recruitment post. When an id extra is passed, the form is
 * pre-filled from the intent, and the OK button checks the post name and saves the post on a
 * background task. The id field picks the save path: a non-empty id sends the record as a
 * modification under that id, otherwise a new record with a random UUID is created. On success the
 * activity returns RESULT_OK and closes; on failure it stays open and shows a long toast.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.StatusType;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.util.Map;
import java.util.UUID;

/*
 * 功能：企业招聘信息编辑
 */
public class RecruitWorkersEditActivity extends BaseActivity {

	private TextView tvTitle;
	private EditText editPostName;
	private EditText editPostDescription;
	private Button btnOk;

	/**
	 * Id of the post being edited; it stays null or empty when a new post is created, and that
	 * selects the insert path in doInBackground.
	 */
	private String id;
	private String postName;
	private String postDescription;

	public RecruitWorkersEditActivity() {
		super(R.layout.activity_recruit_workers_edit);
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("岗位要求");
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new ClickListener());
		editPostDescription = (EditText) findViewById(R.id.editPostDescription);
		editPostName = (EditText) findViewById(R.id.editPostName);

		// Any id extra other than the empty string, including a missing one, enters this branch,
		// so id can still be null here; the save step checks for both empty and null.
		if (!"".equals(getIntent().getStringExtra("id"))) {
			id = getIntent().getStringExtra("id");
			postName = getIntent().getStringExtra("postName");
			postDescription = getIntent().getStringExtra("postDescription");
			editPostName.setText(postName);
			editPostDescription.setText(postDescription);

		}

	}

	@Override
	protected void initEvents() {

	}

	public void onBackBtn(View v) {
		finish();
	}

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnOk:
				// A blank or whitespace-only post name shows a toast and stops before any task is
				// created.
				if ("".equals(editPostName.getText().toString().trim())) {
					CommonTools.showShortToast(RecruitWorkersEditActivity.this, "岗位名不能为空");
					break;
				}
				AsyncTask<Map<String, Object>, Integer, Boolean> updateRecruitWorkerAsyncTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@SuppressWarnings("unchecked")
					@Override
					protected Boolean doInBackground(
							Map<String, Object>... params) {
						try {
							if (params == null || params.length == 0) {
								return false;
							}
							BindItem bindItem = new BindItem();
							// Edits send lowercase keys with StatusType.Modify through the
							// three-argument SaveData call. New posts send uppercase keys, a fresh
							// random UUID and StatusType.New through the two-argument call with a
							// different table name string.
							if (!"".equals(id) && id != null) {
								bindItem.put("id", id);
								bindItem.put("name", editPostName.getText()
										.toString().trim());
								bindItem.put("note",
										editPostDescription.getText()
												.toString().trim());
								bindItem.setStatus(StatusType.Modify);
								Webservice.SaveData("AdRecruitPost", "1",
										bindItem);
							} else {
								bindItem.put("ID", UUID.randomUUID()
										.toString());
								bindItem.put("NAME", editPostName.getText()
										.toString().trim());
								bindItem.put("NOTE",
										editPostDescription.getText()
												.toString().trim());
								bindItem.setStatus(StatusType.New);
								Webservice.SaveData("ad_recruit_post",
										bindItem);
							}
						} catch (Exception e) {

							// Any exception while building or saving the record counts as failure,
							// which keeps the form open.
							return false;
						}
						return true;
					}

					@Override
					protected void onPostExecute(Boolean result) {

						super.onPostExecute(result);
						if (result) {
							CommonTools.showShortToast(RecruitWorkersEditActivity.this, "发布岗位信息成功");
							// RESULT_OK tells the calling screen that a post was saved.
							setResult(RESULT_OK);
							finish();
						} else {
							CommonTools.showLongToast(RecruitWorkersEditActivity.this, "发布岗位信息失败");
						}
					}

				};

				putAsyncTask(updateRecruitWorkerAsyncTask, null);
				break;
			default:
				break;
			}
		}
	}

}
