/*
 * Robolectric tests for the menu, whose "flag" decides whether its two entries open the phone
 * books or the notice picker, and for the teacher and parent phone books. The teacher book groups
 * teachers under classes. The parent book lists the children of the class chosen in a spinner,
 * with family members under each child. Tapping a phone number starts an ACTION_CALL with a tel:
 * URI. Group contents load asynchronously when a group is tapped; the click helper taps without
 * running the main looper, so several fetches can be in flight at once. failThenReopen renames a
 * database table to make one fetch fail.
 */
package com.valritia.productions.gardenworld.maap.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.activity.PhoneBookActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.PhoneBookManagerActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.PhoneBookParActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.SelectNotificePersonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 通讯录：菜单、老师通讯录（班级→老师）、家长通讯录（班级→孩子→家庭成员），点号码拨打 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {

	@Before
	public void start() {
		// Only the shared test setup runs; unlike the notice tests, no user ids are set here.
		TestSupport.start();
	}

	private static PhoneBookManagerActivity menu(String flag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneBookManagerActivity.class);
		intent.putExtra("flag", flag);
		return Robolectric.buildActivity(PhoneBookManagerActivity.class, intent).setup().get();
	}

	/**
	 * The tap goes to the parent of the given text view rather than to the text itself; returns
	 * the Intent the screen started, or null.
	 */
	private static Intent tap(Activity a, int textId) {
		((View) a.findViewById(textId).getParent()).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void menuOpensPhoneBooksOrNoticePickers() {
		// Flag "txl" opens the two phone books; flag "xytz" opens the notice picker with flag
		// "teacher" or "child".
		PhoneBookManagerActivity a = menu("txl");
		assertEquals("通讯录", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(PhoneBookActivity.class.getName(), tap(a, R.id.tvTeacher).getComponent().getClassName());
		assertEquals(PhoneBookParActivity.class.getName(), tap(a, R.id.tvParent).getComponent().getClassName());

		a = menu("xytz");
		assertEquals("校园通知", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
		Intent teacher = tap(a, R.id.tvTeacher);
		assertEquals(SelectNotificePersonActivity.class.getName(), teacher.getComponent().getClassName());
		assertEquals("teacher", teacher.getStringExtra("flag"));
		assertEquals("child", tap(a, R.id.tvParent).getStringExtra("flag"));
	}

	/** clicks the group showing text, as a tap on it does */
	private static void openGroup(ExpandableListView list, String text) {
		View row = Views.row(list, text);
		assertNotNull(text, row);
		click(list, row);
	}

	/** opens the group while the stand-in's table is away (the screen says the fetch failed), then closes and opens it again */
	private static void failThenReopen(ExpandableListView list, String group, String table) {
		// Renaming the table to table_off makes the group's fetch fail; the finally block renames
		// it back even if the wait times out, so the table is restored before the reopen below.
		TestSupport.update("ALTER TABLE " + table + " RENAME TO " + table + "_off");
		try {
			ShadowToast.reset();
			openGroup(list, group);
			TestSupport.waitFor(() -> "获取数据失败，请重新获取".equals(ShadowToast.getTextOfLatestToast()), 10000);
		} finally {
			TestSupport.update("ALTER TABLE " + table + "_off RENAME TO " + table);
		}
		// The first call closes the group left open by the failed tap, and the second opens it
		// again, which starts a new fetch.
		openGroup(list, group);
		openGroup(list, group);
	}

	/** taps a row as it stands, without running the main looper (so no fetch result lands) */
	private static void click(ExpandableListView list, View row) {
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
	}

	/**
	 * Finds the row showing the number, taps it as a real item click, and returns the Intent the
	 * screen started.
	 */
	private static Intent dial(Activity a, ExpandableListView list, String phone) {
		View row = Views.row(list, phone);
		assertNotNull(phone, row);
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void teacherPhoneBookListsClassTeachersAndDials() {
		PhoneBookActivity a = Robolectric.buildActivity(PhoneBookActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expandlist_contact);
		// Class groups arrive asynchronously, so the test waits for them before checking any rows.
		TestSupport.waitFor(() -> Views.row(list, "小一班") != null, 10000);
		assertNotNull(Views.row(list, "中一班"));

		openGroup(list, "小一班");
		TestSupport.waitFor(() -> Views.row(list, "李老师") != null, 10000);
		View li = Views.row(list, "李老师");
		// A teacher row shows the role label and the phone number; a teacher of another class is
		// absent until that class is opened.
		assertNotNull(Views.text(li, "主班老师"));
		assertNotNull(Views.text(li, "13800000002"));
		assertNotNull(Views.text(Views.row(list, "张老师"), "配班老师"));
		assertNull(Views.row(list, "赵老师"));

		// Tapping a teacher's number starts ACTION_CALL with the data "tel:" followed by the
		// number.
		Intent call = dial(a, list, "13800000003");
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000003", call.getData().toString());

		// the other class: only one group stays open
		openGroup(list, "中一班");
		// Opening the second class closes the first, so its teachers' rows are gone.
		TestSupport.waitFor(() -> Views.row(list, "赵老师") != null, 10000);
		assertNull(Views.row(list, "李老师"));
	}

	@Test
	public void parentPhoneBookListsChildrenOfTheChosenClassAndDialsFamily() {
		PhoneBookParActivity a = Robolectric.buildActivity(PhoneBookParActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expandlist_contact);
		Spinner spinner = (Spinner) a.findViewById(R.id.gradeclass);
		// the first class is chosen when the classes arrive
		TestSupport.waitFor(() -> Views.row(list, "张小明的家长") != null, 10000);
		// The spinner selects the first class once the classes load, and that class's children are
		// listed without any tap.
		assertEquals("小一班", spinner.getSelectedItem().toString());
		assertNotNull(Views.row(list, "刘小红的家长"));

		openGroup(list, "张小明的家长");
		TestSupport.waitFor(() -> Views.row(list, "张大明") != null, 10000);
		assertNotNull(Views.text(Views.row(list, "张大明"), "爸爸"));
		assertNotNull(Views.text(Views.row(list, "周丽"), "妈妈"));
		Intent call = dial(a, list, "13900000011");
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000011", call.getData().toString());

		// Selecting another class by its label replaces the child list with that class's children.
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).toString().equals("中一班"))
				spinner.setSelection(i);
		TestSupport.waitFor(() -> Views.row(list, "陈小华的家长") != null, 10000);
		assertNull(Views.row(list, "张小明的家长"));
		openGroup(list, "陈小华的家长");
		TestSupport.waitFor(() -> Views.row(list, "陈建国") != null, 10000);
		assertNotNull(Views.text(Views.row(list, "陈建国"), "爷爷"));
	}

	/** taps both groups before either fetch returns: each keeps its own; a failed fetch says so and is made again */
	@Test
	public void teachersLandInTheClassTheyWereFetchedForAndAFailedFetchIsRetried() {
		PhoneBookActivity a = Robolectric.buildActivity(PhoneBookActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expandlist_contact);
		TestSupport.waitFor(() -> Views.row(list, "中一班") != null, 10000);
		View small = Views.row(list, "小一班"), middle = Views.row(list, "中一班");
		// Both groups are tapped before the looper runs, so two fetches are pending together; the
		// wait checks that group 0 ends with two teachers and group 1 with one.
		click(list, small);
		click(list, middle);
		ExpandableListAdapter teachers = list.getExpandableListAdapter();
		TestSupport.waitFor(() -> teachers.getChildrenCount(0) == 2 && teachers.getChildrenCount(1) == 1, 10000);
		assertNotNull(Views.row(list, "赵老师"));

		// A fresh screen is used so the failure case starts with no group open.
		a = Robolectric.buildActivity(PhoneBookActivity.class).setup().get();
		ExpandableListView again = (ExpandableListView) a.findViewById(R.id.expandlist_contact);
		TestSupport.waitFor(() -> Views.row(again, "小一班") != null, 10000);
		failThenReopen(again, "小一班", "class_emp");
		TestSupport.waitFor(() -> Views.row(again, "李老师") != null, 10000);
	}

	/** family fetches land in the child they were made for, not in another class's child nor in a later tap's */
	@Test
	public void familiesLandInTheChildTheyWereFetchedForAndAFailedFetchIsRetried() {
		PhoneBookParActivity a = Robolectric.buildActivity(PhoneBookParActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expandlist_contact);
		Spinner spinner = (Spinner) a.findViewById(R.id.gradeclass);
		TestSupport.waitFor(() -> Views.row(list, "张小明的家长") != null, 10000);
		ExpandableListAdapter families = list.getExpandableListAdapter();
		// another class chosen, then a child of the class still shown tapped before the new children arrive
		View zhang = Views.row(list, "张小明的家长");
		// The listener is called directly with position 1, then a child row of the class still
		// shown is tapped before the new children arrive; that fetch must not fill a child of the
		// new class.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
		click(list, zhang);
		TestSupport.waitFor(() -> Views.row(list, "吴小雨的家长") != null, 10000);
		// Two children of the new class are tapped back to back, and each must end up with exactly
		// one family member.
		click(list, Views.row(list, "陈小华的家长"));
		click(list, Views.row(list, "吴小雨的家长"));
		TestSupport.waitFor(() -> families.getChildrenCount(0) == 1 && families.getChildrenCount(1) == 1, 10000);
		assertNotNull(Views.row(list, "吴芳"));

		// Returning to class 0 reloads its children, which are then used for the failed-fetch
		// case.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 0, 0);
		TestSupport.waitFor(() -> Views.row(list, "张小明的家长") != null, 10000);
		failThenReopen(list, "张小明的家长", "FamilyMember");
		TestSupport.waitFor(() -> Views.row(list, "张大明") != null, 10000);
	}
}
