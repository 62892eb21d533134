/*
 * Drives the reissue-invoice flow under Robolectric, with the seed user logged in before every
 * test. A notice screen starts ReissueInvoicemainActivity, which lists unprinted receipts for a
 * chosen range and shows the card number and a barcode that encodes it. receipts waits for the
 * result area and then reads the receipt numbers through the adapter. The tests cover the today
 * and three-day tabs, switching patients through a popup, and users with no card, no login or no
 * receipts.
 */
package com.dallerio.reissueInvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallerio.TestSupport;
import com.dallerio.reissueInvoice.activity.InvoiceUserNoticeActivity;
import com.dallerio.reissueInvoice.activity.ReissueInvoicemainActivity;
import com.velleVio.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReissueInvoiceTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// Tests that need another user log in again on top of this, so each later login replaces
		// the seed user.
		TestSupport.loginSeedUser(RuntimeEnvironment.getApplication());
	}

	/** Waits until the query's answer shows (the result area becomes visible), then lists the receipt numbers. */
	private static List<String> receipts(ReissueInvoicemainActivity screen) {
		TestSupport.waitUntil(() -> screen.findViewById(R.id.code_layout).getVisibility() == View.VISIBLE);
		ListView list = (ListView) screen.findViewById(R.id.reissue_out_list);
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			numbers.add(text(list.getAdapter().getView(i, null, list), R.id.rcptno));
		}
		return numbers;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The job: read the notice, agree, and see today's unprinted receipts with the card's barcode. */
	@Test
	public void agreeingListsTodaysUnprintedReceiptsWithTheCardBarcode() throws Exception {
		InvoiceUserNoticeActivity notice = Robolectric.buildActivity(InvoiceUserNoticeActivity.class).setup().get();
		notice.findViewById(R.id.agreeBut).performClick();
		// Takes the intent the agree click started and builds the main screen from it, so the
		// screen gets exactly the extras the notice sent.
		Intent started = shadowOf(notice).getNextStartedActivity();
		assertEquals(ReissueInvoicemainActivity.class.getName(), started.getComponent().getClassName());
		ReissueInvoicemainActivity screen = Robolectric.buildActivity(ReissueInvoicemainActivity.class, started).setup().get();

		assertEquals(List.of("R0001001", "R0001002"), receipts(screen));
		ListView list = (ListView) screen.findViewById(R.id.reissue_out_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("张伟", text(row, R.id.patient_name));
		assertEquals("内科普通门诊", text(row, R.id.clinic_label_invoice));
		assertEquals("126.50", text(row, R.id.total_costs_invoice));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.empty_noprint_reissue).getVisibility());

		assertEquals("P0001", text(screen.findViewById(R.id.code_layout), R.id.pid_noprint));
		ImageView barcode = (ImageView) screen.findViewById(R.id.code_img_noprint);
		Bitmap bitmap = ((BitmapDrawable) barcode.getDrawable()).getBitmap();
		// Copies the drawable's pixels into an ARGB array that RGBLuminanceSource can read, then
		// has ZXing decode it. This checks that the image is a readable barcode of P0001, not only
		// that some image is set.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		assertEquals("P0001", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
	}

	/** Without a card (empty) or logged out (null) there is nothing to encode: a blank barcode and the empty text. */
	@Test
	public void withoutACardTheListOpensWithABlankBarcode() {
		TestSupport.login(RuntimeEnvironment.getApplication(), "u2", "李娜", "13800000002", "110105198506152343", "",
				"654321");
		// The first pass runs with an empty card. Clearing the "userInfo" preferences at the end
		// of the pass means the second pass builds the screen with no one logged in.
		for (int i = 0; i < 2; i++) {
			ReissueInvoicemainActivity screen = Robolectric.buildActivity(ReissueInvoicemainActivity.class).setup().get();
			assertTrue(receipts(screen).isEmpty());
			assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_noprint_reissue).getVisibility());
			assertNull(((ImageView) screen.findViewById(R.id.code_img_noprint)).getDrawable());
			RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().clear().commit();
		}
	}

	/** The three-day tab adds the unprinted receipts of the two days before; printed and older ones stay out. */
	@Test
	public void theThreeDayTabAlsoListsTheLastTwoDays() {
		ReissueInvoicemainActivity screen = Robolectric.buildActivity(ReissueInvoicemainActivity.class).setup().get();
		assertEquals(2, receipts(screen).size());
		// The three-day tab adds R0001004 after today's two receipts, and the order of the list is
		// asserted as well as its contents.
		screen.findViewById(R.id.three_day).performClick();
		assertEquals(List.of("R0001001", "R0001002", "R0001004"), receipts(screen));
		// Switching back must drop the extra receipt again, so the tab replaces the list and does
		// not just append to it.
		screen.findViewById(R.id.today).performClick();
		assertEquals(List.of("R0001001", "R0001002"), receipts(screen));
	}

	/** Another patient picked while receipts show: the list view hears of the emptied list, then her card shows. */
	@Test
	public void pickingAnotherPatientEmptiesTheListWithNotice() {
		ReissueInvoicemainActivity screen = Robolectric.buildActivity(ReissueInvoicemainActivity.class).setup().get();
		assertEquals(2, receipts(screen).size());
		screen.findViewById(R.id.noprintReissue_common_patient_name).performClick();
		// The patient picker opens as a popup window, so its list is found through the latest
		// popup on the shadowed application, not through the activity's views.
		ListView patients = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.inout_common_patient);
		TestSupport.waitUntil(() -> patients.getAdapter().getCount() == 2);
		// Position 1 and id 1 pick the second patient. The null view is enough, since the click
		// goes to the list's item-click listener.
		patients.performItemClick(null, 1, 1);
		ListView list = (ListView) screen.findViewById(R.id.reissue_out_list);
		// a count the list view has not been told of makes its next layout throw
		assertEquals(list.getAdapter().getCount(), list.getCount());
		// Once the new patient's answer is in, the empty text shows, and the card number switches
		// to P0002.
		TestSupport.waitUntil(() -> screen.findViewById(R.id.empty_noprint_reissue).getVisibility() == View.VISIBLE);
		assertEquals("P0002", text(screen.findViewById(R.id.code_layout), R.id.pid_noprint));
	}

	/** A patient with no unprinted receipt sees the empty text and still his card's barcode. */
	@Test
	public void aPatientWithoutReceiptsSeesTheEmptyText() {
		TestSupport.login(RuntimeEnvironment.getApplication(), "u4", "赵磊", "13900000004", "440306199512120012",
				"P0004", "123456");
		ReissueInvoicemainActivity screen = Robolectric.buildActivity(ReissueInvoicemainActivity.class).setup().get();
		assertTrue(receipts(screen).isEmpty());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_noprint_reissue).getVisibility());
		// With no receipts the list is hidden outright, not just left empty, but the barcode
		// drawable is still set because the card is known.
		assertEquals(View.GONE, screen.findViewById(R.id.reissue_out_list).getVisibility());
		assertEquals("P0004", text(screen.findViewById(R.id.code_layout), R.id.pid_noprint));
		assertNotNull(((ImageView) screen.findViewById(R.id.code_img_noprint)).getDrawable());
	}
}
