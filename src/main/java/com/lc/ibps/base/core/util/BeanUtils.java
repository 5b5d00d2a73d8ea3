/*
 * Delegates to Spring ObjectUtils, where null and empty strings, arrays, collections and maps all
 * count as empty.
 */
package com.lc.ibps.base.core.util;

import org.springframework.util.ObjectUtils;

/**
 * 对象工具
 */
public class BeanUtils {
	public static boolean isEmpty(Object o) {
		return ObjectUtils.isEmpty(o);
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}
}
