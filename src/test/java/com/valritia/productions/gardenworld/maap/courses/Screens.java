package com.valritia.productions.gardenworld.maap.courses;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.Datepicker.WheelView;
import com.valritia.productions.gardenworld.maap.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Finding and working what the user sees in the course, homework and class screens. */
class Screens {

	/** the loading dialog is up */
	static boolean loading(Activity a) {
		// Looks at the latest dialog the whole process showed, not only one of a's, so a dialog
		// still open from an earlier step also counts as loading.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}

	/** lays the screen out (in its window's size) so that new list rows exist */
	static void layout(Activity a) {
		// Runs the posted main-thread work first, so adapter changes are in before the measure
		// pass.
		shadowOf(Looper.getMainLooper()).idle();
		View root = a.getWindow().getDecorView();
		// Measures EXACTLY at the window's present size; a root that has never been laid out is 0
		// by 0 and gives no rows.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** the first TextView in the tree showing exactly this text, or null */
	static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	/** the row of a laid out list that shows this text, or null */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (find(list.getChildAt(i), text) != null)
				return list.getChildAt(i);
		return null;
	}

	/** long-presses a list row and picks the item of its context menu */
	static void contextMenu(ListView list, int position, String item) {
		// position is an index among the rows laid out now, not an adapter position; a row
		// scrolled off has no child here.
		list.showContextMenuForChild(list.getChildAt(position));
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (item.equals(menu.getAdapter().getItem(i).toString()))
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** sets the picker's wheels to the day and confirms */
	static void pickDate(View picker, Calendar c) {
		WheelView year = (WheelView) picker.findViewById(R.id.year);
		// The year wheel's item 10 is the current year, so next year is item 11; the month wheel
		// counts from 0 like Calendar.MONTH, and day item 0 is the 1st.
		year.setCurrentItem(c.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR) + 10);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(c.get(Calendar.MONTH));
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
		picker.findViewById(R.id.btn_confirm).performClick();
	}

	/** drags row from by its handle onto row to, as a finger does */
	static void drag(ListView list, int from, int to) {
		View row = list.getChildAt(from), handle = row.findViewById(R.id.drag_list_item_image);
		// Coordinates are in the list's frame; handle.getLeft() is relative to the handle's
		// parent, so this is the handle's centre only when it sits directly in the row.
		float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
		float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
		float y2 = list.getChildAt(to).getTop() + list.getChildAt(to).getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four moves 20 ms apart, a quarter of the way each: from y 100 to y2 300 they go to 150,
		// 200, 250 and 300.
		for (int i = 1; i <= 4; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + (y2 - y) * i / 4, 0));
		// The up comes at t+100, after the last move at t+80, and lands on the target row's
		// centre.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y2, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
