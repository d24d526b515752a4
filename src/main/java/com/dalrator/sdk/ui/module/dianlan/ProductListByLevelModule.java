/*
 * Lists category products in a pull-to-refresh list below a header table that shows the first
 * product's model and up to two related models. setAndStart syncs share-box data, runs the base
 * setup, builds the header and list, then requests products. Pull-down sets currentState to 1 and
 * pull-up sets it to 2, and both call getProducts(true, layout). notifyAdapter is the callback
 * that redraws the header and the list from showProducts.
 */
package com.dalrator.sdk.ui.module.dianlan;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.merchants.BaseCategoryProductModule;
import com.dalrator.sdk.ui.view.adapter.ProductItemByLevelAdapter;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.List;

public class ProductListByLevelModule extends BaseCategoryProductModule {

    TableLayout headView;
    TextView size;
    TextView kind_main;
    TextView kind_1;
    TextView kind_2;

    ProductItemByLevelAdapter productAdapter;

    public ProductListByLevelModule(Context context) {
        super(context);
    }

    /**
     * The header text views are looked up once, and updateHeadView writes to them on later calls.
     */
    private void initHeadView() {
        headView = (TableLayout) View.inflate(context, A.Y("R.layout.product_by_level"), null);

        size = (TextView) headView.findViewById(A.Y("R.id.p_by_level_size"));
        kind_main = (TextView) headView.findViewById(A.Y("R.id.p_by_level_kind_main"));
        kind_1 = (TextView) headView.findViewById(A.Y("R.id.p_by_level_kind_1"));
        kind_2 = (TextView) headView.findViewById(A.Y("R.id.p_by_level_kind_2"));
    }

    private void initMainLayout() {
        initHeadView();
        // The header is added to currentLayout before the refresh layout, so it sits above the
        // list and does not scroll with it.
        currentLayout.addView(headView);
        refreshLayout = (PullToRefreshLayout) View.inflate(context, A.Y("R.layout.personal_space"), null);
        currentLayout.addView(refreshLayout, params);

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                currentState = 2;
                getProducts(true, pullToRefreshLayout);
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // currentState tells the shared getProducts flow which gesture started the
                // request: 1 for refresh here, 2 for load-more above.
                currentState = 1;
                getProducts(true, pullToRefreshLayout);
            }
        });
        pullableListView = (PullableListView) refreshLayout.findViewById(A.Y("R.id.personal_space_listview"));
        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks for which AvoidDoubleClick.clickAble() returns false are ignored, so a
                // quick second tap does not open the details twice.
                if (AvoidDoubleClick.clickAble()) {
                    // The list position indexes showProducts directly, and the numeric id is
                    // turned into a string by concatenating it with "".
                    MerchantsProduct.showProductDetailsById(context, showProducts.get(position).getId() + "");
                }
            }
        });
    }

    @Override
    public void notifyAdapter() {
        updateHeadView();
        // The adapter is created lazily on the first notify. Later calls pass it the current
        // showProducts and call notifyDataSetChanged instead of replacing the adapter.
        if (productAdapter == null) {
            productAdapter = new ProductItemByLevelAdapter(showProducts);
            pullableListView.setAdapter(productAdapter);
        } else {
            productAdapter.setProducts(showProducts);
            productAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获得第一个产品，重新设置头部
     */
    private void updateHeadView() {
        // If the list is empty, the header is left unchanged, so it keeps the text from any
        // earlier load.
        if (showProducts.size() > 0) {
            size.setText("规格");
            MerchantsProduct firstProduct = showProducts.get(0);
            kind_main.setText(firstProduct.MODEL);
            List<MerchantsProduct> relatedProducts = firstProduct.getRelatedProductSet();
            if (relatedProducts != null) {
                String REAL_RELATED = firstProduct.REAL_RELATED;
                MerchantsProduct product1 = null;
                MerchantsProduct product2 = null;
                // REAL_RELATED is a comma-separated list of model names, and full-width commas are
                // normalised first. For example, "A1，B2" splits to ["A1","B2"], so the related
                // product with MODEL A1 becomes product1 and B2 becomes product2. Names after the
                // second are ignored, and if several related products share a model, the last one
                // wins.
                if (!REAL_RELATED.equals("")) {
                    REAL_RELATED = REAL_RELATED.replaceAll("，", ",");
                    String[] rs = REAL_RELATED.split(",");
                    int length = rs.length;
                    for (MerchantsProduct temp : relatedProducts) {
                        if (length == 1) {
                            if (temp.MODEL.equals(rs[0])) {
                                product1 = temp;
                            }
                        } else if (length >= 2) {
                            if (temp.MODEL.equals(rs[0])) {
                                product1 = temp;
                            } else if (temp.MODEL.equals(rs[1])) {
                                product2 = temp;
                            }
                        }
                    }

                }
                // kind_1 and kind_2 are only ever set, never cleared, so without a match they keep
                // their previous text.
                if (product1 != null) {
                    kind_1.setText(product1.MODEL);
                }
                if (product2 != null) {
                    kind_2.setText(product2.MODEL);
                }

            }
        }
    }

    @Override
    public void setAndStart(AyTransaction module) {
        // Share-box sync is started before the base setup, and the layout is built before
        // getProducts so notifyAdapter has a list view to fill.
        syncShareBoxData(false);
        super.setAndStart(module);
        initMainLayout();
        getProducts(false, null);
    }

    /**
     * Left empty: this module keeps whatever category ids the base class holds.
     */
    @Override
    public void resetCategoryIds() {
    }

    @Override
    protected void runOnSapeBoothDetails(List details) {
    }
}
