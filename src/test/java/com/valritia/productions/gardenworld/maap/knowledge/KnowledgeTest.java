/*
 * Exercises the community and knowledge screens under Robolectric after a login. Each test opens a
 * category screen, waits up to twenty seconds for its list to fill, checks row texts, clicks an
 * item and follows the started intent into the next screen built from that same intent. The
 * helpers read one row through a fresh getView and set up an activity fully from an intent. The
 * last test replaces the session id before the first request to check the toast a rejected request
 * produces.
 */
package com.valritia.productions.gardenworld.maap.knowledge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.activity.CommunityActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.CommunityCateActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.HealthInfomationActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.HealthInformationFragment;
import com.valritia.productions.gardenworld.maap.ui.activity.KnowledgesearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The community (校园联盟) and the knowledge sections (育儿知识 / 宝宝识物). */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

	@Before
	public void login() {
		TestSupport.login();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * A null convertView makes the adapter bind a new view, so the row reflects the adapter's
	 * current data rather than a recycled view.
	 */
	private static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * setup runs the whole create, start and resume sequence, so the screen has sent its first
	 * request by the time it is returned.
	 */
	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void communityCategoriesOpenTheirItems() {
		CommunityCateActivity cate = open(CommunityCateActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommunityCateActivity.class));
		assertEquals("校园联盟", ((TextView) cate.findViewById(R.id.tvTitle)).getText().toString());
		AdapterView<?> ls = (AdapterView<?>) cate.findViewById(R.id.lsCate);
		// The list fills only after setup returns, so the count is polled; two categories are
		// expected and the second is checked by name.
		TestSupport.waitFor(() -> ls.getAdapter().getCount() == 2, 20000);
		assertEquals("兴趣培训", text(row(ls, 1), R.id.cate_name));

		// Clicks position 0 with no view; the started intent must carry that first category's id
		// as cateid.
		ls.performItemClick(null, 0, 0);
		// getNextStartedActivity also takes the intent off the shadow's queue, so each started
		// intent is read only once.
		Intent next = shadowOf(cate).getNextStartedActivity();
		assertEquals(CommunityActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("CC01", next.getStringExtra("cateid"));
		CommunityActivity items = open(CommunityActivity.class, next);
		AdapterView<?> lv = (AdapterView<?>) items.findViewById(R.id.listView);
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 2, 20000);
		assertEquals("欢乐谷亲子园", text(row(lv, 0), R.id.tvName));
		assertEquals("凭园卡团体票优惠", text(row(lv, 1), R.id.tvContent));
	}

	@Test
	public void categoriesOpenTheirArticlesAndSearchFindsArticles() {
		HealthInformationFragment cate = open(HealthInformationFragment.class,
				new Intent(RuntimeEnvironment.getApplication(), HealthInformationFragment.class).putExtra("tag", "yezs"));
		assertEquals("育儿知识", ((TextView) cate.findViewById(R.id.tvTitle)).getText().toString());
		AdapterView<?> grid = (AdapterView<?>) cate.findViewById(R.id.informa_cate);
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2, 20000);
		assertEquals("疾病预防", text(row(grid, 1), R.id.cate_name));

		grid.performItemClick(null, 0, 0);
		Intent next = shadowOf(cate).getNextStartedActivity();
		assertEquals(HealthInfomationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("IC01", next.getStringExtra("cateID"));
		HealthInfomationActivity articles = open(HealthInfomationActivity.class, next);
		assertEquals("饮食营养", ((TextView) articles.findViewById(R.id.tvTitle)).getText().toString());
		AdapterView<?> lv = (AdapterView<?>) articles.findViewById(R.id.listView);
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 2, 20000);
		assertEquals("多喝水的好处", text(row(lv, 0), R.id.txt_title));
		lv.performItemClick(null, 0, 0);
		// Clicking an article shows its body in an alert dialog only after a request completes, so
		// the test polls for the latest dialog instead of reading it at once.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("幼儿每天需要饮水约一升，饮料含糖多，应少喝。", shadowOf(dialog).getMessage().toString());

		cate.findViewById(R.id.layNewmail).performClick();
		next = shadowOf(cate).getNextStartedActivity();
		assertEquals(KnowledgesearchActivity.class.getName(), next.getComponent().getClassName());
		KnowledgesearchActivity search = open(KnowledgesearchActivity.class, next);
		// A search with an empty keyword is refused with a toast and never fills the list.
		search.findViewById(R.id.imgbSearch).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.etContent)).setText("感冒");
		search.findViewById(R.id.imgbSearch).performClick();
		AdapterView<?> found = (AdapterView<?>) search.findViewById(R.id.listView);
		TestSupport.waitFor(() -> found.getAdapter().getCount() == 1, 20000);
		assertEquals("春季预防感冒", text(row(found, 0), R.id.txt_title));
	}

	@Test
	public void anExpiredSessionShowsTheRequestFailed() {
		// An unknown session id makes the category request fail, and the screen reports this only
		// as a toast, which is polled for.
		BaseApplication.setSessionId("expired");
		open(CommunityCateActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommunityCateActivity.class));
		TestSupport.waitFor(() -> "请求失败，请重试！".equals(ShadowToast.getTextOfLatestToast()), 20000);
	}
}
