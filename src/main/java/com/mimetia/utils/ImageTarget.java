/*
 * Picasso Target that writes whatever Picasso delivers into one ImageView: the loaded bitmap on
 * success, or the bitmap held by the error or placeholder drawable otherwise. The stored context
 * is never read here.
 */
package com.mimetia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ImageTarget implements Target {

    Context mContext;
    private ImageView img;

    public ImageTarget(Context context, ImageView img) {
        mContext = context;
        this.img = img;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        img.setImageBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // The cast requires a non-null BitmapDrawable, and the placeholder below has the same
        // rule. Any other Drawable type throws.
        Bitmap bitmap = ((BitmapDrawable) errorDrawable).getBitmap();
        img.setImageBitmap(bitmap);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        Bitmap bitmap = ((BitmapDrawable) placeHolderDrawable).getBitmap();
        img.setImageBitmap(bitmap);
    }
}
