/*
 * Tests the daily clock-in screen, opened with today's date and an owner id in its extras, by
 * reading each card's visibility, name and time line. time builds the expected line from the
 * attendance_card row for that owner, slot and today's date. Owner CH01 must show all four cards,
 * while E002 shows only arrive and leave, with the other cards hidden and blank.
 */
package com.valritia.productions.gardenworld.maap.attendance;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.activity.TeacherDailyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** One day's clock-in cards of an owner: two cards in attmode 0, four in attmode 1. */
@RunWith(RobolectricTestRunner.class)
public class TeacherDailyTest {

	/**
	 * Today's date, in the yyyy-MM-dd form passed as the date extra.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	@Before
	public void setUp() {
		TestSupport.start();
	}

	private static Activity open(String owner) {
		// The owner id travels in the extra named JSONObject.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TeacherDailyActivity.class).putExtra("date", TODAY).putExtra("JSONObject", owner);
		return Robolectric.buildActivity(TeacherDailyActivity.class, i).setup().get();
	}

	/** the card's visibility, name and time line */
	private static String card(Activity a, int card, int name, int time) {
		View root = a.getWindow().getDecorView();
		// Visibility is reduced to shown or hidden, so GONE and INVISIBLE both read hidden.
		return (root.findViewById(card).getVisibility() == View.VISIBLE ? "shown" : "hidden") + "|" + Screens.text(root, name) + "|" + Screens.text(root, time);
	}

	private static String time(String owner, String slot) {
		// The card time is read from today's row for this owner and slot, behind the screen's
		// label prefix.
		return "打卡时间：" + TestSupport.scalar("SELECT checkin_time FROM attendance_card WHERE owner = ? AND slot = ? AND card_date = CURRENT_DATE", owner, slot);
	}

	@Test
	public void cardsOfTheDayByMode() {
		Activity a = open("CH01");
		// The fourth card becoming visible means the answer has been applied.
		TestSupport.waitFor(() -> a.findViewById(R.id.affleave).getVisibility() == View.VISIBLE, 10000);
		assertEquals("shown|张小明|" + time("CH01", "arrive"), card(a, R.id.arrive, R.id.tv_arrive, R.id.tv_arrive_));
		assertEquals("shown|张小明|" + time("CH01", "leave"), card(a, R.id.leave, R.id.tv_leave, R.id.tv_leave_));
		assertEquals("shown|张小明|" + time("CH01", "affarrive"), card(a, R.id.affarrive, R.id.tv_affarrive, R.id.tv_affarrive_));
		assertEquals("shown|张小明|" + time("CH01", "affleave"), card(a, R.id.affleave, R.id.tv_affleave, R.id.tv_affleave_));

		Activity b = open("E002");
		// E002 has only two cards, so the wait is on leave instead.
		TestSupport.waitFor(() -> b.findViewById(R.id.leave).getVisibility() == View.VISIBLE, 10000);
		assertEquals("shown|李老师|" + time("E002", "arrive"), card(b, R.id.arrive, R.id.tv_arrive, R.id.tv_arrive_));
		assertEquals("shown|李老师|" + time("E002", "leave"), card(b, R.id.leave, R.id.tv_leave, R.id.tv_leave_));
		// A hidden card must also have empty name and time text.
		assertEquals("hidden||", card(b, R.id.affarrive, R.id.tv_affarrive, R.id.tv_affarrive_));
	}
}
