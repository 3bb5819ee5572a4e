/*
 * Audio recording popup that decodes three pairs of icons and stores them, with its controls, in
 * static fields, so the caller's click handler can swap icons and prompt text without a reference
 * to the popup. Each construction overwrites these statics, so they point at the most recently
 * built popup. hasAudio picks the starting state: with audio, play and delete get their bip*
 * icons, save gets bipUnSave and the confirm bar shows; without audio it is the reverse and the
 * bar is hidden. The popup is not made focusable, and dismissing it is left to the caller.
 */
package com.valritia.productions.gardenworld.maap.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;

/**
 * 录音弹出窗口：录音/保存、播放、删除，保存后显示确定与取消。
 * 控件与图标是静态的，调用者在点击事件中直接改变它们的状态；关闭由调用者负责。
 */
public class RecorderView extends PopupWindow {
	public static ImageView imgPlayering, imgDel, imgSave;
	public static TextView tvPrompt;
	public static LinearLayout layOk;
	// 可用与不可用两种状态的图标
	public static Bitmap bipPlayer, bipUnPlayer, bipDel, bipUnDel, bipSave, bipUnSave;

	/**
	 * @param hasAudio
	 *            已经有录音时直接显示“要发布这段录音吗？”
	 */
	public RecorderView(Activity context, View.OnClickListener itemsOnClick, boolean hasAudio) {
		super(context);
		View mMenuView = LayoutInflater.from(context).inflate(R.layout.item_dialog_audiorecorder, null);
		// Bitmaps are decoded again on every construction and replace the previous ones in the
		// statics.
		bipPlayer = BitmapFactory.decodeResource(context.getResources(), R.drawable.microphone_green02);
		bipUnPlayer = BitmapFactory.decodeResource(context.getResources(), R.drawable.press_microphone_green02);
		bipDel = BitmapFactory.decodeResource(context.getResources(), R.drawable.recorderdel);
		bipUnDel = BitmapFactory.decodeResource(context.getResources(), R.drawable.unrecorderdel);
		bipSave = BitmapFactory.decodeResource(context.getResources(), R.drawable.recordering);
		bipUnSave = BitmapFactory.decodeResource(context.getResources(), R.drawable.unrecordering);

		imgPlayering = (ImageView) mMenuView.findViewById(R.id.imgPlayering);
		imgDel = (ImageView) mMenuView.findViewById(R.id.imgDel);
		imgSave = (ImageView) mMenuView.findViewById(R.id.imgSave);
		tvPrompt = (TextView) mMenuView.findViewById(R.id.tvPrompt);
		layOk = (LinearLayout) mMenuView.findViewById(R.id.layOk);
		// All five clickable views share the caller's listener, which tells them apart by view id.
		imgPlayering.setOnClickListener(itemsOnClick);
		imgDel.setOnClickListener(itemsOnClick);
		imgSave.setOnClickListener(itemsOnClick);
		((Button) mMenuView.findViewById(R.id.btnCancel)).setOnClickListener(itemsOnClick);
		((Button) mMenuView.findViewById(R.id.btnConfirm)).setOnClickListener(itemsOnClick);

		// A pending recording opens straight into the publish question instead of the record
		// prompt.
		if (hasAudio) {
			tvPrompt.setText("要发布这段录音吗？");
			imgPlayering.setImageBitmap(bipPlayer);
			imgDel.setImageBitmap(bipDel);
			imgSave.setImageBitmap(bipUnSave);
			layOk.setVisibility(View.VISIBLE);
		} else {
			tvPrompt.setText("点击录音");
			imgPlayering.setImageBitmap(bipUnPlayer);
			imgDel.setImageBitmap(bipUnDel);
			imgSave.setImageBitmap(bipSave);
			layOk.setVisibility(View.GONE);
		}

		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
