/*
 * Exercises DrugsListActivityNew, which uploads the photo itself on start and lists matches. Tests
 * page through results, change the shape filter, recover from failed requests and open a pill's
 * details. Here, tapping a shape grid item is enough to start a new search; no done button is
 * pressed. The activity field set by open is read by every helper.
 */
package com.mimetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;

import com.mimetia.dto.DrugsList;
import com.mimetia.utils.Configuration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DrugsListActivityNewTest extends AppTest {

	private DrugsListActivityNew activity;

	@Test
	public void uploadShowsResultsAndShapeChangeSearchesAndPagesAgain() throws Exception {
		open();
		assertEquals("6 Results Found.", text(activity, R.id.tv_info_result));
		scrollToEnd("8 Results Found.");

		pickShape(1); // oval
		loaded();
		assertEquals("1 Results Found.", text(activity, R.id.tv_info_result));
		assertEquals("P011", pill(0).getDrugId());
		// Going back to round restarts from the first page, so paging must work again and reach 8.
		pickShape(0); // round
		loaded();
		assertEquals("6 Results Found.", text(activity, R.id.tv_info_result));
		scrollToEnd("8 Results Found.");
	}

	@Test
	public void failedSearchOrReportEndsTheLoadingAndTheSearchIsSentAgain() throws Exception {
		open();
		// The detail search fails while oval is being picked. The positive button of the dialog
		// left behind sends the search again, which then returns P011.
		failing("DRUG_LIST_BY_DETAILS", () -> pickShape(1));
		assertFalse(activity.progressDialog.isShowing());
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		loaded();
		assertEquals("P011", pill(0).getDrugId());

		// Octagon matches nothing, which shows the no-result text that starts a report; that
		// report request is then made to fail.
		pickShape(9); // octagon, no result
		loaded();
		failing("DRUG_EXCEPTION", () -> {
			activity.findViewById(R.id.tv_grid_no_result).performClick();
			ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		});
		assertFalse(activity.progressDialog.isShowing());
	}

	@Test
	public void tappingAPillOpensItsDetails() throws Exception {
		open();
		((GridView) activity.findViewById(R.id.gridView)).performItemClick(null, 4, 0);

		// In the list opened from the picture alone, position 4 holds pill P005.
		Intent next = nextActivity();
		assertEquals(DrugDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("P005", next.getStringExtra("pillId"));
		assertEquals(Configuration.FROM_RESULT, next.getStringExtra(Configuration.WHERE_FROM));
	}

	private void open() throws Exception {
		Intent intent = new Intent(app, DrugsListActivityNew.class)
				.putExtra("imageUri", pillPicture(100, 100).getPath()).putExtra("editData", false);
		activity = Robolectric.buildActivity(DrugsListActivityNew.class, intent).setup().get();
		loaded();
	}

	private void loaded() {
		waitFor(() -> !activity.progressDialog.isShowing());
	}

	/**
	 * Opens the shape picker and taps the grid item at position; the tap alone is what starts the
	 * search.
	 */
	private void pickShape(int position) {
		activity.findViewById(R.id.ll_list_shape).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((GridView) picker.findViewById(R.id.gvColor)).performItemClick(null, position, 0);
	}

	private void scrollToEnd(String result) {
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		activity.onScroll(grid, 0, grid.getCount(), grid.getCount());
		activity.onScrollStateChanged(grid, 0);
		waitFor(() -> text(activity, R.id.tv_info_result).equals(result));
	}

	private DrugsList pill(int position) {
		return (DrugsList) ((GridView) activity.findViewById(R.id.gridView)).getAdapter().getItem(position);
	}
}
