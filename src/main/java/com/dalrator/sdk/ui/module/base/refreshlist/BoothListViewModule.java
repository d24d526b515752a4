/*
 * Loads merchant booths into the paged pull-to-refresh list and opens a booth's details when a row
 * is tapped. getData sends one of two requests, a distance-and-keyword search or a
 * transaction-based merchants task. Both hand the parsed list to notifySuccessResult, which merges
 * it according to the refresh or load-more state, and then finish the layout. setAndStart installs
 * an adapter, starts the first load and wires the click handler, which reads rows from the same
 * adapter the list was given.
 */
package com.dalrator.sdk.ui.module.base.refreshlist;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.qipeibaishitong.QiPeiMerchantModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BoothListViewModule extends ListViewModule {

    public BoothListViewModule(Context context) {
        super(context);
    }

    @Override
    public void getData(final boolean hideDialog, final PullToRefreshLayout layout) {
        // With no item there is nothing to query, so the empty state is shown at once and any
        // pending pull-to-refresh layout is finished.
        if (item == null) {
            checkForums();
            afterOperationList(layout);
            return;
        }
        // The filter from getFilter(true) is the keyword for either request, and getCurrentPage
        // supplies firstPage on refresh or nextPage on load more.
        String searchKeyword = getFilter(true);
        // When this flag is set, the search endpoint is queried with distance, keyword and page,
        // and the return skips the transaction-based request below.
        if (searchBoothByFilterAndDistance) {
            Task_Body_JsonEntity commonTask = new Task_Body_JsonEntity(context);
            commonTask.setRequestUrl(DalratorConfSetting.CR_Search_URL,
                    TaskJsonBody.json_GetBoothByDisAndKeywords(distance, searchKeyword, getCurrentPage()));
            commonTask.hideDialog(hideDialog);
            commonTask.setResponseListener(new BaseTask.ResponseListener() {

                @Override
                public void onSuccess(String json) {
                    // The whole response body goes to Merchants.getMerchants here, while the other
                    // branch first extracts the options field.
                    List boothList = Merchants.getMerchants(json);
                    notifySuccessResult(boothList);
                    afterOperationList(layout);
                }

                @Override
                public void onFailed(String message) {
                    notifyFailedResult();
                    afterOperationList(layout);
                }
            });
            commonTask.executeFirst(taskTag);
            return;
        }
        // The transaction id is sent as a string, along with the fixed value 4, the keyword and
        // the page.
        MerchantsTask task = new MerchantsTask("" + transaction.getTransactionId(), 4,
                searchKeyword, getCurrentPage(), context);
        task.setTag(taskTag);
        task.hideDialog(hideDialog);
        task.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onFailed(String error) {
                notifyFailedResult();
                afterOperationList(layout);
            }

            @Override
            public void onSuccess(String result) {
                // The list starts empty, so a body without options, or one that fails to parse,
                // still reaches notifySuccessResult as zero items and marks the list as ended.
                List<Merchants> resultList = new ArrayList<Merchants>();
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.has("options")) {
                        resultList = Merchants.getMerchants(jsonObj.getString("options"));
                    }
                } catch (Exception e) {
                }
                notifySuccessResult(resultList);
                afterOperationList(layout);
            }
        });
        task.executeFirst(taskTag);
    }

    /**
     * Created in setAndStart only when no subclass supplied boothListAdapter; otherwise it stays
     * null.
     */
    BoothItemAdapter boothItemAdapter;

    /**
     * Subclasses override this to assign boothListAdapter before setAndStart picks an adapter.
     */
    protected void setBoothListAdapter() {
    }

    protected ListAdapter boothListAdapter;

    @Override
    public View initCustomHeadView() {
        return null;
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {

        syncShareBoxData(false);

        super.setAndStart(ayTransaction);

        setBoothListAdapter();
        // A hook-supplied adapter wins. The default one sizes items to a quarter of the screen
        // width, with padding of one eightieth, so a 1080-pixel screen gives 270 and 13 after
        // integer division.
        if (boothListAdapter != null) {
            setListAdapter(boothListAdapter);
        } else {
            int boothItemWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
            int padding = SpotliveTabBarRootActivity.getScreenWidth() / 80;
            boothItemAdapter = new BoothItemAdapter(null, boothItemWidth, padding);
            if (CurrentApp.currentAppIsSAPE()) {
                boothItemAdapter.hideLable(true);
            }
            setListAdapter(boothItemAdapter);
        }
        // For the initial load the dialog is shown and no layout is passed, so there is nothing to
        // finish.
        getData(false, null);
        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                // The row comes from whichever adapter setAndStart installed; this local shadows
                // the module's item field used by getData.
                Merchants item = null;
                if (boothListAdapter != null) {
                    item = (Merchants) boothListAdapter.getItem(position);
                } else {
                    item = (Merchants) boothItemAdapter.getItem(position);
                }
                // Routing depends on the app: one stores the booth in a static field and opens the
                // next screen, two others check categories first, and the rest use the spot-layout
                // details view.
                if (CurrentApp.currentAppIsQuanminmianfei()) {
                    QiPeiMerchantModule.merchantsFromTop = item;
                    MousekeTools
                            .displayNextUi(null, null, 10126, "",
                                    null, SpotLiveEngine.userInfo, context);
                    return;
                }
                if (CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_booth()) {
                    // A booth without categories gets an OK-only message dialog instead of its
                    // details.
                    if (item.getCategories().size() == 0) {
                        AyDialog.showSimpleMsgOnlyOk(context, "商家未上传商品!");
                        return;
                    }
                    Merchants.showBoothDetails(context, item);
                    return;
                }
                item.showBoothDetailsBySpotlayout(context);
            }
        });
    }
}
