/*
 * Uploads one file as a multipart POST on a background thread and returns the parsed JSON reply to
 * a callback. doInBackground takes the file path from its first argument, uploadAttachmenttoServer
 * sends it, and onPostExecute closes the activity's progress dialog, then calls runJSONResult with
 * the request code. A failed upload delivers null and leaves the reason in errorMessage.
 */
package com.mimetia.services;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.mimetia.BaseActivity;
import com.mimetia.utils.Configuration;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UploadImageJSONTask extends AsyncTask<Object, Integer, Object> {
	/**
	 * Echoed back unchanged in runJSONResult so one callback can tell its requests apart.
	 */
	int code = -1;
	String serverURL = "";
	List<NameValuePair> param = null;
	/**
	 * Empty until a failed upload sets it; read through getErrorMessage after a null result.
	 */
	String errorMessage = "";
	String method = "";
	JSONObject resultJSON = null;
	JSONActivity weak_activity;
	BaseActivity context;
	
	public UploadImageJSONTask(BaseActivity context, int code, String serverURL, List<NameValuePair> requiredParams, JSONActivity weak_activity, String method) {
		Log.v("TAG", "serverURL" + serverURL);
		this.code = code;
		this.serverURL = serverURL;
		this.param = requiredParams;
		this.method = method;
		this.weak_activity = weak_activity;
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void execute() {
		// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool executor
		// is chosen to let this upload run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			super.execute();
		}
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// The first execute argument is taken as the file path via toString.
		String imagaPath = params[0].toString();
		
		return uploadAttachmenttoServer(serverURL, imagaPath);
	}
	
	@Override
	protected void onPostExecute(Object jsonObj) {
		super.onPostExecute(jsonObj);
		Log.v("TAG", "rsult pleasee" + jsonObj);
		// Runs on the UI thread; jsonObj is null when the upload failed.
		if (context.progressDialog != null)
			context.progressDialog.dismiss();
		if (weak_activity != null)
			weak_activity.runJSONResult(code, jsonObj);
		
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Joins pairs as name=value separated by &, each part URL-encoded as UTF-8; for example (q, "a
	 * b") and (n, "1") give q=a+b&n=1.
	 */
	private String getQuery(List<NameValuePair> params)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (NameValuePair pair : params) {
			if (first) {
				first = false;
			} else {
				result.append("&");
			}

			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		return result.toString();
	}

	private JSONObject uploadAttachmenttoServer(String serverURL, String imagePath) {
		JSONObject object = null;
		
		HttpClient httpClient = new DefaultHttpClient();
		FileBody fileBody = new FileBody(new File(imagePath), "image/jpg/mp4/mp3");
		HttpPost postRequest = new HttpPost(serverURL);
        postRequest.addHeader("Authorization", Configuration.ACCESS_KEY);
		
		MultipartEntity multiPartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			multiPartEntity.addPart("file", fileBody);
			postRequest.setEntity(multiPartEntity);
			
			HttpResponse response = httpClient.execute(postRequest);
			System.out.println("responsecode"+response.getStatusLine().getStatusCode());
			int responseCode = response.getStatusLine().getStatusCode();
			// Both 200 and 201 count as success; the body must then parse as a JSON object.
			if (responseCode == 201 || responseCode == 200) {
				String jsonFeed = EntityUtils.toString(response.getEntity());
				resultJSON = new JSONObject(jsonFeed);
				System.out.println(resultJSON);
				Log.v("TAG", "deafault response" +resultJSON);
				object = resultJSON;
			} else {
				if (Configuration.DEBUG >= 1)
					System.out.println("WRONG RESPONSE CODE: " + responseCode);
				errorMessage = "We could not process your request at this time. Please try again later ";
			}

		} catch (Exception e) {
			// Any exception, including a reply that is not valid JSON, lands here, leaves the
			// result null and reports the connection message.
			errorMessage = ErrorHandler.SERVER_NOT_RESPONDING;
			e.printStackTrace();
		}
		return object;
		
	}

}
