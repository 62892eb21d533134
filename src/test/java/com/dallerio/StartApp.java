/*
 * Starts the web-service replacement, resolves the activity that the manifest marks as the
 * launcher for the app's package, and starts it the way Android does from the home screen. It then
 * prints that activity's class name and the text of every visible, non-empty TextView in its
 * window, depth first.
 */
package com.dallerio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): the hospital web-service replacement, then the manifest's launcher activity launched as
 * Android does, printing the texts of the first screen. Run by name only: mvn verify -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.velleVio");
		// The activity is resolved through the package manager, so the launcher comes from the
		// manifest rather than being named in the test.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		// setup drives the activity through create, start and resume, so the first screen is on
		// display when it is printed.
		Activity first = Robolectric.buildActivity(type, launch).setup().get();
		System.out.println("== " + launcher.activityInfo.name);
		print(first.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Only the view's own visibility is checked, so a visible TextView inside a hidden parent
		// is still printed.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) {
				System.out.println(text);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
