package com.mimetia.services;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The Class InputParams.
 */
public class InputParams {

	/**
	 * Gets the drug info list param.
	 *
	 * @param fileName the file name
	 * @return the drug info list param
	 */
	public static List<NameValuePair> getDrugInfoListParam(String fileName) {
		// The server reads the requested file name from the "file" key.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("file", fileName));
		return params;
	}

	/**
	 * Gets the drug info list by detail param.
	 *
	 * @param s1 the s1
	 * @param s2 the s2
	 * @param color the color
	 * @param shape the shape
	 * @param imagePath the image path
	 * @param page_number the page_number
	 * @return the drug info list by detail param
	 */
	public static List<NameValuePair> getDrugInfoListByDetailParam(String s1,
			String s2, String color, String shape, String imagePath,String page_number) {

		// Shape and color are sent with an uppercase first letter
		if (shape.length() > 1) {
			// Only strings longer than one character are capitalized, so a single letter such as
			// "r" is sent unchanged. A null shape or color throws NullPointerException here.
			// Example: "round" becomes "Round".
			shape = shape.substring(0, 1).toUpperCase() + shape.substring(1);
		}
		if (color.length() > 1) {
			color = color.substring(0, 1).toUpperCase() + color.substring(1);
		}

		// Keys and order must match what the search endpoint expects; "start" carries the page
		// offset as a string.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("side1", s1));
		params.add(new BasicNameValuePair("side2", s2));
		params.add(new BasicNameValuePair("color", color));
		params.add(new BasicNameValuePair("shape", shape));
		params.add(new BasicNameValuePair("image", imagePath));
		params.add(new BasicNameValuePair("start", page_number));
		return params;
	}

	/**
	 * Gets the authentication param.
	 *
	 * @param email the email
	 * @return the authentication param
	 */
	public static List<NameValuePair> getAuthenticationParam(String email) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		// The device type is always sent as the fixed value "Android".
		params.add(new BasicNameValuePair("deviceType", "Android"));
		return params;
	}

	/**
	 * Gets the drug history param.
	 *
	 * @param device_id the device_id
	 * @return the drug history param
	 */
	public static List<NameValuePair> getDrugHistoryParam(String device_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("device_id", device_id));
		return params;
	}

	/**
	 * Gets the drug exception param.
	 *
	 * @param deviceId the device id
	 * @param imageName the image name
	 * @param color the color
	 * @param shape the shape
	 * @param imprint the imprint
	 * @return the drug exception param
	 */
	public static List<NameValuePair> getDrugExceptionParam(String deviceId,
			String imageName, String color, String shape, String imprint) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The imprint goes out under the key "text" rather than "imprint", which matches
		// getCreatDrugHistoryParam.
		params.add(new BasicNameValuePair("device_id", deviceId));

		params.add(new BasicNameValuePair("image", imageName));
		params.add(new BasicNameValuePair("color", color));
		params.add(new BasicNameValuePair("shape", shape));
		params.add(new BasicNameValuePair("text", imprint));
		return params;
	}

	/**
	 * Gets the creat drug history param.
	 *
	 * @param pillId the pill id
	 * @param drugName the drug name
	 * @param image the image
	 * @param imprint the imprint
	 * @param shape the shape
	 * @param color the color
	 * @return the creat drug history param
	 */
	public static List<NameValuePair> getCreatDrugHistoryParam(String pillId,
			String drugName, String image, String imprint, String shape,
			String color) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// The imprint is sent as "text" and the drug name as "pill_name"; callers pass image
		// before imprint, unlike the parameter order used elsewhere.
		params.add(new BasicNameValuePair("deviceType", "Android"));
		params.add(new BasicNameValuePair("pill_id", pillId));
		params.add(new BasicNameValuePair("pill_name", drugName));
		params.add(new BasicNameValuePair("text", imprint));
		params.add(new BasicNameValuePair("image", image));
		params.add(new BasicNameValuePair("shape", shape));
		params.add(new BasicNameValuePair("color", color));
		return params;
	}

	/**
	 * Gets the pill detail by pill id.
	 *
	 * @param pillId the pill id
	 * @return the pill detail by pill id
	 */
	public static List<NameValuePair> getPillDetailByPillId(String pillId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pill_id", pillId));
		return params;
	}
}
