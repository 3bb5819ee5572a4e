package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for these backend services: stories (categories, stories by category or by label
 * and name, labels, play counts), the "校园联盟" community, the knowledge sections' information
 * (categories, articles, an article's text) and the points (QUERY_INTERGRALS). Tables: db/08-stories.sql;
 * the stories' media: static/story/.
 */
public class StoryArea {

	static void register() {
		// searchcontent = SqlQuery JSON over StoryCate (cond tag)
		StubServer.rest(PssUrlConstants.STORY_FINDCATE, req -> query(req.p("searchcontent"), "StoryCate"));

		// s_id, searchcontent = SqlQuery JSON over StoryInfo (cond cate_id)
		StubServer.rest(PssUrlConstants.STORY_FINDSTORYINFO, req -> {
			req.user();
			return query(req.p("searchcontent"), "StoryInfo");
		});

		// s_id, tag, label (a label's name or ""), name (part of a story's name or "")
		StubServer.rest(PssUrlConstants.STORY_FINDSTORYBYLABELANDNAME, req -> {
			req.user();
			String label = nz(req.p("label")), name = nz(req.p("name"));
			return Db.query("SELECT s.* FROM StoryInfo s JOIN StoryCate c ON c.id = s.cate_id WHERE c.tag = ?"
					+ " AND (? = '' OR EXISTS (SELECT 1 FROM StoryInfoLabel sl JOIN StoryLabel l ON l.id = sl.label_id"
					+ " WHERE sl.story_id = s.id AND l.name = ?)) AND (? = '' OR s.name LIKE ?) ORDER BY s.createtime DESC",
					req.p("tag"), label, label, name, "%" + name + "%");
		});

		// s_id, tag
		StubServer.rest(PssUrlConstants.STORY_FINDSTORYLABEL, req -> {
			req.user();
			return Db.query("SELECT id, name FROM StoryLabel WHERE tag = ? ORDER BY orderno", req.p("tag"));
		});

		// s_id, id (the story) → its new play count
		StubServer.rest(PssUrlConstants.STORY_ADDPLAYERTIMES, req -> {
			req.user();
			if (Db.update("UPDATE StoryInfo SET playtimes = playtimes + 1 WHERE id = ?", req.p("id")) == 0)
				throw new StubServer.Fail("故事不存在");
			return Db.scalar("SELECT playtimes FROM StoryInfo WHERE id = ?", req.p("id"));
		});

		// s_id, tag (xylm)
		StubServer.rest(PssUrlConstants.GET_COMMUNITY_CATE, req -> {
			req.user();
			return Db.query("SELECT id, name, note FROM CommunityCate WHERE tag = ? ORDER BY orderno", req.p("tag"));
		});

		// s_id, cateid
		StubServer.rest(PssUrlConstants.GET_COMMUNITY, req -> {
			req.user();
			return Db.query("SELECT id, name, note FROM CommunityItem WHERE cate_id = ? ORDER BY orderno", req.p("cateid"));
		});

		// s_id, tag (yezs / bbsw) → {informContent: [{id, name, img, note}]}
		StubServer.rest(PssUrlConstants.QUERY_INFORMATIONCATE2, req -> {
			req.user();
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("informContent", Db.query("SELECT id, name, img, note FROM InformationCate WHERE tag = ? ORDER BY orderno",
					req.p("tag")));
			return result;
		});

		// s_id, tag, cateid (or "" for the whole section), keyword (or "")
		StubServer.rest(PssUrlConstants.QUERY_INFORMATION, req -> {
			req.user();
			String cateid = nz(req.p("cateid")), keyword = nz(req.p("keyword"));
			return Db.query("SELECT i.id, i.title, i.summary, i.createtime FROM Information i JOIN InformationCate c ON c.id = i.cate_id"
					+ " WHERE c.tag = ? AND (? = '' OR i.cate_id = ?) AND (? = '' OR i.title LIKE ? OR i.content LIKE ?)"
					+ " ORDER BY i.createtime DESC", req.p("tag"), cateid, cateid, keyword, "%" + keyword + "%", "%" + keyword + "%");
		});

		// s_id, id → {id, title, content, createtime}
		StubServer.rest(PssUrlConstants.QUERY_INFORMATIONCONTENT, req -> {
			req.user();
			Map<String, Object> row = Db.one("SELECT id, title, content, createtime FROM Information WHERE id = ?", req.p("id"));
			if (row == null)
				throw new StubServer.Fail("文章不存在");
			return row;
		});

		// s_id, date (yyyy-MM-dd), accountid → {leavel, totalIntergral, taskState: [...], task: [...]}
		StubServer.rest(PssUrlConstants.QUERY_INTERGRALS, req -> {
			req.user();
			Map<String, Object> account = Db.one("SELECT leavel, total_intergral FROM IntergralAccount WHERE account_id = ?",
					req.p("accountid"));
			if (account == null)
				throw new StubServer.Fail("积分账户不存在");
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("leavel", account.get("leavel"));
			result.put("totalIntergral", account.get("total_intergral"));
			result.put("taskState", Db.query("SELECT task_id AS taskid, CAST(curintergral AS VARCHAR) AS curintergral, state"
					+ " FROM IntergralTaskState WHERE account_id = ? AND state_date = CAST(? AS DATE)", req.p("accountid"), req.p("date")));
			result.put("task", Db.query("SELECT id, name, crowd, action, totalintergral, img, type FROM IntergralTask ORDER BY crowd, orderno"));
			return result;
		});
	}

	/** the rows of a SqlQuery JSON ({TABLE, CONDS, SORTS}) over the one table this path serves */
	private static List<Map<String, Object>> query(String searchcontent, String table) {
		JSONObject q = JSON.parseObject(searchcontent);
		if (q == null || !table.equalsIgnoreCase(q.getString("TABLE")))
			throw new StubServer.Fail("查询的表不正确");
		JSONArray sorts = q.getJSONArray("SORTS");
		if (sorts == null || sorts.isEmpty())
			sorts = JSON.parseArray(table.equals("StoryCate") ? "[{\"COL\":\"orderno\"}]" : "[{\"COL\":\"createtime\",\"DIR\":\"DESC\"}]");
		return Db.select(table, null, q.getJSONArray("CONDS"), sorts);
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}
}
