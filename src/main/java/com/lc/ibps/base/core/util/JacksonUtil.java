/*
 * Parses a JSON object string into a map, using whichever JSON parser Spring Boot detects.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

import org.springframework.boot.json.JsonParserFactory;

/**
 * JSON工具
 */
public class JacksonUtil {
	public static Map<String, Object> toMap(String json) {
		return JsonParserFactory.getJsonParser().parseMap(json);
	}
}
