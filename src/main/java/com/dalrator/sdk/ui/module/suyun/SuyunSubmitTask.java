package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Sends an order to the URL of its pay way; the server answers its order number and the total it
 * computed from its own prices.
 */
public class SuyunSubmitTask extends BaseTask {

	public interface SuyunSubmitSuccessListener {
		void onSuccess(String response, double total);

		void onFailed();
	}

	private final OrderSubmitItem item;
	private String url;
	private SuyunSubmitSuccessListener submitListener;

	public SuyunSubmitTask(Context context, OrderSubmitItem item) {
		super(context);
		this.item = item;
	}

	public void setRequestUrl(String url) {
		this.url = url;
	}

	public void setSuyunSubmitSuccessListener(SuyunSubmitSuccessListener submitListener) {
		this.submitListener = submitListener;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost post = new HttpPost(url);
		post.setEntity(new StringEntity(item.toJsonString(), "UTF-8"));
		new Req_DefaultHeader().processHttpParams(post, null);
		return MousekeTools.sendRequest(post, context);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		if (submitListener == null)
			return;
		if (result.getResultCode() != 0) {
			submitListener.onFailed();
			return;
		}
		double total = item.getCart().total;
		try {
			total = new JSONObject(result.getContent()).optDouble("total", total);
		} catch (Exception e) {
		}
		submitListener.onSuccess(result.getContent(), total);
	}
}
