package com.valritia.productions.gardenworld.maap.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.activity.LeaveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The teacher's leave request refuses what ChildLeaveActivity refuses (the stored leave: TeacherFragmentTest). */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

	@Test
	public void aLeaveWithoutReasonOrEndingBeforeItStartsIsNotStored() {
		TestSupport.login();
		Intent started = new Intent(RuntimeEnvironment.getApplication(), LeaveActivity.class);
		LeaveActivity a = Robolectric.buildActivity(LeaveActivity.class, started).setup().get();
		a.findViewById(R.id.leaveBtn).performClick();
		assertEquals("请假原因不许为空！", ShadowToast.getTextOfLatestToast());

		((TextView) a.findViewById(R.id.tvEndTimes)).setText("AM 07:00");
		((EditText) a.findViewById(R.id.reason)).setText("测试：倒序");
		a.findViewById(R.id.leaveBtn).performClick();
		assertEquals("请假开始时间不能超过结束时间", ShadowToast.getTextOfLatestToast());
		assertNull(TestSupport.scalar("SELECT id FROM teacher_leave WHERE cause LIKE '测试%'"));
	}
}
