/*
 * Gives the message of the innermost cause, or the exception's own message when it has no cause.
 */
package com.lc.ibps.base.core.util;

import org.springframework.core.NestedExceptionUtils;

/**
 * 异常工具
 */
public class ExceptionUtil {
	public static String analysisCause(Throwable e) {
		return NestedExceptionUtils.getMostSpecificCause(e).getMessage();
	}
}
