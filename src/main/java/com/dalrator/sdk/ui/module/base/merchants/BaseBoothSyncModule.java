/*
 * Loads a paged list of merchant booths and keeps two lists: allBooths gathers every accepted
 * page, and showBooths mirrors it for the subclass adapter. getBooths sends one of two requests, a
 * search by distance and filter or a merchants task for the current transaction. Both callbacks
 * feed notifySuccessResult or notifyFailedResult and then afterOperationList. Set currentState to
 * REFRESH or LoadMore before calling getBooths, because it picks the page requested, how results
 * merge and which pull-to-refresh completion is signalled.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseBoothSyncModule extends SpotliveModule {

	/**
	 * Holds REFRESH or LoadMore. Any other value makes getCurrentPage return 0, leaves both lists
	 * untouched and signals no pull completion.
	 */
	public int currentState;

	public static final int REFRESH = 1;
	public static final int LoadMore = 2;

	public int firstPage = 1;
	/**
	 * Page to request on the next load-more. It is reset to firstPage + 1 after each refresh and
	 * raised only when a load-more page is accepted, e.g. a refresh of page 1 makes it 2, and an
	 * accepted page 2 makes it 3.
	 */
	public int nextPage = firstPage;

	public BaseBoothSyncModule(Context context) {
		super(context);
		currentState = REFRESH;
	}

	protected String filter = "Booth";
	protected String distance = "50000";

	public List showBooths = new ArrayList();
	public List allBooths = new ArrayList();

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			setTitle(item.getTitle());
		}
	}

	/**
	 * Redraws and updates the empty-data view without touching the lists, so a failed request
	 * leaves the earlier booths on screen.
	 */
	final void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
	}

	final void notifySuccessResult(String result) {
		List merchantsList = new ArrayList();
		try {
			// If parsing throws, merchantsList stays empty, so a refresh clears both lists and a
			// load-more changes nothing.
			merchantsList = Merchants.getMerchants(result);
		} catch (Exception e) {
		}
		switch (currentState) {
		case REFRESH: {
			allBooths.clear();
			showBooths.clear();
			for (Iterator iterator = merchantsList.iterator(); iterator
					.hasNext();) {
				Merchants merchants = (Merchants) iterator.next();
				showBooths.add(merchants);
				allBooths.add(merchants);
			}
			nextPage = firstPage + 1;
		}
			break;
		case LoadMore: {
			// Counts incoming booths whose string id equals the id of a booth already shown.
			int mFlag = 0;
			for (Iterator iterator = merchantsList.iterator(); iterator
					.hasNext();) {
				Merchants merchants = (Merchants) iterator.next();
				Iterator iterator_1 = showBooths.iterator();
				while (iterator_1.hasNext()) {
					Merchants nt = (Merchants) iterator_1.next();
					if (merchants.getId().equals(nt.getId())) {
						mFlag++;
					}
				}
			}
			// A load-more page is taken whole only if it is non-empty and repeats no shown id. A
			// page of 10 with one known id is dropped entirely and nextPage stays, so the same
			// page is asked for again.
			if (merchantsList.size() > 0 && mFlag == 0) {
				nextPage++;
				allBooths.addAll(merchantsList);
				// Rebuilt from allBooths so both lists hold the same booths in the same order.
				showBooths.clear();
				for (Iterator iterator = allBooths.iterator(); iterator
						.hasNext();) {
					Merchants merchants = (Merchants) iterator.next();
					showBooths.add(merchants);
				}
			}
		}
			break;

		default:
			break;
		}
		// Called with null, this only updates the empty-data view; the request callbacks call it
		// again with the layout to end the pull gesture.
		notifyAdapter();
		afterOperationList(null);
	}

	final void afterOperationList(final PullToRefreshLayout pullToRefreshLayout) {
		checkForums();
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case REFRESH: {
				pullToRefreshLayout.refreshFinish(0);
			}
				break;
			case LoadMore: {
				pullToRefreshLayout.loadmoreFinish(0);
			}
				break;

			default:
				break;
			}
		}
	}

	private void checkForums() {
		if (showBooths != null && showBooths.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout();
			setNodataDesc("暂无数据");
		}
	}

	public void getBooths(final boolean hideProgress,
			final PullToRefreshLayout pullToRefreshLayout) {
		// With no item there is nothing to query, so only the empty state and the pull are updated.
		if (item == null) {
			checkForums();
			afterOperationList(pullToRefreshLayout);
		} else {
			String updatedFilter = updateFilter();
			if (searchBoothByFilterAndDistance) {
				Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(context);
				JSONObject jsonObject = TaskJsonBody
						.json_GetBoothByDisAndKeywords(distance, updatedFilter,
								getCurrentPage());
				task_Body_JsonEntity.setRequestUrl(DalratorConfSetting.CR_Search_URL, jsonObject);
				task_Body_JsonEntity.hideDialog(hideProgress);
				task_Body_JsonEntity
						.setResponseListener(new BaseTask.ResponseListener() {
							@Override
							public void onSuccess(String result) {
								notifySuccessResult(result);
								afterOperationList(pullToRefreshLayout);
							}

							@Override
							public void onFailed(String error) {
								notifyFailedResult();
								afterOperationList(pullToRefreshLayout);
							}
						});
				task_Body_JsonEntity.executeFirst(taskTag);
			} else {
				// Uses the transaction stored by setAndStart, so setAndStart must run before this
				// path.
				MerchantsTask merchantsListTask = new MerchantsTask(transaction.getTransactionId()
						+ "", 4,
						updatedFilter, getCurrentPage(), context);
				merchantsListTask.setTag(taskTag);
				merchantsListTask.hideDialog(hideProgress);
				merchantsListTask
						.setResponseListener(new BaseTask.ResponseListener() {
							@Override
							public void onSuccess(String result) {
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									// Only the "options" field is parsed. Invalid JSON or a
									// response without it leaves the lists and adapter untouched,
									// though the pull is still finished below.
									if (jsonObject.has("options")) {
										String merchantsListString = jsonObject
												.getString("options");
										notifySuccessResult(merchantsListString);
									}
								} catch (Exception e) {
								}
								afterOperationList(pullToRefreshLayout);
							}

							@Override
							public void onFailed(String error) {
								notifyFailedResult();
								afterOperationList(pullToRefreshLayout);
							}
						});
				merchantsListTask.executeFirst(taskTag);
			}
		}
	}

	protected abstract String updateFilter();
	
	/**
	 * Chooses the search request in getBooths when true; otherwise the merchants task is used.
	 */
	protected boolean searchBoothByFilterAndDistance = false;

	/**
	 * Returns firstPage on refresh and nextPage on load-more, or 0 for any other state.
	 */
	private int getCurrentPage() {
		int page = 0;
		switch (currentState) {
		case REFRESH:
			page = firstPage;
			break;
		case LoadMore:
			page = nextPage;
			break;
		default:
			break;
		}
		return page;
	}

	public abstract void notifyAdapter();

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
	}

}
