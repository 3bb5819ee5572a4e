/*
 * Shows one picture full screen in a DragImageView and reports back whether it should be kept. The
 * caller passes the picture URL in "imgMainUrl", and the result reuses the caller's intent with a
 * boolean "isCanle". That flag is true when the URL is empty, or when confirm is pressed with the
 * check box unchecked. The back key returns RESULT_CANCELED with no data.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.image.ImageUtils;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.DragImageView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageSingleEditActivity extends BaseActivity {
	private CheckBox chBox;
	private DragImageView imgMain;

	// 加载大图的配置
	private static ImageLoader imageLoader;
	private static DisplayImageOptions options;
	
	private String imgMainUrl;

	
	public ImageSingleEditActivity(){
		super(R.layout.activity_imagesingle_edit);
	}

	/**
	 * 状态栏的高度
	 * */
	private int state_height;

	@Override
	protected void initViews() {
		imgMainUrl = getIntent().getStringExtra("imgMainUrl");
		// 装载大图
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Placeholders are used while loading, for an empty URI and on failure, and the bitmap is
		// cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultimg)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		imgMain = (DragImageView) findViewById(R.id.imgMain);
		imgMain.setmActivity(this);
		ViewTreeObserver viewTreeObserver = imgMain.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// state_height is set back to 0 at the end, so this block runs on every
						// layout pass and refreshes the drag view's bounds each time.
						if (state_height == 0) {
							// 获取状况栏高度
							Rect frame = new Rect();
							getWindow().getDecorView()
									.getWindowVisibleDisplayFrame(frame);
							state_height = frame.top;
							// The usable height is the screen height minus the status bar top, so
							// 1920 - 72 gives 1848.
							imgMain.setScreen_H(mScreenHeight- state_height);
							imgMain.setScreen_W(mScreenWidth);
							state_height = 0;
						}
					}
				});

		chBox = (CheckBox) findViewById(R.id.cBox);

		
		// An empty URL closes the screen at once with RESULT_OK and isCanle true.
		if(StringUtils.isEmpty(imgMainUrl)){
			CommonTools.showShortToast(this, "错误图片,已经删除此图片");
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isCanle", true);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}else{
			imageLoader.displayImage(imgMainUrl,imgMain,options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					
				}
				
				@Override
				public void onLoadingFailed(String arg0, View arg1,
						FailReason arg2) {
				}
				
				@Override
				public void onLoadingComplete(String arg0, View arg1,
						Bitmap arg2) {
					// The loaded picture is rescaled to the full screen width.
					imgMain.setImageBitmap(ImageUtils.resizeImageByWidth(arg2, mScreenWidth));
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

	/**
	 * 确定图片
	 * */
	public void confirm(View v) {
		isDelImage();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is handled on key-up and returns RESULT_CANCELED with no data.
			setResult(RESULT_CANCELED, null);
			finish();
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	public void isDelImage() {
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		// A checked box means keep, giving isCanle false; an unchecked box gives true. The
		// starting intent is reused, so its other extras are returned too.
		bundle.putBoolean("isCanle", !chBox.isChecked());
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

}
