/*
 * Builds the rows of a list of ride listings. The constructor sizes the icon, paddings and
 * location drawables from the screen width, and init picks the count unit and whether prices show
 * for the current app. getView builds or reuses a row through a ViewHolder and fills it from a
 * MerchantsProduct with time, count, price, start and end points, and the author's avatar and
 * name. Tapping the avatar opens a call dialog with the author's phone. Tapping the row passes the
 * product to the listener given to setAdapterOnClickListener. Both taps are filtered by
 * AvoidDoubleClick.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductSearchListViewAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;

public class SanjinxingProductAdapter extends BaseProductSearchListViewAdapter
{

    public SanjinxingProductAdapter(Context context)
    {
        super(context);
        iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;
        iconP = new LinearLayout.LayoutParams(iconSize, iconSize);
        imgPad = iconSize / 8;
        iconP.setMargins(imgPad, imgPad, imgPad, 0);
        topLineP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, imgPad * 2);
        bottomLayoutPadTop = iconSize;
        bottomLayoutPadLeft = imgPad * 2;
        padRight = SpotliveTabBarRootActivity.getScreenWidth() / 30;
        // The start and end markers are scaled to padRight and later set as the left compound
        // drawables of the start and end texts.
        start = MousekeTools.setDrawableSize(context, A.Y("R.drawable.sjx_location_start"), padRight);
        end = MousekeTools.setDrawableSize(context, A.Y("R.drawable.sjx_location_end"), padRight);
        // Field initializers run before this constructor body, so the values init writes are not
        // reset afterwards.
        init();
    }

    int imgPad = 0, bottomLayoutPadTop = 0, bottomLayoutPadLeft = 0, padRight = 0, iconSize = 0;
    boolean showPrice = false;
    String danwei = "座";

    /**
     * Only the two app checks change the defaults. When neither matches, prices stay hidden and
     * the unit stays "座".
     */
    private void init()
    {
        if (CurrentApp.currentAppIsSanjinxing())
        {
            showPrice = true;
            danwei = "座";
        } else if (CurrentApp.currentAppIsSanjinxing_Driver())
        {
            showPrice = false;
            danwei = "人";
        }
    }

    LinearLayout.LayoutParams iconP, topLineP;
    Drawable start, end;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Sizes, colors, paddings, layout params and drawables are set only here, when a row is
        // first inflated. A reused row keeps them from its tag, so changes to the size fields
        // reach only newly inflated rows.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = View.inflate(context,
                    A.Y("R.layout.sanjinxing_product_search_item"), null);
            holder.topLine = convertView
                    .findViewById(A.Y("R.id.sjx_p_search_top_line"));
            holder.bottomLayout = (LinearLayout) convertView
                    .findViewById(A.Y("R.id.sjx_p_search_bottom_layout"));
            holder.siv = (SpotliveImageView) convertView
                    .findViewById(A.Y("R.id.sjx_p_search_icon"));
            holder.date = (TextView) convertView.findViewById(A.Y("R.id.sjx_p_search_date"));
            holder.time = (TextView) convertView.findViewById(A.Y("R.id.sjx_p_search_time"));
            holder.name = (TextView) convertView.findViewById(A.Y("R.id.sjx_p_search_name"));
            holder.start = (TextView) convertView.findViewById(A.Y("R.id.sjx_p_search_start"));
            holder.end = (TextView) convertView.findViewById(A.Y("R.id.sjx_p_search_end"));
            holder.person_count = (TextView) convertView
                    .findViewById(A.Y("R.id.sjx_p_search_person_count"));
            holder.price = (TextView) convertView.findViewById(A.Y("R.id.sjx_p_search_price"));
            holder.date.setTextSize(currentTxtSize);
            holder.time.setTextSize(currentTxtSize - 2);
            holder.name.setTextSize(currentTxtSize - 2);
            holder.start.setTextSize(currentTxtSize);
            holder.end.setTextSize(currentTxtSize);
            holder.person_count.setTextSize(currentTxtSize);
            holder.price.setTextSize(currentTxtSize);
            holder.date.setTextColor(Palette.secondText);
            holder.time.setTextColor(Palette.secondText);
            holder.name.setTextColor(Palette.secondText);
            holder.start.setTextColor(Palette.secondText);
            holder.end.setTextColor(Palette.secondText);
            holder.person_count.setTextColor(Palette.secondText);
            holder.price.setTextColor(Palette.price);
            holder.topLine.setBackgroundColor(Palette.pageBackground);

            holder.topLine.setLayoutParams(topLineP);
            holder.bottomLayout.setPadding(bottomLayoutPadLeft, bottomLayoutPadTop, padRight, imgPad);
            holder.time.setPadding(0, 0, padRight, 0);
            holder.start.setCompoundDrawables(start, null, null, null);
            holder.end.setCompoundDrawables(end, null, null, null);

            holder.siv.setLayoutParams(iconP);
            // The holder is stored as the tag so that later calls with this convertView skip the
            // findViewById lookups.
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Everything from here down runs on every call. Each view's text or visibility is set
        // again so a recycled row shows nothing from its previous item.
        final MerchantsProduct item = (MerchantsProduct) getItem(position);
        String newFrom = item.getNewFrom();
        holder.time.setText(MousekeTools.getStandardDate(newFrom));
        // Any exception while reading the default inventory hides the count instead of failing the
        // row.
        try
        {
            int quantity = item.getInventory().getDefaultInventory().quantity;
            String text = "";
            // A quantity below 1 shows "已成交". Otherwise the number is followed by the unit from
            // init, e.g. quantity 3 in the driver app gives "3人".
            if (quantity < 1)
            {
                text = "已成交";
            } else
            {
                text = quantity + danwei;
            }
            holder.person_count.setText(text);
            holder.person_count.setVisibility(View.VISIBLE);
        } catch (Exception e)
        {
            holder.person_count.setVisibility(View.GONE);
        }
        try
        {
            // The price text is always set. showPrice from init only decides whether it is
            // visible, and any exception while building it hides it.
            holder.price.setText(ShoppingPeople.RMB + item.getSellPrice());
            if (showPrice)
            {
                holder.price.setVisibility(View.VISIBLE);
            } else
                holder.price.setVisibility(View.GONE);
        } catch (Exception e)
        {
            holder.price.setVisibility(View.GONE);
        }
        // The date and both place names are read as product attributes by key. A null or empty
        // start or end hides that text, along with its location drawable.
        holder.date.setText(SanjinxingTools.getSanjinxingAttrValue(item, "TIME"));
        String start = SanjinxingTools.getSanjinxingAttrValue(item, "STARTPOINTNAME");
        String end = SanjinxingTools.getSanjinxingAttrValue(item, "ENDPOINTNAME");
        if (start != null && !"".equals(start))
        {
            holder.start.setVisibility(View.VISIBLE);
            holder.start.setText(start);
        } else
            holder.start.setVisibility(View.GONE);
        if (end != null && !"".equals(end))
        {
            holder.end.setVisibility(View.VISIBLE);
            holder.end.setText(end);
        } else
            holder.end.setVisibility(View.GONE);
        UserInfo cloudAuthor = item.getCloudAuthor();
        UserInfo.showPersonImg(cloudAuthor, holder.siv);
        // With no author the name text is cleared, so a recycled row does not keep the name from
        // its previous item.
        if (cloudAuthor != null)
        {
            String showName = cloudAuthor.getShowName();
            // In the driver app only the author's show name is displayed. Otherwise the car type
            // is appended after a dash, or shown alone when the show name is empty, e.g. "Li" and
            // "SUV" give "Li-SUV".
            if (CurrentApp.currentAppIsSanjinxing_Driver())
            {
                holder.name.setText(showName);
            } else
            {
                String text = "";
                if (showName.equals(""))
                {
                    text = cloudAuthor.getCarType();
                } else
                {
                    text = showName + "-" + cloudAuthor.getCarType();
                }
                holder.name.setText(text);
            }
        } else
            holder.name.setText("");
        // A new listener is attached on each bind. The author is fetched again from the bound item
        // at click time, and no dialog opens when there is none.
        holder.siv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if (AvoidDoubleClick.clickAble())
                {
                    UserInfo cloudAuthor = item.getCloudAuthor();
                    if (cloudAuthor != null)
                    {
                        AyDialog.showCallPhoneDialog(context, cloudAuthor.getPhone());
                    }
                }
            }
        });

        // The row click looks up the item by the position captured at bind time, through getItem
        // when clicked.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if (AvoidDoubleClick.clickAble())
                {
                    if (adapterOnClickListener != null)
                    {
                        adapterOnClickListener.onClick((MerchantsProduct) getItem(position));
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Null until setAdapterOnClickListener is called. Until then row taps do nothing beyond the
     * double-click check.
     */
    AdapterOnClickListener adapterOnClickListener;

    public interface AdapterOnClickListener
    {
        public void onClick(MerchantsProduct p);
    }

    public void setAdapterOnClickListener(AdapterOnClickListener adOCL)
    {
        this.adapterOnClickListener = adOCL;
    }

    /**
     * Holds the row's views once they have been found, so binding needs no further lookups.
     */
    class ViewHolder
    {
        View topLine;
        LinearLayout bottomLayout;
        SpotliveImageView siv;
        TextView date, time, name, start, end, person_count, price;
    }

}
