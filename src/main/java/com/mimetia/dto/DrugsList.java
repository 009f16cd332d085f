/*
 * Mutable record describing one drug result: name, strength, colour, shape, author, imprint,
 * identifier, generic name and image details, all stored as given without validation. Each field
 * has a plain getter and setter, and nothing ties one field to another.
 */
package com.mimetia.dto;

public class DrugsList {
	private String drugName;
	private String drugStrength;
	private String drugColor;
	private String drugShape;
	private String drugAuthor;
	/**
	 * Kept independently of imageUrl; nothing here sets it from whether a URL is present, and
	 * either can change alone through its setter.
	 */
	private boolean hasDrugImage;
	private String imageUrl;
	private String drugImprint;
	private String drugId;
	private String drugGeneric;
	
	/**
	 * Arguments are positional and nine of the ten are Strings, so swapping two (for example
	 * drugId and generic, the last two) still compiles but stores values in the wrong fields.
	 */
	public DrugsList(String drug_name, String drug_strength, String drug_color,
			String drug_shaope, String drug_author, boolean hasDrugImage,
			String imageUrl, String drug_imprint, String drugId, String generic) {
		this.drugName = drug_name;
		this.drugStrength = drug_strength;
		this.drugColor = drug_color;
		this.drugShape = drug_shaope;
		this.drugAuthor = drug_author;
		this.hasDrugImage = hasDrugImage;
		this.imageUrl = imageUrl;
		this.drugImprint = drug_imprint;
		this.drugId=drugId;
		this.drugGeneric = generic;
	}
	
	public String getDrugName() {
		return drugName;
	}
	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}
	public String getDrugStrength() {
		return drugStrength;
	}
	public void setDrugStrength(String drugStrength) {
		this.drugStrength = drugStrength;
	}
	public String getDrugColor() {
		return drugColor;
	}
	public void setDrugColor(String drugColor) {
		this.drugColor = drugColor;
	}
	public String getDrugShape() {
		return drugShape;
	}
	public void setDrugShape(String drugShape) {
		this.drugShape = drugShape;
	}
	public boolean isHasDrugImage() {
		return hasDrugImage;
	}
	public void setHasDrugImage(boolean hasDrugImage) {
		this.hasDrugImage = hasDrugImage;
	}

	public String getDrugAuthor() {
		return drugAuthor;
	}

	public void setDrugAuthor(String drugAuthor) {
		this.drugAuthor = drugAuthor;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDrugImprint() {
		return drugImprint;
	}

	public void setDrugImprint(String drugImprint) {
		this.drugImprint = drugImprint;
	}

	public String getDrugId() {
		return drugId;
	}

	public void setDrugId(String drugId) {
		this.drugId = drugId;
	}

	public String getDrugGeneric() {
		return drugGeneric;
	}

	public void setDrugGeneric(String drugGeneric) {
		this.drugGeneric = drugGeneric;
	}
	
}
