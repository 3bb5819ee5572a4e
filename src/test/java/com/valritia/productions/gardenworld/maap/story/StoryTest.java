/*
 * Covers the story screens after TestSupport.login: the StoryCateActivity category grid, the
 * StoryListActivity it opens, search by label or name from StoryLabelActivity, and playback in
 * VideoNetworkActivity. Screens are built from the intents the previous screen queued, so each
 * test follows the real hand-off of extras. Lists are polled with TestSupport.waitFor until their
 * adapters hold the expected count. Playback uses Robolectric's ShadowMediaPlayer, which must be
 * given a media length for a URL before the player prepares it. A surface is created by calling
 * the SurfaceView's callbacks by hand through surfaceCreated.
 */
package com.valritia.productions.gardenworld.maap.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.ui.activity.StoryCateActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.StoryLabelActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.StoryListActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.VideoNetworkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Stories: the category grid, a category's stories, labels and names, and playing a story. */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {

	@Before
	public void login() {
		TestSupport.login();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Asks the adapter for a new row view with no recycled view, so it reflects current data even
	 * when the list was never laid out.
	 */
	private static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Opens the list for category SC01 directly with name, cate_id, activity and tag extras,
	 * skipping the category grid.
	 */
	private static StoryListActivity animals() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryListActivity.class).putExtra("name", "动物世界")
				.putExtra("cate_id", "SC01").putExtra("activity", "StoryCateActivity").putExtra("tag", "zscb");
		return open(StoryListActivity.class, intent);
	}

	@Test
	public void categoriesOpenTheirStoriesAndLabelsOrNamesFindStories() {
		StoryCateActivity cate = open(StoryCateActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StoryCateActivity.class).putExtra("tag", "zscb"));
		assertEquals("知识储备", ((TextView) cate.findViewById(R.id.tvTitle)).getText().toString());
		AdapterView<?> grid = (AdapterView<?>) cate.findViewById(R.id.gvStorycate);
		// The categories arrive later, so the grid is polled until it holds all three.
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 3, 20000);
		assertEquals("动物世界", text(row(grid, 0), R.id.cate_name));

		// A null view is passed, and the item is chosen by position 0, which must open category
		// SC01.
		grid.performItemClick(null, 0, 0);
		Intent next = shadowOf(cate).getNextStartedActivity();
		assertEquals(StoryListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("SC01", next.getStringExtra("cate_id"));
		StoryListActivity list = open(StoryListActivity.class, next);
		assertEquals("动物世界", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
		ListView lv = (ListView) list.findViewById(R.id.lvStory);
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 2, 20000);
		View newest = row(lv, 0);
		assertEquals("森林音乐会", text(newest, R.id.tvStoryname));
		// Set count and age range come out as formatted strings: one set gives "全1集" and ages 2 to
		// 5 give "适合2-5岁观看".
		assertEquals("全1集", text(newest, R.id.tvSets));
		assertEquals("适合2-5岁观看", text(newest, R.id.tvWatchAge));
		assertEquals("5次播放", text(newest, R.id.tvWatchtimes));
		// Row 0 has no author, so its author line is hidden, while row 1 shows "作者:" before the
		// name.
		assertEquals(View.GONE, newest.findViewById(R.id.tvAuthor).getVisibility());
		assertEquals("作者:王一", text(row(lv, 1), R.id.tvAuthor));

		// Tapping layNewmail on the category screen must open the label search.
		cate.findViewById(R.id.layNewmail).performClick();
		next = shadowOf(cate).getNextStartedActivity();
		assertEquals(StoryLabelActivity.class.getName(), next.getComponent().getClassName());
		StoryLabelActivity labels = open(StoryLabelActivity.class, next);
		AdapterView<?> gv = (AdapterView<?>) labels.findViewById(R.id.gvSearchLabel);
		TestSupport.waitFor(() -> gv.getAdapter().getCount() == 3, 20000);
		assertEquals("音乐", text(row(gv, 1), R.id.tvLabel));
		// Tapping the label at position 1 (音乐) must open a list filtered by it, which holds only
		// 森林音乐会.
		gv.performItemClick(null, 1, 1);
		StoryListActivity byLabel = open(StoryListActivity.class, shadowOf(labels).getNextStartedActivity());
		ListView lv2 = (ListView) byLabel.findViewById(R.id.lvStory);
		TestSupport.waitFor(() -> lv2.getAdapter().getCount() == 1, 20000);
		assertEquals("森林音乐会", text(row(lv2, 0), R.id.tvStoryname));

		((EditText) labels.findViewById(R.id.atvSearch)).setText("下雨");
		// Searching by name must open a list titled with the search text; "下雨" must match the
		// single story 下雨了.
		labels.findViewById(R.id.imgbSearch).performClick();
		StoryListActivity byName = open(StoryListActivity.class, shadowOf(labels).getNextStartedActivity());
		assertEquals("下雨", ((TextView) byName.findViewById(R.id.tvTitle)).getText().toString());
		ListView lv3 = (ListView) byName.findViewById(R.id.lvStory);
		TestSupport.waitFor(() -> lv3.getAdapter().getCount() == 1, 20000);
		assertEquals("下雨了", text(row(lv3, 0), R.id.tvStoryname));
	}

	@Test
	public void playingAStoryCountsItAndReturnsItsFlag() throws Exception {
		StoryListActivity list = animals();
		ListView lv = (ListView) list.findViewById(R.id.lvStory);
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 2, 20000);
		assertEquals("小熊过河", text(row(lv, 1), R.id.tvStoryname));
		// Tapping the story at position 1 must start VideoNetworkActivity with type sp and a URL
		// under Constants.DOWNLOAD_VIDEO, and must raise the play count of ST01 to 13.
		lv.performItemClick(null, 1, 1);
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(VideoNetworkActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("sp", play.getStringExtra("type"));
		String url = play.getStringExtra("url");
		assertEquals(Constants.DOWNLOAD_VIDEO + "story/story_video.mp4", url);
		// The count changes after the tap, so the test polls the table. Integer.valueOf keeps
		// equals comparing boxed values with what scalar returns.
		TestSupport.waitFor(() -> Integer.valueOf(13).equals(TestSupport.scalar("SELECT playtimes FROM StoryInfo WHERE id = 'ST01'")), 20000);

		// the stand-in serves a real MP4 at that URL; the player here is Robolectric's, told its length
		byte[] media = fetch(url);
		// In an MP4 file, bytes 4 to 7 hold the ftyp box type, so this checks that the URL serves
		// an MP4.
		assertEquals("ftyp", new String(media, 4, 4, "ISO-8859-1"));
		// A 2000 ms length with no preparation delay lets playback end within the 3 s the looper
		// is advanced below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
		VideoNetworkActivity player = open(VideoNetworkActivity.class, play);
		assertEquals(View.GONE, player.findViewById(R.id.imgMusicBg).getVisibility());
		surfaceCreated(player);
		assertTrue(player.isPlaying());
		assertEquals(View.GONE, player.findViewById(R.id.progressBar1).getVisibility());

		// After 3 s of looper time the 2 s media has completed, so the player must finish with
		// RESULT_OK and flag "1".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		Intent result = shadowOf(player).getResultIntent();
		assertEquals("1", result.getStringExtra("flag"));

		// Passing the result back to the list must bring row 1's shown count up to 13次播放.
		shadowOf(list).receiveResult(play, Activity.RESULT_OK, result);
		TestSupport.waitFor(() -> "13次播放".equals(text(row(lv, 1), R.id.tvWatchtimes)), 20000);
	}

	@Test
	public void audioShowsTheMusicPictureAndAMissingUrlReturnsFlagZero() {
		// With type yp the music picture is shown. With no url extra, the player must finish at
		// once with flag "0" and a message.
		Intent audio = new Intent(RuntimeEnvironment.getApplication(), VideoNetworkActivity.class).putExtra("type", "yp");
		VideoNetworkActivity player = open(VideoNetworkActivity.class, audio);
		assertEquals(View.VISIBLE, player.findViewById(R.id.imgMusicBg).getVisibility());
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		assertEquals("0", shadowOf(player).getResultIntent().getStringExtra("flag"));
		assertEquals("资源已经不存在！", shadowOf(player).getResultIntent().getStringExtra("message"));
	}

	@Test
	public void aStreamGoesOnThroughInfoAndANewSurfaceAndAnErrorReturnsFlagZero() {
		String url = Constants.DOWNLOAD_VIDEO + "story/story_video.mp4";
		// A 60 s length keeps the stream playing through the whole test, so only the injected
		// error can end it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// The create listener runs for each MediaPlayer the app makes. EMULATE makes calls in a
		// wrong state behave as on a device instead of throwing. The list keeps shadows in
		// creation order, so players.get(1) belongs to the second screen.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(shadow);
		});
		Intent play = new Intent(RuntimeEnvironment.getApplication(), VideoNetworkActivity.class).putExtra("url", url).putExtra("type", "sp");
		VideoNetworkActivity player = open(VideoNetworkActivity.class, play);
		surfaceCreated(player);
		// the user leaves and comes back: a new surface
		surfaceCreated(player);
		// Info events such as not seekable or metadata update must not stop playback.
		players.get(0).invokeInfoListener(MediaPlayer.MEDIA_INFO_NOT_SEEKABLE, 0);
		players.get(0).invokeInfoListener(MediaPlayer.MEDIA_INFO_METADATA_UPDATE, 0);
		assertFalse(player.isFinishing());
		assertTrue(player.isPlaying());

		// A server-died error finishes the screen, and the back key after it must still leave flag
		// "0" as the result.
		players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		assertTrue(player.isFinishing());
		player.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("0", shadowOf(player).getResultIntent().getStringExtra("flag"));

		// a screen destroyed without back or an end (a rotation) frees its player
		ActivityController<VideoNetworkActivity> c = Robolectric.buildActivity(VideoNetworkActivity.class, play).setup();
		surfaceCreated(c.get());
		// Destroying the screen without back or completion must release the second screen's
		// player, leaving it in END.
		c.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
	}

	/**
	 * Calls every registered SurfaceHolder callback with the fake holder, as the system would once
	 * the surface exists. It then runs the main looper's queued work so the player's setup takes
	 * effect.
	 */
	private static void surfaceCreated(VideoNetworkActivity player) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player.findViewById(R.id.svPlayer)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Downloads the URL after asserting status 200, reading 4096-byte chunks. read blocks until at
	 * least one byte or end of stream, so the > 0 test stops only when it returns -1.
	 */
	private static byte[] fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;)
				out.write(b, 0, n);
			return out.toByteArray();
		}
	}
}
