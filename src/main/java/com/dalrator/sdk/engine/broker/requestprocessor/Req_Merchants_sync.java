/*
 * Builds the JSON body of a merchant data sync POST; its operation code (4 to 7) selects merchant,
 * category-name, category or product data. One constructor pages by page number and the other by
 * offset id, and each leaves the other paging field at -1, so it is never sent. processHttpParams
 * reads the location at call time, writes a UTF-8 string entity and then hands the request to the
 * parent header builder.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.handler.GpsLocation;
import com.dalrator.sdk.tools.AyLog;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class Req_Merchants_sync extends Req_DefaultHeader implements HttpParamsBuilderInterface {

    int operation;
    /**
     * Always sent as "0"; no constructor or setter in this class changes it.
     */
    String modifdatetime = "0";
    String parentId;
    String filter;
    String latitude;
    String longitude;
    int offsetId = offsetId_default;
    int page = -1;

    public static final int operation_getMerchantData = 4;
    public static final int operation_getCategorysNames = 5;
    public static final int operation_getCategoryData = 6;
    public static final int operation_getProductData = 7;

    public static final int offsetId_default = -1;

    public Req_Merchants_sync(int operation, int page, String parentId, String filter) {
        this.operation = operation;
        this.parentId = parentId;
        // operation_getCategorysNames always sends this fixed parentId, whatever was passed in.
        if (operation == operation_getCategorysNames) {
            this.parentId = "12345";
        }
        this.filter = filter;
        this.page = page;
    }

  
    public Req_Merchants_sync(int operation, String parentId, String filter,
                              int offsetID) {
        this.operation = operation;
        this.parentId = parentId;
        // Same fixed parentId as in the first constructor.
        if (operation == operation_getCategorysNames) {
            this.parentId = "12345";
        }
        this.filter = filter;
        this.offsetId = offsetID;
    }

    @Override
    public void processHttpParams(HttpPost httpPost, Long itemId) {
        // A device with no known position sends none.
        GpsLocation last = SpotLiveEngine.instance.readLastKnownLocation();
        if (last != null) {
            latitude = last.getLatitude();
            longitude = last.getLongitude();
        }
        JSONObject o = new JSONObject();
        try {
            // Product data requests carry no coordinates; every other operation sends them, and
            // null values are left out.
            if (operation != operation_getProductData) {

                o.put("latitude", latitude);
                o.put("longitude", longitude);
            }
            o.put("operation", operation);
            if (parentId != null) {
                o.put("parentId", parentId);
            }
            o.put("modifdatetime", modifdatetime);
            if (filter != null) {
                o.put("filter", filter);
            }
            // Both -1 (unset) and 0 mean no offset; for example, offsetID 25 goes out as
            // "offsetId":25.
            if (offsetId != offsetId_default && offsetId != 0) {
                o.put("offsetId", offsetId);
            }
            if (page != -1 && page != 0) {
                o.put("page", page);
            }
            String rs = o.toString();
            AyLog.d("Req_Merchants_sync", rs);
            HttpEntity en = new StringEntity(rs, HTTP.UTF_8);
            httpPost.setEntity(en);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.processHttpParams(httpPost, itemId);
    }
}
