/*
 * Checks the splash screen's launch routing. A first launch logs in and stores the header and both
 * store links before opening the introduction. A later launch goes to the camera, and a failed
 * login shows a notice whose button tries again. Configuration fields are static and shared by all
 * tests, so any test that changes one puts it back.
 */
package com.mimetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.mimetia.utils.Configuration;
import com.mimetia.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SplashScreenTest extends AppTest {

	@Test
	public void firstLaunchLogsInStoresAppInfoAndOpensIntroduction() {
		// Clearing the static key lets the later check show that this launch's login set it.
		Configuration.ACCESS_KEY = "";
		Robolectric.buildActivity(SplashScreen.class).setup();

		assertEquals(DialogInfoActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertFalse(Configuration.ACCESS_KEY.isEmpty());
		assertFalse(Utils.getSharedPrefStringData(app, Configuration.HEADER_PREFERNCE).isEmpty());
		assertEquals(Configuration.GOOGLE_STORE_LINK, Utils.getSharedPrefStringData(app, Configuration.ANDROID_URL_PREFERNCE));
		assertEquals(Configuration.IPHONE_STORE_LINK, Utils.getSharedPrefStringData(app, Configuration.IOS_URL_PREFERNCE));
	}

	@Test
	public void laterLaunchOpensCamera() {
		// Marks the first launch as done, so this launch is routed to the camera.
		app.getSharedPreferences(Configuration.ISFIRST_DOWNLOAD_PREFERNCE, Context.MODE_PRIVATE).edit()
				.putBoolean(Configuration.ISFIRST_DOWNLOAD_PREFERNCE, false).commit();
		Robolectric.buildActivity(SplashScreen.class).setup();

		Intent next = nextActivity();
		assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("showView", false));
	}

	@Test
	public void failedLoginShowsNoticeWhoseButtonLogsInAgain() {
		String login = Configuration.DRUG_LOGIN;
		// Pointing login at a path the server lacks makes the login fail.
		Configuration.DRUG_LOGIN = login + "/missing";
		try {
			Robolectric.buildActivity(SplashScreen.class).setup();
			Dialog notice = waitFor(() -> ShadowDialog.getLatestDialog());
			assertEquals("Notice", ((TextView) notice.findViewById(android.R.id.title)).getText().toString());
		} finally {
			// The real login path is restored before the notice button is pressed, so the retry
			// succeeds and the flow reaches the introduction.
			Configuration.DRUG_LOGIN = login;
		}
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();

		assertEquals(DialogInfoActivity.class.getName(), nextActivity().getComponent().getClassName());
	}
}
