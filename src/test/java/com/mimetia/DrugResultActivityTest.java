/*
 * Checks DrugResultActivity on a photo file. A small picture is sent for recognition, and its
 * detected shape and colour, along with the typed imprints, are passed to the result list. A large
 * picture is shown as a decoded preview.
 */
package com.mimetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DrugResultActivityTest extends AppTest {

	@Test
	public void uploadedPhotoIsRecognizedAndTypedSidesGoOnToResults() throws Exception {
		Intent intent = new Intent(app, DrugResultActivity.class)
				.putExtra("imageUri", pillPicture(100, 100).getPath()).putExtra("rotation", 0);
		DrugResultActivity activity = Robolectric.buildActivity(DrugResultActivity.class, intent).setup().get();

		// The main layout turns visible only once recognition has answered, so the fields are
		// filled after that.
		waitFor(() -> activity.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE);
		assertEquals("Enter Imprint", text(activity, R.id.tv_imprint_label));
		((EditText) activity.findViewById(R.id.et_with_imprint_1)).setText("LS");
		((EditText) activity.findViewById(R.id.et_with_imprint_2)).setText("10");
		// Using the photo starts the list screen with the uploaded image path, the recognized
		// round white pill and both typed sides, then closes this screen.
		activity.findViewById(R.id.tv_camera_use_photo).performClick();

		Intent next = nextActivity();
		assertEquals(DrugListResultActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("image_path").contains("/uploads/"));
		assertEquals("round", next.getStringExtra("shape"));
		assertEquals("white", next.getStringExtra("color"));
		assertEquals("LS", next.getStringExtra("side1"));
		assertEquals("10", next.getStringExtra("side2"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void previewOfALargePhotoIsDecodedScaledDown() throws Exception {
		Intent large = new Intent(app, DrugResultActivity.class)
				.putExtra("imageUri", pillPicture(2000, 1500).getPath()).putExtra("rotation", 90);
		DrugResultActivity activity = Robolectric.buildActivity(DrugResultActivity.class, large).setup().get();
		// The preview bitmap is read back from the ImageView, and its height must stay below 2040
		// pixels.
		Bitmap preview = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_drug_cropped)).getDrawable()).getBitmap();
		assertTrue(preview.getHeight() < 2040);
	}
}
