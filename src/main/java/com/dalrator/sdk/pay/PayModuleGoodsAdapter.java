/*
 * List adapter that renders one row per Goods on the order-check screen. Each row shows the name,
 * the quantity, the price, an optional tax line, optional attribute text and a thumbnail. Callers
 * hand over the data through setGoodsList. getView inflates a row layout once per recycled view
 * and caches its child views in a SingleItemModuleViewHolder stored as the view's tag. Tax and
 * attribute text are computed by the shared ShoppingPeople instance, and thumbnails load either
 * through an explicit image URL or through Goods.showPimgthumb.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class PayModuleGoodsAdapter extends BaseAdapter {

    LinearLayout shopMainLayout;
    Context context;
    List goodsList;
    /**
     * Thumbnail edge set to one fifth of the screen width, for example 1080 / 5 = 216 px on a 1080
     * px wide screen.
     */
    int imgSize;
    LinearLayout.LayoutParams params_img;

    /**
     * goodsList is read directly, so setGoodsList must be called before the list asks for a count.
     */
    public int getCount() {

        return goodsList.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returning false for every position makes all rows unselectable and unclickable.
     */
    public boolean isEnabled(int position) {
        return false;
    }

    public PayModuleGoodsAdapter(Context c) {
        context = c;
        imgSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;
        params_img = new LinearLayout.LayoutParams(imgSize, imgSize);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SingleItemModuleViewHolder holder;
        // First use of this view slot: inflate the row, look up its children once and style them.
        // Recycled views skip straight to the tag lookup, which relies on this branch having
        // stored the holder.
        if (convertView == null) {
            holder = new SingleItemModuleViewHolder();
            shopMainLayout = (LinearLayout) View.inflate(context, A.Y("R.layout.check_order_list_item"), null);
            holder.txt_title_context = (TextView) shopMainLayout.findViewById(A
                    .Y("R.id.check_order_list_item_name_context"));
            holder.txt_subTitle_context = (TextView) shopMainLayout.findViewById(A
                    .Y("R.id.check_order_list_item_num_context"));
            holder.txt_data_context = (TextView) shopMainLayout.findViewById(A
                    .Y("R.id.check_order_list_item_price_context"));
            holder.tax = (TextView) shopMainLayout.findViewById(A.Y("R.id.check_order_list_item_tax_context"));
            holder.spotliveImageView = (SpotliveImageView) shopMainLayout.findViewById(A
                    .Y("R.id.check_order_list_item_shopimg"));
            holder.txt_attrs = (TextView) shopMainLayout.findViewById(A.Y("R.id.check_order_list_attrs"));

            holder.tax.setTextColor(Color.GRAY);

            holder.txt_title_context.setTextColor(Palette.mainText);
            holder.txt_subTitle_context.setTextColor(Palette.mainText);
            holder.txt_data_context.setTextColor(Palette.mainText);
            holder.txt_attrs.setTextColor(Color.GRAY);

            shopMainLayout.setBackgroundResource(A.Y("R.drawable.listview_bg_item"));

            // Long names wrap to at most two lines and end with an ellipsis.
            holder.txt_title_context.setMaxLines(2);
            holder.txt_title_context.setEllipsize(TextUtils.TruncateAt.END);
            convertView = shopMainLayout;
            convertView.setTag(holder);
        } else {
            holder = (SingleItemModuleViewHolder) convertView.getTag();
        }
        // Every field below is set on each call, visibility included, so a recycled row never
        // shows values from its previous goods.
        Goods goods = (Goods) goodsList.get(position);
        holder.txt_title_context.setText(goods.getGoodsName());
        // Quantity is prefixed with "x", so 3 items display as "x3".
        holder.txt_subTitle_context.setText("x" + goods.getGoodsNum());
        holder.txt_data_context.setText(ShoppingPeople.RMB + goods.getGoodsPrice());
        // The tax line appears only when SpotLiveEngine.SecretKey equals this literal. Otherwise
        // it is removed from the layout with GONE.
        if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY")) {
            holder.tax.setVisibility(View.VISIBLE);
            holder.tax.setText("税:" + ShoppingPeople.RMB
                    + ShoppingPeople.shoppingPeople.getSingleGoodsTax(goods));
        } else {
            holder.tax.setVisibility(View.GONE);
        }

        String attrText = ShoppingPeople.shoppingPeople.getAttrText(goods);
        // A null or empty attribute string hides the attribute line, so the row takes no space for
        // it.
        if (attrText == null || "".equals(attrText)) {
            holder.txt_attrs.setVisibility(View.GONE);
        } else {
            holder.txt_attrs.setVisibility(View.VISIBLE);
            holder.txt_attrs.setText(attrText);
        }
        // Box goods build their image URL here from the image id and modify time. All other goods
        // delegate loading to Goods.showPimgthumb.
        if (Goods.isBoxGoods(goods)) {
            holder.pis = MousekeTools.getImagePis(goods.getGoodsImageId() + "", "0",
                    DalratorConfSetting.backGroundImageSize, "explorer", "0_0");
            String goodsIdString = null;
            String modify = goods.getModifyTime() + "";
            String goodsImage = MousekeTools.makeImageUrl(goodsIdString, modify, holder.pis);
            holder.spotliveImageView.setImageUrl(goods.getHasImage(), goodsImage, holder.pis, null,
                    DalratorConfSetting.defaultFallbackResource, true);
        } else {
            Goods.showPimgthumb(goods, holder.spotliveImageView);
        }
        return convertView;
    }

    public void setGoodsList(List l) {
        goodsList = l;
    }

}
