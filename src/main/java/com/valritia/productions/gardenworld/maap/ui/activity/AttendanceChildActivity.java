/*
 * Shows the child attendance menu: attDialy and attMonth each open the daily or monthly child
 * attendance screen through the base class's startActivity, onBackBtn closes it, and initViews
 * sets the title and sizes the icons from the screen width.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;

/**
 * 孩子考勤
 *
 */
public class AttendanceChildActivity extends BaseActivity  {
	
	private ImageView imgAtdaily;
	private ImageView imgAtmonth;
	private ImageView imgLeft01;
	private ImageView imgLeft02;
	
	private TextView tvTitle;
	
	public AttendanceChildActivity() {
		super(R.layout.activity_attendance_child);
	}


	public void attDialy(View v){
		super.startActivity(ChildAttendanceDialyActivity.class);
	}
	
	public void attMonth(View v){
		super.startActivity(ChildAttendanceMonthActivity.class);
	}
	


	public void onBackBtn(View v) {
		this.finish();
	}
	

	protected void initViews() {
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("宝宝考勤");
		tvTitle.getPaint().setFakeBoldText(true);
		
		imgAtdaily=(ImageView) findViewById(R.id.imgAtdaily);
		imgAtmonth=(ImageView) findViewById(R.id.imgAtmonth);
		
		// Both icons share one params object, which makes each a square one tenth of the screen
		// width: at 1080 px wide each is 108 by 108.
		LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(mScreenWidth/10,mScreenWidth/10);
		imgAtdaily.setLayoutParams(ll);
		imgAtmonth.setLayoutParams(ll);

		imgLeft01=(ImageView) findViewById(R.id.imgLeft01);
		imgLeft02=(ImageView) findViewById(R.id.imgLeft02);

		// The small left icons get width/35 by width/30 with integer division, so a 1080 px screen
		// gives 30 by 36.
		ll=new LinearLayout.LayoutParams(mScreenWidth/35,mScreenWidth/30);
		imgLeft01.setLayoutParams(ll);
		imgLeft02.setLayoutParams(ll);
		
		
	}


	protected void initEvents() {
		
	}
		
}
