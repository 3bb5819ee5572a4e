/*
 * Shows a static store layout with nothing to load; both init hooks are empty and the back button
 * only finishes the screen.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.view.View;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;

/**
 * 商城：商城尚未上线，只显示提示
 */
public class StoreActivity extends BaseActivity {

	public StoreActivity() {
		super(R.layout.activity_store);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}

	public void onBackBtn(View v) {
		finish();
	}
}
