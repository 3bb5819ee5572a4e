/*
 * Splash screen that shows the app version and plays a loading animation on the progress image.
 * When the animation ends it uploads logs, opens MainActivity if the user is logged in or
 * LoginActivity if not, and finishes so back does not return here.
 */
package com.valritia.productions.gardenworld.maap.ui;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.log.LogCollector;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;

public class SplashActivity extends BaseActivity {
	private TextView tvVersion;
	private ImageView ivProgress;
	public SplashActivity(){
		super(R.layout.activity_splash);
	}

	@Override
	protected void initActivity() {
		// initViews relies on these fields being found here first.
		super.initActivity();
		tvVersion=(TextView) findViewById(R.id.tvVersion);
		ivProgress=(ImageView) findViewById(R.id.ivProgress);
	}
	
	
	@Override
	protected void initViews() {
		tvVersion.setText(baseApplication.getVersionName());
		Animation translate = AnimationUtils.loadAnimation(this,R.anim.loading_progress);
		translate.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				LogCollector.upload(true);//上传日志
				if(baseApplication.getIsLogin()){
					startActivity(MainActivity.class);
				}else{
					startActivity(LoginActivity.class);
				}
				// Finishing removes the splash from the back stack.
				finish();
			}
		});
		ivProgress.setAnimation(translate);
	}


	@Override
	protected void initEvents() {

	}

}
