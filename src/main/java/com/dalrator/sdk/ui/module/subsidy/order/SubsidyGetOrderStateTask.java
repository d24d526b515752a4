/*
 * Asks the server for an order's states by posting {"orderNumber": ...} to the CR_Get_Order_State
 * address. The request is fully set up in the constructor. setGetOrderStateListener wraps the
 * caller's listener in the base task's response listener, handing over the raw reply text on
 * success.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.content.Context;

import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an order's states (payment, shipping, service) from the server.
 */
public class SubsidyGetOrderStateTask extends Task_Body_JsonEntity {

	public interface GetOrderStateListener {
		void onSuccess(String orderState);

		void onFailed();
	}

	public SubsidyGetOrderStateTask(Context context, String orderNumber) {
		super(context);
		JSONObject body = new JSONObject();
		try {
			// A null order number removes the key, so the body is sent without it.
			body.put("orderNumber", orderNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setRequestUrl(DalratorConfSetting.CR_Get_Order_State, body);
	}

	public void setGetOrderStateListener(final GetOrderStateListener listener) {
		setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String content) {
				listener.onSuccess(content);
			}

			@Override
			public void onFailed(String content) {
				listener.onFailed();
			}
		});
	}
}
