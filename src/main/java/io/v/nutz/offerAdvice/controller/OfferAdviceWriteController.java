/*
 * Saves an advice record from the form and fetches one for editing or viewing. The state comes
 * from isSubmit: 4005 when submitted, 4000 for a draft. A blank id means a new record, stamped
 * with the creator's user, unit and union before insert. Otherwise the update goes through
 * OfferAdviceMineController.own, so only the owner can change a record at state 4005 or below.
 * findOne returns another user's record only once it has left the draft state.
 */
package io.v.nutz.offerAdvice.controller;

import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.offerAdvice.constant.OfferAdviceState;
import io.v.nutz.offerAdvice.model.OfferAdvice;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.util.ShiroUtil;
import io.v.nutz.web.commons.slog.annotation.SLog;

import java.util.Date;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.FieldFilter;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

@IocBean
@At("/platform/offerAdviceWrite")
@Ok("json:full")
public class OfferAdviceWriteController {
	@Inject
	private Dao dao;

	@At("")
	@Ok("beetl:/platform/offerAdvice/write.html")
	@RequiresPermissions("offerAdvice.write")
	public void index(){}

	@At
	@ViReturn
	@RequiresAuthentication
	@SLog(tag = "建言献策撰写",param = true)
	public Object doHandler(@Param("offerAdvice") OfferAdvice offerAdvice){
		Sys_user sysUser = (Sys_user)ShiroUtil.getPrincipal();
		if(offerAdvice.getIsSubmit()){
			// Even on an update, the state is reset from the form's isSubmit value.
			offerAdvice.setStateCode(OfferAdviceState.awaitSchoolUnionAudit);
		}else{
			offerAdvice.setStateCode(OfferAdviceState.unSubmitted);
		}
		if(StrUtil.isBlank(offerAdvice.getId())){
			offerAdvice.setCreateUserId(sysUser.getId());
			offerAdvice.setCreateLoginName(sysUser.getLoginname());
			offerAdvice.setCreateUserName(sysUser.getUsername());
			offerAdvice.setCreateTime(new Date());
			offerAdvice.setCreateUnitId(sysUser.getUnitid());
			// The union id comes from the user's unit, not from the user directly.
			offerAdvice.setCreateUnionId(sysUser.getUnit().getUnionid());
			dao.insert(offerAdvice);
		}else{
			// FieldFilter.create(OfferAdvice.class, true) skips null fields, so columns absent
			// from the form keep their stored values. The Assert throws when own() matches no row.
			Assert.isTrue(dao.update(offerAdvice, FieldFilter.create(OfferAdvice.class, true), OfferAdviceMineController.own(offerAdvice.getId())) > 0);
		}
		return null;
	}

	@At("/findOne/?")
	@ViReturn
	@RequiresAuthentication
	public Object findOne(String id){
		Assert.notBlank(id);
		// The record matches when the caller created it or its state is not 4000, so other users'
		// drafts are not returned.
		OfferAdvice offerAdvice = dao.fetch(OfferAdvice.class, Cnd.where("id","=",id)
				.and(Cnd.exps("createUserId","=",ShiroUtil.getPrincipalProperty("id")).or("stateCode","<>",OfferAdviceState.unSubmitted)));
		// Loads the record's linked fields before it is returned.
		return dao.fetchLinks(offerAdvice,null);
	}
}
