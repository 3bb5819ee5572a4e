/*
 * Drives the teacher centre fragment under Robolectric with a logged-in session and a database
 * that TestSupport reads and writes. Each test taps an item, checks which activity the tap starts,
 * and for leave requests builds that activity from the started intent, submits it and reads the
 * stored row back with SQL. setUp logs in before each test. tearDown deletes every teacher_leave
 * row whose cause starts with 测试, so every reason these tests submit carries that prefix. Results
 * show up only some time after a click, so checks poll through waitFor with a ten-second limit.
 */
package com.valritia.productions.gardenworld.maap.fragment;

import static com.valritia.productions.gardenworld.maap.fragment.Hosts.assertOpens;
import static com.valritia.productions.gardenworld.maap.fragment.Hosts.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.activity.AttendanceFindleaveActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.AttendanceMonthActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.LeaveActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.QueryTeacherLeaveActivity;
import com.valritia.productions.gardenworld.maap.ui.fragment.TeacherFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** 个人中心: month attendance, the teacher's own leave request and leave query, salary. */
@RunWith(RobolectricTestRunner.class)
public class TeacherFragmentTest {

	/**
	 * Formatted once at class load with the yyyy-MM-dd pattern, which is the form the stored
	 * billdate and the date parts of the formatted begin and end columns are compared against.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	@Before
	public void setUp() {
		TestSupport.login();
	}

	@After
	public void tearDown() {
		// Matches only the 测试 prefix that every test reason uses, so seeded leave rows stay in
		// place for the list checks.
		TestSupport.update("DELETE FROM teacher_leave WHERE cause LIKE '测试%'");
	}

	/** each row of the list as "text|text|..." of the given TextViews */
	private static List<String> rows(ListView list, int... ids) {
		List<String> rows = new ArrayList<String>();
		// getView is called with a null convertView, so each row gets a freshly bound view. Texts
		// are joined with '|' and no leading separator, e.g. the ids (type, reason) give
		// "病假（1天）|原因：病假".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			for (int id : ids)
				sb.append(sb.length() == 0 ? "" : "|")
						.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText());
			rows.add(sb.toString());
		}
		return rows;
	}

	/**
	 * Sets up LeaveActivity fully from the given intent and keeps whatever start and end times the
	 * screen fills in itself. It then types the reason and presses submit, and returns the
	 * activity so the caller can wait for it to finish or read its toast.
	 */
	private static LeaveActivity leave(Intent started, String reason) {
		LeaveActivity a = Robolectric.buildActivity(LeaveActivity.class, started).setup().get();
		((EditText) a.findViewById(R.id.reason)).setText(reason);
		a.findViewById(R.id.leaveBtn).performClick();
		return a;
	}

	@Test
	public void itemsOpenTheirScreensAndTheLeaveIsListed() {
		FragmentActivity host = Hosts.host(new TeacherFragment());
		assertEquals("个人中心", Hosts.text(host, R.id.tvTitle));
		assertOpens(AttendanceMonthActivity.class, tap(host, R.id.monthattendancequeryinfo));
		host.findViewById(R.id.monthsalaryqueryinfo).performClick();
		assertEquals("功能未发布", ShadowToast.getTextOfLatestToast());

		// today, AM 08:00 to PM 05:00 (the login's hours), one day
		Intent started = tap(host, R.id.leavemanagerinfo);
		assertOpens(LeaveActivity.class, started);
		LeaveActivity a = leave(started, "测试：外出培训");
		assertEquals("请假管理", Hosts.text(a, R.id.tvTitle));
		// The submit completes later than the click, and the screen finishing is the sign that it
		// returned; only after that are the toast and the stored row checked.
		TestSupport.waitFor(a::isFinishing, 10000);
		assertEquals("请假申请已提交", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> stored = TestSupport.query("SELECT FORMATDATETIME(bgdate, 'yyyy-MM-dd HH:mm') b,"
				+ " FORMATDATETIME(enddate, 'yyyy-MM-dd HH:mm') e, daynum, billdate FROM teacher_leave WHERE emp_id = 'E001' AND cause LIKE '测试%'");
		// Exactly one matching row shows the request was stored once; tearDown's delete keeps
		// earlier runs from adding to this count.
		assertEquals(1, stored.size());
		assertEquals(TODAY + " 08:00", stored.get(0).get("b"));
		assertEquals(TODAY + " 17:00", stored.get(0).get("e"));
		// daynum is read as a Number because the JDBC type behind the column may vary, so it is
		// compared through intValue.
		assertEquals(1, ((Number) stored.get(0).get("daynum")).intValue());
		assertEquals(TODAY, stored.get(0).get("billdate").toString());

		// the query lists the principal's own leave only: last month's sick leave and the new one
		started = tap(host, R.id.leavequeryinfo);
		assertOpens(QueryTeacherLeaveActivity.class, started);
		QueryTeacherLeaveActivity q = Robolectric.buildActivity(QueryTeacherLeaveActivity.class, started).setup().get();
		ListView list = (ListView) q.findViewById(R.id.list_leave);
		// The list is expected to hold two entries, the seeded sick leave first and the new
		// request second, so the test waits until both are loaded.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2, 10000);
		List<String> rows = rows(list, R.id.leave_type, R.id.leave_reason, R.id.leave_state);
		assertEquals("病假（1天）|原因：病假|已批准", rows.get(0));
		assertEquals("事假（1天）|原因：测试：外出培训|待审批", rows.get(1));
		// This date column keeps seconds, unlike the HH:mm form used when checking the stored row.
		assertEquals(TODAY + " 08:00:00 至 " + TODAY + " 17:00:00", rows(list, R.id.leave_date).get(1));

		// and the month's staff leave (WS 752) shows it under the principal's name
		AttendanceFindleaveActivity f = Robolectric.buildActivity(AttendanceFindleaveActivity.class).setup().get();
		ListView month = (ListView) f.findViewById(R.id.lvfindleave);
		// The row is located by its reason text rather than by position because the month list can
		// hold other leave. The same index is then read from the person, start and days columns.
		TestSupport.waitFor(() -> rows(month, R.id.reason).contains("测试：外出培训"), 10000);
		assertEquals("王园长|" + TODAY + " 08:00|1", rows(month, R.id.leaveperson, R.id.startdate, R.id.leavedays)
				.get(rows(month, R.id.reason).indexOf("测试：外出培训")));
	}

	@Test
	public void aLeaveWithoutReasonOrEndingBeforeItStartsIsNotStored() {
		// An intent with no extras. The empty reason is refused before any time check is reached.
		LeaveActivity a = leave(new Intent(RuntimeEnvironment.getApplication(), LeaveActivity.class), "");
		assertEquals("请假原因不许为空！", ShadowToast.getTextOfLatestToast());

		((TextView) a.findViewById(R.id.tvEndTimes)).setText("AM 07:00");
		((EditText) a.findViewById(R.id.reason)).setText("测试：倒序");
		a.findViewById(R.id.leaveBtn).performClick();
		// Setting the end label to AM 07:00, earlier than the start the screen prefilled, triggers
		// the order check once a reason is present.
		assertEquals("请假开始时间不能超过结束时间", ShadowToast.getTextOfLatestToast());
		// Neither refused submit may reach the database, so no row with the test prefix exists.
		assertNull(TestSupport.scalar("SELECT id FROM teacher_leave WHERE cause LIKE '测试%'"));
	}
}
