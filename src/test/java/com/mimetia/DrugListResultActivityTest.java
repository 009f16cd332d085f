/*
 * Drives DrugListResultActivity against the server whose base URL PillServer.start() returns. Each
 * test opens the screen with search extras and waits for the progress dialog to close. It then
 * scrolls, picks filters or taps results, and checks the result count text, the first pill's id or
 * the next started activity. The activity field is set by open and read by every helper, so open
 * must run first in each test.
 */
package com.mimetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mimetia.dto.DrugsList;
import com.mimetia.server.PillServer;
import com.mimetia.utils.Configuration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DrugListResultActivityTest extends AppTest {

	private DrugListResultActivity activity;

	@Test
	public void scrollingToTheEndLoadsNextPageUntilTheLast() {
		open("white", "round", "");
		assertEquals("6 Results Found.", text(activity, R.id.tv_info_result));
		scrollToEnd();
		// The first page shows 6 pills, and scrolling to the end appends the last 2, so the count
		// text reaches 8.
		waitFor(() -> text(activity, R.id.tv_info_result).equals("8 Results Found."));

		// Keeps the dialog that was shown for the second page. A further scroll past the last page
		// must start no request, so no newer dialog may appear.
		Dialog lastProgress = activity.progressDialog;
		scrollToEnd();
		assertSame(lastProgress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void colourPickerNeedsOneColourAndSearchesBoth() {
		open("pink", "capsule", "");
		activity.findViewById(R.id.ll_list_color).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		GridView colours = (GridView) picker.findViewById(R.id.gvColor);
		// Runs pending main-looper work so the grid lays out its rows; tapColour reads them with
		// getChildAt, which finds no children before layout.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Pink is preselected from the extras, so this tap clears it and leaves no colour chosen,
		// which the done button rejects with an alert.
		tapColour(colours, "pink");
		picker.findViewById(R.id.btn_color_done).performClick();
		assertEquals("Please select at least one color.", message(ShadowDialog.getLatestDialog()));

		// With white and blue both chosen, the search covers the two colours and returns a single
		// pill, P010.
		tapColour(colours, "white");
		tapColour(colours, "blue");
		picker.findViewById(R.id.btn_color_done).performClick();
		loaded();
		assertEquals("1 Results Found.", text(activity, R.id.tv_info_result));
		assertEquals("P010", pill(0).getDrugId());
	}

	@Test
	public void shapeAndImprintSearchAnewAndNoResultIsReported() throws Exception {
		open("white", "round", "");
		activity.findViewById(R.id.ll_list_shape).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		GridView shapes = (GridView) picker.findViewById(R.id.gvColor);
		shapes.performItemClick(null, 1, 0); // oval
		picker.findViewById(R.id.btn_color_done).performClick();
		loaded();
		assertEquals("P011", pill(0).getDrugId());

		// The imprint LS added on top of the oval shape matches nothing, which gives a count of 0.
		activity.findViewById(R.id.ll_list_imprint).performClick();
		Dialog imprint = ShadowDialog.getLatestDialog();
		((EditText) imprint.findViewById(R.id.et_imprint1)).setText("LS");
		imprint.findViewById(R.id.btn_color_done).performClick();
		loaded();
		assertEquals("0 Results Found.", text(activity, R.id.tv_info_result));

		// The report request is made to fail, and the loading dialog must still be closed
		// afterwards.
		failing("DRUG_EXCEPTION", this::report);
		assertFalse(activity.progressDialog.isShowing());

		// Repeating the report while the server answers normally ends in a toast that mentions the
		// report.
		report();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("report"));
	}

	@Test
	public void tappingAPillOpensItsDetails() {
		open("white", "round", "LS");
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		grid.performItemClick(null, 0, 0);

		Intent next = nextActivity();
		assertEquals(DrugDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("P005", next.getStringExtra("pillId"));
		assertEquals(Configuration.FROM_RESULT, next.getStringExtra(Configuration.WHERE_FROM));
	}

	/**
	 * The upload path is built from PillServer.start(), so it points at the same server the
	 * searches use; side2 is always empty here.
	 */
	private void open(String color, String shape, String side1) {
		Intent intent = new Intent(app, DrugListResultActivity.class).putExtra("image_path", PillServer.start() + "/uploads/u1.jpg")
				.putExtra("color", color).putExtra("shape", shape).putExtra("side1", side1).putExtra("side2", "");
		activity = Robolectric.buildActivity(DrugListResultActivity.class, intent).setup().get();
		loaded();
	}

	/**
	 * Taps the no-result text, which asks for confirmation, then presses the positive button
	 * (button1).
	 */
	private void report() {
		activity.findViewById(R.id.tv_grid_no_result).performClick();
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
	}

	/**
	 * A search counts as finished once the progress dialog is no longer showing.
	 */
	private void loaded() {
		waitFor(() -> !activity.progressDialog.isShowing());
	}

	private void scrollToEnd() {
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		// Reports the first row as visible with every item on screen, so the last item is in view.
		// Scroll state 0 is SCROLL_STATE_IDLE, and in these tests that idle event is what brings
		// the next page.
		activity.onScroll(grid, 0, grid.getCount(), grid.getCount());
		activity.onScrollStateChanged(grid, 0);
	}

	private DrugsList pill(int position) {
		return (DrugsList) ((GridView) activity.findViewById(R.id.gridView)).getAdapter().getItem(position);
	}

	private static void tapColour(GridView colours, String name) {
		// The row position is the colour's index in Utils.DRUG_COLOR. A name missing from it gives
		// -1, getChildAt then returns null, and the click throws NullPointerException.
		int position = java.util.Arrays.asList(com.mimetia.utils.Utils.DRUG_COLOR).indexOf(name);
		View row = colours.getChildAt(position);
		row.findViewById(R.id.iv_color).performClick();
	}

	private static String message(Dialog dialog) {
		// Reads the body text that an alert dialog shows in android.R.id.message.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}
