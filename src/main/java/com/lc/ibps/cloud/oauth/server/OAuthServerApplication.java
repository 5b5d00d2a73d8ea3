/*
 * Starts the Spring Boot service and scans every com.lc.ibps package, so that components such as
 * AppUtil, RedisUtil and RegDataRepository get registered.
 */
package com.lc.ibps.cloud.oauth.server;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 注册服务启动类
 */
@SpringBootApplication(scanBasePackages = "com.lc.ibps")
public class OAuthServerApplication {
	public static void main(String[] args) {
		SpringApplication.run(OAuthServerApplication.class, args);
	}
}
