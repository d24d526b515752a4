/*
 * Holds the product list and cell sizing for a two-column product grid. setGridView_w fixes the
 * column width and resets layoutParams to a centered square cell with 1px margins. setProductList
 * swaps in the list that getCount and getItem read. getLayoutPByPosition then replaces
 * layoutParams with a cell as wide as the column and as tall as the row's first product image, so
 * layoutParams is the state these methods share.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;

import java.util.ArrayList;
import java.util.List;

public class BaseProductSyncByFilterGridAdapter extends BaseAdapter {

    protected Context context;
    /**
     * Column width in pixels; it stays 0 until setGridView_w is called.
     */
    protected int gridView_w;
    protected int textSize;
    /**
     * Entries are cast to MerchantsProduct when read, so the list must hold only that type.
     */
    protected List productList;
    protected LinearLayout.LayoutParams layoutParams;

    public BaseProductSyncByFilterGridAdapter(Context context) {
        this.context = context;
        this.productList = new ArrayList();
        // The text size is three less than the configured window title size.
        textSize = DalratorConfSetting.window_title_txtsize - 3;

    }

    public int getCount() {
        return productList.size();
    }

    public Object getItem(int position) {
        return productList.get(position);
    }

    public long getItemId(int position) {
        // The position is used as the id, so an id names a slot, not a product.
        return position;
    }

    // Both cells of a row take their height from the row's first product image
    protected void getLayoutPByPosition(int position) {
        if (productList.size() == 0) {
            return;
        }
        MerchantsProduct product = null;
        // An odd position reads the product before it: positions 4 and 5 both use product 4, while
        // position 0 uses itself.
        if (position % 2 == 0) {
            product = (MerchantsProduct) productList.get(position);
        } else {
            product = (MerchantsProduct) productList.get(position - 1);
        }

        // For a null entry, layoutParams keeps whatever the previous call or setGridView_w left
        // there.
        if (product != null) {
            MerchantsImage merchantsImage = product.getFirstImg();
            if (merchantsImage != null) {
                int height = MousekeTools
                        .getBitmapDisplaySizeFromMerchantsImageAndWidth(gridView_w, merchantsImage)
                        .getHeight();
                // This builds new params, so the gravity and margins set in setGridView_w do not
                // carry over to them.
                layoutParams = new LinearLayout.LayoutParams(gridView_w, height);
            } else {
                // With no image, the cell falls back to a square the width of the column.
                layoutParams = new LinearLayout.LayoutParams(gridView_w, gridView_w);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public void setGridView_w(int gridView_w) {
        this.gridView_w = gridView_w;
        // Every call resets the cell to square, dropping any image-based size set earlier.
        this.layoutParams = new LinearLayout.LayoutParams(this.gridView_w, this.gridView_w);
        this.layoutParams.gravity = Gravity.CENTER;
        this.layoutParams.setMargins(1, 1, 1, 1);
    }

    public void setProductList(List productList) {
        this.productList = productList;
    }

}
