package stubserver;

import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the backend's recruiting pages: the recruit page Recruit.htm and the job post
 * page Post.htm (static/html/md/recruit/) read the recruiting text and a post here, and their forms store
 * a registration (ad_recruit) or a resume for a post (ad_recruit_resume). The app's own screens use the
 * generic table calls over the same tables (db/09-recruit.sql).
 */
public class RecruitArea {

	static void register() {
		// ouid: the recruiting text shown on the recruit page
		StubServer.rest("/rest/md/recruit/text", req -> {
			Object text = Db.scalar("SELECT param_value FROM GlobalProperty WHERE param_id = '2028' AND param_cate = '基础设置'");
			return text == null ? "" : text;
		});

		// postid: the post shown on the post page
		StubServer.rest("/rest/md/recruit/post", req -> {
			Map<String, Object> post = Db.one("SELECT id, name, note FROM ad_recruit_post WHERE id = ?", req.p("postid"));
			if (post == null)
				throw new StubServer.Fail("该招聘信息已删除");
			return post;
		});

		// ouid, name, sex, birthday, phone: a registration from the recruit page's form
		StubServer.rest("/rest/md/recruit/apply", req -> {
			String name = required(req.p("name"), "请填写幼儿姓名");
			String phone = required(req.p("phone"), "请填写联系电话");
			Db.update("INSERT INTO ad_recruit (id, ouid, name, sex, phone, birthday) VALUES (?, ?, ?, ?, ?, ?)",
					UUID.randomUUID().toString(), req.p("ouid"), name, sex(req.p("sex")), phone, req.p("birthday"));
			return "1";
		});

		// ouid, postid, name, sex, age, phone: a resume for a post from the post page's form
		StubServer.rest("/rest/md/recruit/resume", req -> {
			Object postName = Db.scalar("SELECT name FROM ad_recruit_post WHERE id = ?", req.p("postid"));
			if (postName == null)
				throw new StubServer.Fail("该招聘信息已删除");
			String name = required(req.p("name"), "请填写姓名");
			String phone = required(req.p("phone"), "请填写联系电话");
			Db.update("INSERT INTO ad_recruit_resume (id, postId, postName, name, sex, age, phone) VALUES (?, ?, ?, ?, ?, ?, ?)",
					UUID.randomUUID().toString(), req.p("postid"), postName, name, sex(req.p("sex")), req.p("age"), phone);
			return "1";
		});
	}

	private static String required(String value, String message) {
		if (value == null || value.trim().isEmpty())
			throw new StubServer.Fail(message);
		return value.trim();
	}

	private static int sex(String value) {
		return "0".equals(value) ? 0 : 1;
	}
}
