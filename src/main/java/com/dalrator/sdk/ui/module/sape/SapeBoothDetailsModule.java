/*
 * Builds the booth details screen: a pull-to-refresh product list whose header shows the booth's
 * thumbnail, name, image count and service area, plus clickable introduction, rating and
 * appointment rows. initMainLayout wires everything in order: it inflates the header from the
 * inherited tempBooth, creates the list, attaches the header and binds showProducts through an
 * adapter. Each product batch passes through runOnSapeBoothDetails. On the first batch it picks
 * the product with spot layout 74 as appointProduct, which drives the appointment row, and on
 * every batch it strips such products from the list.
 */
package com.dalrator.sdk.ui.module.sape;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.merchants.BaseBoothDetailsWithProductsModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsProductAdapter;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.List;

import org.json.JSONObject;

public class SapeBoothDetailsModule extends BaseBoothDetailsWithProductsModule {

    private LinearLayout appointProductLayout;
    private SpotliveImageView boothIcon;
    private TextView boothName;
    private LinearLayout baseInfoLayout;
    private LinearLayout rateLayout;
    private TextView iconNum;
    private View headView;
    private TextView service_area;
    /**
     * Set on the first product batch so the appointment product lookup and the row's visibility
     * decision happen only once, even across later refresh and load-more batches.
     */
    private boolean firstGetProduct = false;

    public SapeBoothDetailsModule(Context context) {
        super(context);
    }

    /**
     * Walks backwards so a removal does not shift indices still to be checked; with layouts [74,
     * 74, 5], a forward loop removing index 0 would move on to index 1 and skip the second 74.
     */
    private void clearAppointProduct(List<MerchantsProduct> products) {
        // remove 预约的
        if (products != null)
            for (int i = products.size() - 1; i >= 0; i--)
                if (products.get(i).getSpotLayout() == 74)
                    products.remove(i);
    }

    /**
     * The null check lets this run before initListViewHeadLayout has inflated the header.
     */
    private void hideAppointLayout() {
        if (appointProductLayout != null)
            appointProductLayout.setVisibility(View.GONE);
    }

    private void initListViewHeadLayout() {
        headView = View.inflate(context,
                A.Y("R.layout.sape_booth_details_head"), null);
        rateLayout = (LinearLayout) headView
                .findViewById(A.Y("R.id.sape_booth_details_ratelayout"));
        baseInfoLayout = (LinearLayout) headView
                .findViewById(A.Y("R.id.sape_booth_details_headmainlayout"));
        boothIcon = (SpotliveImageView) headView
                .findViewById(A.Y("R.id.sape_booth_details_icon"));
        boothName = (TextView) headView
                .findViewById(A.Y("R.id.sape_booth_details_name"));
        iconNum = (TextView) headView
                .findViewById(A.Y("R.id.sape_booth_details_icon_num"));
        service_area = (TextView) headView
                .findViewById(A.Y("R.id.sape_booth_service_value"));
        appointProductLayout = (LinearLayout) headView
                .findViewById(A.Y("R.id.sape_booth_appoint_product_layout"));
        // Stays hidden until runOnSapeBoothDetails finds an appointment product in the first
        // batch.
        hideAppointLayout();

        appointProductLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // appointProduct is still null if no batch has arrived yet or the first one had no
                // product with spot layout 74.
                if (appointProduct != null)
                    appointProduct
                            .showProductDetailsBySpotlayout(context);
            }
        });

        baseInfoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tempBooth != null) {
                    AyDialog.showSimpleMsgOnlyOk(context, "商家简介",
                            tempBooth.getDescription(), null);
                }
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tempBooth != null)
                    RateTools.evaluation(context, tempBooth, true, null);
            }
        });

        // Header text is filled once, when the header is built; if tempBooth is null the views
        // keep their layout defaults.
        if (tempBooth != null) {
            MerchantsImage.showPimgthumb(tempBooth.getFirstImg(), boothIcon);
            int picNum = tempBooth.getImages().size();
            // A booth with 3 images shows "3张图片".
            iconNum.setText(String.valueOf(picNum) + "张图片");
            boothName.setText(tempBooth.getName());
            try {
                // The service-area entry holds a JSON string that has to be parsed a second time;
                // its "value" field is the text displayed.
                JSONObject json = tempBooth.getPropertiesByCode();
                // 获取到服务区域的内容
                if (json
                        .has(SapeReleaseBoothModule.booth_service_area_key)) {
                    JSONObject serviceAreaJson = new JSONObject(
                            json.getString(SapeReleaseBoothModule.booth_service_area_key));
                    if (serviceAreaJson.has("value")) {
                        service_area.setText(serviceAreaJson.getString("value"));
                    }
                }
            } catch (Exception e) {
                // malformed properties leave the service area empty
            }
        }

        boothIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Drops rapid repeat taps before opening the picture viewer at the first image.
                if (!AvoidDoubleClick.clickAble())
                    return;
                if (tempBooth != null)
                    MousekeTools.showBigPicture(tempBooth.getImages(), 0);
            }
        });
    }

    private void initRefreshListView() {
        refreshLayout = (PullToRefreshLayout) View.inflate(context,
                A.Y("R.layout.personal_space"), null);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // currentState records what triggered the fetch, 2 for load-more and 1 for
                // pull-to-refresh, and both paths then share getProducts, passing the layout
                // along.
                currentState = 2;
                getProducts(true, pullToRefreshLayout);
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                currentState = 1;
                getProducts(true, pullToRefreshLayout);
            }
        });
        pullableListView = (PullableListView) findViewById(refreshLayout,
                A.Y("R.id.personal_space_listview"));
        pullableListView.setDividerHeight(1);
        pullableListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // position also counts header rows, so with the one header a tap at
                        // position 1 maps to adapter item 0.
                        int actulPosition = position
                                - pullableListView.getHeaderViewsCount();
                        MerchantsProduct product = (MerchantsProduct) productAdapter
                                .getItem(actulPosition);
                        product.showProductDetailsBySpotlayout(context);
                    }
                });
    }

    private void showAppointLayout() {
        if (appointProductLayout != null)
            appointProductLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initMainLayout() {
        // Order matters: the header reads tempBooth and must exist before addHeaderView,
        // pullableListView only exists after initRefreshListView, and the header is attached
        // before setAdapter.
        getBoothCatesProducts();
        initListViewHeadLayout();
        initRefreshListView();
        // Passing false makes the header non-selectable, so item clicks reach the listener only
        // for product rows.
        pullableListView.addHeaderView(headView, null, false);

        currentLayout.addView(refreshLayout, params);

        productAdapter = new MMMerchantsProductAdapter(showProducts);
        pullableListView.setAdapter(productAdapter);
    }

    /**
     * Receives each product batch and changes the passed list in place.
     */
    @Override
    protected void runOnSapeBoothDetails(List<MerchantsProduct> products) {
        if (!firstGetProduct) {
            firstGetProduct = true;

            // An appointProduct that is already set is kept; otherwise the first product with spot
            // layout 74 in the batch is taken.
            if (appointProduct == null) {
                for (MerchantsProduct product : products) {
                    if (product.getSpotLayout() == 74) {
                        appointProduct = product;
                        break;
                    }
                }
            }

            if (appointProduct != null) {
                showAppointLayout();
            } else {
                hideAppointLayout();
            }
        }
        // Runs on every batch, not only the first, so later pages never list the appointment
        // product either.
        clearAppointProduct(products);
    }

}
