/*
 * Posts an XML body to a WeChat Pay server URL and returns the raw reply bytes. Every failure,
 * whether a non-200 status or an exception such as a refused connection or a timeout, is logged.
 * It then comes back as a zero-length array, never null, so callers test the length.
 */
package com.weixin.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.util.Log;

/**
 * 微信支付服务器的 HTTP 访问
 */
public class Util {

	private static final String TAG = "WXPay.Util";

	/**
	 * POST 一段 XML，返回应答内容；连接不上或出错时返回空内容
	 */
	public static byte[] httpPost(String url, String entity) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 15 seconds each for connecting and reading.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			// A null entity throws here and ends as an empty result.
			os.write(entity.getBytes("UTF-8"));
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "httpPost fail, status = " + conn.getResponseCode());
				return new byte[0];
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				baos.write(buf, 0, n);
			}
			is.close();
			return baos.toByteArray();
		} catch (Exception e) {
			Log.e(TAG, "httpPost exception, e = " + e.getMessage());
			return new byte[0];
		} finally {
			if (conn != null) {
				// Runs on every path, so the connection is closed after the early returns too.
				conn.disconnect();
			}
		}
	}
}
