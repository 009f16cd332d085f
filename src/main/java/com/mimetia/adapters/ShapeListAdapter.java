/*
 * Shows a grid of shape drawables and highlights one cell with the select color. Before any tap,
 * the cell whose name matches the drug's shape (ignoring case) is highlighted, and its name is
 * stored in shape. After updateAdapter records a tapped position, that position is highlighted
 * instead. The selected flag and border_selection_position together decide which cells still check
 * the drug's shape.
 */
package com.mimetia.adapters;

import android.content.Context;
import android.graphics.Color;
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

public class ShapeListAdapter extends BaseAdapter {
    ArrayList<ColorsList> dataList = null;
    Context mContext = null;
    LayoutInflater vi;
    private String drugShape;

    /**
     * Holds the name of the cell matching the drug's shape once it is drawn. A tap does not change
     * it.
     */
    public String shape;
    /**
     * Set once the first cell matching drugShape is drawn and never reset; after a tap the
     * initial highlight is no longer applied.
     */
    boolean selected;
    /**
     * Used to set the background selection at given position
     */
    private int border_selection_position = -1;

    public ShapeListAdapter(Context context, ArrayList<ColorsList> dataList, String shape) {
        this.mContext = context;
        this.dataList = dataList;
        // shape must be non-null because it is lowercased here.
        this.drugShape = shape.toLowerCase();
        vi = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            convertView = vi.inflate(R.layout.row_shapes_gv_items, null);

            holder = new ViewHolder();
            holder.imgShape = (ImageView) convertView.findViewById(R.id.iv_shape);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ColorsList mData = dataList.get(position);
        Drawable drawable = mData.getmDrawable();

        holder.imgShape.setImageDrawable(drawable);

        // A tapped position wins over the drug-shape match.
        if (position == border_selection_position) {
            holder.imgShape.setBackgroundColor(Utils.getColor(mContext, R.color.select));
        } else {
            // Until a cell is tapped, the drug's shape keeps the select background on each bind.
            if (!selected || border_selection_position == -1) {
                // For example, with drugShape "round" and no tap yet, the "round" cell gets the
                // select color and sets shape to "round", and every other cell goes transparent.
                if (this.drugShape.equalsIgnoreCase(mData.getcName())) {
                    selected = true;
                    shape = mData.getcName();
                    holder.imgShape.setBackgroundColor(Utils.getColor(mContext, R.color.select));
                } else {
                    holder.imgShape.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                // Reached only after a tap and once the drug shape has matched, so the drug-shape
                // cell loses its highlight when another cell is chosen.
                holder.imgShape.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        return convertView;
    }

    /**
     * Passing -1 clears the tapped position, and the drug-shape cell is highlighted again on the
     * next bind.
     */
    public void updateAdapter(int position) {
        this.border_selection_position = position;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView imgShape;
    }
}
