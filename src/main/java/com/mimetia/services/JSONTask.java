/*
 * Posts url-encoded form parameters in the background to one server address, sending the stored
 * access key as the Authorization header, and parses a 200 or 201 answer into a JSONObject. The
 * JSONActivity gets the result through runJSONResult on the UI thread, together with the request
 * code given at construction, so one activity can tell its requests apart. On failure the result
 * is null and getErrorMessage holds the reason. The message is set in the background before
 * delivery, so it can be read inside runJSONResult.
 */
package com.mimetia.services;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.mimetia.utils.Configuration;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Posts a form to the server and hands the parsed JSON back on the UI thread, with the request
 * code given here; a failed request hands back null and keeps its message in getErrorMessage.
 */
public class JSONTask extends AsyncTask<Object, Integer, Object> {
	int code = -1;
	String serverURL = "";
	List<NameValuePair> param = null;
	String errorMessage = "";
	String method = "";
	JSONActivity weak_activity;

	public JSONTask(int code, String serverURL, List<NameValuePair> requiredParams, JSONActivity weak_activity, String method) {
		this.code = code;
		this.serverURL = serverURL;
		this.param = requiredParams;
		this.method = method;
		this.weak_activity = weak_activity;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void execute() {
		// From Honeycomb on, plain execute runs tasks one at a time on a single thread. The thread
		// pool lets several requests run at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			super.execute();
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		JSONObject object = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Configuration.TIMEOUT, in milliseconds, is used for both the connect and the read
		// timeout.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), Configuration.TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), Configuration.TIMEOUT);
		HttpPost postRequest = new HttpPost(serverURL);
		postRequest.addHeader("Authorization", Configuration.ACCESS_KEY);
		try {
			postRequest.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
			HttpResponse response = httpClient.execute(postRequest);
			int responseCode = response.getStatusLine().getStatusCode();
			// Only 200 and 201 count as success. Any other status leaves object null and sets a
			// generic message.
			if (responseCode == 201 || responseCode == 200) {
				object = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
			} else {
				errorMessage = "We could not process your request at this time. Please try again later ";
			}
		} catch (Exception e) {
			// Any exception ends here with a null result and the not-responding message. That
			// includes a network failure, a timeout, or a success body that is not a JSON object.
			errorMessage = ErrorHandler.SERVER_NOT_RESPONDING;
		}
		return object;
	}

	@Override
	protected void onPostExecute(Object jsonObj) {
		super.onPostExecute(jsonObj);
		// Without an activity the result is dropped.
		if (weak_activity != null)
			weak_activity.runJSONResult(code, jsonObj);
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
