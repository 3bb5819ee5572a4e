/*
 * Lists the grade-class records and offers a button that opens AddClassManagerActivity.
 * classManagerList sends request "1108" with "gradua" set to "0" on a background thread,
 * Base64-decodes the reply and posts it as what 1. The handler parses that text as a JSON array of
 * ClassManagerInfo and binds year, name, grade and class to each row. Within this class the list
 * is requested only from initEvents, so a record added on the next screen does not show here until
 * the activity is created again.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.Base64Util;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.entity.ClassManagerInfo;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.dialog.FlippingLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassManagerActivity extends BaseActivity {
	private TextView tvTitle;
	private ListView listview;
	private List<ClassManagerInfo> datas;
	private Handler handler;
	private LinearLayout layNewmail;

	public void onBackBtn(View view) {
		finish();
	}

	public ClassManagerActivity() {
		super(R.layout.activity_classmanager);
	}

	@Override
	protected void initViews() {
		listview = (ListView) findViewById(R.id.listview);
		layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("班级管理");
	}

	@Override
	protected void initEvents() {
		datas = new ArrayList<ClassManagerInfo>();
		classManagerList();
		layNewmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ClassManagerActivity.this,
						AddClassManagerActivity.class);
				startActivity(intent);
			}
		});
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// The dialog is dismissed for any message, before the what check.
				mLoadingDialog.dismiss();
				if (msg.what == 1) {
					datas = JSONArray.parseArray((String) msg.obj,
							ClassManagerInfo.class);
					// A new adapter is built on every load rather than updating an existing one.
					listview.setAdapter(new CommonAdapter<ClassManagerInfo>(
							ClassManagerActivity.this, datas,
							R.layout.item_classmanager) {
						@Override
						public void convert(ViewHolder holder, ClassManagerInfo t) {
							holder.setText(R.id.tv_year, t.getGc_year());
							holder.setText(R.id.tv_name, t.getGc_name());
							holder.setText(R.id.tv_grade, t.getGrade_name());
							holder.setText(R.id.tv_class, t.getClass_name());
						}
					});
				}
			};
		};
	}

	// 班级管理
	public void classManagerList() {
		mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.	.	.");
		mLoadingDialog.show();
		new Thread() {
			public void run() {
				String rs;
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("gradua", 0 + "");
				try {
					rs = Base64Util.decode(Webservice.request("1108", params)
							.getDataContent());

					Message msg = new Message();
					msg.what = 1;
					msg.obj = rs;
					handler.sendMessage(msg);
				} catch (Exception e) {
					// On failure only the dialog is dismissed; no message is sent, so the list
					// keeps its earlier state and the user gets no error text.
					mLoadingDialog.dismiss();
				}
			};
		}.start();
	}

}
