package com.dalrator.sdk.tools.merchants;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;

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
	private String boothName;
	private double taxRate;
	private String endOfTime;
	private List<MerchantsImage> productImgs;
	private MerchantsInventory inventory;
	/**
	 * The variant an order line names; null for a product of the catalog.
	 */
	public MerchantsAttributes valueSet;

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
		p.boothName = o.optString("boothName");
		p.taxRate = o.optDouble("taxRate", 0);
		p.endOfTime = o.optString("endOfTime");
		p.productImgs = MerchantsImage.getMerchantsImages(o.optJSONArray("images"));
		p.inventory = MerchantsInventory.getMerchantsInventory(o.optJSONObject("inventory"));
		p.valueSet = MerchantsAttributes.getMerchantsAttributes(o.optJSONObject("valueSet"));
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

	/**
	 * BaseProductSearchModule's form; no caller shows what the flag changes, so it reads the same.
	 */
	public static List getMerchantsProductsFromStr(String json, boolean flag) {
		return getMerchantsProductsFromStr(json);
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

	/**
	 * Fetches the product by its id and opens its page; nothing opens when it is not found.
	 */
	public static void showProductDetailsById(final Context context, String id) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(DalratorConfSetting.serverUrl_isupdate, TaskJsonBody.json_GetProductDetailsById(id));
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String content) {
				List products = new ArrayList();
				try {
					products = getMerchantsProductsFromStr(new JSONObject(content).optString("options"));
				} catch (Exception e) {
				}
				if (products.size() > 0)
					showProductDetails(context, (MerchantsProduct) products.get(0));
			}

			@Override
			public void onFailed(String content) {
			}
		});
		task.execute();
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

	public String getBoothName() {
		return boothName;
	}

	/**
	 * The part of the price taken as tax, e.g. 0.119.
	 */
	public double getTaxRate() {
		return taxRate;
	}

	/**
	 * When a timed sale of the product ends, in seconds; empty when it has none.
	 */
	public String getEndOfTime() {
		return endOfTime;
	}

	public List<MerchantsImage> getProductImgs() {
		return productImgs;
	}

	public MerchantsImage getProductImg() {
		return getFirstImg();
	}

	public MerchantsInventory getInventory() {
		return inventory;
	}

	public MerchantsImage getFirstImg() {
		return productImgs.isEmpty() ? null : productImgs.get(0);
	}
}
