/*
 * Wraps the return value of each @ViReturn method in a success Result keyed system.success. Any
 * Throwable becomes an error Result instead, so callers never see the exception. makeIt hands out
 * this one instance for every marked method.
 */
package io.v.nutz.annontation;

import cn.wizzer.framework.base.Result;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import org.nutz.aop.InterceptorChain;
import org.nutz.aop.MethodInterceptor;
import org.nutz.ioc.Ioc;
import org.nutz.ioc.aop.SimpleAopMaker;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.log.Log;
import org.nutz.log.Logs;

/**
 * 实现 @ViReturn
 */
@IocBean(name = "$aop_viReturn")
public class ViReturnAop extends SimpleAopMaker<ViReturn> implements MethodInterceptor {
	private static final Log log = Logs.get();

	public List<? extends MethodInterceptor> makeIt(ViReturn viReturn, Method method, Ioc ioc) {
		return Collections.singletonList(this);
	}

	public void filter(InterceptorChain chain) {
		try {
			chain.doChain();
			chain.setReturnValue(Result.success("system.success", chain.getReturn()));
		} catch (Throwable e) {
			log.debug(chain.getCallingMethod().getName(), e);
			// The exception is logged only at debug level. getMessage() may be null, which gives
			// an error Result with no message.
			chain.setReturnValue(Result.error(e.getMessage()));
		}
	}
}
