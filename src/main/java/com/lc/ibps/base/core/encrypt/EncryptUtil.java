/*
 * Turns text into a one-way SHA-256 digest, which is used whenever passwords are written to the
 * registration and tenant tables.
 */
package com.lc.ibps.base.core.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * 加密工具
 */
public class EncryptUtil {
	public static String encryptSha256(String text) {
		try {
			// The text is hashed as UTF-8 and comes back as 64 lowercase hex digits; null text
			// throws.
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
