/*
 * Binds a day's attendance list, one ChildAttendanceDailyEntity per row. Each row shows either an
 * arrived child with arrival and leave times, or an absent child with leave-request and message
 * buttons. The caller's list is kept as is, so removeData, addDataToFirst and updateData change it
 * directly and leave redrawing to the caller. Head photos come through the activity's ImageLoader
 * with memory and disk caching, and row sizes are fractions of the screen width and height read
 * once in the constructor. It also holds a loading dialog and a list of started AsyncTasks, which
 * are used through the protected helpers at the end.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.ChildAttendanceDailyEntity;
import com.valritia.productions.gardenworld.maap.ui.activity.AttendanceDailyActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.CallOrMessageParentActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ChildLeaveActivity;
import com.valritia.productions.gardenworld.maap.ui.dialog.FlippingLoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttendanceDailyAdapter extends BaseAdapter {
	public Context context;
	public AttendanceDailyActivity activity;
	public BaseApplication baseApplication;
	protected FlippingLoadingDialog mLoadingDialog;
	/**
	 * The caller's list itself, not a copy; every add, remove or update below edits it in place.
	 */
	public ArrayList<ChildAttendanceDailyEntity> lsDatas;

	private DisplayImageOptions headOptions;
	protected ImageLoader imageLoader;
	/**
	 * Each task started through putAsyncTask is kept here after execute.
	 */
	protected List<AsyncTask<Map<String, Object>, Integer, Boolean>> mAsyncTasks = new ArrayList<AsyncTask<Map<String, Object>, Integer, Boolean>>();

	public AttendanceDailyAdapter(
			ArrayList<ChildAttendanceDailyEntity> lsDatas, Context context,
			AttendanceDailyActivity activity, BaseApplication baseApplication) {
		this.lsDatas = lsDatas;
		this.context = context;
		this.activity = activity;
		this.baseApplication = baseApplication;
		// The dialog is tied to the activity passed in and is shown and hidden only through the
		// two helpers at the end.
		mLoadingDialog = new FlippingLoadingDialog(activity, "数据处理中.\t.\t.");
		headOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = activity.getImageLoader();

		// Screen size is read once; all row measurements below are fractions of these two values.
		width = activity.getmScreenWidth();
		height = activity.getmScreenHeight();
	}

	@Override
	public int getCount() {
		return lsDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return lsDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat_02 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");// 设置日期格式
	private int width;
	private int height;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildAttendanceDailyEntity entity = lsDatas.get(position);
		ViewItemHolder viewItemHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_attendance_daily_item, null);
			viewItemHolder = new ViewItemHolder();
			viewItemHolder.isCome = (LinearLayout) convertView
					.findViewById(R.id.isCome);
			viewItemHolder.notCome = (LinearLayout) convertView
					.findViewById(R.id.notCome);
			viewItemHolder.notleaveAndNotcome = (LinearLayout) convertView
					.findViewById(R.id.notleaveAndNotcome);
			viewItemHolder.leaveNotcome = (LinearLayout) convertView
					.findViewById(R.id.leaveNotcome);
			viewItemHolder.imgChildhead = (ImageView) convertView
					.findViewById(R.id.imgChildhead);
			viewItemHolder.tvArriveTime = (TextView) convertView
					.findViewById(R.id.tvArriveTime);
			viewItemHolder.tvLeaveTime = (TextView) convertView
					.findViewById(R.id.tvLeaveTime);
			viewItemHolder.notComeChildName = (TextView) convertView
					.findViewById(R.id.notComeChildName);
			viewItemHolder.tvComeChildName = (TextView) convertView
					.findViewById(R.id.tvComeChildName);
			viewItemHolder.tvLeaveDate = (TextView) convertView
					.findViewById(R.id.tvLeaveDate);
			viewItemHolder.tvGoback = (TextView)convertView.findViewById(R.id.tvGoback);
			viewItemHolder.btnQd = (Button) convertView.findViewById(R.id.btnQd);
			viewItemHolder.btnQj = (Button) convertView.findViewById(R.id.btnQj);
			viewItemHolder.btnXx = (Button) convertView.findViewById(R.id.btnXx);
			viewItemHolder.imgYd = (ImageView) convertView
					.findViewById(R.id.imgYd);
			convertView.setTag(viewItemHolder);
		} else {
			viewItemHolder = (ViewItemHolder) convertView.getTag();
		}

		// Head size is width / 7 square, with side margins of width / 13 / 3, all in integer
		// steps: a 1080-pixel-wide screen gives 154 pixels and margins of 27.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				width / 7, width / 7);
		params.leftMargin = width / 13 / 3;
		params.rightMargin = width / 13 / 3;
		params.topMargin = 15;
		params.bottomMargin = 15;

		viewItemHolder.imgChildhead.setLayoutParams(params);
		// Every section is hidden first so a recycled row doesn't keep the section of the child it
		// showed before; only the matching one is made visible below.
		hideAllLinearLayout(viewItemHolder);
		// A final copy so the loading callback can reach this row's views.
		final ViewItemHolder holder_01 = viewItemHolder;
		// On completion the downloaded bitmap is rescaled to width / 3 by height / 5 before it is
		// set, while the view keeps its width / 7 square params.
		imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + entity.getImgChildHead(), viewItemHolder.imgChildhead, headOptions,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						holder_01.imgChildhead.setImageBitmap(Bitmap.createScaledBitmap(loadedImage, width/3, height/5, true));					
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		
		if (!entity.isArrive()) // 还没有到
		{
			// 显示未到
			viewItemHolder.notCome.setVisibility(LinearLayout.VISIBLE);
			// 显示小孩的姓名
			viewItemHolder.notComeChildName.setText(entity.getChildName());
			// 请假：结果(请求码1)带回 position；消息：联系家长
			viewItemHolder.btnQj.setOnClickListener(v -> activity.startActivityForResult(new Intent(activity, ChildLeaveActivity.class)
					.putExtra("child_name", entity.getChildName()).putExtra("child_id", entity.getChildId()).putExtra("position", position), 1));
			viewItemHolder.btnXx.setOnClickListener(v -> activity.startActivity(new Intent(activity, CallOrMessageParentActivity.class)
					.putExtra("child_name", entity.getChildName()).putExtra("child_id", entity.getChildId())));
			// A leave request also shows a full-width strip height / 11 tall, for example 174
			// pixels on a 1920-pixel-tall screen.
			if (entity.isLeave()) {
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, (height/11));
				// 显示未到并已经请假
				viewItemHolder.leaveNotcome.setVisibility(LinearLayout.VISIBLE);
				viewItemHolder.leaveNotcome.setLayoutParams(params1);

			}
		} else {
			//显示来到幼儿园
			viewItemHolder.tvComeChildName.setText(entity.getChildName()); // 小孩的名字
			viewItemHolder.isCome.setVisibility(LinearLayout.VISIBLE); // 显示小孩已经来到了
			// One params object, width / 7 by height / 11 and centred, is shared by all three time
			// views, so changing it changes all of them.
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					(width/7),(height/11));
			params1.rightMargin = width / 12;
			params1.topMargin = 15;
			params1.bottomMargin = 15;
			params1.gravity = Gravity.CENTER;
			viewItemHolder.tvArriveTime.setLayoutParams(params1);
			viewItemHolder.tvLeaveTime.setLayoutParams(params1);
			viewItemHolder.tvGoback.setLayoutParams(params1);
			// The leading newline moves the time onto a second line inside the view.
			viewItemHolder.tvArriveTime.setText("\n"
					+ formatTimes(entity.getArriveTime())); // 小孩到达时间
			// A child who has arrived but not yet left shows --:-- as the leave time.
			if (entity.getLeaveTime() == null) {
				viewItemHolder.tvLeaveTime.setText("\n--:--");
				viewItemHolder.tvLeaveTime.setVisibility(LinearLayout.VISIBLE); // 显示小孩离开时间
			} else {
				viewItemHolder.tvLeaveTime.setVisibility(View.VISIBLE); // 显示小孩离开时间
				viewItemHolder.tvLeaveTime.setText("\n"
						+ formatTimes(entity.getLeaveTime()));
			}
		}
		return convertView;
	}
	
	/**
	 * 时间格式进行转换
	 */
	public String formatTimes(String dateTime){
		// Anything that is neither 8 nor 19 characters long returns --:--; a null value throws
		// inside the try, and --:-- is returned then too.
		String str = "--:--";
		try {
			// An 8-character time such as 08:15:30 keeps its first five characters, 08:15.
			if(dateTime.length() == 8){
				str = dateTime.substring(0, 5);
			}
			// A 19-character value in yyyy-MM-dd HH:mm:ss form keeps characters 11 to 15, the
			// hours and minutes.
			if(dateTime.length() == 19){
				str =  dateTime.substring(11, 16);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Views found once per inflated row and reached again through its tag; the LinearLayouts hold
	 * the separate arrived, not-arrived and on-leave sections.
	 */
	class ViewItemHolder {
		LinearLayout isCome;
		LinearLayout notCome;
		LinearLayout notleaveAndNotcome;
		LinearLayout leaveNotcome;
		ImageView imgChildhead;
		ImageView imgYd;

		TextView tvArriveTime; // 到达时间
		TextView tvLeaveTime; // 离开时间

		TextView notComeChildName; // 显示没有来和请假的小孩的名字
		TextView tvComeChildName; // 显示到达的小孩的名字
		TextView tvLeaveDate; // 显示请假的日期

		TextView tvGoback;

		Button btnQd;
		Button btnQj;
		Button btnXx;

	}

	/**
	 * None of these three edits calls notifyDataSetChanged, so the caller must call it for the
	 * list to redraw; removeData shifts later rows up by one.
	 */
	public void removeData(int position) {
		lsDatas.remove(position);
	}

	public void addDataToFirst(ChildAttendanceDailyEntity entity) {
		lsDatas.add(0, entity);
	}

	/**
	 * Only the leave flag changes; on the next bind, a not-arrived child with this flag set also
	 * shows the leave section.
	 */
	public void updateData(int position, boolean isLeave) {
		lsDatas.get(position).setLeave(isLeave);
	}

	/**
	 * 隐藏所有LinearLayout布局
	 */
	public void hideAllLinearLayout(ViewItemHolder viewItemHolder) {
		viewItemHolder.isCome.setVisibility(LinearLayout.GONE);
		viewItemHolder.notCome.setVisibility(LinearLayout.GONE);
		viewItemHolder.notleaveAndNotcome.setVisibility(LinearLayout.GONE);
		viewItemHolder.leaveNotcome.setVisibility(LinearLayout.GONE);
	}

	/***
	 * 执行异步任务并记录
	 */
	protected void putAsyncTask(
			AsyncTask<Map<String, Object>, Integer, Boolean> asyncTask,
			Map<String, Object> params) {
		// execute starts the task with params and returns that same task, which is what gets
		// recorded; an AsyncTask can be executed only once.
		mAsyncTasks.add(asyncTask.execute(params));

	}

	protected void showLoadingDialog(String text) {
		// A null text keeps whatever text the dialog already holds.
		if (text != null) {
			mLoadingDialog.setText(text);
		}
		mLoadingDialog.show();
	}

	protected void dismissLoadingDialog() {
		// Dismisses only a dialog that is showing, so a second call does nothing.
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}
}
