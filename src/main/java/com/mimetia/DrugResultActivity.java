/*
 * Shows a captured pill photo, uploads it for recognition and lets the user confirm the imprint
 * before searching. onCreate reads the image path and rotation from the intent, displays a
 * downscaled and rotated copy, then starts the upload through getDrugInfoList. runJSONResult
 * receives the reply, unpacks its "params" object and hands it to setData. setData reveals the
 * form and only then attaches the Use Photo click listener that opens DrugListResultActivity.
 * Failures show a dialog whose button re-runs getDrugInfoList, and the uploadImage field lets each
 * retry cancel the previous task.
 */
package com.mimetia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimetia.services.InputParams;
import com.mimetia.services.JSONActivity;
import com.mimetia.services.UploadImageJSONTask;
import com.mimetia.utils.Configuration;
import com.mimetia.utils.Utils;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DrugId recognition result activity
 *
 */
public class DrugResultActivity extends BaseActivity implements JSONActivity {

    /**
     * Local file path from the "imageUri" extra; both rotatePicture and every upload read it.
     */
    private String imagePath;
    @SuppressLint("SetTextI18n")
    private String mImprint;
    /**
     * The upload in progress, kept so a retry can cancel it and so error dialogs can read its
     * error message.
     */
    private UploadImageJSONTask uploadImage;
    /**
     * Kept as a field because setData, not onCreate, gives this view its click listener.
     */
    private TextView tvUsePicture;

    // Error dialog button click listener
    View.OnClickListener dialogListener = new View.OnClickListener() {

        // Given to every error dialog here, so its button repeats the whole upload, including
        // opening a new progress dialog.
        @Override
        public void onClick(View v) {
            // try again post data
            getDrugInfoList();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_result);
        toolbar = Utils.setToolbar(this, false);

        // The starting intent must carry extras; getInt returns 0 when "rotation" is absent, which
        // shows the picture unrotated.
        Bundle bundle = getIntent().getExtras();
        imagePath = bundle.getString("imageUri");
        int rotation = bundle.getInt("rotation");

        // Handle Info button click
        ImageView imgInfo = (ImageView) toolbar.findViewById(R.id.img_header_info);
        // Help is opened with isFirst false, so leaving HelpActivity finishes it and returns here
        // instead of opening the camera.
        imgInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DrugResultActivity.this, HelpActivity.class);
                intent.putExtra("isFirst", false);
                startActivity(intent);
            }
        });

        ImageView cropImageView = (ImageView) findViewById(R.id.iv_drug_cropped);
        // Rotation is applied only to the preview; the upload in getDrugInfoList sends the file at
        // imagePath as it is stored.
        rotatePicture(rotation, imagePath, cropImageView);

        // Handle Recapture textview click
        TextView tvRetake = (TextView) findViewById(R.id.tv_camera_retake);
        assert tvRetake != null;
        tvRetake.setTypeface(Utils.getChaparralProBoldTypeface(this));
        tvRetake.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Go back to capture view
                onBackPressed();
            }
        });

        // Handle Use_Photo button click
        tvUsePicture = (TextView) findViewById(R.id.tv_camera_use_photo);
        assert tvUsePicture != null;
        tvUsePicture.setTypeface(Utils.getChaparralProBoldTypeface(this));

        // This method is called to get Drug Info
        getDrugInfoList();
    }

    /**
     * This method is used to rotate the bitmap.
     *
     * @param rotation
     * @param mPath --> Image path
     * @param cropImageView --> Container view
     */
    private void rotatePicture(int rotation, String mPath, ImageView cropImageView) {
        // The picture is decoded scaled down to about the screen's width. When rotation is 0 the
        // decoded bitmap is shown as is; any other value, for example 90, builds a rotated copy,
        // and for 90 the width and height are swapped. A file that can't be decoded shows nothing.
        File f = new File(mPath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels, so the sample size
        // can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        // The longer side is divided by the screen width with integer division. For example, 4000
        // px over 1080 gives 3, which the decoder rounds down to a power of two, 2, decoding a
        // 4000 by 3000 file as 2000 by 1500. An image no larger than the screen gives 0 or 1,
        // which both mean full size.
        options.inSampleSize = Math.max(options.outWidth, options.outHeight) / Utils.getDeviceWidth(this);
        options.inJustDecodeBounds = false;
        Bitmap mBitMap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);

        if (rotation != 0 && mBitMap != null) {
            Bitmap oldBitmap = mBitMap;

            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);

            // A rotated copy is built from the whole bitmap with filtering off. The source is then
            // recycled to release its pixel memory, since only the copy is displayed.
            mBitMap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, false);
            oldBitmap.recycle();
        }
        cropImageView.setImageBitmap(mBitMap);
    }

    /**
     * webservice call to get DrugInfo
     **/
    private void getDrugInfoList() {
        // Empty text hides the message line. The dialog is not cancelable, so it stays until
        // runJSONResult dismisses it.
        showProgressDialog("", false);

        // A retry cancels the previous task before the field is replaced with a new one.
        if (uploadImage != null) {
            uploadImage.cancel(true);
        }

        List<NameValuePair> param = InputParams.getDrugInfoListParam(imagePath);
        // REST_DRUG_LIST is the code runJSONResult compares against before showing its error
        // dialog.
        uploadImage = new UploadImageJSONTask(DrugResultActivity.this, Configuration.REST_DRUG_LIST, Configuration.DRUG_LIST, param, this, "post");
        uploadImage.execute(imagePath);
    }

    @Override
    public void runJSONResult(int code, Object result) {

        // A null result means the request failed; the progress dialog is dismissed only in the
        // non-null branch below.
        if (result == null) {

            if (code == Configuration.REST_DRUG_LIST) {
                Utils.showDialog(DrugResultActivity.this, 0, "Notice", uploadImage.getErrorMessage(), dialogListener);
            }
        } else {
            if (progressDialog != null)
                progressDialog.dismiss();

            JSONObject mComPleteJsonObject = (JSONObject) result;

            // A reply without "params" only closes the progress dialog, so the form stays hidden
            // and Use Photo gets no listener.
            if (mComPleteJsonObject.has("params")) {

                JSONObject mPramsObject;
                try {
                    mPramsObject = mComPleteJsonObject.getJSONObject("params");
                    // Each getString throws JSONException when its key is missing, for example a
                    // reply whose params lack "color". That lands in the catch and offers a retry.
                    String imprint = mPramsObject.getString("imprint");
                    String shape = mPramsObject.getString("shape");
                    String color = mPramsObject.getString("color");
                    // This local shadows the imagePath field: setData passes on the server's "img"
                    // value, not the local file path.
                    String imagePath = mPramsObject.getString("img");
                    setData(imprint, shape, color, imagePath);

                } catch (JSONException e) {
                    Utils.showDialog(DrugResultActivity.this, 0, "Notice", uploadImage.getErrorMessage(),
                            dialogListener);
                }
            }
        }
    }

    /**
     * Display returned drugs result
     *
     * @param imprint     the imprint value
     * @param shape       the shape value
     * @param color       the color value
     * @param imagePath   the image path
     */
    @SuppressLint("SetTextI18n")
    private void setData(String imprint, String shape, String color, final String imagePath) {

        // The result section becomes visible only once a reply has been parsed.
        LinearLayout ll_main = (LinearLayout) findViewById(R.id.ll_main);
        assert ll_main != null;
        ll_main.setVisibility(View.VISIBLE);

        TextView tv_imprint_label = (TextView) findViewById(R.id.tv_imprint_label);
        assert tv_imprint_label != null;
        tv_imprint_label.setTypeface(Utils.getChaparralProBoldTypeface(DrugResultActivity.this));

        final EditText et_with_imprint_1 = (EditText) findViewById(R.id.et_with_imprint_1);
        assert et_with_imprint_1 != null;
        et_with_imprint_1.setTypeface(Utils.getChaparralProRegularTypeface(DrugResultActivity.this));

        final EditText et_with_imprint_2 = (EditText) findViewById(R.id.et_with_imprint_2);
        assert et_with_imprint_2 != null;
        et_with_imprint_2.setTypeface(Utils.getChaparralProRegularTypeface(DrugResultActivity.this));

        // A non-empty imprint, for example "M 367", prefills the first field and asks for
        // confirmation. Null or "" leaves both fields blank and asks for entry.
        if (imprint != null && !imprint.equalsIgnoreCase("")) {
            mImprint = imprint;
            tv_imprint_label.setText("Confirm Imprint Results");
            et_with_imprint_1.setText("" + imprint);
        } else {
            tv_imprint_label.setText("Enter Imprint");
        }

        // Each call replaces the earlier listener. Both fields are read at tap time, so edits the
        // user makes after prefilling are what reach the list screen.
        tvUsePicture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String imprint1 = et_with_imprint_1.getText().toString();
                String imprint2 = et_with_imprint_2.getText().toString();

                // This method is called to navigate to Drug List screen
                Intent intent = new Intent(DrugResultActivity.this, DrugListResultActivity.class);
                // image_path carries the server "img" value; shape and color pass through
                // unchanged.
                intent.putExtra("image_path", imagePath);
                intent.putExtra("shape", shape);
                intent.putExtra("color", color);
                intent.putExtra("side1", imprint1);
                intent.putExtra("side2", imprint2);
                startActivity(intent);
                // Finishing here means backing out of the list screen skips this one.
                finish();
            }
        });
    }

    /**
     * Show custom progress dialog
     *
     * @param text          the text to diaply in progress dialog
     * @param cancelable true - cancelable, false -if dialog is not cancelable
     */
    private Dialog showProgressDialog(String text, boolean cancelable) {

        final Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater mInflater = LayoutInflater.from(this);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        View layout = mInflater.inflate(R.layout.result_custom_progressbar, null);
        mDialog.setContentView(layout);

        TextView tvProgressMessage = (TextView) layout.findViewById(R.id.tvProgressMessage);
        // text must not be null, since equals is called on it; "" hides the message view.
        if (text.equals("")) {
            tvProgressMessage.setVisibility(View.GONE);
        } else {
            tvProgressMessage.setText(text);
        }
        // The inherited progressDialog is dismissed and replaced, so it always holds the newest
        // dialog, which is the one runJSONResult dismisses.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = mDialog;

        // With cancelable false, neither Back nor a touch outside closes the dialog.
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();

        return mDialog;
    }

    @Override
    public Context getAppContext() {
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
