/*
 * Fetches products page by page for the current category filter and sort order, and shows them
 * under a header table naming the top product and up to two related models. Each successful
 * response goes through notifySuccessResult before updateHeadView, which reads the first entry of
 * the merged showList. The header views exist only after initCustomHeadView has run. setAndStart
 * passes showList to the adapter and then starts the first load.
 */
package com.dalrator.sdk.ui.module.base.refreshlist;

import android.content.Context;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.adapter.ProductItemByLevelAdapter;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListViewModule extends ListViewModule {

    public ProductListViewModule(Context context) {
        super(context);
    }

    @Override
    public void getData(boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
        getProducts(hideDialog, pullToRefreshLayout);
    }

    public void getProducts(final boolean hideDialog,
            final PullToRefreshLayout pullToRefreshLayout) {
        // The request carries the category filter, the sort key and the page chosen by
        // getCurrentPage.
        Task_Body_JsonEntity commonTask = new Task_Body_JsonEntity(context);
        commonTask.setRequestUrl(DalratorConfSetting.serverUrl_isupdate,
                TaskJsonBody.json_GetProductWithCategoryIds(getFilter(true),
                        getSortWith(), getCurrentPage()));
        commonTask.hideDialog(hideDialog);
        commonTask.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String json) {
                // The list starts empty, so a body that is not JSON, lacks options or fails to
                // parse counts as an empty page and ends paging.
                List<MerchantsProduct> merchantsProductList = new ArrayList<MerchantsProduct>();
                try {
                    if (MousekeTools.isJsonString(json)) {
                        JSONObject jsonObj = new JSONObject(json);
                        if (jsonObj.has("options")) {
                            merchantsProductList = MerchantsProduct
                                    .getMerchantsProductsFromStr(jsonObj.getString("options"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                notifySuccessResult(merchantsProductList);
                // This runs after notifySuccessResult, so the header reflects the merged list
                // rather than only this page.
                updateHeadView();
                afterOperationList(pullToRefreshLayout);
            }

            @Override
            public void onFailed(String message) {
                notifyFailedResult();
                afterOperationList(pullToRefreshLayout);
            }
        });
        commonTask.executeFirst(taskTag);
    }

    /**
     * Null until initHeadView fills them through initCustomHeadView; updateHeadView uses them
     * without checks.
     */
    TableLayout headView;
    TextView kind_main;
    TextView kind_1;
    TextView kind_2;
    TextView size;

    private void initHeadView() {
        headView = (TableLayout) android.view.View.inflate(context,
                A.Y("R.layout.product_by_level"), null);
        size = (TextView) headView.findViewById(A.Y("R.id.p_by_level_size"));
        kind_main = (TextView) headView.findViewById(A.Y("R.id.p_by_level_kind_main"));
        kind_1 = (TextView) headView.findViewById(A.Y("R.id.p_by_level_kind_1"));
        kind_2 = (TextView) headView.findViewById(A.Y("R.id.p_by_level_kind_2"));
    }

    final void updateHeadView() {
        // With an empty list the header is left as it was.
        if (showList.size() > 0) {
            size.setText("规格");
            // 取最上面产品的分级属性
            MerchantsProduct upProduct = (MerchantsProduct) showList.get(0);
            kind_main.setText(upProduct.MODEL);
            MerchantsProduct relatedProduct_1 = null;
            MerchantsProduct relatedProduct_2 = null;
            List relatedProductSet = upProduct.getRelatedProductSet();
            if (relatedProductSet != null) {
                // REAL_RELATED holds comma-separated related models; full-width commas become
                // ASCII ones before splitting, so "A，B" gives ["A", "B"].
                String REAL_RELATED = upProduct.REAL_RELATED;
                if (!REAL_RELATED.equals("")) {
                    String models = REAL_RELATED.replaceAll("，", ",");
                    String[] split = models.split(",");
                    int length = split.length;
                    // Each related product is matched by MODEL against the first one or two names,
                    // and names after the second are ignored. With a single name, only kind_1 can
                    // be filled. A later match overwrites an earlier one.
                    for (Iterator it2 = relatedProductSet.iterator(); it2.hasNext();) {
                        MerchantsProduct _pro = (MerchantsProduct) it2.next();
                        if (length == 1) {
                            if (_pro.MODEL.equals(split[0])) {
                                relatedProduct_1 = _pro;
                            }
                        } else if (length >= 2) {
                            if (_pro.MODEL.equals(split[0])) {
                                relatedProduct_1 = _pro;
                            } else if (_pro.MODEL.equals(split[1])) {
                                relatedProduct_2 = _pro;
                            }
                        }

                    }
                }
            }
            // A slot with no match keeps whatever text it already had.
            if (relatedProduct_1 != null) {
                kind_1.setText(relatedProduct_1.MODEL);
            }
            if (relatedProduct_2 != null) {
                kind_2.setText(relatedProduct_2.MODEL);
            }

        }

    }

    @Override
    public android.view.View initCustomHeadView() {
        initHeadView();
        return headView;
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        // Slide, background and share-box settings are applied before the parent start.
        showSlide(true);
        canAddBg(true);
        syncShareBoxData(false);

        super.setAndStart(ayTransaction);

        setListAdapter(new ProductItemByLevelAdapter(showList));
        // Initial load, with the dialog shown and no layout to finish.
        getProducts(false, null);
    }

}
