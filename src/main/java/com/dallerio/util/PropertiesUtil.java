/*
 * Reads hospital.properties from the classpath once, on the first lookup, and answers every later
 * lookup from memory.
 */
package com.dallerio.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取类路径上的配置文件 hospital.properties（WS_URL、PHONE_SERVER_URL、TENANT_ID 等）
 */
public class PropertiesUtil {

	private static final String FILE = "hospital.properties";
	private static Properties properties;

	public static synchronized String getProperty(String key) {
		// The file is loaded only while properties is null. Because the field is set before
		// loading, a missing file or a load error leaves it empty or partial, and the file is
		// never read again.
		if (properties == null) {
			properties = new Properties();
			try (InputStream in = PropertiesUtil.class.getClassLoader().getResourceAsStream(FILE)) {
				if (in != null) {
					properties.load(in);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A JVM system property with the same key overrides the file; the result is null when
		// neither has the key.
		return System.getProperty(key, properties.getProperty(key));
	}
}
