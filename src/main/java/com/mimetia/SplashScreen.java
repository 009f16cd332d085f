/*
 * Starts the app by registering the device's ANDROID_ID with the login endpoint, then routes to
 * the next screen. runJSONResult stores the returned id in Configuration.ACCESS_KEY and saves the
 * optional app info text and store links to shared preferences. It then calls showCameraScreen,
 * which sends a first-time user to DialogInfoActivity and everyone else to CameraActivity. Any
 * failure shows a dialog whose button repeats getAuthenticationToken.
 */
package com.mimetia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.mimetia.services.InputParams;
import com.mimetia.services.JSONActivity;
import com.mimetia.services.JSONTask;
import com.mimetia.utils.Configuration;
import com.mimetia.utils.Utils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initial activity, which displays the Splash Screen,
 * fetches the authentication token and writes app info to shared preference.
 */
public class SplashScreen extends BaseActivity implements JSONActivity{

    private SharedPreferences mPreferences;
    private String uniqueID;
    private JSONTask jsonTask;

    View.OnClickListener dialogListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // try again post data
            getAuthenticationToken();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash);
        // The preference file and the flag inside it share the name ISFIRST_DOWNLOAD_PREFERNCE.
        mPreferences = getApplicationContext().getSharedPreferences(Configuration.ISFIRST_DOWNLOAD_PREFERNCE, MODE_PRIVATE);
        uniqueID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        /*
         * Create Authentication token
         */
        getAuthenticationToken();
    }

    /*
     * webservice call for create Authentication token(JSONObject)
     */
    private void getAuthenticationToken() {
        // A retry cancels the earlier task before the field is replaced.
        if (jsonTask != null) {
            jsonTask.cancel(true);
        }

        List<NameValuePair> param = InputParams.getAuthenticationParam(uniqueID);
        jsonTask = new JSONTask(Configuration.REST_DRUG_LOGIN, Configuration.DRUG_LOGIN, param, SplashScreen.this, "POST");
        jsonTask.execute();
    }

    @Override
    public void runJSONResult(int code, Object result) {

        if (result == null) {
            Utils.showDialog(SplashScreen.this, 0, "Notice", jsonTask.getErrorMessage(), dialogListener);
        } else {
            JSONObject object = (JSONObject) result;

            try {
                // A reply without a "data" object throws and is treated like a failed request,
                // offering a retry.
                JSONObject mPramsObject = object.getJSONObject("data");
                // Stored in a static field, so it stays available after this activity finishes.
                Configuration.ACCESS_KEY = mPramsObject.getString("id");

                if (mPramsObject.has("appinfo")) {
                    // Only the first appinfo element is read. An empty array, or a missing text or
                    // URL, throws and offers a retry before any preference is written.
                    JSONObject appInfo = mPramsObject.getJSONArray("appinfo").getJSONObject(0);
                    String text = appInfo.getString("text");
                    String android_Url = appInfo.getString("android_Url");
                    String ios_Url = appInfo.getString("ios_Url");

                    Utils.setSharedPrefStringData(SplashScreen.this, Configuration.HEADER_PREFERNCE, text);
                    Utils.setSharedPrefStringData(SplashScreen.this, Configuration.ANDROID_URL_PREFERNCE, android_Url);
                    Utils.setSharedPrefStringData(SplashScreen.this, Configuration.IOS_URL_PREFERNCE, ios_Url);
                }

                // get default JSON data response and shows next screen
                showCameraScreen();

            } catch (JSONException e) {
                Utils.showDialog(SplashScreen.this, 0, "Notice", jsonTask.getErrorMessage(), dialogListener);
            }
        }
    }

    /**
     * show next screen
     */
    private void showCameraScreen() {
        // The flag defaults to true, so a fresh install sees DialogInfoActivity; nothing here sets
        // it to false.
        boolean isFirst = mPreferences.getBoolean(Configuration.ISFIRST_DOWNLOAD_PREFERNCE, true);
        if (isFirst) {
            /*
             * If it's first time launch, display introduction screen,
             * otherwise navigate to Camera Screen
			 */
            Intent intent = new Intent(SplashScreen.this, DialogInfoActivity.class);
            startActivity(intent);
            // Both branches finish, so Back from the next screen does not return to the splash.
            finish();
        } else {
            Intent intent = new Intent(SplashScreen.this, CameraActivity.class);
            intent.putExtra("showView", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public Context getAppContext() {
        return null;
    }
}
