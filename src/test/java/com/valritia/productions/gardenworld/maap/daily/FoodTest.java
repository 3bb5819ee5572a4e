/*
 * Exercises the daily menu screen. It opens on today, pages one day back and forward, picks a date
 * on the wheel popup and shares the day shown. dishes renders every item of a grid's adapter to
 * its food name, and shown tests a group's visibility. waitForDay checks the title's date and then
 * waits for the expected breakfast and supper before a test goes on. Field a is set at the start
 * of each test and read by all three helpers.
 */
package com.valritia.productions.gardenworld.maap.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maap.Datepicker.WheelView;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.activity.FoodDtlActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** 营养膳食：当天五组菜谱，前后翻天与选日期，分享当天的膳食页 */
@RunWith(RobolectricTestRunner.class)
public class FoodTest {

	/**
	 * Set by each test before any helper is called.
	 */
	private FoodDtlActivity a;

	@Before
	public void start() {
		TestSupport.login();
	}

	/** the dish names a grid shows */
	private List<String> dishes(int grid) {
		// Items are built straight from the adapter with a null convertView, so the grid needs no
		// layout; an empty adapter gives an empty list.
		GridView g = (GridView) a.findViewById(grid);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < g.getAdapter().getCount(); i++)
			names.add(Screen.text(g.getAdapter().getView(i, null, g), R.id.tvFood));
		return names;
	}

	private boolean shown(int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * waits for the menu of the day shown in the title (yyyy年MM月dd) to be that breakfast and supper (each
	 * answer is taken in before the next step, as a user would look before tapping on)
	 */
	private void waitForDay(int days, List<String> breakfast, List<String> supper) {
		// The title must show the day at once after a tap, while the grids are polled, because the
		// menu arrives later.
		assertTrue(Screen.text(a.findViewById(R.id.tvDate), R.id.tvDate).startsWith(Screen.day(days, "yyyy年MM月dd")));
		TestSupport.waitFor(() -> dishes(R.id.gvBrackfast).equals(breakfast) && dishes(R.id.gvSuper).equals(supper), Screen.WAIT);
	}

	@Test
	public void theDaysMenuPagedAndPickedAndShared() {
		a = Robolectric.buildActivity(FoodDtlActivity.class).setup().get();
		// Today has all five groups: breakfast, its extra, lunch, its extra and supper.
		waitForDay(0, List.of("牛奶", "鸡蛋"), List.of("面条", "青菜"));
		assertTrue(shown(R.id.laybrackfastadd));
		assertEquals(List.of("苹果"), dishes(R.id.gvBrackfastadd));
		assertEquals(List.of("米饭", "番茄炒蛋"), dishes(R.id.gvLunch));
		assertTrue(shown(R.id.laylunchadd));
		assertEquals(List.of("酸奶"), dishes(R.id.gvLunchadd));

		// the day before: no extra meals, so their groups are hidden
		Screen.find(a.getWindow().getDecorView(), Button.class, "前一天").performClick();
		// On a day without extra meals those groups are hidden rather than shown empty.
		waitForDay(-1, List.of("牛奶"), List.of("米饭", "青菜"));
		assertEquals(List.of("面条"), dishes(R.id.gvLunch));
		assertFalse(shown(R.id.laybrackfastadd));
		assertFalse(shown(R.id.laylunchadd));

		// back to today, then the next day: nothing planned; empty grids and nothing to share
		Screen.find(a.getWindow().getDecorView(), Button.class, "后一天").performClick();
		waitForDay(0, List.of("牛奶", "鸡蛋"), List.of("面条", "青菜"));
		Screen.find(a.getWindow().getDecorView(), Button.class, "后一天").performClick();
		// The next day has no menu, so the wait ends only once the previous day's dishes are gone
		// from both grids.
		waitForDay(1, List.of(), List.of());
		assertTrue(dishes(R.id.gvLunch).isEmpty());
		// Hiding the extra groups follows the empty answer, so it is polled as well.
		TestSupport.waitFor(() -> !shown(R.id.laybrackfastadd) && !shown(R.id.laylunchadd), Screen.WAIT);
		a.findViewById(R.id.layshare).performClick();
		// Sharing a day with no menu shows this toast instead of the share panel.
		assertEquals("暂未找到今天膳食信息", ShadowToast.getTextOfLatestToast());

		// a picked date
		Calendar c = Calendar.getInstance();
		// Three days back may fall in the previous month or year, which the wheel settings below
		// must handle.
		c.add(Calendar.DATE, -3);
		a.findViewById(R.id.mail_new).performClick();
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = window.getContentView();
		WheelView year = (WheelView) v.findViewById(R.id.year);
		// The year wheel starts on the current year, so it is moved by the year difference. Month
		// and day wheels count from 0, hence DAY_OF_MONTH - 1. From the second of January, three
		// days back gives year -1, month item 11 and day item 29.
		year.setCurrentItem(year.getCurrentItem() + c.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR));
		((WheelView) v.findViewById(R.id.month)).setCurrentItem(c.get(Calendar.MONTH));
		((WheelView) v.findViewById(R.id.day)).setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
		v.findViewById(R.id.btn_confirm).performClick();
		// Three days ago has one breakfast dish, one supper dish and no lunch.
		waitForDay(-3, List.of("鸡蛋"), List.of("番茄炒蛋"));
		assertTrue(dishes(R.id.gvLunch).isEmpty());

		// share: the share panel with that day's food page
		a.findViewById(R.id.layshare).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(share.isShowing());
		String day = Screen.day(-3, "yyyy-MM-dd");
		// The title is the picked date, then the date label after its first ten characters
		// (yyyy年MM月dd is 4+1+2+1+2 = 10), then a fixed suffix.
		assertEquals(Screen.day(-3, "yyyy年MM月dd") + Screen.text(a.findViewById(R.id.tvDate), R.id.tvDate).substring(10) + "的营养膳食",
				shadowOf(share).getTitle().toString());
		// The message is the sharer's line and the day's food page address, ending in the picked
		// date as yyyy-MM-dd.
		assertEquals("王老师分享\nhttp://localhost:18080/static/html/md/simplefood/foodDay.html?ouid=OU-SUN-001&date=" + day,
				shadowOf(share).getMessage().toString());
	}

	/** paged on before the day's answer came: the shown day's menu alone, not two days mixed */
	@Test
	public void pagingOnBeforeAnAnswerShowsOneDay() {
		a = Robolectric.buildActivity(FoodDtlActivity.class).setup().get();
		waitForDay(0, List.of("牛奶", "鸡蛋"), List.of("面条", "青菜"));
		// Back and forward in quick succession, so the earlier day's answer can arrive after today
		// is requested again.
		Screen.find(a.getWindow().getDecorView(), Button.class, "前一天").performClick();
		Screen.find(a.getWindow().getDecorView(), Button.class, "后一天").performClick();
		long end = System.currentTimeMillis() + 1500;
		// At least 1.5 seconds pass so any late answer has landed; both grids must then hold
		// today's dishes only.
		TestSupport.waitFor(() -> System.currentTimeMillis() > end && !dishes(R.id.gvBrackfast).isEmpty(), Screen.WAIT);
		assertEquals(List.of("牛奶", "鸡蛋"), dishes(R.id.gvBrackfast));
		assertEquals(List.of("面条", "青菜"), dishes(R.id.gvSuper));
	}
}
