/*
 * Lets the user photograph a pill with the system camera, saves the returned picture as a JPEG in
 * the app's private files directory and opens the next screen with that file's path. The capture
 * button starts the camera for a result, and onActivityResult does the saving and picks the next
 * screen. The confirm checkbox is read only when the result arrives, so ticking it after the
 * camera opened still counts. The history and help buttons just open their screens.
 */
package com.mimetia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Capture screen: takes the pill's picture with the system camera and hands its file on, to the
 * imprint confirmation when "confirm imprint" is ticked, else straight to the results.
 */
public class CameraActivity extends BaseActivity {

    /**
     * onActivityResult matches this code, so only the answer to this camera request is handled.
     */
    private static final int REQUEST_CAPTURE = 1;
    private CheckBox cbConfirmImprint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        cbConfirmImprint = (CheckBox) findViewById(R.id.cb_confirm_imprint);

        findViewById(R.id.iv_camera_capture).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
            }
        });
        findViewById(R.id.iv_camera_history).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(CameraActivity.this, HistoryListActivity.class));
            }
        });
        findViewById(R.id.iv_camera_help).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CameraActivity.this, HelpActivity.class);
                intent.putExtra("isFirst", false);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, an answer to another request or a missing intent stops here, with
        // nothing saved and no screen opened.
        if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK || data == null)
            return;
        // The ACTION_IMAGE_CAPTURE intent is started without an output URI, so the camera returns
        // a small Bitmap under the "data" extra.
        Bitmap picture = (Bitmap) data.getExtras().get("data");
        // The millisecond timestamp gives each capture its own file name, so earlier pictures stay
        // on disk.
        File file = new File(getFilesDir(), "pill_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The picture is written at JPEG quality 90. The try-with-resources closes the stream
            // before the path is handed on.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // A failed write stops here, so no screen is opened for a file that was not written.
            return;
        }

        Intent intent;
        // When ticked, the picture goes to DrugResultActivity to confirm the imprint first. When
        // unticked, it goes straight to the results list with editData false.
        if (cbConfirmImprint.isChecked()) {
            intent = new Intent(this, DrugResultActivity.class);
            // The camera's picture comes upright.
            intent.putExtra("rotation", 0);
        } else {
            intent = new Intent(this, DrugsListActivityNew.class);
            intent.putExtra("editData", false);
        }
        // Both screens get the absolute file path, not a content URI, under the "imageUri" key.
        intent.putExtra("imageUri", file.getAbsolutePath());
        startActivity(intent);
    }
}
