/*
 * Marks a method for operation logging. SLogAop reads tag, param and result from it once, when it
 * builds the interceptor.
 */
package io.v.nutz.web.commons.slog.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 记录操作日志: tag, 操作人; param 为真时记录参数, result 为真时记录返回值
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
public @interface SLog {
	/**
	 * Required, since it has no default; it opens each log line in square brackets.
	 */
	String tag();

	boolean param() default false;

	boolean result() default false;
}
