/*
 * Static helpers shared by the screens. They cover the header's back control, fonts read once from
 * assets into static fields, and the app's notice, alert and progress dialogs. They also cover
 * string preferences in one preference file, Picasso image loading, and the colour and shape
 * pickers' data. The pickers' lists and lookups share two private routines over parallel name and
 * icon arrays, so colours and shapes behave alike.
 */
package com.mimetia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimetia.BaseActivity;
import com.mimetia.R;
import com.mimetia.dto.ColorsList;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

/**
 * Shared helpers of the screens: header, fonts, dialogs, preferences, images and the colour and
 * shape pickers' data.
 */
public class Utils {

    /**
     * Colour names the app knows, lowercase; COLOR_ICONS holds the swatch of each at the same
     * index.
     */
    public static final String[] DRUG_COLOR = {"white", "black", "blue", "brown", "gray", "green",
            "orange", "pink", "purple", "red", "turquoise", "yellow"};
    /**
     * Must match DRUG_COLOR in length and order. getList and getSelected index both arrays with
     * one index, so a reordered array pairs names with the wrong swatches.
     */
    private static final int[] COLOR_ICONS = {R.drawable.color_white, R.drawable.color_black,
            R.drawable.color_blue, R.drawable.color_brown, R.drawable.color_gray, R.drawable.color_green,
            R.drawable.color_orange, R.drawable.color_pink, R.drawable.color_purple, R.drawable.color_red,
            R.drawable.color_turquoise, R.drawable.color_yellow};

    /**
     * getSelectedShape matches these names exactly and case-sensitively. SHAPE_ICONS holds each
     * shape's icon at the same index.
     */
    private static final String[] DRUG_SHAPE = {"round", "oval", "capsule", "rectangle", "square",
            "triangle", "diamond", "pentagon", "hexagon", "octagon"};
    private static final int[] SHAPE_ICONS = {R.drawable.shape_round, R.drawable.shape_oval,
            R.drawable.shape_capsule, R.drawable.shape_rectangle, R.drawable.shape_square,
            R.drawable.shape_triangle, R.drawable.shape_diamond, R.drawable.shape_pentagon,
            R.drawable.shape_hexagon, R.drawable.shape_octagon};

    /**
     * Each font is created on its first request and then reused for the rest of the process,
     * whatever context asks later.
     */
    private static Typeface boldTypeface, regularTypeface;

    /**
     * Returns the screen's header; with showBack its back control is shown and finishes the screen.
     */
    public static View setToolbar(final Activity activity, boolean showBack) {
        View toolbar = activity.findViewById(R.id.toolbar);
        if (showBack) {
            // The back control is changed only when showBack is set; otherwise its visibility
            // stays as the layout has it.
            View back = toolbar.findViewById(R.id.img_header_back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing returns to the screen below.
                    activity.finish();
                }
            });
        }
        return toolbar;
    }

    public static Typeface getChaparralProBoldTypeface(Context context) {
        if (boldTypeface == null)
            boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ChaparralPro-Bold.otf");
        return boldTypeface;
    }

    public static Typeface getChaparralProRegularTypeface(Context context) {
        if (regularTypeface == null)
            regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ChaparralPro-Regular.otf");
        return regularTypeface;
    }

    /**
     * Shows a notice whose "Try again" button closes it and calls retry.
     */
    public static void showDialog(Activity activity, int id, String title, String message, View.OnClickListener retry) {
        AlertDialog dialog = new AlertDialog(activity, title, message);
        dialog.setAcceptButton("Try again");
        // If retry is null, the button only closes the notice, because AlertDialog checks its
        // listener before calling it.
        dialog.setOnAcceptButtonClickListener(retry);
        dialog.show();
    }

    public static void showAlertDialog(Activity activity, String title, String message) {
        AlertDialog dialog = new AlertDialog(activity, title, message);
        // No listener is set, so OK only closes the dialog.
        dialog.setAcceptButton("OK");
        dialog.show();
    }

    /**
     * Shows the progress dialog and keeps it in the activity's progressDialog, dismissing the
     * previous one; an empty text shows only the indicator.
     */
    public static Dialog showProgressDialog(BaseActivity activity, String text, boolean cancelable) {
        // Shown at the bottom of the screen on a transparent window, so only the inflated
        // indicator layout is visible.
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        View layout = LayoutInflater.from(activity).inflate(R.layout.result_custom_progressbar, null);
        dialog.setContentView(layout);

        TextView tvProgressMessage = (TextView) layout.findViewById(R.id.tvProgressMessage);
        // text must not be null, since equals is called on it. An empty string hides the message
        // view.
        if (text.equals("")) {
            tvProgressMessage.setVisibility(View.GONE);
        } else {
            tvProgressMessage.setText(text);
        }
        // The previous dialog is closed first, so progressDialog always holds the last one this
        // helper opened, ready for the screen or UploadImageJSONTask to dismiss.
        if (activity.progressDialog != null)
            activity.progressDialog.dismiss();
        activity.progressDialog = dialog;

        // With cancelable false, neither the back key nor an outside touch closes it.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        return dialog;
    }

    public static void setSharedPrefStringData(Context context, String key, String value) {
        // All string preferences share the APP_PREFERNCE file. apply writes in the background, but
        // the new value can be read at once.
        context.getSharedPreferences(Configuration.APP_PREFERNCE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getSharedPrefStringData(Context context, String key) {
        // A missing key reads as an empty string, never null.
        return context.getSharedPreferences(Configuration.APP_PREFERNCE, Context.MODE_PRIVATE).getString(key, "");
    }

    public static Drawable getDrawable(Context context, int id) {
        // Resources.getDrawable and getColor throw Resources.NotFoundException for an unknown id.
        return context.getResources().getDrawable(id);
    }

    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id);
    }

    /**
     * Loads url into the ImageTarget kept in the view's tag, with placeholder as placeholder and
     * error image.
     */
    public static void setUrlToImageView(Context context, String url, ImageView imageView, int placeholder) {
        // The view's tag must already hold a Picasso Target. The image is delivered to that
        // target, not set on the ImageView directly, and the placeholder also stands in when
        // loading fails.
        Picasso.with(context).load(url).placeholder(placeholder).error(placeholder).into((Target) imageView.getTag());
    }

    public static void setListItemImageLoading(ImageView imageView, String url, Callback callback, int placeholder) {
        // Loads straight into the view. The callback hears about success or error, and the
        // placeholder shows while loading and on error.
        Picasso.with(imageView.getContext()).load(url).placeholder(placeholder).error(placeholder).into(imageView, callback);
    }

    public static ArrayList<ColorsList> getColorList(Context context) {
        // Twelve entries, in DRUG_COLOR order, each pairing a name with its swatch.
        return getList(context, DRUG_COLOR, COLOR_ICONS);
    }

    /**
     * The swatch of the named colour, or null for a name the app doesn't know.
     */
    public static Drawable getSelectedColors(Context context, String name) {
        return getSelected(context, name, DRUG_COLOR, COLOR_ICONS);
    }

    public static ArrayList<ColorsList> getShapesList(Context context) {
        return getList(context, DRUG_SHAPE, SHAPE_ICONS);
    }

    public static Drawable getSelectedShape(Context context, String name) {
        return getSelected(context, name, DRUG_SHAPE, SHAPE_ICONS);
    }

    /**
     * Entry i pairs names[i] with the drawable of icons[i], so the list follows the names array's
     * order.
     */
    private static ArrayList<ColorsList> getList(Context context, String[] names, int[] icons) {
        ArrayList<ColorsList> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++)
            list.add(new ColorsList(getDrawable(context, icons[i]), names[i]));
        return list;
    }

    private static Drawable getSelected(Context context, String name, String[] names, int[] icons) {
        // Linear, exact, case-sensitive match: "blue" gives the blue swatch, while "Blue" or null
        // gives null.
        for (int i = 0; i < names.length; i++)
            if (names[i].equals(name))
                return getDrawable(context, icons[i]);
        return null;
    }

    public static int getDeviceWidth(Activity activity) {
        // Width in pixels from the current display metrics, which follow the screen's orientation.
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
