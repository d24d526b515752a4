/*
 * Turns a JSON object keyed by booth id into a list of OrderByBooth, each holding that booth's
 * products. The one-argument form builds each product from the JSON embedded in the value; the
 * two-argument form instead matches the values against products already held by an OrderDirectory.
 * Both return an empty list for non-JSON input and, on a JSONException, the booths built before
 * the error.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.order.OrderDirectory;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderByBooth implements Serializable {
    private static final long serialVersionUID = 1L;
    public int boothId;
    /**
     * Raw list of MerchantsProduct; the directory-based parser leaves it null when it has no
     * products to match against.
     */
    public List boothProducts;

    public static List getOrderByBooths(String byBooths) {
        List orderByBooths = new ArrayList();
        if (MousekeTools.isJsonString(byBooths)) {
            try {
                JSONObject jsonObject = new JSONObject(byBooths);
                Iterator boothKeys = jsonObject.keys();
                while (boothKeys.hasNext()) {
                    OrderByBooth dbByBooth = new OrderByBooth();
                    String boothIdStr = (String) boothKeys.next();
                    // Keys must be numeric; parseInt throws NumberFormatException, which the
                    // JSONException catch does not handle, so it reaches the caller.
                    dbByBooth.boothId = Integer.parseInt(boothIdStr);
                    // The value is read as a string and parsed again, so an inner object keyed by
                    // anything holds one product JSON per entry.
                    JSONObject jsonProducts = new JSONObject(jsonObject.getString(boothIdStr));
                    List products = new ArrayList();
                    Iterator boothProductKeys = jsonProducts.keys();
                    while (boothProductKeys.hasNext()) {
                        String productStr = (String) boothProductKeys.next();
                        products.add(MerchantsProduct.getMerchantsProduct((new JSONObject(
                                jsonProducts.getString(productStr)))));
                    }
                    dbByBooth.boothProducts = products;
                    orderByBooths.add(dbByBooth);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return orderByBooths;
    }

    public static List getOrderByBooths(String byBooths, OrderDirectory orderDirectory) {
        List orderByBooths = new ArrayList();
        if (MousekeTools.isJsonString(byBooths)) {
            try {
                JSONObject jsonObject = new JSONObject(byBooths);
                Iterator boothKeys = jsonObject.keys();
                while (boothKeys.hasNext()) {
                    OrderByBooth dbByBooth = new OrderByBooth();
                    String boothIdStr = (String) boothKeys.next();
                    dbByBooth.boothId = Integer.parseInt(boothIdStr);
                    // Without a directory product list, the booth is still added with its id but
                    // with boothProducts null.
                    if (null != orderDirectory && null != orderDirectory.getProduct()) {
                        JSONObject jsonProducts = new JSONObject(jsonObject.getString(boothIdStr));
                        List products = new ArrayList();
                        Iterator boothProductKeys = jsonProducts.keys();
                        while (boothProductKeys.hasNext()) {
                            String productStr = (String) boothProductKeys.next();
                            List proList = orderDirectory.getProduct();
                            Iterator iterator = proList.iterator();
                            while (iterator.hasNext()) {
                                MerchantsProduct product = (MerchantsProduct) iterator.next();
                                // Each inner value is treated as a product id and compared as a
                                // string with every directory product, so {"3":{"a":"17"}} gives
                                // booth 3 with the directory product whose id is 17. Duplicate ids
                                // in the directory add each match.
                                if (String.valueOf(product.getId()).equals(jsonProducts.getString(productStr))) {
                                    products.add(product);
                                }
                            }
                        }
                        dbByBooth.boothProducts = products;
                    }
                    orderByBooths.add(dbByBooth);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AyLog.d("byBooths", "byBooths => " + orderByBooths.size());
        }
        return orderByBooths;
    }
}
