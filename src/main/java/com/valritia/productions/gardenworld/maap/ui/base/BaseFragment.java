/*
 * onCreateView inflates the layout given to the constructor, reads the screen size and builds the
 * loading dialog. It then calls initFragment and loadFragment before returning the root, so both
 * hooks can already reach views. onDestroy cancels the tasks started through putAsyncTask and
 * dismisses the dialog.
 */
package com.valritia.productions.gardenworld.maap.ui.base;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.ui.dialog.FlippingLoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fragment基类：加载布局、屏幕尺寸、加载对话框、异步任务
 */
public abstract class BaseFragment extends Fragment {

	protected BaseApplication baseApplication;
	/** 布局根视图 */
	protected View view;
	protected int mScreenWidth;
	protected int mScreenHeight;
	protected FlippingLoadingDialog mLoadingDialog;
	protected List<AsyncTask<Map<String, Object>, Integer, Boolean>> mAsyncTasks = new ArrayList<AsyncTask<Map<String, Object>, Integer, Boolean>>();

	private int layoutId;

	/**
	 * Fragments are recreated through a no-argument constructor, so a subclass needs one that
	 * passes its layout id here.
	 */
	public BaseFragment(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// false: the container attaches the returned view itself.
		view = inflater.inflate(layoutId, container, false);
		baseApplication = (BaseApplication) getActivity().getApplication();
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		mLoadingDialog = new FlippingLoadingDialog(getActivity(), "数据处理中.\t.\t.");
		// Both hooks run after view is set, so findViewById works inside them.
		initFragment();
		loadFragment();
		return view;
	}

	/** 初始化（子类覆盖时先调用super） */
	protected void initFragment() {
	}

	/** 加载数据 */
	protected abstract void loadFragment();

	protected View findViewById(int id) {
		// Searches the root inflated in onCreateView; before that, view is null.
		return view.findViewById(id);
	}

	protected void startActivity(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
	}

	/***
	 * 执行异步任务并记录
	 */
	protected void putAsyncTask(AsyncTask<Map<String, Object>, Integer, Boolean> asyncTask, Map<String, Object> params) {
		// The task must be new; execute returns it, and it is kept for onDestroy.
		mAsyncTasks.add(asyncTask.execute(params));
	}

	protected void showLoadingDialog(String text) {
		if (text != null) {
			mLoadingDialog.setText(text);
		}
		// Called whether or not the dialog is already showing.
		mLoadingDialog.show();
	}

	protected void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// Tasks are cancelled with interruption, so none delivers onPostExecute after the fragment
		// is destroyed.
		for (AsyncTask<Map<String, Object>, Integer, Boolean> task : mAsyncTasks) {
			if (task != null && !task.isCancelled()) {
				task.cancel(true);
			}
		}
		mAsyncTasks.clear();
		dismissLoadingDialog();
		super.onDestroy();
	}
}
