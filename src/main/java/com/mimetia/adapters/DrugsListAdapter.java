/*
 * Lists drug search results, one row per DrugsList entry, with the generic name in bold, the
 * imprint in regular type and a thumbnail loaded from the entry's image URL. Rows are recycled
 * through a ViewHolder on the view tag, and fonts are applied only when a row is first inflated.
 * updateAdapter replaces the backing list and triggers a redraw.
 */
package com.mimetia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimetia.R;
import com.mimetia.dto.DrugsList;
import com.mimetia.utils.Utils;

import java.util.ArrayList;

public class DrugsListAdapter extends BaseAdapter {
    private Context mContext = null;
    private ArrayList<DrugsList> dataList = null;
    private LayoutInflater vi;

    public DrugsListAdapter(Context context, ArrayList<DrugsList> dataList) {
        this.mContext = context;
        this.dataList = dataList;
        vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            convertView = vi.inflate(R.layout.row_info_result_items, null);

            holder = new ViewHolder();
            holder.tvDrugName = (TextView) convertView.findViewById(R.id.tv_drug_list_name);
            // Typefaces are set once at inflation, and recycled rows keep them.
            holder.tvDrugName.setTypeface(Utils.getChaparralProBoldTypeface(mContext));
            holder.tvDrugType = (TextView) convertView.findViewById(R.id.tv_drug_list_type);
            holder.tvDrugType.setTypeface(Utils.getChaparralProRegularTypeface(mContext));
            holder.imgDrug = (ImageView) convertView.findViewById(R.id.img_drug_list);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DrugsList mData = dataList.get(position);

        String generic = mData.getDrugGeneric();
        holder.tvDrugName.setText(generic);
        String imprint = mData.getDrugImprint();
        // Capitalizes the first character only when there are at least two: "abc" becomes "Abc",
        // while "a" is shown as is. getDrugImprint must not return null.
        if (imprint.length() > 1) {
            imprint = imprint.substring(0, 1).toUpperCase() + imprint.substring(1);
        }
        holder.tvDrugType.setText("" + imprint);
        // Spaces are percent-encoded so the URL loads: "my pill.png" becomes "my%20pill.png".
        // getImageUrl must not return null.
        String uri = mData.getImageUrl().replace(" ", "%20");

        Utils.setListItemImageLoading(holder.imgDrug, uri, null, R.drawable.ic_noimage);
        return convertView;
    }

    private class ViewHolder {

        TextView tvDrugName;
        TextView tvDrugType;
        ImageView imgDrug;
    }

    /**
     * Assigns the given list directly, with no copy, then asks the view to rebind every visible
     * row.
     */
    public void updateAdapter(ArrayList<DrugsList> result) {
        dataList = result;
        notifyDataSetChanged();
    }
}
