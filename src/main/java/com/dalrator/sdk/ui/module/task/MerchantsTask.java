/*
 * Runs one paged merchants request through the BaseTask life cycle. The constructor fixes the
 * parent id, operation, filter and page. doInBackground has Req_Merchants_sync fill a post to the
 * update URL and sends it. An optional MerchantsDataListener hears onStart before the request,
 * then onSuccess with the reply text when the result code is 0, or onFailed for any other code.
 * The listener's default methods turn both outcomes into a single getResult call.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Merchants_sync;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.merchants.Merchants;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads booths, categories or products (by the operation of Req_Merchants_sync) under a parent
 * id with a filter, one page at a time.
 */
public class MerchantsTask extends BaseTask {

	public interface MerchantsDataListener {
		default void onStart() {
		}

		/**
		 * By default hands the first booth of the reply (null when none) to getResult.
		 */
		default void onSuccess(String result) {
			// Starts empty, and any parsing exception is swallowed, so the list stays empty.
			// Unreadable reply text therefore ends in getResult(null) rather than an exception.
			List booths = new ArrayList();
			try {
				booths = Merchants.getMerchants(new JSONObject(result).optString("options"));
			} catch (Exception e) {
			}
			getResult(booths.isEmpty() ? null : (Merchants) booths.get(0));
		}

		default void onFailed() {
			getResult(null);
		}

		default void getResult(Merchants merchants) {
		}
	}

	private final String parentId;
	private final int operation;
	private final String filter;
	private final int page;
	private MerchantsDataListener merchantsDataListener;

	public MerchantsTask(String parentId, int operation, String filter, int page, Context context) {
		super(context);
		this.parentId = parentId;
		this.operation = operation;
		this.filter = filter;
		this.page = page;
	}

	/**
	 * Delegates to the other constructor; only the order of the arguments differs.
	 */
	public MerchantsTask(Context context, String parentId, int operation, String filter, int page) {
		this(parentId, operation, filter, page, context);
	}

	public void setMerchantsDataListener(MerchantsDataListener merchantsDataListener) {
		this.merchantsDataListener = merchantsDataListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (merchantsDataListener != null)
			merchantsDataListener.onStart();
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost post = new HttpPost(DalratorConfSetting.serverUrl_isupdate);
		// Req_Merchants_sync writes the operation, page, parent id and filter into the post before
		// it is sent.
		new Req_Merchants_sync(operation, page, parentId, filter).processHttpParams(post, null);
		return MousekeTools.sendRequest(post, context);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		if (merchantsDataListener == null)
			return;
		if (result.getResultCode() == 0)
			merchantsDataListener.onSuccess(result.getContent());
		else
			merchantsDataListener.onFailed();
	}
}
