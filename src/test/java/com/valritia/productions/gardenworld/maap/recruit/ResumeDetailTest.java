/*
 * Drives the resume detail screen, whose two tabs split resumes by state and can be narrowed to
 * one post through a picker dialog. Like the registration tests, each test builds the activity,
 * reaches each tab's ListView through RecruitScreens, and waits for background loads with
 * TestSupport.waitFor. Later tests hold AsyncTasks in a list to overlap reloads with touches, and
 * post EventBus events to fragments that have not started. setUp reseeds the post and resume
 * tables before each test.
 */
package com.valritia.productions.gardenworld.maap.recruit;

import static com.valritia.productions.gardenworld.maap.recruit.RecruitScreens.rows;
import static com.valritia.productions.gardenworld.maap.recruit.RecruitScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.activity.ResumeDetailActivity;
import com.valritia.productions.gardenworld.maap.ui.fragment.FragmentResumeHaveContact;
import com.valritia.productions.gardenworld.maap.ui.fragment.FragmentResumeNoContact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.simple.eventbus.EventBus;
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
public class ResumeDetailTest {

	@Before
	public void setUp() {
		TestSupport.start();
		TestSupport.update("DELETE FROM ad_recruit_post");
		// Two posts, so the picker lists three items: 全部 first, then the posts in order.
		TestSupport.update("INSERT INTO ad_recruit_post (id, name, note) VALUES ('PO01', '主班老师', '有教师资格证'), ('PO02', '保育员', '持健康证')");
		TestSupport.update("DELETE FROM ad_recruit_resume");
		// RS01 (state NULL) and RS02 (state 0) fall in the not-contacted tab, and RS03 and RS04 in
		// the contacted tab.
		TestSupport.update("INSERT INTO ad_recruit_resume (id, postId, postName, name, sex, age, phone, state, \"date\") VALUES "
				+ "('RS01', 'PO01', '主班老师', '陈静', 0, '26', '13600000001', NULL, '2015-06-01 08:00:00'),"
				+ "('RS02', 'PO02', '保育员', '刘芳', 0, '35', '13600000002', 0, '2015-06-02 08:00:00'),"
				+ "('RS03', 'PO01', '主班老师', '王磊', 1, '28', '13600000003', 1, '2015-05-30 08:00:00'),"
				+ "('RS04', 'PO02', '保育员', '张敏', 0, '40', '13600000004', 1, '2015-05-31 08:00:00')");
	}

	/**
	 * Opens the post picker and clicks one of its items. Item 0 is 全部 and item 1 is 主班老师, as the
	 * first test shows.
	 */
	private static void pickPost(ResumeDetailActivity a, int item) {
		a.findViewById(R.id.btnPostName).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void tabsFilteredByPostMarkContactedAndDelete() {
		ActivityController<ResumeDetailActivity> c = Robolectric.buildActivity(ResumeDetailActivity.class).setup();
		ResumeDetailActivity a = c.get();
		assertEquals("简历", text(a.getWindow().getDecorView(), R.id.tvTitle));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layPostName).getVisibility());
		ListView noContact = (ListView) RecruitScreens.tab(a, 0).getView().findViewById(R.id.ContactListview);
		ListView contacted = (ListView) RecruitScreens.tab(a, 1).getView().findViewById(R.id.ContactListview);
		TestSupport.waitFor(() -> rows(noContact).size() == 2 && rows(contacted).size() == 2, 10000);
		// Each row reads 岗位： post, name, sex word, age with 岁, then 电话： and the phone.
		assertEquals(Arrays.asList("岗位： 主班老师 陈静 女 26 岁 电话： 13600000001", "岗位： 保育员 刘芳 女 35 岁 电话： 13600000002"),
				rows(noContact));
		assertEquals(Arrays.asList("岗位： 主班老师 王磊 男 28 岁 电话： 13600000003", "岗位： 保育员 张敏 女 40 岁 电话： 13600000004"),
				rows(contacted));

		// the post filter: 全部, then each post
		a.findViewById(R.id.btnPostName).performClick();
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The button takes the chosen post's name as its label.
		assertEquals("主班老师", ((android.widget.Button) a.findViewById(R.id.btnPostName)).getText().toString());
		// Filtering to 主班老师 leaves RS01 in the first tab and RS03 in the second.
		TestSupport.waitFor(() -> rows(noContact).size() == 1 && rows(contacted).size() == 1, 10000);
		assertEquals("岗位： 主班老师 陈静 女 26 岁 电话： 13600000001", rows(noContact).get(0));
		assertEquals("岗位： 主班老师 王磊 男 28 岁 电话： 13600000003", rows(contacted).get(0));

		// mark 陈静 contacted: both tabs reload under the filter
		RecruitScreens.row(noContact, 0).findViewById(R.id.btnHaveContact).performClick();
		RecruitScreens.confirm();
		// Under the filter, marking RS01 empties the first tab and brings the contacted tab to two
		// rows, RS03 and RS01.
		TestSupport.waitFor(() -> rows(noContact).isEmpty() && rows(contacted).size() == 2, 10000);
		assertEquals(1, TestSupport.scalar("SELECT state FROM ad_recruit_resume WHERE id = 'RS01'"));

		// delete 王磊
		RecruitScreens.row(contacted, 0).findViewById(R.id.btnDelRegistration).performClick();
		RecruitScreens.confirm();
		// Deleting 王磊 at row 0 leaves only 陈静 in the filtered contacted list.
		TestSupport.waitFor(() -> rows(contacted).size() == 1, 10000);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("岗位： 主班老师 陈静 女 26 岁 电话： 13600000001", rows(contacted).get(0));
		assertEquals(0L, TestSupport.scalar("SELECT COUNT(*) FROM ad_recruit_resume WHERE id = 'RS03'"));

		// back to 全部
		pickPost(a, 0);
		// With the filter off, the first tab holds only RS02, and the contacted tab holds RS01 and
		// RS04.
		TestSupport.waitFor(() -> rows(noContact).size() == 1 && rows(contacted).size() == 2, 10000);
		assertEquals("岗位： 保育员 刘芳 女 35 岁 电话： 13600000002", rows(noContact).get(0));
		c.pause().stop().destroy();
	}

	/** buttons act on the resume their row showed, though other rows were drawn before the task ran */
	@Test
	public void rowButtonsTakeTheResumeOfTheirRow() {
		ActivityController<ResumeDetailActivity> c = Robolectric.buildActivity(ResumeDetailActivity.class).setup();
		ListView noContact = (ListView) RecruitScreens.tab(c.get(), 0).getView().findViewById(R.id.ContactListview);
		ListView contacted = (ListView) RecruitScreens.tab(c.get(), 1).getView().findViewById(R.id.ContactListview);
		TestSupport.waitFor(() -> rows(noContact).size() == 2 && rows(contacted).size() == 2, 10000);
		RecruitScreens.actWhileOtherRowsAreDrawn(noContact, contacted);
		// After the actions, only RS01 and RS04 remain, both contacted.
		assertEquals("RS01 1,RS04 1", TestSupport.scalar("SELECT LISTAGG(id || ' ' || state, ',') WITHIN GROUP (ORDER BY id) FROM ad_recruit_resume"));
		c.pause().stop().destroy();
	}

	/** a reload empties the rows and tells the list at once (a touch on a row shown before reads no removed row); overlapping reloads show each row once */
	@Test
	public void reloadsKeepTheListInStep() {
		ActivityController<ResumeDetailActivity> c = Robolectric.buildActivity(ResumeDetailActivity.class).setup();
		ListView noContact = (ListView) RecruitScreens.tab(c.get(), 0).getView().findViewById(R.id.ContactListview);
		ListView contacted = (ListView) RecruitScreens.tab(c.get(), 1).getView().findViewById(R.id.ContactListview);
		TestSupport.waitFor(() -> rows(noContact).size() == 2 && rows(contacted).size() == 2, 10000);
		List<Runnable> tasks = new ArrayList<Runnable>();
		// Queued AsyncTasks are collected instead of run, so the three reloads below stay pending
		// while the lists are touched.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		((FragmentResumeNoContact) RecruitScreens.tab(c.get(), 0)).onRefresh();
		((FragmentResumeHaveContact) RecruitScreens.tab(c.get(), 1)).onRefresh();
		((FragmentResumeHaveContact) RecruitScreens.tab(c.get(), 1)).onRefresh();
		for (ListView list : new ListView[] { noContact, contacted }) {
			// Touches the child showing list position 2, one pixel inside its top-left corner.
			// That row was drawn before the pending reloads cleared the data.
			View second = list.getChildAt(2 - list.getFirstVisiblePosition());
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, second.getLeft() + 1, second.getTop() + 1, 0));
		}
		// Runs the held tasks in the order they were queued. The main looper is then idled so
		// their results reach the lists.
		tasks.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rows(noContact).size());
		// Two overlapping reloads of the contacted tab still show each resume once: 2 rows, not 4.
		assertEquals(2, rows(contacted).size());
		c.pause().stop().destroy();
	}

	/** a resume without sex is listed; post events before the tabs start reload nothing */
	@Test
	public void aResumeWithoutSexAndEarlyEvents() {
		// Both fragments are built before the activity, so the events posted later can reach tab
		// fragments that have not started. The finally block unregisters them.
		FragmentResumeNoContact early = new FragmentResumeNoContact();
		FragmentResumeHaveContact early2 = new FragmentResumeHaveContact();
		TestSupport.update("ALTER TABLE ad_recruit_resume ALTER COLUMN sex SET NULL");
		try {
			// Clearing sex on RS02 and RS04 puts one sexless resume in each tab.
			TestSupport.update("UPDATE ad_recruit_resume SET sex = NULL WHERE id IN ('RS02', 'RS04')");
			ActivityController<ResumeDetailActivity> c = Robolectric.buildActivity(ResumeDetailActivity.class).setup();
			ListView noContact = (ListView) RecruitScreens.tab(c.get(), 0).getView().findViewById(R.id.ContactListview);
			ListView contacted = (ListView) RecruitScreens.tab(c.get(), 1).getView().findViewById(R.id.ContactListview);
			TestSupport.waitFor(() -> rows(noContact).size() == 2 && rows(contacted).size() == 2, 10000);
			// An empty sex word leaves two spaces between the name and the age.
			assertEquals("岗位： 保育员 刘芳  35 岁 电话： 13600000002", rows(noContact).get(1));
			EventBus.getDefault().post(1);
			// An Integer event and a PostId event, the two event types the not-yet-started
			// fragments could receive. Idling the looper delivers both, and the test only requires
			// that nothing fails.
			EventBus.getDefault().post(c.get().new PostId("全部"));
			shadowOf(Looper.getMainLooper()).idle();
			c.pause().stop().destroy();
		} finally {
			EventBus.getDefault().unregister(early);
			EventBus.getDefault().unregister(early2);
			// NULL sex is reset to 0 before NOT NULL is restored, since the constraint cannot be
			// added while NULLs remain.
			TestSupport.update("UPDATE ad_recruit_resume SET sex = 0 WHERE sex IS NULL");
			TestSupport.update("ALTER TABLE ad_recruit_resume ALTER COLUMN sex SET NOT NULL");
		}
	}
}
