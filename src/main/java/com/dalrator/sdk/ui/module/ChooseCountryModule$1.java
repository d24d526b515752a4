package com.dalrator.sdk.ui.module;

import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.helpers.DalratorCountryStates;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.task.GetAppInfoTask;

/**
 * Row click handler for the country list. It loads the app info for the chosen entry's app key.
 */
class ChooseCountryModule$1 implements AdapterView.OnItemClickListener {
    final ChooseCountryModule this$0;

    ChooseCountryModule$1(ChooseCountryModule module) {
        this$0 = module;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks that arrive too soon after another are ignored.
        if (!AvoidDoubleClick.clickAble())
            return;

        // the list has a header row, so shift to the data index
        position -= 1;

        // A new task starts only when there is none yet or the previous one has stopped running,
        // so rapid taps cannot queue duplicate requests.
        if ((this.this$0.getAppInfo == null) || ((this.this$0.getAppInfo != null) && (!this.this$0.getAppInfo.isRunning()))) {
            // The request URL is the GetGuodutu_URL prefix plus the selected app key. Tapping the
            // header row gives position -1, and get(-1) throws.
            this.this$0.getAppInfo = new GetAppInfoTask(DalratorConfSetting.GetGuodutu_URL + ((DalratorCountryStates) this.this$0.countryStatesList.get(position)).getAppKey(), this.this$0.context);
            this.this$0.getAppInfo.execute(new String[0]);
        }
    }
}
