/*
 * Booth list screen whose only change to the base list is that its adapter is a YXBoothAdapter
 * built with a null argument.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;

import com.dalrator.sdk.ui.module.base.refreshlist.BoothListViewModule;
import com.dalrator.sdk.ui.view.adapter.booth.YXBoothAdapter;

public class YXBoothlistViewModule extends BoothListViewModule {


    public YXBoothlistViewModule(Context context) {
        super(context);
    }

    @Override
    public void setBoothListAdapter() {
        boothListAdapter = new YXBoothAdapter(null);
    }
}
