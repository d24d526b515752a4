/*
 * Shows a booth list through a merchant adapter with addresses and right-hand icons hidden, and
 * supplies the filter used to fetch the booths.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.merchants.BaseBoothSyncListViewModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import org.json.JSONObject;

public class LazyBossBoothListModule extends BaseBoothSyncListViewModule {

	public LazyBossBoothListModule(Context context) {
		super(context);
	}

	MMMerchantAdapter mmMerchantAdapter;

	/**
	 * The adapter is created only after the base setup and before the first fetch, so the fetched
	 * booths have an adapter to fill. The false/null arguments to getBooths are passed through
	 * unchanged.
	 */
	public void setAndStart(AyTransaction at) {
		super.setAndStart(at);
		mmMerchantAdapter = new MMMerchantAdapter(context, iconWidth, layoutPad);
		mmMerchantAdapter.hideAddress(true);
		mmMerchantAdapter.hideRightIcon(true);
		setListAdapter(mmMerchantAdapter);
		setListViewDividerHeight(1);
		getBooths(false, null);
	}

	/**
	 * Field initializers run when the object is constructed, so both sizes are fixed before
	 * setAndStart uses them; a 1080-wide screen gives 270 and 13.
	 */
	int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
	int layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;

	/**
	 * True for any of the four app variants, which filter booths by city instead of by item
	 * keywords.
	 */
	private boolean getBoothListByCity() {
		if (CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_booth() || CurrentApp.currentAppIsChuchengzhuangyuan() || CurrentApp.currentAppIsChuchengzhuangyuan_booth())
			return true;
		return false;
	}

	@Override
	protected String updateFilter() {
		if (getBoothListByCity()) {
			// Hyphens are removed and the ends trimmed, so "A-B " becomes "AB".
			return getLazyBossLastCity().replace("-", "").trim();
		}
		Item item = MousekeTools.getItemWithTransaction(transaction);
		String itemOption7 = item.getOption7();
		if (MousekeTools.isJsonString(itemOption7)) {
			try {
				JSONObject jsonObject = new JSONObject(itemOption7);
				if (jsonObject.has("keywords"))
					return jsonObject.getString("keywords");
			} catch (Exception e) {
			}
		}
		return filter;
	}

}
