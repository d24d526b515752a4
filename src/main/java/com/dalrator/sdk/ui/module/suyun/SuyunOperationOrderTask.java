/*
 * Posts one operation on a driver's orders to the CR_Get_New_Orders address. The JSON body carries
 * the operation, page, order number and state, and it is built in the constructor, so the task is
 * ready once created.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;

import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An operation on the orders a driver carries; "tasks" lists them, a page at a time.
 */
public class SuyunOperationOrderTask extends Task_Body_JsonEntity {

	public SuyunOperationOrderTask(Context context, String orderNumber, String operation, String state, int page) {
		super(context);
		JSONObject body = new JSONObject();
		try {
			// A null orderNumber or state removes that key from the body.
			body.put("operation", operation).put("page", page).put("orderNumber", orderNumber).put("state", state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setRequestUrl(DalratorConfSetting.CR_Get_New_Orders, body);
	}
}
