/*
 * Shows a pull-to-refresh list of orders using the same paging and merging scheme as the bids
 * list. getOrders sends a request, and its callbacks feed notifySuccessResult or
 * notifyFailedResult; these update allResponseItems and showResponseItems and push the latter into
 * a WuliushijieOrderListAdapter. The request depends on the user's role: drivers use
 * SuyunOperationOrderTask with "tasks", and others send a JSON body from
 * TaskJsonBody.makeLazyBossOrderJson to CR_Get_New_Orders. updateUiView also starts a fetch when
 * WLSJ_LableOnTitleModule.hasNewOrder is set.
 */
package com.dalrator.sdk.ui.module.wuliushijie.lable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.SanjinxingBaseFragment;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.suyun.SuyunOperationOrderTask;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieOrderListAdapter;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class WLSJ_FetchOrderFragment extends SanjinxingBaseFragment {
    private WuliushijieOrderListAdapter myOrderAdapter;
    /**
     * Holds all orders fetched since the last first-page load; showResponseItems is the copy the
     * adapter displays.
     */
    private List allResponseItems;
    private List showResponseItems;

    /**
     * Shows the no-data layout with a "no orders" message when the shown list is null or empty,
     * otherwise hides it.
     */
    private void checkForums() {
        if (showResponseItems != null && showResponseItems.size() > 0) {
            hideNodataLayout();
        } else {
            showNodataLayout("暂无订单");
        }
    }

    /**
     * Returns firstPage for state 1, nextPage for state 2, and 0 for any other state.
     */
    private int getCurrentPage() {
        int currentPage = 0;
        switch (currentState) {
            case 1:
                currentPage = this.firstPage;
                break;
            case 2:
                currentPage = this.nextPage;
                break;
        }
        return currentPage;
    }

    private void init() {
        showResponseItems = new ArrayList();
        allResponseItems = new ArrayList();
    }

    private void notifyAdapter() {
        myOrderAdapter.setOrders(showResponseItems);
        myOrderAdapter.notifyDataSetChanged();
    }

    /**
     * A failed request keeps both lists unchanged and only refreshes the adapter and the no-data
     * view.
     */
    final void notifyFailedResult() {
        notifyAdapter();
        afterOperationList(null);
        checkForums();
    }

    /**
     * State 1 replaces both lists and sets nextPage to firstPage + 1. State 2 appends, and
     * advances nextPage and rebuilds the shown list only for a non-empty page. For example, if
     * page 3 returns nothing, nextPage stays 3 and that page is requested again.
     */
    final void notifySuccessResult(final String json) {
        List orders = OrderResponseItem
                .getResponseOrders(json);
        switch (currentState) {
            case 1:
                allResponseItems.clear();
                showResponseItems.clear();
                for (Object sub : orders) {
                    showResponseItems.add(sub);
                    allResponseItems.add(sub);
                }
                nextPage = firstPage + 1;
                break;
            case 2:
                for (Object sub : orders) {
                    allResponseItems.add(sub);
                }
                if (orders.size() > 0) {
                    nextPage++;
                    showResponseItems.clear();
                    for (Object sub : allResponseItems) {
                        showResponseItems.add(sub);
                    }
                }
                break;
        }
        notifyAdapter();
        afterOperationList(null);
        checkForums();
    }

    public void getOrders(boolean show,
            final PullToRefreshLayout layout) {
        // The flag is cleared before the request and again on success; on failure it stays cleared
        // from this line.
        SuyunOrderListModule.Just_submit_an_order = false;
        // Drivers fetch "tasks" through SuyunOperationOrderTask; everyone else gets orders through
        // the order list as the buyer, both using the same page number.
        if (WuliushijieTools.isSijiOnWuliushijie()
                || CurrentApp.currentAppIsSanjinxing_Driver()) {
            SuyunOperationOrderTask task = new SuyunOperationOrderTask(
                    getActivity(), null, "tasks", null, getCurrentPage());
            task.hideDialog(show);
            task.setResponseListener(new BaseTask.ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    SuyunOrderListModule.Just_submit_an_order = false;
                    notifySuccessResult(response);
                    afterOperationList(layout);
                }

                @Override
                public void onFailed(String reason) {
                    notifyFailedResult();
                    afterOperationList(layout);
                }
            });
            task.execute();
        } else {
            Task_Body_JsonEntity task = new Task_Body_JsonEntity(getActivity());
            // On this path the page number goes into the JSON body built by makeLazyBossOrderJson
            // rather than into the URL.
            task.setRequestUrl(DalratorConfSetting.CR_Get_New_Orders, TaskJsonBody.makeLazyBossOrderJson(true, getCurrentPage(), 0));
            task.hideDialog(show);
            task.setResponseListener(new BaseTask.ResponseListener() {
                @Override
                public void onSuccess(String json) {
                    SuyunOrderListModule.Just_submit_an_order = false;
                    notifySuccessResult(json);
                    afterOperationList(layout);
                }

                @Override
                public void onFailed(String json) {
                    notifyFailedResult();
                    afterOperationList(layout);
                }
            });
            task.execute();
        }
    }

    /**
     * init must come before the adapter is created, because setOrders is handed showResponseItems.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        myOrderAdapter = new WuliushijieOrderListAdapter(getActivity());
        myOrderAdapter.setOrders(showResponseItems);
        pullableListView.setAdapter(myOrderAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (myOrderAdapter != null)
            myOrderAdapter.notifyDataSetChanged();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Refreshes the list display and, when hasNewOrder is set, starts a fetch with a null layout,
     * so no pull animation is finished. The flag is cleared as soon as the request starts, not
     * when it completes, so a failed fetch is not repeated by the next update.
     */
    @Override
    public void updateUiView() {
        super.updateUiView();
        if (myOrderAdapter != null)
            myOrderAdapter.notifyDataSetChanged();

        if (WLSJ_LableOnTitleModule.hasNewOrder) {
            getOrders(true, null);
            WLSJ_LableOnTitleModule.hasNewOrder = false;
        }
    }

    /**
     * Refresh and load-more both call getOrders; currentState decides the page and how results
     * merge.
     */
    @Override
    public void sendLoadMoreRequest(Boolean show,
            final PullToRefreshLayout layout) {
        getOrders(show, layout);
    }

    @Override
    public void sendRefreshRequest(Boolean show,
            final PullToRefreshLayout layout) {
        getOrders(show, layout);
    }

    /**
     * State 1 finishes the refresh and state 2 the load-more, both with 0; a null layout or any
     * other state does nothing.
     */
    final void afterOperationList(final PullToRefreshLayout layout) {
        if (layout == null)
            return;
        switch (currentState) {
            case 1:
                layout.refreshFinish(0);
                break;
            case 2:
                layout.loadmoreFinish(0);
                break;
            default:
                break;
        }
    }
}
