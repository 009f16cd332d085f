package com.mimetia;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of every screen: holds the header view and the progress dialog that the screens and
 * UploadImageJSONTask dismiss.
 */
public class BaseActivity extends FragmentActivity {

    protected View toolbar;

    /**
     * Utils.showProgressDialog dismisses the dialog held here before storing a new one.
     */
    public Dialog progressDialog;
}
