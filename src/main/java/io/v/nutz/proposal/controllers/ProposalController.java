/*
 * Serves the drop-down option lists under /platform/proposal, for authenticated users only. Each
 * action returns every row of one table. @ViReturn then wraps the list in a success Result, which
 * is rendered as full JSON.
 */
package io.v.nutz.proposal.controllers;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.proposal.models.ProposalType;
import io.v.nutz.proposal.models.ProposalUndertake;
import io.v.nutz.sys.models.Sys_unit;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * 页面下拉框的选项: 提案类型, 承办单位, 单位与工会
 */
@IocBean
@At("/platform/proposal")
@Ok("json:full")
@RequiresAuthentication
public class ProposalController {
	@Inject
	private Dao dao;

	@At
	@ViReturn
	public Object types() {
		// A null condition adds no filter or ordering, so the rows come in database order.
		return dao.query(ProposalType.class, null);
	}

	@At
	@ViReturn
	public Object undertakes() {
		return dao.query(ProposalUndertake.class, null);
	}

	@At
	@ViReturn
	public Object units() {
		return dao.query(Sys_unit.class, null);
	}
}
