/*
 * Opens the detail screen for P001 as if coming from history, taps the header info button, and
 * checks the info dialog's text and window position.
 */
package com.mimetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mimetia.utils.Configuration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class InfoDialogTest extends AppTest {

	@Test
	public void headerInfoButtonShowsInfoRightAlignedJustBelowIt() {
		Intent intent = new Intent(app, DrugDetailActivity.class).putExtra("pillId", "P001")
				.putExtra(Configuration.WHERE_FROM, Configuration.FROM_HISTORY);
		DrugDetailActivity activity = Robolectric.buildActivity(DrugDetailActivity.class, intent).setup().get();
		waitFor(() -> activity.findViewById(R.id.rl_main).getVisibility() == View.VISIBLE);
		View anchor = activity.findViewById(R.id.img_header_info);
		anchor.performClick();

		// The latest dialog may not be the info one yet, so the wait returns it only once it
		// contains tv_info_dialog.
		Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_info_dialog) != null ? ShadowDialog.getLatestDialog() : null);
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.info_text),
				((TextView) dialog.findViewById(R.id.tv_info_dialog)).getText().toString());
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// With TOP|LEFT gravity, x and y are offsets from the top-left corner. The dialog's right
		// edge must meet the anchor's right edge and its top must meet the anchor's bottom. For
		// example, an anchor at x 600 that is 48 wide and ends at y 120 needs x + width = 648 and
		// y = 120.
		assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
		assertTrue(params.width > 0 && anchor.getWidth() > 0);
		assertEquals(location[0] + anchor.getWidth(), params.x + params.width);
		assertEquals(location[1] + anchor.getHeight(), params.y);
	}
}
