package io.v.nutz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.nutz.boot.NbApp;
import org.nutz.json.Json;
import org.nutz.lang.Streams;
import org.nutz.lang.util.NutMap;

/**
 * 启动程序, 以种子用户登录后经 HTTP 调用各个 action
 */
public class OfferAdviceTest {
	static NbApp app;
	static String base, teacher, union, leader, admin;

	@BeforeClass
	public static void start() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		base = "http://127.0.0.1:" + port;
		app = new NbApp().setMainClass(MainLauncher.class).setArgs(new String[]{"--jetty.port=" + port}).setAllowCommandLineProperties(true);
		Thread t = new Thread(app::run);
		t.setDaemon(true);
		t.start();
		for (int i = 0; i < 600 && !app.isStarted(); i++)
			Thread.sleep(100);
		teacher = login("teacher", "123456");
		union = login("union", "123456");
		leader = login("leader", "123456");
		admin = login("admin", "123456");
	}

	@AfterClass
	public static void stop() {
		app.shutdown();
	}

	static List<String> cookies;

	static NutMap post(String sid, String path, Object... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			body.append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8")).append('&');
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("X-Requested-With", "XMLHttpRequest");
		if (sid != null)
			c.setRequestProperty("Cookie", sid);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		cookies = c.getHeaderFields().get("Set-Cookie");
		return Json.fromJson(NutMap.class, Streams.utf8r(c.getInputStream()));
	}

	static String login(String loginname, String password) throws Exception {
		NutMap r = post(null, "/platform/login/doLogin", "loginname", loginname, "password", password);
		return r.getInt("code") == 0 ? cookies.stream().filter(x -> x.startsWith("sid=")).findFirst().get().split(";")[0] : null;
	}

	/** 撰写一条建议, 返回其在“我的建议”中的行 */
	static NutMap write(String subject, boolean submit) throws Exception {
		String json = Json.toJson(new NutMap("subjectName", subject).setv("typeId", "pt1").setv("brief", "b").setv("isSubmit", submit));
		assertEquals(0, post(teacher, "/platform/offerAdviceWrite/doHandler", "offerAdvice", json).getInt("code"));
		return rows(teacher, "/platform/offerAdviceMine/pageData", "subjectName", subject).get(0);
	}

	static List<NutMap> rows(String sid, String path, Object... kv) throws Exception {
		return post(sid, path, kv).getAs("data", NutMap.class).getList("rows", NutMap.class);
	}

	static String subject() {
		return "T" + System.nanoTime();
	}

	@Test
	public void loginIsCheckedAndActionsRefuseStrangers() throws Exception {
		assertNull(login("teacher", "wrong"));
		assertNotNull(teacher);
		assertEquals(false, post(null, "/platform/offerAdviceMine/pageData").get("ok"));
		// teacher lacks offerAdvice.schoolUnionAudit
		assertEquals(false, post(teacher, "/platform/offerAdvice/schoolUnionAudit").get("ok"));
	}

	@Test
	public void draftIsSavedWithCreatorThenUpdated() throws Exception {
		String s = subject();
		NutMap row = write(s, false);
		assertEquals(4000, row.getInt("stateCode"));
		assertEquals("u_teacher", row.getString("createUserId"));
		assertEquals("union1", row.getString("createUnionId"));
		assertEquals("教学科研", row.getString("typeName"));
		assertEquals("未提交", row.getString("stateName"));
		String json = Json.toJson(new NutMap("id", row.getString("id")).setv("subjectName", s + "x").setv("isSubmit", true));
		post(teacher, "/platform/offerAdviceWrite/doHandler", "offerAdvice", json);
		row = rows(teacher, "/platform/offerAdviceMine/pageData", "subjectName", s + "x").get(0);
		assertEquals(4005, row.getInt("stateCode"));
		assertEquals("b", row.getString("brief"));
	}

	@Test
	public void minePageDataFiltersByYearAndPages() throws Exception {
		String s = subject();
		write(s + "a", false);
		write(s + "b", false);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		NutMap page = post(teacher, "/platform/offerAdviceMine/pageData", "subjectName", s, "year", year, "pageSize", 1).getAs("data", NutMap.class);
		assertEquals(2, page.getInt("total"));
		assertEquals(1, page.getList("rows", NutMap.class).size());
		assertTrue(rows(teacher, "/platform/offerAdviceMine/pageData", "subjectName", s, "year", year - 1).isEmpty());
	}

	@Test
	public void submitAndDelete() throws Exception {
		String s = subject();
		String id = write(s, false).getString("id");
		post(teacher, "/platform/offerAdviceMine/doSubmit/" + id);
		NutMap row = rows(teacher, "/platform/offerAdviceMine/pageData", "subjectName", s).get(0);
		assertEquals(4005, row.getInt("stateCode"));
		assertEquals(true, row.get("isSubmit"));
		post(teacher, "/platform/offerAdviceMine/doDelete/" + id);
		assertTrue(rows(teacher, "/platform/offerAdviceMine/pageData", "subjectName", s).isEmpty());
	}

	@Test
	public void findOneOfBlankIdIsAnErrorResult() throws Exception {
		NutMap r = post(teacher, "/platform/offerAdviceWrite/findOne/%C2%A0");
		assertEquals(1, r.getInt("code"));
		assertTrue(r.getString("msg").contains("blank"));
	}

	@Test
	public void bothAuditsPassAndArePublic() throws Exception {
		String s = subject();
		String id = write(s, true).getString("id");
		String path = "/platform/offerAdvice/schoolUnionAudit/pageData";
		assertEquals(1, rows(union, path, "subjectName", s, "auditState", -1).size());
		assertEquals(1, rows(union, path, "subjectName", s, "auditState", 0).size());
		assertTrue(rows(union, path, "subjectName", s, "auditState", 1).isEmpty());
		post(union, "/platform/offerAdvice/schoolUnionAudit/doAudit", "id", id, "undertakeUnitId", "ut1");
		assertEquals(1, rows(union, path, "subjectName", s, "auditState", 1).size());

		path = "/platform/offerAdvice/leaderAudit/pageData";
		assertEquals(1, rows(leader, path, "subjectName", s, "auditState", -1).size());
		post(leader, "/platform/offerAdvice/leaderAudit/doAudit", "id", id, "publicity", true);
		assertEquals(1, rows(leader, path, "subjectName", s, "auditState", 1).size());

		NutMap one = post(teacher, "/platform/offerAdviceWrite/findOne/" + id).getAs("data", NutMap.class);
		assertEquals(4020, one.getInt("stateCode"));
		assertEquals("后勤处", one.getAs("underTakeInfo", NutMap.class).getString("name"));
		assertEquals("union", one.getAs("schoolUnionAuditInfo", NutMap.class).getString("loginname"));
		assertEquals("leader", one.getAs("leaderAuditInfo", NutMap.class).getString("loginname"));
		assertNotEquals(one.getString("schoolUnionAuditId"), one.getString("leaderAuditId"));

		List<NutMap> found = rows(teacher, "/platform/offerAdviceQuery/pageData", "subjectName", s, "unionId", "union1");
		assertEquals("计算机学院", found.get(0).getString("unitName"));
		assertTrue(rows(teacher, "/platform/offerAdviceQuery/pageData", "subjectName", s, "unionId", "union2").isEmpty());
	}

	@Test
	public void leaderSeesOnlyHisUndertakingUnits() throws Exception {
		int before = leaderCount(leader);
		String s = subject();
		String id = write(s, true).getString("id");
		post(union, "/platform/offerAdvice/schoolUnionAudit/doAudit", "id", id, "undertakeUnitId", "ut2");
		String path = "/platform/offerAdvice/leaderAudit/pageData";
		assertTrue(rows(leader, path, "subjectName", s, "auditState", -1).isEmpty());
		assertEquals(1, rows(admin, path, "subjectName", s, "auditState", -1).size());
		assertEquals(before, leaderCount(leader));
		// not passed yet, so not public
		assertTrue(rows(teacher, "/platform/offerAdviceQuery/pageData", "subjectName", s).isEmpty());
	}

	static int leaderCount(String sid) throws Exception {
		List<NutMap> items = post(sid, "/platform/offerAdvice/agenda/getAgenda").getList("data", NutMap.class);
		return items.stream().filter(m -> m.getString("url").endsWith("leaderAudit")).findFirst().get().getInt("number");
	}

	@Test
	public void agendaFollowsRolesAndMenus() throws Exception {
		assertTrue(post(teacher, "/platform/offerAdvice/agenda/getAgenda").getList("data", NutMap.class).isEmpty());
		List<NutMap> items = post(union, "/platform/offerAdvice/agenda/getAgenda").getList("data", NutMap.class);
		assertEquals(1, items.size());
		assertEquals("fa-check", items.get(0).getString("iconClass"));
		assertEquals(2, post(admin, "/platform/offerAdvice/agenda/getAgenda").getList("data", NutMap.class).size());
	}
}
