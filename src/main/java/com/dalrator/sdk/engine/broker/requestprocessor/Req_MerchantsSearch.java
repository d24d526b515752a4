/*
 * Builds the JSON body of a merchant search POST, then hands the request to the parent header
 * builder. The three constructors each set up one kind of search: booths up to a priority,
 * categories by keywords, or related entries by id and tag sets. processHttpParams reads the last
 * known location at call time, adds only the fields the chosen constructor set, and writes the
 * result as a UTF-8 string entity.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AyLog;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class Req_MerchantsSearch extends Req_DefaultHeader implements HttpParamsBuilderInterface {

    String keyWords;

    String type;

    int radius = 100000;
    int maxPriority = 0;
    String latitude;
    String longitude;
    String onlyHighlySuggested = "1";
    String assetKind;
    private static final String assetKind_category = "category";
    private static final String assetKind_booth = "booth";
    int returnBooth = 0;
    public static final int returnBooth_no = 0;
    public static final int returnBooth_yes = 1;
    Long itemId;

    public static final String type_location = "location";
    public static final String type_list = "list";

	public static final String type_proximity = "proximity";

	int page = 0;

	public void setRadiusAndPage(int radius, int page) {
		this.radius = radius;
		this.page = page;
	}

	String idSet;
	String tagSet;
	String relation;

    /**
     * Booth search: returnBooth stays 0 and is still sent, while keyWords stays null, so no
     * keywords key goes out.
     */
    public Req_MerchantsSearch(int maxPriority, String type) {
        this.maxPriority = maxPriority;
        this.type = type;
        this.assetKind = assetKind_booth;
        this.onlyHighlySuggested = "1";
    }

    public Req_MerchantsSearch(String keyWords, String type, int returnBooth) {
        this.keyWords = keyWords;
        this.type = type;
        this.assetKind = assetKind_category;
        this.returnBooth = returnBooth;
        this.onlyHighlySuggested = "1";
    }

    @Override
    public void processHttpParams(HttpPost httpPost, Long itemId) {
        if (SpotLiveEngine.instance.readLastKnownLocation() != null) {
            latitude = SpotLiveEngine.instance.readLastKnownLocation().getLatitude();
            longitude = SpotLiveEngine.instance.readLastKnownLocation().getLongitude();
        } else {
            latitude = null;
            longitude = null;
        }
        JSONObject o = new JSONObject();
        try {
            AyLog.d("Req_MerchantsSearch", latitude);
            AyLog.d("Req_MerchantsSearch", longitude);
			if (idSet != null) {
				o.put("idSet", idSet);
			}
			if (relation != null) {
				o.put("relation", relation);
			}
			if (tagSet != null) {
				o.put("tagSet", tagSet);
			}
			// -1 is set only by the id/tag-set constructor, so that search omits returnBooth while
			// the other two always send 0 or 1.
			if (returnBooth != -1) {
				o.put("returnBooth", returnBooth);
			}

			o.put("type", type);
            // With no known location both are null, and org.json's put with a null value leaves
            // the key out.
            o.put("latitude", latitude);
            o.put("longitude", longitude);
            // For these two app variants the radius is multiplied by fifty before sending: the
            // default 100000 goes out as 5000000.
            if (CurrentApp.currentAppIsMeimei() || CurrentApp.currentAppIsMiaomu())
                radius = radius * 50;
            o.put("radius", radius);
            o.put("assetKind", assetKind);

            if (keyWords != null) {
                o.put("keywords", keyWords);
            }
            // Zero, the default, means no priority limit is sent; page follows the same rule, so
            // page 0 is never sent.
            if(maxPriority > 0)
            o.put("maxPriority", maxPriority);
            if (page > 0)
                o.put("page", page);
			HttpEntity en = new StringEntity(o.toString(), HTTP.UTF_8);
			httpPost.setEntity(en);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.processHttpParams(httpPost, itemId);
    }

	/**
	 * Asks for the entries related to the given id and tag sets, with relation fixed to "up";
	 * assetKind stays null and so is left out of the body.
	 */
	public Req_MerchantsSearch(String idSet, String tagSet, String type) {
		this.idSet = idSet;
		this.tagSet = tagSet;
		this.type = type;
		this.returnBooth = -1;
		this.relation = "up";
	}
}
