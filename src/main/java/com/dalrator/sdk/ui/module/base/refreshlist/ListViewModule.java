/*
 * Base for modules that show a paged list inside a pull-to-refresh layout. A gesture sets
 * currentState and calls the subclass's getData, which asks getCurrentPage for the page. The
 * subclass then reports results to notifySuccessResult or notifyFailedResult, which merge them
 * into allList and showList, push showList to the adapter and update the empty state.
 * initMySelfView must run first, because the methods that use refreshLayout and pullableListView
 * do not check them for null.
 */
package com.dalrator.sdk.ui.module.base.refreshlist;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.ControlByOption7Module;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ListViewModule extends ControlByOption7Module {

    public static final int LoadMore = 2;
    public static final int REFRESH = 1;
    /**
     * Decides both the page that getCurrentPage returns and how notifySuccessResult merges
     * results.
     */
    public int currentState = REFRESH;// 1.刷新传来的值，2.加载更多传来的值。
    public int firstPage = 1;
    /**
     * Page for the next load more; it advances only after a non-empty page.
     */
    public int nextPage = firstPage;
    /**
     * showList is what the adapter displays, while allList accumulates every loaded item; after a
     * non-empty load more, showList is rebuilt as a copy of allList.
     */
    public List showList = new ArrayList();
    public List allList = new ArrayList();
    private PullToRefreshLayout refreshLayout;
    protected PullableListView pullableListView;
    protected ListAdapter listViewAdapter;

    public ListViewModule(Context context) {
        super(context);
    }

    private void initRefreshListView() {
        refreshLayout = (PullToRefreshLayout) android.view.View.inflate(context,
                A.Y("R.layout.personal_space"), null);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Both gestures pass false for the keyword-change flag, so the request goes
                // straight to getData with the dialog hidden.
                currentState = REFRESH;
                getDataByFilterAndSortWith(true, false, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                currentState = LoadMore;
                getDataByFilterAndSortWith(true, false, pullToRefreshLayout);
            }
        });
        pullableListView = (PullableListView) findViewById(refreshLayout,
                A.Y("R.id.personal_space_listview"));
    }

    /**
     * Finishes the gesture that currentState names; a null layout only updates the empty state.
     */
    public void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
        checkForums();
        if (pullToRefreshLayout != null) {
            switch (currentState) {
            case REFRESH:
                pullToRefreshLayout.refreshFinish(0);
                break;
            case LoadMore:
                pullToRefreshLayout.loadmoreFinish(0);
                break;

            default:
                break;
            }
        }
    }

    protected void checkForums() {
        if (!(showList == null || showList.size() <= 0)) {
            hideNodataLayout();
            return;
        }
        showNodataLayout();
        setNodataDesc("暂无数据");
    }

    protected int getCurrentPage() {
        // Any state other than the two constants yields page 0.
        int currentPage = 0;
        switch (currentState) {
        case REFRESH:
            currentPage = firstPage;
            break;
        case LoadMore:
            currentPage = nextPage;
            break;
        default:
            break;
        }
        return currentPage;
    }

    public abstract void getData(boolean hideDialog, PullToRefreshLayout pullToRefreshLayout);

    @Override
    public void getDataByFilterAndSortWith(boolean hideDialog, boolean isseQueryAfterChangeKey,
            PullToRefreshLayout pullToRefreshLayout) {
        hasSyncSearchData = true;
        // A plain refresh or load more does not scroll to the top afterwards.
        if (!isseQueryAfterChangeKey) {
            move2topWithChangeKeyword = false;
            getData(hideDialog, pullToRefreshLayout);
            return;
        }
        String filter = getFilter(needAddCityKeyword);
        String sortWith = getSortWith();
        // An unchanged filter and sort skip the request entirely.
        if (filter.equals(lastKeywords) && sortWith.equals(lastSortWith)) {
            move2topWithChangeKeyword = false;
            return;
        }
        // A changed filter or sort restarts from the first page with both lists empty, and
        // notifyAdapter scrolls to the top once rows arrive.
        nextPage = firstPage;
        refreshLayout.isTheEnd = false;
        allList.clear();
        showList.clear();
        move2topWithChangeKeyword = true;
        getData(hideDialog, pullToRefreshLayout);
        // The new keys are recorded after getData is called, so a later identical call returns
        // early above.
        lastKeywords = getFilter(needAddCityKeyword);
        lastSortWith = getSortWith();
    }

    @Override
    public android.view.View initMySelfView() {
        initRefreshListView();
        return refreshLayout;
    }

    protected void notifyAdapter() {
        if (listViewAdapter != null) {
            listViewAdapter.setProducts(showList);
            listViewAdapter.notifyDataSetChanged();
            if (move2topWithChangeKeyword && listViewAdapter.getCount() > 0) {
                pullableListView.setSelection(0);
            }
        }
    }

    public void notifyFailedResult() {
        notifyAdapter();
        afterOperationList(null);
    }

    public void notifySuccessResult(List forums) {
        // An empty page marks the end of the list in either state.
        refreshLayout.isTheEnd = forums.size() == 0;
        Iterator it;
        switch (currentState) {
        // Example: a refresh with 10 items sets nextPage to 2. A load more with 10 then requests
        // page 2, grows allList to 20, copies it into showList and sets nextPage to 3. A later
        // empty load more leaves the lists and nextPage unchanged.
        case REFRESH:
            allList.clear();
            showList.clear();
            it = forums.iterator();
            while (it.hasNext()) {
                Object forum = it.next();
                showList.add(forum);
                allList.add(forum);
            }
            nextPage = firstPage + 1;
            break;
        case LoadMore:
            for (Iterator it2 = forums.iterator(); it2.hasNext();) {
                allList.add(it2.next());
            }
            if (forums.size() > 0) {
                nextPage++;
                showList.clear();
                for (Iterator it22 = allList.iterator(); it22.hasNext();) {
                    showList.add(it22.next());
                }
                break;
            }
            break;

        default:
            break;
        }
        notifyAdapter();
        afterOperationList(null);
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        super.setAndStart(ayTransaction);
    }

    /**
     * Stores the adapter that notifyAdapter feeds; pullableListView must already exist.
     */
    protected void setListAdapter(ListAdapter myAdapter) {
        this.listViewAdapter = myAdapter;
        pullableListView.setAdapter(myAdapter);
    }

    public void setListViewDividerHeight(int height) {
        pullableListView.setDividerHeight(height);
    }

    @Override
    public void toTop() {
        addMove2TopBtn(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pullableListView.setSelection(0);
            }
        });
    }

}
