/*
 * A modal loading dialog whose icon is a frame animation: show starts the animation after the
 * window appears, and dismiss stops it before the window goes. setText changes the message at any
 * time.
 */
package com.valritia.productions.gardenworld.maap.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;

/**
 * 加载中对话框：转动的图标和一行文字
 */
public class FlippingLoadingDialog extends Dialog {
	private ImageView mFivIcon;
	private TextView mHtvText;
	private String mText;

	public FlippingLoadingDialog(Context context, String text) {
		// BaseDialog sets the window style.
		super(context, R.style.BaseDialog);
		mText = text;
		setContentView(R.layout.common_flipping_loading_diloag);
		mFivIcon = (ImageView) findViewById(R.id.loadingdialog_fiv_icon);
		mHtvText = (TextView) findViewById(R.id.loadingdialog_htv_text);
		mHtvText.setText(mText);
		// Taps outside do not close it; cancelling by the back key is left as the Dialog default.
		setCanceledOnTouchOutside(false);
	}

	public void setText(String text) {
		mText = text;
		mHtvText.setText(mText);
	}

	@Override
	public void show() {
		// After the window shows, the icon's drawable is started; it must be an AnimationDrawable,
		// or the cast throws.
		super.show();
		((AnimationDrawable) mFivIcon.getDrawable()).start();
	}

	@Override
	public void dismiss() {
		((AnimationDrawable) mFivIcon.getDrawable()).stop();
		super.dismiss();
	}
}
