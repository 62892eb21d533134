/*
 * Tests the card-binding screen for u2, who starts with no card, by typing a card, finding it by
 * name and ID number, or scanning it, and then unbinding it. Each path is judged by the toast, the
 * screens and service started, the card kept in the userInfo preferences and the card the server
 * returns from queryUserinfo. The lookup and scan paths run their child activity separately and
 * hand its result code and intent back to BindPidActivity with receiveResult.
 */
package com.dallerio.basic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dallerio.TestSupport;
import com.dallerio.service.MqttService;
import com.dallerio.util.HttpURLTools;
import com.dallerio.zxing.CaptureActivityTest;
import com.dallerio.zxing.camera.PreviewCamera;
import com.dallerio.zxing.camera.activity.CaptureActivity;
import com.velleVio.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding a clinic card by typing it, by looking it up and by scanning its QR code; unbinding it. */
@RunWith(RobolectricTestRunner.class)
public class BindPidActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		// 李娜 (u2) has no card yet
		TestSupport.login(app, "u2", "李娜", "13800000002", "110105198506152343", "", "654321");
	}

	@After
	public void tearDown() {
		// Clears the PreviewCamera.PICTURE system property after each test so that it does not
		// carry into the next one.
		System.clearProperty(PreviewCamera.PICTURE);
	}

	private String boundPid() {
		// null while nothing was ever stored, and an empty string once a card is unbound.
		return app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("bindingPid", null);
	}

	/** The card the replacement holds for the user. */
	private static String serverPid(String userId) throws Exception {
		// Asks the server directly through HttpURLTools, without any screen, and reads
		// info.bindingPid from the JSON answer; a missing key throws.
		String answer = HttpURLTools.getInternet("queryUserinfo", "{\"userId\":\"" + userId + "\"}", "attr", null);
		return new JSONObject(answer).getJSONObject("info").getString("bindingPid");
	}

	private static void bindsAndReturnsHome(BindPidActivity bind, Application app) {
		// Success means the toast, MainActivity and MqttService being started; the get calls take
		// those intents off the queues, so later checks do not see them again.
		TestSupport.waitForToast("绑定就诊卡成功!");
		assertEquals(MainActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MqttService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bindsATypedCardShowsItBoundAndUnbindsIt() throws Exception {
		BindPidActivity bind = Robolectric.buildActivity(BindPidActivity.class).setup().get();
		((EditText) bind.findViewById(R.id.pid)).setText("P0002");
		bind.findViewById(R.id.bind).performClick();
		bindsAndReturnsHome(bind, app);
		assertEquals("P0002", boundPid());
		assertEquals("P0002", serverPid("u2"));

		BindPidActivity bound = Robolectric.buildActivity(BindPidActivity.class).setup().get();
		assertEquals("P0002", ((EditText) bound.findViewById(R.id.pid)).getText().toString());
		// With a card bound, the screen shows it, hides the scan button and turns the bind button
		// into 解绑.
		assertEquals(View.GONE, bound.findViewById(R.id.binding_scan).getVisibility());
		Button unbind = bound.findViewById(R.id.bind);
		assertEquals("解绑", unbind.getText().toString());
		unbind.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The unbind needs the confirm dialog's positive button before anything is sent.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitForToast("您已成功解除绑定的就诊号");
		// Unbinding clears the card both on the phone and on the server, to an empty string rather
		// than null.
		assertEquals("", boundPid());
		assertEquals("", serverPid("u2"));
	}

	@Test
	public void emptyWrongAndAlreadyBoundCardsAreRefused() throws Exception {
		BindPidActivity bind = Robolectric.buildActivity(BindPidActivity.class).setup().get();
		bind.findViewById(R.id.bind).performClick();
		// An empty card is refused before any request, so the toast is there at once.
		assertEquals("请输入就诊号！", ShadowToast.getTextOfLatestToast());

		((EditText) bind.findViewById(R.id.pid)).setText("P9999");
		bind.findViewById(R.id.bind).performClick();
		TestSupport.waitForToast("就诊号不存在，请核对后重新输入");
		assertEquals("", boundPid());
		// An unknown card stores nothing and leaves the screen in place.
		assertNull(shadowOf(bind).getNextStartedActivity());

		// 张伟 (u1) holds P0001 on the server although this phone does not know it yet
		TestSupport.login(app, "u1", "张伟", "13800000001", "110105198001011238", "", "123456");
		// 张伟 logs in with an empty card although the server holds P0001 for him.
		BindPidActivity other = Robolectric.buildActivity(BindPidActivity.class).setup().get();
		((EditText) other.findViewById(R.id.pid)).setText("P0003");
		other.findViewById(R.id.bind).performClick();
		TestSupport.waitForToast("您已绑定就诊卡，请勿重复绑定！");
		// The refusal also brings the phone's copy up to the server's card, P0001, and P0003 is
		// not bound.
		assertEquals("P0001", boundPid());
		assertEquals("P0001", serverPid("u1"));
	}

	@Test
	public void bindsACardFoundByNameAndIdNumber() {
		BindPidActivity bind = Robolectric.buildActivity(BindPidActivity.class).setup().get();
		bind.findViewById(R.id.get_patient_id).performClick();
		// The lookup is started for a result, and the lookup screen is built from that very
		// intent.
		Intent lookup = shadowOf(bind).getNextStartedActivityForResult().intent;
		GetPatientIdActivity find = Robolectric.buildActivity(GetPatientIdActivity.class, lookup).setup().get();
		((EditText) find.findViewById(R.id.name)).setText("李娜");
		((EditText) find.findViewById(R.id.id_no)).setText("110105198506152343");
		find.findViewById(R.id.query).performClick();
		TextView found = find.findViewById(R.id.patientId);
		TestSupport.waitUntil(() -> "P0002".equals(found.getText().toString()));
		find.findViewById(R.id.backImg).performClick();
		// Going back finishes the lookup screen with the card it found left as its result.
		assertTrue(find.isFinishing());

		// Hands the lookup's result back, as the framework would, and the card is then bound at
		// once.
		shadowOf(bind).receiveResult(lookup, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
		bindsAndReturnsHome(bind, app);
		assertEquals("P0002", boundPid());
	}

	@Test
	public void theLookupRefusesBadInputAndUnknownPeople() {
		GetPatientIdActivity find = Robolectric.buildActivity(GetPatientIdActivity.class).setup().get();
		EditText name = find.findViewById(R.id.name);
		EditText idNo = find.findViewById(R.id.id_no);
		find.findViewById(R.id.query).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("李娜");
		idNo.setText("110105198506152344"); // wrong check digit
		find.findViewById(R.id.query).performClick();
		// The ID number is checked on the phone, so this toast needs no wait either.
		assertEquals("身份证号码不正确，请重新输入", ShadowToast.getTextOfLatestToast());

		TextView found = find.findViewById(R.id.patientId);
		name.setText("张伟");
		idNo.setText("110105198001011238");
		find.findViewById(R.id.query).performClick();
		TestSupport.waitUntil(() -> "P0001".equals(found.getText().toString()));
		name.setText("李娜"); // 张伟's number under another name: found no more, nothing handed back
		find.findViewById(R.id.query).performClick();
		TestSupport.waitForToast("没有找到该姓名和身份证号的就诊号");
		assertEquals("", found.getText().toString());
		// The failed second query clears the card shown and leaves the result canceled, even
		// though the first query had found P0001.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(find).getResultCode());
	}

	@Test
	public void bindsAScannedCard() throws Exception {
		BindPidActivity bind = Robolectric.buildActivity(BindPidActivity.class).setup().get();
		bind.findViewById(R.id.binding_scan).performClick();
		Intent scan = shadowOf(bind).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// Sets what the camera sees before the capture screen starts; the screen finishes itself
		// once it has read a code.
		CaptureActivityTest.pointCameraAt("P0003");
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		TestSupport.waitUntil(capture::isFinishing);

		shadowOf(bind).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		// The scanned card is written into the card field and bound without another tap.
		assertEquals("P0003", ((EditText) bind.findViewById(R.id.pid)).getText().toString());
		bindsAndReturnsHome(bind, app);
		assertEquals("P0003", boundPid());
	}
}
