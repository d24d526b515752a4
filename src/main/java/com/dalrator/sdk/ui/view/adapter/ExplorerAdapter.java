/*
 * Builds a row for each Item with an image, a one-line title, a subtitle of up to two lines, and
 * two price texts, the first of them struck through. Each row's child views are inflated once and
 * cached in a MyViewHolder through the view tag. Sizes, padding and colours are fixed at that
 * point from the screen width and config values. Each bind then fills in the row's texts and shows
 * or hides each part according to the item's strings, and a price container is hidden only when
 * both prices are empty.
 */
package com.dalrator.sdk.ui.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.syncitem.BaseSyncItemAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class ExplorerAdapter extends BaseSyncItemAdapter {

    private LayoutParams currentIconP;

    /**
     * The base size is six below the window title size once the per-view offsets are applied. For
     * example, a title size of 18 gives txtSize 15, so the subtitle and struck price use 12 and
     * the current price uses 13.
     */
    private int txtSize = DalratorConfSetting.window_title_txtsize - 3;

    /**
     * Field initializers run after super(context) and before the constructor body, so iconWidth is
     * already set when minHeight is derived from it.
     */
    private int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;

    private int minHeight;

    private LayoutParams minIconP;

    private int layoutPad;

    public ExplorerAdapter(Context context) {
        super(context);

        // Integer arithmetic gives a 4:3 box. For example, a 1080 px screen gives iconWidth 270
        // and minHeight 270*3/4 = 202.
        minHeight = iconWidth * 3 / 4;
        // Every inflated row's image receives this same LayoutParams instance, so changing it
        // would resize the image in all rows at once.
        minIconP = new LayoutParams(iconWidth, minHeight);
        minIconP.gravity = Gravity.CENTER;

        // A 1080 px screen gives a padding of 13 px on each side (1080/80 = 13.5, truncated).
        layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        if (convertView == null) {
            holder = new MyViewHolder();
            convertView = View.inflate(parent.getContext(),
                    A.Y("R.layout.choose_tirekind_goods_item"), null);

            convertView.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);

            holder.siv = (SpotliveImageView) convertView
                    .findViewById(A.Y("R.id.goods_item_icon"));
            holder.name = (TextView) convertView.findViewById(A.Y("R.id.goods_item_name"));
            holder.desc = (TextView) convertView.findViewById(A.Y("R.id.goods_item_desc"));
            holder.currentPrice = (TextView) convertView
                    .findViewById(A.Y("R.id.goods_item_price"));
            holder.yuanjia = (TextView) convertView
                    .findViewById(A.Y("R.id.goods_item_price_yuanjia"));
            // setFlags replaces the paint's existing flags. The strike-through is applied only
            // once at inflation, and recycled rows keep it.
            holder.yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            holder.siv.setLayoutParams(minIconP);

            holder.name.setTextSize(-1.0F);
            holder.desc.setTextSize(txtSize - 3);
            holder.currentPrice.setTextSize(txtSize - 2);
            holder.yuanjia.setTextSize(txtSize - 3);

            holder.name.setLines(1);
            holder.name.setEllipsize(TruncateAt.END);

            holder.desc.setLines(2);
            holder.desc.setEllipsize(TruncateAt.END);

            holder.name.setTextColor(Palette.mainText);
            holder.desc.setTextColor(Palette.mainText);

            holder.currentPrice.setTextColor(Palette.price);
            holder.yuanjia.setTextColor(Color.GRAY);

            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        // Views may be recycled, so every branch below sets visibility explicitly. Otherwise a
        // part hidden for an earlier item would stay hidden.
        Item item = (Item) getItem(position);

        if (MousekeTools.hideTitle(item)) {
            holder.name.setVisibility(View.GONE);
        } else {
            holder.name.setText(item.getTitle());
            holder.name.setVisibility(View.VISIBLE);
        }

        String desc = item.getSubtitle();
        // A subtitle that is empty, or is the literal text "null", hides the subtitle view.
        if (desc.equals("") || "null".equals(desc)) {
            holder.desc.setVisibility(View.GONE);
        } else {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(desc);
        }
        // option5 fills the struck-through price and option6 the current price. Each one is shown
        // with the ShoppingPeople.RMB prefix, or hidden when it is empty.
        String yjStr = item.getOption5();
        String newPrice = item.getOption6();
        if (yjStr.equals("")) {
            holder.yuanjia.setVisibility(View.GONE);
        } else {
            holder.yuanjia.setText(ShoppingPeople.RMB + yjStr);
            holder.yuanjia.setVisibility(View.VISIBLE);
        }
        if (newPrice.equals("")) {
            holder.currentPrice.setVisibility(View.GONE);
        } else {
            holder.currentPrice.setText(ShoppingPeople.RMB + newPrice);
            holder.currentPrice.setVisibility(View.VISIBLE);
        }

        // The price container disappears only when both prices are empty. If just one price is
        // set, only that price's text is hidden.
        if (yjStr.equals("") && newPrice.equals("")) {
            convertView.findViewById(A.Y("R.id.goods_item_price_layout")).setVisibility(View.GONE);
        } else {
            convertView.findViewById(A.Y("R.id.goods_item_price_layout")).setVisibility(
                    View.VISIBLE);
        }

        item.showImg(holder.siv, "explorer", item);

        return convertView;
    }

    class MyViewHolder {

        SpotliveImageView siv;
        TextView name;
        TextView desc;
        TextView currentPrice;
        TextView yuanjia;
    }
}
