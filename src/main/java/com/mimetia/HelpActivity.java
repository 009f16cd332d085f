/*
 * Walks the user through three help pages using one image view and one caption, advanced by the OK
 * button. The count field records how many times OK was tapped and picks the next page. The third
 * tap, or Cancel at any time, calls navigateCameraScreen, which uses the isFirst extra to choose
 * between opening the camera and simply closing.
 */
package com.mimetia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimetia.utils.Utils;

/**
 * Help activity which displays usage instructions.
 */
public class HelpActivity extends BaseActivity {

    /**
     * Number of OK taps: 0 shows page one, 1 page two, 2 the last page.
     */
    private int count = 0;
    private Animation animSlide;
    private boolean isFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        animSlide = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.slide_right2left);
        // Requires extras; a missing "isFirst" reads as false, so the screen just closes when
        // left.
        isFirst = getIntent().getExtras().getBoolean("isFirst");

        TextView tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        assert tv_header_title != null;
        tv_header_title.setTypeface(Utils.getChaparralProBoldTypeface(this));

        // Handle Cancel button click
        ImageView iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
        assert iv_cancel != null;
        // Cancel skips any remaining pages and leaves the same way the last page does.
        iv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // navigate to CameraActivity or finish current activity
                navigateCameraScreen();
            }
        });

        final ImageView iv_pill_image = (ImageView) findViewById(R.id.iv_pill_image);
        assert iv_pill_image != null;
        iv_pill_image.setImageDrawable(Utils.getDrawable(HelpActivity.this, R.drawable.icon_help_pill_1));

        final TextView tvGuideBelow = (TextView) findViewById(R.id.tv_guide_below);
        assert tvGuideBelow != null;
        tvGuideBelow.setTypeface(Utils.getChaparralProBoldTypeface(HelpActivity.this));
        tvGuideBelow.setText("Make sure pill fills viewfinder");

        // Handle Ok button click
        final TextView btnOk = (TextView) findViewById(R.id.btn_show_done);
        assert btnOk != null;
        btnOk.setTypeface(Utils.getChaparralProRegularTypeface(HelpActivity.this));
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // navigate help screens
                if (count == 0) {
                    // The slide animation is replayed on each page change.
                    iv_pill_image.startAnimation(animSlide);
                    iv_pill_image.setImageDrawable(Utils.getDrawable(HelpActivity.this, R.drawable.icon_help_pill_2));
                    tvGuideBelow.setText("Solid dark backgrounds returns better results");

                } else if (count == 1) {
                    iv_pill_image.startAnimation(animSlide);
                    iv_pill_image.setImageDrawable(Utils.getDrawable(HelpActivity.this, R.drawable.icon_help_pill_3));
                    tvGuideBelow.setText("Zoom, focus and adjust lighting to improve images");
                    // The last page relabels the button, so its next tap leaves the screen.
                    btnOk.setText("Start");

                } else if (count == 2) {
                    // navigate to CameraActivity or finish current activity
                    navigateCameraScreen();
                }

                // Incremented after the checks, so the first tap sees 0; taps beyond the third
                // match no branch.
                count++;
            }
        });
    }

    /**
     * Navigate to CameraActivity or finish current activity.
     * If activity is started First time then navigate to CameraActivity <br />
     * otherwise finish current activity.
     */
    private void navigateCameraScreen() {
        // DrugResultActivity passes false, so its help closes back to it. True replaces this
        // screen with the camera.
        if(isFirst) {
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("showView", true);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }
}
