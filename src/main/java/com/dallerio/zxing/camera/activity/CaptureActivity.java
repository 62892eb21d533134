/*
 * Scans QR codes from camera preview frames in a loop. Each frame request goes to PreviewCamera,
 * the frame comes back as a decode message, a background thread decodes it, and the outcome
 * returns to the same handler. A failure schedules a new frame request after RETRY_DELAY ms; a
 * success puts the text into the result intent and finishes. onPause removes pending messages, so
 * no new frame is requested until onResume starts the loop again.
 */
package com.dallerio.zxing.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.velleVio.R;
import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.zxing.camera.PreviewCamera;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫描二维码：取相机的预览帧，用 zxing 解码；扫到后以结果码 111 返回 "dimensionalCodeScanResult"
 */
public class CaptureActivity extends ActivitySupport implements Handler.Callback {
	/** 没扫到时，隔多久再取一帧 */
	private static final long RETRY_DELAY = 500;
	private Handler handler;
	/**
	 * Shared by the decode threads and reset after every frame.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_diy);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Only QR codes are searched for, and their bytes are read as UTF-8.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
		// Created on the main thread, so every message is handled there, including those sent from
		// decode threads.
		handler = new Handler(this);
		findViewById(R.id.btn_cancel_scan).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		PreviewCamera.requestPreviewFrame(handler, R.id.decode);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == R.id.decode) {
			// The frame arrives as raw bytes in obj, with its width and height in arg1 and arg2.
			final byte[] data = (byte[]) msg.obj;
			final int width = msg.arg1, height = msg.arg2;
			// 解码在后台线程
			new Thread() {
				@Override
				public void run() {
					Result result = null;
					try {
						// The full frame is used as the luminance source, with no cropping and no
						// horizontal flip.
						result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
								new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
					} catch (ReaderException e) {
						// 这一帧里没有二维码
					} finally {
						reader.reset();
					}
					// A null result means this frame held no code.
					handler.obtainMessage(result == null ? R.id.decode_failed : R.id.decode_succeeded, result).sendToTarget();
				}
			}.start();
		} else if (msg.what == R.id.decode_succeeded) {
			Intent data = new Intent();
			data.putExtra("dimensionalCodeScanResult", ((Result) msg.obj).getText());
			// Callers read the text under the key "dimensionalCodeScanResult" with result code
			// 111.
			setResult(111, data);
			finish();
		} else if (msg.what == R.id.decode_failed) {
			// Waits before asking for another frame instead of decoding frames back to back.
			handler.sendEmptyMessageDelayed(R.id.restart_preview, RETRY_DELAY);
		} else if (msg.what == R.id.restart_preview) {
			PreviewCamera.requestPreviewFrame(handler, R.id.decode);
		}
		return true;
	}
}
