/*
 * Captures the Spring ApplicationContext when this bean is created, so static code that Spring
 * does not inject can still read properties and look up beans.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 应用上下文工具
 */
@Component
public class AppUtil implements ApplicationContextAware {
	/**
	 * This stays null until Spring calls setApplicationContext, so any static call made before
	 * then throws NullPointerException.
	 */
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static String getProperty(String key) {
		return context.getEnvironment().getProperty(key);
	}

	public static String getProperty(String key, String defaultValue) {
		return context.getEnvironment().getProperty(key, defaultValue);
	}

	public static <T> T getBean(Class<T> clazz) {
		return context.getBean(clazz);
	}
}
