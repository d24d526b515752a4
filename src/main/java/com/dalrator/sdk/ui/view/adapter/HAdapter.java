/*
 * Shows a list of MerchantsImage thumbnails, one per row, from a list handed in through
 * setImgList. Tapping a thumbnail calls MousekeTools.showBigPicture with the whole list and the
 * tapped index. getCount reads the list's size, so setImgList must be called before the adapter is
 * queried.
 */
package com.dalrator.sdk.ui.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsImage;

import java.util.List;

public class HAdapter extends BaseAdapter {

    /**
     * Elements are cast to MerchantsImage when bound.
     */
    List products;

    public int getCount() {
        return products.size();
    }

    public Object getItem(int i) {
        return i;
    }

    public long getItemId(int i) {
        return 0;
    }

    /**
     * The position is final because the click listener below captures it.
     */
    public View getView(final int i, View convertView, ViewGroup viewgroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(viewgroup.getContext(),
                    A.Y("R.layout.user_order_list_h_list_item"), null);

            holder.siv = (SpotliveImageView) convertView
                    .findViewById(A.Y("R.id.user_order_list_h_img"));

            convertView.setBackgroundColor(Palette.white);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MerchantsImage.showPimgthumb((MerchantsImage) products.get(i), holder.siv);

        // The listener is replaced on every bind, so a recycled thumbnail opens the position it
        // currently shows rather than the one it was first built for.
        holder.siv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                MousekeTools.showBigPicture(products, i);
            }
        });

        return convertView;
    }

    public void setImgList(List products) {
        this.products = products;
    }

    class ViewHolder {

        SpotliveImageView siv;
    }

}
