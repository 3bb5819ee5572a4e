package com.valritia.productions.gardenworld.maap.circle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.activity.FriendCircleActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Db;

/** Shared steps of the circle tests: log in as the principal, reset the circle tables, read the feed. */
class Circle {
	/**
	 * These exchange ids survive login(). Posts the tests add, such as T01 or T02, are deleted
	 * along with their resources.
	 */
	static final String SEED = "('C01','C02','C03','C04','C05','C06','C07','C08','C09','C10','C11','C12','X01')";

	/**
	 * the principal E001 (nickname 王老师) logged in to nursery OU-SUN-001; circle tables back to the seed,
	 * its posts awaiting approval approved
	 */
	static void login() {
		TestSupport.start();
		TestSupport.update("DELETE FROM circle_exchange WHERE exchange_id NOT IN " + SEED);
		TestSupport.update("DELETE FROM circle_resource WHERE exchange_id NOT IN " + SEED);
		// Only the first five comments are kept, so comments added by a previous test are gone.
		TestSupport.update("DELETE FROM circle_exchangecomment WHERE comment_id > 5");
		// Every friend task is approved again. Tests that refuse or hold back a post rely on this
		// reset at the next login.
		TestSupport.update("UPDATE todo_task SET state = '1' WHERE task_type = 'friend'");
		// The session is made for E001, so every request from the screens counts as that user.
		BaseApplication.setSessionId(Db.newSession("E001"));
		BaseApplication.setOuId("OU-SUN-001");
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		app.setUserId("E001");
		app.setUserName("王园长");
		app.setUserNickName("王老师");
		app.setUserHeadImg("");
		app.setIsLogin(true);
	}

	/** the feed as the home tile opens it, with its first page shown */
	static FriendCircleActivity openFeed(int rows) {
		FriendCircleActivity a = Robolectric.buildActivity(FriendCircleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendCircleActivity.class)).setup().get();
		// Waits until the adapter holds the given number of rows. 11 is the cover plus the first
		// page of ten posts.
		TestSupport.waitFor(() -> count(a) == rows, 30000);
		return a;
	}

	static BaseAdapter adapter(Activity a) {
		ListAdapter adapter = ((ListView) a.findViewById(R.id.listView)).getAdapter();
		// The list wraps its adapter once headers or footers are added, so it is unwrapped to
		// reach the BaseAdapter.
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		return (BaseAdapter) adapter;
	}

	static int count(Activity a) {
		return adapter(a).getCount();
	}

	/** row n of the feed (0 = the cover) as the list draws it */
	static View row(Activity a, int n) {
		return adapter(a).getView(n, null, (ListView) a.findViewById(R.id.listView));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static void waitToast(String text) {
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 30000);
	}

	static int rows(String sql, Object... args) {
		// A COUNT comes back as some Number subtype, so it is read through intValue.
		return ((Number) TestSupport.scalar(sql, args)).intValue();
	}

	/** a small image file, as the gallery holds one */
	static String image(String name, int color) throws Exception {
		// mkdirs returning false is ignored, since the folder may already exist. A second image
		// with the same name overwrites the first.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery");
		dir.mkdirs();
		File f = new File(dir, name);
		// A 40x30 bitmap in one solid colour, written as a JPEG at quality 90.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getAbsolutePath();
	}

	/** the activity the screen started last, checked by class */
	static Intent started(Activity a, Class<?> cls) {
		// getNextStartedActivity consumes the intent, so each started activity can be checked
		// once. If nothing was started, the call on i throws.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}
}
