/*
 * Callback for a single click action that receives the clicked View.
 */
package com.mimetia.utils;

import android.view.View;

public interface OnActionClickListener {
	
	void onClick(View view);
}
