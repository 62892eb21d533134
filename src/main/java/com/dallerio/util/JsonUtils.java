/*
 * Maps a JSON string onto an instance of the given class through one shared Gson instance.
 */
package com.dallerio.util;

import com.google.gson.Gson;

/**
 * JSON 转换为实体类
 */
public class JsonUtils {

	private static final Gson GSON = new Gson();

	public static <T> T fromJson(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}
}
