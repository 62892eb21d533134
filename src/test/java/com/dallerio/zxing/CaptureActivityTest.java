/*
 * Runs the scan screen under Robolectric with camera frames read from a picture file that a system
 * property names. pointCameraAt writes that picture and sets the property. Each test then builds
 * the activity and idles the paused main looper, so frame requests and decode answers get
 * delivered. tearDown clears the property after every test.
 */
package com.dallerio.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dallerio.TestSupport;
import com.dallerio.zxing.camera.PreviewCamera;
import com.dallerio.zxing.camera.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velleVio.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/** The QR scan: frames from the camera stand-in (a picture file), decoded for real by zxing. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/** A PNG file showing the QR code of text (or a blank picture when text is null); the camera is pointed at it. */
	public static File pointCameraAt(String text) throws Exception {
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		// With text null the matrix stays null, so the loop below paints every pixel white and no
		// frame can hold a code.
		BitMatrix matrix = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				image.setRGB(x, y, matrix != null && matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		File file = File.createTempFile("camera", ".png");
		file.deleteOnExit();
		ImageIO.write(image, "png", file);
		System.setProperty(PreviewCamera.PICTURE, file.getPath());
		return file;
	}

	@After
	public void tearDown() {
		// Without the property the camera hands out no frames, so a later test sees nothing until
		// it calls pointCameraAt itself.
		System.clearProperty(PreviewCamera.PICTURE);
	}

	@Test
	public void keepsScanningUntilAFrameHoldsACodeThenReturnsIt() throws Exception {
		pointCameraAt(null);
		Activity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		for (int i = 0; i < 5; i++) { // blank frames, each decoded (and failing) in the background
			// The sleep gives the decoding thread real time to answer. Idling the main looper then
			// delivers that failure and the next frame request.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		assertFalse(capture.isFinishing());

		// The property now names a new file, so the running activity's next frame requests read
		// the QR picture without being rebuilt.
		pointCameraAt("P0003");
		TestSupport.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the next frames
			return capture.isFinishing();
		});
		assertEquals(111, shadowOf(capture).getResultCode());
		assertEquals("P0003", shadowOf(capture).getResultIntent().getStringExtra("dimensionalCodeScanResult"));
	}

	@Test
	public void cancelReturnsNothing() throws Exception {
		pointCameraAt(null);
		Activity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// The blank picture means no frame can yield a code, so only this click can end the
		// screen.
		capture.findViewById(R.id.btn_cancel_scan).performClick();
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
	}
}
