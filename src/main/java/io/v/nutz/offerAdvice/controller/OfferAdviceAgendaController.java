/*
 * Builds the dashboard to-do entries for the advice audit stages. It counts records waiting at
 * each stage and wraps each count in a map holding title, icon, label, number and url. Only
 * entries whose url equals the href of one of the user's menus are returned. A sysadmin gets both
 * entries, counted over all records, and returns early. Otherwise role A06 adds the school-union
 * entry, and role T04 adds the leader entry, counted only over units from
 * OfferAdviceLeaderAuditController.underTakeSql().
 */
package io.v.nutz.offerAdvice.controller;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.offerAdvice.constant.OfferAdviceState;
import io.v.nutz.offerAdvice.model.OfferAdvice;
import io.v.nutz.sys.models.Sys_menu;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.util.ShiroUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 *	待办事项
 */
@At("/platform/offerAdvice/agenda")
@Ok("json:full")
@IocBean
public class OfferAdviceAgendaController {

	/**
	 * Shared heading placed on every entry this controller returns.
	 */
	static final String title = "【建言献策】";

	static final String unionAuditUrl = "/platform/offerAdvice/schoolUnionAudit";
	static final String leaderAuditUrl = "/platform/offerAdvice/leaderAudit";

	@Inject
	private Dao dao;

	@Inject
	private Vi vi;
	@At
	@ViReturn
	@RequiresAuthentication
	public Object getAgenda(){
		// When there is no principal, an empty Sys_user stands in, so its menus are used for the
		// filter.
		Sys_user user = (Sys_user) ShiroUtil.getPrincipal();
		List<Sys_menu> menus = Optional.ofNullable(user).orElse(new Sys_user()).getMenus();
		List<NutMap> list = new ArrayList<>();
		// Each count stays 0 unless the matching role branch runs.
		int unionCount = 0 , leaderCount = 0;
		// The sysadmin counts have no unit restriction, and the early return below keeps the
		// A06/T04 branches from adding the same entries a second time.
		if(ShiroUtil.hasRole("sysadmin")) {
			unionCount = dao.count(OfferAdvice.class,Cnd.where("stateCode","=", OfferAdviceState.awaitSchoolUnionAudit));
			leaderCount = dao.count(OfferAdvice.class, Cnd.where("stateCode","=", OfferAdviceState.awaitLeaderAudit));
			list.add(new NutMap()
					.addv("title",title)
					.addv("iconClass",vi.getIconByPath(unionAuditUrl))
					.addv("label","待校工会审核")
					.addv("number",unionCount)
					.addv("url",unionAuditUrl));
			list.add(new NutMap()
					.addv("title",title)
					.addv("iconClass",vi.getIconByPath(leaderAuditUrl))
					.addv("label","待分管校领导审核")
					.addv("number",leaderCount)
					.addv("url",leaderAuditUrl));

			// An entry survives only if its url is non-blank and some menu has an equal href; e.g.
			// a sysadmin whose menus include only leaderAuditUrl gets a single entry carrying
			// leaderCount.
			return list.stream().filter(v-> Strings.isNotBlank(v.getString("url")) && menus.stream().anyMatch(x-> Strings.isNotBlank(x.getHref()) && v.getString("url").equals(x.getHref())))
					.distinct().collect(Collectors.toList());
		}
		// A user holding both A06 and T04 gets both entries, union stage first.
		if(ShiroUtil.hasRole("A06")){
			unionCount = dao.count(OfferAdvice.class,Cnd.where("stateCode","=", OfferAdviceState.awaitSchoolUnionAudit));
			list.add(new NutMap()
					.addv("title",title)
					.addv("iconClass",vi.getIconByPath(unionAuditUrl))
					.addv("label","待校工会审核")
					.addv("number",unionCount)
					.addv("url",unionAuditUrl));
		}
		if(ShiroUtil.hasRole("T04")){
			// The in-subquery limits the count to records whose undertaking unit is linked to the
			// current user.
			leaderCount = dao.count(OfferAdvice.class, Cnd.where("stateCode","=", OfferAdviceState.awaitLeaderAudit).and("undertakeUnitId","in",OfferAdviceLeaderAuditController.underTakeSql()));
			list.add(new NutMap()
					.addv("title",title)
					.addv("iconClass",vi.getIconByPath(leaderAuditUrl))
					.addv("label","待分管校领导审核")
					.addv("number",leaderCount)
					.addv("url",leaderAuditUrl));
		}

		// distinct removes maps that are equal by content.
		return list.stream().filter(v-> Strings.isNotBlank(v.getString("url")) && menus.stream().anyMatch(x-> Strings.isNotBlank(x.getHref()) && v.getString("url").equals(x.getHref())))
				.distinct().collect(Collectors.toList());
	}
}
