/*
 * Keeps one process-wide string map and a user id behind a lazily created singleton.
 */
package com.dallerio.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Web service 返回数据的缓存（单例），key 为方法名 + 用户id
 */
public class CacheDataUtils {

	private static CacheDataUtils instance;
	private final Map<String, String> cacheMap = new HashMap<String, String>();
	private String userId;

	private CacheDataUtils() {
	}

	/**
	 * The method is synchronized, so callers racing on first use still get one shared instance.
	 */
	public static synchronized CacheDataUtils getInstance() {
		if (instance == null) {
			instance = new CacheDataUtils();
		}
		return instance;
	}

	/**
	 * Returns the live map, not a copy, so writes made through it change the cache.
	 */
	public Map<String, String> getCacheMap() {
		return cacheMap;
	}

	public void setCacheMap(String key, String value) {
		// Putting a key that already exists replaces its old value.
		cacheMap.put(key, value);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
