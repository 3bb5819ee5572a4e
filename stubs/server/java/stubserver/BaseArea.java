package stubserver;

import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;

import java.util.Map;

/**
 * Stands in for the backend's base services: feedback (CREATE_ADVISE), the password change
 * (web service request 200), and the other names of the recruitment tables. Tables: db/02-base.sql.
 */
public class BaseArea {

	static void register() {
		StubServer.alias("AdRecruit", "ad_recruit");
		StubServer.alias("AdRecruitPost", "ad_recruit_post");
		StubServer.alias("AdRecruitResume", "ad_recruit_resume");

		// s_id, content, ismaa
		StubServer.rest(PssUrlConstants.CREATE_ADVISE, req -> {
			Map<String, Object> user = req.user();
			if (req.p("content") == null || req.p("content").trim().isEmpty())
				throw new StubServer.Fail("反馈内容不能为空");
			Db.update("INSERT INTO pub_advise (user_id, content, ismaa) VALUES (?, ?, ?)", user.get("user_id"),
					req.p("content"), req.p("ismaa"));
			return "1";
		});

		// userid, oldpass, newpass (both encoded by the app)
		StubServer.ws("200", p -> {
			Object old = Db.scalar("SELECT password FROM pub_user WHERE user_id = ?", p.getString("userid"));
			if (old == null)
				throw new StubServer.Fail("用户不存在");
			if (!old.equals(p.getString("oldpass")))
				throw new StubServer.Fail("原密码不正确");
			if (p.getString("newpass") == null || p.getString("newpass").isEmpty())
				throw new StubServer.Fail("新密码不能为空");
			Db.update("UPDATE pub_user SET password = ? WHERE user_id = ?", p.getString("newpass"), p.getString("userid"));
			return "1";
		});
	}
}
