/*
 * Serves the login page, checks credentials through the current Shiro subject, and ends the
 * session on logout. On success, doLogin stores the user id in the session as platform_uid and
 * returns the user's menus, which the realm filled during authentication. logout then redirects to
 * the login page.
 */
package io.v.nutz.sys.controllers;

import cn.wizzer.framework.base.Result;

import io.v.nutz.sys.models.Sys_user;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.subject.Subject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.GET;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.POST;

/**
 * 登录与退出
 */
@IocBean
@At("/platform/login")
public class LoginController {

	@At("")
	@GET
	@Ok("beetl:/platform/login.html")
	public void index() {}

	@At
	@POST
	@Ok("json:full")
	public Object doLogin(String loginname, String password) {
		Subject subject = SecurityUtils.getSubject();
		try {
			subject.login(new UsernamePasswordToken(loginname, password));
		} catch (AuthenticationException e) {
			// Any AuthenticationException gives this same error, including the unknown-account
			// failure that follows when the realm returns null. The reply therefore does not say
			// whether the name or the password was wrong.
			return Result.error("用户名或密码错误");
		}
		Sys_user user = (Sys_user) subject.getPrincipal();
		subject.getSession().setAttribute("platform_uid", user.getId());
		return Result.success("system.success", user.getMenus());
	}

	@At
	@Ok(">>:/platform/login")
	public void logout() {
		SecurityUtils.getSubject().logout();
	}
}
