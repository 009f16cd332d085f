/*
 * Lists pills this device scanned before and lets the user clear that list on the server. Both
 * requests are keyed by the device's ANDROID_ID and post to different endpoints, each through its
 * own JSONTask field. Both answer through runJSONResult, which tells them apart by code.
 * isHistoryCall records which request started last, and the shared error-dialog listener uses it
 * to pick which request to repeat. Tapping a listed pill opens DrugDetailActivity marked as coming
 * from history.
 */
package com.mimetia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mimetia.adapters.DrugsHistoryListAdapter;
import com.mimetia.dto.DrugsHistoryList;
import com.mimetia.services.InputParams;
import com.mimetia.services.JSONActivity;
import com.mimetia.services.JSONTask;
import com.mimetia.utils.AlertDialog;
import com.mimetia.utils.Configuration;
import com.mimetia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays scanned pill images list
 *
 */
public class HistoryListActivity extends BaseActivity implements JSONActivity {

    private ListView mListView;
    private TextView tvNoResult;
    /**
     * Separate fields let each request be cancelled when it is repeated and let its own error
     * message be shown.
     */
    private JSONTask clearPillHistoryJsonTask, drugHistoryJsonTask;
    private ImageView imgClear;
    /**
     * The device's ANDROID_ID, sent as the identifier in both the history and the clear requests.
     */
    private String uniqueID;
    /**
     * True after getDrugHistory starts and false after clearDrugHistory starts; only the retry
     * listener reads it.
     */
    private boolean isHistoryCall;

    View.OnClickListener dialogListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A clear started after the history load flips this flag, so the retry repeats
            // whichever request ran last.
            if (isHistoryCall) {
                // try again post data
                getDrugHistory(uniqueID);
            } else {
                // try again post data
                clearDrugHistory(uniqueID);
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        toolbar = Utils.setToolbar(this, false);

        TextView tvHistory = (TextView) findViewById(R.id.tv_history);
        tvHistory.setTypeface(Utils.getChaparralProRegularTypeface(HistoryListActivity.this));
        tvNoResult = (TextView) findViewById(R.id.tv_no_result);
        tvNoResult.setTypeface(Utils.getChaparralProRegularTypeface(HistoryListActivity.this));
        mListView = (ListView) findViewById(R.id.lv_history);
        uniqueID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        //Handle Clear drug history button click
        imgClear = (ImageView) toolbar.findViewById(R.id.img_header_clear);
        // The clear icon only opens a confirmation; the request itself runs on YES.
        imgClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // show clear drug history alert
                showClearHistoryAlert();
            }
        });

        // This method is called to get recently scanned pill list
        getDrugHistory(uniqueID);
    }

    /**
     * Webservice call for clear drug history data(JSONObject)
     * @param deviceId --> unique device id
     */
    private void clearDrugHistory(String deviceId) {
        // Set before the request so a retry from the error dialog repeats the clear.
        isHistoryCall = false;
        Utils.showProgressDialog(HistoryListActivity.this, "Loading ...", false);
        if (clearPillHistoryJsonTask != null) {
            clearPillHistoryJsonTask.cancel(true);
        }

        // Clearing builds the same device-id parameters as the history request; only the endpoint
        // differs.
        List<NameValuePair> param = InputParams.getDrugHistoryParam(deviceId);
        clearPillHistoryJsonTask = new JSONTask(Configuration.REST_DRUG_HISTORY_LIST_CLEAR, Configuration.DRUG_HISTORY_LIST_CLEAR, param, HistoryListActivity.this, "POST");
        clearPillHistoryJsonTask.execute();
    }

    /**
     * Webservice call for get drug history data(JSONObject)
     * @param deviceId --> unique device id
     */
    private void getDrugHistory(String deviceId) {
        isHistoryCall = true;
        Utils.showProgressDialog(HistoryListActivity.this, "Loading ...", false);
        if (drugHistoryJsonTask != null) {
            drugHistoryJsonTask.cancel(true);
        }

        List<NameValuePair> param = InputParams.getDrugHistoryParam(deviceId);
        drugHistoryJsonTask = new JSONTask(Configuration.REST_DRUG_HISTORY_LIST, Configuration.DRUG_HISTORY_LIST, param, HistoryListActivity.this, "POST");
        drugHistoryJsonTask.execute();
    }

    @Override
    public void runJSONResult(int code, Object result) {

        // The inherited progressDialog, if set, is dismissed before any outcome is handled.
        if (progressDialog != null)
            progressDialog.dismiss();
        if (result == null) {
            // A failed history load offers a retry; a failed clear shows a plain notice without
            // one.
            if (code == Configuration.REST_DRUG_HISTORY_LIST) {
                Utils.showDialog(HistoryListActivity.this, 0, "Notice", drugHistoryJsonTask.getErrorMessage(), dialogListener);
            } else if (code == Configuration.REST_DRUG_HISTORY_LIST_CLEAR) {
                Utils.showAlertDialog(HistoryListActivity.this, "Notice", clearPillHistoryJsonTask.getErrorMessage());
            }
        } else {
            if (code == Configuration.REST_DRUG_HISTORY_LIST) {
                JSONObject mComPleteJsonObject = (JSONObject) result;
                try {
                    ArrayList<DrugsHistoryList> mDrugList = new ArrayList<>();

                    // A reply without "data" produces an empty list, which hides the list and
                    // clear icon and shows the no-result message.
                    if (mComPleteJsonObject.has("data")) {
                        JSONArray array = mComPleteJsonObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jObject = array.getJSONObject(i);
                            // pill_name becomes the list label. A missing pill_name, image or
                            // pill_id throws, and the catch below shows a generic notice instead
                            // of a partial list.
                            String imprint = jObject.getString("pill_name");
                            String imagPath = jObject.getString("image");
                            String pillId = jObject.getString("pill_id");

                            DrugsHistoryList gData = new DrugsHistoryList(imprint, imagPath, pillId);
                            mDrugList.add(gData);
                        }
                    }

                    showInfoResultData(mDrugList);

                } catch (Exception e) {
                    Utils.showAlertDialog(HistoryListActivity.this, "Notice", "Unable to get drugs data right now.");
                }
            } else if (code == Configuration.REST_DRUG_HISTORY_LIST_CLEAR) {
                JSONObject mComPleteJsonObject = (JSONObject) result;
                try {
                    // Only status true clears the screen, locally and without a new fetch. False
                    // leaves the list as it was, and a missing key is only logged.
                    boolean status = mComPleteJsonObject.getBoolean("status");
                    if (status) {
                        imgClear.setVisibility(View.INVISIBLE);
                        mListView.setVisibility(View.GONE);
                        mListView.setAdapter(null);
                        tvNoResult.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Display Recently saved pill list if present
     *
     * @param mDrugList ArrayList of DrugHistoryList
     */
    @SuppressLint("SetTextI18n")
    private void showInfoResultData(ArrayList<DrugsHistoryList> mDrugList) {
        // An empty header and footer are added on each call, so every reload adds another pair.
        mListView.addHeaderView(new View(this));
        mListView.addFooterView(new View(this));
        if (mDrugList.size() > 0) {
            imgClear.setVisibility(View.VISIBLE);
            DrugsHistoryListAdapter adpater = new DrugsHistoryListAdapter(HistoryListActivity.this, mDrugList);
            mListView.setAdapter(adpater);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // parent.getAdapter() is the list's own adapter, which accounts for the added
                    // header when mapping a position to an item.
                    DrugsHistoryList mListItem = (DrugsHistoryList) parent.getAdapter().getItem(position);
                    // This method is called to navigate to DetailActivity
                    Intent intent = new Intent(HistoryListActivity.this, DrugDetailActivity.class);
                    // Tells the detail screen it was opened from history; pillId and the stored
                    // image value identify the entry.
                    intent.putExtra(Configuration.WHERE_FROM, Configuration.FROM_HISTORY);
                    intent.putExtra("pillId", mListItem.getPillId());
                    intent.putExtra("imageUri", mListItem.getImagePath());
                    startActivity(intent);
                }
            });
        } else {
            imgClear.setVisibility(View.INVISIBLE);
            mListView.setVisibility(View.GONE);
            tvNoResult.setVisibility(View.VISIBLE);
            tvNoResult.setTypeface(Utils.getChaparralProRegularTypeface(HistoryListActivity.this));
        }
    }

    /**
     *  This method is used to display clear server history alert dialog
     */
    private void showClearHistoryAlert() {
        // Only the YES button is given a listener, and that listener runs clearDrugHistory.
        AlertDialog dialog = new AlertDialog(HistoryListActivity.this, getResources().getString(R.string.app_name), "Are you sure want to clear History?");
        dialog.setAcceptButton("YES");
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                clearDrugHistory(uniqueID);
            }
        });
        dialog.setCancelButton("Cancel");
        dialog.show();
    }

    @Override
    public Context getAppContext() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_info);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // action_info only shows a toast; other items go to the superclass.
            case R.id.action_info:
                Toast.makeText(this.getApplicationContext(), "Item 1 Selected", Toast.LENGTH_LONG).show();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
