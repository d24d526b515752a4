/*
 * Lists booths found by a search through MMMerchantAdapter with one-pixel dividers. setAndStart
 * lets the base class take the transaction first, then attaches the adapter and requests the first
 * page of booths.
 */
package com.dalrator.sdk.ui.module.sape;

import android.content.Context;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.merchants.BaseBoothSearchListViewModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class SapeBoothOfSearchModule extends BaseBoothSearchListViewModule {

    MMMerchantAdapter mmMerchantAdapter;

    /**
     * Icon width and padding are fixed from the screen width at construction; a 1080 px screen
     * gives 270 and 13, since integer division drops the fraction of 13.5.
     */
    int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;

    int layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;

    public SapeBoothOfSearchModule(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction initTransation) {
        super.setAndStart(initTransation);

        mmMerchantAdapter = new MMMerchantAdapter(
                context, iconWidth, layoutPad);
        setListAdapter(mmMerchantAdapter);
        setListViewDividerHeight(1);

        getBooths(false, null);
    }
}
