/*
 * Sends an order state change to the CR_Update_Order_State address as one JSON body. The body
 * holds the operation, order number, state, notify text and invoice flag. It is kept as a field
 * after the constructor hands it to setRequestUrl, and setNotice adds its "notice" key to that
 * same object.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.content.Context;

import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moves an order on: kind "shipmentStep" (state 10 packed, 11 in delivery, 14 signed for),
 * "service" (done), "cancel" or "return" (20 asked, 21 allowed, 23 done), with a notice line that
 * is kept with the order.
 */
public class SubsidyUpdateOrderStateTask extends Task_Body_JsonEntity {

	private final JSONObject body = new JSONObject();

	public SubsidyUpdateOrderStateTask(Context context, String kind, String orderNumber, int state, String notify,
			String isInvoice) {
		super(context);
		try {
			body.put("operation", kind).put("orderNumber", orderNumber).put("state", state).put("notify", notify)
					.put("isInvoice", isInvoice);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setRequestUrl(DalratorConfSetting.CR_Update_Order_State, body);
	}

	public void setNotice(String notice) {
		try {
			// A second call replaces the earlier notice, and a null notice removes the key.
			body.put("notice", notice);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
