/*
 * Builds MerchantsProduct objects from the server's product JSON and sends the user to the
 * matching product screen. read() fills every field from one JSON object. It hands pricing,
 * images, inventory, variant and related products to the sibling parsers, and flattens the
 * registry properties into plain strings. The list parsers drop entries without an id. fetchById
 * asks the server for a single product, then either refreshes an existing object through
 * clone2Product or opens the page through showProductDetails. showProductDetails places the
 * product in BaseProductDetailsModule.currentProduct before calling MousekeTools.displayNextUi.
 */
package com.dalrator.sdk.tools.merchants;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyLevelViewHandler;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.yixiang.YXProductDetailsModule;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A product as the server sends it: name, prices, pictures, its booth and its description.
 */
public class MerchantsProduct implements Serializable {
	/**
	 * An explicit version id, so Java serialization does not derive one from the class shape.
	 */
	private static final long serialVersionUID = -1947478562230488164L;

	/**
	 * The product page's type code.
	 */
	public static final int product_details_type = 100104;
	/** The SAPE screens of a measuring visit (spotLayout 74) and of custom clothes (spotLayout 72). */
	public static final int sape_appointment_type = 100152;
	public static final int sape_custom_type = 100153;

	private long id;
	private String name;
	private String description;
	private String shortDescription;
	private MerchantsPricing pricing;
	private double sellPrice;
	private double specialPrice;
	private int spotLayout;
	private double showPrice;
	private long cloudBoothId;
	private String boothName;
	private double taxRate;
	private String endOfTime;
	private List<MerchantsImage> productImgs;
	private MerchantsInventory inventory;
	private String brand;
	private String sku;
	private int priority;
	private double weight;
	private double shippingPrice;
	private int eDelivery;
	private int totalMainSold;
	private double meituanPrice;
	private String htmlPageUID;
	private List<MerchantsProduct> relatedProductSet;
	private String newFrom;
	private UserInfo cloudAuthor;
	/**
	 * Not serialized. addressesText carries the same array as text, and getAddresses parses it
	 * back when this field is null after deserialization.
	 */
	private transient JSONArray addresses;
	private String addressesText;
	/**
	 * The variant an order line names; null for a product of the catalog.
	 */
	public MerchantsAttributes valueSet;
	/**
	 * The values of the product's registry properties MODEL, REAL_RELATED (the related models,
	 * comma-separated), SPECIFICATION and CLASSIFY; empty when it has none.
	 */
	public String MODEL;
	public String REAL_RELATED;
	public String SPECIFICATION;
	public String registry_CLASSIFY_value;
	/**
	 * The value of the PRODUCT_CLASSIFY registry property, read the same way as the others; empty
	 * when absent.
	 */
	public String registry_PRODUCTCLASSIFY;
	/** Set once the product is deleted. */
	public boolean delete;
	/**
	 * Set once the booth's manager has changed the product in this app.
	 */
	public boolean beEditByManager;

	/**
	 * Null when the object holds no product id.
	 */
	public static MerchantsProduct getMerchantsProduct(JSONObject o) {
		// has("id") only checks that the key is present. An id of JSON null still passes and reads
		// as 0.
		if (o == null || !o.has("id"))
			return null;
		MerchantsProduct p = new MerchantsProduct();
		p.read(o);
		return p;
	}

	/**
	 * Takes the product the object holds into p, as an edited product takes what the server stored.
	 */
	public static void clone2Product(JSONObject o, MerchantsProduct p) {
		// Replaces every field of p, not only those present in o. Keys missing from o reset
		// strings to empty and numbers to their defaults.
		if (p != null && o != null && o.has("id"))
			p.read(o);
	}

	/**
	 * Assigns every field, so a second call replaces the whole state. Missing strings become ""
	 * and missing numbers 0, except eDelivery. pricing, productImgs, inventory and
	 * relatedProductSet are always non-null after this. cloudAuthor and addresses can be null.
	 */
	private void read(JSONObject o) {
		id = o.optLong("id");
		name = o.optString("name");
		description = o.optString("description");
		shortDescription = o.optString("shortDescription");
		pricing = MerchantsPricing.getMerchantsPricing(o.optJSONObject("pricing"));
		sellPrice = o.optDouble("sellPrice", 0);
		specialPrice = o.optDouble("specialPrice", 0);
		spotLayout = o.optInt("spotLayout");
		showPrice = o.optDouble("showPrice", 0);
		cloudBoothId = o.optLong("cloudBoothId");
		boothName = o.optString("boothName");
		taxRate = o.optDouble("taxRate", 0);
		endOfTime = o.optString("endOfTime");
		productImgs = MerchantsImage.getMerchantsImages(o.optJSONArray("images"));
		inventory = MerchantsInventory.getMerchantsInventory(o.optJSONObject("inventory"));
		valueSet = MerchantsAttributes.getMerchantsAttributes(o.optJSONObject("valueSet"));
		brand = o.optString("brand");
		sku = o.optString("sku");
		priority = o.optInt("priority");
		weight = o.optDouble("weight", 0);
		shippingPrice = o.optDouble("shippingPrice", 0);
		// Defaults to 1 when absent, unlike the other numbers, which default to 0.
		eDelivery = o.optInt("eDelivery", 1);
		totalMainSold = o.optInt("totalMainSold");
		meituanPrice = o.optDouble("meituanPrice", 0);
		htmlPageUID = o.optString("htmlPageUID");
		// Related products are parsed by the same rules, and each may carry its own related set.
		relatedProductSet = getMerchantsProducts(o.optJSONArray("relatedProductSet"));
		newFrom = o.optString("newFrom");
		JSONObject author = o.optJSONObject("cloudAuthor");
		// UserInfo parses text, so the author object is turned back into a string first.
		cloudAuthor = author == null ? null : UserInfo.getUserInfo(author.toString());
		addresses = o.optJSONArray("addresses");
		// Kept as text as well, since the transient array is lost when the product is serialized.
		addressesText = addresses == null ? null : addresses.toString();
		JSONObject registry = o.optJSONObject("registry");
		// Either level may be missing; registryValue turns a null properties object into empty
		// strings.
		JSONObject properties = registry == null ? null : registry.optJSONObject("properties");
		MODEL = registryValue(properties, "MODEL");
		REAL_RELATED = registryValue(properties, "REAL_RELATED");
		SPECIFICATION = registryValue(properties, "SPECIFICATION");
		registry_CLASSIFY_value = registryValue(properties, "CLASSIFY");
		registry_PRODUCTCLASSIFY = registryValue(properties, "PRODUCT_CLASSIFY");
	}

	private static String registryValue(JSONObject properties, String key) {
		JSONObject property = properties == null ? null : properties.optJSONObject(key);
		// Each property is an object whose "value" holds the text. For example, properties
		// {"MODEL":{"value":"X1"}} give MODEL "X1", and a missing property gives "".
		return property == null ? "" : property.optString("value");
	}

	/**
	 * Entries that are not objects or lack an id are dropped, so the list can be shorter than the
	 * array.
	 */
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

	/**
	 * Same parsing as getMerchantsProductsFromStr; the text must hold a JSON array.
	 */
	public static List getMerchantsProductsFromJsonArray(String json) {
		return getMerchantsProductsFromStr(json);
	}

	/**
	 * Opens the product page with this product.
	 */
	public static void showProductDetails(Context context, MerchantsProduct product) {
		// The product page reads its product from this static field, so it must be set before the
		// page opens.
		BaseProductDetailsModule.currentProduct = product;
		// Only the type code is passed; the item and parent ids are null and option1 is empty.
		MousekeTools.displayNextUi(null, null, product_details_type, "", null, SpotLiveEngine.userInfo, context);
	}

	/**
	 * Opens the screen of the product's spotLayout: in the SAPE app 74 books a measuring visit and
	 * 72 orders custom clothes; the Yixiang app opens its deal page; any other opens the product page.
	 */
	public void showProductDetailsBySpotlayout(Context context) {
		// The Yixiang check comes first, so in that app every spotLayout opens
		// YXProductDetailsModule.
		if (CurrentApp.currentAppIsYixiang()) {
			BaseProductDetailsModule.currentProduct = this;
			AyTransaction next = new AyTransaction(null, null);
			next.setWindow_0(YXProductDetailsModule.class);
			AyLevelViewHandler.getInstance().transactConcreteModel(context, next);
			return;
		}
		// For example, spotLayout 72 gives sape_custom_type, and spotLayout 10 gives 0.
		int type = spotLayout == 74 ? sape_appointment_type : spotLayout == 72 ? sape_custom_type : 0;
		// A SAPE layout opened outside the SAPE app also falls back to the ordinary product page.
		if (type == 0 || !CurrentApp.currentAppIsSAPE()) {
			showProductDetails(context, this);
			return;
		}
		// The SAPE screens read the product from the same static field as the product page.
		BaseProductDetailsModule.currentProduct = this;
		MousekeTools.displayNextUi(null, null, type, "", null, SpotLiveEngine.userInfo, context);
	}

	/**
	 * The form that deletes one of the user's products (its id and booth) through the product
	 * release address.
	 */
	public static Map getMySelfPostMap(MerchantsProduct product, Merchants booth) {
		// A raw map with one key, requestData, holding JSON text such as
		// {"pid":5,"delete":true,"categoryId":{"boundBoothId":9}}.
		Map map = new HashMap();
		// Any failure while building the JSON, including a null product, leaves the map empty.
		try {
			JSONObject data = new JSONObject().put("pid", product.getId()).put("delete", true);
			// Without a booth, the categoryId part is left out.
			if (booth != null)
				data.put("categoryId", new JSONObject().put("boundBoothId", booth.getId()));
			map.put("requestData", data.toString());
		} catch (Exception e) {
		}
		return map;
	}

	/**
	 * Fetches the product by its id and opens its page; nothing opens when it is not found.
	 */
	public static void showProductDetailsById(Context context, String id) {
		fetchById(context, id, null);
	}

	/**
	 * Fetches the product again by its id and takes what the server now holds.
	 */
	public void syncCurrentProduct(Context context) {
		// The id is sent as text. The result is applied to this object later, when the request
		// returns.
		fetchById(context, id + "", this);
	}

	/**
	 * Fetches a product by its id into sync, or, with no sync, opens its page; nothing happens when
	 * it is not found.
	 */
	private static void fetchById(final Context context, String id, final MerchantsProduct sync) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		// The request body names the product id; the response is read only in onSuccess.
		task.setRequestUrl(DalratorConfSetting.serverUrl_isupdate, TaskJsonBody.json_GetProductDetailsById(id));
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String content) {
				JSONObject o = null;
				try {
					// The product is the first element of an array that the response's "options"
					// field holds as text, not as a nested array. Any parse failure leaves o null.
					o = new JSONArray(new JSONObject(content).optString("options")).optJSONObject(0);
				} catch (Exception e) {
				}
				// A null or id-less o leaves the sync target unchanged, since clone2Product
				// ignores it.
				if (sync != null) {
					clone2Product(o, sync);
					return;
				}
				MerchantsProduct product = getMerchantsProduct(o);
				if (product != null)
					showProductDetails(context, product);
			}

			// On failure nothing opens, and a sync target keeps its old values.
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

	public double getSpecialPrice() {
		return specialPrice;
	}

	public int getSpotLayout() {
		return spotLayout;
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

	public void setCloudBoothId(long cloudBoothId) {
		this.cloudBoothId = cloudBoothId;
	}

	/**
	 * The uid of the product's html notes page.
	 */
	public String getHtmlPageUID() {
		return htmlPageUID;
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
		// Same result as getFirstImg.
		return getFirstImg();
	}

	public MerchantsInventory getInventory() {
		return inventory;
	}

	public MerchantsImage getFirstImg() {
		// Null when the product has no pictures. read() always sets a list, so the list itself
		// exists after parsing.
		return productImgs.isEmpty() ? null : productImgs.get(0);
	}

	public void setProductImgs(List<MerchantsImage> productImgs) {
		this.productImgs = productImgs;
	}

	public String getBrand() {
		return brand;
	}

	public String getSku() {
		return sku;
	}

	public int getPriority() {
		return priority;
	}

	public double getWeight() {
		return weight;
	}

	public double getShippingPrice() {
		return shippingPrice;
	}

	/**
	 * 1 when the product is not delivered electronically.
	 */
	public int geteDelivery() {
		return eDelivery;
	}

	public int getTotalMainSold() {
		return totalMainSold;
	}

	public double getMeituanPrice() {
		return meituanPrice;
	}

	public List<MerchantsProduct> getRelatedProductSet() {
		return relatedProductSet;
	}

	/**
	 * The user who released the product, null when the server names none.
	 */
	public UserInfo getCloudAuthor() {
		return cloudAuthor;
	}

	/**
	 * When the product was released, in seconds, as ShopOrder.getStrTime reads it.
	 */
	public String getNewFrom() {
		return newFrom;
	}

	/**
	 * The places of goods to carry (start and end), as SuyunSingleAddressInfo reads them; null when
	 * it has none.
	 */
	public JSONArray getAddresses() {
		// Rebuilt lazily from addressesText, which survives serialization. If parsing fails, every
		// call keeps returning null.
		if (addresses == null && addressesText != null) {
			try {
				addresses = new JSONArray(addressesText);
			} catch (Exception e) {
			}
		}
		return addresses;
	}

	/**
	 * The weight as the logistics screens show it, in tonnes.
	 */
	public String getWeightShowForWLSJ() {
		// At most two decimals, with trailing zeros dropped, in the default locale. For example,
		// 2.5 gives "2.5" and 3.0 gives "3", each followed by the unit.
		return new java.text.DecimalFormat("0.##").format(weight) + "吨";
	}
}
