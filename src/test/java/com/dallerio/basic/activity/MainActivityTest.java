/*
 * Checks that the home screen's buttons carry the names in MainActivity.ENTRY_NAMES, in order, and
 * that clicking each one starts the activity at the same index of ENTRY_ACTIVITIES. Each started
 * intent is then built into that activity to show the screen comes up. A server is started and the
 * seed user logged in before each test, so every entry runs with a logged-in user.
 */
package com.dallerio.basic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dallerio.TestSupport;
import com.velleVio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.loginSeedUser(RuntimeEnvironment.getApplication());
	}

	/** Every entry of the home screen opens its feature's screen, and that screen starts. */
	@Test
	public void eachHomeEntryOpensItsScreen() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout entries = (LinearLayout) home.findViewById(R.id.main_layout);
		// Counts Button children only, so it is also the index into both entry arrays; other views
		// in the layout are skipped and don't shift it.
		int buttons = 0;
		for (int i = 0; i < entries.getChildCount(); i++) {
			if (!(entries.getChildAt(i) instanceof Button)) {
				continue;
			}
			Button entry = (Button) entries.getChildAt(i);
			assertEquals(MainActivity.ENTRY_NAMES[buttons], entry.getText().toString());
			entry.performClick();
			// getNextStartedActivity removes the intent from the queue, so each iteration reads
			// only the intent its own click started.
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(entry.getText().toString(), MainActivity.ENTRY_ACTIVITIES[buttons].getName(),
					started.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) MainActivity.ENTRY_ACTIVITIES[buttons];
			assertNotNull(Robolectric.buildActivity(screen, started).setup().get().getWindow().getDecorView());
			buttons++;
		}
		// Fails if the layout has fewer buttons than names; more buttons than names would already
		// have failed with an index error inside the loop.
		assertEquals(MainActivity.ENTRY_NAMES.length, buttons);
	}
}
