/*
 * Adds a grade-class record for the current year from a grade chosen in one spinner and a class
 * chosen in the other. Loading is chained: initEvents calls classManagerList to fetch "doc_grade",
 * and the handler's what 1 branch fills the grade spinner and then calls classManagerListDoc to
 * fetch "doc_class". The what 2 branch fills the class spinner. The current choices live in info
 * and info1, which drive both the combined label and the record that SaveClassManager builds. A
 * successful save (what 3) closes the activity, and every failure comes back as what 4 with the
 * exception message.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.StatusType;
import com.valritia.productions.gardenworld.maap.common.ToastUtil;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.entity.AddClassManagerDocInfo;
import com.valritia.productions.gardenworld.maap.entity.AddClassManagerGradeInfo;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.dialog.FlippingLoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class AddClassManagerActivity extends BaseActivity {
	private TextView tvTitle, tvGradeClass, tvYear;
	private Spinner spinner, spinner1;
	private Button btnOk;
	private CommonAdapter<AddClassManagerGradeInfo> adapter;
	private CommonAdapter<AddClassManagerDocInfo> adapter1;
	private List<AddClassManagerGradeInfo> datas;
	private List<AddClassManagerDocInfo> datas1;
	/**
	 * Both selections start as empty objects and are replaced by the first loaded item or by a
	 * spinner choice.
	 */
	private AddClassManagerGradeInfo info;
	private AddClassManagerDocInfo info1;
	private Calendar cl;
	private Handler handler;

	public void onBackBtn(View view) {
		finish();
	}

	public AddClassManagerActivity() {
		super(R.layout.activity_addclassmanager);
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		spinner = (Spinner) findViewById(R.id.spinner);
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		tvGradeClass = (TextView) findViewById(R.id.pass);
		tvYear = (TextView) findViewById(R.id.pas);
		btnOk = (Button) findViewById(R.id.btnOk);
	}

	@Override
	protected void initEvents() {
		tvTitle.setText("添加班级");
		cl = Calendar.getInstance();
		// The same Calendar instance later supplies gc_year, so the label and the saved year
		// agree.
		tvYear.setText(cl.get(Calendar.YEAR) + "");
		info = new AddClassManagerGradeInfo();
		datas = new ArrayList<AddClassManagerGradeInfo>();
		adapter = new CommonAdapter<AddClassManagerGradeInfo>(this, datas,
				R.layout.item_addclassmanager) {
			@Override
			public void convert(ViewHolder holder, AddClassManagerGradeInfo t) {
				holder.setText(R.id.name, t.getGrade_name());
			}
		};
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 is the position in datas; the label shows the grade name directly followed
				// by the class name.
				info = datas.get(arg2);
				tvGradeClass.setText(info.getGrade_name() + info1.getClass_name());

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// 班级选择
		info1 = new AddClassManagerDocInfo();
		datas1 = new ArrayList<AddClassManagerDocInfo>();
		adapter1 = new CommonAdapter<AddClassManagerDocInfo>(this, datas1,
				R.layout.item_addclassmanager) {
			@Override
			public void convert(ViewHolder holder, AddClassManagerDocInfo t) {
				holder.setText(R.id.name, t.getClass_name());
			}
		};
		spinner1.setAdapter(adapter1);
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				info1 = datas1.get(arg2);
				tvGradeClass.setText(info.getGrade_name() + info1.getClass_name());

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// Only grades are requested here; classes follow from the what 1 branch of the handler.
		classManagerList();
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SaveClassManager();
			}
		});

		// what 1 is grades, 2 is classes, 3 is save success, 4 is a load or save failure with the
		// exception message. The first item of each list is preselected so a save works without
		// touching a spinner.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					mLoadingDialog.dismiss();
					// The BindList is turned into text by string concatenation and parsed as a
					// JSON array; datas is replaced by the new list, which initDatas hands to the
					// adapter.
					datas = JSONArray.parseArray((BindList) msg.obj + "",
							AddClassManagerGradeInfo.class);
					if (datas != null && datas.size() > 0) {
						info = datas.get(0);
					}
					adapter.initDatas(datas);

					// Chaining here means classes are requested only after grades arrive, so a
					// grade failure leaves the class spinner empty.
					classManagerListDoc();
				} else if (msg.what == 2) {
					mLoadingDialog.dismiss();
					datas1 = JSONArray.parseArray((BindList) msg.obj + "",
							AddClassManagerDocInfo.class);
					if (datas1 != null && datas1.size() > 0) {
						info1 = datas1.get(0);
					}
					adapter1.initDatas(datas1);
				} else if (msg.what == 3) {
					mLoadingDialog.dismiss();
					ToastUtil.showShortToast(AddClassManagerActivity.this,
							"增加班级成功");
					finish();
				} else if (msg.what == 4) {
					// The failing thread has already dismissed the dialog before sending this
					// message, so this branch only shows the text.
					ToastUtil.showShortToast(AddClassManagerActivity.this,
							(String) msg.obj);
				}
			}
		};
	}

	public void classManagerList() {
		// Each load or save replaces the inherited mLoadingDialog with a new dialog, so dismiss
		// calls act on the most recent one.
		mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.	.	.");
		mLoadingDialog.show();
		new Thread() {
			public void run() {
				BindList rs;
				try {
					rs = Webservice.RetrieveBindList("doc_grade");

					Message msg = new Message();
					msg.what = 1;
					msg.obj = rs;
					handler.sendMessage(msg);
				} catch (Exception e) {

					// On failure the dialog is dismissed and the error shown; the class list is not
					// requested.
					mLoadingDialog.dismiss();
					Message msg = new Message();
					msg.what = 4;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
				}
			};
		}.start();
	}

	public void classManagerListDoc() {
		mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.	.	.");
		mLoadingDialog.show();
		new Thread() {
			public void run() {
				BindList rs;
				try {
					rs = Webservice.RetrieveBindList("doc_class");

					Message msg = new Message();
					msg.what = 2;
					msg.obj = rs;
					handler.sendMessage(msg);
				} catch (Exception e) {

					mLoadingDialog.dismiss();
					Message msg = new Message();
					msg.what = 4;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
				}
			};
		}.start();
	}

	public void SaveClassManager() {
		mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.	.	.");
		mLoadingDialog.show();
		new Thread() {
			public void run() {
				BindItem item = new BindItem();
				// The ids come from the selections current when the thread runs, that is, the
				// first loaded items unless the user changed a spinner.
				item.put("grade_id", info.getGrade_id());
				item.put("class_id", info1.getClass_id());
				item.put("gc_year", cl.get(Calendar.YEAR) + "");
				item.put("gc_gradua", "0");
				// A fresh random UUID gives each save its own gc_id, so pressing OK twice creates
				// two records; StatusType.New marks the item as an insert.
				item.put("gc_id", UUID.randomUUID().toString());
				item.setStatus(StatusType.New);

				try {
					Webservice.SaveData("GradeClass", "0", item);

					Message msg = new Message();
					msg.what = 3;
					msg.obj = true;
					handler.sendMessage(msg);
				} catch (Exception e) {

					mLoadingDialog.dismiss();
					Message msg = new Message();
					msg.what = 4;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);

				}
			};
		}.start();
	}
}
