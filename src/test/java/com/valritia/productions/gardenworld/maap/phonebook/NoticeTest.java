/*
 * Robolectric tests drive the notice flow: a picker lists teachers or classes according to the
 * "flag" extra and passes the checked ids as "child_ids" to the compose screen. The compose screen
 * checks the title and content, uploads any picked images and recorded voice clip, and writes one
 * notice_send row per recipient. Each test starts with user E001 logged in and an empty
 * notice_send table, so row counts and send_addr can be checked exactly. Sends run in the
 * background, so tests wait for the toast that reports the result.
 */
package com.valritia.productions.gardenworld.maap.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.activity.ImageSingleEditActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.SelectNotificePersonActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.SendNotificationActivity;
import com.valritia.productions.gardenworld.maap.utils.RecorderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** 校园通知：选老师或班级，编辑并发送（文字；图片与录音先上传），后台按接收人保存 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	/**
	 * Runs before every test; the user id set here is the one later expected in send_addr, and
	 * emptying notice_send lets each test's COUNT(*) start at zero.
	 */
	@Before
	public void start() {
		TestSupport.start();
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		app.setUserId("E001");
		app.setAccountId("A001");
		TestSupport.update("DELETE FROM notice_send");
	}

	/**
	 * Builds the picker with the given flag and waits up to 10000 ms for the list adapter to hold
	 * at least one row, since the list fills asynchronously; callers then read rows without
	 * waiting again.
	 */
	private static SelectNotificePersonActivity pick(String flag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectNotificePersonActivity.class);
		intent.putExtra("flag", flag);
		SelectNotificePersonActivity a = Robolectric.buildActivity(SelectNotificePersonActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lsChilds);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
		return a;
	}

	@Test
	public void pickTeachersThenGoOnToCompose() {
		SelectNotificePersonActivity a = pick("teacher");
		ListView list = (ListView) a.findViewById(R.id.lsChilds);
		// the sender, staff who left (state 2) and staff without a department are not offered
		assertNull(Views.row(list, "王园长"));
		assertNull(Views.row(list, "孙老师"));
		assertNull(Views.row(list, "周师傅"));

		// With nothing checked, OK only shows a toast and starts no screen.
		a.findViewById(R.id.btnOk).performClick();
		assertEquals("请选择老师", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// Each tap toggles a row's checkbox: the third row is tapped twice and ends unchecked, so
		// exactly two ids are passed on, and the ordered expected list checks their order as well.
		Views.row(list, "李老师").performClick();
		Views.row(list, "赵老师").performClick();
		Views.row(list, "张老师").performClick();
		Views.row(list, "张老师").performClick();
		assertTrue(((CheckBox) Views.row(list, "李老师").findViewById(R.id.checkBox1)).isChecked());
		assertFalse(((CheckBox) Views.row(list, "张老师").findViewById(R.id.checkBox1)).isChecked());
		a.findViewById(R.id.btnOk).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SendNotificationActivity.class.getName(), next.getComponent().getClassName());
		// The ids travel as a string ArrayList under child_ids, and the flag is passed through
		// unchanged to the compose screen.
		assertEquals(Arrays.asList("E002", "E004"), next.getStringArrayListExtra("child_ids"));
		assertEquals("teacher", next.getStringExtra("flag"));
	}

	@Test
	public void pickClassesSelectAllAndNone() {
		// The "child" flag lists classes; select-all checks every row and select-none clears them,
		// after which OK is refused the same way as an empty pick.
		SelectNotificePersonActivity a = pick("child");
		ListView list = (ListView) a.findViewById(R.id.lsChilds);
		assertNotNull(Views.row(list, "小一班"));
		Views.text(a.getWindow().getDecorView(), "全选").performClick();
		a.findViewById(R.id.btnOk).performClick();
		List<String> ids = shadowOf(a).getNextStartedActivity().getStringArrayListExtra("child_ids");
		// Compared with the adapter's count rather than a fixed number, so the check holds however
		// many classes the data has.
		assertEquals(list.getAdapter().getCount(), ids.size());
		assertTrue(ids.containsAll(Arrays.asList("GC01", "GC02")));

		Views.text(a.getWindow().getDecorView(), "全不选").performClick();
		assertFalse(((CheckBox) Views.row(list, "小一班").findViewById(R.id.checkBox1)).isChecked());
		a.findViewById(R.id.btnOk).performClick();
		assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Builds the compose screen directly with the same extras the picker sends, skipping the
	 * picker.
	 */
	private static SendNotificationActivity compose(String flag, String... ids) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendNotificationActivity.class);
		intent.putStringArrayListExtra("child_ids", new ArrayList<String>(Arrays.asList(ids)));
		intent.putExtra("flag", flag);
		return Robolectric.buildActivity(SendNotificationActivity.class, intent).setup().get();
	}

	private static void send(SendNotificationActivity a, String title, String content) {
		((EditText) a.findViewById(R.id.etTitle)).setText(title);
		((EditText) a.findViewById(R.id.etContent)).setText(content);
		// Clears the toast record so that the next toast seen can only come from this send;
		// otherwise an earlier toast would satisfy the wait in sendAndWait at once.
		ShadowToast.reset();
		a.findViewById(R.id.btnOk).performClick();
	}

	/** sends and waits for the answer toast */
	private static String sendAndWait(SendNotificationActivity a, String title, String content) {
		send(a, title, content);
		// The progress dialog is captured right after the tap, before waiting, so it can be
		// checked as closed once the answer toast arrives.
		Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
		assertFalse(progress.isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void titleAndContentAreRequired() {
		SendNotificationActivity a = compose("child", "GC01");
		// An empty title or an empty content each give the same toast, and no row is written.
		send(a, "", "明天放假");
		assertEquals("标题与内容均不可以为空", ShadowToast.getTextOfLatestToast());
		send(a, "放假通知", "");
		assertEquals("标题与内容均不可以为空", ShadowToast.getTextOfLatestToast());
		// COUNT(*) is read through Number.longValue so the check does not depend on which numeric
		// type the query returns.
		assertEquals(0L, ((Number) TestSupport.scalar("SELECT COUNT(*) FROM notice_send")).longValue());
	}

	@Test
	public void textNoticeToClassesAndToTeachers() {
		// Two class ids give two rows, one per recipient; ordering by target_id puts GC01 first,
		// and the target_type is "class".
		SendNotificationActivity a = compose("child", "GC01", "GC02");
		assertEquals("发送成功", sendAndWait(a, "放假通知", "五一放假三天"));
		List<Map<String, Object>> rows = TestSupport.query(
				"SELECT target_type, target_id, msgsubject, msgcontent, send_addr FROM notice_send ORDER BY target_id");
		assertEquals(2, rows.size());
		assertEquals("GC01", rows.get(0).get("target_id"));
		assertEquals("class", rows.get(1).get("target_type"));
		assertEquals("五一放假三天", rows.get(1).get("msgcontent"));
		assertEquals("E001", rows.get(0).get("send_addr"));
		// the form is reset
		assertEquals("", ((EditText) a.findViewById(R.id.etTitle)).getText().toString());

		// With the teacher flag the saved rows carry target_type "teacher".
		a = compose("teacher", "E002");
		assertEquals("发送成功", sendAndWait(a, "开会", "下午三点开会"));
		assertEquals("teacher", TestSupport.scalar("SELECT target_type FROM notice_send WHERE target_id = 'E002'"));
	}

	@Test
	public void refusedSendShowsFailure() {
		// GC99 is a class id the send is refused for: the failure toast shows, the title stays in
		// the form, and nothing is saved.
		SendNotificationActivity a = compose("child", "GC99");
		assertEquals("发送失败", sendAndWait(a, "放假通知", "五一放假三天"));
		assertEquals("放假通知", ((EditText) a.findViewById(R.id.etTitle)).getText().toString());
		assertEquals(0L, ((Number) TestSupport.scalar("SELECT COUNT(*) FROM notice_send")).longValue());
	}

	/**
	 * Writes a small text file named like an image into the cache directory and returns its
	 * absolute path; the content only needs to exist for the upload.
	 */
	private static String image(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(f.toPath(), ("image " + name).getBytes("UTF-8"));
		return f.getAbsolutePath();
	}

	@Test
	public void noticeWithImagesAndVoiceIsUploadedThenSent() throws Exception {
		SendNotificationActivity a = compose("child", "GC02");
		// Two album picks appear as two cells in the image grid.
		Views.pickImages(a, image("a.jpg"), image("b.jpg"));
		GridView grid = (GridView) a.findViewById(R.id.gridView1);
		assertEquals(2, grid.getAdapter().getCount());

		// record a voice clip, keep it
		a.findViewById(R.id.ivAddAudio).performClick();
		// The first tap on save starts recording and the second stops it and asks for
		// confirmation; confirming fills the recording-time label.
		RecorderView.imgSave.performClick();
		assertEquals("正在录音，点击保存", RecorderView.tvPrompt.getText().toString());
		RecorderView.imgSave.performClick();
		assertEquals("要发布这段录音吗？", RecorderView.tvPrompt.getText().toString());
		RecorderView.layOk.findViewById(R.id.btnConfirm).performClick();
		assertFalse(((TextView) a.findViewById(R.id.tvRecTime)).getText().toString().isEmpty());

		assertEquals("发送成功", sendAndWait(a, "亲子活动", "请看照片和语音"));
		Map<String, Object> row = TestSupport.query("SELECT * FROM notice_send WHERE target_id = 'GC02'").get(0);
		// msgimgs holds the uploaded image paths separated by commas, while msgvoices holds one
		// uploaded path ending in .mp3.
		String[] imgs = ((String) row.get("msgimgs")).split(",");
		assertEquals(2, imgs.length);
		String voice = (String) row.get("msgvoices");
		assertTrue(voice, voice.startsWith("client/maap/message/") && voice.endsWith(".mp3"));
		// the stand-in keeps the uploaded files
		assertTrue(new File("target/stub-files", imgs[0]).exists());
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	public void cameraPhotoStaysWithAlbumPicksAndGoesInItsPreview() throws Exception {
		SendNotificationActivity a = compose("child", "GC02");
		String first = image("a.jpg"), second = image("b.jpg");
		Views.pickImages(a, first, second);
		// The camera button starts a capture intent; its EXTRA_OUTPUT file is written here as a
		// real 40 by 30 JPEG because the result intent sent back is empty.
		Intent camera = Views.addImage(a, R.id.btn_cameia);
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The camera shot is appended after the two album picks, so the selection the album picker
		// reopens with is in that order.
		assertEquals(Arrays.asList(new File(first), new File(second), shot), selection(a));

		GridView grid = (GridView) a.findViewById(R.id.gridView1);
		// Clicking grid position 2 (the camera shot) opens the single-image preview; answering
		// with isCanle true removes that image from both the grid and the selection.
		grid.performItemClick(null, 2, 2);
		Intent preview = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageSingleEditActivity.class.getName(), preview.getComponent().getClassName());
		shadowOf(a).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("isCanle", true));
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(Arrays.asList(new File(first), new File(second)), selection(a));
	}

	/** the selection that the album picker is opened with */
	private static List<File> selection(SendNotificationActivity a) {
		// Reopens the album picker through the popup and reads its selectedList extra, so the
		// selection is checked as the picker receives it.
		return Views.album(a).getStringArrayListExtra("selectedList").stream().map(File::new).collect(Collectors.toList());
	}

	@Test
	public void failedUploadShowsFailureAndClosesTheProgress() throws Exception {
		SendNotificationActivity a = compose("child", "GC01");
		// The image is deleted after it is picked, so its upload fails: the failure toast shows,
		// sendAndWait confirms the progress dialog closed, and no row is written.
		String gone = image("gone.jpg");
		Views.pickImages(a, gone);
		new File(gone).delete();
		assertEquals("发送失败", sendAndWait(a, "亲子活动", "请看照片"));
		assertEquals(0L, ((Number) TestSupport.scalar("SELECT COUNT(*) FROM notice_send")).longValue());
	}
}
