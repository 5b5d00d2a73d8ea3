/*
 * A registration record bound from request JSON or mapped from IBPS_REG_DATA. passWd holds plain
 * text on input but the SHA-256 hex when read from the table.
 */
package com.lc.ibps.register.persistence.entity;

/**
 * 注册数据
 */
public class RegDataPo {
	private String id;
	private String mobile;
	private String passWd;
	/**
	 * This only arrives in requests; the repository's query never fills it, so it stays null
	 * there.
	 */
	private String validCode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassWd() {
		return passWd;
	}

	public void setPassWd(String passWd) {
		this.passWd = passWd;
	}

	public String getValidCode() {
		return validCode;
	}

	public void setValidCode(String validCode) {
		this.validCode = validCode;
	}
}
