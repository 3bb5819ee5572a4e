package stubserver;

import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the backend's start and home services: the region tree and its nurseries,
 * log in and out, the agent of the nursery, its video channels, the push devices and the debug logs.
 * Tables: db/02-base.sql and db/12-start.sql.
 */
public class StartArea {

	static void register() {
		StubServer.rest(PssUrlConstants.QUERY_PROVINCE, req -> Db.query("SELECT code, name FROM region WHERE level = 1 ORDER BY code"));
		StubServer.rest(PssUrlConstants.QUERY_CITY, req -> Db.query("SELECT code, name FROM region WHERE level = 2 AND parent_code = ? ORDER BY code",
				req.p("p_province")));
		StubServer.rest(PssUrlConstants.QUERY_ZONE, req -> Db.query("SELECT code, name FROM region WHERE level = 3 AND parent_code = ? ORDER BY code",
				req.p("p_city")));
		StubServer.rest(PssUrlConstants.QUERY_NKINFO, req -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : Db.query("SELECT name, secret_code FROM nursery WHERE zone_code = ? ORDER BY name", req.p("p_zone"))) {
				Map<String, Object> nk = new LinkedHashMap<String, Object>();
				nk.put("NAME", row.get("name"));
				nk.put("SECRET_CODE", row.get("secret_code"));
				list.add(nk);
			}
			return list;
		});

		// id, password (encoded by the app), ouid
		StubServer.rest(PssUrlConstants.SESSION_LOGIN, req -> {
			Map<String, Object> user = Db.one("SELECT * FROM pub_user WHERE login_id = ? AND ouid = ?", req.p("id"), req.p("ouid"));
			if (user == null)
				throw new StubServer.Fail("用户不存在");
			if (!user.get("password").equals(req.p("password")))
				throw new StubServer.Fail("密码错误");
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("POST", user.get("post"));
			map.put("SESSION_ID", Db.newSession((String) user.get("user_id")));
			map.put("USER_ID", user.get("user_id"));
			map.put("USER_NAME", user.get("user_name"));
			map.put("USER_NICKNAME", user.get("nickname"));
			map.put("USER_HEADIMG", user.get("headimg"));
			map.put("ARRIVE_TIME", user.get("arrive_time"));
			map.put("LEAVE_TIME", user.get("leave_time"));
			map.put("ACOUNT_ID", user.get("account_id"));
			return map;
		});
		StubServer.rest(PssUrlConstants.SESSION_LOGOUT, req -> Db.update("DELETE FROM pub_session WHERE sid = ?", req.p("s_id")));

		StubServer.rest(PssUrlConstants.GET_AGENT, req -> {
			Map<String, Object> user = req.user();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : Db.query("SELECT a.agent_tel, a.website FROM agent a JOIN nursery n ON n.id = a.nursery_id"
					+ " WHERE n.secret_code = ?", user.get("ouid"))) {
				Map<String, Object> agent = new LinkedHashMap<String, Object>();
				agent.put("agentTel", row.get("agent_tel"));
				agent.put("website", row.get("website"));
				list.add(agent);
			}
			return list;
		});

		// s_id, ouid: the nursery's channel groups, each with its opening times, state and channels
		StubServer.rest(PssUrlConstants.VIDEO_ALLCHANNEL, req -> {
			req.user();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : Db.query("SELECT * FROM video_group WHERE ouid = ? ORDER BY orderno", req.p("ouid"))) {
				Map<String, Object> group = new LinkedHashMap<String, Object>();
				group.put("openTimes", row.get("open_times"));
				group.put("state", row.get("state"));
				group.put("channel", Db.query("SELECT name, url FROM video_channel WHERE group_id = ? ORDER BY orderno", row.get("id")));
				list.add(group);
			}
			return list;
		});

		StubServer.rest(PssUrlConstants.ADD_ACCOUNT_DEVICES, req -> {
			Map<String, Object> user = req.user();
			Db.update("MERGE INTO push_device (clientid, user_id, devos, devos_ver, device_model, version_sdk, ip4) KEY (clientid)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?)", req.p("clientid"), user.get("user_id"), req.p("devos"), req.p("devos_ver"),
					req.p("device_model"), req.p("version_sdk"), req.p("ip4"));
			return "1";
		});
		StubServer.rest(PssUrlConstants.ADDLOGDEBUG, req -> Db.update("INSERT INTO debug_log (log_key, content) VALUES (?, ?)",
				req.p("key"), req.p("log")));
	}
}
