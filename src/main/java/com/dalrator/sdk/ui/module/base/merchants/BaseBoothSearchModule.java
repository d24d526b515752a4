/*
 * Base for booth search modules. It requests pages of booths filtered by a distance and keywords
 * read from the item's option7 JSON, merges them into allBooths and showBooths, and hands
 * showBooths to the subclass through notifyAdapter. currentState picks both the page and the merge
 * rule: REFRESH asks for firstPage and replaces the lists, while LoadMore asks for nextPage and
 * appends. After each response, the no-data view and the pull-to-refresh finish state are updated.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseBoothSearchModule extends SpotliveModule {
    public BaseBoothSearchModule(Context context) {
        super(context);
    }

    public final static int REFRESH = 1;
    public final static int LoadMore = 2;
    public int currentState = REFRESH;

    /**
     * nextPage becomes firstPage + 1 after each refresh, so 2 with the default of 1, and it grows
     * by one for each accepted load-more page.
     */
    public int firstPage = 1;
    public int nextPage = firstPage;

    /**
     * These defaults apply when option7 lacks a key. Values read earlier stay in place, because
     * only the keys present are overwritten.
     */
    private String distance = "5000";
    private String keywords = "";

    public List showBooths = new ArrayList();
    public List allBooths = new ArrayList();

    private int getCurrentPage() {
        int result = 0;
        // Any state other than the two constants gives page 0.
        switch (currentState) {
            case REFRESH:
                result = firstPage;
                break;
            case LoadMore:
                result = nextPage;
                break;
            default:
                break;
        }
        return result;
    }

    private void initKeyWordsAndDis(Item item) {
        String opt7 = item.getOption7();
        // A non-JSON option7 or a parse error keeps the previous distance and keywords.
        if (MousekeTools.isJsonString(opt7)) {
            try {
                JSONObject jsonObject = new JSONObject(opt7);
                if (jsonObject.has("distance")) {
                    distance = jsonObject.getString("distance");
                }
                if (jsonObject.has("keywords")) {
                    keywords = jsonObject.getString("keywords");
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        // Transaction and item are set here directly without the superclass's setAndStart, and no
        // request starts. Subclasses or pulls trigger getBooths.
        this.transaction = transaction;
        item = MousekeTools.getItemWithTransaction(transaction);
        if (item != null) {
            setTitle(item.getTitle());
        }
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
    }

    @Override
    public void updateList() {
        super.updateList();
        hideNodataLayout();
    }

    public abstract void notifyAdapter();

    /**
     * Finishes the pull with code 0 in the mode that matches currentState. The response path calls
     * this twice, first with null, which only updates the no-data view, and then with the real
     * layout.
     */
    final void afterOperationList(PullToRefreshLayout refreshLayout) {
        checkForums();
        if (refreshLayout != null) {
            switch (currentState) {
                case REFRESH:
                    refreshLayout.refreshFinish(0);
                    break;
                case LoadMore:
                    refreshLayout.loadmoreFinish(0);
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

    /**
     * On failure both lists stay unchanged, and the adapter is refreshed with the current data.
     */
    final void notifyFailedResult() {
        notifyAdapter();
        afterOperationList(null);
    }

    final void notifySuccessResult(String result) {
        List booths = new ArrayList();
        // A response that fails to parse leaves an empty list, which on REFRESH clears all shown
        // booths.
        try {
            booths = Merchants.getMerchants(result);
        } catch (Exception e) {
        }
        switch (currentState) {
            case REFRESH:
                allBooths.clear();
                showBooths.clear();
                Iterator iterator = booths.iterator();
                while (iterator.hasNext()) {
                    Merchants booth = (Merchants) iterator.next();
                    showBooths.add(booth);
                    allBooths.add(booth);
                }
                // Example: with firstPage 1, the next load-more asks for page 2.
                nextPage = firstPage + 1;
                break;
            case LoadMore:
                iterator = booths.iterator();
                // Counts loaded booths whose id is already in showBooths. Loaded booths go into
                // allBooths, and showBooths catches up, only when a page is accepted.
                int isSameFormNet = 0;
                while (iterator.hasNext()) {
                    Merchants booth = (Merchants) iterator.next();
                    Iterator iterator2 = showBooths.iterator();
                    while (iterator2.hasNext()) {
                        Merchants booth2 = (Merchants) iterator2.next();
                        if (booth.getId().equals(booth2.getId()))
                            isSameFormNet++;
                    }
                }
                // Only advance the page when none of the loaded booths is already shown
                if (booths.size() > 0 && isSameFormNet == 0) {
                    // Example: 10 booths shown and nextPage 2; a page of 10 new ids gives nextPage
                    // 3 and 20 shown. A page with any repeated id is discarded, so nextPage stays
                    // 2 and the same page is asked for again.
                    nextPage++;
                    allBooths.addAll(booths);
                    showBooths.clear();
                    Iterator iterator3 = allBooths.iterator();
                    while (iterator3.hasNext()) {
                        Merchants booth3 = (Merchants) iterator3.next();
                        showBooths.add(booth3);
                    }
                }
                break;
            default:
                break;
        }
        // The adapter is refreshed even when a load-more page was rejected, so the pull still
        // finishes.
        notifyAdapter();
        afterOperationList(null);
    }

    /**
     * Requests the page chosen by currentState, so callers set currentState first. Without an
     * item, no request is made and only the no-data state and the pull are updated.
     */
    public void getBooths(boolean hideDialog, final PullToRefreshLayout layout) {
        if (item == null) {
            checkForums();
            afterOperationList(layout);
            return;
        }
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        // option7 is read again on every request, so changes to the item's option7 take effect on
        // the next page.
        initKeyWordsAndDis(item);
        JSONObject params = TaskJsonBody.json_GetBoothByDisAndKeywords(distance, keywords,getCurrentPage() );
        task.setRequestUrl(DalratorConfSetting.CR_Search_URL, params);
        task.hideDialog(hideDialog);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                // The layout is passed only in this second call, so the matching pull indicator
                // stops after the lists are updated.
                notifySuccessResult(result);
                afterOperationList(layout);
            }

            @Override
            public void onFailed(String result) {
                notifyFailedResult();
                afterOperationList(layout);
            }
        });

        task.executeFirst(taskTag);
    }

}
