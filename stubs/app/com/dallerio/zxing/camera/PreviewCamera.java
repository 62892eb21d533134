/*
 * 替身（stand-in）：代替手机的摄像头（android.hardware.Camera 的预览帧，一个设备）。
 * 这里没有摄像头：每一帧都是系统属性 "camera.picture" 指定的图片文件，按相机预览的格式 NV21（YUV420SP）交出；
 * 没有设置或读不出图片时，相机不交出帧。解码（CaptureActivity 用 zxing）是真的。
 */
package com.dallerio.zxing.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class PreviewCamera {

	/** 设置：当作相机画面的图片文件 */
	public static final String PICTURE = "camera.picture";

	private PreviewCamera() {
	}

	/** 请求一帧预览：帧以 Message(what, 宽, 高, NV21 数据) 交给 handler */
	public static void requestPreviewFrame(Handler handler, int what) {
		String path = System.getProperty(PICTURE);
		Bitmap picture = null;
		if (path != null) {
			try (InputStream in = new FileInputStream(path)) {
				picture = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				// 读不出图片：没有画面
			}
		}
		if (picture == null) {
			return;
		}
		int width = picture.getWidth();
		int height = picture.getHeight();
		int[] argb = new int[width * height];
		picture.getPixels(argb, 0, width, 0, 0, width, height);
		byte[] nv21 = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
		for (int i = 0; i < argb.length; i++) {
			int r = (argb[i] >> 16) & 0xff, g = (argb[i] >> 8) & 0xff, b = argb[i] & 0xff;
			nv21[i] = (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16); // 亮度 Y（BT.601）
		}
		// Every U and V byte is 128, so frames carry brightness only, whereas a real camera's NV21
		// frames also hold colour.
		Arrays.fill(nv21, argb.length, nv21.length, (byte) 128); // 色度：灰
		handler.obtainMessage(what, width, height, nv21).sendToTarget();
	}
}
