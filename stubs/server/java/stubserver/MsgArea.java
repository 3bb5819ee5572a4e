package stubserver;

import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;

import java.util.List;
import java.util.Map;

/**
 * Stands in for the backend's to-do list of the principal: NOTIFICATION (the open tasks, newest
 * first), UPDATESTATENOTIFICE (read flag), SENDDETAIL (a notice), EXCHANGELISTBYID (a class post) and
 * REVOKEMAAP (approve / reject). Tables: db/07-msg.sql (the posts: db/06-circle.sql). ToDoTaskSystem's
 * pub_globalparam goes through the generic table calls.
 */
public class MsgArea {

	static void register() {
		// s_id, ouid: the user's open tasks {id, itemid, type, title, sendname, sendtime, isread}
		StubServer.rest(PssUrlConstants.NOTIFICATION, req -> {
			Map<String, Object> user = req.user();
			return Db.query("SELECT t.task_id AS id, t.itemid, t.task_type AS type, t.isread,"
					+ " COALESCE(n.title, c.exchange_content) AS title, COALESCE(n.sendname, c.exchange_nickname) AS sendname,"
					+ " COALESCE(n.sendtime, c.exchange_sendtime) AS sendtime FROM todo_task t"
					+ " LEFT JOIN todo_notice n ON t.task_type = 'msg' AND n.notice_id = t.itemid"
					+ " LEFT JOIN circle_exchange c ON t.task_type = 'friend' AND c.exchange_id = t.itemid"
					+ " WHERE t.user_id = ? AND t.state = '0' AND (n.notice_id IS NOT NULL OR c.exchange_id IS NOT NULL)"
					+ " ORDER BY sendtime DESC, t.task_id", user.get("user_id"));
		});

		// s_id, id (the task): marks it read
		StubServer.rest(PssUrlConstants.UPDATESTATENOTIFICE, req -> {
			Map<String, Object> user = req.user();
			if (Db.update("UPDATE todo_task SET isread = '1' WHERE task_id = ? AND user_id = ?", req.p("id"), user.get("user_id")) == 0)
				throw new StubServer.Fail("未找到该待办事项");
			return "1";
		});

		// s_id, ouid, itemid (the notice): {title, content, sendname, sendtime, resource [{type, file}]}
		StubServer.rest(PssUrlConstants.SENDDETAIL, req -> {
			req.user();
			Map<String, Object> notice = Db.one("SELECT title, content, sendname, sendtime FROM todo_notice WHERE notice_id = ? AND ouid = ?",
					req.p("itemid"), req.p("ouid"));
			if (notice == null)
				throw new StubServer.Fail("未找到该通知");
			notice.put("resource", Db.query("SELECT type, file FROM todo_notice_resource WHERE notice_id = ? ORDER BY resource_id", req.p("itemid")));
			return notice;
		});

		// s_id, exchange_id: {exchange_imghead, exchange_nickname, exchange_content, circle_resource [{resouce_url, resouce_img}]}
		StubServer.rest(PssUrlConstants.EXCHANGELISTBYID, req -> {
			req.user();
			Map<String, Object> post = Db.one("SELECT exchange_imghead, exchange_nickname, exchange_content FROM circle_exchange"
					+ " WHERE exchange_id = ?", req.p("exchange_id"));
			if (post == null)
				throw new StubServer.Fail("该说说已被删除");
			List<Map<String, Object>> res = Db.query("SELECT resouce_url, resouce_img FROM circle_resource WHERE exchange_id = ?"
					+ " ORDER BY resource_id", req.p("exchange_id"));
			post.put("circle_resource", res);
			return post;
		});

		// s_id, ouid, taskid, state (1 approve, -1 reject): answers "1"
		StubServer.rest(PssUrlConstants.REVOKEMAAP, req -> {
			Map<String, Object> user = req.user();
			String state = req.p("state");
			if (!"1".equals(state) && !"-1".equals(state))
				throw new StubServer.Fail("审核状态错误");
			if (Db.update("UPDATE todo_task SET state = ? WHERE task_id = ? AND user_id = ?", state, req.p("taskid"), user.get("user_id")) == 0)
				throw new StubServer.Fail("未找到该待办事项");
			return "1";
		});
	}
}
