/*
 * Shows a two-choice menu, teacher or parent, whose labels and targets depend on the "flag" extra
 * it was started with. A value of "txl" gives the phone-book texts and opens the teacher or parent
 * phone book; any other value gives the school-notice texts and opens
 * SelectNotificePersonActivity.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;

/**
 * 通讯录
 */
public class PhoneBookManagerActivity extends BaseActivity {
	private TextView tvTeacher, tvParent, tvTitle;
	private ImageView imgAtdaily, imgAtmonth, imgLeft01,
			imgLeft02;
	private String flag;

	public PhoneBookManagerActivity() {
		super(R.layout.activity_phonebookmanager);
	}

	// 家长通讯录
	public void phoneParent(View v) {
		// The flag read in initViews picks the route. Outside "txl" mode the selection screen gets
		// "child" as its flag here, while phoneTeacher passes "teacher".
		if (flag.equals("txl")) {
			startActivity(PhoneBookParActivity.class);
		} else {
			Intent intent = new Intent(PhoneBookManagerActivity.this,
					SelectNotificePersonActivity.class);
			intent.putExtra("flag", "child");
			startActivity(intent);
		}
	}

	// 老师通讯录
	public void phoneTeacher(View v) {
		if (flag.equals("txl")) {
			startActivity(PhoneBookActivity.class);
		} else {
			Intent intent = new Intent(PhoneBookManagerActivity.this,
					SelectNotificePersonActivity.class);
			intent.putExtra("flag", "teacher");
			startActivity(intent);
		}
	}

	// 返回按钮
	public void onBackBtn(View v) {
		finish();
	}

	@Override
	protected void initViews() {

		tvTeacher = (TextView) findViewById(R.id.tvTeacher);
		tvParent = (TextView) findViewById(R.id.tvParent);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// Both click handlers compare this value with "txl", and so does the label choice at the
		// end of this method.
		flag = getIntent().getStringExtra("flag");
		tvTitle.getPaint().setFakeBoldText(true);

		imgAtdaily = (ImageView) findViewById(R.id.imgAtdaily);
		imgAtmonth = (ImageView) findViewById(R.id.imgAtmonth);
		// Both icons are square with a side of a tenth of mScreenWidth; for example, 1080 gives
		// 108 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth / 10,
				mScreenWidth / 10);
		imgAtdaily.setLayoutParams(params);
		imgAtmonth.setLayoutParams(params);

		imgLeft01 = (ImageView) findViewById(R.id.imgLeft01);
		imgLeft02 = (ImageView) findViewById(R.id.imgLeft02);
		// Integer division applies here: with 1080 the arrows are 30 wide (1080/35 is 30.86,
		// rounded down) and 36 high.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(mScreenWidth / 35,
				mScreenWidth / 30);
		imgLeft01.setLayoutParams(params1);
		imgLeft02.setLayoutParams(params1);

		if (flag.equals("txl")) {
			tvTitle.setText("通讯录");
			tvTeacher.setText("老师通讯录");
			tvParent.setText("家长通讯录");
		} else {
			tvTitle.setText("校园通知");
			tvTeacher.setText("通知老师");
			tvParent.setText("通知家长");
		}
	}

	@Override
	protected void initEvents() {

	}

}
