/*
 * Static helpers over the current Shiro subject. getPrincipalProperty reads a named field from the
 * principal by reflection and gives null when nobody is logged in.
 */
package io.v.nutz.util;

import org.apache.shiro.SecurityUtils;
import org.nutz.lang.Mirror;

/**
 * 当前登录用户
 */
public class ShiroUtil {

	public static Object getPrincipal() {
		return SecurityUtils.getSubject().getPrincipal();
	}

	public static Object getPrincipalProperty(String name) {
		Object principal = getPrincipal();
		return principal == null ? null : Mirror.me(principal).getValue(principal, name);
	}

	public static boolean hasRole(String role) {
		return SecurityUtils.getSubject().hasRole(role);
	}
}
