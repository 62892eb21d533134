/*
 * Android helpers that show a short toast, check whether a named service is running, render a Code
 * 128 barcode into a bitmap, and fetch a page to pull the first IPv4-looking number out of it. The
 * service check combines the system's list with RUNNING_SERVICES, which the services fill in
 * themselves.
 */
package com.dallerio.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用工具
 */
public class Utils {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 本应用正在运行的服务（服务自己登记；getRunningServices 未必列出它们） */
	public static final java.util.Set<String> RUNNING_SERVICES = java.util.concurrent.ConcurrentHashMap.newKeySet();

	/**
	 * 服务是否在运行
	 */
	public static boolean isWorked(Context context, String serviceClassName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Each listed service is matched on its full class name.
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (info.service.getClassName().equals(serviceClassName)) {
					return true;
				}
			}
		}
		// Falls back to the self-registered names when the system list is null or lacks the class.
		return RUNNING_SERVICES.contains(serviceClassName);
	}

	/**
	 * 生成一维条形码（Code 128）
	 */
	public static Bitmap CreateOneDCode(String content, int width, int height) throws WriterException {
		BitMatrix matrix;
		try {
			matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, width, height);
		} catch (IllegalArgumentException | NullPointerException e) {
			throw new WriterException(e); // 空的或编不了码的内容（zxing 不以 WriterException 报告）
		}
		// The bitmap takes the matrix's own size, which the writer may make wider than the
		// requested width when the content needs more modules.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Pixels are stored row by row, so with w = 200 the module at x = 3, y = 1 lands
				// at index 203.
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 从给定页面中读出外网IP，失败时为 ""
	 */
	public static String GetNetIp(String address) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Getting the stream sends the GET request. Any failure, including a timeout after 10
			// seconds, ends in the catch block and returns "".
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder page = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are joined without separators, so a number split across two lines runs
				// together.
				page.append(line);
			}
			reader.close();
			// Takes the first run of four dot-separated groups of one to three digits; the pattern
			// does not check that each group is at most 255.
			Matcher m = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}").matcher(page);
			return m.find() ? m.group() : "";
		} catch (Exception e) {
			return "";
		}
	}
}
