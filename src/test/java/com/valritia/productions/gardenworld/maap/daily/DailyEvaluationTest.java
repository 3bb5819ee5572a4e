/*
 * Tests the daily evaluation screens for class GC01. start logs in, sets GC01 as the current class
 * on the application and deletes child CH01's evaluations, so CH01 begins unevaluated. childList
 * opens the two-per-row child list and waits for its rows. record opens a child's record screen
 * and keeps laying it out until its question rows exist. option finds a radio button by its
 * question's text and its own text. The stored helpers read EduCommentInstance rows for today, so
 * the screens' state can be compared with what was saved.
 */
package com.valritia.productions.gardenworld.maap.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maap.ui.activity.ChildDailyRecordActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.DailyEvaluationChildListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** 宝宝一天：班级小孩列表与一个小孩当天的评价（分类、问题、选项、综合评价） */
@RunWith(RobolectricTestRunner.class)
public class DailyEvaluationTest {

	/**
	 * Today in the yyyy-MM-dd form the day column holds, as the stored queries compare it.
	 */
	private final String today = Screen.day(0, "yyyy-MM-dd");

	@Before
	public void start() {
		TestSupport.login();
		// the current class, as ClassFragment sets it
		((BaseApplication) RuntimeEnvironment.getApplication()).setGradeClass(new GradeClassItem("GC01", "小一班"));
		// Only CH01's rows are removed; the other GC01 child keeps its rows and so still shows as
		// evaluated.
		TestSupport.update("DELETE FROM EduCommentInstance WHERE childid = 'CH01'");
	}

	private static DailyEvaluationChildListActivity childList() {
		DailyEvaluationChildListActivity a = Robolectric.buildActivity(DailyEvaluationChildListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list_childlist);
		// Rows come from an asynchronous load, so the adapter count is polled; the window is then
		// laid out because getChildAt returns row views only after a layout pass.
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 0, Screen.WAIT);
		Screen.layout(list);
		return a;
	}

	/** the record screen as the child list opens it, loaded */
	private static ChildDailyRecordActivity record(Intent intent) {
		ChildDailyRecordActivity r = Robolectric.buildActivity(ChildDailyRecordActivity.class, intent).setup().get();
		View list = r.findViewById(R.id.listview_comment);
		// The 哭闹 option is searched first; while it is missing, layout lays the window out and
		// returns false, so every poll both checks and forces another layout until the rows exist.
		TestSupport.waitFor(() -> Screen.find(list, RadioButton.class, "哭闹") != null || layout(list), Screen.WAIT);
		return r;
	}

	/**
	 * Returns false on purpose so it can follow a failed check inside an || and lay the window out
	 * as a side effect without ending the wait.
	 */
	private static boolean layout(View v) {
		Screen.layout(v);
		return false;
	}

	private static Intent recordIntent(String childId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChildDailyRecordActivity.class);
		intent.putExtra("childid", childId);
		intent.putExtra("gcid", "GC01");
		return intent;
	}

	/** the option button with this text in the row of this question */
	private static RadioButton option(Activity a, String question, String option) {
		// The question's TextView parent is taken as its row and the option is searched only
		// inside it, since option texts such as 很好 appear under more than one question.
		View row = (View) Screen.find(a.findViewById(R.id.listview_comment), android.widget.TextView.class, question).getParent();
		return Screen.find(row, RadioButton.class, option);
	}

	@Test
	public void childrenTwoToARowAndAnEvaluatedChildIsMarked() {
		DailyEvaluationChildListActivity a = childList();
		// Each row holds two children, left and right, so the first row shows GC01's first two
		// children.
		View row = ((ListView) a.findViewById(R.id.list_childlist)).getChildAt(0);
		assertEquals("张小明", Screen.text(row, R.id.left_child_name));
		assertEquals("未评价", Screen.text(row, R.id.left_child_isevalu));
		assertEquals("刘小红", Screen.text(row, R.id.right_child_name));
		assertEquals("已评价", Screen.text(row, R.id.right_child_isevalu));

		row.findViewById(R.id.left_child).performClick();
		// The tap's intent is read from the shadow and then used to build the record screen by
		// hand, with the same childid and gcid extras.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ChildDailyRecordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("CH01", next.getStringExtra("childid"));
		assertEquals("GC01", next.getStringExtra("gcid"));

		ChildDailyRecordActivity r = record(next);
		option(r, "吃饭", "一般").performClick();
		r.findViewById(R.id.tvSave).performClick();
		TestSupport.waitFor(r::isFinishing, Screen.WAIT);
		// Saving finishes the record screen with RESULT_OK. The list only re-marks the row once
		// receiveResult hands that result to it, and the same row view then shows the left child
		// as evaluated.
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		shadowOf(a).receiveResult(next, Activity.RESULT_OK, null);
		assertEquals("已评价", Screen.text(row, R.id.left_child_isevalu));

		// the stand-in now reports the child as evaluated today
		View again = ((ListView) childList().findViewById(R.id.list_childlist)).getChildAt(0);
		// A newly built list reads the saved state again, so the mark is shown on a fresh row view
		// as well as on the old one.
		assertEquals("已评价", Screen.text(again, R.id.left_child_isevalu));
	}

	@Test
	public void choicesAndCommentAreStoredAndShownAgain() {
		ChildDailyRecordActivity r = record(recordIntent("CH01"));
		View list = r.findViewById(R.id.listview_comment);
		// categories with their questions and options
		assertEquals(List.of("生活", "学习", "情绪"), Screen.texts(list, R.id.comment_catename));
		assertEquals(List.of("吃饭", "午睡", "课堂表现", "心情"), Screen.texts(list, R.id.comment_questionname));
		assertNotNull(option(r, "心情", "哭闹"));

		// Two of the four questions are answered and a comment typed: 2 option rows + 1 comment
		// row = the 3 rows checked below, so unanswered questions store nothing.
		option(r, "吃饭", "很好").performClick();
		option(r, "心情", "平静").performClick();
		((EditText) r.findViewById(R.id.content)).setText("午饭吃得很香");
		r.findViewById(R.id.tvSave).performClick();
		TestSupport.waitFor(r::isFinishing, Screen.WAIT);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(3, stored().size());
		assertEquals("很好", stored("吃饭"));
		assertEquals("平静", stored("心情"));
		// The free-text comment is stored as a row of its own under the question name
		// ComprehensiveEvaluation.
		assertEquals("午饭吃得很香", stored("ComprehensiveEvaluation"));

		// reopened: the choices and the comment; a changed choice updates its row
		r = record(recordIntent("CH01"));
		// Reopening reads the rows back: both choices are checked, while 午睡's option of the same
		// name stays unchecked.
		assertTrue(option(r, "吃饭", "很好").isChecked());
		assertTrue(option(r, "心情", "平静").isChecked());
		assertFalse(option(r, "午睡", "很好").isChecked());
		assertEquals("午饭吃得很香", ((EditText) r.findViewById(R.id.content)).getText().toString());
		option(r, "吃饭", "挑食").performClick();
		r.findViewById(R.id.tvSave).performClick();
		TestSupport.waitFor(r::isFinishing, Screen.WAIT);
		// Still three rows after changing one choice: 吃饭's row is updated in place, not added
		// again, and the comment row is kept.
		assertEquals(3, stored().size());
		assertEquals("挑食", stored("吃饭"));
		assertEquals("午饭吃得很香", stored("ComprehensiveEvaluation"));
	}

	@Test
	public void savingWithNothingChosenIsRefused() {
		ChildDailyRecordActivity r = record(recordIntent("CH01"));
		// Nothing chosen and no comment: save shows a toast, the screen stays open and no row is
		// written.
		r.findViewById(R.id.tvSave).performClick();
		assertEquals("请选择数据后再保存!", ShadowToast.getTextOfLatestToast());
		assertFalse(r.isFinishing());
		assertEquals(0, stored().size());
	}

	/** the odd last row's view, reused for a row of two, shows its right-hand child again */
	@Test
	public void aReusedRowShowsItsRightChild() {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		// Class GC-ODD gets exactly one child, so its only row has no right-hand child and hides
		// that half.
		TestSupport.update("INSERT INTO Child (child_id, child_name, gc_id) VALUES ('CH-ODD', '单单', 'GC-ODD')");
		try {
			app.setGradeClass(new GradeClassItem("GC-ODD", "单班"));
			View odd = ((ListView) childList().findViewById(R.id.list_childlist)).getChildAt(0);
			assertEquals(View.GONE, odd.findViewById(R.id.right_child_name).getVisibility());
			app.setGradeClass(new GradeClassItem("GC01", "小一班"));
			ListView list = (ListView) childList().findViewById(R.id.list_childlist);
			// The odd row's view is passed as convertView for GC01's first row, which has two
			// children; the adapter must make the right half visible again and fill it.
			View row = list.getAdapter().getView(0, odd, list);
			assertEquals(View.VISIBLE, row.findViewById(R.id.right_child_name).getVisibility());
			assertEquals("刘小红", Screen.text(row, R.id.right_child_name));
		} finally {
			// Runs even when an assertion fails, so the extra child never stays in the Child table
			// for later tests.
			TestSupport.update("DELETE FROM Child WHERE child_id = 'CH-ODD'");
		}
	}

	@Test
	public void aClassWithoutChildrenSaysSo() {
		((BaseApplication) RuntimeEnvironment.getApplication()).setGradeClass(new GradeClassItem("GC-EMPTY", "空班"));
		DailyEvaluationChildListActivity a = Robolectric.buildActivity(DailyEvaluationChildListActivity.class).setup().get();
		// GC-EMPTY has no children; the list shows this toast once the empty answer arrives, so
		// the test waits for the toast before checking the count is zero.
		TestSupport.waitFor(() -> "未查询到数据".equals(ShadowToast.getTextOfLatestToast()), Screen.WAIT);
		assertEquals(0, ((ListView) a.findViewById(R.id.list_childlist)).getAdapter().getCount());
	}

	private List<Map<String, Object>> stored() {
		// All of CH01's rows in GC01 for today; "day" is quoted in the SQL here and in the query
		// below.
		return TestSupport.query("SELECT * FROM EduCommentInstance WHERE childid = 'CH01' AND gcid = 'GC01' AND \"day\" = ?", today);
	}

	private Object stored(String question) {
		// The optionsname column of CH01's row for one question today.
		return TestSupport.scalar("SELECT optionsname FROM EduCommentInstance WHERE childid = 'CH01' AND questionname = ? AND \"day\" = ?",
				question, today);
	}
}
