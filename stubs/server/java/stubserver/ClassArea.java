package stubserver;

import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;

/**
 * Stands in for the backend's services behind the class, teacher and setting fragments: the
 * carousel ads of an app (MIANAD), the account's level (QUERY_USERLEAVEL) and web service request 407
 * (the classes of an employee). The teacher's leave is saved and read with the generic calls (SaveData /
 * RetrieveBindList teacher_leave). Tables: db/13-class.sql.
 */
public class ClassArea {

	static void register() {
		// {appid}: the app's slides in order, each {img}
		StubServer.rest(PssUrlConstants.MIANAD, req -> Db.query("SELECT img FROM promotion_image WHERE appid = ? ORDER BY orderno",
				req.p("appid")));

		// s_id, accountid: the level as text ("" when the account has none)
		StubServer.rest(PssUrlConstants.QUERY_USERLEAVEL, req -> {
			req.user();
			Object leavel = Db.scalar("SELECT leavel FROM IntergralAccount WHERE account_id = ?", req.p("accountid"));
			return leavel == null ? "" : leavel.toString();
		});

		// empid: the classes (not graduated) the employee serves; the principal's are all of them
		StubServer.ws("407", p -> Db.query("SELECT g.gc_id, g.gc_name FROM GradeClass g WHERE g.gc_gradua = '0'"
				+ " AND (EXISTS (SELECT 1 FROM class_emp ce WHERE ce.gc_id = g.gc_id AND ce.emp_id = ?)"
				+ " OR EXISTS (SELECT 1 FROM pub_user u WHERE u.user_id = ? AND u.post = '200501')) ORDER BY g.gc_orderno",
				p.getString("empid"), p.getString("empid")));
	}
}
