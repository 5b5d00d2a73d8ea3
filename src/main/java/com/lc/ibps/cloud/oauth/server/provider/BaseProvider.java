/*
 * The base for service implementations. Each subclass gets a logger named after its runtime class,
 * along with the injected registration repository and the Redis key builder.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import com.lc.ibps.cloud.oauth.server.config.AppConfig;
import com.lc.ibps.register.repository.RegDataRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 服务基类
 */
public abstract class BaseProvider {
	protected final Logger logger = LoggerFactory.getLogger(getClass());
	@Autowired
	protected RegDataRepository regDataRepository;
	@Autowired
	protected AppConfig appConfig;
}
