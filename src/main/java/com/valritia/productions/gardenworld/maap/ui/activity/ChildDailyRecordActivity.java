/*
 * Shows a one-day evaluation form for a child and saves the answers. initViews reads childid and
 * gcid from the launching Intent and formats today's date. It then starts a background query whose
 * Base64-encoded JSON reply holds categories, questions, options and earlier answers ("instance").
 * onPostExecute nests options under questions and questions under categories in allCateQuestion,
 * which CommentCateAdapter draws as expanded groups with one radio group per question. Choosing an
 * option or typing the overall evaluation updates listInstance through EditListInstance. onSaveBtn
 * sends that whole list to the server and closes the screen on success.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.Base64Util;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.JsonUtil;
import com.valritia.productions.gardenworld.maap.common.StatusType;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressLint("SimpleDateFormat")
public class ChildDailyRecordActivity extends BaseActivity {
	private EditText content;
	private TextView tvSave;
	private ImageView imgBack;
	private TextView tvTitle;
	/**
	 * Category rows, each with an "id" and a "name"; their order sets the group positions in the
	 * list view.
	 */
	private BindList listCate = new BindList();// 课程评价分组内容
	/**
	 * One question list per category, in listCate order, so index i holds the questions of
	 * listCate.get(i); the adapter indexes both lists by group position, so they must stay the
	 * same length.
	 */
	private List<BindList> allCateQuestion = new ArrayList<BindList>();
	/**
	 * Questions are linked to a category through "cateid"; options are linked to a question
	 * through "questionid".
	 */
	private BindList listQuestion = new BindList();
	private BindList listOptions = new BindList();
	/**
	 * Answers keyed by catename plus questionname, with the chosen text in optionsname; this is
	 * the list sent on save, with loaded rows and rows added or changed here together.
	 */
	private BindList listInstance = new BindList();
	/**
	 * Written on the worker thread and read in onPostExecute; it stays null when no reply was
	 * parsed, which leads to the "no data" toast.
	 */
	private BindItem listTempResult;// 临时存放返回的评论结果
	private ExpandableListView listview_comment;
	private CommentCateAdapter cateAdapter = new CommentCateAdapter();
	/**
	 * childId, gcId and currentDate are copied into every new answer row, and childId and
	 * currentDate also form the query keys.
	 */
	private String childId = "";
	private String gcId = "";
	private String currentDate = "";

	/**
	 * Leaves without saving, so edits held only in listInstance are dropped.
	 */
	public void onBackBtn(View v) {
		finish();
	}

	public ChildDailyRecordActivity() {
		super(R.layout.activity_childdailyrecord);
	}

	@Override
	protected void initViews() {
		content = (EditText) findViewById(R.id.content);
		tvSave = (TextView) findViewById(R.id.tvSave);
		tvSave.setVisibility(View.VISIBLE);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("一天评价");
		tvTitle.getPaint().setFakeBoldText(true);
		// Back icon is square at one thirteenth of the screen width, e.g. 1080 px wide gives
		// 1080/13 = 83 px by integer division.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				mScreenWidth / 13, mScreenWidth / 13);
		imgBack.setLayoutParams(params);
		baseApplication = (BaseApplication) getApplication();
		Intent intent = this.getIntent();
		childId = intent.getStringExtra("childid");
		gcId = intent.getStringExtra("gcid");
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The date is taken once, when the screen opens, so a form opened before midnight and
		// saved after it still uses the opening day.
		currentDate = sdf.format(c.getTime());
		// 查询评价主题、内容和评价选项
		listview_comment = (ExpandableListView) findViewById(R.id.listview_comment);
		listview_comment.setGroupIndicator(null);// 删除listview上下的小箭头间隔图标
		listview_comment.setCacheColorHint(Color.TRANSPARENT);// 去掉listview点击后的黄色背景
		// The query runs asynchronously, so the adapter set next first sees an empty listCate
		// (zero groups) until onPostExecute fills the lists and calls notifyDataSetChanged.
		QueryDailyRecordTempResult();
		listview_comment.setAdapter(cateAdapter);
	}

	/**
	 * 查询一天评价的分类，问题选项和已选数据
	 */
	private void QueryDailyRecordTempResult() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("childid", childId);
		map.put("day", currentDate);
		AsyncTask<Map<String, Object>, Integer, Boolean> runner = new AsyncTask<Map<String, Object>, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {
				showLoadingDialog(null);
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				// Without a parameter map no request is made and the task reports false.
				if (params != null && params.length > 0) {
					Map<String, Object> map = params[0];
					try {
						WebserviceResponse response = Webservice.request(
								"1102", map);
						if (response == null) {
							return false;
						}
						listTempResult = JsonUtil.parseObject(
								Base64Util.decode(response.getDataContent()),
								BindItem.class);
					} catch (Exception e) {
						return false;
					}
					return true;
				} else {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				super.onPostExecute(result);
				// The Boolean result is not consulted; whether anything was parsed is judged only
				// by listTempResult.
				if (listTempResult != null) {
					// 分组 cate, options, question,instance
					// instance示例(里面包含了cate里的name,question里的name, 已选择的option name)
					if (!listTempResult.get("cate").toString().equals("{}")) {
						listCate = JsonUtil.parseObject(listTempResult.get(
								"cate").toString(), BindList.class);
					}
					if (!listTempResult.get("question").toString()
							.equals("{}")) {
						listQuestion = JsonUtil.parseObject(listTempResult.get(
								"question").toString(), BindList.class);
					}
					if (!listTempResult.get("options").toString().equals("{}")) {
						listOptions = JsonUtil.parseObject(listTempResult.get(
								"options").toString(), BindList.class);
					}
					if (!listTempResult.get("instance").toString()
							.equals("{}")) {
						listInstance = JsonUtil.parseObject(listTempResult.get(
								"instance").toString(), BindList.class);
					}

					// Each category scans every question, and each matching question scans every
					// option, e.g. 3 categories and 10 questions give 30 question checks, and each
					// matched question then checks all 40 options.
					for (int i = 0; i < listCate.size(); i++) {
						BindItem itemcate = listCate.get(i);
						String catename = itemcate.get("name").toString();
						BindList cateQuestion = new BindList();// 存放每个分类下的quest数据
						for (int j = 0; j < listQuestion.size(); j++) {
							BindItem itemquestion = listQuestion.get(j);// 每个分类下的quest
							String quesname = itemquestion.get("name")
									.toString();
							String selectedoption = "";// 选项
							if (itemcate.get("id").toString()
									.equals(itemquestion.get("cateid").toString())) {
								// 根据当前问题的id去取选项
								BindList questionOptions = new BindList();// 存放每个问题的选项
								for (int g = 0; g < listOptions.size(); g++) {
									BindItem itemoptions = listOptions.get(g);
									if (itemquestion
											.get("id")
											.toString()
											.equals(itemoptions
													.get("questionid")
													.toString())) {
										questionOptions.add(itemoptions);
									}
								}
								// The option list is stored on the question row itself, and
								// getChildView reads it back from there under "options".
								itemquestion.put("options", questionOptions);
								// 判断是否有缓存的选择数据，取出已选择的
								if (listInstance.size() > 0) {
									// Earlier answers are matched by category and question names,
									// not ids.
									BindItem item = GetInstanceItemBycateNamequesName(
											catename, quesname);
									if (item != null) {
										selectedoption = item.get("optionsname")
												.toString();
									}
								}
								itemquestion.put("selectedoption",
										selectedoption);// 可以为空
								cateQuestion.add(itemquestion);
							}
						}
						// 不管有没有放进去，都要加入一个空对象，使为groupheader和子节点对应
						allCateQuestion.add(cateQuestion);
					}

					// 赋值综合评价
					for (BindItem item : listInstance) {
						if (item.get("catename").toString()
								.equals("ComprehensiveEvaluation")) {
							content.setText(item.get("optionsname").toString());
							break;
						}
					}
				} else {
					CommonTools.showShortToast(ChildDailyRecordActivity.this,
							"未查询到数据");
				}
				// 计划呈现结果展示表格
				cateAdapter.notifyDataSetChanged();
			}
		};
		putAsyncTask(runner, map);
	}

	// 保存选择的问题选项值到instance
	Integer instanceIndex = -1;// 记录修改后instance中对应的index

	/**
	 * 通过分类名称和问题名称获取列表集合里的对应实体
	 * 
	 * @param catename
	 * @param quesname
	 * @return
	 */
	private BindItem GetInstanceItemBycateNamequesName(String catename,
			String quesname) {
		// Linear search where the first match wins; an empty list returns null at once.
		BindItem item0 = null;
		for (int i = 0; i < listInstance.size(); i++) {
			item0 = listInstance.get(i);
			if (item0.get("catename").toString().equals(catename)
					&& item0.get("questionname").toString().equals(quesname)) {
				instanceIndex = i;
				return item0;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public void onSaveBtn(View v) {
		// 赋值综合评价
		String zhpj = content.getText().toString();
		// Empty text is not stored, so clearing the box leaves any earlier evaluation row as it
		// was.
		if (!zhpj.equals("")) {
			EditListInstance("ComprehensiveEvaluation",
					"ComprehensiveEvaluation", zhpj);
		}

		// The list also holds rows loaded from the server, so a reopened form resends those rows
		// with the status they were parsed with.
		if (listInstance.size() > 0) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("savelist", listInstance);
			AsyncTask<Map<String, Object>, Integer, Boolean> runner = new AsyncTask<Map<String, Object>, Integer, Boolean>() {

				@Override
				protected void onPreExecute() {
					showLoadingDialog(null);
					super.onPreExecute();
				}

				@Override
				protected Boolean doInBackground(Map<String, Object>... params) {
					if (params != null && params.length > 0) {
						Map<String, Object> map = params[0];
						try {
							// Any exception from SaveData turns into false and the "save failed"
							// toast; on success RESULT_OK tells the caller the record changed.
							Webservice.SaveData("EduCommentInstance",
									(BindList) map.get("savelist"));
						} catch (Exception e) {
							return false;
						}
						return true;
					} else {
						return false;
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					dismissLoadingDialog();
					super.onPostExecute(result);
					if (result) {
						CommonTools.showLongToast(
								ChildDailyRecordActivity.this, "保存成功");
						setResult(RESULT_OK);
						finish();
					} else {
						CommonTools.showLongToast(
								ChildDailyRecordActivity.this, "保存失败");
					}
				}
			};
			putAsyncTask(runner, map);
		} else {
			CommonTools.showLongToast(ChildDailyRecordActivity.this, "请选择数据后再保存!");
		}
	}

	// 赋值到listInstance中，组装成IntanceItem对象
	private void EditListInstance(String cateName, String quesName,
			String pjContent) {
		// The lookup must come directly before the use of instanceIndex, because any other lookup
		// in between would move the index.
		BindItem editItem = GetInstanceItemBycateNamequesName(cateName, quesName);
		if (editItem != null) {
			editItem.put("optionsname", pjContent);
			editItem.setStatus(StatusType.Modify);
			listInstance.set(instanceIndex, editItem);
			instanceIndex = -1;
		} else {
			BindItem instance = new BindItem();
			// New rows get a random UUID as id and StatusType.New, so the server can tell them
			// from changed rows marked Modify.
			instance.put("id", UUID.randomUUID().toString());
			instance.put("catename", cateName);
			instance.put("questionname", quesName);
			instance.put("optionsname", pjContent);
			instance.put("childid", childId);
			instance.put("gcid", gcId);
			instance.put("day", currentDate);
			instance.setStatus(StatusType.New);
			listInstance.add(instance);
		}
	}

	@Override
	protected void initEvents() {

	}

	// listview适配器
	public class CommentCateAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return listCate.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return listCate.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Relies on allCateQuestion holding an entry for every category, including empty ones.
			return allCateQuestion.get(groupPosition).size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return allCateQuestion.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call instead of reusing convertView, and expanding
			// here keeps every drawn group open.
			View v = View.inflate(ChildDailyRecordActivity.this,
					R.layout.activity_list_childdailyrecord_item, null);
			if (getGroupCount() > 0) {
				TextView catename = (TextView) v
						.findViewById(R.id.comment_catename);
				catename.setText(((BindItem) getGroup(groupPosition)).get(
						"name").toString());
				listview_comment.expandGroup(groupPosition);
			}
			return v;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View v = View.inflate(ChildDailyRecordActivity.this,
					R.layout.activity_list_childdailyrecord_item_item, null);
			if (getChildrenCount(groupPosition) > 0) {
				final String catename = ((BindItem) getGroup(groupPosition))
						.get("name").toString();
				final String quesname = ((BindItem) getChild(groupPosition,
						childPosition)).get("name").toString();
				// The checked option comes from listInstance, not from the question row, so
				// choices made in this session survive re-inflation while scrolling.
				BindItem _instance = GetInstanceItemBycateNamequesName(
						catename, quesname);
				String selectedoption = "";
				if (_instance != null) {
					selectedoption = _instance.get("optionsname").toString();
				}
				final TextView questionname = (TextView) v
						.findViewById(R.id.comment_questionname);
				// 选项在代码中动态加入RadioButton
				// 赋值问题和选项
				questionname.setText(quesname);
				final RadioGroup optionsGroup = (RadioGroup) v
						.findViewById(R.id.optionsGroup);
				// 设置选择事件处理方法
				optionsGroup
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								int radioButtonId = group
										.getCheckedRadioButtonId();
								// 根据ID获取RadioButton的实例
								RadioButton radio = (RadioButton) findViewById(radioButtonId);
								if (radio != null) {
									// The tag holds { catename, quesname }.
									String[] values = (String[]) radio.getTag();
									String catename = values[0];
									String quesname = values[1];
									EditListInstance(catename, quesname, radio
											.getText().toString());
								}
							}
						});
				BindList optionsList = (BindList) ((BindItem) getChild(
						groupPosition, childPosition)).get("options");
				// Ends as the index of the last option whose text equals the saved answer, or -1
				// when none does.
				int radiobtnIdx = -1;
				for (int i = 0; i < optionsList.size(); i++) {
					RadioButton optionbtn = new RadioButton(
							ChildDailyRecordActivity.this);
					optionbtn.setText(optionsList.get(i).get("name").toString());
					optionbtn.setTag(new String[] { catename, quesname });
					optionsGroup.addView(optionbtn);
					if (selectedoption.equals(optionbtn.getText().toString()))
						radiobtnIdx = i;
				}
				// Checking here passes the restored answer through EditListInstance again with its
				// existing text.
				if (radiobtnIdx >= 0) {
					// 选中已有值
					optionsGroup.check(optionsGroup.getChildAt(radiobtnIdx)
							.getId());
				}
			}
			return v;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows are not selectable; all input goes through the radio buttons.
			return false;
		}
	}
}
