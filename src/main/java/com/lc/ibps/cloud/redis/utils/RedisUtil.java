/*
 * Publishes the injected StringRedisTemplate through a static field, which stays null until Spring
 * constructs this bean.
 */
package com.lc.ibps.cloud.redis.utils;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis工具
 */
@Component
public class RedisUtil {
	public static StringRedisTemplate redisTemplateString;

	public RedisUtil(StringRedisTemplate template) {
		redisTemplateString = template;
	}
}
