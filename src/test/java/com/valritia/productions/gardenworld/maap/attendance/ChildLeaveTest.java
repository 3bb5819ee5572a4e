/*
 * Tests the child leave form for child CH02, opened with a name and a list position that must come
 * back in the result. setUp sets the login's arrival and leave hours to 08:00 and 17:00, which the
 * form shows as its start and end times and writes into the stored row. Dates are set through the
 * date window by pick, and submit fills in the reason and presses the button. Every request these
 * tests store has a reason starting with the test prefix, so stored reads only those rows and
 * tearDown deletes them.
 */
package com.valritia.productions.gardenworld.maap.attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.activity.ChildLeaveActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** A child's leave request: dates, times, days, reason; the checks; the stored row and the answer. */
@RunWith(RobolectricTestRunner.class)
public class ChildLeaveTest {

	private BaseApplication app;

	@Before
	public void setUp() {
		TestSupport.start();
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		app.setArriveTime("08:00");
		app.setLeaveTime("17:00");
	}

	@After
	public void tearDown() {
		TestSupport.update("DELETE FROM childleave WHERE cause LIKE '测试%'");
	}

	private static ChildLeaveActivity open(String name) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChildLeaveActivity.class)
				.putExtra("child_name", name).putExtra("child_id", "CH02").putExtra("position", 3);
		return Robolectric.buildActivity(ChildLeaveActivity.class, i).setup().get();
	}

	private static Calendar day(int shift) {
		Calendar c = Calendar.getInstance();
		// Shift in days from today: 1 is tomorrow, 0 is today.
		c.add(Calendar.DAY_OF_MONTH, shift);
		return c;
	}

	private static void pick(Activity a, int layout, Calendar c) {
		a.findViewById(layout).performClick();
		Screens.pick(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	private static void submit(Activity a, String reason) {
		((EditText) a.findViewById(R.id.reason)).setText(reason);
		a.findViewById(R.id.leaveBtn).performClick();
	}

	private static List<Map<String, Object>> stored() {
		// Dates come back formatted to the second, so they can be compared as plain strings.
		return TestSupport.query("SELECT FORMATDATETIME(bgdate, 'yyyy-MM-dd HH:mm:ss') b, FORMATDATETIME(enddate, 'yyyy-MM-dd HH:mm:ss') e,"
				+ " daynum FROM childleave WHERE child_id = 'CH02' AND cause LIKE '测试%'");
	}

	@Test
	public void submitStoresLeaveAndReturnsPosition() {
		ChildLeaveActivity a = open("刘小红");
		// 08:00 shows as AM 08:00 and 17:00 as PM 05:00, in 12-hour form.
		assertEquals("AM 08:00", Screens.text(a.getWindow().getDecorView(), R.id.tvStartTimes));
		assertEquals("PM 05:00", Screens.text(a.getWindow().getDecorView(), R.id.tvEndTimes));
		pick(a, R.id.layStartDate, day(1));
		pick(a, R.id.layEndDate, day(2));
		// Tomorrow through the day after counts both days, so the day field reads 2.
		assertEquals("2", Screens.text(a.getWindow().getDecorView(), R.id.leaveDays));
		submit(a, "测试：看牙");
		// The activity finishing is the sign that the submit has completed.
		TestSupport.waitFor(a::isFinishing, 10000);

		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("position", -1));
		assertEquals("请假申请已提交", ShadowToast.getTextOfLatestToast());
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		List<Map<String, Object>> rows = stored();
		assertEquals(1, rows.size());
		assertEquals(f.format(day(1).getTime()) + " 08:00:00", rows.get(0).get("b"));
		// The start date takes the arrival hour and the end date the leave hour, 17:00.
		assertEquals(f.format(day(2).getTime()) + " 17:00:00", rows.get(0).get("e"));
		assertEquals(2, ((Number) rows.get(0).get("daynum")).intValue());
	}

	@Test
	public void missingFieldsAndEndBeforeStartAreRefused() {
		// An empty child name is refused before any other field is checked.
		ChildLeaveActivity a = open("");
		submit(a, "测试");
		assertEquals("用户名不许为空！", ShadowToast.getTextOfLatestToast());

		a = open("刘小红");
		((EditText) a.findViewById(R.id.leaveDays)).setText("");
		submit(a, "测试");
		assertEquals("请假天数不许为空！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.leaveDays)).setText("99999999999");
		submit(a, "测试");
		assertEquals("请假时间段不正确，请重新确认", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.leaveDays)).setText("1");
		submit(a, "");
		assertEquals("请假原因不许为空！", ShadowToast.getTextOfLatestToast());

		// A start two days out and an end one day out put the end before the start, which the
		// order check must refuse.
		pick(a, R.id.layStartDate, day(2));
		pick(a, R.id.layEndDate, day(1));
		submit(a, "测试：倒序");
		assertEquals("请假开始时间不能超过结束时间", ShadowToast.getTextOfLatestToast());
		// None of the refused submits may leave a stored row.
		assertEquals(0, stored().size());
	}

	/** without the login's leave hour the end time reads PM 00:00 (noon) and the request still goes through */
	@Test
	public void unsetLeaveHourStillSubmits() {
		app.setLeaveTime("");
		ChildLeaveActivity a = open("刘小红");
		assertEquals("PM 00:00", Screens.text(a.getWindow().getDecorView(), R.id.tvEndTimes));
		submit(a, "测试：午后");
		TestSupport.waitFor(a::isFinishing, 10000);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// No dates were picked, so the end date stays today, with 12:00:00 as its time.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day(0).getTime()) + " 12:00:00", stored().get(0).get("e"));
	}
}
