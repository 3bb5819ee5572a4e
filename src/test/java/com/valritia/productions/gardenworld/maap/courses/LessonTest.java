/*
 * These tests cover the course menu and LessonActivity, which shows the current class's plan for
 * one day in a morning tab and an afternoon tab. That screen moves between days, adds courses
 * chosen on SelectLessonActivity, reorders rows by dragging, edits the teacher and note, and saves
 * or deletes rows. The results are checked against CourseWeekPlan through TestSupport. Each test
 * logs in and selects GC01, and restore removes every plan row except P01 to P03, the three rows
 * that today's plan shows. open waits for the loading dialog to close, rows reads the laid-out
 * rows as text, and column picks words out of them. without hides a table for the length of a
 * block so that the screen's calls fail.
 */
package com.valritia.productions.gardenworld.maap.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maap.ui.activity.CoursemanageActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.HomeWorkActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.LessonActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.QueryHomeworkActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.SelectLessonActivity;

import org.junit.After;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 课程菜单；排课：本班某天上午/下午的课，翻天与选日期，选课添加，拖动排序，改老师和备注，删除，保存后再打开仍在 */
@RunWith(RobolectricTestRunner.class)
public class LessonTest {

	@Before
	public void start() {
		TestSupport.login();
		// as ClassFragment does with the classes of WS 407
		((BaseApplication) RuntimeEnvironment.getApplication()).setGradeClass(new GradeClassItem("GC01", "小一班"));
	}

	@After
	public void restore() {
		// P01 to P03 are today's two morning rows and one afternoon row that the paging test
		// expects.
		TestSupport.update("DELETE FROM CourseWeekPlan WHERE id NOT IN ('P01', 'P02', 'P03')");
	}

	static LessonActivity open() {
		LessonActivity a = Robolectric.buildActivity(LessonActivity.class).setup().get();
		// The plan loads behind a loading dialog; until it closes, the lists are still empty.
		TestSupport.waitFor(() -> !Screens.loading(a), 10000);
		return a;
	}

	static ListView list(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		// Laying out on every call keeps the children in step with the adapter's latest rows.
		Screens.layout(a);
		return list;
	}

	/** the rows as "时间 课程 老师 备注" */
	static List<String> rows(Activity a, int id) {
		// The time column is itself two words, so a row reads like "上午 第一节 语言 王园长 儿歌与故事": words 0
		// and 1 are the time, 2 the course, 3 the teacher and 4 the note.
		ListView list = list(a, id);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i);
			rows.add(Screens.text(r, R.id.list_time) + " " + Screens.text(r, R.id.list_course) + " "
					+ Screens.text(r, R.id.list_teach) + " " + Screens.text(r, R.id.list_note));
		}
		return rows;
	}

	/** these words of each row */
	static List<String> column(List<String> rows, int... words) {
		// Example: words 2 and 4 of "上午 第一节 语言 王园长 儿歌与故事" give "语言 儿歌与故事"; a space goes in only
		// between picked words.
		List<String> out = new ArrayList<String>();
		for (String r : rows) {
			String[] w = r.split(" ");
			StringBuilder b = new StringBuilder();
			for (int i : words)
				b.append(b.length() == 0 ? "" : " ").append(w[i]);
			out.add(b.toString());
		}
		return out;
	}

	private static String day(int offset) {
		// Today plus offset, formatted as yyyy-MM-dd to match CourseWeekPlan.day; day(1) is the
		// day that layRight moves to.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	@Test
	public void courseMenuOpensItsThreeScreens() {
		CoursemanageActivity m = Robolectric.buildActivity(CoursemanageActivity.class).setup().get();
		assertEquals("本周课程", ((TextView) m.findViewById(R.id.tvTitle)).getText().toString());
		String[] items = { "排课", "布置作业", "查询作业" };
		Class<?>[] screens = { LessonActivity.class, HomeWorkActivity.class, QueryHomeworkActivity.class };
		for (int i = 0; i < items.length; i++) {
			((View) Screens.find(m.getWindow().getDecorView(), items[i]).getParent()).performClick();
			// Each intent is consumed, so each pass checks only the screen its own click started.
			assertEquals(screens[i].getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void todaysPlanInTwoTabsAndDayPaging() {
		LessonActivity a = open();
		// The header's date pattern is yyyy年MM月dd, with no trailing day character.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd").format(Calendar.getInstance().getTime()),
				((TextView) a.findViewById(R.id.tvtd)).getText().toString());
		assertEquals(List.of("上午 第一节 语言 李老师 儿歌《小星星》", "上午 第二节 科学 张老师 认识秋天"), rows(a, R.id.am_list));
		TabHost tabs = (TabHost) a.findViewById(android.R.id.tabhost);
		// The afternoon tab must be current before pm_list is read, or its rows are not laid out.
		tabs.setCurrentTab(1);
		assertEquals(List.of("下午 第一节 户外 李老师 拍皮球"), rows(a, R.id.pm_list));

		// Only today has seed rows, so the next day reports that no courses are planned and shows
		// an empty list; layLeft then returns to today's single afternoon row.
		a.findViewById(R.id.layRight).performClick();
		TestSupport.waitFor(() -> "还没有安排课程".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(0, rows(a, R.id.pm_list).size());
		a.findViewById(R.id.layLeft).performClick();
		TestSupport.waitFor(() -> rows(a, R.id.pm_list).size() == 1, 10000);

		// the picker: two days on
		a.findViewById(R.id.rlayCenter).performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 2);
		// Picking a date starts a load, so the test waits for the loading dialog before reading
		// the header and list.
		Screens.pickDate(picker.getContentView(), c);
		TestSupport.waitFor(() -> !Screens.loading(a), 10000);
		assertEquals(new SimpleDateFormat("yyyy年MM月dd").format(c.getTime()),
				((TextView) a.findViewById(R.id.tvtd)).getText().toString());
		assertEquals(0, rows(a, R.id.am_list).size());
	}

	@Test
	public void planADaySaveAndReopen() {
		LessonActivity a = open();
		// Every edit in this test happens on tomorrow, day(1), so today's seed rows are never
		// touched.
		a.findViewById(R.id.layRight).performClick();
		TestSupport.waitFor(() -> !Screens.loading(a), 10000);

		// add three courses to the morning
		a.findViewById(R.id.add_text).performClick();
		// The pick screen starts only after the course lookup returns; peek waits without
		// consuming the intent that is read next.
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectLessonActivity.class.getName(), pick.getComponent().getClassName());
		SelectLessonActivity s = Robolectric.buildActivity(SelectLessonActivity.class, pick).setup().get();
		ListView courses = list(s, R.id.lesson_view);
		// All six offered courses are listed.
		assertEquals(6, courses.getAdapter().getCount());
		for (String name : new String[] { "语言", "艺术", "户外" })
			((CheckBox) Screens.row(courses, name).findViewById(R.id.lesson_check)).performClick();
		s.findViewById(R.id.btn_confirm).performClick();
		// Activities built separately are not linked, so the pick screen's result is handed back
		// by hand.
		shadowOf(a).receiveResult(pick, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		// the next periods, the user as their teacher
		List<String> am = rows(a, R.id.am_list);
		// The added rows take periods 第一节 to 第三节 and the logged-in user as their teacher; course
		// order is compared as a set because it is not asserted.
		assertEquals(List.of("上午 第一节 王园长", "上午 第二节 王园长", "上午 第三节 王园长"), column(am, 0, 1, 3));
		assertEquals(Set.of("语言 儿歌与故事", "艺术 绘画与手工", "户外 户外游戏"), new HashSet<String>(column(am, 2, 4)));

		// drag the first row below the second: the rows swap, the periods stay
		String first = am.get(0).split(" ")[2], second = am.get(1).split(" ")[2];
		Screens.drag(list(a, R.id.am_list), 0, 1);
		am = rows(a, R.id.am_list);
		assertTrue(am.get(0), am.get(0).startsWith("上午 第一节 " + second));
		assertTrue(am.get(1), am.get(1).startsWith("上午 第二节 " + first));
		// The save button shows once the order has changed.
		assertEquals(View.VISIBLE, a.findViewById(R.id.save_text).getVisibility());

		// change the third row's teacher and note
		Screens.contextMenu(list(a, R.id.am_list), 2, "修改");
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Spinner teachers = (Spinner) popup.findViewById(R.id.spinner_teacher);
		// The spinner starts on a placeholder; the loop selects 张老师 by its label.
		assertEquals("----请选择老师----", teachers.getSelectedItem().toString());
		for (int i = 0; i < teachers.getCount(); i++)
			if ("张老师".equals(teachers.getItemAtPosition(i).toString()))
				teachers.setSelection(i);
		((EditText) popup.findViewById(R.id.note)).setText("带水彩笔");
		popup.findViewById(R.id.confirm).performClick();
		String third = rows(a, R.id.am_list).get(2);
		// Only the third row's teacher and note change; its period stays 第三节.
		assertTrue(third, third.startsWith("上午 第三节 ") && third.endsWith(" 张老师 带水彩笔"));

		a.findViewById(R.id.save_text).performClick();
		TestSupport.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		List<Map<String, Object>> saved = TestSupport.query(
				"SELECT course_name, pm, orderno, emp_id FROM CourseWeekPlan WHERE gc_id = 'GC01' AND day = ? ORDER BY orderno", day(1));
		assertEquals(3, saved.size());
		// The dragged course now comes first in orderno, and pm "0" marks it as a morning row.
		assertEquals(second, saved.get(0).get("course_name"));
		assertEquals("0", saved.get(0).get("pm"));
		// The edited third row is stored with E003 for 张老师, while the second keeps the teacher it
		// was added with.
		assertEquals("E003", saved.get(2).get("emp_id"));
		assertEquals("E001", saved.get(1).get("emp_id"));

		// delete the first row: gone from the list and from the stand-in
		Screens.contextMenu(list(a, R.id.am_list), 0, "删除");
		// The delete confirmation is reached through the static MessageDialog.dialogDel.
		MessageDialog.dialogDel.findViewById(R.id.btn_confirm).performClick();
		// The row leaves the list at once, before the server's reply arrives.
		assertEquals(2, rows(a, R.id.am_list).size());
		TestSupport.waitFor(() -> "已删除".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// Only two rows remain for that day, so the delete reached the table.
		assertEquals(2L, ((Number) TestSupport.scalar("SELECT COUNT(*) FROM CourseWeekPlan WHERE gc_id = 'GC01' AND day = ?", day(1))).longValue());

		// reopen, go to that day: the plan is there
		LessonActivity b = open();
		b.findViewById(R.id.layRight).performClick();
		TestSupport.waitFor(() -> rows(b, R.id.am_list).size() == 2, 10000);
		// A fresh screen on the same day shows exactly the rows the first screen has after the
		// delete.
		assertEquals(rows(a, R.id.am_list), rows(b, R.id.am_list));
	}

	/** the stand-in without its table Course (or CourseWeekPlan) while run goes */
	private static void without(String table, Runnable run) {
		// Renaming the table makes the server's queries on it fail; the finally block restores it
		// even when the wait inside times out.
		TestSupport.update("ALTER TABLE " + table + " RENAME TO " + table + "_x");
		try {
			run.run();
		} finally {
			TestSupport.update("ALTER TABLE " + table + "_x RENAME TO " + table);
		}
	}

	@Test
	public void failedCallsAreToldAndNewRowsStayNew() {
		LessonActivity a = open();
		a.findViewById(R.id.layRight).performClick();
		TestSupport.waitFor(() -> !Screens.loading(a), 10000);
		without("Course", () -> {
			a.findViewById(R.id.add_text).performClick();
			// With Course hidden, adding only reports that no courses were found.
			TestSupport.waitFor(() -> "没有查询到课程信息".equals(ShadowToast.getTextOfLatestToast()), 10000);
		});
		a.findViewById(R.id.add_text).performClick();
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
		Intent pick = shadowOf(a).getNextStartedActivity();
		SelectLessonActivity s = Robolectric.buildActivity(SelectLessonActivity.class, pick).setup().get();
		ListView courses = list(s, R.id.lesson_view);
		View row = courses.getChildAt(0);
		((CheckBox) row.findViewById(R.id.lesson_check)).performClick();
		// its view taken for another course shows that one unticked, and back again ticked
		assertFalse(((CheckBox) courses.getAdapter().getView(5, row, courses).findViewById(R.id.lesson_check)).isChecked());
		assertTrue(((CheckBox) courses.getAdapter().getView(0, row, courses).findViewById(R.id.lesson_check)).isChecked());
		s.findViewById(R.id.btn_confirm).performClick();
		shadowOf(a).receiveResult(pick, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		// The one ticked course becomes one morning row.
		assertEquals(1, rows(a, R.id.am_list).size());

		without("Course", () -> {
			a.findViewById(R.id.save_text).performClick();
			// The failed save must leave the row marked new, so that the next save inserts it.
			TestSupport.waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
		});
		a.findViewById(R.id.save_text).performClick();
		TestSupport.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// Exactly one stored row shows that the retry inserted the row once.
		assertEquals(1L, ((Number) TestSupport.scalar("SELECT COUNT(*) FROM CourseWeekPlan WHERE gc_id = 'GC01' AND day = ?", day(1))).longValue());
		without("CourseWeekPlan", () -> {
			Screens.contextMenu(list(a, R.id.am_list), 0, "删除");
			MessageDialog.dialogDel.findViewById(R.id.btn_confirm).performClick();
			// With CourseWeekPlan hidden, deleting a saved row reports failure.
			TestSupport.waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
		});
	}
}
