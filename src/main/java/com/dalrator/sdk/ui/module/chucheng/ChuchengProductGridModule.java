/*
 * Shows merchant products as a grid of image cards, each with a title, an optional struck-through
 * original price and a current price. setAndStart runs the base setup first, then installs a new
 * ProductGridAdapter and asks for products with getProducts(false, null). The adapter follows the
 * view-holder pattern: it inflates and styles a card once, stores the holder as the view's tag,
 * and rebinds that holder on every getView call.
 */
package com.dalrator.sdk.ui.module.chucheng;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductSyncByFilterGridAdapter;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductSyncByFilterGridViewModule;

public class ChuchengProductGridModule extends BaseProductSyncByFilterGridViewModule {

    /**
     * Assigned only in setAndStart, so it stays null until the module has been started.
     */
    ProductGridAdapter myAdapter;

    public ChuchengProductGridModule(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction module) {
        super.setAndStart(module);
        // The adapter is created after the base setup and installed before products are requested.
        myAdapter = new ProductGridAdapter(context);
        setProductGridAdapter(myAdapter);
        getProducts(false, null);
    }

    class ProductGridAdapter extends BaseProductSyncByFilterGridAdapter {

        public ProductGridAdapter(Context context) {
            super(context);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            SingleItemModuleViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new SingleItemModuleViewHolder();
                convertView = View.inflate(context, A.Y("R.layout.bluetwins_gridview_item"), null);
                viewHolder.spotliveImageView = (SpotliveImageView) convertView.findViewById(A.Y("R.id.bluetwins_img"));
                // This value is not final: the same layoutParams field is applied again below on
                // every bind.
                viewHolder.spotliveImageView.setLayoutParams(layoutParams);
                viewHolder.spotliveImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                viewHolder.layout = (RelativeLayout)convertView.findViewById(A.Y("R.id.bluetwins_price_layout"));
                viewHolder.txt_title = (TextView) convertView.findViewById(A.Y("R.id.bluetwins_title"));
                viewHolder.txt_subTitle = (TextView) convertView.findViewById(A.Y("R.id.bluetwins_subtitle"));
                viewHolder.txt_price = (TextView) convertView.findViewById(A.Y("R.id.bluetwins_price_original"));
                viewHolder.txt_price_current = (TextView) convertView.findViewById(A.Y("R.id.bluetwins_price_discount"));
                // setFlags replaces the paint's whole flag set, so only strike-through and
                // anti-aliasing remain, and the original price is drawn crossed out.
                viewHolder.txt_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                viewHolder.txt_title.setLines(2);
                viewHolder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
                viewHolder.txt_title.setGravity(Gravity.CENTER_VERTICAL);

                viewHolder.txt_subTitle.setSingleLine();
                // Sizes are offsets from textSize: with textSize 14, the title is 14, the subtitle
                // 13, the original price 11 and the current price 13.
                viewHolder.txt_title.setTextSize(textSize);
                viewHolder.txt_subTitle.setTextSize(textSize-1);
                viewHolder.txt_price.setTextSize(textSize-3);
                viewHolder.txt_price_current.setTextSize(textSize-1);
                viewHolder.txt_price_current.setTextColor(Palette.price);
                viewHolder.txt_title.setTextColor(Palette.secondText);
                viewHolder.txt_subTitle.setTextColor(Palette.secondText);
                viewHolder.txt_price.setTextColor(Palette.secondText);
                // The subtitle is hidden at inflation, and nothing later in getView shows it or
                // sets its text.
                viewHolder.txt_subTitle.setVisibility(View.GONE);
                convertView.setTag(viewHolder);
            } else {
                // A recycled view reuses the holder stored by setTag, so its styling carries over
                // and only the per-item content below is set again.
                viewHolder = (SingleItemModuleViewHolder) convertView.getTag();
            }

            // The return value is discarded; the image then gets the shared layoutParams field on
            // every bind, recycled views included.
            getLayoutPByPosition(position);
            viewHolder.spotliveImageView.setLayoutParams(layoutParams);


            MerchantsProduct product = (MerchantsProduct) getItem(position);
            MerchantsImage.showPimgthumb(product.getFirstImg(), viewHolder.spotliveImageView);

            String name = product.getName();
            viewHolder.txt_title.setText(name);
            double price1 = product.getShowPrice();
            double price2 = product.getSellPrice();
            // A show price of exactly 0 means there is no original price to cross out. Both
            // branches set visibility because a recycled card may still have the other state.
            if (price1 == 0) {
                viewHolder.txt_price.setVisibility(View.GONE);
            } else {
                viewHolder.txt_price.setVisibility(View.VISIBLE);
                viewHolder.txt_price.setText(ShoppingPeople.RMB + price1);
            }
            // Concatenating a double prints its Java form, so a sell price of 10 shows as RMB
            // followed by "10.0" and 9.9 as "9.9".
            viewHolder.txt_price_current.setText(ShoppingPeople.RMB + price2);
            return convertView;
        }
    }
}
