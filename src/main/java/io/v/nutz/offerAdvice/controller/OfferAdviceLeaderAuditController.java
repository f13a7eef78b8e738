/*
 * Handles the school-leader stage of the advice workflow. pageData lists advice joined with type
 * and state names, filtered by year, subject and an audit-state tab. doAudit moves a record from
 * awaitLeaderAudit to auditPass. Users other than sysadmin are confined to records whose
 * undertakeUnitId is returned by underTakeSql(); the agenda controller reuses that subquery too.
 * The audit row insert and the advice update run in one transaction.
 */
package io.v.nutz.offerAdvice.controller;

import cn.hutool.core.lang.Assert;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.SimpleService;
import io.v.nutz.modules.models.Audit;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.offerAdvice.constant.OfferAdviceState;
import io.v.nutz.offerAdvice.model.OfferAdvice;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.util.ShiroUtil;
import io.v.nutz.web.commons.slog.annotation.SLog;

import java.util.Date;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.trans.Trans;

/**
 *  校领导分管领域审核
 */
@IocBean
@At("/platform/offerAdvice/leaderAudit")
@Ok("json:full")
public class OfferAdviceLeaderAuditController {
	@Inject
	private Dao dao;

	@Inject
	private SimpleService simpleService;

	@At("")
	@Ok("beetl:/platform/offerAdvice/leaderAudit.html")
	@RequiresPermissions("offerAdvice.leaderAudit")
	public void index(){}


	@At
	@ViReturn
	@RequiresAuthentication
	public Object pageData(PageForm pageForm,
						   String subjectName,
						   Integer year,
						   Integer auditState) {

		// $condition is replaced by the Cnd set below, including its ORDER BY.
		Sql sql = Sqls.create("SELECT\n" +
				"\toa.*,\n" +
				"\ttype.typeName,\n" +
				"\tstate.stateName\n" +
				"FROM\n" +
				"\toffer_advice oa\n" +
				"\tLEFT JOIN proposal_type type ON type.id = oa.typeId\n" +
				"\tLEFT JOIN audit_state state ON state.stateId = oa.stateCode\n" +
				"$condition\n");
		Cnd cnd = Cnd.NEW();
		// andEX leaves the clause out when year is null, so no year filter applies.
		cnd.andEX("YEAR(createTime)", "=", year);
		cnd.and(Cnd.likeEX("oa.subjectName",subjectName));
		// A null tab counts as 0. -1 matches only 4015; 0 matches 4015 and 4020; 1 matches only
		// 4020. Any other value adds no state filter, and case 0 excludes the union-rejected 4010.
		switch (auditState == null ? 0 : auditState) {
			// 待审核
			case -1:
				cnd.and("oa.stateCode", "=", OfferAdviceState.awaitLeaderAudit);
				break;
			// 可处理
			case 0:
				cnd.and("oa.stateCode", ">=", OfferAdviceState.awaitLeaderAudit);
				break;
			// 已审核
			case 1:
				cnd.and("oa.stateCode", "=", OfferAdviceState.auditPass);
				break;
		}

		/*
		 * 非系统管理员只能看到自己承办单位的建议
		 */
		if(!ShiroUtil.hasRole("sysadmin")){
			cnd.and("oa.undertakeUnitId","in",underTakeSql());
		}

		// Ascending state puts pending 4015 rows ahead of passed 4020 rows.
		cnd.asc("oa.stateCode");
		sql.setCondition(cnd);
		return simpleService.list(pageForm,sql);
	}

	@At
	@RequiresAuthentication
	@RequiresPermissions("offerAdvice.leaderAudit")
	@ViReturn
	@SLog(tag = "建议献策分管校领导审核",param = true,result = true)
	public Object doAudit(Audit audit,
						  String id,
						  boolean publicity){
		Sys_user principal = (Sys_user) ShiroUtil.getPrincipal();
		audit.setAuditor(principal.getId());
		audit.setAuditTime(new Date());
		audit.setUsername(principal.getUsername());
		audit.setLoginname(principal.getLoginname());
		// Requiring the awaitLeaderAudit state means a second audit of the same record matches no
		// row and fails.
		Cnd cnd = Cnd.where("id","=",id).and("stateCode","=",OfferAdviceState.awaitLeaderAudit);
		if(!ShiroUtil.hasRole("sysadmin")){
			cnd.and("undertakeUnitId","in",underTakeSql());
		}
		// The insert comes first so that audit.getId() is set for leaderAuditId. If no row
		// matches, Assert throws inside Trans.exec, which rolls back the inserted audit.
		Trans.exec(() -> {
			dao.insert(audit);
			// The record goes straight to auditPass. The publicity flag stored here is what the
			// public query controller filters on.
			Chain chain = Chain.make("stateCode", OfferAdviceState.auditPass);
			chain.add("leaderAuditId",audit.getId());
			chain.add("publicity",publicity);
			Assert.isTrue(dao.update(OfferAdvice.class,chain,cnd) > 0);
		});
		return null;
	}

	/** 当前分管校领导的承办单位 */
	static Sql underTakeSql(){
		// Used as the right-hand side of an "in" condition, it selects the cbdwid values of the
		// current user under one fixed role. The user id is read when the method is called, so a
		// principal must be present.
		Sql underTakeSql = Sqls.create("select cbdwid from sys_user_role where roleId = @leaderRoleId and userId = @userId\n");
		underTakeSql.setParam("leaderRoleId", "153cba3fb88b4c88b7c1002f0eb63749");
		underTakeSql.setParam("userId", ShiroUtil.getPrincipalProperty("id"));
		return underTakeSql;
	}
}
