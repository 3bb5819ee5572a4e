/*
 * Teacher attendance menu that opens the daily attendance, monthly analysis and leave query
 * screens from three click handlers, and sizes its icons in initViews relative to the screen
 * width.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;

/**
 * 老师考勤
 *
 */
public class AttendanceActivity extends BaseActivity {

	private TextView tvTitle;
	private ImageView imgAtdaily, imgAtmonth, imgAtfindleave,
			imgLeft01, imgLeft02, imgLeft03;

	public AttendanceActivity() {
		super(R.layout.activity_attendance);
	}

	/**
	 * 每日考勤
	 * @param v
	 */
	public void attDialy(View v) {
		// Named as a click handler with a View argument, like attMonth and attFindleave, so it can
		// be bound from the layout.
		startActivity(AttendanceDailyActivity.class);
	}
	
	/**
	 * 考勤分析
	 * @param v
	 */
	public void attMonth(View v) {
		startActivity(AttendanceMonthActivity.class);
	}
	
	/**
	 * 请假查询
	 * @param v
	 */
	public void attFindleave(View v) {
		startActivity(AttendanceFindleaveActivity.class);
	}
	
	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("老师考勤");
		tvTitle.getPaint().setFakeBoldText(true);
		imgAtdaily = (ImageView) findViewById(R.id.imgAtdaily);
		imgAtmonth = (ImageView) findViewById(R.id.imgAtmonth);
		imgAtfindleave = (ImageView) findViewById(R.id.imgAtfindleave);
		// The icons are square at a tenth of the screen width, for example 108x108 px on a 1080 px
		// screen; one params object is shared by all three views.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mScreenWidth / 10, mScreenWidth / 10);
		imgAtdaily.setLayoutParams(layoutParams);
		imgAtmonth.setLayoutParams(layoutParams);
		imgAtfindleave.setLayoutParams(layoutParams);
		
		imgLeft01 = (ImageView) findViewById(R.id.imgLeft01);
		imgLeft02 = (ImageView) findViewById(R.id.imgLeft02);
		imgLeft03 = (ImageView) findViewById(R.id.imgLeft03);
		// The left-hand icons are 1/35 of the screen width wide and 1/30 of it tall, for example
		// 30x36 px on a 1080 px screen after integer division.
		layoutParams = new LinearLayout.LayoutParams(mScreenWidth / 35, mScreenWidth / 30);
		imgLeft01.setLayoutParams(layoutParams);
		imgLeft02.setLayoutParams(layoutParams);
		imgLeft03.setLayoutParams(layoutParams);
	}

	@Override
	protected void initEvents() {

	}
	
	public void onBackBtn(View v) {
		finish();
	}

}
