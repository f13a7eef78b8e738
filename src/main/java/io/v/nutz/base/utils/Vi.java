/*
 * Finds the menu whose href equals a page path exactly and returns its icon, or null when no menu
 * has that href.
 */
package io.v.nutz.base.utils;

import io.v.nutz.sys.models.Sys_menu;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * 页面辅助
 */
@IocBean
public class Vi {
	@Inject
	private Dao dao;

	public String getIconByPath(String path) {
		Sys_menu menu = dao.fetch(Sys_menu.class, Cnd.where("href", "=", path));
		return menu == null ? null : menu.getIcon();
	}
}
