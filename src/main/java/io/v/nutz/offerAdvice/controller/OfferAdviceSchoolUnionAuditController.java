/*
 * Handles the first audit stage, where the school union reviews submitted advice. pageData lists
 * records by year, subject and audit-state tab, with no per-unit restriction. doAudit records an
 * Audit and, in the same transaction, moves the record from 4005 to either 4010 (rejected) or 4015
 * (awaiting leader). It also stores the undertakeUnitId that the leader stage later uses to scope
 * each leader's records.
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
 *  校工会审核建议献策
 */
@IocBean
@At("/platform/offerAdvice/schoolUnionAudit")
@Ok("json:full")
public class OfferAdviceSchoolUnionAuditController {
	@Inject
	private Dao dao;

	@Inject
	private SimpleService simpleService;

	@At("")
	@Ok("beetl:/platform/offerAdvice/schoolUnionAudit.html")
	@RequiresPermissions("offerAdvice.schoolUnionAudit")
	public void index(){}

	@At
	@ViReturn
	@RequiresAuthentication
	public Object pageData(PageForm pageForm,
						   String subjectName,
						   Integer year,
						   Integer auditState) {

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
		cnd.andEX("YEAR(createTime)", "=", year);
		cnd.and(Cnd.likeEX("oa.subjectName",subjectName));
		// A null tab counts as 0. -1 matches only 4005; 0 matches 4005 and above (4005, 4010,
		// 4015, 4020); 1 matches only records already handled (above 4005).
		switch (auditState == null ? 0 : auditState) {
			// 待审核
			case -1:
				cnd.and("oa.stateCode", "=", OfferAdviceState.awaitSchoolUnionAudit);
				break;
			// 可处理
			case 0:
				cnd.and("oa.stateCode", ">=", OfferAdviceState.awaitSchoolUnionAudit);
				break;
			// 已审核
			case 1:
				cnd.and("oa.stateCode", ">", OfferAdviceState.awaitSchoolUnionAudit);
				break;
		}
		// Pending 4005 rows sort before handled ones.
		cnd.asc("oa.stateCode");
		sql.setCondition(cnd);
		return simpleService.list(pageForm,sql);
	}

	@At
	@RequiresAuthentication
	@RequiresPermissions("offerAdvice.schoolUnionAudit")
	@ViReturn
	@SLog(tag = "建议献策校工会审核",param = true,result = true)
	public Object doAudit(Audit audit,
						  String id,
						  String undertakeUnitId){

		Sys_user principal = (Sys_user) ShiroUtil.getPrincipal();
		audit.setAuditor(principal.getId());
		audit.setAuditTime(new Date());
		audit.setUsername(principal.getUsername());
		audit.setLoginname(principal.getLoginname());
		Trans.exec(() -> {
			dao.insert(audit);
			// Only an explicit FALSE rejects; a pass of null or TRUE sends the record to
			// awaitLeaderAudit.
			Chain chain = Chain.make("stateCode", Boolean.FALSE.equals(audit.getPass()) ? OfferAdviceState.schoolUnionAuditReject : OfferAdviceState.awaitLeaderAudit);
			// The unit is written whatever the outcome; on pass, it decides which leaders see the
			// record through underTakeSql().
			chain.add("undertakeUnitId",undertakeUnitId);
			chain.add("schoolUnionAuditId",audit.getId());
			// The state guard makes each record auditable only once. A failed match throws, and
			// the transaction then rolls back the audit insert.
			Assert.isTrue(dao.update(OfferAdvice.class,chain,Cnd.where("id","=",id).and("stateCode","=",OfferAdviceState.awaitSchoolUnionAudit)) > 0);
		});
		return null;
	}
}
