/*
 * Lists a drug history: each row shows an entry's imprint text and an image fetched from its image
 * path. Views are recycled through a ViewHolder kept on each row's tag. updateAdapter swaps in a
 * new list and redraws.
 */
package com.mimetia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimetia.R;
import com.mimetia.dto.DrugsHistoryList;
import com.mimetia.utils.ImageTarget;
import com.mimetia.utils.Utils;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class DrugsHistoryListAdapter extends BaseAdapter {
    ArrayList<DrugsHistoryList> dataList = null;
    Context mContext = null;
    LayoutInflater vi;

    public DrugsHistoryListAdapter(Context context, ArrayList<DrugsHistoryList> dataList) {
        this.mContext = context;
        this.dataList = dataList;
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

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            convertView = vi.inflate(R.layout.row_drug_history_items_new, null);

            holder = new ViewHolder();
            holder.ivDrug = (ImageView) convertView.findViewById(R.id.iv_drug_history_detail);
            // Each inflated row gets its own ImageTarget, kept as the ImageView's tag so it lives
            // as long as the view it fills.
            Target bitmapTarget = new ImageTarget(mContext, holder.ivDrug);
            holder.ivDrug.setTag(bitmapTarget);
            holder.tvDrugImprint = (TextView) convertView.findViewById(R.id.tv_drug_history_imprint);
            holder.tvDrugImprint.setTypeface(Utils.getChaparralProRegularTypeface(mContext));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DrugsHistoryList mData = dataList.get(position);
        String imprint = mData.getImprint();


        holder.tvDrugImprint.setTypeface(Utils.getChaparralProRegularTypeface(mContext));
        // The "" + concatenation turns a null imprint into the text "null" rather than throwing.
        holder.tvDrugImprint.setText("" + imprint);

        String imageUrl = mData.getImagePath();

        // Loading goes to Utils.setUrlToImageView, with ic_noimage passed as the drawable resource
        // for this view.
        Utils.setUrlToImageView(mContext,imageUrl,holder.ivDrug, R.drawable.ic_noimage);

        return convertView;
    }


    /**
     * Keeps the part before the first "T": "abcTdef" gives "abc", and "Tdef" gives an empty
     * string. mDate must be non-null.
     */
    private String convertDate(String mDate) {
        String date = mDate;
        if (mDate.contains("T")) {
            String[] strDate = mDate.split("T");
            date = strDate[0];
        }
        return date;
    }


    class ViewHolder {
        ImageView ivDrug;
        TextView tvDrugImprint;
    }

    /**
     * Replaces the list reference rather than copying it, so later changes to newList show up in
     * the adapter.
     */
    public void updateAdapter(ArrayList<DrugsHistoryList> newList) {
        dataList = newList;
        notifyDataSetChanged();
    }
}
