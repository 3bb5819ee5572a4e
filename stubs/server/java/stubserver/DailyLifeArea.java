package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the backend's daily life services:
 * web service 1101 (gcid, date "yyyy-MM-dd 00:00:00") answers the class's children, with child_firstname
 * carrying the day's status ("已评价" when the child has an evaluation that day, else "未评价") as the screen
 * reads it; 1102 (childid, day) answers the evaluation's categories, questions, options and the child's
 * instances of that day, each {} when empty; the instances are saved through the generic SaveData
 * (EduCommentInstance). FOOD_QUERYDAY (sid, ouId, date) answers the day's dishes {tag, cbName, cbImg}; the
 * shared page static/html/md/simplefood/foodDay.html reads the same through POST /rest/md/food/day (ouid,
 * date). QUERY_COMMUNIDETAIL (s_id, nursery_id, communicate_id, startpage, count) answers a page of a
 * conversation's messages: pages count back from the newest message, each in time order, and page 0 starts
 * with the topic's own first message; replies are stored by the generic SaveData (CommunicateDtl,
 * Communicate). Tables: db/11-daily.sql.
 */
public class DailyLifeArea {

	static void register() {
		StubServer.ws("1101", p -> {
			String day = p.getString("date").substring(0, 10);
			return Db.query("SELECT c.child_id, c.child_name, c.child_img, CASE WHEN EXISTS (SELECT 1 FROM EduCommentInstance i"
					+ " WHERE i.childid = c.child_id AND i.\"day\" = ?) THEN '已评价' ELSE '未评价' END AS child_firstname"
					+ " FROM Child c WHERE c.gc_id = ? ORDER BY c.child_id", day, p.getString("gcid"));
		});

		StubServer.ws("1102", p -> {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("cate", orEmpty(Db.query("SELECT id, name FROM EduCommentCate ORDER BY orderno")));
			m.put("question", orEmpty(Db.query("SELECT id, name, cateid FROM EduCommentQuestion ORDER BY orderno")));
			m.put("options", orEmpty(Db.query("SELECT id, name, questionid FROM EduCommentOptions ORDER BY orderno")));
			m.put("instance", orEmpty(Db.query("SELECT * FROM EduCommentInstance WHERE childid = ? AND \"day\" = ?",
					p.getString("childid"), p.getString("day"))));
			return m;
		});

		StubServer.rest(PssUrlConstants.FOOD_QUERYDAY, req -> {
			req.user();
			return menu(req.p("ouId"), req.p("date"));
		});
		StubServer.rest("/rest/md/food/day", req -> menu(req.p("ouid"), req.p("date")));

		StubServer.rest(PssUrlConstants.QUERY_COMMUNIDETAIL, req -> {
			req.user();
			String topic = req.p("communicate_id");
			if (Db.one("SELECT 1 FROM Communicate WHERE communicate_id = ? AND nursery_id = ?", topic, req.p("nursery_id")) == null)
				throw new StubServer.Fail("未找到要查询的信息。");
			int page = Integer.parseInt(req.p("startpage")), count = Integer.parseInt(req.p("count"));
			String cols = "SELECT communicatedtl_id, communicate_id, communicatedtl_content, communicatedtl_sender,"
					+ " communicatedtl_sendtime, communicatedtl_sendtype FROM CommunicateDtl WHERE communicate_id = ?";
			List<Map<String, Object>> first = Db.query(cols + " ORDER BY communicatedtl_sendtime, communicatedtl_id LIMIT 1", topic);
			if (first.isEmpty())
				return null;
			List<Map<String, Object>> rows = Db.query(cols + " AND communicatedtl_id <> ?"
					+ " ORDER BY communicatedtl_sendtime DESC, communicatedtl_id DESC LIMIT ? OFFSET ?",
					topic, first.get(0).get("communicatedtl_id"), count, page * count);
			Collections.reverse(rows);
			if (page == 0)
				rows.addAll(0, first);
			return rows.isEmpty() ? null : rows;
		});
	}

	/** an empty list goes as {} (the screen tests for that text) */
	private static Object orEmpty(List<Map<String, Object>> rows) {
		return rows.isEmpty() ? new JSONObject() : rows;
	}

	private static List<Map<String, Object>> menu(String ouid, String date) {
		List<Map<String, Object>> dishes = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : Db.query("SELECT f.tag, c.cb_name, c.cb_img FROM FoodDay f JOIN Cookbook c ON c.cb_id = f.cb_id"
				+ " WHERE f.ouid = ? AND f.food_date = CAST(? AS DATE) ORDER BY f.tag, f.orderno", ouid, date)) {
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("tag", r.get("tag"));
			d.put("cbName", r.get("cb_name"));
			d.put("cbImg", r.get("cb_img"));
			dishes.add(d);
		}
		return dishes;
	}
}
