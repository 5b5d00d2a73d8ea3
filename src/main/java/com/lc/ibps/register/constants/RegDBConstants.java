/*
 * Copies register.enabled into a static flag when Spring calls the setter, so the flag reads false
 * before that happens.
 */
package com.lc.ibps.register.constants;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 注册常量
 */
@Component
public class RegDBConstants {
	public static boolean REGISTER_ENABLED;

	@Value("${register.enabled}")
	public void setRegisterEnabled(boolean registerEnabled) {
		REGISTER_ENABLED = registerEnabled;
	}
}
