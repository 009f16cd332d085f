package com.mimetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.mimetia.server.PillServer;
import com.mimetia.utils.AlertDialog;
import com.mimetia.utils.Configuration;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the app's tests: the server replacement on 127.0.0.1, a device id of the test's own,
 * and waiting on the main looper while the app's background requests answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Application app;
	protected String device;

	@BeforeClass
	public static void startServer() {
		PillServer.start();
	}

	@Before
	public void setUpDevice() {
		app = RuntimeEnvironment.getApplication();
		// The class name as device id keeps each test class's history apart on the server.
		device = getClass().getSimpleName();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
	}

	/** Runs the main looper until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		// Allows 15 seconds of wall time; a condition that already holds returns at once.
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); ) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// The sleep lets background threads run; idling then runs what they posted to the main
			// thread.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static <T> T waitFor(Supplier<T> value) {
		// A one-element array, since a lambda can't assign a local; the first non-null value is
		// returned.
		Object[] result = new Object[1];
		waitFor(() -> (result[0] = value.get()) != null);
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/** The next activity the app starts, once it has started one. */
	protected Intent nextActivity() {
		// Each started activity is consumed, so the next call waits for a later one.
		return waitFor(() -> shadowOf(app).getNextStartedActivity());
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Runs the action while the address in the named Configuration field answers 404, until the
	 * app's notice of the failure shows.
	 */
	protected static void failing(String field, Runnable action) throws Exception {
		// The field must be public and not final, since it is read and written by reflection.
		Field address = Configuration.class.getField(field);
		String url = (String) address.get(null);
		// Appending /missing makes the server replacement answer 404 for this address.
		address.set(null, url + "/missing");
		try {
			action.run();
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		} finally {
			// Restored even if the action or the wait fails, so later tests use the working
			// address.
			address.set(null, url);
		}
	}

	/** Logs this device in on the server, as SplashScreen does, and keeps its access key. */
	protected void login() throws Exception {
		// Logs in with the device id as the email; the access key is the answer's data.id.
		Configuration.ACCESS_KEY = new JSONObject(post("/api/People/login", "email=" + device + "&deviceType=Android"))
				.getJSONObject("data").getString("id");
	}

	/** Posts a form to the server and returns its answer. */
	protected static String post(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(PillServer.start() + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Authorization", Configuration.ACCESS_KEY);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			// getInputStream throws on an error status, so the server must answer with success.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A JPEG of a white pill on black, width by height pixels. */
	protected static File pillPicture(int width, int height) throws Exception {
		// A 20-pixel black border on every side, e.g. 100 by 60 gives a 140 by 100 image.
		BufferedImage image = new BufferedImage(width + 40, height + 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillOval(20, 20, width, height);
		File file = File.createTempFile("pill", ".jpg");
		ImageIO.write(image, "jpg", file);
		return file;
	}
}
