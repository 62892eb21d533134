/*
 * Sends one form-encoded POST to the hospital web service and returns the reply body as a UTF-8
 * string, with "" standing for every kind of failure. The endpoint is the base URL, either wsUrl
 * or the WS_URL property from PropertiesUtil, with methodName appended directly, so the base must
 * already end with whatever separator the method path needs.
 */
package com.dallerio.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 调用医院 Web service：以表单 POST 发送 paramName=json 到 wsUrl（为空时为 WS_URL）+ 方法名
 */
public class HttpURLTools {

	/**
	 * Applied to both connecting and reading, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * @return 返回的内容，调用失败时为 ""
	 */
	public static String getInternet(String methodName, String json, String paramName, String wsUrl) {
		String base = wsUrl != null ? wsUrl : PropertiesUtil.getProperty("WS_URL");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(base + methodName).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body holds one field, paramName=json, with each side URL-encoded. For example,
			// paramName "data" with json {"a":1} gives data=%7B%22a%22%3A1%7D. A null json sends
			// an empty value.
			byte[] body = (URLEncoder.encode(paramName, "UTF-8") + "="
					+ URLEncoder.encode(json == null ? "" : json, "UTF-8")).getBytes("UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any status other than 200 returns "" without being logged, unlike an exception,
			// which is logged.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			LogUtils.e("HttpURLTools", methodName + ": " + e);
			return "";
		} finally {
			if (conn != null) {
				// Runs on every path, including the early returns.
				conn.disconnect();
			}
		}
	}
}
