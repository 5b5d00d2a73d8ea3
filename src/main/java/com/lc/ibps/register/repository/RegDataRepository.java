/*
 * Reads registration rows by id or by mobile, and hands out RegData objects that write through the
 * same JdbcTemplate.
 */
package com.lc.ibps.register.repository;

import com.lc.ibps.api.org.exception.OrgException;
import com.lc.ibps.register.domain.RegData;
import com.lc.ibps.register.persistence.entity.RegDataPo;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * 注册数据仓库
 */
@Repository
public class RegDataRepository {
	private final JdbcTemplate jdbcTemplate;

	public RegDataRepository(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public RegDataPo get(String id) {
		return find("ID", id);
	}

	public RegDataPo getByMobile(String mobile) {
		return find("MOBILE", mobile);
	}

	/**
	 * Acts as a guard: it throws OrgException when the mobile is already registered and returns
	 * normally otherwise.
	 */
	public void isExist(String mobile) {
		if (getByMobile(mobile) != null) {
			throw new OrgException("用户已注册！");
		}
	}

	public RegData newInstance(RegDataPo po) {
		return new RegData(po, jdbcTemplate);
	}

	private RegDataPo find(String column, String value) {
		// The column is concatenated into the SQL, so only the fixed names ID and MOBILE from
		// above belong here, while the value is bound as a parameter. BeanPropertyRowMapper maps
		// PASS_WD onto passWd. The first matching row wins, and null comes back when no row
		// matches.
		return jdbcTemplate.query("SELECT ID, MOBILE, PASS_WD FROM IBPS_REG_DATA WHERE " + column + " = ?", new BeanPropertyRowMapper<>(RegDataPo.class), value).stream().findFirst().orElse(null);
	}
}
