/*
 * Builds Redis keys that are namespaced by spring.application.name.
 */
package com.lc.ibps.cloud.oauth.server.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 应用配置
 */
@Component
public class AppConfig {
	@Value("${spring.application.name}")
	private String applicationName;

	/**
	 * For example, the name oauth with the parts register_mobile and 13700000001 gives
	 * oauth:register_mobile:13700000001.
	 */
	public String getRedisKey(String... parts) {
		return applicationName + ":" + String.join(":", parts);
	}
}
