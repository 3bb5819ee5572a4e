package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stands in for the backend's notice service: web service request 160 (a notice to classes,
 * gcid) and 161 (to teachers, empid) store the notice with its images (msgimgs, comma-joined relative
 * paths) and voice (msgvoices) once per recipient and answer "1"; an unknown recipient or an empty
 * subject or content is refused. The phone book itself is read through the generic table calls
 * (GradeClass, ClassEmp, Employee, Child, FamilyMember). Tables: db/03-phonebook.sql.
 */
public class PhoneBookArea {

	static void register() {
		StubServer.ws("160", p -> send(p, "class", p.getJSONArray("gcid"), "SELECT COUNT(*) FROM GradeClass WHERE gc_id = ?"));
		StubServer.ws("161", p -> send(p, "teacher", p.getJSONArray("empid"), "SELECT COUNT(*) FROM Employee WHERE emp_id = ?"));
	}

	private static Object send(JSONObject p, String type, JSONArray ids, String exists) {
		String subject = p.getString("msgsubject"), content = p.getString("msgcontent");
		if (subject == null || subject.isEmpty() || content == null || content.isEmpty())
			throw new StubServer.Fail("标题与内容均不可以为空");
		if (ids == null || ids.isEmpty())
			throw new StubServer.Fail("没有接收人");
		for (Object id : ids) {
			if (((Number) Db.scalar(exists, id)).intValue() == 0)
				throw new StubServer.Fail("接收人不存在:" + id);
		}
		for (Object id : ids) {
			Db.update("INSERT INTO notice_send (target_type, target_id, msgsubject, msgcontent, msgimgs, msgvoices, send_addr)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?)", type, id, subject, content, p.getString("msgimgs"),
					p.getString("msgvoices"), p.getString("sendAddr"));
		}
		return "1";
	}
}
