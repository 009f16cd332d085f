/*
 * Tests the camera screen by clicking its buttons and feeding it a camera answer. takePicture sets
 * the confirm box, clicks capture and checks that an image-capture intent was started for a
 * result. It then answers with a 60 by 60 bitmap and returns the screen the activity opens next.
 * The tests check which screen opens, its extras, and that the saved file holds JPEG data.
 */
package com.mimetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.CheckBox;

import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CameraActivityTest extends AppTest {

	@Test
	public void pictureIsSavedAndConfirmedWhenBoxTicked() throws Exception {
		Intent next = takePicture(true);

		assertEquals(DrugResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("rotation", -1));
		// imageUri holds a real path on disk, so the file can be opened directly.
		try (InputStream in = new FileInputStream(next.getStringExtra("imageUri"))) {
			byte[] start = in.readNBytes(2);
			// A JPEG file starts with the bytes FF D8, its start-of-image marker, so this shows
			// compress wrote JPEG data.
			assertEquals((byte) 0xFF, start[0]);
			assertEquals((byte) 0xD8, start[1]);
		}
	}

	@Test
	public void pictureGoesStraightToResultsWhenBoxUnticked() throws Exception {
		Intent next = takePicture(false);

		assertEquals(DrugsListActivityNew.class.getName(), next.getComponent().getClassName());
		// The default of true makes the check fail if editData is missing, not only if it is true.
		assertFalse(next.getBooleanExtra("editData", true));
	}

	@Test
	public void historyAndHelpButtonsOpenTheirScreens() {
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		activity.findViewById(R.id.iv_camera_history).performClick();
		assertEquals(HistoryListActivity.class.getName(), nextActivity().getComponent().getClassName());
		activity.findViewById(R.id.iv_camera_help).performClick();
		Intent help = nextActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		// The same default trick: a missing isFirst would read as true and fail.
		assertFalse(help.getBooleanExtra("isFirst", true));
	}

	private Intent takePicture(boolean confirmImprint) {
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		((CheckBox) activity.findViewById(R.id.cb_confirm_imprint)).setChecked(confirmImprint);
		activity.findViewById(R.id.iv_camera_capture).performClick();
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

		Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		// receiveResult calls onActivityResult with the request's own code. The bitmap goes under
		// "data", where the camera puts it.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		// nextActivity idles the main looper until the activity has started another one.
		return nextActivity();
	}
}
