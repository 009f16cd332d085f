/*
 * Tests the drug detail screen against the server replacement. Each test logs its device in and
 * clears that device's history first. open starts the screen with a pill id and a where-from
 * marker, then waits until the main layout is visible. history reads the server's visit list back
 * to check which openings were recorded. share clicks the email or SMS button and pulls the shared
 * text out of the started intent.
 */
package com.mimetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.mimetia.utils.Configuration;
import com.mimetia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DrugDetailActivityTest extends AppTest {

	@Before
	public void clearHistory() throws Exception {
		// login stores the access key, which post then sends as the Authorization header.
		login();
		// Each test starts from an empty history, so earlier tests of this device cannot affect
		// the recorded visits.
		post("/api/histories/clearHistory", "device_id=" + device);
	}

	private DrugDetailActivity open(String pillId, String from) {
		Intent intent = new Intent(app, DrugDetailActivity.class).putExtra("pillId", pillId)
				.putExtra(Configuration.WHERE_FROM, from);
		DrugDetailActivity activity = Robolectric.buildActivity(DrugDetailActivity.class, intent).setup().get();
		// Waits until rl_main is visible, the sign these tests use for details having loaded.
		waitFor(() -> activity.findViewById(R.id.rl_main).getVisibility() == View.VISIBLE);
		return activity;
	}

	@Test
	public void failedDetailsEndTheLoadingAndLoadAgainFromTheNotice() throws Exception {
		Intent intent = new Intent(app, DrugDetailActivity.class).putExtra("pillId", "P005")
				.putExtra(Configuration.WHERE_FROM, Configuration.FROM_HISTORY);
		DrugDetailActivity[] opened = new DrugDetailActivity[1];
		// failing points DRUG_DETAIL at a 404 address while the screen is created and returns once
		// the AlertDialog notice shows. The real address is restored before the retry below.
		failing("DRUG_DETAIL", () -> opened[0] = Robolectric.buildActivity(DrugDetailActivity.class, intent).setup().get());
		DrugDetailActivity activity = opened[0];
		// After the failure, the loading dialog must already be closed, not left open under the
		// notice.
		assertFalse(activity.progressDialog.isShowing());
		// The notice's accept button retries. With the address restored, the details load and the
		// layout becomes visible.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		waitFor(() -> activity.findViewById(R.id.rl_main).getVisibility() == View.VISIBLE);
	}

	private List<String> history() {
		try {
			// Returns each entry's pill_id in the server's order. Any error becomes an
			// AssertionError, so history can be called inside the waitFor lambda, which cannot
			// throw checked exceptions.
			JSONArray data = new JSONObject(post("/api/histories/getHistory", "device_id=" + device)).getJSONArray("data");
			List<String> ids = new ArrayList<>();
			for (int i = 0; i < data.length(); i++)
				ids.add(data.getJSONObject(i).getString("pill_id"));
			return ids;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void detailsShownAndVisitRecordedUnlessOpenedFromHistory() {
		// P001 is opened from history and must not be recorded. P005 is opened from results and
		// must be, so the history ends up holding only P005.
		open("P001", Configuration.FROM_HISTORY);
		DrugDetailActivity activity = open("P005", Configuration.FROM_RESULT);

		assertEquals("Lisinopril", text(activity, R.id.tv_drug_detail_name));
		assertEquals("lisinopril", text(activity, R.id.tv_drug_detail_generic));
		assertEquals("LS, 10", text(activity, R.id.tv_drug_detail_imprint));
		assertEquals("10 MG", text(activity, R.id.tv_drug_detail_strength));
		assertEquals("White", text(activity, R.id.tv_drug_detail_color));
		assertEquals("Round", text(activity, R.id.tv_drug_detail_shape));
		// The visit is recorded by a background request, so the test waits for a non-empty history
		// before checking its exact content.
		waitFor(() -> !history().isEmpty());
		assertEquals(List.of("P005"), history());
	}

	private String share(DrugDetailActivity activity, int button) {
		activity.findViewById(button).performClick();
		// The click starts the intent at once, so it is read without waiting.
		Intent intent = shadowOf(app).getNextStartedActivity();
		// SMS is sent as ACTION_VIEW with the text in sms_body. Email goes through a chooser
		// wrapping a text/plain intent whose EXTRA_TEXT holds the body.
		if (button == R.id.ll_sms) {
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			return intent.getStringExtra("sms_body");
		}
		assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
		Intent email = intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", email.getType());
		return email.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void emailAndSmsShareDetailsWithStoreLinks() {
		// These three preferences make up the end of the shared text: the header line, then the
		// iPhone and Android store links.
		Utils.setSharedPrefStringData(app, Configuration.HEADER_PREFERNCE, "Found with Pill ID");
		Utils.setSharedPrefStringData(app, Configuration.IOS_URL_PREFERNCE, "https://ios.example/app");
		Utils.setSharedPrefStringData(app, Configuration.ANDROID_URL_PREFERNCE, "https://play.example/app");
		DrugDetailActivity activity = open("P005", Configuration.FROM_HISTORY);
		activity.findViewById(R.id.btn_send_results).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.reveal_items).getVisibility());

		// After a leading newline, each field is on its own "Label : value" line.
		String fields = "\nBrand : Lisinopril\nGeneric : lisinopril\nImprint : LS, 10\nStrength : 10 MG\nColor : White\nShape : Round";
		String links = "Found with Pill ID\n\niPhone: https://ios.example/app\n Android:https://play.example/app";
		String email = share(activity, R.id.ll_email);
		assertTrue(email, email.startsWith(fields) && email.endsWith(links));
		String sms = share(activity, R.id.ll_sms);
		// The SMS text begins with EMAIL_SUBJECT and a newline, then the same fields and links as
		// the email.
		assertTrue(sms, sms.startsWith(Configuration.EMAIL_SUBJECT + "\n" + fields) && sms.endsWith(links));
	}

	@Test
	public void sharedTextLeavesBlankFieldsOut() {
		// P013 has no imprint, so its line is left out and Strength follows Generic directly.
		String email = share(open("P013", Configuration.FROM_HISTORY), R.id.ll_email);
		assertTrue(email, email.startsWith("\nBrand : Cetirizine\nGeneric : cetirizine hydrochloride\nStrength : 10 MG"));
		assertFalse(email, email.contains("Imprint"));
	}
}
