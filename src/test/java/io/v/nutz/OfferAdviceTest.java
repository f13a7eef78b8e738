/*
 * End-to-end tests of the offer-advice workflow, run against the real app over HTTP. Setup starts
 * the app on a free port, logs in four seeded users and keeps each session cookie. Every test then
 * posts form data and reads JSON back. Each test tags its subjects with a letter plus
 * System.nanoTime(), so rows from other tests or earlier runs never match its filters.
 */
package io.v.nutz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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

public class OfferAdviceTest {
	/**
	 * Paths ending in a slash get an action name or an id appended.
	 */
	static final String MINE = "/platform/offerAdviceMine/", UNION = "/platform/offerAdvice/schoolUnionAudit/",
			LEADER = "/platform/offerAdvice/leaderAudit/", QUERY = "/platform/offerAdviceQuery/pageData",
			FIND = "/platform/offerAdviceWrite/findOne/", WRITE = "/platform/offerAdviceWrite/doHandler", AGENDA = "/platform/offerAdvice/agenda/getAgenda";
	static NbApp app;
	/**
	 * post stores the latest sid cookie in sid; login copies it into the matching per-user field.
	 */
	static String base, sid, teacher, union, leader, admin;

	@BeforeClass
	public static void start() throws Exception {
		// Binding port 0 picks a free port; the socket is closed again before the app binds that
		// port.
		try (ServerSocket s = new ServerSocket(0)) {
			base = "http://127.0.0.1:" + s.getLocalPort();
			app = new NbApp().setMainClass(MainLauncher.class).setArgs(new String[]{"--jetty.port=" + s.getLocalPort()})
					.setAllowCommandLineProperties(true);
		}
		// run blocks, so it goes on a daemon thread that does not keep the JVM alive. The loop
		// polls up to 600 times at 100 ms, about 60 seconds, before the logins.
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

	/**
	 * Arguments alternate key and value. For example ("id", 5, "pass", false) gives
	 * id=5&pass=false&, and an odd count throws ArrayIndexOutOfBoundsException.
	 */
	static NutMap post(String cookie, String path, Object... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			body.append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8")).append('&');
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("X-Requested-With", "XMLHttpRequest");
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		// Any response that sets a sid cookie overwrites the shared sid, keeping only the
		// name=value part before the first semicolon.
		for (String h : c.getHeaderFields().getOrDefault("Set-Cookie", java.util.Collections.emptyList()))
			if (h.startsWith("sid="))
				sid = h.split(";")[0];
		return Json.fromJson(NutMap.class, Streams.utf8r(c.getInputStream()));
	}

	static String login(String loginname, String password) throws Exception {
		// A code other than 0 returns null, which the wrong-password test checks.
		return post(null, "/platform/login/doLogin", "loginname", loginname, "password", password).getInt("code") == 0 ? sid : null;
	}

	static List<NutMap> rows(String cookie, String path, Object... kv) throws Exception {
		// Expects data to be a map holding a rows list, the shape that SimpleService.list builds.
		return post(cookie, path, kv).getAs("data", NutMap.class).getList("rows", NutMap.class);
	}

	static List<NutMap> agenda(String cookie) throws Exception {
		// Agenda replies put the list straight in data, with no rows wrapper.
		return post(cookie, AGENDA).getList("data", NutMap.class);
	}

	/**
	 * Saves as the teacher with type pt1 and brief b, then reads the item back by subject from the
	 * teacher's own list. get(0) throws if no row was saved.
	 */
	static NutMap write(String subject, boolean submit) throws Exception {
		NutMap o = new NutMap("subjectName", subject).setv("typeId", "pt1").setv("brief", "b").setv("isSubmit", submit);
		post(teacher, WRITE, "offerAdvice", Json.toJson(o));
		return rows(teacher, MINE + "pageData", "subjectName", subject).get(0);
	}

	@Test
	public void loginIsCheckedAndActionsRefuseStrangers() throws Exception {
		// A failed login yields null. Each refused action answers with ok false, whether sent
		// without a session or by the teacher.
		assertNull(login("teacher", "wrong"));
		assertEquals(false, post(null, MINE + "pageData").get("ok"));
		assertEquals(false, post(teacher, UNION + "doAudit").get("ok"));
		assertEquals(false, post(teacher, LEADER + "doAudit").get("ok"));
	}

	@Test
	public void draftIsSavedWithCreatorThenUpdated() throws Exception {
		String s = "D" + System.nanoTime();
		NutMap row = write(s, false);
		// The expected values rest on seed data: the teacher is u_teacher in union1, and pt1 is
		// named 教学科研.
		assertEquals(4000, row.getInt("stateCode"));
		assertEquals("u_teacher", row.getString("createUserId"));
		assertEquals("union1", row.getString("createUnionId"));
		assertEquals("教学科研", row.getString("typeName"));
		assertEquals("未提交", row.getString("stateName"));
		// The update sends only id, the new subject and isSubmit. The brief check below shows that
		// fields left out keep their stored values.
		NutMap o = new NutMap("id", row.getString("id")).setv("subjectName", s + "x").setv("isSubmit", true);
		// Another user can neither update nor read the draft: the write gives code 1 and the find
		// gives null data.
		assertEquals(1, post(union, WRITE, "offerAdvice", Json.toJson(o)).getInt("code"));
		assertNull(post(union, FIND + row.getString("id")).get("data"));
		// An id made of one URL-encoded non-breaking space must give code 1.
		assertEquals(1, post(teacher, FIND + "%C2%A0").getInt("code"));
		post(teacher, WRITE, "offerAdvice", Json.toJson(o));
		row = rows(teacher, MINE + "pageData", "subjectName", s + "x").get(0);
		// Submitting through the update changes the state code from 4000 to 4005.
		assertEquals(4005, row.getInt("stateCode"));
		assertEquals("b", row.getString("brief"));
	}

	@Test
	public void mineListsOwnByYear() throws Exception {
		String s = "P" + System.nanoTime();
		write(s, false);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// The year filter keeps only this year's rows, and the union user's own list does not
		// contain the teacher's advice.
		assertEquals(1, rows(teacher, MINE + "pageData", "subjectName", s, "year", year).size());
		assertTrue(rows(teacher, MINE + "pageData", "subjectName", s, "year", year - 1).isEmpty());
		assertTrue(rows(union, MINE + "pageData", "subjectName", s).isEmpty());
	}

	@Test
	public void submitAndDelete() throws Exception {
		String s = "S" + System.nanoTime();
		String id = write(s, false).getString("id");
		// A delete by a non-owner gives code 1. The owner's submit then sets isSubmit and code
		// 4005, and the owner's delete removes the row.
		assertEquals(1, post(union, MINE + "doDelete/" + id).getInt("code"));
		post(teacher, MINE + "doSubmit/" + id);
		NutMap row = rows(teacher, MINE + "pageData", "subjectName", s).get(0);
		assertEquals(4005, row.getInt("stateCode"));
		assertEquals(true, row.get("isSubmit"));
		post(teacher, MINE + "doDelete/" + id);
		assertTrue(rows(teacher, MINE + "pageData", "subjectName", s).isEmpty());
	}

	@Test
	public void bothAuditsPassAndArePublic() throws Exception {
		String s = "A" + System.nanoTime();
		String id = write(s, true).getString("id");
		// The leader audit is refused with code 1 until the union has audited. Until then the
		// union list shows the item under auditState -1 and 0, but not under 1.
		assertEquals(1, post(leader, LEADER + "doAudit", "id", id).getInt("code"));
		assertEquals(1, rows(union, UNION + "pageData", "subjectName", s, "auditState", -1).size());
		assertEquals(1, rows(union, UNION + "pageData", "subjectName", s, "auditState", 0).size());
		assertTrue(rows(union, UNION + "pageData", "subjectName", s, "auditState", 1).isEmpty());
		// After the union passes it with undertaking unit ut1, it shows in the union's state-1
		// list and the leader's -1 list.
		post(union, UNION + "doAudit", "id", id, "undertakeUnitId", "ut1");
		assertEquals(1, rows(union, UNION + "pageData", "subjectName", s, "auditState", 1).size());
		assertEquals(1, rows(leader, LEADER + "pageData", "subjectName", s, "auditState", -1).size());
		// Once the leader passes it as public, a further submit gives code 1. findOne then shows
		// code 4020 with two distinct audit records.
		post(leader, LEADER + "doAudit", "id", id, "publicity", true);
		assertEquals(1, rows(leader, LEADER + "pageData", "subjectName", s, "auditState", 1).size());
		assertEquals(1, post(teacher, MINE + "doSubmit/" + id).getInt("code"));

		NutMap one = post(teacher, FIND + id).getAs("data", NutMap.class);
		assertEquals(4020, one.getInt("stateCode"));
		assertEquals("后勤处", one.getAs("underTakeInfo", NutMap.class).getString("name"));
		assertEquals("union", one.getAs("schoolUnionAuditInfo", NutMap.class).getString("loginname"));
		assertEquals("leader", one.getAs("leaderAuditInfo", NutMap.class).getString("loginname"));
		assertNotEquals(one.getString("schoolUnionAuditId"), one.getString("leaderAuditId"));
		// The public query returns the creator's unit name and filters by union id.
		assertEquals("计算机学院", rows(teacher, QUERY, "subjectName", s, "unionId", "union1").get(0).getString("unitName"));
		assertTrue(rows(teacher, QUERY, "subjectName", s, "unionId", "union2").isEmpty());
	}

	@Test
	public void leaderSeesOnlyHisUndertakingUnits() throws Exception {
		// Records the leader's first agenda count so the test can show it is unchanged later.
		int before = agenda(leader).get(0).getInt("number");
		String s = "L" + System.nanoTime();
		String id = write(s, true).getString("id");
		// Sent to ut2, the item is absent from this leader's list but visible to admin, and the
		// leader's audit gives code 1. Because it is not passed, it stays out of the public query.
		post(union, UNION + "doAudit", "id", id, "undertakeUnitId", "ut2");
		assertEquals(1, post(leader, LEADER + "doAudit", "id", id).getInt("code"));
		assertTrue(rows(leader, LEADER + "pageData", "subjectName", s, "auditState", -1).isEmpty());
		assertEquals(1, rows(admin, LEADER + "pageData", "subjectName", s, "auditState", -1).size());
		assertEquals(before, agenda(leader).get(0).getInt("number"));
		assertTrue(rows(teacher, QUERY, "subjectName", s).isEmpty());
	}

	@Test
	public void unionRejectIsFinal() throws Exception {
		String s = "R" + System.nanoTime();
		String id = write(s, true).getString("id");
		// A union rejection sets code 4010, and a second union audit is refused with code 1.
		post(union, UNION + "doAudit", "id", id, "pass", false);
		assertEquals(4010, rows(teacher, MINE + "pageData", "subjectName", s).get(0).getInt("stateCode"));
		assertEquals(1, post(union, UNION + "doAudit", "id", id).getInt("code"));
	}

	@Test
	public void agendaFollowsRolesAndMenus() throws Exception {
		// Agenda size depends on the user: none for the teacher, one for union, two for admin.
		assertTrue(agenda(teacher).isEmpty());
		assertEquals(1, agenda(union).size());
		assertEquals(2, agenda(admin).size());
	}
}
