/*
 * Checks the change-password screen for user E002. A correct old password changes the stored
 * password, a wrong one leaves it and shows the backend's refusal, and empty, unchanged or
 * mismatched input is refused before sending. The shared state is the pub_user row, which each
 * test starts from SEED and which @After puts back.
 */
package com.valritia.productions.gardenworld.maap.settings;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.activity.ChangePasswordActivity;
import com.valritia.productions.gardenworld.maap.utils.CryptoTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 修改密码（WS 200）：原密码正确时后台换成新密码；原密码错误时显示后台的拒绝理由 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
	/**
	 * The stored password for E002 at the start of every test. The first submit's old password
	 * must match it.
	 */
	private static final String SEED = "e10adc3949ba59abbe56e057f20f883e"; // 123456

	@Before
	public void login() {
		TestSupport.start();
		((BaseApplication) RuntimeEnvironment.getApplication()).setUserId("E002");
	}

	@After
	public void restore() {
		// @After runs even when a test fails, so the next test again starts from SEED.
		TestSupport.update("UPDATE pub_user SET password = ? WHERE user_id = ?", SEED, "E002");
	}

	private ChangePasswordActivity open() {
		return Robolectric.buildActivity(ChangePasswordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class)).setup().get();
	}

	/**
	 * Clears the last toast so a null result means none yet. Only backend replies arrive later, so
	 * server selects waiting; the local checks toast at once.
	 */
	private String submit(ChangePasswordActivity a, String old, String pw, String again, boolean server) {
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.old_pw)).setText(old);
		((EditText) a.findViewById(R.id.new_pw)).setText(pw);
		((EditText) a.findViewById(R.id.new_pw_s)).setText(again);
		a.findViewById(R.id.confirm).performClick();
		if (server)
			TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void changesPasswordThenOldOneNoLongerPasses() throws Exception {
		ChangePasswordActivity a = open();
		assertEquals("恭喜，修改密码成功", submit(a, "123456", "654321", "654321", true));
		// The new password is stored as CryptoTools.encode of its text.
		assertEquals(CryptoTools.encode("654321"),
				TestSupport.scalar("SELECT password FROM pub_user WHERE user_id = ?", "E002"));
		// Submitting the old password again after it was replaced is rejected by the backend, and
		// the stored value stays encode("654321").
		assertEquals("抱歉，修改密码失败，原密码不正确", submit(a, "123456", "777777", "777777", true));
		assertEquals(CryptoTools.encode("654321"),
				TestSupport.scalar("SELECT password FROM pub_user WHERE user_id = ?", "E002"));
	}

	@Test
	public void emptySameAndMismatchAreRefusedBeforeSending() {
		ChangePasswordActivity a = open();
		assertEquals("请输入原密码、新密码及确认密码", submit(a, "123456", "", "", false));
		assertEquals("新密码不能与原密码相同，请重新输入", submit(a, "123456", "123456", "123456", false));
		assertEquals("两次新密码输入不同，请重新输入", submit(a, "123456", "654321", "654322", false));
		// None of the three refusals reached the backend, since the stored password is still SEED.
		assertEquals(SEED, TestSupport.scalar("SELECT password FROM pub_user WHERE user_id = ?", "E002"));
	}
}
