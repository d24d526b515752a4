/*
 * Submits an OrderSubmitItem and reports the outcome to a SuyunSubmitSuccessListener. The item's
 * JSON is taken when setRequestUrl(String) runs, so every setter on the item must come before that
 * call. onPostExecute reports a result code other than 0 as failure. Otherwise it passes on the
 * reply with the reply's "total", falling back to the cart's own total.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;

import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;

import org.json.JSONObject;

/**
 * Sends an order to the URL of its pay way; the server answers its order number and the total it
 * computed from its own prices.
 */
public class SuyunSubmitTask extends Task_Body_JsonEntity {

	public interface SuyunSubmitSuccessListener {
		void onSuccess(String response, double total);

		void onFailed();
	}

	private final OrderSubmitItem item;
	private SuyunSubmitSuccessListener submitListener;

	public SuyunSubmitTask(Context context, OrderSubmitItem item) {
		super(context);
		this.item = item;
	}

	/**
	 * Call once the item is complete: its JSON is taken here.
	 */
	public void setRequestUrl(String url) {
		setRequestUrl(url, item.toJsonString());
	}

	public void setSuyunSubmitSuccessListener(SuyunSubmitSuccessListener submitListener) {
		this.submitListener = submitListener;
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		// Without a listener, the result is handled by the base class alone.
		if (submitListener == null)
			return;
		if (result.getResultCode() != 0) {
			submitListener.onFailed();
			return;
		}
		double total = item.getCart().total;
		try {
			// A reply {"total": 58.5} reports 58.5. A reply without total, or one that is not a
			// JSON object, keeps the cart total.
			total = new JSONObject(result.getContent()).optDouble("total", total);
		} catch (Exception e) {
		}
		submitListener.onSuccess(result.getContent(), total);
	}
}
