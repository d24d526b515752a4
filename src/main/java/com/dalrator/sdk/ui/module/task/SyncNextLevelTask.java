/*
 * Works in two phases. doInBackground posts a Req_Read_SyncStatus for the item to the update URL.
 * onPostExecute then saves a successful reply under an AyTransaction of the item's id and parent
 * id before the base class sees the result. Finally the listener gets the success flag, the
 * REFRESH state, the result code as text on failure, the reply content and, on success, the item's
 * children read back from the database.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Read_SyncStatus;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.view.RefreshListView;

import org.apache.http.client.methods.HttpPost;

import java.util.List;

/**
 * Syncs an item's children, down to the given depth, into the items table, then tells the listener
 * whether it worked and, to an items listener, the item's children as stored.
 */
public class SyncNextLevelTask extends BaseTask {

	public interface ItemsResponseListener {
		void onResult(boolean success, RefreshListView.STATE state, String errorCode, String txt, List datas);
	}

	private final Item item;
	private final int deepness;
	private ItemsResponseListener itemsResponseListener;

	public SyncNextLevelTask(Context context, Item item, int deepness) {
		super(context);
		this.item = item;
		this.deepness = deepness;
	}

	public void setResponseListener(ItemsResponseListener itemsResponseListener) {
		this.itemsResponseListener = itemsResponseListener;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost post = new HttpPost(DalratorConfSetting.serverUrl_isupdate);
		// Depth and item id are sent as text and the other arguments are fixed. For example, depth
		// 2 on item 15 sends "2" and "15".
		Req_Read_SyncStatus request = new Req_Read_SyncStatus(deepness + "", item.getItemId() + "", "0", null, 1,
				false, "0");
		request.processHttpParams(post, item.getItemId());
		return MousekeTools.sendRequest(post, context);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		boolean success = result.getResultCode() == 0;
		if (success)
			MousekeTools.saveDateToDB(new AyTransaction(item.getItemId(), item.getParentId()), result.getContent(),
					item.getType(), false);
		// Saving happens before the base handling and the listener, so getShowItems already reads
		// the new rows.
		super.onPostExecute(result);
		if (itemsResponseListener != null)
			itemsResponseListener.onResult(success, RefreshListView.STATE.REFRESH,
					success ? null : String.valueOf(result.getResultCode()), result.getContent(),
					success ? MousekeTools.getShowItems(item.getItemId(), 0, 1) : null);
	}
}
