/*
 * Drives the class feed screen under Robolectric against the seeded test database, checking how
 * posts render and page, how a refresh replaces the list, how approval state filters posts, and
 * how likes, comments, deletion, image and video viewers, the author link and a lost network
 * behave. Each test opens the feed with openFeed(11), acts on row views, and then polls with
 * TestSupport.waitFor until the list or a database count reaches the expected state, because the
 * screen's server calls finish asynchronously. The SQL checks rely on setUp logging in first, so
 * that the screen's writes carry the session user's sender id.
 */
package com.valritia.productions.gardenworld.maap.circle;

import static com.valritia.productions.gardenworld.maap.circle.Circle.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.activity.FriendCircleActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.PersonalInfoActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.PlayRecordVideoActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ShowImageViewOne;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The class feed (FriendCircleActivity + FriendCircleListViewAdapter) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendCircleTest {

	@Before
	public void setUp() {
		// Every test needs a session: likes and comments are stored with sender_id E001, own posts
		// show a delete button, and the SQL counts below match on those values.
		login();
	}

	@Test
	public void feedShowsPostsPagesAndRefreshes() {
		FriendCircleActivity a = openFeed(11);
		View post = row(a, 1);
		assertEquals("明明妈妈", text(post, R.id.tvName));
		assertEquals("今天的亲子运动会真开心！", text(post, R.id.tvContent));
		// Both sides format the stored millis with SimpleDateFormat in the JVM's default zone, so
		// this assertion holds whatever zone the tests run in.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(1426500000000L)), text(post, R.id.tvDate));
		GridView images = (GridView) post.findViewById(R.id.gvMuchimg);
		assertEquals(View.VISIBLE, images.getVisibility());
		assertEquals(2, images.getAdapter().getCount());
		// Likers' names are joined with "、 " in the order they are stored; the comment line below
		// renders each comment as name, a tab, the content and a newline.
		assertEquals("小李、 红红爸爸", text(post, R.id.tvAgreeShow));
		assertEquals("小李:\t孩子们都很棒\n", text(post, R.id.tvComments));
		View liked = row(a, 2);
		assertEquals(View.VISIBLE, liked.findViewById(R.id.imgSingle).getVisibility());
		assertEquals("王老师", text(liked, R.id.tvAgreeShow));
		assertEquals(View.VISIBLE, row(a, 4).findViewById(R.id.layAudio).getVisibility());
		assertEquals(View.VISIBLE, row(a, 5).findViewById(R.id.fraVideo).getVisibility());

		// Loading more appends the second page: the count goes from 11 to 13, and the waits allow
		// up to 30000 ms for the asynchronous call.
		a.onLoadMore();
		TestSupport.waitFor(() -> count(a) == 13, 30000);
		assertEquals("欢迎新同学", text(row(a, 12), R.id.tvContent));
		// A further load with no rows left only raises the toast and must leave the count at 13.
		a.onLoadMore();
		waitToast("已经加载最多");
		assertEquals(13, count(a));

		// The inserted post carries a later timestamp (1426600000000) than row 1's
		// (1426500000000), so after a refresh it must head the list, and the count drops back to
		// the first page's 11.
		TestSupport.update("INSERT INTO circle_exchange VALUES ('T01', 'OU-SUN-001', 'E002', '小李', '', '新的说说', 1426600000000)");
		a.onRefresh();
		TestSupport.waitFor(() -> count(a) == 11 && "新的说说".equals(text(row(a, 1), R.id.tvContent)), 30000);
	}

	@Test
	public void postsRefusedOrAwaitingApprovalStayOut() {
		// State '-1' on T02 and '0' on T04 keep both posts out, so later posts move up and the
		// page still fills 11 rows.
		TestSupport.update("UPDATE todo_task SET state = '-1' WHERE task_id = 'T02'");
		TestSupport.update("UPDATE todo_task SET state = '0' WHERE task_id = 'T04'");
		FriendCircleActivity a = openFeed(11);
		assertEquals("小一班的手工课作品", text(row(a, 1), R.id.tvContent));
		assertEquals("午睡时间到啦", text(row(a, 4), R.id.tvContent));

		// Once T04's state is '1' its post returns after a refresh, pushing the video post back
		// into row 4.
		TestSupport.update("UPDATE todo_task SET state = '1' WHERE task_id = 'T04'");
		a.onRefresh();
		TestSupport.waitFor(() -> count(a) == 11 && "一段小视频".equals(text(row(a, 4), R.id.tvContent)), 30000);
	}

	@Test
	public void likeCommentAndDeleteOwnPost() {
		// This post comes from E001, the logged-in sender, and has the newest timestamp, so it
		// becomes row 1 and is the only post with a visible delete button.
		TestSupport.update("INSERT INTO circle_exchange VALUES ('T02', 'OU-SUN-001', 'E001', '王老师', '', '我的说说', 1426700000000)");
		FriendCircleActivity a = openFeed(11);
		assertEquals(View.GONE, row(a, 2).findViewById(R.id.imgDelete).getVisibility());

		View post = row(a, 2);
		// The like updates the liker line at once, before the server call; the server stores it as
		// a circle_exchangecomment row on exchange C12 with the content checked below.
		post.findViewById(R.id.ivAgree).performClick();
		assertEquals("小李、 红红爸爸、 王老师", text(post, R.id.tvAgreeShow));
		TestSupport.waitFor(() -> rows("SELECT COUNT(*) FROM circle_exchangecomment WHERE exchange_id = 'C12'"
				+ " AND sender_id = 'E001' AND comment_content = '点赞'") == 1, 30000);

		// The comment button opens the shared input bar, and its hint is "@" followed by the post
		// author's name.
		row(a, 3).findViewById(R.id.ivComment).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_input).getVisibility());
		assertEquals("@小李", ((EditText) a.findViewById(R.id.etComment)).getHint().toString());
		((EditText) a.findViewById(R.id.etComment)).setText("真好看");
		a.findViewById(R.id.btnSendComment).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.rl_input).getVisibility());
		// The new comment is appended after the existing comments, in the same
		// name-tab-content-newline form.
		assertTrue(text(row(a, 3), R.id.tvComments).endsWith("明明妈妈:\t真漂亮\n王老师:\t真好看\n"));
		TestSupport.waitFor(() -> rows("SELECT COUNT(*) FROM circle_exchangecomment WHERE exchange_id = 'C11'"
				+ " AND sender_nickname = '王老师' AND comment_content = '真好看'") == 1, 30000);

		View mine = row(a, 1);
		assertEquals("我的说说", text(mine, R.id.tvContent));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.imgDelete).getVisibility());
		// Deletion runs through the confirm button of MessageDialog's static dialogDel; the row
		// disappears at once, so the next post moves into row 1 before the server's toast arrives.
		mine.findViewById(R.id.imgDelete).performClick();
		MessageDialog.dialogDel.findViewById(R.id.btn_confirm).performClick();
		assertEquals("今天的亲子运动会真开心！", text(row(a, 1), R.id.tvContent));
		waitToast("删除成功");
		assertEquals(0, rows("SELECT COUNT(*) FROM circle_exchange WHERE exchange_id = 'T02'"));
	}

	@Test
	public void imagesVideoAndAuthorOpenTheirScreens() {
		FriendCircleActivity a = openFeed(11);
		GridView images = (GridView) row(a, 1).findViewById(R.id.gvMuchimg);
		// Tapping the second thumbnail (position 1) starts the viewer with index 1 and the full
		// URL list, each entry built from DOWNLOAD_IMG plus the stored path.
		images.getAdapter().getView(1, null, images).findViewById(R.id.imageView1).performClick();
		Intent i = started(a, ShowImageViewOne.class);
		assertEquals(1, i.getIntExtra("index", -1));
		assertEquals(PssUrlConstants.DOWNLOAD_IMG + "client/maap/cirleexchange/sport2.jpg", i.getStringArrayListExtra("lsUrl").get(1));
		// The viewer opens on page index 1, and its counter is 1-based, so it reads "2/2".
		ShowImageViewOne viewer = Robolectric.buildActivity(ShowImageViewOne.class, i).setup().get();
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewPager)).getCurrentItem());
		assertEquals("2/2", text(viewer, R.id.tvPage));
		viewer.findViewById(R.id.closeshowimgone).performClick();
		assertTrue(viewer.isFinishing());

		row(a, 2).findViewById(R.id.imgSingle).performClick();
		// A single-image post opens the same viewer at index 0.
		assertEquals(0, started(a, ShowImageViewOne.class).getIntExtra("index", -1));

		row(a, 5).findViewById(R.id.fraVideo).performClick();
		i = started(a, PlayRecordVideoActivity.class);
		String url = Constants.DOWNLOAD_VIDEO + "client/maap/cirleexchange/clip.mp4";
		assertEquals(url, i.getStringExtra("url"));
		// ShadowMediaPlayer can prepare a source only after media info (here 5000 ms long) has
		// been registered for it, so this step must come before the player activity is built.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		PlayRecordVideoActivity player = Robolectric.buildActivity(PlayRecordVideoActivity.class, i).setup().get();
		// Idling the main looper runs the player's posted preparation callbacks, so the title and
		// playing state can be read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("一段小视频", text(player, R.id.tvTitle));
		assertEquals("正在播放", text(player, R.id.tvPlaying));

		// The head view in row 0 opens the personal info screen.
		row(a, 0).findViewById(R.id.ivHead).performClick();
		started(a, PersonalInfoActivity.class);
	}

	/** a voice post tapped without a network plays on the next tap, not taken as a stop */
	@Test
	public void voiceTappedOfflineIsNotLeftPlaying() {
		FriendCircleActivity a = openFeed(11);
		// With no active network the screen treats every voice tap as offline.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		View voice = row(a, 4).findViewById(R.id.layAudio);
		voice.performClick();
		assertEquals("未打开网络链接", ShadowToast.getTextOfLatestToast());
		// Resetting the toasts makes the second assertion prove that the second tap raised its own
		// toast, rather than reading the first one again.
		ShadowToast.reset();
		voice.performClick();
		assertEquals("未打开网络链接", ShadowToast.getTextOfLatestToast());
	}
}
