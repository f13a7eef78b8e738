/*
 * Builds one logging interceptor for each @SLog method, capturing that method's annotation in a
 * lambda. After a successful call it logs the tag and the current user's loginname, plus the
 * arguments and return value as compact JSON when enabled.
 */
package io.v.nutz.web.commons.slog.annotation;

import io.v.nutz.util.ShiroUtil;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import org.nutz.aop.InterceptorChain;
import org.nutz.aop.MethodInterceptor;
import org.nutz.ioc.Ioc;
import org.nutz.ioc.aop.SimpleAopMaker;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.json.JsonFormat;
import org.nutz.log.Log;
import org.nutz.log.Logs;

/**
 * 实现 @SLog
 */
@IocBean(name = "$aop_slog")
public class SLogAop extends SimpleAopMaker<SLog> {
	private static final Log log = Logs.get();

	public List<? extends MethodInterceptor> makeIt(SLog slog, Method method, Ioc ioc) {
		return Collections.singletonList(chain -> {
			// Logging happens after doChain, so a call that throws is never logged.
			chain.doChain();
			log.infof("[%s] %s%s%s", slog.tag(), ShiroUtil.getPrincipalProperty("loginname"),
					slog.param() ? " param=" + Json.toJson(chain.getArgs(), JsonFormat.compact()) : "",
					slog.result() ? " result=" + Json.toJson(chain.getReturn(), JsonFormat.compact()) : "");
		});
	}
}
