/*
 * Drives the logged-in teacher's month view as E001 and compares its list with rows computed
 * straight from the test database. expected builds each row the way the screen should: date,
 * attended flag, arrival and leave time. The test pages back a month, forward again, then forward
 * into a month with no data, and finally picks last month in the date window, waiting each time
 * for the list to match. The earlier month must hold both attended and unattended days, so both
 * values of the flag are checked.
 */
package com.valritia.productions.gardenworld.maap.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.activity.AttendanceMonthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** The logged-in teacher's own days of a month: attended or not, times, paging, picker, an empty month. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceMonthTest {

	/**
	 * Column order of every compared row: date, attended flag, arrival, leave; Screens.rows joins
	 * them with '|'.
	 */
	private static final int[] COLS = { R.id.datetime, R.id.isattendance, R.id.arrivetime, R.id.leavetime };

	@Before
	public void setUp() {
		TestSupport.start();
		((BaseApplication) RuntimeEnvironment.getApplication()).setUserId("E001");
	}

	/** E001's days in the month `shift` months from now, as the screen should show them */
	private static List<String> expected(int shift) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, shift);
		List<String> rows = new ArrayList<String>();
		// Only type '1' records of E001 whose recTime falls in the target month count, in id
		// order, which must match the order the list shows.
		for (Map<String, Object> r : TestSupport.query("SELECT recDate, arrivedTime, leaveTime FROM Attendance WHERE OWNER = 'E001'"
				+ " AND type = '1' AND FORMATDATETIME(recTime, 'yyyy-MM') = ? ORDER BY id", new SimpleDateFormat("yyyy-MM").format(c.getTime()))) {
			// Characters 11 to 15 of a 'yyyy-MM-dd HH:mm:ss' timestamp string are HH:mm; a null
			// time becomes an empty string.
			String in = r.get("arrivedTime") == null ? "" : r.get("arrivedTime").toString().substring(11, 16);
			String out = r.get("leaveTime") == null ? "" : r.get("leaveTime").toString().substring(11, 16);
			// A day counts as attended only when both times exist; e.g. arrival 08:05 with no
			// leave time gives date|否|08:05| with the 'no' flag.
			rows.add(r.get("recDate") + "|" + (in.isEmpty() || out.isEmpty() ? "否" : "是") + "|" + in + "|" + out);
		}
		return rows;
	}

	@Test
	public void ownDaysPagingPickerAndEmptyMonth() throws Exception {
		AttendanceMonthActivity a = Robolectric.buildActivity(AttendanceMonthActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listviewatt);
		List<String> now = expected(0), before = expected(-1);
		// Without rows in both months, the waits below would pass against an empty list.
		assertTrue(now.size() > 0 && before.size() > 0);
		assertTrue(before.stream().anyMatch(r -> r.contains("|否|")) && before.stream().anyMatch(r -> r.contains("|是|")));
		TestSupport.waitFor(() -> now.equals(Screens.rows(list, COLS)), 10000);

		// layLeft asks for the previous month.
		a.findViewById(R.id.layLeft).performClick();
		// while the request runs the list still shows its days; it changes when the answer is taken in
		Thread.sleep(1500);
		assertEquals(now, Screens.rows(list, COLS));
		TestSupport.waitFor(() -> before.equals(Screens.rows(list, COLS)), 10000);

		a.findViewById(R.id.layRight).performClick();
		TestSupport.waitFor(() -> now.equals(Screens.rows(list, COLS)), 10000);
		a.findViewById(R.id.layRight).performClick();
		// Two steps right land one month after the current one, which has no data, so the screen
		// must show its no-data toast and leave the adapter empty.
		TestSupport.waitFor(() -> "没有查到数据".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(0, list.getAdapter().getCount());

		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		a.findViewById(R.id.rlayCenter).performClick();
		// Calendar.MONTH is 0-based while Screens.pick takes 1-based months, hence the plus one.
		Screens.pick(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1);
		TestSupport.waitFor(() -> before.equals(Screens.rows(list, COLS)), 10000);
		// The header tvtd must show the picked month in year and month form.
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(c.getTime()), Screens.text(a.getWindow().getDecorView(), R.id.tvtd));
	}
}
