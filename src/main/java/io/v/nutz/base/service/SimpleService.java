/*
 * Runs a caller-built Sql as one page of maps and also counts every row it matches, returning both
 * under rows and total.
 */
package io.v.nutz.base.service;

import io.v.nutz.modules.models.PageForm;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.pager.Pager;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.Daos;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;

/**
 * 按条件分页查询
 */
@IocBean
public class SimpleService {
	@Inject
	private Dao dao;

	public NutMap list(PageForm pageForm, Sql sql) {
		Pager pager = dao.createPager(pageForm.getPageNumber(), pageForm.getPageSize());
		// The count runs before setPager, so total covers every match and not just the page. For
		// example, pageNumber 2 with pageSize 10 returns rows 11–20 alongside the full total.
		long total = Daos.queryCount(dao, sql);
		sql.setPager(pager);
		sql.setCallback(Sqls.callback.maps());
		dao.execute(sql);
		return NutMap.NEW().addv("rows", sql.getList(NutMap.class)).addv("total", total);
	}
}
