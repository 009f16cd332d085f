/*
 * Shows a grid of color swatches built from ColorsList entries, each with a select marker over it,
 * and tracks the chosen names in mSelectedList. The drug color passed to the constructor is either
 * one name or a comma-separated pair. Each matching row is marked once, the first time it is
 * bound, and mDrugColorList records that so later binds leave it alone. A tap toggles a name only
 * while mSelectedList holds at most one entry. With two or more entries, a tap clears that name
 * instead.
 */
package com.mimetia.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mimetia.R;
import com.mimetia.dto.ColorsList;
import com.mimetia.utils.Utils;

import java.util.ArrayList;

public class ColorListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ColorsList> dataList = null;
    private LayoutInflater vi;
    /**
     * Names whose marker is shown. getView redraws every marker from this list, so the list, not
     * the cell, is what stays selected.
     */
    public ArrayList<String> mSelectedList = new ArrayList<>();
    /**
     * Names already marked from the drug's color, so binding their row again does not toggle them.
     */
    private ArrayList<String> mDrugColorList = new ArrayList<>();
    private String mColor;

    public ColorListAdapter(Activity context, ArrayList<ColorsList> dataList, String drugColor) {
        mContext = context;
        this.dataList = dataList;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // drugColor must be non-null because it is lowercased here. It may hold one name such as
        // "red" or a pair such as "red,white".
        mColor = drugColor.toLowerCase();

    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ColorListAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = vi.inflate(R.layout.row_color_gv_items, null);

            holder = new ColorListAdapter.ViewHolder();
            holder.imgColor = (ImageView) convertView.findViewById(R.id.iv_color);
            holder.imgSelect = (ImageView) convertView.findViewById(R.id.iv_color_select);
            // The holder rides on the view's tag so a recycled cell skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ColorListAdapter.ViewHolder) convertView.getTag();
        }

        final ColorsList mData = dataList.get(position);
        final Drawable color = mData.getmDrawable();

        holder.imgColor.setImageDrawable(color);
        // A recycled cell may still show the previous row's marker, so the marker is set or
        // cleared from mSelectedList on every bind.
        holder.imgSelect.setImageDrawable(mSelectedList.contains(mData.getcName())
                ? Utils.getDrawable(mContext, R.drawable.icon_selected) : null);
        holder.imgColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With 0 or 1 names chosen, the tap toggles this one. With 2 chosen, say "red" and
                // "blue", tapping "green" removes nothing, leaves its marker empty and so adds no
                // third name.
                if (mSelectedList.size() <= 1) {
                    selectUnSelectColor(holder.imgSelect, mData.getcName());
                } else {
                    mSelectedList.remove(mData.getcName());
                    holder.imgSelect.setImageDrawable(null);
                }
            }
        });

        // This runs after the tap marker is drawn, so on a first bind it can still turn the drug's
        // color on.
        if (mColor != null && !mColor.isEmpty()) {
            if (mColor.contains(",")) {
                // Only parts[0] and parts[1] are read; a value like "red," gives an empty parts[1].
                String[] parts = mColor.split(",", -1);
                String color1 = parts[0];
                String color2 = parts[1];

                // If color1 and color2 from a drug object is exactly same then there is only one color for that drug so mark that color to user
                if (!color1.equalsIgnoreCase(color2)) {
                    if (color1.equalsIgnoreCase(mData.getcName()))
                        selectDrugColor(holder.imgSelect, mData.getcName());

                    if (color2.equalsIgnoreCase(mData.getcName()))
                        selectDrugColor(holder.imgSelect, mData.getcName());

                } else {
                    if (color1.equalsIgnoreCase(mData.getcName()))
                        selectDrugColor(holder.imgSelect, mData.getcName());
                }
            } else {
                // No comma, so the whole value is compared as a single name.
                if (mColor.equalsIgnoreCase(mData.getcName())) {
                    selectDrugColor(holder.imgSelect, mData.getcName());
                }
            }
        }
        return convertView;
    }

    private void selectUnSelectColor(ImageView iv, String name) {
        if (iv.getDrawable() == null) {
            iv.setImageDrawable(Utils.getDrawable(mContext, R.drawable.icon_selected));
            mSelectedList.add(name);
        } else {
            mSelectedList.remove(name);
            iv.setImageDrawable(null);
        }
    }

    /**
     * Marks the drug's color the first time its row is bound.
     */
    private void selectDrugColor(ImageView iv, String name) {
        // mDrugColorList is never cleared. If the user unmarks a drug color, scrolling its row
        // back into view does not mark it again.
        if (!mDrugColorList.contains(name)) {
            mDrugColorList.add(name);
            selectUnSelectColor(iv, name);
        }
    }

    private class ViewHolder {
        ImageView imgColor;
        ImageView imgSelect;
    }
}
