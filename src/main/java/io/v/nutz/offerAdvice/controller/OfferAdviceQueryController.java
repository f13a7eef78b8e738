/*
 * Lists approved and publicised advice for general querying. It joins in the type name, the state
 * name, and the creator's unit and union names from the `user` table. The year, subject, unit and
 * union filters are each dropped when their value is empty. The state and publicity conditions
 * always apply.
 */
package io.v.nutz.offerAdvice.controller;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.SimpleService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.offerAdvice.constant.OfferAdviceState;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/platform/offerAdviceQuery")
@Ok("json:full")
public class OfferAdviceQueryController {
	@Inject
	private Dao dao;
	@Inject
	private SimpleService simpleService;

	@At("")
	@Ok("beetl:/platform/offerAdvice/query.html")
	@RequiresPermissions("offerAdvice.query")
	public void index(){}

	@At
	@ViReturn
	@RequiresAuthentication
	public Object pageData(PageForm pageForm,
						   String subjectName,
						   Integer year,
						   String unitId,
						   String unionId){

		Sql sql = Sqls.create("SELECT\n" +
				"\toa.*,\n" +
				"\ttype.typeName,\n" +
				"\tstate.stateName,\n" +
				"\tu.unitname as unitName,\n" +
				"\tu.unionname as unionName\n" +
				"FROM\n" +
				"\toffer_advice oa\n" +
				"\tLEFT JOIN proposal_type type ON type.id = oa.typeId\n" +
				"\tLEFT JOIN audit_state state ON state.stateId = oa.stateCode\n" +
				"\tLEFT JOIN `user` u on u.id = oa.createUserId\n"+
				"$condition\n");
		Cnd cnd = Cnd.NEW();
		cnd.andEX("YEAR(createTime)", "=", year);
		cnd.and(Cnd.likeEX("oa.subjectName",subjectName));
		// The andEX clauses are omitted when unitId or unionId is null or empty.
		cnd.andEX("oa.createUnitId","=",unitId);
		cnd.andEX("oa.createUnionId","=",unionId);
		// Only records that passed the leader audit with publicity set to 1 by the leader's
		// doAudit are ever shown here.
		cnd.and("oa.stateCode","=", OfferAdviceState.auditPass);
		cnd.and("oa.publicity","=",1);
		sql.setCondition(cnd);
		return simpleService.list(pageForm,sql);
	}
}
