/*
 * Maps each result state to its numeric code; APIResult starts from SUCCESS, which is 200.
 */
package com.lc.ibps.api.base.constants;

/**
 * 返回状态码
 */
public enum StateEnum {
	SUCCESS(200), ERROR_SYSTEM_AUTH(6000), ERROR_SAAS_TENANT(6001);

	private final int code;

	StateEnum(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
