/*
 * Each call builds a new ServiceLoader and returns the first SpiUserService it finds; it throws
 * NoSuchElementException when none is registered.
 */
package com.lc.ibps.org.spi;

import java.util.ServiceLoader;

/**
 * 租户用户服务加载
 */
public class SpiUserServiceUtil {
	public static SpiUserService load() {
		return ServiceLoader.load(SpiUserService.class).findFirst().orElseThrow();
	}
}
