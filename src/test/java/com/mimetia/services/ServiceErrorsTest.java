/*
 * Checks how the JSON request tasks fail. A refused request and an upload of a non-picture both
 * end with a null result and the retry message. An unreachable server gives the connection message
 * instead. Result plays the calling screen and records the code and JSON each task hands back.
 */
package com.mimetia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Context;

import com.mimetia.AppTest;
import com.mimetia.BaseActivity;
import com.mimetia.utils.Configuration;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ServiceErrorsTest extends AppTest {

	/**
	 * The text ends with a space and must match exactly.
	 */
	private static final String RETRY = "We could not process your request at this time. Please try again later ";

	@Test
	public void refusedRequestsGiveNullAndRetryMessage() throws Exception {
		Result result = new Result();
		// The request code 7 comes back through runJSONResult, which is how await tells this
		// task's answer apart.
		JSONTask task = new JSONTask(7, Configuration.DRUG_LOGIN + "/missing", InputParams.getAuthenticationParam(device), result, "post");
		task.execute();
		result.await(7);
		assertEquals(RETRY, task.getErrorMessage());

		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// The upload closes the screen's progress dialog, so one is shown first to check that it
		// ends hidden.
		activity.progressDialog = new Dialog(activity);
		activity.progressDialog.show();
		// The file is named .jpg but holds text bytes, so it cannot be read as a picture.
		File notPicture = File.createTempFile("text", ".jpg");
		Files.write(notPicture.toPath(), "not a picture".getBytes());
		result = new Result();
		UploadImageJSONTask upload = new UploadImageJSONTask(activity, 8, Configuration.DRUG_LIST, InputParams.getDrugInfoListParam("x"), result, "post");
		upload.execute(notPicture.getPath());
		result.await(8);
		assertEquals(RETRY, upload.getErrorMessage());
		assertFalse(activity.progressDialog.isShowing());
	}

	@Test
	public void unreachableServerGivesConnectionMessage() {
		Result result = new Result();
		// Port 1 on the loopback address has no server, so the connection is refused.
		JSONTask task = new JSONTask(9, "http://127.0.0.1:1/x", InputParams.getAuthenticationParam(device), result, "post");
		task.execute();
		result.await(9);
		assertEquals(ErrorHandler.SERVER_NOT_RESPONDING, task.getErrorMessage());
	}

	private class Result implements JSONActivity {
		Integer code;
		Object json;

		public Context getAppContext() {
			return app;
		}

		public void runJSONResult(int code, Object json) {
			this.code = code;
			this.json = json;
		}

		/**
		 * Waits until a code has arrived, then requires the expected code and a null JSON value.
		 */
		void await(int expected) {
			assertEquals(expected, (int) waitFor(() -> code));
			assertNull(json);
		}
	}
}
