/*
 * Holds a booth parsed from the server's JSON and offers list operations and navigation on it.
 * getMerchants fills every field from one object or from an array text; the nested lists come from
 * the MerchantsImage, MerchantsAddress, MerchantsCategory and MerchantsProduct parsers. Helpers
 * drop expired booths and order booths by priority. showBoothDetails stores the booth in a static
 * field of the chosen page class and then navigates to that page.
 */
package com.dalrator.sdk.tools.merchants;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyLevelViewHandler;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.merchants.BaseBoothDetailsWithProductsModule;
import com.dalrator.sdk.ui.module.chucheng.ChuchengBoothDetailsModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossBoothDetailsModule;
import com.dalrator.sdk.ui.module.qipeibaishitong.QiPeiMerchantModule;
import com.dalrator.sdk.ui.module.yixiang.YXBoothDetailsModule;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A booth (merchant) as the server sends it: name, texts, pictures, addresses, categories, its
 * products and its other attributes.
 */
public class Merchants implements Serializable {

	/**
	 * The booth page's type code.
	 */
	public static final int booth_details_type = 10126;

	/**
	 * The SAPE booth page's type code.
	 */
	public static final int sape_booth_details_type = 100151;

	private String id;
	private String name;
	private String description;
	private String lable;
	private List<MerchantsImage> images;
	// a booth handed to the picture viewer takes its texts and pictures only
	private transient List<MerchantsAddress> addressesList;
	/**
	 * Transient fields come back null after deserialization, so on such a copy getFirstAddress,
	 * getAllProducts, getHotCategory and getFrontProducts throw NullPointerException.
	 */
	private transient List<MerchantsCategory> categories;
	private transient List<MerchantsProduct> allCloudProducts;
	private transient JSONObject otherAttrs;
	private int priority;
	private String metaKeywords;
	private transient JSONArray properties;
	private String htmlPageUID;
	/**
	 * A verified booth (shown with a V), and when its listing ends, in seconds (0: never).
	 */
	private boolean v;
	private long endOfTime;

	public static Merchants getMerchants(JSONObject o) {
		Merchants m = new Merchants();
		// optString turns missing strings into "", missing numbers become 0 and missing flags
		// false; otherAttrs and properties stay null when absent.
		m.id = o.optString("id");
		m.name = o.optString("name");
		m.description = o.optString("description");
		m.lable = o.optString("lable");
		m.images = MerchantsImage.getMerchantsImages(o.optJSONArray("images"));
		// Addresses and categories come back as empty lists when their arrays are missing.
		m.addressesList = MerchantsAddress.getAddresses(o.optJSONArray("addresses"));
		m.categories = MerchantsCategory.getMerchantsCategories(o.optJSONArray("categories"));
		m.allCloudProducts = MerchantsProduct.getMerchantsProducts(o.optJSONArray("cloudProducts"));
		m.otherAttrs = o.optJSONObject("otherAttrs");
		m.priority = o.optInt("priority");
		m.metaKeywords = o.optString("metaKeywords");
		m.properties = o.optJSONArray("properties");
		m.htmlPageUID = o.optString("htmlPageUID");
		m.v = o.optBoolean("v");
		m.endOfTime = o.optLong("endOfTime");
		return m;
	}

	/**
	 * The booths of a JSON array text; an empty list when the text is no array.
	 */
	public static List getMerchants(String json) {
		List<Merchants> list = new ArrayList<Merchants>();
		try {
			JSONArray array = new JSONArray(json);
			// An element that is not an object throws and ends the loop; booths parsed before it
			// are kept.
			for (int i = 0; i < array.length(); i++)
				list.add(getMerchants(array.getJSONObject(i)));
		} catch (Exception e) {
		}
		return list;
	}

	public static Merchants getMerchantsBaseInfo(JSONObject o, boolean isDelete) {
		return getMerchants(o);
	}

	public static List getMerchantsFromJsonArray(String json) {
		return getMerchants(json);
	}

	/**
	 * Opens the booth page with this booth.
	 */
	public static void showBoothDetails(Context context, Merchants merchants) {
		// the Lanzhuanggui, Yixiang and Chucheng apps have booth pages of their own
		Class page = null;
		// The app checks run in this order and the first match wins. The booth goes into that page
		// class's static currentBooth before the transaction is made.
		if (CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_booth()) {
			LazyBossBoothDetailsModule.currentBooth = merchants;
			page = LazyBossBoothDetailsModule.class;
		} else if (CurrentApp.currentAppIsYixiang()) {
			BaseBoothDetailsWithProductsModule.currentBooth = merchants;
			page = YXBoothDetailsModule.class;
		} else if (CurrentApp.currentAppIsChuchengzhuangyuan() || CurrentApp.currentAppIsChuchengzhuangyuan_booth()) {
			ChuchengBoothDetailsModule.currentBooth = merchants;
			page = ChuchengBoothDetailsModule.class;
		}
		if (page != null) {
			AyTransaction next = new AyTransaction(null, null);
			next.setWindow_0(page);
			AyLevelViewHandler.getInstance().transactConcreteModel(context, next);
			return;
		}
		// Apps that match none of the checks use the booth page with type code booth_details_type,
		// receiving the booth through QiPeiMerchantModule.merchantsFromTop.
		QiPeiMerchantModule.merchantsFromTop = merchants;
		MousekeTools.displayNextUi(null, null, booth_details_type, "", null, SpotLiveEngine.userInfo, context);
	}

	public void showBoothDetailsBySpotlayout(Context context) {
		// SAPE apps use their own page type with BaseBoothDetailsWithProductsModule.currentBooth;
		// other apps take showBoothDetails' path.
		if (CurrentApp.currentAppIsSAPE()) {
			BaseBoothDetailsWithProductsModule.currentBooth = this;
			MousekeTools.displayNextUi(null, null, sape_booth_details_type, "", null, SpotLiveEngine.userInfo, context);
		} else
			showBoothDetails(context, this);
	}

	public boolean hasV() {
		return v;
	}

	/**
	 * The booths whose listing has not ended.
	 */
	public static List<Merchants> removeOverdueBooth(List<Merchants> booths) {
		List<Merchants> list = new ArrayList<Merchants>();
		// Compared in seconds, like endOfTime. E.g. at now 1000, endOfTime 999 and 1000 are
		// dropped, 1001 is kept, and 0 is always kept.
		long now = System.currentTimeMillis() / 1000;
		for (Merchants m : booths)
			if (m.endOfTime == 0 || m.endOfTime > now)
				list.add(m);
		return list;
	}

	/**
	 * The booths by priority, highest first, in a random order among equal priorities.
	 */
	public static List<Merchants> getMerchantsByRandomPriority(List<Merchants> booths) {
		// The copy keeps the caller's list unshuffled. Shuffling before the stable sort in
		// getMerchantsByOrder randomises the order within each priority.
		List<Merchants> list = new ArrayList<Merchants>(booths);
		Collections.shuffle(list);
		return getMerchantsByOrder(list);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getLable() {
		return lable;
	}

	public List<MerchantsImage> getImages() {
		return images;
	}

	/**
	 * The first picture, null when the booth has none.
	 */
	public MerchantsImage getFirstImg() {
		return images.isEmpty() ? null : images.get(0);
	}

	public List<MerchantsAddress> getAddressesList() {
		return addressesList;
	}

	public MerchantsAddress getFirstAddress() {
		// null when there are no addresses; a booth built by getMerchants always has a list,
		// possibly empty.
		return addressesList.isEmpty() ? null : addressesList.get(0);
	}

	public List<MerchantsCategory> getCategories() {
		return categories;
	}

	public List<MerchantsProduct> getAllCloudProducts() {
		return allCloudProducts;
	}

	/**
	 * The products of the booth's categories.
	 */
	public List<MerchantsProduct> getAllProducts() {
		List<MerchantsProduct> list = new ArrayList<MerchantsProduct>();
		// Categories are taken in order and their products appended, so a product listed in two
		// categories appears twice.
		for (MerchantsCategory category : categories)
			list.addAll(category.getProducts());
		return list;
	}

	/**
	 * The category the server sends with its products (the booth's hot one), null when none.
	 */
	public MerchantsCategory getHotCategory() {
		// E.g. categories with 0, 3 and 5 products give the second.
		for (MerchantsCategory category : categories)
			if (!category.getProducts().isEmpty())
				return category;
		return null;
	}

	/**
	 * The booths by priority, highest first; booths of one priority keep their order.
	 */
	public static List<Merchants> getMerchantsByOrder(List<Merchants> merchants) {
		List<Merchants> list = new ArrayList<Merchants>(merchants);
		// Collections.sort is stable, which keeps equal priorities in input order; the copy leaves
		// the argument unchanged.
		Collections.sort(list, new Comparator<Merchants>() {
			@Override
			public int compare(Merchants m1, Merchants m2) {
				// Descending: priorities 5 and 2 give 2 - 5 = -3, so the 5 sorts first.
				return m2.priority - m1.priority;
			}
		});
		return list;
	}

	/**
	 * The first products of the booth, at most count.
	 */
	public List<MerchantsProduct> getFrontProducts(int count) {
		// A subList view, not a copy. Count 0 gives an empty list, count 3 with 2 products gives
		// both, and a negative count throws IndexOutOfBoundsException.
		return allCloudProducts.subList(0, Math.min(count, allCloudProducts.size()));
	}

	/**
	 * The value of one of the booth's other attributes, "" when it has none.
	 */
	public String getValueOtherAttr(String code) {
		// optString also gives "" for an unknown code.
		return otherAttrs == null ? "" : otherAttrs.optString(code);
	}

	/**
	 * The uid of the booth's web page (/zapp/cms/h5).
	 */
	public String getHtmlPageUID() {
		return htmlPageUID;
	}

	public int getPriority() {
		return priority;
	}

	public String getMetaKeywords() {
		return metaKeywords;
	}

	/**
	 * The booth's properties, each an attribute with its attrCode and value; null when it has none.
	 */
	public JSONArray getPropertiesJson() {
		return properties;
	}

	/**
	 * The properties by their attrCode, each as {"value": …}.
	 */
	public JSONObject getPropertiesByCode() {
		JSONObject byCode = new JSONObject();
		// A null properties array gives an empty object. Attributes without an attrCode share the
		// key "", and a repeated code keeps only its last value.
		for (MerchantsAttribute attribute : MerchantsAttribute.getMerchantsAttributeList(properties)) {
			try {
				byCode.put(attribute.attrCode, new JSONObject().put("value", attribute.value));
			} catch (Exception e) {
			}
		}
		return byCode;
	}
}
