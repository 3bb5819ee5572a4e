/*
 * Checks the children's attendance screens for user E001: the per-class day view with its totals,
 * and the per-class month view. day and month rebuild from the database the rows each screen
 * should show, and shown reads the day screen's list and its three total fields in the same form,
 * so one wait can compare the whole lists. The day test steps back one day, then picks the first
 * weekday of last month. The month test pages back and checks that the list keeps its rows until
 * the new answer is applied. The last test inserts a class with one child and no head teacher, and
 * deletes both in finally.
 */
package com.valritia.productions.gardenworld.maap.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.activity.ChildAttendanceDialyActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ChildAttendanceMonthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** The children's attendance per class: one day (totals, day paging, picker) and one month. */
@RunWith(RobolectricTestRunner.class)
public class ChildAttendanceTest {

	@Before
	public void setUp() {
		TestSupport.start();
		((BaseApplication) RuntimeEnvironment.getApplication()).setUserId("E001");
	}

	/** the rows and the three totals the day screen should show for day c */
	private static List<String> day(Calendar c) {
		List<String> rows = new ArrayList<String>();
		// total sums expected children (y_d) and fact sums the children present (s_d) over every
		// class of the day.
		int total = 0, fact = 0;
		for (Map<String, Object> r : TestSupport.query("SELECT gc_name, y_d, s_d, cql FROM AttendanceClassMonth WHERE \"date\" = ?",
				new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()))) {
			rows.add(r.get("gc_name") + "|" + r.get("y_d") + "|" + r.get("s_d") + "|"
					+ NumberFormat.getPercentInstance().format(Float.parseFloat(r.get("cql").toString())));
			total += ((Number) r.get("y_d")).intValue();
			fact += ((Number) r.get("s_d")).intValue();
		}
		// The totals line copies the screen's text fields, tabs included; e.g. 20 expected and 19
		// present give 20人\t|19人\t|95.0%\t, while a zero on either side gives a plain 0%.
		rows.add(total + "人\t|" + fact + "人\t|"
				+ (total != 0 && fact != 0 ? new DecimalFormat("##0.0").format(100f * fact / total) + "%\t" : "0%"));
		return rows;
	}

	private static List<String> shown(ChildAttendanceDialyActivity a) {
		View root = a.getWindow().getDecorView();
		// Columns of each class row: class name (in date), expected, present, rate.
		List<String> rows = Screens.rows((ListView) a.findViewById(R.id.list_month_atten), R.id.date, R.id.origina_atten, R.id.actual_atten, R.id.rate);
		// The totals line is added last, matching the last entry that day appends.
		rows.add(Screens.text(root, R.id.tvTotal) + "|" + Screens.text(root, R.id.tvGoCount) + "|" + Screens.text(root, R.id.tvUngoCount));
		return rows;
	}

	@Test
	public void dayPerClassWithTotalsPagingAndPicker() {
		ChildAttendanceDialyActivity a = Robolectric.buildActivity(ChildAttendanceDialyActivity.class).setup().get();
		Calendar c = Calendar.getInstance();
		List<String> today = day(c);
		// More than one entry means at least one class row besides the totals line.
		assertTrue(today.size() > 1);
		TestSupport.waitFor(() -> today.equals(shown(a)), 10000);

		c.add(Calendar.DAY_OF_MONTH, -1);
		List<String> yesterday = day(c);
		a.findViewById(R.id.layLeft).performClick();
		TestSupport.waitFor(() -> yesterday.equals(shown(a)), 10000);

		// the first weekday of the previous month has rows
		c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Starting on the 1st, the loop moves forward past Saturday and Sunday; e.g. if the 1st is
		// a Saturday, the 3rd is picked.
		while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			c.add(Calendar.DAY_OF_MONTH, 1);
		List<String> picked = day(c);
		assertTrue(picked.size() > 1);
		a.findViewById(R.id.rlayCenter).performClick();
		// The month is passed 1-based, as Screens.pick expects.
		Screens.pick(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
		TestSupport.waitFor(() -> picked.equals(shown(a)), 10000);
	}

	/** the month screen's rows for the month `shift` months from now */
	private static List<String> month(int shift) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, shift);
		List<String> rows = new ArrayList<String>();
		// ym is year and month with no separator, in yyyyMM form.
		for (Map<String, Object> r : TestSupport.query("SELECT gc_name, emp_name, yd, cql FROM GradeAttendanceMonth WHERE ym = ?",
				new SimpleDateFormat("yyyyMM").format(c.getTime())))
			rows.add(r.get("gc_name") + "|" + r.get("emp_name") + "|" + r.get("yd") + "|" + r.get("cql"));
		return rows;
	}

	@Test
	public void monthPerClassAndPaging() throws Exception {
		ChildAttendanceMonthActivity a = Robolectric.buildActivity(ChildAttendanceMonthActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list_month_atten);
		int[] cols = { R.id.datetime, R.id.isattendance, R.id.arrivetime, R.id.leavetime };
		List<String> now = month(0), before = month(-1);
		// The two months must differ, or the page change could not be told apart.
		assertTrue(now.size() > 0 && !now.equals(before));
		TestSupport.waitFor(() -> now.equals(Screens.rows(list, cols)), 10000);
		a.findViewById(R.id.layLeft).performClick();
		// while the request runs the list still shows its rows
		Thread.sleep(1500);
		assertEquals(now, Screens.rows(list, cols));
		TestSupport.waitFor(() -> before.equals(Screens.rows(list, cols)), 10000);
	}

	/** a class without a head teacher shows none, also in a reused row */
	@Test
	public void aClassWithoutHeadTeacherShowsNone() {
		// The new class gets one child and no head teacher.
		TestSupport.update("INSERT INTO GradeClass (gc_id, gc_name, gc_orderno) VALUES ('GC-X', '新班', 9)");
		TestSupport.update("INSERT INTO Child (child_id, child_name, gc_id) VALUES ('CH-X', '新生', 'GC-X')");
		try {
			ChildAttendanceMonthActivity a = Robolectric.buildActivity(ChildAttendanceMonthActivity.class).setup().get();
			ListView list = (ListView) a.findViewById(R.id.list_month_atten);
			TestSupport.waitFor(() -> Screens.find(list, R.id.datetime, "新班") >= 0, 10000);
			// A row drawn for a class that has a head teacher is passed back as convertView, so
			// the adapter must clear the teacher text instead of leaving the old name.
			View reused = Screens.row(list, Screens.find(list, R.id.datetime, "小一班"));
			list.getAdapter().getView(Screens.find(list, R.id.datetime, "新班"), reused, list);
			// isattendance is the teacher-name column, so it must read empty for the new class.
			assertEquals("", Screens.text(reused, R.id.isattendance));
		} finally {
			// Cleanup sits in finally so a failed wait still removes the extra rows; the child is
			// deleted before its class.
			TestSupport.update("DELETE FROM Child WHERE child_id = 'CH-X'");
			TestSupport.update("DELETE FROM GradeClass WHERE gc_id = 'GC-X'");
		}
	}
}
