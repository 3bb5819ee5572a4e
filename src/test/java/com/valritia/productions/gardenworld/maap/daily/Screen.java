package com.valritia.productions.gardenworld.maap.daily;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** What the daily life screens show. */
class Screen {

	/** how long a test waits for the stand-in's answer (the machine is shared; the first call through a client can be slow) */
	static final long WAIT = 60000;

	/** lays the window out at phone size so that list rows exist */
	static void layout(View v) {
		View root = v.getRootView();
		// Repeated so that work posted during one pass is run, and its rows laid out, by the next.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// A fixed 720 by 2400, whatever the window's size, tall enough for many rows to exist.
			root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 720, 2400);
		}
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** the first view under v of this type showing this text, or null */
	static <T extends TextView> T find(View v, Class<T> type, String text) {
		if (type.isInstance(v) && text.equals(((TextView) v).getText().toString()))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type, text);
				if (t != null)
					return t;
			}
		return null;
	}

	/** the texts of the views with this id under v, in order */
	static List<String> texts(View v, int id) {
		List<String> out = new ArrayList<String>();
		// v itself is checked too; the walk is depth-first and parent before children, which is
		// screen order for these lists.
		if (v.getId() == id && v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i), id));
		return out;
	}

	/** today plus days, in the pattern */
	static String day(int days, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		// Uses the default locale and time zone, so the date matches what the app formats on the
		// same machine.
		return new SimpleDateFormat(pattern).format(c.getTime());
	}
}
