/*
 * Shows a full-width, focusable popup with three buttons that all share one wrapper listener, and
 * forwards the clicked view to the caller after closing the popup. The caller branches on the view
 * ids btn_photo, btn_cameia and btn_cancel.
 */
package com.valritia.productions.gardenworld.maap.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maap.R;

/**
 * 点击视频缩略图后弹出的框：播放（btn_photo）、删除（btn_cameia）、取消（btn_cancel）。
 * 点任何一项都会先关闭弹出框，再交给调用者处理。
 */
public class ClickRecordView extends PopupWindow {

	public ClickRecordView(Activity context, final View.OnClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.click_record_view, null);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing first means the caller's play or delete handler never has to dismiss the
				// popup itself.
				dismiss();
				itemsOnClick.onClick(v);
			}
		};
		view.findViewById(R.id.btn_photo).setOnClickListener(listener);
		view.findViewById(R.id.btn_cameia).setOnClickListener(listener);
		view.findViewById(R.id.btn_cancel).setOnClickListener(listener);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// The transparent drawable gives the popup no frame of its own, so only the inflated
		// layout is visible.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
