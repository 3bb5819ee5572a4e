/*
 * Shows the weekly course menu. Its three public handlers each open one screen, for lessons,
 * homework assignment and homework queries, while initViews sets the title and scales the icons to
 * the screen width.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;

/**
 * 课表查看
 * @category 课表查看
 * 
 */
public class CoursemanageActivity extends BaseActivity {
	private ImageView imgCQZY;
	private ImageView imgLeft01,imgLeft02,imgLeft03;
	private ImageView imgPK;
	private ImageView imgZY;
	private ImageView imgBack;
	private TextView tvTitle;

	public CoursemanageActivity() {
		super(R.layout.activity_coursemanage);
		
		
	}
	/**
	 * Each of these three handlers ignores its View and only starts its target activity.
	 */
	public void	scheduling(View view){
		startActivity(LessonActivity.class);		
		
	}
	public void	ArrangementHomeword(View view){
		startActivity(HomeWorkActivity.class);		
		
	}
	public void	 queryHomework(View view){
		startActivity(QueryHomeworkActivity.class);		
		
	
	}
	@Override
	protected void initViews() {
		
		 imgBack =(ImageView)findViewById(R.id.imgBack);
		 tvTitle =(TextView)findViewById(R.id.tvTitle);
		 tvTitle.setText("本周课程");
		 tvTitle.getPaint().setFakeBoldText(true);
		 // Sizes come from mScreenWidth with integer division. On a 1080 px wide screen the back
		 // icon is 83 px square, the menu icons 108 px, and the left markers 30 by 36 px.
		 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth/13,mScreenWidth/13 );
		 imgBack.setLayoutParams(params);
		 imgPK = (ImageView)findViewById(R.id.imgCource);
		 imgZY = (ImageView)findViewById(R.id.imgHomework);
		 imgCQZY = (ImageView)findViewById(R.id.imgQueryHomework);
		 // One params object is shared by all three menu icons.
		 params = new LinearLayout.LayoutParams(mScreenWidth / 10, mScreenWidth / 10);
		 imgPK.setLayoutParams(params);
		 imgZY.setLayoutParams(params);
		 imgCQZY.setLayoutParams(params);
		 imgLeft01 = (ImageView)findViewById(R.id.imgLeft01);
		 imgLeft02 = (ImageView)findViewById(R.id.imgLeft02);
		 imgLeft03 = (ImageView)findViewById(R.id.imgLeft03);
		 params =  new LinearLayout.LayoutParams(mScreenWidth/35 ,mScreenWidth/30);
		 imgLeft01.setLayoutParams(params);
		 imgLeft02.setLayoutParams(params);
		 imgLeft03.setLayoutParams(params);
		
	}
	@Override
	protected void initEvents() {
		
		
		}
	/**
	 * Closes without setting a result.
	 */
	public void onBackBtn(View view)
    {
    	this.finish();
    }

	
}
