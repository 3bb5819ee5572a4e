/*
 * Hosts the campus fragment in a plain activity and checks what it loads and where its shortcuts
 * lead. With a session, the first test waits for the user level, the two classes in the spinner
 * and the three-slide ad slideshow. It tells slides apart by drawing the slideshow and sampling
 * its centre colour. It then taps each shortcut and checks the screen started and its extras.
 * Without a session, each of the eight shortcuts must raise the login prompt instead.
 */
package com.valritia.productions.gardenworld.maap.fragment;

import static com.valritia.productions.gardenworld.maap.fragment.Hosts.assertOpens;
import static com.valritia.productions.gardenworld.maap.fragment.Hosts.tap;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.activity.AttendanceActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.AttendanceChildActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.FriendCircleActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.PhoneBookManagerActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.StoreActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.StoryCateActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.VideoActivity;
import com.valritia.productions.gardenworld.maap.ui.fragment.ClassFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 校园: the ad slideshow, the class spinner, the shortcuts and the user level. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassFragmentTest {

	/**
	 * The eight shortcut views; the session-less test taps each in this order.
	 */
	private static final int[] SHORTCUTS = { R.id.hs_class_video_t, R.id.imgFoa, R.id.imgAa, R.id.imgFra, R.id.imgTz,
			R.id.imgSp, R.id.imgXx, R.id.imgDt };

	/** the colour in the middle of the slide the slideshow shows (the stand-in's ad pictures are plain colours) */
	private static int shown(View slides) {
		View root = slides.getRootView();
		// Laid out at 720x1280 first: before a layout the slideshow is 0 by 0, and createBitmap
		// rejects a zero size.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap b = Bitmap.createBitmap(slides.getWidth(), slides.getHeight(), Bitmap.Config.ARGB_8888);
		slides.draw(new Canvas(b));
		// The alpha byte is masked off so the result compares with a plain RGB value such as
		// 0xFFB74D.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
	}

	@Test
	public void slidesClassesLevelAndShortcuts() {
		TestSupport.login();
		FragmentActivity host = Hosts.host(new ClassFragment());
		BaseApplication app = (BaseApplication) host.getApplication();
		assertEquals("校园", Hosts.text(host, R.id.tvTitle));

		// the principal's level, and the classes, the first one current
		TestSupport.waitFor(() -> Hosts.text(host, R.id.userleavel).equals("3"), 10000);
		Spinner classes = (Spinner) host.findViewById(R.id.gradeclass);
		TestSupport.waitFor(() -> classes.getAdapter().getCount() == 2, 10000);
		assertEquals("小一班", classes.getAdapter().getItem(0).toString());
		assertEquals("中一班", classes.getAdapter().getItem(1).toString());
		// The first class becomes the application's current class, and the full list is stored
		// there too.
		assertEquals("GC01", app.getGradeClass().getGcId());
		assertEquals(2, app.getGradeClassList().size());

		// the maap ads in their order, one dot each
		View slides = host.findViewById(R.id.slideshowView);
		ViewPager pager = (ViewPager) slides.findViewById(R.id.viewPager);
		// The first slide's colour shows the pictures have loaded; this wait is longer than the
		// others.
		TestSupport.waitFor(() -> shown(slides) == 0xFFB74D, 15000);
		assertEquals(3, pager.getAdapter().getCount());
		// Three ads, three dots; the fourth dot is hidden.
		assertEquals(View.VISIBLE, slides.findViewById(R.id.v_dot3).getVisibility());
		assertEquals(View.GONE, slides.findViewById(R.id.v_dot4).getVisibility());
		// Without smooth scrolling the pager moves straight to the slide, and the matching dot
		// becomes selected.
		pager.setCurrentItem(1, false);
		TestSupport.waitFor(() -> shown(slides) == 0x81C784, 10000);
		assertEquals(true, slides.findViewById(R.id.v_dot2).isSelected());
		pager.setCurrentItem(2, false);
		TestSupport.waitFor(() -> shown(slides) == 0x64B5F6, 10000);

		assertOpens(VideoActivity.class, tap(host, R.id.hs_class_video_t));
		// Two shortcuts open the same contacts screen and differ only in the flag extra, so the
		// extra is checked too.
		Intent contacts = tap(host, R.id.imgFoa);
		assertOpens(PhoneBookManagerActivity.class, contacts);
		assertEquals("txl", contacts.getStringExtra("flag"));
		assertOpens(AttendanceActivity.class, tap(host, R.id.imgAa));
		assertOpens(AttendanceChildActivity.class, tap(host, R.id.imgFra));
		Intent notice = tap(host, R.id.imgTz);
		assertOpens(PhoneBookManagerActivity.class, notice);
		assertEquals("xytz", notice.getStringExtra("flag"));
		assertOpens(StoreActivity.class, tap(host, R.id.imgSp));
		Intent knowledge = tap(host, R.id.imgXx);
		assertOpens(StoryCateActivity.class, knowledge);
		assertEquals("zscb", knowledge.getStringExtra("tag"));
		assertOpens(FriendCircleActivity.class, tap(host, R.id.imgDt));
	}

	@Test
	public void withoutSessionEveryShortcutAsksToLogIn() {
		// start instead of login, then the session id emptied, so the fragment is built with no
		// session.
		TestSupport.start();
		BaseApplication.setSessionId("");
		FragmentActivity host = Hosts.host(new ClassFragment());
		for (int id : SHORTCUTS)
			Hosts.assertAsksToLogIn(host, id);
		// Without a session the level text stays empty.
		assertEquals("", Hosts.text(host, R.id.userleavel));
	}
}
