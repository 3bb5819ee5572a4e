/*
 * Drives the teacher's side of one home-school conversation under Robolectric. start logs in and
 * resets the Communicate tables. Each test then builds the reply activity from an intent that
 * carries the topic. chat reaches the message adapter behind the chat list, and bubbles renders
 * every row of it as "name: text". Paging, sending and the stored CommunicateDtl rows can then be
 * checked against each other. Field a must be set by a test before chat or bubbles is called,
 * since both look up views on it. The second test only checks that the new-conversation screen
 * opens with its title shown.
 */
package com.valritia.productions.gardenworld.maap.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.activity.CommunicationNewActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.CommunicationReplyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 家园沟通：一个话题的消息（分页），老师回复 */
@RunWith(RobolectricTestRunner.class)
public class CommunicationTest {

	/**
	 * Set by each test before chat or bubbles runs; both dereference it.
	 */
	private CommunicationReplyActivity a;

	@Before
	public void start() {
		TestSupport.login();
		// Detail rows whose id does not start with CD are the ones the reply screen writes, so
		// deleting them before each test makes the later NOT LIKE 'CD%' query see only this run's
		// replies. The update gives every topic sender state 0 and a fixed update time, both of
		// which the reply test expects to change.
		TestSupport.update("DELETE FROM CommunicateDtl WHERE communicatedtl_id NOT LIKE 'CD%'");
		TestSupport.update("UPDATE Communicate SET communicate_senderstate = 0, communicate_updatetime = '2015-06-01 09:30:00'");
	}

	/**
	 * The list wraps its adapter in a HeaderViewListAdapter, so the cast unwraps it to reach the
	 * adapter holding only messages; counts taken here exclude header and footer rows.
	 */
	private BaseAdapter chat() {
		ListView list = (ListView) a.findViewById(R.id.chatlistview);
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** the bubbles as "name: text", top to bottom */
	private List<String> bubbles() {
		List<String> out = new ArrayList<String>();
		ListView list = (ListView) a.findViewById(R.id.chatlistview);
		// chat() is looked up on every pass, so a count that changes during loading is read fresh.
		// Each row is built with a null convertView, so it shows only its own message.
		for (int i = 0; i < chat().getCount(); i++) {
			View v = chat().getView(i, null, list);
			out.add(Screen.text(v, R.id.iv_user_name) + ": " + Screen.text(v, R.id.tv_content));
		}
		return out;
	}

	/**
	 * One scenario whose steps build on each other: a first page of ten, an older page of four on
	 * top, a refused empty reply, a stored reply that marks the topic answered, and a reply whose
	 * field is edited while it saves.
	 */
	@Test
	public void messagesOlderPagesAndAReply() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunicationReplyActivity.class);
		intent.putExtra("titleId", "CM01");
		intent.putExtra("title", "关于明明的午睡");
		intent.putExtra("sendName", "张大明");
		intent.putExtra("sendTime", "2015-06-01 08:00:00");
		intent.putExtra("parentalImg", "");
		// The extras fill the screen's header (title, sender, time); parentalImg is left empty.
		a = Robolectric.buildActivity(CommunicationReplyActivity.class, intent).setup().get();
		// Messages arrive asynchronously, so the count is polled instead of asserted right after
		// setup.
		TestSupport.waitFor(() -> chat().getCount() > 0, Screen.WAIT);
		assertEquals("关于明明的午睡", Screen.text(a.findViewById(R.id.tvTitle), R.id.tvTitle));
		assertEquals("张大明", Screen.text(a.findViewById(R.id.sender_name), R.id.sender_name));
		assertTrue(Screen.text(a.findViewById(R.id.topic_content), R.id.topic_content).startsWith("老师您好，明明最近午睡总睡不着"));
		// the newest ten, in time order: the teacher's on the right under the teacher's name
		List<String> page0 = bubbles();
		// Fourteen messages in all with pages of ten: the first page holds the newest ten, from
		// the fifth teacher reply at index 0 to the fourteenth parent message at index 9.
		assertEquals(10, page0.size());
		assertEquals("王园长: 老师回复第5条", page0.get(0));
		assertEquals("张大明: 家长留言第14条", page0.get(9));

		// pull down: the older page goes on top; the next pull finds no more, pulling up nothing new
		a.onRefresh();
		// 10 + 4 = 14: the older four are inserted before the first page, so index 0 becomes the
		// first teacher reply and index 3 the fourth parent message.
		TestSupport.waitFor(() -> chat().getCount() == 14, Screen.WAIT);
		assertEquals("王园长: 老师回复第1条", bubbles().get(0));
		assertEquals("张大明: 家长留言第4条", bubbles().get(3));
		a.onRefresh();
		a.onLoadMore();
		// Neither the second pull down nor the pull up changes the count, so there is nothing to
		// poll for; the test waits a fixed 1.5 seconds and then checks the count is still 14.
		long end = System.currentTimeMillis() + 1500;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end, Screen.WAIT);
		assertEquals(14, chat().getCount());

		// an empty reply is refused
		a.findViewById(R.id.sendchatBtn).performClick();
		// With the field empty the send shows this toast and adds no bubble, so the count stays at
		// 14 for the next wait.
		assertEquals("内容为空", ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.chatcontent)).setText("好的，今天午睡前给他讲个故事");
		a.findViewById(R.id.sendchatBtn).performClick();
		TestSupport.waitFor(() -> chat().getCount() == 15, Screen.WAIT);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// The reply lands at index 14, the fifteenth bubble, under the teacher's name, and the
		// input field is emptied.
		assertEquals("王园长: 好的，今天午睡前给他讲个故事", bubbles().get(14));
		assertEquals("", Screen.text(a.findViewById(R.id.chatcontent), R.id.chatcontent));
		// Because start removed every non-CD row, exactly one row is expected: the topic id from
		// the intent, the typed text and send type 1.
		List<Map<String, Object>> sent = TestSupport.query("SELECT * FROM CommunicateDtl WHERE communicatedtl_id NOT LIKE 'CD%'");
		assertEquals(1, sent.size());
		assertEquals("CM01", sent.get(0).get("communicate_id"));
		assertEquals("好的，今天午睡前给他讲个故事", sent.get(0).get("communicatedtl_content"));
		assertEquals(1, sent.get(0).get("communicatedtl_sendtype"));
		// the topic is marked as answered
		TestSupport.waitFor(() -> Integer.valueOf(1).equals(TestSupport.scalar("SELECT communicate_senderstate FROM Communicate WHERE communicate_id = 'CM01'")), Screen.WAIT);
		// The update time must have moved off the value start wrote.
		assertFalse("2015-06-01 09:30:00".equals(TestSupport.query("SELECT communicate_updatetime FROM Communicate").get(0).get("communicate_updatetime")));

		// more typed while a reply is saving: the bubble shows what was sent, the field keeps the new text
		((EditText) a.findViewById(R.id.chatcontent)).setText("谢谢");
		a.findViewById(R.id.sendchatBtn).performClick();
		((EditText) a.findViewById(R.id.chatcontent)).setText("谢谢老师");
		TestSupport.waitFor(() -> chat().getCount() == 16, Screen.WAIT);
		assertEquals("王园长: 谢谢", bubbles().get(15));
		assertEquals("谢谢老师", Screen.text(a.findViewById(R.id.chatcontent), R.id.chatcontent));
	}

	@Test
	public void newConversationScreenOpens() {
		// Built with no intent; it must still be running and show a visible TextView with the
		// screen's title.
		CommunicationNewActivity n = Robolectric.buildActivity(CommunicationNewActivity.class).setup().get();
		assertFalse(n.isFinishing());
		assertTrue(Screen.find(n.getWindow().getDecorView(), android.widget.TextView.class, "家园沟通").isShown());
	}
}
