/*
 * Tests the worker-recruiting list screen and its post edit screen. setUp leaves two posts and
 * three resumes, opens the list screen, and waits until both post rows are drawn and the resume
 * total shows 3, so each test starts from a loaded list held in c, a and list. A row is selected
 * by clicking through the ListView at position row+1, because a header row sits ahead of the data
 * rows. Edit, delete and share act on the selected post, and ask for a selection otherwise. The
 * delete tests check that a reload clears the selection, and that a delete removes the confirmed
 * post even when the selection changes before its task runs; for this they hold AsyncTasks in a
 * list and run them by hand.
 */
package com.valritia.productions.gardenworld.maap.recruit;

import static com.valritia.productions.gardenworld.maap.recruit.RecruitScreens.rows;
import static com.valritia.productions.gardenworld.maap.recruit.RecruitScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.common.Base64Util;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.ui.activity.RecruitWorkersActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.RecruitWorkersEditActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ResumeDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecruitWorkersTest {

	/**
	 * Set afresh in setUp for each test, and destroyed at the end of each test.
	 */
	private ActivityController<RecruitWorkersActivity> c;
	private RecruitWorkersActivity a;
	private ListView list;

	@Before
	public void setUp() {
		TestSupport.start();
		BaseApplication.setUniqueId("NK-UNIQUE-001");
		TestSupport.update("DELETE FROM ad_recruit_post");
		TestSupport.update("INSERT INTO ad_recruit_post (id, name, note) VALUES ('PO01', '主班老师', '有教师资格证'), ('PO02', '保育员', '持健康证')");
		TestSupport.update("DELETE FROM ad_recruit_resume");
		// Three resumes with states NULL, 0 and 1: the screen shows 3 in total and 2 new.
		TestSupport.update("INSERT INTO ad_recruit_resume (id, postId, postName, name, sex, age, phone, state) VALUES "
				+ "('RS01', 'PO01', '主班老师', '陈静', 0, '26', '13600000001', NULL), ('RS02', 'PO02', '保育员', '刘芳', 0, '35', '13600000002', 0),"
				+ "('RS03', 'PO01', '主班老师', '王磊', 1, '28', '13600000003', 1)");
		c = Robolectric.buildActivity(RecruitWorkersActivity.class).setup();
		a = c.get();
		list = (ListView) a.findViewById(R.id.recruitWorkersList);
		// Posts and counts arrive asynchronously; both conditions must hold before a test starts.
		TestSupport.waitFor(() -> rows(list).size() == 2 && "总简历：3".equals(text(a.getWindow().getDecorView(), R.id.textTotalResume)), 10000);
	}

	/**
	 * The view comes from the data adapter. Position and id are row+1 because the header takes
	 * position 0, so select(0) picks PO01 and select(1) picks PO02.
	 */
	private void select(int row) {
		list.performItemClick(RecruitScreens.row(list, row), row + 1, row + 1);
	}

	/** the edit screen's RESULT_OK reaches the list screen */
	private void returnOk(Intent started) {
		// Delivers the result as though the edit screen had finished with RESULT_OK and no data;
		// this makes the list reload.
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, null);
	}

	@Test
	public void listsPostsAndCountsSharesAndDeletesTheSelectedPost() {
		// Each row reads as the post name and note joined by a space.
		assertEquals(Arrays.asList("主班老师 有教师资格证", "保育员 持健康证"), rows(list));
		assertEquals("新简历：2", text(a.getWindow().getDecorView(), R.id.textNewResume));

		// nothing selected: edit, delete and share ask for a selection
		for (int id : new int[] { R.id.imageEditRecruit, R.id.imageDelRecruit, R.id.imageShareRecruit }) {
			// Reset so each button is checked against its own toast, not one left over from the
			// previous button.
			ShadowToast.reset();
			a.findViewById(id).performClick();
			assertEquals("请先选择招聘信息", ShadowToast.getTextOfLatestToast());
		}

		select(1);
		a.findViewById(R.id.imageShareRecruit).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		// With PO02 selected, the share link carries the Base64 id and postid=PO02.
		assertTrue(shadowOf(share).getMessage().toString().contains(Constants.PSSHOST
				+ "/static/html/md/recruit/Post.htm?ouid=" + Base64Util.encode("NK-UNIQUE-001") + "&postid=PO02"));

		a.findViewById(R.id.imageDelRecruit).performClick();
		RecruitScreens.confirm();
		// The delete runs as a task, so the test waits for the reloaded list before checking the
		// toast and the table.
		TestSupport.waitFor(() -> rows(list).size() == 1, 10000);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("主班老师 有教师资格证"), rows(list));
		assertEquals(0L, TestSupport.scalar("SELECT COUNT(*) FROM ad_recruit_post WHERE id = 'PO02'"));

		a.findViewById(R.id.linearResumeDetail).performClick();
		assertEquals(ResumeDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		c.pause().stop().destroy();
	}

	@Test
	public void editsTheSelectedPostAndAddsANewOne() {
		select(0);
		a.findViewById(R.id.imageEditRecruit).performClick();
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		// Editing passes the selected post's id, and the edit screen fills both fields from it.
		assertEquals("PO01", intent.getStringExtra("id"));
		ActivityController<RecruitWorkersEditActivity> ec = Robolectric.buildActivity(RecruitWorkersEditActivity.class, intent).setup();
		RecruitWorkersEditActivity edit = ec.get();
		EditText name = (EditText) edit.findViewById(R.id.editPostName);
		EditText note = (EditText) edit.findViewById(R.id.editPostDescription);
		assertEquals("主班老师", name.getText().toString());
		assertEquals("有教师资格证", note.getText().toString());
		name.setText("主班教师");
		note.setText("学前教育专业");
		edit.findViewById(R.id.btnOk).performClick();
		TestSupport.waitFor(edit::isFinishing, 10000);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		returnOk(intent);
		// The list reloads only once the result is delivered, so the wait follows returnOk.
		TestSupport.waitFor(() -> rows(list).contains("主班教师 学前教育专业"), 10000);
		ec.pause().stop().destroy();

		// add: no extras; an empty name is refused
		a.findViewById(R.id.layNewmail).performClick();
		intent = shadowOf(a).getNextStartedActivityForResult().intent;
		// Adding starts the edit screen with no extras, so it opens empty.
		assertNull(intent.getExtras());
		ec = Robolectric.buildActivity(RecruitWorkersEditActivity.class, intent).setup();
		RecruitWorkersEditActivity add = ec.get();
		add.findViewById(R.id.btnOk).performClick();
		// A save with an empty name is refused and the screen stays open.
		assertEquals("岗位名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(R.id.editPostName)).setText("厨师");
		((EditText) add.findViewById(R.id.editPostDescription)).setText("有厨师证");
		add.findViewById(R.id.btnOk).performClick();
		TestSupport.waitFor(add::isFinishing, 10000);
		assertEquals("有厨师证", TestSupport.scalar("SELECT note FROM ad_recruit_post WHERE name = '厨师'"));
		returnOk(intent);
		// The new post appears as a third row after the reload.
		TestSupport.waitFor(() -> rows(list).size() == 3, 10000);
		assertTrue(rows(list).contains("厨师 有厨师证"));
		ec.pause().stop().destroy();
		c.pause().stop().destroy();
	}

	/** after a delete the list is reloaded: no row stays selected (the old index named another post, or none) */
	@Test
	public void noPostStaysSelectedAfterADelete() {
		select(0);
		// After the reload the remaining post sits at index 0, so a stale index would still select
		// it; the toast proves it does not.
		a.findViewById(R.id.imageDelRecruit).performClick();
		RecruitScreens.confirm();
		TestSupport.waitFor(() -> rows(list).size() == 1, 10000);
		ShadowToast.reset();
		a.findViewById(R.id.imageEditRecruit).performClick();
		assertEquals("请先选择招聘信息", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// the footer row under the last post selects nothing either
		list.performItemClick(null, 2, 0);
		a.findViewById(R.id.imageDelRecruit).performClick();
		assertEquals("请先选择招聘信息", ShadowToast.getTextOfLatestToast());
		// The refused delete left the one remaining post in place.
		assertEquals(1L, TestSupport.scalar("SELECT COUNT(*) FROM ad_recruit_post"));
		c.pause().stop().destroy();
	}

	/** the post confirmed is deleted though another row is tapped before the task runs; the last one deleted leaves no row */
	@Test
	public void deletesThePostConfirmedAndTheLastLeavesNoRow() {
		List<Runnable> tasks = new ArrayList<Runnable>();
		// From here, every AsyncTask the screen starts is queued in tasks instead of running.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		select(1);
		a.findViewById(R.id.imageDelRecruit).performClick();
		RecruitScreens.confirm();
		// The selection moves to PO01 after PO02's delete is confirmed but before its task runs.
		select(0);
		// Held tasks are no longer collected, so the reload that follows the delete runs normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		tasks.get(0).run();
		TestSupport.waitFor(() -> rows(list).size() == 1, 10000);
		// Only PO01 remains, so the confirmed post was deleted, not the one selected later.
		assertEquals(Arrays.asList("主班老师 有教师资格证"), rows(list));
		select(0);
		a.findViewById(R.id.imageDelRecruit).performClick();
		RecruitScreens.confirm();
		// Deleting the last post leaves the list with no data rows.
		TestSupport.waitFor(() -> rows(list).isEmpty(), 10000);
		c.pause().stop().destroy();
	}
}
