package com.valritia.productions.gardenworld.maap.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.activity.MsgMainActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.PlayRecordVideoActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ShowImageViewOne;
import com.valritia.productions.gardenworld.maap.ui.activity.ToDoTaskFriendActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ToDoTaskMsgActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ToDoTaskSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/** The principal's notices and to-do items (MsgMainActivity, ToDoTask*) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MsgTest {

	/** ms to wait for the stand-in's answer (the machine is shared) */
	private static final long WAIT = 20000;

	/** 22:13:20 on the day of the newest notice, N01, on the device's clock */
	private static final long PM = new GregorianCalendar(2015, 2, 19, 22, 13, 20).getTimeInMillis();

	@Before
	public void setUp() {
		TestSupport.login();
		// Marks only T06 as handled and T03, T05 and T06 as read. The list therefore leaves T06
		// out, and T03's post, 孩子们在唱歌, shows 已读 while N01 shows 未读.
		TestSupport.update("UPDATE todo_task SET state = CASE WHEN task_id = 'T06' THEN '1' ELSE '0' END,"
				+ " isread = CASE WHEN task_id IN ('T03', 'T05', 'T06') THEN '1' ELSE '0' END");
		TestSupport.update("UPDATE pub_globalparam SET param_value = '1' WHERE param_id = '3001'");
		// Stores the PM instant as N01's send time, so the list's locally formatted time can be
		// predicted in any time zone.
		TestSupport.update("UPDATE todo_notice SET sendtime = ? WHERE notice_id = 'N01'", PM);
	}

	@Test
	public void msgMainListsItemsAndOpensThemAsRead() {
		MsgMainActivity a = Robolectric.buildActivity(MsgMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MsgMainActivity.class)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.msg_listview);
		// Five pending items are expected once the load completes; the rows are read only after
		// that.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 5, WAIT);
		View first = row(list, 0);
		assertEquals("春季运动会通知", text(first, R.id.msgitem_title));
		assertEquals("李老师  通知审核", text(first, R.id.msgitem_content));
		// The expected text is formatted locally from PM with the list's minute-precision pattern.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(PM)), text(first, R.id.msgitem_time));
		assertEquals("未读", text(first, R.id.msgitem_state));
		assertEquals("孩子们在唱歌", text(row(list, 2), R.id.msgitem_title));
		assertEquals("已读", text(row(list, 2), R.id.msgitem_state));
		assertEquals("放假通知", text(row(list, 4), R.id.msgitem_title));

		// Clicking the first row starts the notice detail for a result, carrying the notice id as
		// itemid and the task id as id.
		list.performItemClick(row(list, 0), 0, 0);
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ToDoTaskMsgActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("N01", i.getStringExtra("itemid"));
		assertEquals("T01", i.getStringExtra("id"));
		TestSupport.waitFor(() -> "已读".equals(text(row(list, 0), R.id.msgitem_state)), WAIT);
		assertEquals("1", TestSupport.scalar("SELECT isread FROM todo_task WHERE task_id = 'T01'"));

		list.performItemClick(row(list, 1), 1, 1);
		i = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ToDoTaskFriendActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("C12", i.getStringExtra("itemid"));
		assertEquals("T02", i.getStringExtra("id"));
		// A post also passes its time as a long extra, which is compared exactly.
		assertEquals(1426500000000L, i.getLongExtra("time", 0));

		// the detail handled the task: the list reloads without it
		TestSupport.update("UPDATE todo_task SET state = '1' WHERE task_id = 'T02'");
		// Delivering RESULT_OK for the started request makes the list reload. T02 was marked
		// handled just above, so it drops out and four rows remain.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent());
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 4, WAIT);
		// With T02 gone, the read post moves up to index 1.
		assertEquals("孩子们在唱歌", text(row(list, 1), R.id.msgitem_title));
	}

	@Test
	public void noticeDetailShowsPlaysAndApproves() {
		ToDoTaskMsgActivity a = open(ToDoTaskMsgActivity.class, "N01", "T01");
		TestSupport.waitFor(() -> "春季运动会通知".equals(text(a, R.id.title)), WAIT);
		assertEquals("通知详情", text(a, R.id.tvTitle));
		assertEquals("王老师老师:", text(a, R.id.reader));
		assertEquals("本周五上午举行春季亲子运动会，请家长准时到园。", text(a, R.id.content));
		assertEquals("李老师", text(a, R.id.sender));
		// The detail shows the send time to the second, a different format from the list's
		// minutes.
		assertEquals("2015-03-19 22:13:20", text(a, R.id.sender_time));
		GridView grid = (GridView) a.findViewById(R.id.gvMuchimg);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(2, grid.getAdapter().getCount());
		// Clicking the second image starts the full-screen viewer at index 1 with the whole URL
		// list, each URL built from DOWNLOAD_IMG plus the stored path.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.imageview).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowImageViewOne.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("index", -1));
		assertEquals(PssUrlConstants.DOWNLOAD_IMG + "client/maap/notification/sport2.jpg", i.getStringArrayListExtra("lsUrl").get(1));

		// The notice's voice row is R.id.ll; its clip URL is DOWNLOAD_IMG plus the stored path.
		assertPlays(a, R.id.ll, PssUrlConstants.DOWNLOAD_IMG + "client/maap/notification/sport.mp3");

		// Approve: the screen finishes with RESULT_OK once the request succeeds, and T01's stored
		// state becomes 1.
		a.findViewById(R.id.right).performClick();
		TestSupport.waitFor(a::isFinishing, WAIT);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", TestSupport.scalar("SELECT state FROM todo_task WHERE task_id = 'T01'"));
	}

	@Test
	public void postDetailShowsImagesAndVoiceAndRejects() {
		ToDoTaskFriendActivity a = open(ToDoTaskFriendActivity.class, "C12", "T02", PM);
		GridView grid = (GridView) a.findViewById(R.id.gvMuchimg);
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2, WAIT);
		assertEquals("班级详情", text(a, R.id.tvTitle));
		assertEquals("明明妈妈", text(a, R.id.tvName));
		assertEquals("今天的亲子运动会真开心！", text(a, R.id.tvContent));
		assertEquals("2015-03-19 22:13:20", text(a, R.id.tvDate));
		assertEquals(View.VISIBLE, grid.getVisibility());
		// A post with images hides the audio row; the voice post below shows the reverse.
		assertEquals(View.GONE, a.findViewById(R.id.layAudio).getVisibility());
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.imageview).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowImageViewOne.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("index", -1));
		assertEquals(PssUrlConstants.DOWNLOAD_IMG + "client/maap/cirleexchange/sport2.jpg", i.getStringArrayListExtra("lsUrl").get(1));

		// Reject stores state -1, where approve stores 1.
		a.findViewById(R.id.off).performClick();
		TestSupport.waitFor(a::isFinishing, WAIT);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("-1", TestSupport.scalar("SELECT state FROM todo_task WHERE task_id = 'T02'"));

		// Built through a controller rather than open, so the test can later drive the lifecycle
		// through pause, stop and destroy.
		ActivityController<ToDoTaskFriendActivity> c = Robolectric.buildActivity(ToDoTaskFriendActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ToDoTaskFriendActivity.class).putExtra("itemid", "C09").putExtra("id", "T03").putExtra("time", 1426200000000L)).setup();
		ToDoTaskFriendActivity voice = c.get();
		TestSupport.waitFor(() -> voice.findViewById(R.id.layAudio).getVisibility() == View.VISIBLE, WAIT);
		assertEquals("孩子们在唱歌", text(voice, R.id.tvContent));
		assertEquals(View.GONE, voice.findViewById(R.id.gvMuchimg).getVisibility());
		ShadowMediaPlayer playing = assertPlays(voice, R.id.layAudio, PssUrlConstants.DOWNLOAD_IMG + "client/maap/cirleexchange/song.mp3");
		// leaving the screen while the clip plays frees its player
		c.pause().stop().destroy();
		// Destroying the screen while the clip plays must release its player, leaving it in END.
		assertEquals(ShadowMediaPlayer.State.END, playing.getState());
	}

	@Test
	public void videoPostOpensThePlayerAndApproves() {
		ToDoTaskFriendActivity a = open(ToDoTaskFriendActivity.class, "C08", "T04", 1426100000000L);
		TestSupport.waitFor(() -> a.findViewById(R.id.fraVideo).getVisibility() == View.VISIBLE, WAIT);
		assertEquals("一段小视频", text(a, R.id.tvContent));
		assertEquals(View.GONE, a.findViewById(R.id.gvMuchimg).getVisibility());
		a.findViewById(R.id.fraVideo).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayRecordVideoActivity.class.getName(), i.getComponent().getClassName());
		// Video URLs are built on DOWNLOAD_VIDEO, not DOWNLOAD_IMG, and the player is also given
		// the type extra "0".
		assertEquals(Constants.DOWNLOAD_VIDEO + "client/maap/cirleexchange/clip.mp4", i.getStringExtra("url"));
		assertEquals("0", i.getStringExtra("type"));

		a.findViewById(R.id.right).performClick();
		TestSupport.waitFor(a::isFinishing, WAIT);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("1", TestSupport.scalar("SELECT state FROM todo_task WHERE task_id = 'T04'"));
	}

	@Test
	public void approvalSettingShowsAndSavesTheStoredValue() {
		ToDoTaskSystem a = Robolectric.buildActivity(ToDoTaskSystem.class,
				new Intent(RuntimeEnvironment.getApplication(), ToDoTaskSystem.class)).setup().get();
		RadioButton need = (RadioButton) a.findViewById(R.id.radiobutton);
		RadioButton noNeed = (RadioButton) a.findViewById(R.id.radiobutton1);
		// The stored value 1 from setUp checks the first button once the load completes.
		TestSupport.waitFor(need::isChecked, WAIT);
		assertFalse(noNeed.isChecked());
		assertEquals("班级管理审核设置", text(a, R.id.tvTitle));

		// Choosing the second option and saving stores 0 in the pub_tasklist row and shows the
		// success toast.
		noNeed.performClick();
		a.findViewById(R.id.button).performClick();
		TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), WAIT);
		assertEquals("0", TestSupport.scalar("SELECT param_value FROM pub_globalparam WHERE param_key = 'pub_tasklist'"));

		// A fresh screen must load the saved 0 and check the second button, which proves the value
		// was persisted and not just kept in the screen.
		ToDoTaskSystem again = Robolectric.buildActivity(ToDoTaskSystem.class,
				new Intent(RuntimeEnvironment.getApplication(), ToDoTaskSystem.class)).setup().get();
		TestSupport.waitFor(((RadioButton) again.findViewById(R.id.radiobutton1))::isChecked, WAIT);
		assertFalse(((RadioButton) again.findViewById(R.id.radiobutton)).isChecked());
	}

	@Test
	public void approvalSettingWithoutItsRowLoadsAndSavesNothing() {
		// Renaming the key hides the setting from lookups by pub_tasklist. The finally block
		// restores it even when an assertion fails, because setUp does not reset the key.
		TestSupport.update("UPDATE pub_globalparam SET param_key = 'pub_tasklist_x' WHERE param_id = '3001'");
		try {
			ToDoTaskSystem a = Robolectric.buildActivity(ToDoTaskSystem.class,
					new Intent(RuntimeEnvironment.getApplication(), ToDoTaskSystem.class)).setup().get();
			// With no setting row found, loading ends without checking any button, so the test
			// waits for the latest dialog to close instead of waiting for a value.
			TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), WAIT);
			a.findViewById(R.id.button).performClick();
			// Pressing save with nothing loaded must not bring a dialog up.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			TestSupport.update("UPDATE pub_globalparam SET param_key = 'pub_tasklist' WHERE param_id = '3001'");
		}
	}

	@Test
	public void refusalsShowTheServersMessageAndKeepTheScreenOpen() {
		// An unknown notice id: the refusal text returned for the request is shown as a toast.
		open(ToDoTaskMsgActivity.class, "N99", "T01");
		TestSupport.waitFor(() -> "未找到该通知".equals(ShadowToast.getTextOfLatestToast()), WAIT);

		// a task that is not the principal's
		ToDoTaskMsgActivity a = open(ToDoTaskMsgActivity.class, "N02", "T09");
		// The notice itself loads for T09; only the approve call on that task is refused.
		TestSupport.waitFor(() -> "放假通知".equals(text(a, R.id.title)), WAIT);
		assertEquals(View.GONE, a.findViewById(R.id.gvMuchimg).getVisibility());
		a.findViewById(R.id.right).performClick();
		TestSupport.waitFor(() -> "未找到该待办事项".equals(ShadowToast.getTextOfLatestToast()), WAIT);
		// A refused approve keeps the screen open and leaves the stored state at 0.
		assertFalse(a.isFinishing());
		assertEquals("0", TestSupport.scalar("SELECT state FROM todo_task WHERE task_id = 'T09'"));
	}

	/** tapping the voice row plays the clip at url; a tap while it plays starts it anew and frees the first player */
	private static ShadowMediaPlayer assertPlays(Activity a, int voiceRow, String url) {
		// Registers a 5000 ms clip for the URL, since ShadowMediaPlayer needs media info for a
		// data source before it can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// The create listener records each new player's shadow in creation order, so index 0
		// belongs to the first tap and index 1 to the second.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		for (int tap = 0; tap < 2; tap++) {
			a.findViewById(voiceRow).performClick();
			// Idling the main looper runs the pending prepare and start before the next tap.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, players.size());
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)), players.get(1).getDataSource());
		assertTrue(players.get(1).isReallyPlaying());
		// Returns the live second player so callers can later check that it gets released.
		return players.get(1);
	}

	private static <T extends Activity> T open(Class<T> cls, String itemid, String id) {
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)
				.putExtra("itemid", itemid).putExtra("id", id)).setup().get();
	}

	private static <T extends Activity> T open(Class<T> cls, String itemid, String id, long time) {
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)
				.putExtra("itemid", itemid).putExtra("id", id).putExtra("time", time)).setup().get();
	}

	/**
	 * A null convertView forces a fresh bind, so the row reflects the adapter after a reload.
	 */
	private static View row(ListView list, int n) {
		return list.getAdapter().getView(n, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Searches from the window's decor view, the root that holds the content layout.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}
}
