/*
 * Static helpers for the module's products: reading attributes from a product or a JSON object,
 * turning order status codes into a label, and building the start and end points of a route.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SanjinxingTools {

	public static String getSanjinxingAttrValue(MerchantsProduct product, String typeNameCN) {
		// Reads the attribute from the "ORDERINFO" group through WuliushijieTools.
		return WuliushijieTools.getResultOfAttr(product, "ORDERINFO", typeNameCN);
	}

	public static String getSanjinxingAttrValue(JSONObject object, String typeNameCN) {
		// Returns null when the key is missing or getString fails.
		if (object.has(typeNameCN)) {
			try {
				return object.getString(typeNameCN);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static boolean isDriverInSanjinxing() {
		return CurrentApp.currentAppIsSanjinxing_Driver();
	}

	public static String getOrderStateName(OrderResponseItem order) {
		int payStatus = order.paymentStatus;
		String content = "未支付";
		// A service status of 30 means completed and wins over any payment code. Otherwise 200,
		// 210 and 211 read as unpaid and 220 as paid, and any other code keeps the unpaid default.
		if (order.serviceStatus == 30) {
			content = "已完成";
		} else {
			if (payStatus == 200 || payStatus == 211 || payStatus == 210) {
				content = "未支付";
			} else if (payStatus == 220) {
				content = "已支付";
			}
		}
		return content;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List getAddressListByProduct(MerchantsProduct sanjinxingProduct) {
		List list = new ArrayList();
		SuyunSingleAddressInfo s = new SuyunSingleAddressInfo();
		s.lastname = getSanjinxingAttrValue(sanjinxingProduct, "STARTPOINTNAME");
		try {
			s.latitude = Double.parseDouble(getSanjinxingAttrValue(sanjinxingProduct, "STARTPOINTLAT"));
			s.longitude = Double.parseDouble(getSanjinxingAttrValue(sanjinxingProduct, "STARTPOINTLON"));
		} catch (Exception e) {
		}

		SuyunSingleAddressInfo e = new SuyunSingleAddressInfo();
		e.lastname = getSanjinxingAttrValue(sanjinxingProduct, "ENDPOINTNAME");
		try {
			e.latitude = Double.parseDouble(getSanjinxingAttrValue(sanjinxingProduct, "ENDPOINTLAT"));
			e.longitude = Double.parseDouble(getSanjinxingAttrValue(sanjinxingProduct, "ENDPOINTLON"));
		} catch (Exception e2) {
		}
		list.add(s);
		list.add(e);
		return list;
	}

}
