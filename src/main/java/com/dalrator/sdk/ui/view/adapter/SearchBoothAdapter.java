/*
 * Binds Merchants search results, taken from ListAdapter's data list, to rows that show the first
 * image as a thumbnail, the name and a one-line description. The row views are inflated once and
 * reused through a ViewHolder kept in the view tag. Tapping a row opens that merchant's booth
 * details, provided AvoidDoubleClick allows the click.
 */
package com.dalrator.sdk.ui.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;

import java.util.List;

public class SearchBoothAdapter extends ListAdapter {

    public SearchBoothAdapter(List list) {
        super(list);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(),
                    A.Y("R.layout.search_booth_item"), null);
            holder.icon = (SpotliveImageView) convertView.findViewById(A.Y("R.id.search_booth_item_icon"));
            holder.name = (TextView) convertView.findViewById(A.Y("R.id.search_booth_item_name"));
            holder.desc = (TextView) convertView.findViewById(A.Y("R.id.search_booth_item_desc"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The final local lets the click listener below capture the merchant bound at this
        // position.
        final Merchants merchants = (Merchants) data.get(position);
        MerchantsImage.showPimgthumb(merchants.getFirstImg(), holder.icon);
        holder.name.setText(merchants.getName());
        // When CurrentApp.currentAppIsMiaomu() returns true the row shows the merchant's label,
        // and otherwise it shows the description.
        String desc = CurrentApp.currentAppIsMiaomu() ? merchants.getLable()
                : merchants.getDescription();
        holder.desc.setText(desc);

        // A new listener is set on every bind, so a recycled row opens the merchant it now
        // displays. The tap does anything only when AvoidDoubleClick.clickAble() returns true, and
        // the details open with the parent list's context.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    merchants.showBoothDetailsBySpotlayout(parent.getContext());
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        SpotliveImageView icon;
        TextView name;
        TextView desc;
    }

}
