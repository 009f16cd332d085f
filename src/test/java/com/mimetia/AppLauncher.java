/*
 * Runs the app from its launcher activity against the local server replacement and reports what
 * happened rather than asserting it. It waits up to 20 seconds for the first started activity or
 * dialog. It then prints the stored access key, the three share preferences, and the screen or
 * dialog the app reached.
 */
package com.mimetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;


import com.mimetia.server.PillServer;
import com.mimetia.utils.Configuration;
import com.mimetia.utils.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would, under Robolectric, against the server replacement: gives the
 * device an id, launches the launcher activity, runs the main looper until the login has answered
 * and prints where the app went. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@BeforeClass
	public static void startServer() {
		// The server runs before the test, so the app's requests have something to answer them.
		PillServer.start();
	}

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID, so every run presents the same device id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "launcher-device");
		// The launch intent's component is only printed. The activity actually built is
		// SplashScreen, started with that intent.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("Server: " + System.getProperty("drugid.server"));
		System.out.println("Launching " + launch.getComponent().getClassName());
		Robolectric.buildActivity(SplashScreen.class, launch).setup();

		Intent next = null;
		Dialog dialog = null;
		// Ends at the first started activity, the first dialog, or after 20 seconds. Sleeping 50
		// ms lets background requests progress, and idling the main looper then runs their
		// callbacks.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && next == null && dialog == null; ) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity consumes the intent, so it is kept here rather than asked for
			// again later.
			next = shadowOf(app).getNextStartedActivity();
			dialog = ShadowDialog.getLatestDialog();
		}
		System.out.println("Access key: " + Configuration.ACCESS_KEY);
		System.out.println("Share header: " + Utils.getSharedPrefStringData(app, Configuration.HEADER_PREFERNCE));
		System.out.println("Android link: " + Utils.getSharedPrefStringData(app, Configuration.ANDROID_URL_PREFERNCE));
		System.out.println("iPhone link: " + Utils.getSharedPrefStringData(app, Configuration.IOS_URL_PREFERNCE));
		if (next != null) {
			System.out.println("Screen: " + next.getComponent().getClassName());
		}
		// Only a dialog that is still showing is printed. Its title and message are found by the
		// ids AlertDialog gives those views.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.title)).getText()
					+ " - " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
		}
	}
}
