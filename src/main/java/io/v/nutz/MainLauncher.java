/*
 * Prepares the database when the IoC container creates this bean, and main starts the NutzBoot
 * app. Tables for entity classes under io.v.nutz are created first and then migrated, before any
 * seed data is loaded.
 */
package io.v.nutz;

import org.beetl.ext.nutz.BeetlViewMaker;
import org.nutz.boot.NbApp;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.util.Daos;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Files;
import org.nutz.mvc.annotation.Views;

/**
 * 启动类: 建表, 首次启动时载入 db/init.sql 的表结构与初始数据
 */
@IocBean(create = "init")
@Views({BeetlViewMaker.class})
public class MainLauncher {
	@Inject
	private Dao dao;

	public void init() {
		Daos.createTablesInPackage(dao, "io.v.nutz", false);
		Daos.migration(dao, "io.v.nutz", true, false, false);
		// The audit_state table marks a seeded database. The script is split only where a
		// semicolon is followed by whitespace ending in a newline, so a semicolon inside a line
		// does not split it, and blank pieces are skipped.
		if (!dao.exists("audit_state")) {
			for (String s : Files.read("db/init.sql").split(";\\s*\\n"))
				if (!s.trim().isEmpty())
					dao.execute(Sqls.create(s));
		}
	}

	public static void main(String[] args) {
		new NbApp().setArgs(args).setPrintProcDoc(false).run();
	}
}
