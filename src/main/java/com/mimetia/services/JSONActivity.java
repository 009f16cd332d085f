/*
 * Callback contract: supplies a Context and receives task results tagged by request code.
 */
package com.mimetia.services;

import android.content.Context;

public interface JSONActivity {

	Context getAppContext();

	void runJSONResult(int code, Object jObject);
}
