/*
 * Test helpers that reset the hospital web-service replacement, write the shared preferences a
 * logged-in user leaves behind, pump the main looper until a condition holds, and follow an
 * activity to the one it started. Tests usually log in before starting a screen, then wait for a
 * toast or a view after each web-service call.
 */
package com.dallerio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import hospitalws.HospitalServer;

/** What the tests share: the web-service replacement, a logged-in user, waiting for the screens. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the hospital web-service replacement (once) and reloads its seed data. */
	public static void startServer() throws Exception {
		// Each call reloads the seed data, so tests do not see each other's changes.
		HospitalServer.startOrReset();
	}

	/** Stores a user as LoginActivity does after logging in (seed user u1 is bound to card P0001). */
	public static void login(Context context, String userId, String name, String mobileTel, String idNo,
			String bindingPid, String password) {
		SharedPreferences.Editor user = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
		user.putString("userId", userId);
		user.putString("name", name);
		user.putString("mobileTel", mobileTel);
		user.putString("idNo", idNo);
		user.putString("bindingPid", bindingPid);
		// Derived from the card number by replacing its first character with S, so "P0001" gives
		// "S0001"; a missing card gives "".
		user.putString("securityUserBaseinfoId", bindingPid == null || bindingPid.isEmpty() ? "" : "S" + bindingPid.substring(1));
		// Every test user is stored with the same sex values.
		user.putString("commConfigSexId", "1");
		user.putString("commConfigSexName", "男");
		// commit writes at once, so a screen started right afterwards sees the user.
		user.commit();
		// The password is kept in a separate preferences file named account.
		context.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("password", password).commit();
	}

	/** The seed user u1 (张伟, card P0001, password 123456). */
	public static void loginSeedUser(Context context) {
		login(context, "u1", "张伟", "13800000001", "110105198001011238", "P0001", "123456");
	}

	/** Runs the main looper until the condition holds (web-service calls run on background threads). */
	public static void waitUntil(BooleanSupplier condition) {
		// Gives up after 60 seconds.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Runs the callbacks that background threads posted to the main thread, then sleeps
			// briefly so those threads can progress.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more pass runs anything that was queued along with the change that satisfied the
		// condition.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a toast with this text. */
	public static void waitForToast(String text) {
		// Only the most recent toast is compared, so a matching toast is missed if another toast
		// follows it.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The screen that the activity started last, set up from its intent. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// Consumes the recorded start intent, so a second call looks at a different start or finds
		// none.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Assert.assertNotNull("nothing started", intent);
		Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built with the same intent, so extras passed between screens reach the new one.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The text of a TextView of the screen. */
	public static String text(Activity activity, int id) {
		// The view must exist and be a TextView, or this call throws.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
