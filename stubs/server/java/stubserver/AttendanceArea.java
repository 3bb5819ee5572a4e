package stubserver;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the backend's attendance services: web service requests 164 (one day's
 * children: arrived with times, not arrived, on leave), 752 (the staff's leave of a month) and 174 (one
 * owner's clock-in cards of a day). The generic calls (RetrieveBindList Attendance, AttendanceClassMonth,
 * GradeAttendanceMonth; SaveData childleave) need no code. Tables and views: db/04-attendance.sql.
 */
public class AttendanceArea {

	private static final String[] SLOTS = { "arrive", "leave", "affarrive", "affleave" };

	static void register() {
		// day 'yyyy-MM-dd', filteratt (0: every child): each child with that day's row and whether a leave covers the day
		StubServer.ws("164", p -> Db.query("SELECT COALESCE(CAST(a.id AS VARCHAR), '') AS id, c.child_id AS OWNER, c.child_name,"
				+ " COALESCE(c.child_img, '') AS child_head, COALESCE(a.arrivedTime, '') AS arrivedTime, a.leaveTime,"
				+ " CASE WHEN EXISTS (SELECT 1 FROM childleave l WHERE l.child_id = c.child_id"
				+ " AND CAST(l.bgdate AS DATE) <= CAST(? AS DATE) AND CAST(l.enddate AS DATE) >= CAST(? AS DATE)) THEN '1' ELSE '0' END AS leave"
				+ " FROM Child c LEFT JOIN Attendance a ON a.OWNER = c.child_id AND a.type = '0' AND a.recTime = CAST(? AS DATE)"
				+ " ORDER BY c.child_id", p.getString("day"), p.getString("day"), p.getString("day")));

		// month 'yyyy-MM': the leave rows starting in that month
		StubServer.ws("752", p -> Db.query("SELECT e.emp_name AS leave_name, FORMATDATETIME(l.billdate, 'yyyy-MM-dd') AS billdate,"
				+ " FORMATDATETIME(l.bgdate, 'yyyy-MM-dd HH:mm') AS bgdate, FORMATDATETIME(l.enddate, 'yyyy-MM-dd HH:mm') AS enddate,"
				+ " CAST(l.daynum AS VARCHAR) AS daynum, l.cause FROM teacher_leave l LEFT JOIN Employee e ON e.emp_id = l.emp_id"
				+ " WHERE FORMATDATETIME(l.bgdate, 'yyyy-MM') = ? ORDER BY l.bgdate", p.getString("month")));

		// date 'yyyy-MM-dd', owner: attmode and each card as JSON text ("" when there is none)
		StubServer.ws("174", p -> {
			Object mode = Db.scalar("SELECT attmode FROM attendance_mode WHERE owner = ?", p.getString("owner"));
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("attmode", mode == null ? "0" : mode);
			for (String slot : SLOTS) {
				List<Map<String, Object>> card = Db.query("SELECT childname, image_name AS imageName, checkin_time AS checkinTime"
						+ " FROM attendance_card WHERE owner = ? AND card_date = CAST(? AS DATE) AND slot = ?",
						p.getString("owner"), p.getString("date"), slot);
				answer.put(slot, card.isEmpty() ? "" : JSON.toJSONString(card.get(0)));
			}
			return answer;
		});
	}
}
