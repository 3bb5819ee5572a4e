/*
 * Checks that the teacher and child attendance menus each route a tapped row to its own screen,
 * building each menu activity with Robolectric and reading which activity it started. tap clicks
 * the icon's parent view, so the click reaches the row's listener rather than the icon, then
 * returns the class name of the recorded intent. Each tap's result is read before the next tap is
 * made.
 */
package com.valritia.productions.gardenworld.maap.attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.activity.AttendanceActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.AttendanceChildActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.AttendanceDailyActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.AttendanceFindleaveActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.AttendanceMonthActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ChildAttendanceDialyActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ChildAttendanceMonthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The two attendance menus: each item opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceMenuTest {

	/** taps the menu row holding the icon and returns the screen it opened */
	private static String tap(Activity a, int icon) {
		((View) a.findViewById(icon).getParent()).performClick();
		// getNextStartedActivity removes the intent it returns, so each call sees only what the
		// latest click started; if the click starts nothing it returns null and the chained call
		// throws.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void teacherMenuOpensDailyMonthAndLeave() {
		Activity a = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
		// Before any tap, the teacher menu must show its own title text in tvTitle.
		assertEquals("老师考勤", Screens.text(a.getWindow().getDecorView(), R.id.tvTitle));
		assertEquals(AttendanceDailyActivity.class.getName(), tap(a, R.id.imgAtdaily));
		assertEquals(AttendanceMonthActivity.class.getName(), tap(a, R.id.imgAtmonth));
		assertEquals(AttendanceFindleaveActivity.class.getName(), tap(a, R.id.imgAtfindleave));
	}

	@Test
	public void childMenuOpensDayAndMonth() {
		Activity a = Robolectric.buildActivity(AttendanceChildActivity.class).setup().get();
		// The child menu reuses the imgAtdaily and imgAtmonth ids, yet those rows must open the
		// child screens.
		assertEquals(ChildAttendanceDialyActivity.class.getName(), tap(a, R.id.imgAtdaily));
		assertEquals(ChildAttendanceMonthActivity.class.getName(), tap(a, R.id.imgAtmonth));
	}
}
