/*
 * Writes a registration record to IBPS_REG_DATA through the shared JdbcTemplate, storing the
 * SHA-256 hex of the password and never the plain text.
 */
package com.lc.ibps.register.domain;

import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.register.persistence.entity.RegDataPo;

import java.util.UUID;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 注册领域对象
 */
public class RegData {
	private final RegDataPo po;
	private final JdbcTemplate jdbcTemplate;

	public RegData(RegDataPo po, JdbcTemplate jdbcTemplate) {
		this.po = po;
		this.jdbcTemplate = jdbcTemplate;
	}

	public void create() {
		// A fresh UUID replaces any id the caller set, and the po keeps it after the insert.
		po.setId(UUID.randomUUID().toString());
		jdbcTemplate.update("INSERT INTO IBPS_REG_DATA (ID, MOBILE, PASS_WD) VALUES (?, ?, ?)", po.getId(), po.getMobile(), EncryptUtil.encryptSha256(po.getPassWd()));
	}

	public void updatePasswd() {
		// Matches on po's id, so the id must be set; if no row matches, nothing changes.
		jdbcTemplate.update("UPDATE IBPS_REG_DATA SET PASS_WD = ? WHERE ID = ?", EncryptUtil.encryptSha256(po.getPassWd()), po.getId());
	}
}
