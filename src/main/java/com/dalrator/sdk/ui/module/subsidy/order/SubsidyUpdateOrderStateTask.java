package com.dalrator.sdk.ui.module.subsidy.order;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moves an order on: kind "shipmentStep" (state 10 packed, 11 in delivery, 14 signed for),
 * "service" (done), "cancel" or "return" (20 asked, 21 allowed, 23 done), with a notice line that
 * is kept with the order.
 */
public class SubsidyUpdateOrderStateTask extends BaseTask {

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
	}

	public void setNotice(String notice) {
		try {
			body.put("notice", notice);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost post = new HttpPost(DalratorConfSetting.CR_Update_Order_State);
		post.setEntity(new StringEntity(body.toString(), "UTF-8"));
		new Req_DefaultHeader().processHttpParams(post, null);
		return MousekeTools.sendRequest(post, context);
	}
}
