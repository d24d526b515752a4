/*
 * Turns an order-directory JSON object into three lists: booths, categories and products. The
 * static factory getOrderDirectory reads each optional section and converts every entry into a
 * model object using that model's own factory. It then stores each finished list through a setter,
 * and callers read the lists back through the getters. A section that is missing from the input
 * leaves its list null, not empty.
 */
package com.dalrator.sdk.order;

import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsCategory;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDirectory {

    /**
     * Raw lists filled by getOrderDirectory: product holds MerchantsProduct entries, booth holds
     * Merchants and category holds MerchantsCategory.
     */
    List product;
    List booth;
    List category;

    /**
     * Returns null only for null input. If a JSONException occurs, the directory is still
     * returned: sections finished before the error keep their lists, and the section that failed
     * stays null because its setter runs only after its loop completes.
     */
    public static OrderDirectory getOrderDirectory(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        OrderDirectory orderDirectory = new OrderDirectory();
        try {
            // Each section is a JSON object whose keys are ignored. Only the object value under
            // each key becomes a list entry, so {"a":{..},"b":{..}} yields two booths.
            if (jsonObject.has("booth")) {
                JSONObject jsonObject2 = jsonObject.getJSONObject("booth");
                List boothList = new ArrayList();
                Iterator keys = jsonObject2.keys();
                while (keys.hasNext()) {
                    boothList.add(Merchants.getMerchants(jsonObject2.getJSONObject((String) keys.next())));
                }
                orderDirectory.setBooth(boothList);
            }
            if (jsonObject.has("category")) {
                JSONObject jsonObject2 = jsonObject.getJSONObject("category");
                List categoryList = new ArrayList();
                Iterator keys = jsonObject2.keys();
                while (keys.hasNext()) {
                    categoryList.add(MerchantsCategory.getMerchantsCategory(jsonObject2
                            .getJSONObject((String) keys.next())));
                }
                orderDirectory.setCategory(categoryList);
            }
            if (jsonObject.has("product")) {
                JSONObject jsonObject2 = jsonObject.getJSONObject("product");
                List productList = new ArrayList();
                Iterator keys = jsonObject2.keys();
                while (keys.hasNext()) {
                    productList.add(MerchantsProduct.getMerchantsProduct(jsonObject2
                            .getJSONObject((String) keys.next())));
                }
                orderDirectory.setProduct(productList);
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return orderDirectory;
    }

    public List getBooth() {
        return booth;
    }

    public List getCategory() {
        return category;
    }

    public List getProduct() {
        return product;
    }

    public void setBooth(List booth) {
        this.booth = booth;
    }

    public void setCategory(List category) {
        this.category = category;
    }

    public void setProduct(List product) {
        this.product = product;
    }
}
