/*
 * Shows the user's orders in a pull-to-refresh list and pages them from the server. A pull down or
 * up sets currentState to REFRESH or LoadMore before getOrders runs. That field then decides which
 * page is requested, how notifyOrders merges the parsed orders, and which finish call ends the
 * gesture. showItems is shared by reference with the adapter, while allItems collects every page
 * loaded since the last refresh. setAndStart builds the layout first and then either shows the
 * login UI or loads at once; loginSuccess reloads from the first page.
 */
package com.dalrator.sdk.ui.module.sape;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class SapeOrderListModule extends SpotliveModule {
  /**
   * Starts as REFRESH, so the first load requests the first page.
   */
  int currentState = 1;

  private final static int REFRESH = 1;
  private final static int LoadMore = 2;

  private int firstPage = 1;// 第一页

  /**
   * Page asked for on the next load-more: a refresh sets it to 2, and each non-empty load-more
   * adds 1.
   */
  private int nextPage = firstPage;// 下一页页用于记录每次加载都是在第几页里面

  private PullToRefreshLayout refreshLayout;
  private PullableListView pullableListView;

  private SapeOrderAdapter sapeOrderAdapter;
  private List showItems = new ArrayList();
  private List allItems = new ArrayList();

  public SapeOrderListModule(Context context) {
    super(context);
  }

  /**
   * Runs on both success and failure of the request, so the no-data view and the pull indicator
   * are updated either way; a null layout updates only the no-data view.
   */
  final void afterOperationList(PullToRefreshLayout layout) {
    checkOrder();

    if (layout != null) {

      switch (currentState) {
      case REFRESH:
        layout.refreshFinish(0);
        break;
      case LoadMore:
        layout.loadmoreFinish(0);
        break;
      }
    }
  }

  private void checkOrder() {
    if (showItems == null || showItems.size() <= 0) {
      showNodataLayout();
      setNodataDesc("暂无" + "订单");
    } else {
      hideNodataLayout();
    }

  }

  private int getCurrentPage() {
    // The page stays 0 only if currentState holds neither REFRESH nor LoadMore.
    int page = 0;
    switch (currentState) {
    case REFRESH:
      page = firstPage;
      break;
    case LoadMore:
      page = nextPage;
      break;
    }
    return page;
  }

  /* 获取Order的方法 */
  final void getOrders(boolean isOnUiHandler, final PullToRefreshLayout layout) {

    Task_Body_JsonEntity task_BodyParams = new Task_Body_JsonEntity(context);
    // The page number comes from getCurrentPage, so currentState must be set before this call.
    task_BodyParams.setRequestUrl(DalratorConfSetting.CR_Get_New_Orders,
        TaskJsonBody.makeLazyBossOrderJson(CurrentApp.currentAppIsSAPE(), getCurrentPage(), 0));

    task_BodyParams.hideDialog(isOnUiHandler);
    task_BodyParams.setResponseListener(new BaseTask.ResponseListener() {

      @Override
      public void onFailed(String failedResponse) {
        afterOperationList(layout);
      }

      // 解析得到的orderList
      @Override
      public void onSuccess(String response) {

        notifyOrders(response);
        afterOperationList(layout);

      }

    });
    task_BodyParams.executeFirst(taskTag);

  }

  private void initMainLayout() {
    initRefreshListView();

    currentLayout.addView(refreshLayout, params);
    sapeOrderAdapter = new SapeOrderAdapter(context);
    // The adapter receives the same list object that notifyOrders later clears and refills.
    sapeOrderAdapter.setOrders(showItems);
    pullableListView.setAdapter(sapeOrderAdapter);

  }

  /* 创建上下拉刷新的布局 */
  private void initRefreshListView() {
    refreshLayout = (PullToRefreshLayout) View.inflate(context, A.Y("R.layout.personal_space"), null);
    refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
      public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        currentState = REFRESH;
        getOrders(true, pullToRefreshLayout);
      }

      public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        currentState = LoadMore;
        getOrders(true, pullToRefreshLayout);
      }
    });
    pullableListView = (PullableListView) findViewById(refreshLayout, A.Y("R.id.personal_space_listview"));

    ColorDrawable sage = new ColorDrawable(Color.GRAY);
    sage.setAlpha(50);

    // Divider thickness is 1/80 of the screen width, e.g. 1080 / 80 = 13 px after integer division
    // drops the .5.
    int divide = SpotliveTabBarRootActivity.getScreenWidth() / 80;
    pullableListView.setDivider(sage);
    pullableListView.setDividerHeight(divide);
  }

  /* 给的是API最新请求下来的JSON */
  final void notifyOrders(String response) {

    /* 解析List */
    final List orders = OrderResponseItem.getResponseOrders(response);
    // An empty page sets refreshLayout.isTheEnd, and any non-empty page clears it again.
    if (orders.size() == 0) {
      refreshLayout.isTheEnd = true;
    } else {
      refreshLayout.isTheEnd = false;
    }

    switch (currentState) {
    case REFRESH:
      allItems.clear();
      showItems.clear();
      for (Object i : orders) {
        showItems.add(i);
        allItems.add(i);
      }
      // After a refresh has loaded page 1, the next load-more asks for page 2.
      nextPage = firstPage + 1;

      break;
    case LoadMore:
      for (Object i : orders) {
        allItems.add(i);
      }
      // An empty load-more leaves nextPage and showItems unchanged, so the next pull asks for the
      // same page again.
      if (orders.size() > 0) {
        nextPage += 1;
        showItems.clear();
        for (Object i : allItems) {
          showItems.add(i);
        }
      }
      break;
    }
    sapeOrderAdapter.setOrders(showItems);
    sapeOrderAdapter.notifyDataSetChanged();
    // The null layout only updates the no-data view here; the listener's own
    // afterOperationList(layout) call finishes the gesture.
    afterOperationList(null);
  }

  @Override
  public void loginSuccess() {
    super.loginSuccess();
    // After login, the list is always reloaded from the first page.
    currentState = REFRESH;
    getOrders(false, null);
  }

  @Override
  public void setAndStart(AyTransaction ayTransaction) {
    setTitle("我的订单");
    initMainLayout();
    // When login is needed, loading is deferred: showLoginUi runs and loginSuccess later starts
    // the first fetch.
    if (DalratorLoginAdapter.needLogin(ayTransaction, null, true)) {
      showLoginUi();
      UserInfoModule.isLogining = true;
    } else {
      getOrders(false, null);
    }

  }

  /* 判断注册模块是否需要显示和隐藏 */
  public void spotliveOnResume() {
    super.spotliveOnResume();
    if (!DalratorLoginAdapter.hasLogin()) {
      showLoginUi();
    } else {
      hideLoginUi();

      // The adapter exists only after initMainLayout has run from setAndStart.
      if (sapeOrderAdapter != null) {
        sapeOrderAdapter.notifyDataSetChanged();
      }
    }
  } // end spotliveOnResume

  // 当模块发生改变，List 更新也需要将nodata隐藏的
  public void updateList() {
    super.updateList();
    // Hides the no-data view whatever the list holds; the next checkOrder shows it again if
    // showItems is empty.
    hideNodataLayout();
  }

}
