/*
 * Checks the feedback screen. A title and detail are sent under a session for E002, the backend
 * stores one pub_advise row, and the screen thanks the user and finishes. A whitespace-only detail
 * is refused locally, leaving the activity open and the table unchanged.
 */
package com.valritia.productions.gardenworld.maap.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.activity.FeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

/** 问题反馈：设置页打开，提交后后台保存，界面致谢并关闭 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	private FeedbackActivity a;

	@Before
	public void open() {
		TestSupport.start();
		// The session comes from the stub server's Db for E002, so the stored row carries that
		// user_id.
		BaseApplication.setSessionId(Db.newSession("E002"));
		a = Robolectric.buildActivity(FeedbackActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).setup().get();
	}

	@Test
	public void sendsFeedbackThenThanksAndCloses() {
		// nanoTime makes the title unique, so the LIKE lookup finds only this submission.
		String title = "反馈" + System.nanoTime();
		((EditText) a.findViewById(R.id.q_title_et)).setText(title);
		((EditText) a.findViewById(R.id.q_dtl_et)).setText(" 图片加载太慢 ");
		a.findViewById(R.id.confirm_btn).performClick();
		TestSupport.waitFor(a::isFinishing, 10000);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The detail is trimmed of its spaces and stored after the title, joined by -->.
		assertEquals(title + "-->图片加载太慢",
				TestSupport.scalar("SELECT content FROM pub_advise WHERE user_id = ? AND content LIKE ?", "E002", title + "%"));
	}

	@Test
	public void emptyTextIsRefused() {
		// Row count before submitting, compared afterwards to show nothing was inserted.
		Object before = TestSupport.scalar("SELECT COUNT(*) FROM pub_advise");
		((EditText) a.findViewById(R.id.q_title_et)).setText("标题");
		((EditText) a.findViewById(R.id.q_dtl_et)).setText("   ");
		a.findViewById(R.id.confirm_btn).performClick();
		assertEquals("请填写反馈标题与详细描述", ShadowToast.getTextOfLatestToast());
		// A refusal keeps the screen open.
		assertTrue(!a.isFinishing());
		assertEquals(before, TestSupport.scalar("SELECT COUNT(*) FROM pub_advise"));
	}
}
