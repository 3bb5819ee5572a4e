/*
 * Builds a full-width popup menu with album, camera and cancel buttons, plus a sound button shown
 * only on request. Every button goes through one shared listener that first dismisses the popup
 * and then passes the clicked view to the caller's listener, so the caller tells the buttons apart
 * by view id.
 */
package com.valritia.productions.gardenworld.maap.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maap.R;

/**
 * 添加图片的弹出窗口：相册、拍照（可带录音）、取消；点任一按钮后窗口关闭并把点击交给调用者
 */
public class AddCircleImageView extends PopupWindow {

	public AddCircleImageView(Activity context, View.OnClickListener itemsOnClick) {
		// Delegates with withSound false, so the sound button starts hidden.
		this(context, itemsOnClick, false);
	}

	/**
	 * @param withSound
	 *            是否显示录音按钮
	 */
	public AddCircleImageView(Activity context, final View.OnClickListener itemsOnClick, boolean withSound) {
		super(context);
		View mMenuView = LayoutInflater.from(context).inflate(R.layout.add_circle_image_setting, null);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before forwarding means the caller's handler always runs with the
				// popup already closed.
				dismiss();
				itemsOnClick.onClick(v);
			}
		};
		((Button) mMenuView.findViewById(R.id.btn_photo)).setOnClickListener(listener);
		((Button) mMenuView.findViewById(R.id.btn_cameia)).setOnClickListener(listener);
		((Button) mMenuView.findViewById(R.id.btn_cancel)).setOnClickListener(listener);
		Button btnSound = (Button) mMenuView.findViewById(R.id.btn_sound);
		btnSound.setOnClickListener(listener);
		// GONE rather than INVISIBLE, so the hidden sound button takes no room in the layout.
		btnSound.setVisibility(withSound ? View.VISIBLE : View.GONE);

		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable lets the popup receive key events such as back, which then dismisses it.
		setFocusable(true);
		// 点击窗口外关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}
}
