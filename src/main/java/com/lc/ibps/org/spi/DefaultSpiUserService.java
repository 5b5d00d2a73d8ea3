/*
 * Checks tenant users and sets their passwords directly in IBPS_TENANT_USER, matching on the
 * mobile number.
 */
package com.lc.ibps.org.spi;

import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.util.AppUtil;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 租户用户服务，数据在 IBPS_TENANT_USER 表
 */
public class DefaultSpiUserService implements SpiUserService {
	/**
	 * This is looked up when the instance is built, so AppUtil must already hold the Spring
	 * context by then.
	 */
	private final JdbcTemplate jdbcTemplate = AppUtil.getBean(JdbcTemplate.class);

	@Override
	public boolean isTenantUser(String mobile) {
		// Any count above zero counts as a tenant user, so duplicate mobiles also give true.
		return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM IBPS_TENANT_USER WHERE MOBILE = ?", Integer.class, mobile) > 0;
	}

	@Override
	public void updateTenantPassword(String mobile, String password) {
		jdbcTemplate.update("UPDATE IBPS_TENANT_USER SET PASS_WD = ? WHERE MOBILE = ?", EncryptUtil.encryptSha256(password), mobile);
	}
}
