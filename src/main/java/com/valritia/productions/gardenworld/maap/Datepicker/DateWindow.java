package com.valritia.productions.gardenworld.maap.Datepicker;

import java.util.Calendar;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;

/**
 * 日期选择窗口：年、月、日三个滚轮，打开时为今天。
 * 确定时关闭窗口并回调 onPickDate(年, 月(1-12), 日)，取消时关闭并回调 onCancelPickDate。
 */
public class DateWindow extends PopupWindow {

	private WheelView year;
	private WheelView month;
	private WheelView day;
	private IPickDate iPickDate;
	private int minYear;

	public DateWindow(Activity context, IPickDate pickDate) {
		super(context);
		this.iPickDate = pickDate;
		View view = LayoutInflater.from(context).inflate(R.layout.activity_datepicker, null);

		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		minYear = curYear - 10;
		year = (WheelView) view.findViewById(R.id.year);
		month = (WheelView) view.findViewById(R.id.month);
		day = (WheelView) view.findViewById(R.id.day);
		year.setViewAdapter(new NumericAdapter(context, minYear, curYear + 10, "年"));
		year.setCurrentItem(curYear - minYear);
		month.setViewAdapter(new NumericAdapter(context, 1, 12, "月"));
		month.setCyclic(true);
		month.setCurrentItem(c.get(Calendar.MONTH));
		day.setCyclic(true);
		initDay();
		day.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);

		// 年、月改变时更新该月的天数
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				initDay();
			}
		};
		year.addChangingListener(listener);
		month.addChangingListener(listener);

		view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				iPickDate.onPickDate(year.getCurrentItem() + minYear, month.getCurrentItem() + 1, day.getCurrentItem() + 1);
			}
		});
		view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				iPickDate.onCancelPickDate();
			}
		});

		setContentView(view);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	// 按所选年月设置日滚轮的天数
	private void initDay() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year.getCurrentItem() + minYear, month.getCurrentItem(), 1);
		int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		WheelViewAdapter adapter = day.getViewAdapter();
		if (adapter == null || adapter.getItemsCount() != max) {
			int current = day.getCurrentItem();
			day.setViewAdapter(new NumericAdapter(year.getContext(), 1, max, "日"));
			day.setCurrentItem(Math.min(current, max - 1));
		}
	}

	/**
	 * 数字滚轮适配器：min 到 max，每项带单位
	 */
	static class NumericAdapter implements WheelViewAdapter {
		private Context context;
		private int min;
		private int max;
		private String label;
		private DataSetObservable observable = new DataSetObservable();

		NumericAdapter(Context context, int min, int max, String label) {
			this.context = context;
			this.min = min;
			this.max = max;
			this.label = label;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			TextView tv = (TextView) getEmptyItem(convertView, parent);
			tv.setText((min + index) + label);
			return tv;
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(18);
			tv.setTextColor(Color.BLACK);
			tv.setText("");
			return tv;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			observable.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			observable.unregisterObserver(observer);
		}
	}
}
