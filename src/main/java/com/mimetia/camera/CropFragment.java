/*
 * A fragment that inflates layout_camera_fragment for cropping. newInstance stores an image path
 * and a rotation in its arguments. Aspect ratio values default to 10 by 10 and are read back from
 * a saved-state bundle when the activity is recreated.
 */
package com.mimetia.camera;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mimetia.R;
import com.mypilpal.imagecrop.CropImageView;

public class CropFragment extends Fragment {
    private CropImageView cropImageView;
    public static int mRotation;
    private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
    private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
    /**
     * Both sides start at 10, which is a square 1:1 ratio.
     */
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
    private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
    private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No saved state on first creation
        if (savedInstanceState != null) {
            savedInstanceState.putInt(ASPECT_RATIO_X, mAspectRatioX);
            savedInstanceState.putInt(ASPECT_RATIO_Y, mAspectRatioY);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Bundle.getInt returns 0 for a missing key, so a saved bundle without these keys sets
            // both sides to 0.
            mAspectRatioX = savedInstanceState.getInt(ASPECT_RATIO_X);
            mAspectRatioY = savedInstanceState.getInt(ASPECT_RATIO_Y);
        }
    }

    /**
     * Create the fragment through this method: onViewCreated reads its arguments, and
     * getArguments() is null for a fragment built without them.
     */
    public static Fragment newInstance(int rotation, String path) {
        Fragment fragment = new CropFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putInt("rotation", rotation);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.layout_camera_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getArguments().getString("path");
        getArguments().getInt("rotation");
    }
}
