/*
 * Robolectric test of the monthly staff-leave list. Expected rows for this month and last month
 * come from the database and are compared with the list's six text columns. The test moves back a
 * month, returns to today, and moves forward to an empty month that must show a toast. It then
 * picks last month through the date picker, with each step followed by waitFor because the list
 * fills asynchronously.
 */
package com.valritia.productions.gardenworld.maap.attendance;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.activity.AttendanceFindleaveActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** The staff's leave by month: this month, paging, the picker, and a month without leave. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceFindleaveTest {

	/**
	 * Per-row views read in the same order as the fields joined in expected.
	 */
	private static final int[] COLS = { R.id.leaveperson, R.id.dateLeave, R.id.startdate, R.id.enddate, R.id.leavedays, R.id.reason };

	@Before
	public void setUp() {
		TestSupport.start();
	}

	/** the stand-in's leave rows starting in the month `shift` months from now */
	private static List<String> expected(int shift) {
		// Calendar rolls the year as needed, so a shift of -1 in January gives December of the
		// previous year.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, shift);
		List<String> rows = new ArrayList<String>();
		// Matches on the month of the start date and orders by start time; dates are formatted
		// yyyy-MM-dd and times yyyy-MM-dd HH:mm, as the screen shows them.
		for (Map<String, Object> r : TestSupport.query("SELECT e.emp_name, FORMATDATETIME(l.billdate, 'yyyy-MM-dd') b,"
				+ " FORMATDATETIME(l.bgdate, 'yyyy-MM-dd HH:mm') s, FORMATDATETIME(l.enddate, 'yyyy-MM-dd HH:mm') t, l.daynum, l.cause"
				+ " FROM teacher_leave l JOIN Employee e ON e.emp_id = l.emp_id WHERE FORMATDATETIME(l.bgdate, 'yyyy-MM') = ? ORDER BY l.bgdate",
				new SimpleDateFormat("yyyy-MM").format(c.getTime())))
			rows.add(r.get("emp_name") + "|" + r.get("b") + "|" + r.get("s") + "|" + r.get("t") + "|" + r.get("daynum") + "|" + r.get("cause"));
		return rows;
	}

	@Test
	public void monthsLeavePagingPickerAndEmptyMonth() {
		AttendanceFindleaveActivity a = Robolectric.buildActivity(AttendanceFindleaveActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lvfindleave);
		List<String> now = expected(0), before = expected(-1);
		// Requiring exactly one row this month keeps an empty list from passing against an empty
		// expectation.
		assertEquals(1, now.size());
		TestSupport.waitFor(() -> now.equals(Screens.rows(list, COLS)), 10000);
		// The header pattern is yyyy年MM, with no character after the month.
		assertEquals(new SimpleDateFormat("yyyy年MM").format(Calendar.getInstance().getTime()), Screens.text(a.getWindow().getDecorView(), R.id.tvtd));

		a.findViewById(R.id.imgTurnleft).performClick();
		TestSupport.waitFor(() -> before.equals(Screens.rows(list, COLS)), 10000);
		// The last joined field is the cause; last month's first row must be sick leave.
		assertEquals("病假", before.get(0).substring(before.get(0).lastIndexOf('|') + 1));

		a.findViewById(R.id.tvtod).performClick();
		TestSupport.waitFor(() -> now.equals(Screens.rows(list, COLS)), 10000);
		a.findViewById(R.id.imgTurnright).performClick();
		// One step forward from this month reaches next month, which has no leave rows.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 0, 10000);
		assertEquals("该月没有老师请假", ShadowToast.getTextOfLatestToast());

		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		a.findViewById(R.id.tvtd).performClick();
		// Calendar months count from 0, so adding 1 gives the 1-based month passed to pick.
		Screens.pick(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1);
		TestSupport.waitFor(() -> before.equals(Screens.rows(list, COLS)), 10000);
	}
}
