/*
 * Static helpers shared by the Wuliushijie screens: route keyword tags, a SKU maker, and app
 * checks by SpotLiveEngine.SecretKey. The rest read values from a product or from an order's
 * options. getResultOfAttr looks up an attribute set by name in SpotLiveEngine.ayfoCloud, so that
 * cloud must be loaded before it is called.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.merchants.MerchantsAttribute;
import com.dalrator.sdk.tools.merchants.MerchantsAttributes;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;

import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WuliushijieTools {

	/**
	 * Route keywords read tag + startTag + start + "-" + endTag + end; a search for all goods of
	 * an app sends its searchTotal.
	 */
	public static final String searchTotal = "wuliushijie";
	public static final String searchTotal_sanjinxing = "sanjinxing_passenger";
	public static final String searchTotal_sanjinxing_driver = "sanjinxing_driver";
	public static final String totalTag_sanjinxing = searchTotal_sanjinxing + ":";
	public static final String totalTag_sanjinxing_driver = searchTotal_sanjinxing_driver + ":";
	/**
	 * For example, the passenger tag with start A and end B gives
	 * "sanjinxing_passenger:from:A-to:B".
	 */
	public static final String startTag = "from:";
	public static final String endTag = "to:";

	/**
	 * A stock-keeping code for a released trip or goods, new each time.
	 */
	public static String getSku() {
		// A millisecond timestamp after a fixed prefix.
		return "SKU" + System.currentTimeMillis();
	}

	/**
	 * The drivers' app of Wuliushijie, one of its two keys.
	 */
	public static boolean isSijiOnWuliushijie() {
		// SecretKey has equals called on it, so it must be set before either app check runs.
		return SpotLiveEngine.SecretKey.equals("WULIUSHIJIE_SECRET_KEY_2");
	}

	/**
	 * The shippers' app of Wuliushijie, its other key.
	 */
	public static boolean isHuozhuOnWuliushijie() {
		return SpotLiveEngine.SecretKey.equals("WULIUSHIJIE_SECRET_KEY_1");
	}

	/**
	 * The goods' route, start first and end last.
	 */
	public static List<SuyunSingleAddressInfo> getAddressListFromProduct(MerchantsProduct product) {
		List<SuyunSingleAddressInfo> list = new ArrayList<SuyunSingleAddressInfo>();
		// A product with no addresses gives an empty list, and entries that are not objects are
		// skipped.
		JSONArray route = product.getAddresses();
		for (int i = 0; route != null && i < route.length(); i++)
			if (route.optJSONObject(i) != null)
				list.add(SuyunSingleAddressInfo.getAddress(route.optJSONObject(i)));
		return list;
	}

	/**
	 * The value of the attribute with the code in the product's variant of the attribute set with
	 * the name (e.g. "OTHERINFO", "ORDERINFO"); empty when there is none.
	 */
	public static String getResultOfAttr(MerchantsProduct product, String setName, String code) {
		String setId = null;
		// There is no break, so if several sets share the name, the last one's setid is used.
		for (AyfoAttribute set : SpotLiveEngine.ayfoCloud.attributeSet)
			if (set.name.equals(setName))
				setId = String.valueOf(set.setid);
		// An unknown set name, a null product or a product with no inventory gives "".
		if (setId == null || product == null || product.getInventory() == null)
			return "";
		for (Object o : product.getInventory().getAttributesList()) {
			MerchantsAttributes variant = (MerchantsAttributes) o;
			// Set ids are compared as strings: a set with setid 49 matches only a variant whose
			// getAttrSetId is "49".
			if (!setId.equals(variant.getAttrSetId()))
				continue;
			for (Object a : variant.getAttributeList())
				if (code.equals(((MerchantsAttribute) a).attrCode))
					return ((MerchantsAttribute) a).value;
		}
		return "";
	}

	/**
	 * The value under the name in an order's options JSON, line breaks turned to tabs; empty when
	 * there is none.
	 */
	public static String getOptionsValue(String options, String name) {
		String value = "";
		// Options that are not JSON give "" without being parsed. For {"note":"a\nb"} and the name
		// "note", the result is "a\tb".
		if (MousekeTools.isJsonString(options)) {
			try {
				JSONObject object = new JSONObject(options);
				if (object.has(name))
					value = object.getString(name).replaceAll("\n", "\t");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}
}
