package com.valritia.productions.gardenworld.maap.recruit;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What the recruiting screens show, read as a user reads it; the stand-in's pages over HTTP. */
final class RecruitScreens {

	private RecruitScreens() {
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** the tab page (its fragment) at a position of a MsgSlideActivity's pager */
	static Fragment tab(FragmentActivity activity, int position) {
		// This is the tag a FragmentPagerAdapter gives its pages. It is null if that page has not
		// been created yet.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
	}

	/** the data rows of a list (header and footer rows left out) */
	static ListAdapter rowsAdapter(ListView list) {
		ListAdapter a = list.getAdapter();
		// A list with headers or footers wraps its adapter. The wrapped one counts only data rows,
		// from position 0.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static View row(ListView list, int position) {
		// Builds a new row view on each call, with nothing to reuse. The view is not attached to
		// the list.
		return rowsAdapter(list).getView(position, null, list);
	}

	/** each data row as the visible texts of its views, joined by spaces */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// A list with no adapter yet gives an empty list and no exception.
		if (list.getAdapter() == null)
			return rows;
		for (int i = 0; i < rowsAdapter(list).getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			texts(row(list, i), sb);
			rows.add(sb.toString().trim());
		}
		return rows;
	}

	private static void texts(View v, StringBuilder sb) {
		// Hidden and gone subtrees are skipped. Buttons are TextViews too but are left out, so
		// their labels never appear.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && !(v instanceof android.widget.Button)) {
			sb.append(((TextView) v).getText()).append(' ');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	/** confirms the open MessageDialog.confirmDialog */
	static void confirm() {
		MessageDialog.dialogDel.findViewById(R.id.btn_confirm).performClick();
	}

	/**
	 * with the screen's tasks held: marks the first not-contacted row contacted, deletes the second
	 * and the first contacted row (each confirmed), then runs the tasks with other rows drawn
	 * between them; tasks stay held after
	 */
	static void actWhileOtherRowsAreDrawn(ListView noContact, ListView contacted) {
		List<Runnable> tasks = new ArrayList<Runnable>();
		// Each confirm queues one AsyncTask here and runs nothing. The tasks then run out of order
		// (0, 2, 1) with row views built between them. The override is not undone.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		row(noContact, 0).findViewById(R.id.btnHaveContact).performClick();
		confirm();
		row(noContact, 1).findViewById(R.id.btnDelRegistration).performClick();
		confirm();
		row(contacted, 0).findViewById(R.id.btnDelRegistration).performClick();
		confirm();
		// Building a row here only draws the list between two task completions; the view is thrown
		// away.
		row(contacted, 1);
		tasks.get(0).run();
		tasks.get(2).run();
		row(noContact, 0);
		tasks.get(1).run();
	}

	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// getInputStream throws for an error status, so a failed page fails the test.
		return read(c.getInputStream());
	}

	/** posts a form as the stand-in's page script does; the reply body */
	static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return read(c.getInputStream());
	}

	private static String read(InputStream in) throws Exception {
		try (InputStream i = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The body is decoded only once it is complete, so a UTF-8 character split across two
			// 4096-byte reads stays whole.
			for (int n; (n = i.read(buf)) > 0;)
				out.write(buf, 0, n);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
