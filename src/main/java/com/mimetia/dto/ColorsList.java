/*
 * Mutable holder pairing a colour's Drawable with a name string; neither value is checked, so
 * nulls are stored as given.
 */
package com.mimetia.dto;

import android.graphics.drawable.Drawable;

public class ColorsList {
	private Drawable mDrawable;
	private String cName;
	
	public ColorsList(Drawable colors, String colorName) {
		this.setmDrawable(colors);
		this.setcName(colorName);
	}

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public Drawable getmDrawable() {
		return mDrawable;
	}

	public void setmDrawable(Drawable mDrawable) {
		this.mDrawable = mDrawable;
	}
	
}
