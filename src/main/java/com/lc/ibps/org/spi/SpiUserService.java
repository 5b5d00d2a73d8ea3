/*
 * The contract for checking tenant users by mobile number and for replacing their passwords.
 */
package com.lc.ibps.org.spi;

/**
 * 租户用户服务
 */
public interface SpiUserService {
	boolean isTenantUser(String mobile);

	void updateTenantPassword(String mobile, String password);
}
