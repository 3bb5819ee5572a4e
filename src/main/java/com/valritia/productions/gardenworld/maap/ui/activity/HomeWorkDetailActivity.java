/*
 * Shows one homework item whose subject, time, content, image name and sender all arrive as Intent
 * extras. initActivity reads the extras before initViews fills the views. A non-empty image name
 * is loaded from PssUrlConstants.DOWNLOAD_IMG plus that name through Universal Image Loader, with
 * a bundled drawable shown if loading fails. Both back paths return RESULT_OK with no data.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.image.ImageUtils;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;

public class HomeWorkDetailActivity extends BaseActivity{
	public HomeWorkDetailActivity(){
		super(R.layout.activity_homework_detail);
	}
	
	private ImageView imgBack;
	private TextView tvTitle;
	
	private TextView homeworkView;
	private TextView timeView;
	private TextView contentView;
	private ImageView imageView;
	private TextView empnameView;
	
	private String subject;
	private String time;
	private String content;
	private String imageUrl;
	private String empname;
	@Override
	protected void initActivity(){
		super.initActivity();
		// Extras are read here because initViews needs them; a missing extra is null, which
		// TextView shows as empty, while the sender line would show "null".
		Intent intent = getIntent();
		subject = intent.getStringExtra("subject");
		time = intent.getStringExtra("datetime");
		content = intent.getStringExtra("content");
		imageUrl = intent.getStringExtra("image");
		empname = intent.getStringExtra("empname");
	}
	@Override
	protected void initViews() {
		imgBack = (ImageView) findViewById(R.id.imgBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		empnameView = (TextView) findViewById(R.id.homework_sender);
		homeworkView = (TextView) findViewById(R.id.homework_title);
		timeView = (TextView) findViewById(R.id.homework_publishTime);
		contentView = (TextView) findViewById(R.id.homework_content);
		imageView = (ImageView) findViewById(R.id.homework_imgs);
		tvTitle.setText("作业详细");
		tvTitle.getPaint().setFakeBoldText(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				mScreenWidth / 13, mScreenWidth / 13);
		imgBack.setLayoutParams(params);
		
		homeworkView.setText(subject);
		timeView.setText(time);
		contentView.setText(content);
		empnameView.setText("发布人:"+empname);
		// No image request is made when the image extra is null or empty.
		if (!StringUtils.isEmpty(imageUrl)) {
			// The picture is cached on disk but not in memory, follows its EXIF orientation, is
			// subsampled by powers of two and is decoded as RGB_565, which uses 2 bytes per pixel
			// instead of 4.
			DisplayImageOptions ImgOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(
					PssUrlConstants.DOWNLOAD_IMG + imageUrl, imageView,
					ImgOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							// If loading fails, the bundled food_loading drawable is decoded from
							// its raw resource stream and shown instead.
							InputStream inStream = getResources()
									.openRawResource(R.drawable.food_loading);
							Bitmap bitmap = BitmapFactory.decodeStream(inStream);
							try {
								inStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							imageView.setImageBitmap(bitmap);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							// The loaded bitmap is rescaled to the view's current width.
							imageView.setImageBitmap(ImageUtils
									.resizeImageByWidth(arg2, imageView
											.getWidth()));
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});
		}
	}

	@Override
	protected void initEvents() {
		
	}
	public void onBackBtn(View v) {
		// Returns RESULT_OK with no data, exactly as the back key does below.
		setResult(RESULT_OK, null);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
