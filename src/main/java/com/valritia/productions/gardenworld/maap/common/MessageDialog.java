package com.valritia.productions.gardenworld.maap.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;

/**
 * 公共对话框：确认、登录提示、更新下载进度、时间选择
 */
public class MessageDialog {
	/** 当前的确认或登录提示对话框，由调用者在确定后关闭 */
	public static Dialog dialogDel;
	/** 更新下载进度对话框 */
	public static Dialog dialogDel2;
	public static ProgressBar progressBar1;
	public static TextView tvSize;

	private int hour = 8;
	private int minute = 0;
	private boolean pm = false;

	/** 确认对话框：取消关闭对话框，确定执行 l（l 自己关闭 dialogDel） */
	public static void confirmDialog(Context context, String title, String message, View.OnClickListener l) {
		dialogDel = new Dialog(context, R.style.dialog);
		dialogDel.setContentView(R.layout.item_dialog_notitlte);
		((TextView) dialogDel.findViewById(R.id.tvDialogTil)).setText(title);
		((TextView) dialogDel.findViewById(R.id.tvDialogCot)).setText(message);
		dialogDel.findViewById(R.id.btn_confirm).setOnClickListener(l);
		dialogDel.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDel.dismiss();
			}
		});
		dialogDel.show();
	}

	/** 未登录提示，确定执行 l（去登录） */
	public static void JudgeIsLogin(Context context, View.OnClickListener l) {
		JudgeIsLogin(context, l, true);
	}

	/** 未登录提示；cancelable 为 false 时点外面不关闭 */
	public static void JudgeIsLogin(Context context, View.OnClickListener l, boolean cancelable) {
		confirmDialog(context, "提示", "您还没有登录，请先登录", l);
		((Button) dialogDel.findViewById(R.id.btn_confirm)).setText("去登录");
		dialogDel.setCanceledOnTouchOutside(cancelable);
	}

	/**
	 * 更新下载进度对话框；context 可以是 Application（由服务弹出，用系统提示窗口）。
	 * forced 不为 0 时是强制更新，不能取消，下载完成后用安装按钮安装
	 */
	public static void confirmDialog2(Context context, String content, int forced, View.OnClickListener l) {
		dialogDel2 = new Dialog(context, R.style.dialog);
		dialogDel2.setContentView(R.layout.item_dialog_notitle_2);
		if (!(context instanceof Activity)) {
			dialogDel2.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		((TextView) dialogDel2.findViewById(R.id.tvDialogCot)).setText(content);
		progressBar1 = (ProgressBar) dialogDel2.findViewById(R.id.progressBar1);
		tvSize = (TextView) dialogDel2.findViewById(R.id.tvSize);
		dialogDel2.findViewById(R.id.btn_confirm).setOnClickListener(l);
		View cancel = dialogDel2.findViewById(R.id.btn_cancel);
		if (forced != 0) {
			cancel.setVisibility(View.GONE);
			dialogDel2.setCancelable(false);
		} else {
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogDel2.dismiss();
				}
			});
		}
		dialogDel2.show();
	}

	/**
	 * 时间选择：确定后向 handler 发送 arg1 = code、obj = "AM hh:mm" 或 "PM hh:mm"（hh 为 00-11）
	 */
	public void infoDialog(Activity activity, final Handler handler, final int code) {
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(R.layout.dialog_times_select);
		final TextView tvDay = (TextView) dialog.findViewById(R.id.tvDay);
		final TextView tvHour = (TextView) dialog.findViewById(R.id.tvHour);
		final TextView tvMin = (TextView) dialog.findViewById(R.id.tvMin);
		final Runnable show = new Runnable() {
			@Override
			public void run() {
				tvDay.setText(pm ? "PM" : "AM");
				tvHour.setText(String.format("%02d", hour));
				tvMin.setText(String.format("%02d", minute));
			}
		};
		View.OnClickListener step = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.layDayA || id == R.id.layDayB) {
					pm = !pm;
				} else if (id == R.id.layHourA) {
					hour = (hour + 1) % 12;
				} else if (id == R.id.layHourB) {
					hour = (hour + 11) % 12;
				} else if (id == R.id.layMinA) {
					minute = (minute + 1) % 60;
				} else if (id == R.id.layMinB) {
					minute = (minute + 59) % 60;
				}
				show.run();
			}
		};
		int[] ids = { R.id.layDayA, R.id.layDayB, R.id.layHourA, R.id.layHourB, R.id.layMinA, R.id.layMinB };
		for (int id : ids) {
			dialog.findViewById(id).setOnClickListener(step);
		}
		dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				msg.arg1 = code;
				msg.obj = tvDay.getText() + " " + tvHour.getText() + ":" + tvMin.getText();
				handler.sendMessage(msg);
				dialog.dismiss();
			}
		});
		show.run();
		dialog.show();
	}
}
