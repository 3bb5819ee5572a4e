/*
 * Robolectric test of the daily attendance screen. It waits for the totals and compares them with
 * counts queried from the same database, then checks one arrived child's times and the leave marks
 * of two absent children. Finally it presses the leave and message buttons and checks the started
 * intents, feeding the leave answer back with receiveResult to see the row marked as on leave.
 */
package com.valritia.productions.gardenworld.maap.attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.activity.AttendanceDailyActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.CallOrMessageParentActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ChildLeaveActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Today's children in the arrived / not-arrived tabs, and a not-arrived child's leave and message buttons. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceDailyTest {

	@Before
	public void setUp() {
		// Runs before each test; TestSupport.start is written to skip starting what already runs.
		TestSupport.start();
	}

	@Test
	public void todaysChildrenWithTimesLeaveAndMessage() {
		AttendanceDailyActivity a = Robolectric.buildActivity(AttendanceDailyActivity.class).setup().get();
		View root = a.getWindow().getDecorView();
		// Data loads asynchronously, so the main looper runs until the total text is filled, for
		// up to 10 seconds.
		TestSupport.waitFor(() -> Screens.text(root, R.id.tvTotal).length() > 0, 10000);

		Object children = TestSupport.scalar("SELECT COUNT(*) FROM Child");
		// Only records of type '0' dated today that have an arrival time count as arrived.
		Object arrived = TestSupport.scalar("SELECT COUNT(*) FROM Attendance WHERE type = '0' AND recTime = CURRENT_DATE AND arrivedTime IS NOT NULL");
		assertEquals(children + "人\t", Screens.text(root, R.id.tvTotal));
		assertEquals(arrived + "人\t", Screens.text(root, R.id.tvGoCount));
		// The not-arrived figure is derived, e.g. 5 children with 3 arrived must show 2人 followed
		// by a tab.
		assertEquals(((Number) children).intValue() - ((Number) arrived).intValue() + "人\t", Screens.text(root, R.id.tvUngoCount));

		// arrived at 08:05, not left yet
		ListView come = (ListView) a.findViewById(R.id.lsArrived);
		// The row is looked up by child name, so the check does not depend on list order.
		View ming = Screens.row(come, Screens.find(come, R.id.tvComeChildName, "张小明"));
		// Times follow a line break; --:-- marks a leave time not yet recorded.
		assertEquals("\n08:05", Screens.text(ming, R.id.tvArriveTime));
		assertEquals("\n--:--", Screens.text(ming, R.id.tvLeaveTime));

		// 陈小华 is on leave today, 刘小红 is not
		ListView notCome = (ListView) a.findViewById(R.id.lsNotArrived);
		int hua = Screens.find(notCome, R.id.notComeChildName, "陈小华");
		int hong = Screens.find(notCome, R.id.notComeChildName, "刘小红");
		assertEquals(View.VISIBLE, Screens.row(notCome, hua).findViewById(R.id.leaveNotcome).getVisibility());
		// Only a child with leave today shows the leave mark; the other row keeps it GONE.
		assertEquals(View.GONE, Screens.row(notCome, hong).findViewById(R.id.leaveNotcome).getVisibility());

		// leave: ChildLeaveActivity for the child, and its answer marks the row
		Screens.row(notCome, hong).findViewById(R.id.btnQj).performClick();
		ShadowActivity.IntentForResult leave = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ChildLeaveActivity.class.getName(), leave.intent.getComponent().getClassName());
		// Request code 1 and the row position let the answer be applied to the same row.
		assertEquals(1, leave.requestCode);
		assertEquals("CH02", leave.intent.getStringExtra("child_id"));
		assertEquals("刘小红", leave.intent.getStringExtra("child_name"));
		assertEquals(hong, leave.intent.getIntExtra("position", -1));
		// The answer reuses the request intent, so onActivityResult gets back the same child and
		// position.
		shadowOf(a).receiveResult(leave.intent, Activity.RESULT_OK, new Intent(leave.intent));
		assertEquals(View.VISIBLE, Screens.row(notCome, hong).findViewById(R.id.leaveNotcome).getVisibility());

		// message: CallOrMessageParentActivity for the child
		Screens.row(notCome, hong).findViewById(R.id.btnXx).performClick();
		// For the message screen only the target class, child id and child name are checked.
		Intent msg = shadowOf(a).getNextStartedActivity();
		assertEquals(CallOrMessageParentActivity.class.getName(), msg.getComponent().getClassName());
		assertEquals("CH02", msg.getStringExtra("child_id"));
		assertEquals("刘小红", msg.getStringExtra("child_name"));
	}
}
