/*
 * First-launch introduction screen that sets its title and text in the app's bold and regular
 * fonts. Its continue button clears the first-launch flag, then opens the help screen as the
 * first-run guide and closes itself.
 */
package com.mimetia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mimetia.utils.Configuration;
import com.mimetia.utils.Utils;

/**
 * Introduction shown on the first launch; continuing records that the app has been launched and
 * opens the photo guide, which then opens the camera.
 */
public class DialogInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_info);

        TextView tvTitle = (TextView) findViewById(R.id.tv_info_title);
        tvTitle.setTypeface(Utils.getChaparralProBoldTypeface(this));
        TextView tvText = (TextView) findViewById(R.id.tv_info_text);
        tvText.setTypeface(Utils.getChaparralProRegularTypeface(this));

        findViewById(R.id.btn_info_continue).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One constant names both the preference file and the key. Storing false marks the
                // first launch as done, and apply writes it without blocking the click.
                getSharedPreferences(Configuration.ISFIRST_DOWNLOAD_PREFERNCE, MODE_PRIVATE).edit()
                        .putBoolean(Configuration.ISFIRST_DOWNLOAD_PREFERNCE, false).apply();
                Intent intent = new Intent(DialogInfoActivity.this, HelpActivity.class);
                // isFirst true makes HelpActivity run as the first-run guide. The camera screen's
                // help button passes false instead.
                intent.putExtra("isFirst", true);
                startActivity(intent);
                // Finishing takes this screen off the back stack, so back never returns to the
                // introduction.
                finish();
            }
        });
    }
}
