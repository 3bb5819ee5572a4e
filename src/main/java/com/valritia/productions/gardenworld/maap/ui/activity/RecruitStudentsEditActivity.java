/*
 * Loads the recruitment text kept in one GlobalProperty record (param_id 2028, category 基础设置) into
 * an edit box, and writes the edited text back to the same record. initViews binds the views and
 * starts the fetch, whose result either fills the box or shows a toast. Pressing OK checks that
 * the trimmed text is not empty, then runs a save task that sends the record with Modify status.
 * On success the screen sets RESULT_OK and finishes so the caller can refresh.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.StatusType;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.util.Map;

/**
 * 招生报名编辑页面
 */
public class RecruitStudentsEditActivity extends BaseActivity {

	private Button btnOk;
	private EditText editcontent;
	private TextView tvTitle;
	
	public RecruitStudentsEditActivity() {
		super(R.layout.activity_recruit_students_edit);
	}

	@Override
	protected void initViews() {
		btnOk = (Button) findViewById(R.id.btnOk);
		// The listener dispatches on view id, and only btnOk's id starts a save; any other id
		// falls through to default and does nothing.
		btnOk.setOnClickListener(new ClickListener());
		editcontent = (EditText) findViewById(R.id.editcontent);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("招生报名");
		
		// The fetch starts as soon as the views are bound, because its result writes straight into
		// editcontent.
		getHttpRequest();
	}

	@Override
	protected void initEvents() {

	}
	
	/**
	 * 获取当前招生信息
	 */
	private void getHttpRequest(){
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			// Set on the worker thread and read in onPostExecute; it stays null if the call throws
			// before assigning it.
			BindList getlist;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					// 获取招生信息
					SqlConds sqlConds = new SqlConds();
					// These two keys select the record to read; the save task writes with the same
					// pair, so changing one side alone would make the screen read one record and
					// write another.
					sqlConds.add("param_id", "2028");
					sqlConds.add("param_cate", "基础设置");
					getlist = Webservice.RetrieveBindList("GlobalProperty", sqlConds);
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if(result){
					if(getlist != null && getlist.size() > 0){
						// Relies on the list's string form being a JSON array; only the first row
						// is used, so any further matching rows are ignored.
						JSONArray jsonArray = JSON.parseArray(getlist.toString());
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						editcontent.setText(jsonObject.getString("param_value"));
					}else{
						CommonTools.showShortToast(RecruitStudentsEditActivity.this, "无招生信息，请先添加");
					}
				}else{
					CommonTools.showShortToast(RecruitStudentsEditActivity.this, "获取招生信息失败");
				}
			}
		}, null);
	}
	
	public void onBackBtn(View v) {
		finish();
	}
	
	class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnOk:
				// Whitespace-only text counts as empty, and the same trimmed text is the value
				// that gets saved.
				if("".equals(editcontent.getText().toString().trim())){
					CommonTools.showShortToast(RecruitStudentsEditActivity.this, "招生简章不能为空");
					return;
				}
				putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected Boolean doInBackground(Map<String, Object>... params) {
						try {
							// The task reports failure when it is given no parameter map, so the
							// save only goes through if putAsyncTask passes at least one.
							if (params == null || params.length == 0) {
								return false;
							}
							BindItem bindItem = new BindItem();
							bindItem.put("param_id", "2028");
							bindItem.put("param_cate", "基础设置");
							bindItem.put("param_value", editcontent.getText().toString().trim());
							bindItem.setStatus(StatusType.Modify);
							Webservice.SaveData("GlobalProperty", "1", bindItem);
						} catch (Exception e) {
							return false;
						}
						return true;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						if (result) {
							CommonTools.showShortToast(RecruitStudentsEditActivity.this, "发布招生信息成功");
							// RESULT_OK tells the calling screen that the text changed before this
							// screen closes.
							setResult(RESULT_OK);
							finish();
						}else{
							CommonTools.showLongToast(RecruitStudentsEditActivity.this, "发布招生信息失败");
						}
					}
				}, null);
				break;
			default:
				break;
			}
		}
	}
}
