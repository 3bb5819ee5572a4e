/*
 * Covers publishing from the feed: the composer for text, images and voice, and the video composer
 * with its recorder and player. It checks each composer's refusals, the result handed back to the
 * feed, the row the feed shows before the upload ends, the database rows the upload writes, and
 * the later refresh. Each flow starts from compose(), which returns the intent the feed started.
 * Robolectric does not launch started activities, so the test builds each one from that intent and
 * passes its result back with receiveResult. Voice recording is driven through RecorderView's
 * static views, and the video recorder through its own timers, which is why some steps sleep or
 * wait.
 */
package com.valritia.productions.gardenworld.maap.circle;

import static com.valritia.productions.gardenworld.maap.circle.Circle.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.common.AudioManager;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.ui.activity.AddCircleInfoActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.AddRecordActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.FriendCircleActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ImageSingleEditActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ImgGridViewCheckActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.PlayRecordVideoActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.RecordVideoActivity;
import com.valritia.productions.gardenworld.maap.utils.RecorderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

/** Publishing from the feed: AddCircleInfoActivity (text, images, voice) and AddRecordActivity / RecordVideoActivity. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	@Before
	public void setUp() {
		login();
	}

	/**
	 * pictureChiose and clickRecord show a PopupWindow; this looks up a button in the most recent
	 * one the application shows.
	 */
	private static View popupButton(int id) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView().findViewById(id);
	}

	/** the composer the feed's panel opens ("说说" or "小视频") */
	private static Intent compose(FriendCircleActivity feed, int item, Class<?> cls) {
		// layNewmail reveals the add panel, and the chosen item then starts the composer; started
		// checks the class and returns its intent.
		feed.findViewById(R.id.layNewmail).performClick();
		assertEquals(View.VISIBLE, feed.findViewById(R.id.layAddChoice).getVisibility());
		feed.findViewById(item).performClick();
		return started(feed, cls);
	}

	@Test
	public void postWithTextImagesAndVoiceIsUploadedAndShown() throws Exception {
		String a = image("a.jpg", 0xffff0000), b = image("b.jpg", 0xff00ff00);
		FriendCircleActivity feed = openFeed(11);
		Intent composeIntent = compose(feed, R.id.layMessage, AddCircleInfoActivity.class);
		AddCircleInfoActivity c = Robolectric.buildActivity(AddCircleInfoActivity.class, composeIntent).setup().get();

		// An empty post is refused with a toast, and the composer stays open.
		c.findViewById(R.id.btnOk).performClick();
		waitToast("不可以发布空内容");
		assertFalse(c.isFinishing());

		((EditText) c.findViewById(R.id.tvcontent)).setText("运动会照片");
		// The counter shows the character count of the five-character text out of 100.
		assertEquals("5/100(限100字以内)", text(c, R.id.tvContentSize));
		c.pictureChiose(null);
		popupButton(R.id.btn_photo).performClick();
		Intent pick = started(c, ImgGridViewCheckActivity.class);
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("files", new ArrayList<String>(Arrays.asList(a, b))));
		GridView grid = (GridView) c.findViewById(R.id.gridView1);
		// Three tiles: the two picks plus the add tile.
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		Intent edit = started(c, ImageSingleEditActivity.class);
		// Unlike the notice screen, tiles here keep pick order, so tile 0 is a, passed to the
		// editor as "file:/" plus its absolute path.
		assertEquals("file:/" + a, edit.getStringExtra("imgMainUrl"));
		shadowOf(c).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("isCanle", true));
		// The editor's isCanle answer removes a, and b moves to tile 0.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(b, grid.getAdapter().getItem(0));

		c.audioChiose(null);
		// The first tap on imgSave starts recording and the second stops it and asks for
		// confirmation; confirming adds one clip to gridView2.
		RecorderView.imgSave.performClick();
		assertEquals("正在录音，点击保存", RecorderView.tvPrompt.getText().toString());
		RecorderView.imgSave.performClick();
		assertEquals("要发布这段录音吗？", RecorderView.tvPrompt.getText().toString());
		RecorderView.layOk.findViewById(R.id.btnConfirm).performClick();
		assertEquals(1, ((GridView) c.findViewById(R.id.gridView2)).getAdapter().getCount());

		c.findViewById(R.id.btnOk).performClick();
		// Publishing finishes the composer at once; the upload goes on after its result reaches
		// the feed.
		assertTrue(c.isFinishing());
		shadowOf(feed).receiveResult(composeIntent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		// The feed shows the new post in row 1 as soon as it gets the result, before the success
		// toast that ends the upload.
		assertEquals("运动会照片", text(row(feed, 1), R.id.tvContent));
		waitToast("您的说说发布成功");
		assertEquals(1, rows("SELECT COUNT(*) FROM circle_exchange WHERE exchange_content = '运动会照片' AND sender_id = 'E001'"));
		// Only b remains, so exactly one jpg resource is stored, next to one mp3 for the voice
		// clip.
		assertEquals(1, rows("SELECT COUNT(*) FROM circle_resource r JOIN circle_exchange e ON e.exchange_id = r.exchange_id"
				+ " WHERE e.exchange_content = '运动会照片' AND r.resouce_url LIKE 'client/maap/cirleexchange/%.jpg'"));
		assertEquals(1, rows("SELECT COUNT(*) FROM circle_resource r JOIN circle_exchange e ON e.exchange_id = r.exchange_id"
				+ " WHERE e.exchange_content = '运动会照片' AND r.resouce_url LIKE '%.mp3'"));

		feed.onRefresh();
		// The wait passes only when row 1 has a date and its delete button, so the assertions
		// below read the refreshed row.
		TestSupport.waitFor(() -> count(feed) == 11 && !text(row(feed, 1), R.id.tvDate).isEmpty()
				&& row(feed, 1).findViewById(R.id.imgDelete).getVisibility() == View.VISIBLE, 30000);
		View post = row(feed, 1);
		assertEquals("运动会照片", text(post, R.id.tvContent));
		// With one image the post uses imgSingle rather than the grid.
		assertEquals(View.VISIBLE, post.findViewById(R.id.imgSingle).getVisibility());
		assertEquals(View.VISIBLE, post.findViewById(R.id.layAudio).getVisibility());

		// a text-only post publishes too
		composeIntent = compose(feed, R.id.layMessage, AddCircleInfoActivity.class);
		c = Robolectric.buildActivity(AddCircleInfoActivity.class, composeIntent).setup().get();
		((EditText) c.findViewById(R.id.tvcontent)).setText("只有文字");
		c.findViewById(R.id.btnOk).performClick();
		shadowOf(feed).receiveResult(composeIntent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		TestSupport.waitFor(() -> rows("SELECT COUNT(*) FROM circle_exchange WHERE exchange_content = '只有文字'") == 1, 30000);
	}

	@Test
	public void recordedVideoIsPlayedAndPublished() throws Exception {
		FriendCircleActivity feed = openFeed(11);
		Intent composeIntent = compose(feed, R.id.layVideo, AddRecordActivity.class);
		AddRecordActivity r = Robolectric.buildActivity(AddRecordActivity.class, composeIntent).setup().get();
		// Publishing without a recording is refused with a toast.
		r.findViewById(R.id.btnOk).performClick();
		waitToast("请录制视频后发布");

		r.onAddRecord(null);
		Intent recIntent = started(r, RecordVideoActivity.class);
		RecordVideoActivity v = Robolectric.buildActivity(RecordVideoActivity.class, recIntent).setup().get();
		// The first press starts recording and hides btnOk until the recording stops.
		v.findViewById(R.id.ivStartRecord).performClick();
		assertEquals(View.GONE, v.findViewById(R.id.btnOk).getVisibility());
		// The sleep of 2100 ms clears the 2-second window, so the next press is taken as a stop.
		Thread.sleep(2100);// a stop within 2 s of the start is not taken
		v.findViewById(R.id.ivStartRecord).performClick();
		assertEquals("确定", text(v, R.id.tvTime));
		// the camera's recording (the recorder runs on its shadow, which writes no file)
		File video = new File(Constants.RECORDPATH, "record.mp4");
		// The player needs a real file at RECORDPATH/record.mp4 and media info (3000 ms)
		// registered for that path before it can prepare.
		Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		v.findViewById(R.id.ivPlayer).performClick();
		// Playing the clip hides the background image.
		assertEquals(View.GONE, v.findViewById(R.id.ivBackground).getVisibility());
		v.findViewById(R.id.btnOk).performClick();
		assertTrue(v.isFinishing());
		// The recorder's own result code and intent are passed back, so the composer sees what
		// RecordVideoActivity set.
		shadowOf(r).receiveResult(recIntent, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
		assertEquals(View.VISIBLE, r.findViewById(R.id.fraVideo).getVisibility());

		// clickRecord's popup photo button opens the player with type "0".
		r.clickRecord(null);
		popupButton(R.id.btn_photo).performClick();
		Intent play = started(r, PlayRecordVideoActivity.class);
		assertEquals("0", play.getStringExtra("type"));
		PlayRecordVideoActivity player = Robolectric.buildActivity(PlayRecordVideoActivity.class, play).setup().get();
		// Idling runs the player's posted preparation so it reaches the playing state.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在播放", text(player, R.id.tvPlaying));

		((EditText) r.findViewById(R.id.tvcontent)).setText("小视频");
		r.findViewById(R.id.btnOk).performClick();
		assertTrue(r.isFinishing());
		shadowOf(feed).receiveResult(composeIntent, Activity.RESULT_OK, shadowOf(r).getResultIntent());
		assertEquals(View.VISIBLE, row(feed, 1).findViewById(R.id.fraVideo).getVisibility());
		waitToast("您的说说发布成功");
		// The video is uploaded as one mp4 resource under client/maap/cirleexchange/.
		assertEquals(1, rows("SELECT COUNT(*) FROM circle_resource r JOIN circle_exchange e ON e.exchange_id = r.exchange_id"
				+ " WHERE e.exchange_content = '小视频' AND r.resouce_url LIKE 'client/maap/cirleexchange/%.mp4'"));
	}

	/** removing the camera shot keeps the album picks; a second post waits for the first one's upload */
	@Test
	public void cameraShotRemovalKeepsPicksAndSecondPostWaitsForUpload() throws Exception {
		String a = image("a.jpg", 0xffff0000), b = image("b.jpg", 0xff00ff00);
		FriendCircleActivity feed = openFeed(11);
		Intent composeIntent = compose(feed, R.id.layMessage, AddCircleInfoActivity.class);
		AddCircleInfoActivity c = Robolectric.buildActivity(AddCircleInfoActivity.class, composeIntent).setup().get();
		c.pictureChiose(null);
		popupButton(R.id.btn_photo).performClick();
		shadowOf(c).receiveResult(started(c, ImgGridViewCheckActivity.class), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("files", new ArrayList<String>(Arrays.asList(a, b))));
		// The camera button starts a capture intent and records the target file in the static
		// AddCircleInfoActivity.image_path. The test writes the shot there itself, because the
		// result intent is empty and the screen reads the file from that path.
		c.pictureChiose(null);
		popupButton(R.id.btn_cameia).performClick();
		Intent camera = shadowOf(c).getNextStartedActivity();
		String shot = AddCircleInfoActivity.image_path;
		new File(shot).getParentFile().mkdirs();
		Files.copy(new File(a).toPath(), new File(shot).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(c).receiveResult(camera, Activity.RESULT_OK, new Intent());
		GridView grid = (GridView) c.findViewById(R.id.gridView1);
		// The camera shot goes to tile 0, ahead of the album picks.
		assertEquals(shot, grid.getAdapter().getItem(0));
		grid.performItemClick(null, 0, 0);
		shadowOf(c).receiveResult(started(c, ImageSingleEditActivity.class), Activity.RESULT_OK, new Intent().putExtra("isCanle", true));
		c.pictureChiose(null);
		popupButton(R.id.btn_photo).performClick();
		// After the shot is deleted, the picker reopens with selectedList still [a, b], so the
		// album picks survive the removal.
		assertEquals(Arrays.asList(a, b), started(c, ImgGridViewCheckActivity.class).getStringArrayListExtra("selectedList"));

		((EditText) c.findViewById(R.id.tvcontent)).setText("第一条");
		c.findViewById(R.id.btnOk).performClick();
		shadowOf(feed).receiveResult(composeIntent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		// Opening the composer while the first upload runs only raises a toast, and no activity is
		// started.
		feed.findViewById(R.id.layNewmail).performClick();
		feed.findViewById(R.id.layMessage).performClick();
		assertEquals("正在上传，请稍候...", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(feed).getNextStartedActivity());
		// The first upload must still finish with its own success toast.
		waitToast("您的说说发布成功");
	}

	/** the voice recorder's cancel and the screen's back button end a recording in progress */
	@Test
	public void cancelAndBackEndTheVoiceRecording() {
		// Built without an intent, since only the voice recorder and the back button are used.
		AddCircleInfoActivity c = Robolectric.buildActivity(AddCircleInfoActivity.class).setup().get();
		c.audioChiose(null);
		// Two taps start and stop a recording.
		RecorderView.imgSave.performClick();
		RecorderView.imgSave.performClick();
		// Playing this clip fails, so it is dropped with the error toast.
		RecorderView.imgPlayering.performClick();// the clip does not play: it is dropped, its bar stays
		waitToast("资源出错，请重新录制");
		RecorderView.imgSave.performClick();
		// The recorder's cancel button ends the next recording, which the third tap started.
		RecorderView.layOk.findViewById(R.id.btnCancel).performClick();
		c.audioChiose(null);
		RecorderView.imgSave.performClick();
		assertEquals("正在录音，点击保存", RecorderView.tvPrompt.getText().toString());
		// Back must end the recording in progress; the check reads AudioManager's static
		// mediaRecorder by reflection and expects null.
		c.onBackBtn(null);
		assertNull(ReflectionHelpers.getStaticField(AudioManager.class, "mediaRecorder"));
	}

	/** the video recorder: its surface gone and back, a second press within 2 s, the system's back */
	@Test
	public void videoRecorderKeepsRecordingOnEarlyPressAndStopsItsTimersWhenLeft() throws Exception {
		ActivityController<RecordVideoActivity> ctl = Robolectric.buildActivity(RecordVideoActivity.class).setup();
		RecordVideoActivity v = ctl.get();
		// Each surface callback sees the surface destroyed and created again before recording, so
		// the recorder must survive losing its surface.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v.findViewById(R.id.surfaceView1)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceDestroyed(holder);
			cb.surfaceCreated(holder);
		}
		v.findViewById(R.id.ivStartRecord).performClick();
		// The second press comes within 2 s of the first, so it is ignored: the start button stays
		// visible and btnOk stays hidden.
		v.findViewById(R.id.ivStartRecord).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.ivStartRecord).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.btnOk).getVisibility());
		// The timer text reaching "39" shows that recording and its timer are running.
		TestSupport.waitFor(() -> "39".equals(text(v, R.id.tvTime)), 5000);
		v.onBackPressed();
		// Back and the full teardown must stop the timers; after 1200 ms and an idle looper, the
		// text still reading "39" proves that nothing ticked.
		ctl.pause().stop().destroy();
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("39", text(v, R.id.tvTime));
	}
}
