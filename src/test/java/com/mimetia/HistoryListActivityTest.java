/*
 * Checks HistoryListActivity against the history API. The test logs in, empties and seeds the
 * device's history over HTTP, then checks the order, opening details, a cancelled clear, a failed
 * clear and a confirmed clear. historySize and create talk to the server directly, so counts do
 * not depend on what the screen shows.
 */
package com.mimetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mimetia.server.PillServer;
import com.mimetia.utils.Configuration;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HistoryListActivityTest extends AppTest {

	private int historySize() throws Exception {
		// Counts the entries the server holds for this device from the data array of its JSON
		// answer.
		return new JSONObject(post("/api/histories/getHistory", "device_id=" + device)).getJSONArray("data").length();
	}

	private void create(String pillId, String name) throws Exception {
		// URL-encoded so the image address travels as one value inside the form body.
		String image = URLEncoder.encode(PillServer.start() + "/images/" + pillId + ".png", "UTF-8");
		post("/api/histories/createHistory", "deviceType=Android&pill_id=" + pillId + "&pill_name=" + name + "&image=" + image);
	}

	private static String row(ListView list, int position) {
		// Reads the text of a row's tv_drug_history_imprint view, which in this list holds the
		// pill name.
		return ((TextView) list.getChildAt(position).findViewById(R.id.tv_drug_history_imprint)).getText().toString();
	}

	@Test
	public void listsHistoryNewestFirstOpensDetailsAndClearsAfterConfirm() throws Exception {
		login();
		post("/api/histories/clearHistory", "device_id=" + device);
		create("P001", "Ibuprofen");
		create("P005", "Lisinopril");
		HistoryListActivity activity = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.lv_history);
		// The adapter is set once the history has loaded, and waitFor hands it back.
		ListAdapter adapter = waitFor(() -> list.getAdapter());

		// The two entries fill 4 rows, and the newer entry, Lisinopril, sits above Ibuprofen at
		// positions 1 and 2.
		assertEquals(4, adapter.getCount());
		assertEquals("Lisinopril", row(list, 1));
		assertEquals("Ibuprofen", row(list, 2));

		list.performItemClick(list.getChildAt(1), 1, adapter.getItemId(1));
		Intent details = nextActivity();
		assertEquals(DrugDetailActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(Configuration.FROM_HISTORY, details.getStringExtra(Configuration.WHERE_FROM));
		assertEquals("P005", details.getStringExtra("pillId"));

		activity.findViewById(R.id.img_header_clear).performClick();
		// button2 is the negative button, so the clear is cancelled. The half-second wait gives
		// any request time to reach the server before both entries are counted.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(2, historySize());

		// The clear request is made to fail, and the loading dialog must not stay up.
		failing("DRUG_HISTORY_LIST_CLEAR", () -> {
			activity.findViewById(R.id.img_header_clear).performClick();
			ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		});
		assertFalse(activity.progressDialog.isShowing());

		activity.findViewById(R.id.img_header_clear).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(android.R.id.button1).performClick();
		// After a confirmed clear, the empty-list text shows and the server holds no entries.
		waitFor(() -> activity.findViewById(R.id.tv_no_result).getVisibility() == View.VISIBLE);
		assertEquals(0, historySize());
	}
}
