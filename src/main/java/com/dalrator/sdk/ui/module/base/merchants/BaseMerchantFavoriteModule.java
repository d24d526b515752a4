/*
 * Tracks whether the shown merchant, currentBooth, is among the user's favourites and toggles that
 * membership. The favourites are held locally as one comma-separated id string, favoriteBoothIds.
 * getCollections fills that string from the backend, and favoriteProduct edits it and sends it
 * back in full. After each toggle, and after a fetch that returns a non-empty result, one of two
 * subclass hooks runs: favoriteViewSetSuccessView for a favourited merchant and
 * favoriteViewResetView otherwise.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.apps.main.R;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本类主要封装了从 后台获取 是否收藏，显示不同关注图，如果点击另一个功能图的话 开始关注 或者是 取消关注功能。子类需要实现的 favoriteViewResetView 和
 * favoriteViewSetSuccessView
 * 这两个方法分别用来展示 未收藏 和 已收藏 状态下的 View。
 * 
 */
public abstract class BaseMerchantFavoriteModule extends SpotliveModule {
	/**
	 * Resource names held as strings; the constructor swaps unselectIcon to the white variant
	 * whenever the configured title bar colour is not the feedback header colour.
	 */
	private String unselectIcon_white = "R.drawable.favorite_white";

	protected String unselectIcon = "R.drawable.favorite_flyer_icon";

	protected String selectIcon = "R.drawable.favorite_success";

	public Merchants currentBooth;

	/**
	 * Comma-separated merchant ids; the empty string is treated as no favourites rather than as
	 * one blank id.
	 */
	String favoriteBoothIds = "";

	private List requestCollections = new ArrayList();

	private String currentOperation = "write";

	List responseCollections = new ArrayList();

	public BaseMerchantFavoriteModule(Context context) {
		super(context);
		favoriteOperator = new CollectionOperator(context);
		favoriteOperator.hideDialog(true);
		if (DalratorConfSetting.app_title_layout_color != R.color.use_color_feedback_header_bg_color) {
			unselectIcon = unselectIcon_white;
		}
	}

	/**
	 * Appends without checking for duplicates, which favoriteProduct avoids by calling this only
	 * when the id is absent. Example: "3,7" with "9" gives "3,7,9"; an empty list with "9" gives
	 * "9".
	 */
	private String aftreAddCurrentId(String currentID) {
		List existIds = new ArrayList();
		if (favoriteBoothIds.equals("")) {
			existIds.add(currentID);
		} else {
			String[] idArray = favoriteBoothIds.split(",");
			for (String id : idArray) {
				existIds.add(id);
			}
			existIds.add(currentID);
		}

		StringBuffer ids_s = new StringBuffer();
		int size = existIds.size();

		for (int i = 0; i < size; i++) {
			if (i == 0)
				ids_s.append((String) existIds.get(i));
			else
				ids_s.append("," + (String) existIds.get(i));
		}
		return ids_s.toString();
	}

	/**
	 * List.remove(Object) drops only the first matching id. Example: "3,7,9" minus "7" gives
	 * "3,9"; removing the only id returns an empty string.
	 */
	private String aftreRemoveCurrentId(String currentID) {
		String[] idArray = favoriteBoothIds.split(",");
		List existIds = new ArrayList();
		for (String id : idArray) {
			existIds.add(id);
		}
		existIds.remove(currentID);

		StringBuffer ids_s = new StringBuffer();
		int size = existIds.size();
		if (size == 0) {
			return "";
		} else {
			for (int i = 0; i < size; i++) {
				if (i == 0)
					ids_s.append((String) existIds.get(i));
				else
					ids_s.append("," + (String) existIds.get(i));
			}
			return ids_s.toString();
		}
	}

	final boolean currentHasBeFavorite() {
		if (favoriteBoothIds.equals("")) {
			return false;
		} else {
			if (currentBooth != null) {
				// Ids are compared as strings, so the numeric id is turned into text before the
				// lookup.
				String currentId = currentBooth.getId() + "";
				List favoriteids = Arrays.asList(favoriteBoothIds.split(","));
				if (favoriteids.contains(currentId))
					return true;
			}
		}
		return false;
	}

	private CollectionOperator favoriteOperator;

	/**
	 * Requires currentBooth to be set. The local id string and the view change before the request
	 * is sent, and the callbacks are empty, so a failed request does not undo them.
	 */
	public void favoriteProduct() {
		if (this.currentHasBeFavorite()) {
			favoriteBoothIds = this.aftreRemoveCurrentId(currentBooth.getId()
					+ "");
			favoriteViewResetView();
		} else {
			favoriteBoothIds = this.aftreAddCurrentId(currentBooth.getId() + "");

			favoriteViewSetSuccessView();
		}

		ShunfengcheCollection favoriteCollection = ShunfengcheCollection
				.getLazyBossBoothFavoriteCollection(favoriteBoothIds,
						currentOperation);

		this.requestCollections.clear();
		requestCollections.add(favoriteCollection);

		String sendStr = ShunfengcheCollection.getEntity(requestCollections);
		if (favoriteOperator != null) {
			// The whole updated id list is sent with the write operation, not just the toggled id.
			favoriteOperator.sendRequest(sendStr, currentOperation,
					new CollectionOperator.CollectionResultListener() {

						@Override
						public void onSuccess(String response) {

						}

						@Override
						public void onFailed(String response) {
						}
					});
		}
	}

	public boolean favoriteRequestComeBack = false;

	protected abstract void favoriteViewResetView();

	protected abstract void favoriteViewSetSuccessView();

	protected void getCollections() {
		// Does nothing when the user is not logged in, so the view keeps its initial state.
		if (favoriteOperator != null && DalratorLoginAdapter.hasLogin())
			favoriteOperator.getResponse(context,
					new CollectionOperator.CollectionResultListener() {

						@Override
						public void onSuccess(String response) {
							favoriteRequestComeBack = true;
							responseCollections.clear();

							responseCollections = ShunfengcheCollection
									.getShunfengcheCollections(response);

							// An empty result sets the come-back flag but leaves the ids and the
							// view as they were.
							if (responseCollections.size() == 0)
								return;

							// Only the first booth-favourite collection is used; if there is none,
							// favoriteBoothIds keeps its earlier value.
							for (Object object : responseCollections) {
								ShunfengcheCollection collection = (ShunfengcheCollection) object;
								if (collection
										.isLazyBossBoothFavoriteCollection()) {
									favoriteBoothIds = collection.getValue();
									break;
								}
							}

							if (currentHasBeFavorite()) {
								favoriteViewSetSuccessView();
							} else {
								favoriteViewResetView();
							}

						}

						@Override
						public void onFailed(String response) {

						}
					});

	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		// Only sets the title and the transaction; fetching the favourite state is left to
		// getCollections.
		setTitle("商家详情");
		this.transaction = ayTransaction;
	}

}
