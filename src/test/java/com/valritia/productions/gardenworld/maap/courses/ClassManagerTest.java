/*
 * These tests drive the class-management screens under Robolectric and check them against the
 * GradeClass table through TestSupport. classes() builds ClassManagerActivity, waits for its list
 * to load, lays it out and reads each visible row as four words. The first test compares those
 * lists before and after adding a class on AddClassManagerActivity. It also checks the row that
 * the add screen writes. The second test hides doc_grade and then doc_class, so that the add
 * screen's lookups fail.
 */
package com.valritia.productions.gardenworld.maap.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.activity.AddClassManagerActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ClassManagerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** 班级管理：未毕业的班级；添加班级（年级 + 班），后台由年级与班得出班级名称 */
@RunWith(RobolectricTestRunner.class)
public class ClassManagerTest {

	@After
	public void restore() {
		// Only the two seed classes survive, so the inserted GC09 and the class added through the
		// screen are both gone before the next test, and every test starts from exactly two listed
		// rows.
		TestSupport.update("DELETE FROM GradeClass WHERE gc_id NOT IN ('GC01', 'GC02')");
	}

	/** the rows as "年份 班级名称 年级 班" */
	private static List<String> classes() {
		ClassManagerActivity a = Robolectric.buildActivity(ClassManagerActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		// The adapter appears only once loading finishes; reading children earlier would give an
		// empty list.
		TestSupport.waitFor(() -> list.getAdapter() != null, 10000);
		// ListView makes row views only during layout, so without this getChildCount stays 0; only
		// rows that fit the window are read.
		Screens.layout(a);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(Screens.text(list.getChildAt(i), R.id.tv_year) + " " + Screens.text(list.getChildAt(i), R.id.tv_name) + " "
					+ Screens.text(list.getChildAt(i), R.id.tv_grade) + " " + Screens.text(list.getChildAt(i), R.id.tv_class));
		return rows;
	}

	@Test
	public void classesNotGraduatedAndAddOne() {
		TestSupport.start();
		// GC09 has gc_gradua '1' and is missing from the expected list, so this insert checks that
		// graduated classes are left out.
		TestSupport.update("INSERT INTO GradeClass (gc_id, gc_name, grade_id, class_id, gc_year, gc_gradua) VALUES ('GC09', '大一班', 'G3', 'C1', '2012', '1')");
		assertEquals(List.of("2015 小一班 小班 一班", "2015 中一班 中班 一班"), classes());

		ClassManagerActivity a = Robolectric.buildActivity(ClassManagerActivity.class).setup().get();
		a.findViewById(R.id.layNewmail).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(AddClassManagerActivity.class.getName(), add.getComponent().getClassName());
		AddClassManagerActivity b = Robolectric.buildActivity(AddClassManagerActivity.class, add).setup().get();
		Spinner grades = (Spinner) b.findViewById(R.id.spinner), names = (Spinner) b.findViewById(R.id.spinner1);
		// The second spinner's items are the ones waited for; once it holds three, the grade
		// spinner is asserted to hold three as well.
		TestSupport.waitFor(() -> names.getCount() == 3, 10000);
		assertEquals(3, grades.getCount());
		// Grade index 2 and class index 1 give the name 大班二班 and the stored ids G3 and C2, as the
		// later query by those ids shows.
		grades.setSelection(2);
		names.setSelection(1);
		Screens.layout(b);
		// The year field shows the current year, so the expected value is computed at run time;
		// the added row is listed with it while the seeds keep 2015.
		String year = Calendar.getInstance().get(Calendar.YEAR) + "";
		assertEquals("大班二班", ((TextView) b.findViewById(R.id.pass)).getText().toString());
		assertEquals(year, ((TextView) b.findViewById(R.id.pas)).getText().toString());

		b.findViewById(R.id.btnOk).performClick();
		TestSupport.waitFor(() -> "增加班级成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// A successful add closes the add screen.
		assertTrue(b.isFinishing());
		Map<String, Object> row = TestSupport.query("SELECT * FROM GradeClass WHERE grade_id = 'G3' AND class_id = 'C2'").get(0);
		assertEquals("大班二班", row.get("gc_name"));
		// A new class is stored as not graduated, which is why it shows in the list read next.
		assertEquals("0", row.get("gc_gradua"));
		assertEquals(List.of("2015 小一班 小班 一班", "2015 中一班 中班 一班", year + " 大班二班 大班 二班"), classes());
	}

	@Test
	public void gradesOrClassesThatCannotBeHadAreTold() {
		TestSupport.start();
		// Each table is hidden in turn, and the finally block renames it back even when an
		// assertion fails, so later tests see the schema intact.
		for (String table : new String[] { "doc_grade", "doc_class" }) {
			TestSupport.update("ALTER TABLE " + table + " RENAME TO " + table + "_x");
			try {
				// Without the reset, the second pass would find the first pass's toast at once and
				// pass the wait without a new failure.
				ShadowToast.reset();
				AddClassManagerActivity b = Robolectric.buildActivity(AddClassManagerActivity.class).setup().get();
				TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
				// After the failure message, the loading dialog must no longer be showing.
				assertFalse(Screens.loading(b));
			} finally {
				TestSupport.update("ALTER TABLE " + table + "_x RENAME TO " + table);
			}
		}
	}
}
