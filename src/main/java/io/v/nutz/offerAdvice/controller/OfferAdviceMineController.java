/*
 * Lets an author list, delete and submit their own advice. pageData lists only rows created by the
 * current user, with pending states first. own(id) is the shared ownership guard: matching id,
 * creator equal to the current user, and stateCode at most awaitSchoolUnionAudit.
 * OfferAdviceWriteController also uses it for updates. Delete and submit assert that at least one
 * row changed, so calls outside the guard throw.
 */
package io.v.nutz.offerAdvice.controller;

import cn.hutool.core.lang.Assert;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.SimpleService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.offerAdvice.constant.OfferAdviceState;
import io.v.nutz.offerAdvice.model.OfferAdvice;
import io.v.nutz.util.ShiroUtil;
import io.v.nutz.web.commons.slog.annotation.SLog;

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

@IocBean
@At("/platform/offerAdviceMine")
@Ok("json:full")
public class OfferAdviceMineController {
	@Inject
	private Dao dao;
	@Inject
	private SimpleService simpleService;

	@At("")
	@Ok("beetl:/platform/offerAdvice/mine.html")
	@RequiresPermissions("offerAdvice.mine")
	public void index(){}

	@At
	@ViReturn
	@RequiresAuthentication
	public Object pageData(PageForm pageForm,
						   String subjectName,
						   Integer year){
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
		// Restricts the list to records created by the logged-in user.
		cnd.and("oa.createUserId", "=", ShiroUtil.getPrincipalProperty("id"));
		cnd.asc("oa.stateCode");
		sql.setCondition(cnd);
		return simpleService.list(pageForm,sql);
	}

	@At("/doDelete/?")
	@ViReturn
	@RequiresAuthentication
	@SLog(tag = "建言献策删除",param = true)
	public Object doDelete(String id){
		Assert.notBlank(id);
		// Deletes zero rows when the record belongs to someone else or has moved past union
		// review, and the Assert then throws.
		Assert.isTrue(dao.clear(OfferAdvice.class,own(id)) > 0);
		return null;
	}

	@At("/doSubmit/?")
	@ViReturn
	@RequiresAuthentication
	@SLog(tag = "建言献策提交",param = true)
	public Object doSubmit(String id){
		Assert.notBlank(id);
		// Marks the record submitted and queues it for union audit. Because own allows states up
		// to 4005, submitting an already submitted record still matches one row and succeeds.
		Chain chain = Chain.make("isSubmit", 1);
		chain.add("stateCode", OfferAdviceState.awaitSchoolUnionAudit);
		Assert.isTrue(dao.update(OfferAdvice.class,chain,own(id)) > 0);
		return null;
	}

	/** 本人的、校工会尚未审核的建议 */
	static Cnd own(String id){
		// For example, states 4000 and 4005 pass this guard, while 4010, 4015 and 4020 do not.
		return Cnd.where("id","=",id).and("createUserId","=",ShiroUtil.getPrincipalProperty("id"))
				.and("stateCode","<=",OfferAdviceState.awaitSchoolUnionAudit);
	}
}
