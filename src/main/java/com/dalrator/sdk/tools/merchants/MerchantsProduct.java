package com.dalrator.sdk.tools.merchants;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A product as the server sends it: name, prices, pictures, its booth and its description.
 */
public class MerchantsProduct {

	/**
	 * The product page's type code.
	 */
	public static final int product_details_type = 100104;

	private long id;
	private String name;
	private String description;
	private String shortDescription;
	private MerchantsPricing pricing;
	private double sellPrice;
	private double showPrice;
	private long cloudBoothId;
	private List<MerchantsImage> productImgs;

	/**
	 * Null when the object holds no product id.
	 */
	public static MerchantsProduct getMerchantsProduct(JSONObject o) {
		if (o == null || !o.has("id"))
			return null;
		MerchantsProduct p = new MerchantsProduct();
		p.id = o.optLong("id");
		p.name = o.optString("name");
		p.description = o.optString("description");
		p.shortDescription = o.optString("shortDescription");
		p.pricing = MerchantsPricing.getMerchantsPricing(o.optJSONObject("pricing"));
		p.sellPrice = o.optDouble("sellPrice", 0);
		p.showPrice = o.optDouble("showPrice", 0);
		p.cloudBoothId = o.optLong("cloudBoothId");
		p.productImgs = MerchantsImage.getMerchantsImages(o.optJSONArray("images"));
		return p;
	}

	static List<MerchantsProduct> getMerchantsProducts(JSONArray array) {
		List<MerchantsProduct> list = new ArrayList<MerchantsProduct>();
		for (int i = 0; array != null && i < array.length(); i++) {
			MerchantsProduct p = getMerchantsProduct(array.optJSONObject(i));
			if (p != null)
				list.add(p);
		}
		return list;
	}

	/**
	 * The products of a JSON array text; an empty list when the text is no array.
	 */
	public static List getMerchantsProductsFromStr(String json) {
		try {
			return getMerchantsProducts(new JSONArray(json));
		} catch (Exception e) {
			return new ArrayList();
		}
	}

	public static List getMerchantsProductsFromJsonArray(String json) {
		return getMerchantsProductsFromStr(json);
	}

	/**
	 * Opens the product page with this product.
	 */
	public static void showProductDetails(Context context, MerchantsProduct product) {
		BaseProductDetailsModule.currentProduct = product;
		MousekeTools.displayNextUi(null, null, product_details_type, "", null, SpotLiveEngine.userInfo, context);
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public MerchantsPricing getPricing() {
		return pricing;
	}

	public double getSellPrice() {
		return sellPrice;
	}

	public double getShowPrice() {
		return showPrice;
	}

	public long getCloudBoothId() {
		return cloudBoothId;
	}

	public List<MerchantsImage> getProductImgs() {
		return productImgs;
	}

	public MerchantsImage getFirstImg() {
		return productImgs.isEmpty() ? null : productImgs.get(0);
	}
}
