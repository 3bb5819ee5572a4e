package stubserver;

import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the backend's profile and update services: SEEION_QUERY answers the session
 * user's profile (pub_user); SEEION_SET stores the fields sent, where "noset" (and sex "-1", and an empty
 * img) leave a field unchanged; the update check GET /rest/update/maa/{appid}/{versionCode} answers the
 * newest build of app_version above that code, or empty content when there is none. The packages are
 * served by the static host (stubs/server/resources/static/update). Tables: db/05-profile.sql.
 */
public class ProfileArea {

	private static final String NOSET = "noset";

	static void register() {
		// sid
		StubServer.rest(PssUrlConstants.SEEION_QUERY, req -> {
			Map<String, Object> u = req.user();
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("NAME", u.get("user_name"));
			m.put("NICKNAME", u.get("nickname"));
			m.put("MAIL", u.get("mail"));
			m.put("PHONE", u.get("phone"));
			m.put("QQ", u.get("qq"));
			m.put("SEX", "女".equals(u.get("sex")) ? "0" : "1");
			m.put("IMG", u.get("headimg"));
			return m;
		});

		// sid, name, nickname, sex ("1" 男 / "0" 女 / "-1"), qq, phone, mail, img
		StubServer.rest(PssUrlConstants.SEEION_SET, req -> {
			Object userId = req.user().get("user_id");
			String[][] fields = { { "name", "user_name" }, { "nickname", "nickname" }, { "qq", "qq" },
					{ "phone", "phone" }, { "mail", "mail" }, { "img", "headimg" } };
			for (String[] f : fields) {
				String v = req.p(f[0]);
				if (v != null && !v.equals(NOSET) && !(f[0].equals("img") && v.isEmpty()))
					Db.update("UPDATE pub_user SET " + f[1] + " = ? WHERE user_id = ?", v, userId);
			}
			if ("1".equals(req.p("sex")) || "0".equals(req.p("sex")))
				Db.update("UPDATE pub_user SET sex = ? WHERE user_id = ?", "1".equals(req.p("sex")) ? "男" : "女", userId);
			return "1";
		});

		StubServer.rest("/rest/update/maa/{appid}/{version}", req -> {
			Map<String, Object> v = Db.one("SELECT * FROM app_version WHERE appid = ? AND versioncode > ? ORDER BY versioncode DESC LIMIT 1",
					req.p("appid"), Integer.parseInt(req.p("version")));
			if (v == null)
				return null;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("versionurl", PssUrlConstants.DOWNLOAD_IMG + v.get("versionurl"));
			m.put("versioninfo", v.get("versioninfo"));
			m.put("versioncode", String.valueOf(v.get("versioncode")));
			m.put("versionname", v.get("versionname"));
			m.put("createdate", String.valueOf(v.get("createdate")));
			m.put("forced", String.valueOf(v.get("forced")));
			return m;
		});
	}
}
