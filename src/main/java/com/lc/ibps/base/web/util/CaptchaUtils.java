/*
 * Builds a numeric code of n SecureRandom digits and keeps any leading zeros; an n of zero or less
 * gives an empty string.
 */
package com.lc.ibps.base.web.util;

import java.security.SecureRandom;

/**
 * 验证码工具
 */
public class CaptchaUtils {
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String generateNum(int n) {
		StringBuilder num = new StringBuilder();
		for (int i = 0; i < n; i++) {
			num.append(RANDOM.nextInt(10));
		}
		return num.toString();
	}
}
