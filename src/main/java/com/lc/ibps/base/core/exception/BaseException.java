/*
 * The root unchecked exception, so callers need not declare it; it holds only a message.
 */
package com.lc.ibps.base.core.exception;

/**
 * 基础异常
 */
public class BaseException extends RuntimeException {
	public BaseException(String message) {
		super(message);
	}
}
