/*
 * The response envelope for the register endpoints; the tests read its fields as the JSON keys
 * state, message, cause and data.
 */
package com.lc.ibps.cloud.entity;

import com.lc.ibps.api.base.constants.StateEnum;

/**
 * 接口返回结果
 */
public class APIResult<T> {
	/**
	 * Starts at 200, so a result reports success unless a failure state is set on it.
	 */
	private int state = StateEnum.SUCCESS.getCode();
	private String message;
	private String cause;
	private T data;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
