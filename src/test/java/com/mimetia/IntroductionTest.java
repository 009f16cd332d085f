/*
 * Runs the first-launch flow from the introduction screen into the three-step photo guide, and
 * checks that a guide opened later only closes. The isFirst extra in the guide's intent decides
 * whether finishing it opens the camera.
 */
package com.mimetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.mimetia.utils.Configuration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The first launch's introduction and the photo guide.
 */
public class IntroductionTest extends AppTest {

	@Test
	public void continuingStoresFirstLaunchDoneAndOpensGuide() {
		DialogInfoActivity activity = Robolectric.buildActivity(DialogInfoActivity.class).setup().get();
		activity.findViewById(R.id.btn_info_continue).performClick();

		// Reading with a default of true means a flag that was never written fails the check, so
		// only a stored false passes.
		assertFalse(app.getSharedPreferences(Configuration.ISFIRST_DOWNLOAD_PREFERNCE, Context.MODE_PRIVATE)
				.getBoolean(Configuration.ISFIRST_DOWNLOAD_PREFERNCE, true));
		Intent next = nextActivity();
		assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isFirst", false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void guideShowsThreeStepsThenOpensCameraOnFirstLaunch() {
		HelpActivity activity = guide(true);
		assertEquals("Make sure pill fills viewfinder", text(activity, R.id.tv_guide_below));
		activity.findViewById(R.id.btn_show_done).performClick();
		assertEquals("Solid dark backgrounds returns better results", text(activity, R.id.tv_guide_below));
		activity.findViewById(R.id.btn_show_done).performClick();
		assertEquals("Zoom, focus and adjust lighting to improve images", text(activity, R.id.tv_guide_below));
		assertEquals("Start", text(activity, R.id.btn_show_done));
		// No screen may start before the third step's Start button is pressed.
		assertNull(shadowOf(app).getNextStartedActivity());
		activity.findViewById(R.id.btn_show_done).performClick();

		assertEquals(CameraActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void guideOpenedLaterOnlyCloses() {
		HelpActivity activity = guide(false);
		// Three presses pass all three steps and finish the guide without opening the camera.
		for (int i = 0; i < 3; i++)
			activity.findViewById(R.id.btn_show_done).performClick();

		assertTrue(activity.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private HelpActivity guide(boolean isFirst) {
		Intent intent = new Intent(app, HelpActivity.class).putExtra("isFirst", isFirst);
		return Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
	}
}
