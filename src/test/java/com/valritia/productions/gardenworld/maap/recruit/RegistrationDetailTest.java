/*
 * Drives the registration detail screen against a seeded ad_recruit table. It checks that the two
 * tabs split records by state, and that marking a row contacted or deleting it changes both the
 * table and the tabs. It also checks that a row's buttons act on the record that row displayed.
 * Each test builds the activity, finds each tab's ListView through RecruitScreens, and then polls
 * with TestSupport.waitFor, because the lists fill in the background. The table is shared state,
 * so setUp rewrites it before every test, and the last test alters a column and restores it in a
 * finally block.
 */
package com.valritia.productions.gardenworld.maap.recruit;

import static com.valritia.productions.gardenworld.maap.recruit.RecruitScreens.rows;
import static com.valritia.productions.gardenworld.maap.recruit.RecruitScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.activity.RegistrationDetailActivity;
import com.valritia.productions.gardenworld.maap.ui.fragment.FragmentRegistrationHaveContact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.simple.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RegistrationDetailTest {

	@Before
	public void setUp() {
		TestSupport.start();
		TestSupport.update("DELETE FROM ad_recruit");
		// RG01 has a NULL state and RG02 has state 0, and both appear under 未联系. RG03 has state 1
		// and appears under 已联系. So a NULL state counts as not contacted.
		TestSupport.update("INSERT INTO ad_recruit (id, name, sex, phone, birthday, state, \"date\") VALUES "
				+ "('RG01', '赵子涵', 1, '13700000001', '2012-03-05', NULL, '2015-06-01 09:00:00'),"
				+ "('RG02', '孙雨桐', 0, '13700000002', '2012-07-18', 0, '2015-06-02 10:30:00'),"
				+ "('RG03', '周浩然', 1, '13700000003', '2011-11-23', 1, '2015-05-28 15:00:00')");
	}

	@Test
	public void tabsListByStateMarkContactedMovesAndDeleteRemoves() {
		// setup() takes the activity through create, start and resume, so both tab fragments have
		// views when the next lines look them up.
		ActivityController<RegistrationDetailActivity> c = Robolectric.buildActivity(RegistrationDetailActivity.class).setup();
		RegistrationDetailActivity a = c.get();
		assertEquals("招生报名", text(a.getWindow().getDecorView(), R.id.tvTitle));
		LinearLayout tabs = (LinearLayout) a.findViewById(R.id.pagerindicator);
		assertEquals("未联系", text(tabs.getChildAt(0), R.id.tab_title));
		assertEquals("已联系", text(tabs.getChildAt(1), R.id.tab_title));
		assertEquals(View.GONE, a.findViewById(R.id.mail_new).getVisibility());

		// Tab 0 is the not-contacted list and tab 1 the contacted list. Both fragments use the
		// same list id, so the lookup must go through each fragment's own view.
		ListView noContact = (ListView) RecruitScreens.tab(a, 0).getView().findViewById(R.id.ContactListview);
		ListView contacted = (ListView) RecruitScreens.tab(a, 1).getView().findViewById(R.id.ContactListview);
		// The tabs load independently, so the wait needs both counts before the text of either
		// list is compared.
		TestSupport.waitFor(() -> rows(noContact).size() == 2 && rows(contacted).size() == 1, 10000);
		// The sex column shows as a word, 1 as 男 and 0 as 女, followed by phone and birthday.
		assertEquals(Arrays.asList("赵子涵 男 电话： 13700000001 出生日期： 2012-03-05",
				"孙雨桐 女 电话： 13700000002 出生日期： 2012-07-18"), rows(noContact));
		assertEquals(Arrays.asList("周浩然 男 电话： 13700000003 出生日期： 2011-11-23"), rows(contacted));
		// the contacted tab offers delete only
		assertEquals(View.GONE, RecruitScreens.row(contacted, 0).findViewById(R.id.btnHaveContact).getVisibility());

		// mark 赵子涵 contacted: it moves to the other tab
		RecruitScreens.row(noContact, 0).findViewById(R.id.btnHaveContact).performClick();
		// The click only opens a confirmation dialog. Nothing changes in the table until confirm
		// accepts it.
		RecruitScreens.confirm();
		// Both tabs must reload: the not-contacted count drops from 2 to 1 and the contacted count
		// rises from 1 to 2.
		TestSupport.waitFor(() -> rows(noContact).size() == 1 && rows(contacted).size() == 2, 10000);
		assertTrue(rows(noContact).get(0).startsWith("孙雨桐"));
		// 赵子涵 comes second, after 周浩然, who was already in the contacted list.
		assertTrue(rows(contacted).get(1).startsWith("赵子涵"));
		// The state is compared as the boxed int 1, while COUNT(*) below is compared with 0L.
		// assertEquals on objects does not equate Integer and Long, so each expected value matches
		// the type scalar returns for that query.
		assertEquals(1, TestSupport.scalar("SELECT state FROM ad_recruit WHERE id = 'RG01'"));

		// delete 周浩然 from the contacted tab: it is gone
		RecruitScreens.row(contacted, 0).findViewById(R.id.btnDelRegistration).performClick();
		RecruitScreens.confirm();
		TestSupport.waitFor(() -> rows(contacted).size() == 1, 10000);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(rows(contacted).get(0).startsWith("赵子涵"));
		assertEquals(0L, TestSupport.scalar("SELECT COUNT(*) FROM ad_recruit WHERE id = 'RG03'"));
		// The controller is taken through pause, stop and destroy so the fragments stop listening
		// before the next test rebuilds the activity.
		c.pause().stop().destroy();
	}

	/**
	 * Yields one string of "id state" pairs joined by commas in id order. For example, "RG01
	 * 1,RG03 1" when only those two rows remain and both have state 1.
	 */
	private static final String STATES = "SELECT LISTAGG(id || ' ' || state, ',') WITHIN GROUP (ORDER BY id) FROM ad_recruit";

	/** buttons act on the record their row showed: rows drawn before the task ran, or a reload under the open dialog */
	@Test
	public void rowButtonsTakeTheRecordOfTheirRow() {
		// A fourth contacted record gives each tab two rows before the buttons are exercised.
		TestSupport.update("INSERT INTO ad_recruit (id, name, state, \"date\") VALUES ('RG04', '吴一凡', 1, '2015-05-01 09:00:00')");
		ActivityController<RegistrationDetailActivity> c = Robolectric.buildActivity(RegistrationDetailActivity.class).setup();
		ListView noContact = (ListView) RecruitScreens.tab(c.get(), 0).getView().findViewById(R.id.ContactListview);
		ListView contacted = (ListView) RecruitScreens.tab(c.get(), 1).getView().findViewById(R.id.ContactListview);
		TestSupport.waitFor(() -> rows(noContact).size() == 2 && rows(contacted).size() == 2, 10000);
		RecruitScreens.actWhileOtherRowsAreDrawn(noContact, contacted);
		// Only RG01 and RG03 remain, both contacted: each action hit the record its row showed,
		// not whatever row was drawn in the meantime.
		assertEquals("RG01 1,RG03 1", TestSupport.scalar(STATES));

		// Passing null clears the executor override, so the AsyncTasks started from here on run on
		// their normal executor.
		ShadowPausedAsyncTask.overrideExecutor(null);
		TestSupport.waitFor(() -> rows(noContact).isEmpty() && rows(contacted).size() == 2 && rows(contacted).get(1).startsWith("赵子涵"), 10000);
		// The delete dialog opens for 周浩然 at row 0 but is left unconfirmed while the list changes
		// underneath it.
		RecruitScreens.row(contacted, 0).findViewById(R.id.btnDelRegistration).performClick();
		TestSupport.update("INSERT INTO ad_recruit (id, name, state, \"date\") VALUES ('RG05', '郑可欣', 1, '2015-05-02 09:00:00')");
		// A String event makes the contacted tab reload, which picks up RG05 and can put a
		// different record at position 0 while the dialog is still open.
		EventBus.getDefault().post("1");
		TestSupport.waitFor(() -> rows(contacted).size() == 3, 10000);
		RecruitScreens.confirm();
		TestSupport.waitFor(() -> rows(contacted).size() == 2, 10000);
		// RG03 is gone and RG05 is kept: the confirmed delete used the record shown when the
		// dialog opened, not the row now at that position.
		assertEquals("RG01 1,RG05 1", TestSupport.scalar(STATES));
		c.pause().stop().destroy();
	}

	/** a String event before the contacted tab starts reloads nothing; rows without sex are listed; the last deleted leaves no row */
	@Test
	public void anEarlyEventRowsWithoutSexAndTheLastDeleted() {
		// Built outside any activity, so the event posted next reaches a contacted-tab fragment
		// that has not started. The finally block unregisters it so it receives nothing in later
		// tests.
		FragmentRegistrationHaveContact early = new FragmentRegistrationHaveContact();
		// Lets sex hold NULL for this test only. The finally block first deletes every row with a
		// NULL sex, because restoring NOT NULL would fail while such rows exist.
		TestSupport.update("ALTER TABLE ad_recruit ALTER COLUMN sex SET NULL");
		try {
			EventBus.getDefault().post("1");
			TestSupport.update("DELETE FROM ad_recruit WHERE id = 'RG02'");
			// Leaves RG01 (state NULL, not contacted) and RG03 (contacted), one row per tab, both
			// without sex.
			TestSupport.update("UPDATE ad_recruit SET sex = NULL");
			ActivityController<RegistrationDetailActivity> c = Robolectric.buildActivity(RegistrationDetailActivity.class).setup();
			ListView noContact = (ListView) RecruitScreens.tab(c.get(), 0).getView().findViewById(R.id.ContactListview);
			ListView contacted = (ListView) RecruitScreens.tab(c.get(), 1).getView().findViewById(R.id.ContactListview);
			TestSupport.waitFor(() -> rows(noContact).size() == 1 && rows(contacted).size() == 1, 10000);
			// Deleting the only row of each tab must leave each list empty rather than showing a
			// stale row.
			RecruitScreens.row(noContact, 0).findViewById(R.id.btnDelRegistration).performClick();
			RecruitScreens.confirm();
			TestSupport.waitFor(() -> rows(noContact).isEmpty(), 10000);
			RecruitScreens.row(contacted, 0).findViewById(R.id.btnDelRegistration).performClick();
			RecruitScreens.confirm();
			TestSupport.waitFor(() -> rows(contacted).isEmpty(), 10000);
			c.pause().stop().destroy();
		} finally {
			EventBus.getDefault().unregister(early);
			TestSupport.update("DELETE FROM ad_recruit WHERE sex IS NULL");
			TestSupport.update("ALTER TABLE ad_recruit ALTER COLUMN sex SET NOT NULL");
		}
	}
}
