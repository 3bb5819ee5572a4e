package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the backend's class circle (QUERY_CIRCLEFRIEDN, ADD_CIRCLEFRIEDN, ADD_CIRCLEFRIEDNASK,
 * DEL_CIRCLEINFO) and the school notice (web service request 175). Tables: db/06-circle.sql.
 */
public class CircleArea {

	/** the failure text the app takes as "no more posts" */
	static final String NONE = "未找到要查询的信息。";

	static void register() {
		// s_id, ouid, startpage (0, 1, ...), count, newTime ("0" or "yyyy-MM-dd HH:mm:ss": only posts sent by then);
		// a post whose friend task (db/07-msg.sql) is pending or refused stays out
		StubServer.rest(PssUrlConstants.QUERY_CIRCLEFRIEDN, req -> {
			Map<String, Object> user = req.user();
			int count = Integer.parseInt(req.p("count"));
			int page = Integer.parseInt(req.p("startpage"));
			long until = Long.MAX_VALUE;
			if (req.p("newTime") != null && !"0".equals(req.p("newTime")))
				until = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(req.p("newTime")).getTime() + 999;
			List<Map<String, Object>> rows = Db.query("SELECT * FROM circle_exchange WHERE ouid = ? AND exchange_sendtime <= ?"
					+ " AND NOT EXISTS (SELECT 1 FROM todo_task WHERE task_type = 'friend' AND itemid = exchange_id AND state <> '1')"
					+ " ORDER BY exchange_sendtime DESC, exchange_id DESC LIMIT ? OFFSET ?", req.p("ouid"), until, count, page * count);
			if (rows.isEmpty())
				throw new StubServer.Fail("-1", NONE);
			List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : rows) {
				Map<String, Object> post = new LinkedHashMap<String, Object>();
				String id = (String) row.get("exchange_id");
				post.put("exchange_id", id);
				post.put("exchange_imghead", row.get("exchange_imghead"));
				post.put("exchange_nickname", row.get("exchange_nickname"));
				post.put("exchange_content", row.get("exchange_content"));
				post.put("exchange_sendtime", row.get("exchange_sendtime"));
				post.put("exchange_isMyself", user.get("user_id").equals(row.get("sender_id")));
				List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> c : Db.query("SELECT * FROM circle_exchangecomment WHERE exchange_id = ? ORDER BY comment_id", id)) {
					Map<String, Object> comment = new LinkedHashMap<String, Object>();
					comment.put("exchange_comment_content", c.get("comment_content"));
					// the user's own like is sent with the nickname "0"
					boolean myLike = "点赞".equals(c.get("comment_content")) && user.get("user_id").equals(c.get("sender_id"));
					comment.put("exchange_comment_sender_nickname", myLike ? "0" : c.get("sender_nickname"));
					comments.add(comment);
				}
				post.put("circle_exchangecomment", comments);
				post.put("circle_resource", Db.query("SELECT resouce_url, resouce_img FROM circle_resource WHERE exchange_id = ?"
						+ " ORDER BY resource_id", id));
				posts.add(post);
			}
			return posts;
		});

		// s_id, content, urls "img:a.jpg,mp3:b.mp3,mp4:c.mp4" (the uploaded files' relative paths). A video post
		// carries only the video and its thumbnail, so with an mp4 the img is the thumbnail.
		StubServer.rest(PssUrlConstants.ADD_CIRCLEFRIEDN, req -> {
			Map<String, Object> user = req.user();
			String id = UUID.randomUUID().toString().replace("-", "");
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("exchange_id", id);
			row.put("ouid", user.get("ouid"));
			row.put("sender_id", user.get("user_id"));
			row.put("exchange_nickname", user.get("nickname") == null ? user.get("user_name") : user.get("nickname"));
			row.put("exchange_imghead", user.get("headimg"));
			row.put("exchange_content", req.p("content"));
			row.put("exchange_sendtime", System.currentTimeMillis());
			Db.insert("circle_exchange", row);
			List<String> imgs = new ArrayList<String>(), others = new ArrayList<String>();
			String video = null;
			for (String url : (req.p("urls") == null ? "" : req.p("urls")).split(",")) {
				int colon = url.indexOf(':');
				if (colon < 0)
					continue;
				String type = url.substring(0, colon), path = url.substring(colon + 1);
				if (type.equals("mp4"))
					video = path;
				else if (type.equals("img"))
					imgs.add(path);
				else
					others.add(path);
			}
			if (video != null) {
				Db.update("INSERT INTO circle_resource (exchange_id, resouce_url, resouce_img) VALUES (?, ?, ?)", id, video,
						imgs.isEmpty() ? null : imgs.get(imgs.size() - 1));
				imgs.clear();
			}
			imgs.addAll(others);
			for (String path : imgs)
				Db.update("INSERT INTO circle_resource (exchange_id, resouce_url) VALUES (?, ?)", id, path);
			return id;
		});

		// s_id, content (the comment, or "点赞" for a like), exchangeId
		StubServer.rest(PssUrlConstants.ADD_CIRCLEFRIEDNASK, req -> {
			Map<String, Object> user = req.user();
			if (Db.scalar("SELECT exchange_id FROM circle_exchange WHERE exchange_id = ?", req.p("exchangeId")) == null)
				throw new StubServer.Fail("该说说已被删除");
			if (req.p("content") == null || req.p("content").trim().isEmpty())
				throw new StubServer.Fail("评论内容不能为空");
			Db.update("INSERT INTO circle_exchangecomment (exchange_id, sender_id, sender_nickname, comment_content) VALUES (?, ?, ?, ?)",
					req.p("exchangeId"), user.get("user_id"), user.get("nickname") == null ? user.get("user_name") : user.get("nickname"),
					req.p("content"));
			return "1";
		});

		// s_id, exchangeId: deletes the user's own post; answers the number of posts deleted
		StubServer.rest(PssUrlConstants.DEL_CIRCLEINFO, req -> {
			Map<String, Object> user = req.user();
			int n = Db.update("DELETE FROM circle_exchange WHERE exchange_id = ? AND sender_id = ?", req.p("exchangeId"),
					user.get("user_id"));
			if (n > 0) {
				Db.update("DELETE FROM circle_exchangecomment WHERE exchange_id = ?", req.p("exchangeId"));
				Db.update("DELETE FROM circle_resource WHERE exchange_id = ?", req.p("exchangeId"));
			}
			return n;
		});

		// school notice: isparent, isteacher, isleader, title, msgcontent, file (list of paths, mp3 ones "mp3:…"),
		// sender, sendaddr; stored, answers "1"
		StubServer.ws("175", p -> {
			if (p.getString("title") == null || p.getString("title").trim().isEmpty()
					|| p.getString("msgcontent") == null || p.getString("msgcontent").trim().isEmpty())
				throw new StubServer.Fail("标题与内容均不可以为空");
			JSONArray files = p.getJSONArray("file");
			StringBuilder joined = new StringBuilder();
			if (files != null)
				for (int i = 0; i < files.size(); i++)
					joined.append(i == 0 ? "" : ",").append(files.getString(i));
			Db.update("INSERT INTO school_notice (title, msgcontent, sender, sendaddr, isparent, isteacher, isleader, files)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", p.getString("title"), p.getString("msgcontent"), p.getString("sender"),
					p.getString("sendaddr"), p.getString("isparent"), p.getString("isteacher"), p.getString("isleader"),
					joined.toString());
			return "1";
		});
	}
}
