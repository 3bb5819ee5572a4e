package com.valritia.productions.gardenworld.maap.attendance;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.Datepicker.WheelView;
import com.valritia.productions.gardenworld.maap.R;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** What the attendance tests do on a screen: read a row as the list shows it, turn the date wheels. */
final class Screens {

	private Screens() {
	}

	/** row pos of the list, as its adapter draws it */
	static View row(ListView list, int pos) {
		// A null convertView makes the adapter build a new row on each call, so the view reflects
		// the adapter's data now and is not one the list shows.
		return list.getAdapter().getView(pos, null, list);
	}

	/** every row as "text|text|..." of the given TextViews */
	static List<String> rows(ListView list, int... ids) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View r = row(list, i);
			StringBuilder sb = new StringBuilder();
			for (int id : ids)
				sb.append(sb.length() == 0 ? "" : "|").append(text(r, id));
			rows.add(sb.toString());
		}
		return rows;
	}

	/** the position of the row whose TextView id reads name, or -1 */
	static int find(ListView list, int id, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(text(row(list, i), id)))
				return i;
		// -1 means no row's TextView matched; null is never a match, because equals is called on
		// name.
		return -1;
	}

	static String text(View root, int id) {
		// Throws if the row has no view with this id or if that view is not a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** turns the open date window's wheels to y-m-d (month 1-based) and confirms */
	static void pick(int y, int m, int d) {
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = window.getContentView();
		WheelView year = (WheelView) v.findViewById(R.id.year);
		// This moves the wheel relative to its current item, so it expects the wheel to open on
		// this year. A y one below the current year moves it one item back.
		year.setCurrentItem(year.getCurrentItem() + y - Calendar.getInstance().get(Calendar.YEAR));
		((WheelView) v.findViewById(R.id.month)).setCurrentItem(m - 1);
		((WheelView) v.findViewById(R.id.day)).setCurrentItem(d - 1);
		// Confirm comes after all three wheels are set, so that it takes the wanted date.
		v.findViewById(R.id.btn_confirm).performClick();
	}
}
