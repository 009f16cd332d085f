package com.mimetia.dto;

/**
 * The Class DrugsHistoryList.
 */
public class DrugsHistoryList {

	/** The imprint. */
	private String imprint;

	/** The image path. */
	private String imagePath;

	/** The pill Id. */
	private String pillId;

	/**
	 * Instantiates a new drugs history list.
	 *
	 * @param imprint the imprint
	 * @param image_path the image_path
	 * @param pill_Id the pill_Id
	 */
	public DrugsHistoryList(String imprint, String image_path, String pill_Id) {
		// Parameter names use underscores while fields use camel case; values are stored
		// unchanged, with no trimming or null check.
		this.imprint = imprint;
		this.imagePath = image_path;
		this.pillId = pill_Id;
	}

	/**
	 * Gets the imprint.
	 *
	 * @return the imprint
	 */
	public String getImprint() {
		// Returns the imprint exactly as stored, which may be null if the constructor was given
		// null.
		return imprint;
	}

	/**
	 * Sets the imprint.
	 *
	 * @param imprint the new imprint
	 */
	public void setImprint(String imprint) {
		this.imprint = imprint;
	}

	/**
	 * Gets the image path.
	 *
	 * @return the image path
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * Sets the image path.
	 *
	 * @param imagePath the new image path
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * Gets the pill id.
	 *
	 * @return the pill id
	 */
	public String getPillId() {
		// The pill id is kept as a string, so comparisons must use equals rather than numeric
		// comparison.
		return pillId;
	}

	/**
	 * Sets the pill id.
	 *
	 * @param pillId the new pill id
	 */
	public void setPillId(String pillId) {
		this.pillId = pillId;
	}
}
