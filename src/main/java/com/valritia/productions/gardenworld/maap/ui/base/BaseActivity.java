/*
 * Screens extend this to share one setup path and one teardown path. Everything the hooks might
 * use is ready before they run: the image loader, display options, screen size, loading dialog and
 * AppManager entry. onDestroy undoes this by cancelling tracked async tasks, dismissing the dialog
 * and unregistering the activity. The loading and progress helpers all act on the same
 * FlippingLoadingDialog.
 */
package com.valritia.productions.gardenworld.maap.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TabHost;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.ui.dialog.FlippingLoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 所有界面的基类：加载布局，准备公共对象，然后依次调用 initActivity → initViews → initEvents
 */
public abstract class BaseActivity extends Activity {
	/**
	 * Set once by the subclass constructor and applied by setContentView in onCreate.
	 */
	private int layoutId;
	protected BaseApplication baseApplication;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	/**
	 * Built with the same settings as options.
	 */
	protected DisplayImageOptions foodOptions;
	protected FlippingLoadingDialog mLoadingDialog;
	/**
	 * Pixels of the default display, read in onCreate; 0 until then.
	 */
	protected int mScreenWidth;
	protected int mScreenHeight;
	/**
	 * Every task started with putAsyncTask, kept so onDestroy can cancel it.
	 */
	protected List<AsyncTask<Map<String, Object>, Integer, Boolean>> mAsyncTasks = new ArrayList<AsyncTask<Map<String, Object>, Integer, Boolean>>();

	/**
	 * Android creates activities through a no-argument constructor, so a subclass needs one that
	 * passes its layout id here.
	 */
	public BaseActivity(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before any hook runs, so initViews can find its views.
		setContentView(layoutId);
		baseApplication = (BaseApplication) getApplication();
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so only the first activity created configures
		// it.
		if (!imageLoader.isInited()) {
			// 图片加载器只初始化一次，磁盘缓存放在 BASE_IMAGE_CACHE
			imageLoader.init(new ImageLoaderConfiguration.Builder(getApplicationContext())
					.diskCache(new UnlimitedDiskCache(new File(Constants.BASE_IMAGE_CACHE))).build());
		}
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		foodOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		// Stored in a static field so the density is available outside this activity.
		Constants.SCREEN_DENSITY = metric.density;
		mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.\t.\t.");
		// Registered just before the hooks run and removed again in onDestroy.
		AppManager.getInstance().addActivity(this);
		initActivity();
		initViews();
		initEvents();
	}

	@Override
	protected void onDestroy() {
		// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so results that finish
		// later are not delivered to this screen.
		clearAsyncTask();
		dismissLoadingDialog();
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	protected void initActivity() {
	}

	protected abstract void initViews();

	protected abstract void initEvents();

	/** 打开界面 */
	protected void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/***
	 * 执行异步任务并记录
	 */
	protected void putAsyncTask(
			AsyncTask<Map<String, Object>, Integer, Boolean> asyncTask,
			Map<String, Object> params) {
		// execute returns the task itself, which is what gets stored; it must be a fresh task,
		// since an AsyncTask can run only once.
		mAsyncTasks.add(asyncTask.execute(params));
	}

	/** 取消还在执行的异步任务 */
	private void clearAsyncTask() {
		for (AsyncTask<Map<String, Object>, Integer, Boolean> task : mAsyncTasks) {
			if (task != null && !task.isCancelled()) {
				// true also interrupts a task already running in the background.
				task.cancel(true);
			}
		}
		mAsyncTasks.clear();
	}

	protected void showLoadingDialog() {
		// A null text keeps whatever the dialog showed last.
		showLoadingDialog(null);
	}

	protected void showLoadingDialog(String text) {
		if (text != null) {
			mLoadingDialog.setText(text);
		}
		// Checked so that a second call while the dialog is showing only updates the text.
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	protected void dismissLoadingDialog() {
		// The null check covers a call made before onCreate has built the dialog.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	protected boolean isShowingLoadingDialog() {
		return mLoadingDialog != null && mLoadingDialog.isShowing();
	}

	/** 进度对话框与加载对话框是同一个 */
	protected void showProgressDialog(String text) {
		showLoadingDialog(text);
	}

	protected void dismissProgressDialog() {
		dismissLoadingDialog();
	}

	protected TabHost getTabHost() {
		// Finds a TabHost only when the layout declares one with Android's tabhost id; otherwise
		// returns null.
		return (TabHost) findViewById(android.R.id.tabhost);
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public int getmScreenWidth() {
		return mScreenWidth;
	}

	public int getmScreenHeight() {
		return mScreenHeight;
	}
}
