/*
 * Shows one merchant booth's details and its products. The booth comes in through the static
 * fields, which setAndStart moves into instance fields and clears. If only an id was handed over,
 * getBooth fetches the booth from the server, and the subclass's initMainLayout runs only once a
 * booth object exists. getBoothCatesProducts loads the booth's categories into cates before
 * requesting products, and resetCategoryIds turns them into the categoryIds string the product
 * query uses. notifyAdapter pushes showProducts into productAdapter.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsCategory;
import com.dalrator.sdk.ui.module.base.adapters.BaseProductAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseBoothDetailsWithProductsModule extends BaseCategoryProductModule {

    public BaseBoothDetailsWithProductsModule(Context con) {
        super(con);
    }

    /**
     * Static hand-off set by the code that opens this module; initTempFromStatic reads it once at
     * start and clears it.
     */
    public static String boothId;
    public static Merchants currentBooth;
    protected String tempBoothId;
    public Merchants tempBooth;
    private boolean getCategorys = true;

    List cates;
    public BaseProductAdapter productAdapter;

    protected abstract void initMainLayout();

    /**
     * Nulling the statics after copying keeps a later instance of this module from picking up the
     * same booth when nothing new was handed over.
     */
    private void initTempFromStatic() {
        tempBooth = currentBooth;
        tempBoothId = boothId;

        currentBooth = null;
        boothId = null;
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        super.setAndStart(transaction);

        setTitle("商家详情");
        initTempFromStatic();
        neverShowNoDataLayout(true);
        // Without a booth object, the booth is fetched by tempBoothId, which is null if neither
        // static was set. With an object, its own id replaces any static id.
        if (tempBooth == null) {
            getBooth();
        } else {
            tempBoothId = tempBooth.getId();
            initMainLayout();
        }
    }

    @Override
    public void resetCategoryIds() {
        if (!getCategorys) {
            List categories = tempBooth.getCategories();
            if (categories.size() > 0) {
                MerchantsCategory merchantsCategory = (MerchantsCategory) categories
                        .get(0);
                String id = merchantsCategory.getId();
                categoryIds = "[" + id + "]";
                return;
            }
        }
        // Example: cates with ids 3, 7 and 9 gives "[3,7,9]", and a single id 5 gives "[5]". A
        // null or empty cates leaves categoryIds unchanged.
        if (cates != null) {
            int size = cates.size();
            if (size == 0)
                return;

            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < size; i++) {
                MerchantsCategory cate = (MerchantsCategory) cates.get(i);
                String id = cate.getId();
                if (i == 0) {
                    buffer.append('[');
                    buffer.append(id);
                } else
                    buffer.append(',').append(id);
                if (i == size - 1)
                    buffer.append(']');
            }
            categoryIds = buffer.toString();
        }
    }

    /**
     * Takes the first merchant of the "options" array as tempBooth, then builds the layout. A
     * failed request, a parse error, a missing key or an empty array is ignored and leaves the
     * layout unbuilt.
     */
    protected void getBooth() {
        Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(context);
        JSONObject json_GetBoothDetailsById = TaskJsonBody.json_GetBoothDetailsById(tempBoothId, "booths");
        task_Body_JsonEntity.setRequestUrl(DalratorConfSetting.serverUrl_isupdate, json_GetBoothDetailsById);
        task_Body_JsonEntity.hideDialog(false);

        task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("options")) {
                        List merchantsFromJsonArray = Merchants.getMerchantsFromJsonArray(jsonObject.getString("options"));
                        if (merchantsFromJsonArray != null && merchantsFromJsonArray.size() > 0) {
                            tempBooth = (Merchants) merchantsFromJsonArray.get(0);
                            initMainLayout();
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailed(String result) {
            }
        });
        task_Body_JsonEntity.executeFirst(taskTag);
    }

    /**
     * On success, products are requested even when "option9" is absent, and cates then keeps its
     * earlier value. On failure, no product request follows.
     */
    protected void getBoothCatesProducts() {
        if (!getCategorys) {
            getProducts(true, null);
        } else {
            Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(context);
            // Example: tempBoothId 42 gives "boothIds=[42]".
            String boothIds = "boothIds=[" + tempBoothId + "]";
            JSONObject json_GetCateNamesWithBoothIdAndCateId = TaskJsonBody.json_GetCateNamesWithBoothIdAndCateId(boothIds, 1);

            task_Body_JsonEntity.hideDialog(false);
            task_Body_JsonEntity.setRequestUrl(DalratorConfSetting.serverUrl_isupdate, json_GetCateNamesWithBoothIdAndCateId);
            task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("option9")) {
                            String string = jsonObject.getString("option9");
                            cates = MerchantsCategory.getMerchantsCategoriesFromJsonArray(string);
                        }
                        getProducts(true, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String result) {
                }
            });
            task_Body_JsonEntity.execute();
        }
    }

    /**
     * productAdapter must be assigned by the subclass before products arrive, or this call throws
     * on null.
     */
    @Override
    public void notifyAdapter() {
        productAdapter.setProducts(showProducts);
        productAdapter.notifyDataSetChanged();
    }

}
