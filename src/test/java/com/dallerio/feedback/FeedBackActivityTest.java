/*
 * Runs the feedback screen under Robolectric against the local web service that setUp starts. Each
 * test logs in the seed user, types a text and presses commit. It then checks the toast, whether
 * the activity finishes, and what the service recorded. The recorded feedback is read straight
 * from a static field of the server class loaded in this JVM. The exact counts asserted therefore
 * depend on that field being empty when each test begins.
 */
package com.dallerio.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dallerio.TestSupport;
import com.dallerio.feedback.activity.FeedBackActivity;
import com.google.gson.JsonArray;
import com.velleVio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	/**
	 * Runs before every test, so each one starts with the service up and the seed user signed in,
	 * in that order.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.loginSeedUser(RuntimeEnvironment.getApplication());
	}

	/** The feedback the replacement (running in this test) has received. */
	private static JsonArray received() throws Exception {
		// getDeclaredField reaches a private field. setAccessible is needed before reading it, and
		// get(null) works only because the field is static.
		java.lang.reflect.Field f = Class.forName("hospitalws.Accounts").getDeclaredField("feedback");
		f.setAccessible(true);
		return (JsonArray) f.get(null);
	}

	private static FeedBackActivity send(String contents) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// findViewById looks them up.
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.service_feedback_content)).setText(contents);
		feedback.findViewById(R.id.service_feedback_commit).performClick();
		return feedback;
	}

	@Test
	public void feedbackReachesTheHospitalAndClosesTheScreen() throws Exception {
		FeedBackActivity feedback = send("挂号页面希望增加夜间门诊");
		// Sending happens in the background, so the test waits for the success toast before it
		// checks that the screen is finishing and that the service holds exactly one entry.
		TestSupport.waitForToast("您的意见我们已收到，谢谢");
		assertTrue(feedback.isFinishing());
		assertEquals(1, received().size());
		assertEquals("u1", received().get(0).getAsJsonObject().get("phoneUserId").getAsString());
		assertEquals("挂号页面希望增加夜间门诊", received().get(0).getAsJsonObject().get("contents").getAsString());
	}

	@Test
	public void blankFeedbackIsNotSent() throws Exception {
		// Input made only of spaces counts as empty. The screen shows its hint toast at once,
		// stays open and sends nothing, so the toast can be read without waiting.
		FeedBackActivity feedback = send("   ");
		assertEquals("请填写您的反馈意见，方便我们改进", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		assertEquals(0, received().size());
	}
}
