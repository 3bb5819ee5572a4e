/*
 * Robolectric tests for the points screen and the store screen. After login, the points screen
 * shows the user's name, total points and points for the day, plus a list of four tasks, each with
 * its reward and progress. Tapping a task starts another screen for a result. Both the points
 * screen's store action and the store screen itself report that the store is not online.
 */
package com.valritia.productions.gardenworld.maap.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.activity.CommunityCateActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.IntergralManagerActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.StoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The points screen and the store. */
@RunWith(RobolectricTestRunner.class)
public class IntergralManagerTest {

	/**
	 * Reads the text of the TextView with this id under root.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void showsThePointsAndThePrincipalsTasksAndOpensATask() {
		// TestSupport.login runs before the screen is built, and the figures asserted below are
		// the ones expected for that logged-in user.
		TestSupport.login();
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		IntergralManagerActivity a = Robolectric.buildActivity(IntergralManagerActivity.class,
				new Intent(app, IntergralManagerActivity.class)).setup().get();
		ListView tasks = (ListView) a.findViewById(R.id.list_task);
		// Waits up to 20000 ms until the list holds exactly four tasks.
		TestSupport.waitFor(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 4, 20000);
		assertEquals("王老师", text(a.findViewById(android.R.id.content), R.id.jf_name));
		assertEquals("268分", text(a.findViewById(android.R.id.content), R.id.jf_totalscore));
		assertEquals("14分", text(a.findViewById(android.R.id.content), R.id.jf_dayscore));
		// The points screen also stores the user's level on the application.
		assertEquals("3", app.getUserLeavel());
		String[][] rows = { { "每日登录", "+5积分", "已获取积分" }, { "园长交流", "+10积分", "4/10积分" },
				{ "逛校园联盟", "+5积分", "今日已获取" }, { "意见反馈", "+10积分", "0/10积分" } };
		for (int i = 0; i < rows.length; i++) {
			// getView with a null convertView builds each row fresh, so every row can be checked
			// without laying out the list.
			View row = tasks.getAdapter().getView(i, null, tasks);
			assertEquals(rows[i][0], text(row, R.id.taskname));
			assertEquals(rows[i][1], text(row, R.id.max_intergral));
			assertEquals(rows[i][2], text(row, R.id.cur_intergral));
		}

		// The third task (position 2) starts CommunityCateActivity for a result with the data
		// string INTERGRAL and request code 1.
		tasks.performItemClick(null, 2, 2);
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CommunityCateActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals("INTERGRAL", next.intent.getDataString());
		assertEquals(1, next.requestCode);

		// The store handler is called directly with a null view and only shows a toast.
		a.onInStore(null);
		assertEquals("商城未上线", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theStoreSaysItIsNotOnline() {
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class)).setup().get();
		View root = store.findViewById(android.R.id.content);
		assertEquals("商城", text(root, R.id.tvTitle));
		assertEquals("商城未上线", text(root, R.id.tvPrompt));
		// The back handler, called with a null view, finishes the store screen.
		store.onBackBtn(null);
		assertTrue(store.isFinishing());
	}
}
