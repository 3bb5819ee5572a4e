/*
 * These tests publish homework from HomeWorkActivity and read it back through
 * QueryHomeworkActivity and HomeWorkDetailActivity, checking Homework rows through TestSupport and
 * files under target/stub-files. Each test logs in and sets GC01 as the current class, and restore
 * deletes every Homework row except the seed 认识颜色. fill types a title and content, clears toasts
 * and presses save, so each wait sees only that save's message. png writes a 40 x 30 blue image
 * that serves both as the picked photo and as the image the detail screen loads. The failure test
 * swaps AppManager's main activity and restores it in a finally block.
 */
package com.valritia.productions.gardenworld.maap.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maap.ui.activity.HomeWorkActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.HomeWorkDetailActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ImgSingleActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.QueryHomeworkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** 布置作业（配图先上传，再 WS 408 存给本班）；查询作业列出本班作业，最新在前，点开看详细 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

	@Before
	public void start() {
		// The logged-in user and this class are what saved rows are checked against: gc_id GC01
		// and emp_name 王园长.
		TestSupport.login();
		((BaseApplication) RuntimeEnvironment.getApplication()).setGradeClass(new GradeClassItem("GC01", "小一班"));
	}

	@After
	public void restore() {
		// The seed 认识颜色 is kept because the query test expects it as the second listed row.
		TestSupport.update("DELETE FROM Homework WHERE msgsubject <> '认识颜色'");
	}

	/** a 40 x 30 PNG */
	private static void png(File f) throws Exception {
		// The parent may not exist yet, for example target/stub-files/client/maap/message in the
		// query test.
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the quality argument has no effect here.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** opens the add-image popup and taps one of its buttons */
	private static void addImage(Activity a, int button) {
		// The add-image control is found by its label anywhere in the decor view, not by an id.
		Screens.find(a.getWindow().getDecorView(), "添加图片").performClick();
		// The buttons live in the content view of the most recently shown popup, so this must
		// follow the click that opens it.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	private static void fill(Activity a, String title, String content) {
		((EditText) a.findViewById(R.id.txt_title)).setText(title);
		((EditText) a.findViewById(R.id.txt_content)).setText(content);
		// After the reset, the latest toast stays null until this save reports, so a 发布成功 left
		// from an earlier save cannot satisfy a wait.
		ShadowToast.reset();
		a.findViewById(R.id.btn_save).performClick();
	}

	@Test
	public void sendHomeworkWithAnImage() throws Exception {
		HomeWorkActivity a = Robolectric.buildActivity(HomeWorkActivity.class).setup().get();
		fill(a, "", "画一幅秋天的画");
		// An empty title and then an empty content are both rejected with the same message before
		// anything is sent.
		assertEquals("必填项不能为空", ShadowToast.getTextOfLatestToast());
		fill(a, "画秋天", "");
		assertEquals("必填项不能为空", ShadowToast.getTextOfLatestToast());

		// the image from the album
		File img = new File(RuntimeEnvironment.getApplication().getCacheDir(), "autumn.png");
		png(img);
		Screens.find(a.getWindow().getDecorView(), "添加图片").performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_photo).performClick();
		// getNextStartedActivity consumes the intent, so it can be read only once.
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals(ImgSingleActivity.class.getName(), picker.getComponent().getClassName());
		// The picker's result is delivered by hand with the file's absolute path as the path
		// extra; the screen then shows it in imgLocal.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("path", img.getAbsolutePath()));
		assertTrue(((ImageView) a.findViewById(R.id.imgLocal)).getDrawable() != null);

		fill(a, "画秋天", "画一幅秋天的画，周一带来");
		TestSupport.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()), 20000);
		Map<String, Object> row = TestSupport.query("SELECT * FROM Homework WHERE msgsubject = '画秋天'").get(0);
		assertEquals("GC01", row.get("gc_id"));
		assertEquals("zy", row.get("msgtype"));
		assertEquals("画一幅秋天的画，周一带来", row.get("msgcontent"));
		assertEquals("王园长", row.get("emp_name"));
		String path = (String) row.get("msgimgs");
		// The stored msgimgs is a relative path under client/maap/message/, and a file exists at
		// that path under target/stub-files, so the image was uploaded before the homework was
		// saved.
		assertTrue(path, path.startsWith("client/maap/message/") && new File("target/stub-files", path).exists());
		// the form is cleared
		assertEquals("", ((EditText) a.findViewById(R.id.txt_title)).getText().toString());
		// After publishing, the preview keeps its drawable, but that drawable's bitmap is null.
		assertEquals(null, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imgLocal)).getDrawable()).getBitmap());
		// a second homework on the same screen, with no image picked, goes without the first one's
		fill(a, "画冬天", "画一幅冬天的画");
		TestSupport.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()), 20000);
		// An empty msgimgs, rather than the first upload's path, shows that the cleared form
		// dropped the earlier image.
		assertEquals("", TestSupport.scalar("SELECT msgimgs FROM Homework WHERE msgsubject = '画冬天'"));
	}

	@Test
	public void homeworkWithoutImageIsSentWithoutUpload() {
		HomeWorkActivity a = Robolectric.buildActivity(HomeWorkActivity.class).setup().get();
		fill(a, "背儿歌", "背会《小星星》");
		TestSupport.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()), 20000);
		// The gc_id condition also checks that the homework went to the current class.
		assertEquals("", TestSupport.scalar("SELECT msgimgs FROM Homework WHERE msgsubject = '背儿歌' AND gc_id = 'GC01'"));
	}

	@Test
	public void queryHomeworkNewestFirstAndOpenOne() throws Exception {
		// This file sits at the path stored in the inserted row's msgimgs, and the detail screen
		// loads it from there.
		png(new File("target/stub-files/client/maap/message/leaves.png"));
		// The GC02 row is newer than the GC01 row but belongs to another class, so it must not be
		// listed.
		TestSupport.update("INSERT INTO Homework (gc_id, msgtype, msgsubject, msgcontent, msgimgs, emp_id, emp_name, sendtime)"
				+ " VALUES ('GC01', 'zy', '捡树叶', '周末捡三片不同的树叶。', 'client/maap/message/leaves.png', 'E001', '王园长', '2015-10-08 09:30:00'),"
				+ " ('GC02', 'zy', '中班的作业', '不是小一班的', '', 'E001', '王园长', '2015-10-09 09:30:00')");
		QueryHomeworkActivity q = Robolectric.buildActivity(QueryHomeworkActivity.class).setup().get();
		ListView list = (ListView) q.findViewById(R.id.list_homeworks);
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 0, 10000);
		Screens.layout(q);
		// Exactly two rows: the inserted GC01 homework first, then the seed, with the GC02 row
		// excluded.
		assertEquals(2, list.getChildCount());
		assertEquals("捡树叶", Screens.text(list.getChildAt(0), R.id.homework_title));
		assertEquals("2015-10-08 09:30:00", Screens.text(list.getChildAt(0), R.id.homework_publishTime));
		assertEquals("认识颜色", Screens.text(list.getChildAt(1), R.id.homework_title));

		// Clicking position 0 opens the detail screen for 捡树叶.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(q).getNextStartedActivity();
		assertEquals(HomeWorkDetailActivity.class.getName(), detail.getComponent().getClassName());
		HomeWorkDetailActivity d = Robolectric.buildActivity(HomeWorkDetailActivity.class, detail).setup().get();
		assertEquals("捡树叶", ((TextView) d.findViewById(R.id.homework_title)).getText().toString());
		assertEquals("发布人:王园长", ((TextView) d.findViewById(R.id.homework_sender)).getText().toString());
		assertEquals("2015-10-08 09:30:00", ((TextView) d.findViewById(R.id.homework_publishTime)).getText().toString());
		assertEquals("周末捡三片不同的树叶。", ((TextView) d.findViewById(R.id.homework_content)).getText().toString());
		// the image comes from the stand-in, scaled to the view's width
		ImageView image = (ImageView) d.findViewById(R.id.homework_imgs);
		// Passes only once the 40 px image has been decoded and its bitmap scaled to the view's
		// width.
		TestSupport.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == image.getWidth(), 20000);
	}

	@Test
	public void failedUploadOrPublishIsToldAndFreesTheScreen() throws Exception {
		HomeWorkActivity a = Robolectric.buildActivity(HomeWorkActivity.class).setup().get();
		Activity main = AppManager.getInstance().getMainActivity();
		// The shared singleton's main activity is pointed at this screen only for the
		// upload-failure case, and the finally block puts the old one back so later tests don't
		// inherit it.
		AppManager.getInstance().setMainActivity(a);
		try {
			// the picked image is gone by the time of the send
			File img = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
			png(img);
			addImage(a, R.id.btn_photo);
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("path", img.getAbsolutePath()));
			// Deleting the file after picking it but before saving leaves the preview in place
			// while making the upload fail.
			img.delete();
			fill(a, "画秋天", "画一幅秋天的画");
			TestSupport.waitFor(() -> "上传图片失败,发布作业中止".equals(ShadowToast.getTextOfLatestToast()), 20000);
			// The abort must also close the loading dialog.
			assertFalse(Screens.loading(a));
		} finally {
			AppManager.getInstance().setMainActivity(main);
		}
		// a class the server no longer has
		a.clearAll(null);
		((BaseApplication) RuntimeEnvironment.getApplication()).setGradeClass(new GradeClassItem("GC99", "大九班"));
		fill(a, "画冬天", "画一幅冬天的画");
		TestSupport.waitFor(() -> "发布作业失败".equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertFalse(Screens.loading(a));
	}

	@Test
	public void cameraPhotoComesBackAfterTheProcessWasGone() throws Exception {
		ActivityController<HomeWorkActivity> c = Robolectric.buildActivity(HomeWorkActivity.class).setup();
		// The camera button sets the static image_path where the photo is expected; png then
		// writes a file there, as a camera would.
		addImage(c.get(), R.id.btn_cameia);
		png(new File(HomeWorkActivity.image_path));
		Bundle state = new Bundle();
		// The state is saved before the static is cleared, as happens when the process is killed
		// while the camera is open.
		c.pause().saveInstanceState(state).stop();
		// With the static gone, the new activity can find the photo's path only in the restored
		// bundle.
		HomeWorkActivity.image_path = null;
		HomeWorkActivity b = Robolectric.buildActivity(HomeWorkActivity.class).setup(state).get();
		// The result comes with request code 7 and an empty intent, so the image must be loaded
		// from the path restored from state.
		shadowOf(b).callOnActivityResult(7, Activity.RESULT_OK, new Intent());
		assertTrue(((BitmapDrawable) ((ImageView) b.findViewById(R.id.imgLocal)).getDrawable()).getBitmap() != null);
	}
}
