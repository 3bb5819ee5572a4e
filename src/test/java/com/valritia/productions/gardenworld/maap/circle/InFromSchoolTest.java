/*
 * Exercises the school notice composer: it refuses a missing title or content, adds images from
 * the picker, drops one through the single-image editor, records the copy-to-teacher box, and
 * sends a forwarded notice prefilled through FragmentOneInfo's static fields. Each test opens the
 * screen with flag "child", fills it, presses btnOk, waits for the success toast and then reads
 * the stored school_notice row. setUp empties that table, so get(0) is always the current test's
 * notice.
 */
package com.valritia.productions.gardenworld.maap.circle;

import static com.valritia.productions.gardenworld.maap.circle.Circle.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.FragmentOneInfo;
import com.valritia.productions.gardenworld.maap.ui.activity.ImageSingleEditActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ImgGridViewCheckActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.InFromSchoolActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** InFromSchoolActivity: a school notice with images, sent through SendNotificationMultiPosts and WS 175. */
@RunWith(RobolectricTestRunner.class)
public class InFromSchoolTest {

	@Before
	public void setUp() {
		// The notice's sender and sendaddr come from this session.
		login();
		TestSupport.update("DELETE FROM school_notice");
	}

	@Test
	public void noticeWithImagesIsStoredAndEmptyFieldsAreRefused() throws Exception {
		String a = image("n1.jpg", 0xff0000ff), b = image("n2.jpg", 0xffffff00);
		InFromSchoolActivity s = Robolectric.buildActivity(InFromSchoolActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InFromSchoolActivity.class).putExtra("flag", "child")).setup().get();
		// With flag "child" the copy-send row is shown.
		assertEquals(View.VISIBLE, s.findViewById(R.id.layCopysend).getVisibility());
		s.findViewById(R.id.btnOk).performClick();
		waitToast("标题与内容均不可以为空");
		((EditText) s.findViewById(R.id.etTitle)).setText("春游通知");
		// A title alone is still refused; both fields must be filled.
		s.findViewById(R.id.btnOk).performClick();
		waitToast("标题与内容均不可以为空");
		((EditText) s.findViewById(R.id.etContent)).setText("下周三去植物园");

		GridView grid = (GridView) s.findViewById(R.id.gridView1);
		// Tile 0 is the add tile while the grid is empty; it opens a popup whose photo button
		// starts the picker.
		grid.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo).performClick();
		Intent pick = started(s, ImgGridViewCheckActivity.class);
		// The picker's answer is the "files" string list; here it holds two local paths.
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("files", new ArrayList<String>(Arrays.asList(a, b))));
		// Three tiles: the two picks plus the add tile.
		assertEquals(3, grid.getAdapter().getCount());

		s.findViewById(R.id.btnOk).performClick();
		waitToast("发送成功");
		// A successful send clears the form and leaves only the add tile.
		assertEquals("", text(s, R.id.etTitle));
		assertEquals(1, grid.getAdapter().getCount());
		Map<String, Object> notice = TestSupport.query("SELECT * FROM school_notice").get(0);
		assertEquals("春游通知", notice.get("title"));
		assertEquals("下周三去植物园", notice.get("msgcontent"));
		assertEquals("王老师", notice.get("sender"));
		assertEquals("E001", notice.get("sendaddr"));
		// The files column holds the uploaded paths joined by commas, each under
		// client/maap/message/.
		String[] files = ((String) notice.get("files")).split(",");
		assertEquals(2, files.length);
		assertTrue(files[0].startsWith("client/maap/message/") && files[1].endsWith(".jpg"));
	}

	/**
	 * Opens the composer the same way the first test does, with flag "child".
	 */
	private static InFromSchoolActivity open() {
		return Robolectric.buildActivity(InFromSchoolActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InFromSchoolActivity.class).putExtra("flag", "child")).setup().get();
	}

	/**
	 * Taps the tile at position and answers the editor with isCanle set to true, which the screen
	 * takes as a delete.
	 */
	private static void deleteInEditor(InFromSchoolActivity s, GridView grid, int position) {
		grid.performItemClick(null, position, 0);
		shadowOf(s).receiveResult(started(s, ImageSingleEditActivity.class), Activity.RESULT_OK, new Intent().putExtra("isCanle", true));
	}

	/** the image that the editor deletes is left out; the copy to teachers follows its box */
	@Test
	public void deletedImageAndUntickedCopyAreLeftOut() throws Exception {
		String a = image("n1.jpg", 0xff0000ff), b = image("n2.jpg", 0xffffff00);
		InFromSchoolActivity s = open();
		GridView grid = (GridView) s.findViewById(R.id.gridView1);
		grid.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo).performClick();
		shadowOf(s).receiveResult(started(s, ImgGridViewCheckActivity.class), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("files", new ArrayList<String>(Arrays.asList(a, b))));
		deleteInEditor(s, grid, 0);
		// Tiles on this screen run in reverse order of the picks, so tile 0 held b; after the
		// delete only a is left, next to the add tile.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(a, grid.getAdapter().getItem(0));
		// Clicking the teacher box unticks it, so the row stores isteacher "0" while isleader
		// stays "1".
		s.findViewById(R.id.ivCsTeacher).performClick();
		((EditText) s.findViewById(R.id.etTitle)).setText("春游通知");
		((EditText) s.findViewById(R.id.etContent)).setText("下周三去植物园");
		s.findViewById(R.id.btnOk).performClick();
		waitToast("发送成功");
		Map<String, Object> notice = TestSupport.query("SELECT * FROM school_notice").get(0);
		assertEquals("0", notice.get("isteacher"));
		assertEquals("1", notice.get("isleader"));
		assertEquals(1, ((String) notice.get("files")).split(",").length);
	}

	/** forwarding: the deleted tile's file is the one left out */
	@Test
	public void forwardedNoticeLeavesOutTheDeletedImage() {
		// The screen reads these static fields when it is created, so they must be set before
		// open().
		FragmentOneInfo.flag = true;
		FragmentOneInfo.title = "转发通知";
		FragmentOneInfo.content = "原通知内容";
		FragmentOneInfo.res = new ArrayList<String>(Arrays.asList("client/maap/message/f1.jpg", "client/maap/message/f2.jpg"));
		try {
			InFromSchoolActivity s = open();
			GridView grid = (GridView) s.findViewById(R.id.gridView1);
			// Forwarded images are shown as DOWNLOAD_IMG plus each path, last one first, so tile 0
			// is f2.
			assertEquals(PssUrlConstants.DOWNLOAD_IMG + "client/maap/message/f2.jpg", grid.getAdapter().getItem(0));
			deleteInEditor(s, grid, 0);
			s.findViewById(R.id.btnOk).performClick();
			waitToast("发送成功");
			// Only f1's relative path is stored, without the download prefix.
			assertEquals("client/maap/message/f1.jpg", TestSupport.query("SELECT files FROM school_notice").get(0).get("files"));
		} finally {
			// The fields are static, so they are reset even when an assertion fails; otherwise
			// later tests in the same JVM would open a prefilled forward.
			FragmentOneInfo.flag = false;
			FragmentOneInfo.title = FragmentOneInfo.content = null;
			FragmentOneInfo.res = null;
		}
	}
}
