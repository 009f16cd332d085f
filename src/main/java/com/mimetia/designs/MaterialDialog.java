package com.mimetia.designs;

import android.content.Context;

import com.mimetia.utils.AlertDialog;

/**
 * The app's alert dialog under the name the result screens use.
 */
public class MaterialDialog extends AlertDialog {

	/**
	 * Adds nothing to AlertDialog; the title and message pass straight through.
	 */
	public MaterialDialog(Context context, String title, String message) {
		super(context, title, message);
	}
}
