/*
 * Shiro realm backed by Dao. Authentication loads the user by login name, attaches the user's unit
 * and the menus of all their roles, and returns the stored hash and salt. Authorization reads role
 * codes fresh from the database but takes permissions from the menus cached on the principal.
 * Authorization therefore relies on authentication having filled menus.
 */
package io.v.nutz.sys.shiro;

import io.v.nutz.sys.models.Sys_menu;
import io.v.nutz.sys.models.Sys_user;

import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.credential.HashedCredentialsMatcher;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.util.ByteSource;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * 按 sys_user 的工号与 SHA-256 加盐密码登录; 授予用户角色的 code 与其菜单的权限
 */
@IocBean
public class SimpleAuthorizingRealm extends AuthorizingRealm {
	@Inject
	private Dao dao;

	public SimpleAuthorizingRealm() {
		// The matcher hashes the submitted password once with the salt from the AuthenticationInfo
		// and compares the result with the stored hex string.
		super(new HashedCredentialsMatcher("SHA-256"));
	}

	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) {
		String loginname = ((UsernamePasswordToken) token).getUsername();
		Sys_user user = dao.fetch(Sys_user.class, Cnd.where("loginname", "=", loginname));
		// A null return makes Shiro throw an unknown-account exception.
		if (user == null)
			return null;
		dao.fetchLinks(user, "unit");
		// DISTINCT drops a menu that the user reaches through more than one role.
		Sql sql = Sqls.queryEntity("SELECT DISTINCT m.* FROM sys_menu m JOIN sys_role_menu rm ON rm.menuId = m.id"
				+ " JOIN sys_user_role ur ON ur.roleId = rm.roleId WHERE ur.userId = @userId");
		sql.setParam("userId", user.getId());
		sql.setEntity(dao.getEntity(Sys_menu.class));
		dao.execute(sql);
		user.setMenus(sql.getList(Sys_menu.class));
		return new SimpleAuthenticationInfo(user, user.getPassword(), ByteSource.Util.bytes(user.getSalt()), getName());
	}

	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		Sys_user user = (Sys_user) principals.getPrimaryPrincipal();
		SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
		Sql sql = Sqls.queryString("SELECT DISTINCT r.code FROM sys_role r JOIN sys_user_role ur ON ur.roleId = r.id WHERE ur.userId = @userId");
		sql.setParam("userId", user.getId());
		dao.execute(sql);
		info.addRoles(sql.getList(String.class));
		// Permissions come from the menus loaded at login, so role-menu changes apply only after
		// the user logs in again.
		for (Sys_menu menu : user.getMenus())
			if (menu.getPermission() != null)
				info.addStringPermission(menu.getPermission());
		return info;
	}
}
