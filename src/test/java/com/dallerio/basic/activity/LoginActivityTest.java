/*
 * Tests logging in, registering, changing the password and the login checks, each on a fresh
 * screen against the server TestSupport.startServer brings up. The full flow runs in order and
 * depends on it: register a new number, clear the stored user, log in, change the password, then
 * see the old password fail and the new one pass. Logged-in data is checked in the userInfo
 * preferences and the password in the account preferences.
 */
package com.dallerio.basic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallerio.TestSupport;
import com.velleVio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits until the screen starts another one and returns its intent. */
	private static Intent waitForStart(Activity a) {
		// peekNextStartedActivity leaves the intent queued while waiting; getNextStartedActivity
		// then takes it off, so each started screen is returned once.
		TestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static LoginActivity logIn(String mobileTel, String password) {
		// Builds a new login screen on every call, so earlier fields and state do not carry over.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login, mobileTel);
		type(login, R.id.pwd, password);
		login.findViewById(R.id.login_but).performClick();
		return login;
	}

	@Test
	public void aNewUserRegistersLogsInChangesThePasswordAndLogsInWithTheNewOne() {
		// the home screen's last entry opens the login screen
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout entries = main.findViewById(R.id.main_layout);
		// The login entry is the last child of the home screen's entry list.
		TextView loginEntry = (TextView) entries.getChildAt(entries.getChildCount() - 1);
		assertEquals("登录", loginEntry.getText().toString());
		loginEntry.performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		type(login, R.id.login, "13900000009");
		login.findViewById(R.id.register).performClick();
		// The register button carries the mobile number typed on the login screen into the
		// registration screen.
		Intent toRegistration = shadowOf(login).getNextStartedActivity();
		assertEquals(AddPasswordActivity.class.getName(), toRegistration.getComponent().getClassName());
		assertEquals("13900000009", toRegistration.getStringExtra("mobileTel"));
		AddPasswordActivity registration = Robolectric.buildActivity(AddPasswordActivity.class, toRegistration).setup().get();
		type(registration, R.id.re_ed_name, "陈明");
		type(registration, R.id.re_ed_idNo, "110105199202020039");
		type(registration, R.id.re_ed_passwd, "111111");
		type(registration, R.id.re_ed_sure_passwd, "111111");
		registration.findViewById(R.id.re_submit).performClick();
		TestSupport.waitForToast("注册成功");
		// no card bound yet: "下次再说" goes home
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// With no card bound, the dialog's negative button skips binding and goes home.
		assertEquals(MainActivity.class.getName(), waitForStart(registration).getComponent().getClassName());

		SharedPreferences user = app.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Clears what registration stored, so that every value checked below comes from the login;
		// commit writes it before the next step.
		user.edit().clear().commit();
		login = logIn("13900000009", "111111");
		assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
		// Going home also finishes the login screen.
		assertTrue(login.isFinishing());
		assertEquals("陈明", user.getString("name", null));
		assertEquals("13900000009", user.getString("mobileTel", null));
		assertEquals("110105199202020039", user.getString("idNo", null));
		// the sex is stored under the name the other screens read
		assertEquals("男", user.getString("commConfigSexName", null));
		assertEquals("男", login.getUserInfo().getCommConfigSexName());
		// The login keeps the password it was given in the account preferences.
		assertEquals("111111", app.getSharedPreferences("account", Context.MODE_PRIVATE).getString("password", null));

		ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		type(change, R.id.old_password, "111111");
		type(change, R.id.new_password, "222222");
		type(change, R.id.confer_new_password, "222222");
		change.findViewById(R.id.sure).performClick();
		TestSupport.waitForToast("修改密码成功！");
		// After a password change the user is sent back to the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());

		login = logIn("13900000009", "111111");
		TestSupport.waitForToast("用户名或密码错误");
		// The old password is refused by the server and no screen is started.
		assertNull(shadowOf(login).getNextStartedActivity());
		login = logIn("13900000009", "222222");
		assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAnythingIsSent() {
		LoginActivity login = logIn("", "123456");
		// Empty fields are caught on the phone, so each toast is there at once; registering also
		// needs the mobile number.
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.register).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login, "13800000001");
		type(login, R.id.pwd, "");
		login.findViewById(R.id.login_but).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginFromADoctorsScheduleReturnsThere() {
		// setFROM is static; with DOCTOR the login finishes back to the screen that opened it
		// instead of starting the home screen.
		LoginActivity.setFROM("DOCTOR");
		LoginActivity login = logIn("13800000001", "123456");
		TestSupport.waitUntil(login::isFinishing);
		assertNull(shadowOf(login).getNextStartedActivity());
		// The card comes from the server on login; FROM applies to that one login only, so the
		// next one goes home again.
		assertEquals("P0001", app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("bindingPid", null));
		// the next login, from nowhere in particular, goes home again
		assertEquals(MainActivity.class.getName(), waitForStart(logIn("13800000001", "123456")).getComponent().getClassName());
	}

	@Test
	public void aMobileNumberRegisteredBeforeIsRefused() {
		// 13800000001 is the seed user's number, so the server refuses the registration and no
		// screen is started.
		Intent intent = new Intent(app, AddPasswordActivity.class).putExtra("mobileTel", "13800000001");
		AddPasswordActivity registration = Robolectric.buildActivity(AddPasswordActivity.class, intent).setup().get();
		type(registration, R.id.re_ed_name, "张伟");
		type(registration, R.id.re_ed_idNo, "110105198001011238");
		type(registration, R.id.re_ed_passwd, "111111");
		type(registration, R.id.re_ed_sure_passwd, "111111");
		registration.findViewById(R.id.re_submit).performClick();
		TestSupport.waitForToast("该手机号已注册");
		assertNull(shadowOf(registration).getNextStartedActivity());
	}
}
