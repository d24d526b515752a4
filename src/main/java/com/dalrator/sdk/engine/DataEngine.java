/*
 * Builds a sync request for one transaction's level, sends it on ThreadEngine's worker, and then
 * stores the reply and notifies the caller. Request parameters come from the stored parent item,
 * the cached level items, the stored user type and the transaction's layout and macro mode. The
 * response handler decides whether SaveDataToDbTask must write the JSON. It then posts
 * SyncDataListener.syncComplete to the main looper. A single DataEngine instance is created by the
 * first getDE call and reused afterwards.
 */
package com.dalrator.sdk.engine;

import android.content.Context;
import android.os.Handler;

import com.dalrator.sdk.engine.broker.items.SyncParametersClass;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Read_SyncStatus;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.SaveDataToDbTask;

import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;

public class DataEngine {

	private static DataEngine de;

	private DataEngine() {
	}

	public static DataEngine getDE() {
		if (de == null) {
			de = new DataEngine();
		}
		return de;
	}

	// Item types whose browse flag is set on the first sync, for one app key only
	private boolean canAddBrowse(String itemType) {
		boolean r = false;
		// A null or empty type returns false before any code is compared; with the matching key,
		// "12" qualifies and "13" does not.
		if (SpotLiveEngine.SecretKey.equals("<browse-app-key>") && itemType != null && !"".equals(itemType)
				&& (itemType.equals("2") || itemType.equals("4") || itemType.equals("5") || itemType.equals("8")
						|| itemType.equals("9") || itemType.equals("12") || itemType.equals("16")
						|| itemType.equals("23") || itemType.equals("27") || itemType.equals("29")
						|| itemType.equals("31") || itemType.equals("28")))
			r = true;
		return r;
	}

	/**
	 * The list may be null; syncData keeps the item's modify time for null and resets it only for
	 * an empty list.
	 */
	private List loadLevelItemList(AyTransaction transaction) {

		List levelItems = MousekeTools.getAllItems(transaction
				.getTransactionId());
		return levelItems;
	}

	public void syncData(final AyTransaction transaction, final Context context, boolean hideDialog, final SyncDataListener listener) {
		// A null transaction returns at once, so the listener is never called.
		if (transaction == null)
			return;

		HttpPost request = new HttpPost(DalratorConfSetting.serverUrl_isupdate);

		SyncParametersClass spc = new SyncParametersClass();

		final Long transactionId = transaction.getTransactionId();
		Item myItem = MousekeTools.getItemFromItemId(transactionId, transaction.getParentId());
		String modifyTime;
		// Without a stored parent item the request asks from time "0" and keeps the default
		// dumpAll and deepness.
		if (myItem == null)
			modifyTime = "0";
		else {
			modifyTime = myItem.getChildChangedDate();
			// The browse flag is written once: after itemDao.update stores 1, later syncs see a
			// non-zero value and skip this.
			if (myItem.getBrowse() == 0 && canAddBrowse(myItem.getType())) {
				myItem.setBrowse(1l);
				SpotLiveEngine.itemDao.update(myItem);
			}
		}

		List levelItems = loadLevelItemList(transaction);
		if (levelItems != null) {
			// No cached children means a request from "0", even when the parent holds a change
			// date.
			if (levelItems.size() == 0) {
				modifyTime = "0";
			}
		}

		boolean dumpAll = true;
		int deepness = 0;
		// The home page keeps dumpAll true and deepness 0.
		if (myItem != null && transactionId - DalratorConfSetting.HomePageId != 0) {

			// A stored type of 10065 takes precedence over the item's own type
			String clazz = SpotLiveEngine.userInfo.getInt("type", 0) + "";
			if (!clazz.equals("10065"))
				clazz = myItem.getType();
			long layout = transaction.getSpotLayout();
			// Because && binds tighter than ||, the layout list only qualifies type "1"; "18",
			// "6", "24" and "20" clear dumpAll for any layout. Type "1" with layout 2 clears it,
			// but with layout 48 dumpAll stays true and deepness becomes 2.
			if (clazz.equals("18") || clazz.equals("6")
					|| clazz.equals("24") || clazz.equals("20")
					|| clazz.equals("1")
					&& (layout - 16 == 0 || layout - 2 == 0
							|| layout - 12 == 0 || layout - 13 == 0
							|| layout - 11 == 0 || layout - 6 == 0)) {
				dumpAll = false;
			}

			if (clazz.equals("1")) {
				if (layout - 100000 == 0 || layout - 15 == 0) {
					deepness = 3;
				} else if (layout - 48 == 0) {
					deepness = 2;
				}
			} else if (clazz.equals("10065")) {
				deepness = 2;
			}
			// Types "18" and "24" always send "0", overriding the parent's change date.
			if (clazz.equals("18") || clazz.equals("24")) {
				modifyTime = "0";
			}
		}

		String useAsMacroCode = "0";
		// Only "1", "3" and "4" pass through; null or any other value sends "0".
		String useAsMacro = transaction.getUseAsMacro();
		if (useAsMacro != null) {
			if (useAsMacro.equals("1"))
				useAsMacroCode = "1";
			if (useAsMacro.equals("3"))
				useAsMacroCode = "3";
			if (useAsMacro.equals("4"))
				useAsMacroCode = "4";
		}

		spc.ayforce = transaction.isAyforce();
		spc.deepness = deepness;
		spc.dumpAll = dumpAll;
		spc.modifyTime = modifyTime;
		spc.nextLevelParentId = transactionId + "";
		spc.offsetId = null;
		spc.operation = 1;
		spc.useAsMacro = useAsMacroCode;
		spc.embedTapImg = 1;

		Req_Read_SyncStatus request_syncData = new Req_Read_SyncStatus(spc);
		request_syncData.processHttpParams(request, transactionId);

		AyRunnable run = new AyRunnable(context, request);
		run.hideDialog(hideDialog);
		run.setResponseListener(new BaseTask.ResponseListener() {
			
			@Override
			public void onSuccess(final String json) {

				// These flags govern only the local save and shadow the request-side dumpAll.
				boolean needParse = false;
				boolean forceFresh = false;
				boolean dumpAll = false;

				try {
					// Macro modes "1" and "3" always save with forceFresh and dumpAll, even for an
					// empty array; mode "4" is treated like any other reply.
					if (transaction.getUseAsMacro() != null && (transaction.getUseAsMacro().equals("1") || transaction.getUseAsMacro().equals("3"))) {
						needParse = true;
						forceFresh = true;
						dumpAll = true;
					} else if (new JSONArray(json).length() > 0) {
						needParse = true;
						forceFresh = false;
						dumpAll = false;
					}

					if (needParse) {
						new SaveDataToDbTask(transaction, json, "", forceFresh, dumpAll, new SaveDataToDbTask.SaveDataListener() {

							@Override
							public void onSaveSuccess() {
								
								// Posting to the main looper makes syncComplete run on the UI
								// thread, not on the save task's thread.
								Handler handler = new Handler(context.getMainLooper());
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										
										if (listener != null)
											listener.syncComplete();
									}
								});
							}
						}).execute();
					} else {
						
						// An empty array with no forced macro mode has nothing to store but still
						// completes the sync.
						Handler handler = new Handler(context.getMainLooper());
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								
								if (listener != null)
									listener.syncComplete();
							}
						});
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailed(String message) {
				
				// Failure reports the same syncComplete, so the listener cannot tell it apart from
				// success.
				Handler handler = new Handler(context.getMainLooper());
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						
						if (listener != null)
							listener.syncComplete();
					}
				});
			}
		});
		ThreadEngine.getTe().postRunnable(run);
	}
}
