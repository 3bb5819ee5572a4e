/*
 * Logout confirmation popup whose cancel and exit buttons are wired directly to the caller's
 * listener. Unlike the other menus in this package, it does not dismiss itself, so the listener
 * must call dismiss.
 */
package com.valritia.productions.gardenworld.maap.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maap.R;

/**
 * 退出登录弹出窗口：取消 / 退出，点击交给调用方的监听
 */
public class ExitView extends PopupWindow {

	public ExitView(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.exit_dialog_from_settings, null);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btnExit = (Button) view.findViewById(R.id.btn_exit);
		btnCancel.setOnClickListener(itemsOnClick);
		btnExit.setOnClickListener(itemsOnClick);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// ARGB background with alpha 0x80, i.e. black at about half opacity.
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}
}
