/*
 * Turns a JSON object keyed by product id into a list of OrderByProduct, each carrying the
 * product's booth and category. The one-argument form builds Merchants and MerchantsCategory from
 * the nested JSON; the two-argument form reads only their "id" and picks the matching object from
 * an OrderDirectory. Non-JSON input gives an empty list, and a JSONException returns the entries
 * built before it.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.order.OrderDirectory;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderByProduct implements Serializable {

    private static final long serialVersionUID = 1L;
    public int productId;
    /**
     * Null when the entry has no "cloudBooth" key or, in the directory form, no booth in the
     * directory matches its id.
     */
    public Merchants cloudBooth;
    public MerchantsCategory cloudCategory;

    public static List getOrderByProducts(String byProducts) {
        List orderByProducts = new ArrayList();
        if (MousekeTools.isJsonString(byProducts)) {
            try {
                JSONObject jsonObject = new JSONObject(byProducts);
                Iterator productsKeys = jsonObject.keys();
                while (productsKeys.hasNext()) {
                    OrderByProduct dbByProduct = new OrderByProduct();
                    String productIdStr = (String) productsKeys.next();
                    // A non-numeric key throws NumberFormatException, which escapes the
                    // JSONException catch.
                    dbByProduct.productId = Integer.parseInt(productIdStr);
                    // Each value must be a JSON object; any other type throws JSONException and
                    // ends the parse with a partial list.
                    JSONObject jsonByProduct = jsonObject.getJSONObject(productIdStr);
                    if (jsonByProduct.has("cloudBooth")) {
                        String boothStr = jsonByProduct.getString("cloudBooth");
                        dbByProduct.cloudBooth = Merchants.getMerchants((new JSONObject(boothStr)));
                    }
                    if (jsonByProduct.has("cloudCategory")) {
                        String categoryStr = jsonByProduct.getString("cloudCategory");
                        dbByProduct.cloudCategory = MerchantsCategory
                                .getMerchantsCategory((new JSONObject(categoryStr)));
                    }
                    orderByProducts.add(dbByProduct);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return orderByProducts;
    }

    public static List getOrderByProducts(String byProducts, OrderDirectory orderDirectory) {
        List orderByProducts = new ArrayList();
        if (MousekeTools.isJsonString(byProducts)) {
            try {
                JSONObject jsonObject = new JSONObject(byProducts);
                Iterator productsKeys = jsonObject.keys();
                while (productsKeys.hasNext()) {
                    OrderByProduct dbByProduct = new OrderByProduct();
                    String productIdStr = (String) productsKeys.next();
                    dbByProduct.productId = Integer.parseInt(productIdStr);
                    JSONObject jsonByProduct = jsonObject.getJSONObject(productIdStr);
                    if (jsonByProduct.has("cloudBooth")) {
                        // Unlike the one-argument form, getJSONObject requires a nested object
                        // here; a string value throws JSONException.
                        JSONObject boothJson = jsonByProduct.getJSONObject("cloudBooth");
                        if (boothJson.has("id")) {
                            String bId = boothJson.getString("id");
                            // The directory must be non-null, with booth and category lists,
                            // whenever these keys are present, because neither is null-checked
                            // before iterating.
                            List bList = orderDirectory.getBooth();
                            Iterator iterator = bList.iterator();
                            while (iterator.hasNext()) {
                                Merchants merchants = (Merchants) iterator.next();
                                // The first booth whose id equals the id read as a string wins,
                                // and break stops the scan so later duplicates are ignored.
                                if (merchants.getId().equals(bId)) {
                                    dbByProduct.cloudBooth = merchants;
                                    break;
                                }
                            }
                        }

                    }
                    if (jsonByProduct.has("cloudCategory")) {
                        JSONObject categoryObject = jsonByProduct.getJSONObject("cloudCategory");
                        if (categoryObject.has("id")) {
                            String bId = categoryObject.getString("id");
                            List bList = orderDirectory.getCategory();
                            Iterator iterator = bList.iterator();
                            while (iterator.hasNext()) {
                                MerchantsCategory category = (MerchantsCategory) iterator.next();
                                // Same first-match rule for categories; with no match the field
                                // stays null and the product is still added.
                                if (category.getId().equals(bId)) {
                                    dbByProduct.cloudCategory = category;
                                    break;
                                }
                            }
                        }

                    }

                    orderByProducts.add(dbByProduct);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return orderByProducts;
    }

}
