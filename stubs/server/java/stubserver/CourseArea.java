package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.h2.api.Trigger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the backend's course, homework and class service: web service request 408
 * stores homework (msgsubject, msgcontent, msgimgs) for each class in gcid, sent by the user of the newest
 * session (the web service carries no session of its own), and answers "1"; 1108 lists the classes by
 * gc_gradua (gradua) with their grade and class names. The plan, the courses, the homework list and
 * doc_grade / doc_class are read and written through the generic table calls. The two H2 triggers keep
 * CourseWeekPlan's course and teacher names and a new class's gc_name. Tables: db/10-courses.sql.
 */
public class CourseArea {

	static void register() {
		StubServer.ws("408", CourseArea::homework);
		StubServer.ws("1108", p -> Db.query("SELECT gc.gc_id, gc.gc_year, gc.gc_name, g.grade_name, c.class_name FROM GradeClass gc"
				+ " LEFT JOIN doc_grade g ON g.grade_id = gc.grade_id LEFT JOIN doc_class c ON c.class_id = gc.class_id"
				+ " WHERE gc.gc_gradua = ? ORDER BY gc.gc_year, gc.grade_id, gc.class_id", p.getString("gradua")));
	}

	private static Object homework(JSONObject p) {
		String subject = p.getString("msgsubject"), content = p.getString("msgcontent");
		JSONArray gcids = p.getJSONArray("gcid"), types = p.getJSONArray("msgtype");
		if (subject == null || subject.isEmpty() || content == null || content.isEmpty())
			throw new StubServer.Fail("必填项不能为空");
		if (gcids == null || gcids.isEmpty())
			throw new StubServer.Fail("没有绑定班级");
		for (Object gcid : gcids) {
			if (((Number) Db.scalar("SELECT COUNT(*) FROM GradeClass WHERE gc_id = ?", gcid)).intValue() == 0)
				throw new StubServer.Fail("班级不存在:" + gcid);
		}
		Map<String, Object> sender = Db.one("SELECT u.user_id, u.user_name FROM pub_session s JOIN pub_user u ON u.user_id = s.user_id"
				+ " ORDER BY s.created DESC LIMIT 1");
		for (Object gcid : gcids) {
			Db.update("INSERT INTO Homework (gc_id, msgtype, msgsubject, msgcontent, msgimgs, emp_id, emp_name) VALUES (?, ?, ?, ?, ?, ?, ?)",
					gcid, types == null || types.isEmpty() ? "zy" : types.getString(0), subject, content,
					p.getString("msgimgs") == null ? "" : p.getString("msgimgs"),
					sender == null ? null : sender.get("user_id"), sender == null ? null : sender.get("user_name"));
		}
		return "1";
	}

	/** a row trigger that finds its table's columns by name */
	abstract static class RowTrigger implements Trigger {
		final Map<String, Integer> cols = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);

		@Override
		public void init(Connection conn, String schema, String trigger, String table, boolean before, int type) throws SQLException {
			try (PreparedStatement ps = conn.prepareStatement("SELECT COLUMN_NAME, ORDINAL_POSITION FROM INFORMATION_SCHEMA.COLUMNS"
					+ " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?")) {
				ps.setString(1, schema);
				ps.setString(2, table);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next())
						cols.put(rs.getString(1), rs.getInt(2) - 1);
				}
			}
		}

		static Object first(Connection conn, String sql, Object arg) throws SQLException {
			try (PreparedStatement ps = conn.prepareStatement(sql)) {
				ps.setObject(1, arg);
				try (ResultSet rs = ps.executeQuery()) {
					return rs.next() ? rs.getObject(1) : null;
				}
			}
		}
	}

	/** CourseWeekPlan: course_name and img from Course, emp_name from Employee ('' when unknown) */
	public static class PlanNames extends RowTrigger {
		@Override
		public void fire(Connection conn, Object[] oldRow, Object[] row) throws SQLException {
			Object course = row[cols.get("course_id")], emp = row[cols.get("emp_id")];
			Object name = first(conn, "SELECT course_name FROM Course WHERE course_id = ?", course);
			Object img = first(conn, "SELECT img FROM Course WHERE course_id = ?", course);
			Object empName = first(conn, "SELECT emp_name FROM Employee WHERE emp_id = ?", emp);
			row[cols.get("course_name")] = name == null ? "" : name;
			row[cols.get("img")] = img == null ? "" : img;
			row[cols.get("emp_name")] = empName == null ? "" : empName;
		}
	}

	/** GradeClass: an empty gc_name becomes grade_name + class_name */
	public static class GcName extends RowTrigger {
		@Override
		public void fire(Connection conn, Object[] oldRow, Object[] row) throws SQLException {
			int name = cols.get("gc_name");
			if (row[name] == null || "".equals(row[name])) {
				Object grade = first(conn, "SELECT grade_name FROM doc_grade WHERE grade_id = ?", row[cols.get("grade_id")]);
				Object cls = first(conn, "SELECT class_name FROM doc_class WHERE class_id = ?", row[cols.get("class_id")]);
				row[name] = (grade == null ? "" : grade) + "" + (cls == null ? "" : cls);
			}
		}
	}
}
