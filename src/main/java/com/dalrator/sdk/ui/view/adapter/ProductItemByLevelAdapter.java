/*
 * Renders read-only rows for MerchantsProduct entries. Each row shows the specification text, the
 * product's own sell price, and the sell prices of up to two related products. The related
 * products are picked from getRelatedProductSet() by matching MODEL against the comma-separated
 * codes in REAL_RELATED. Prices are formatted through MousekeTools.getShowDouble, and isEnabled
 * keeps every row from being selected.
 */
package com.dalrator.sdk.ui.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.adapters.BaseProductAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;

import java.util.Iterator;
import java.util.List;

public class ProductItemByLevelAdapter extends BaseProductAdapter {

    public ProductItemByLevelAdapter(List list) {
        super(list);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(viewgroup.getContext(),
                    A.Y("R.layout.product_by_level"), null);

            holder.size = (TextView) view.findViewById(A
                    .Y("R.id.p_by_level_size"));
            holder.kind_main = (TextView) view.findViewById(A
                    .Y("R.id.p_by_level_kind_main"));
            holder.kind_1 = (TextView) view.findViewById(A
                    .Y("R.id.p_by_level_kind_1"));
            holder.kind_2 = (TextView) view.findViewById(A
                    .Y("R.id.p_by_level_kind_2"));

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // data is the list passed to the constructor and held by BaseProductAdapter. Its elements
        // are cast to MerchantsProduct.
        MerchantsProduct product = (MerchantsProduct) data.get(i);
        String specification = product.SPECIFICATION;

        holder.size.setText(specification);

        holder.kind_main.setText(MousekeTools.getShowDouble(product
                .getSellPrice()));

        List relatedProductSet = product.getRelatedProductSet();
        String real_related = product.REAL_RELATED;
        MerchantsProduct relatedOne = null, relatedTwo = null;
        // Matching runs only when there is a related set and REAL_RELATED is non-empty. Otherwise
        // both related prices stay null and their columns are cleared below.
        if (relatedProductSet != null && !real_related.equals("")) {
            // the first two models listed in REAL_RELATED pick the two related products
            real_related = real_related.replaceAll("\uff0c", ",");
            String[] relateds = real_related.split(",");
            int replacedStrCount = relateds.length;
            Iterator relatedProductIt = relatedProductSet.iterator();
            while (relatedProductIt.hasNext()) {
                MerchantsProduct productRelated = (MerchantsProduct) relatedProductIt
                        .next();
                // With a single code only relatedOne can be filled. With two or more codes, any
                // codes after the second are ignored. For example, "X,Y,Z" over products X, Z, Y
                // sets relatedOne to X and relatedTwo to Y, and skips Z. If several products share
                // a model, the last one in iteration order wins.
                if (replacedStrCount == 1) {
                    if (productRelated.MODEL.equals(relateds[0])) {
                        relatedOne = productRelated;
                    }
                } else if (replacedStrCount >= 2) {
                    if (productRelated.MODEL.equals(relateds[0])) {
                        relatedOne = productRelated;
                    } else if (productRelated.MODEL.equals(relateds[1])) {
                        relatedTwo = productRelated;
                    }
                }
            }
        }

        // The text is cleared when no match is found, so a recycled row cannot show a previous
        // product's related price.
        if (relatedOne != null) {
            holder.kind_1.setText(MousekeTools.getShowDouble(relatedOne
                    .getSellPrice()));
        } else {
            holder.kind_1.setText("");
        }
        if (relatedTwo != null) {
            holder.kind_2.setText(MousekeTools.getShowDouble(relatedTwo
                    .getSellPrice()));
        } else {
            holder.kind_2.setText("");
        }

        return view;
    }

    class ViewHolder {

        TextView size;

        TextView kind_main;

        TextView kind_1;
        TextView kind_2;

    }

    /**
     * Returning false for every position makes all rows non-clickable and non-selectable in the
     * hosting list.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    public void setShoppingCatListener(LazyBossProductFragment.LazyBossShoppingCatListener lis) {
    }

    public void canEditProductDetails() {
    }

    public void showProductDetailsAndShowEditNum() {
    }

    public void showProductDetailsAndHideEditNum() {
    }

    public void notifyDatas() {
    }

}
