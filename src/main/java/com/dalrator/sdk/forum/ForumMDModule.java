/*
 * Shows one forum's posts as a pull-to-refresh list, with a floating button that opens the posting
 * screen. setAndStart must run first. It resolves the forum id, builds the adapter chosen by the
 * module's JSON object, and hands that adapter the showMessages list itself, so removals the
 * adapter makes change this module's list too. Posts load through getMessages, where currentState
 * picks the page and how the result is merged; success or failure then redraws the adapter,
 * toggles the empty-state view and ends the pull animation. The first load is started by
 * nextOperation once login is confirmed, and it runs only once.
 */
package com.dalrator.sdk.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.forum.objs.ForumMessage;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.system.DalratorSoundMessage;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.dazibao.PostingActivity;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumMDModule extends SpotliveModule implements GetUserInfoInterface {
    /**
     * Pages gathered so far; during load-more it is trimmed to what is still shown, extended with
     * the new page, then copied into showMessages.
     */
    private List allMessages;
    private ImageView postTiezi;
    /**
     * The list the adapter renders; the same object is passed to the adapter, so adapter deletions
     * remove items here directly.
     */
    private List showMessages;
    /**
     * Keys read from the module's JSON object in initCurrentAdapterKind to choose the adapter kind
     * and manager mode.
     */
    public static final String key_whichAdapter = "forum_adapter_kind";
    public static final String key_manager = "key_manager";

    /**
     * Values of key_whichAdapter; each selects one adapter class in initCurrentAdapterKind, and MD
     * is the default when the key is absent.
     */
    public static final int adapter_MD = 1;
    public static final int adapter_Sape = 2;
    public static final int adapter_Xing = 3;
    public static final int adapter_Xing_normal = 4;
    public static final int adapter_LoveCity_normal = 5;
    private int currentAdapter = adapter_MD;

    private PullableListView pullableListView;
    private ForumMessageBaseAdapter forumAdapter;

    /**
     * Starts as REFRESH, so a load made before any pull gesture asks for the first page.
     */
    int currentState = 1;
    private final static int REFRESH = 1;
    private final static int LoadMore = 2;

    private int firstPage = 1;
    /**
     * Page requested by the next load-more; a refresh sets it to 2, and a load-more raises it by
     * one only when it returns posts.
     */
    private int nextPage = firstPage;

    private PullToRefreshLayout refreshLayout;

    /**
     * Read from key_manager and passed only to the Xing-normal and LoveCity adapters.
     */
    private boolean managerForum;

    public ForumMDModule(Context context) {
        super(context);
        postTiezi = new ImageView(context);
        showMessages = new ArrayList();
        allMessages = new ArrayList();
    }

    public void setAndStart(AyTransaction acyTransaction) {
        DalratorLoginAdapter.tagEditUserInfo();
        transaction = acyTransaction;

        // mustLogin is set before needLogin so the check treats login as required; when login is
        // needed the login UI is shown, but setup still continues below.
        mustLogin = true;
        if (DalratorLoginAdapter.needLogin(acyTransaction, null, mustLogin)) {
            showLoginUi();
            UserInfoModule.isLogining = true;
        }
        item = MousekeTools.getItemFromItemId(acyTransaction.getTransactionId(), acyTransaction.getParentId());
        if (item != null) {
            setTitle(item.getTitle());
        }
        // Any failure here, including a null item or a non-numeric option2, falls back to the
        // app-wide forum id.
        try {
            forumId = Long.parseLong(item.getOption2());
        } catch (Exception e) {
            forumId = ForumTools.appForumId;
        }

        // The adapter and list view must exist before the adapter is configured and attached at
        // the end of this method.
        initCurrentAdapterKind();
        initRefreshListView();
        currentLayout.addView(refreshLayout, params);

        addView(postTiezi);
        // Despite its name this is a sixth of the screen width: on a 1080-pixel-wide screen the
        // button is 180 pixels square with 45-pixel bottom and right margins.
        int halfScreen = SpotliveTabBarRootActivity.getScreenWidth() / 6;
        if (CurrentApp.currentAppIsLvchenghui()) {
            postTiezi.setImageResource(A.Y("R.drawable.forum_add_blue"));
        } else {
            postTiezi.setImageResource(A.Y("R.drawable.add_dazibao"));
        }
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(halfScreen, halfScreen);
        p.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        p.bottomMargin = p.rightMargin = halfScreen / 4;
        postTiezi.setLayoutParams(p);
        // Opens the posting screen for this forum and topic, using
        // DazibaoModule.RESULT_posting_success as the request code.
        postTiezi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, PostingActivity.class);
                intent.putExtra("currentPostForumId", forumId);
                intent.putExtra("currentPostWay", true);
                intent.putExtra("currentPostTopic", ForumTools.getFormTopic(item));
                ((Activity) context).startActivityForResult(intent, DazibaoModule.RESULT_posting_success);
            }
        });

        // Passes the shared list rather than a copy, so later clear and add calls on showMessages
        // are what the adapter draws after notifyDatas.
        forumAdapter.setMessages(showMessages);
        forumAdapter.setForumId(forumId);

        pullableListView.setAdapter(forumAdapter);
    }

    /**
     * Left empty, so titles sent through this call are ignored; setAndStart sets the title with
     * setTitle instead.
     */
    @Override public void setAyTitle(String str) {
    }

    /**
     * Set in setAndStart and used for posting, loading, and the adapter's delete requests.
     */
    long forumId = 0;

    private void initCurrentAdapterKind() {
        // Both keys are read in one try block: if key_whichAdapter parses but key_manager is
        // missing, the adapter kind is kept and managerForum stays false.
        JSONObject jsonObj = (JSONObject) this.getObject();
        if (jsonObj != null && jsonObj.has(key_whichAdapter)) {
            try {
                currentAdapter = jsonObj.getInt(key_whichAdapter);
                managerForum = jsonObj.getBoolean(ForumMDModule.key_manager);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        switch (currentAdapter) {
        case adapter_MD:
            forumAdapter = new ForumMessageMDAdapter(context);
            break;
        case adapter_Sape:
            forumAdapter = new ForumMessageSapeAdapter(context);
            break;
        case adapter_Xing:
            forumAdapter = new ForumMessageXingAdapter(context);
            break;
        case adapter_Xing_normal:
            forumAdapter = new ForumMessageXingNormalAdapter(context);
            forumAdapter.setManagerForum(managerForum);
            break;
        case adapter_LoveCity_normal:
            forumAdapter = new ForumMessageLoveCityAdapter(context);
            forumAdapter.setManagerForum(managerForum);
            break;
        }

        // Deleting the last post switches to the empty-state view; an ordinary delete needs
        // nothing extra here.
        forumAdapter.setDeleteForumListener(new ForumMessageBaseAdapter.DeleteForumListener() {
            public void onDeleteSuccess() {
            }

            public void onDeleteLast() {
                showNoForumLayout();
            }
        });
    }

    private void initRefreshListView() {
        refreshLayout = (PullToRefreshLayout) View.inflate(context, A.Y("R.layout.personal_space"), null);
        // Both gestures fetch with a progress dialog; only currentState differs, and it decides
        // the page number and how the result is merged.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                currentState = REFRESH;
                getMessages(true, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                currentState = LoadMore;
                getMessages(true, pullToRefreshLayout);
            }
        });

        pullableListView = (PullableListView) findViewById(refreshLayout, A.Y("R.id.personal_space_listview"));
        pullableListView.setDividerHeight(0);
    }

    /**
     * The notify methods call this with null just to update the empty-state view; the request
     * callbacks call it again with the pull layout to also stop the refresh or load-more
     * animation.
     */
    final void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
        checkForums();
        if (pullToRefreshLayout == null) {
            return;
        }
        switch (currentState) {
        case REFRESH:
            pullToRefreshLayout.refreshFinish(0);
            break;

        case LoadMore:
            pullToRefreshLayout.loadmoreFinish(0);
            break;
        }
    }

    private void checkForums() { // 如果已经有消息填充，隐藏无数据提示
        if (showMessages == null || showMessages.size() <= 0) {
            showNoForumLayout();
        } else {
            hideNodataLayout();
        }
    }

    /**
     * REFRESH always asks for firstPage and LoadMore for nextPage; any other state would request
     * page 0.
     */
    private int getCurrentPage() {
        int currentPager = 0;
        switch (currentState) {
        case REFRESH:
            currentPager = firstPage;
            break;

        case LoadMore:
            currentPager = nextPage;
            break;
        }
        return currentPager;
    }

    /**
     * The page number is computed when the request is made, so callers must set currentState
     * first.
     */
    final void getMessages(final boolean needDialog, final PullToRefreshLayout pullToRefreshLayout) {
        ForumTools.toViewForums(context, forumId, ForumTools.getFormTopic(item), getCurrentPage(), needDialog, new BaseTask.ResponseListener() {
            public void onFailed(String message) {
                notifyFailedResult();

                afterOperationList(pullToRefreshLayout);
            }

            public void onSuccess(String message) {
                notifySuccessResult(message);
                afterOperationList(pullToRefreshLayout);
            }
        });
    }

    /**
     * On failure the list is left as it was and redrawn unchanged.
     */
    final void notifyFailedResult() {
        forumAdapter.setMessages(showMessages);
        forumAdapter.notifyDatas();
        afterOperationList(null);
    }

    /**
     * Example: a refresh returning 10 posts shows them and sets nextPage to 2; a load-more
     * returning 10 more shows 20 and sets nextPage to 3; an empty load-more leaves both the list
     * and nextPage unchanged.
     */
    final void notifySuccessResult(String message) {
        List forums = ForumMessage.getForumMessages(message);
        switch (currentState) {
        case REFRESH:
            allMessages.clear();
            showMessages.clear();
            for (Object element : forums) {
                ForumMessage forumMessage = (ForumMessage) element;
                showMessages.add(forumMessage);
                allMessages.add(forumMessage);
            }
            nextPage = firstPage + 1;
            break;

        case LoadMore:
            // Drops posts the adapter already removed from the shared showMessages list, so they
            // do not return when showMessages is rebuilt from allMessages.
            allMessages.retainAll(showMessages);
            for (Object element : forums) {
                ForumMessage forumMessage = (ForumMessage) element;
                allMessages.add(forumMessage);
            }
            if (forums.size() > 0) {
                nextPage += 1;
                showMessages.clear();
                for (Object element : allMessages) {
                    showMessages.add(element);
                }
            }
            break;
        }
        forumAdapter.setMessages(showMessages);
        forumAdapter.notifyDatas();
        afterOperationList(null);
    }

    public void updateList() {
        super.updateList();
        hideNodataLayout();
    }

    final void showNoForumLayout() {
        showNodataLayout();
        setNodataDesc("点击右下角按钮发帖");
    }

    /**
     * Ensures nextOperation fetches the first page only once, even though both resume and the
     * user-info callback call it.
     */
    boolean hasGetMsg;
    /**
     * Bound to the looper of the thread that creates the module; only a what of 0 carrying the
     * text post_ok plays the success sound and reloads from the first page.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0: {
                String str = (String) msg.obj;
                if (str.equals("post_ok")) {
                    DalratorSoundMessage.playSound(context, A.Y("R.raw.android_success"));
                    currentState = REFRESH;
                    getMessages(true, null);
                }
            }
                break;
            }
        }
    };

    /**
     * Hands the message to the handler so the reload runs from the message queue rather than
     * inside this call.
     */
    public void sendInitImageMessage(String message) {
        super.sendInitImageMessage(message);
        Message msg = new Message();
        msg.what = 0;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * Passing this as the callback makes afterGetUserInfo run once the user info is saved, which
     * then continues with nextOperation.
     */
    public void loginSuccess() {
        super.loginSuccess();
        DalratorLoginAdapter.tagEditUserInfo();
        DalratorLoginAdapter.saveUserInfo(context, this);
    }

    public void afterGetUserInfo(String message) {
        nextOperation();
    }

    /**
     * Shows the post button and loads the first page unless the audit check blocks the user, in
     * which case the button is hidden.
     */
    private void nextOperation() {
        if (!jump2XingAudit()) {
            postTiezi.setVisibility(View.VISIBLE);
            if (!hasGetMsg) {
                getMessages(false, null);
                hasGetMsg = true;
            }
        } else {
            postTiezi.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when currentAppIsShigewanlixing holds, the item is not one of the listed
     * ids, and a locally stored user is not a member; that case also shows a dialog whose button
     * opens another screen.
     */
    private boolean jump2XingAudit() {
        boolean inNotActive = false;
        if (CurrentApp.currentAppIsShigewanlixing()) {
            if (item != null) {
                long itemId = item.getItemId();
                if (itemId == 469010 || itemId == 469011 || itemId == 469726 || itemId == 469725 || itemId == 469724 || itemId == 469868) {
                    return inNotActive;
                }
            }
            UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
            if (userInfo != null && (!userInfo.isHuiyuanOfXing())) {
                inNotActive = true;
                AyDialog.showSimpleMsgOnlyOk(context, "请先提交审核,才能进行交流", new AyDialog.AyDialogListener() {
                    @Override
                    public void afterClick() {
                        ActivityReference.release();
                        MousekeTools.displayNextUi(null, null, 10117, "", null, SpotLiveEngine.userInfo, context);
                    }
                });
            }
        }
        return inNotActive;
    }

    /**
     * Checks login again on every resume. deleteFromDetails is a one-shot handoff: the adapter
     * removes that post without a dialog, and the field is then cleared so the removal happens
     * once.
     */
    @Override public void spotliveOnResume() {
        super.spotliveOnResume();
        if (!DalratorLoginAdapter.hasLogin()) {
            showLoginUi();
        } else {
            hideLoginUi();
            nextOperation();
        }

        if (deleteFromDetails != null) {
            forumAdapter.deleteMsgWithOutDialog(deleteFromDetails);
            deleteFromDetails = null;
        }
    }

    /**
     * The post button stays hidden while the login UI is showing and reappears when it hides.
     */
    @Override public void afterShowLoginUi() {
        super.afterShowLoginUi();
        if (postTiezi != null) {
            postTiezi.setVisibility(View.GONE);
        }
    }

    @Override public void afterHideLoginUi() {
        super.afterHideLoginUi();
        if (postTiezi != null) {
            postTiezi.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lets the adapter release its own state; the base adapter's clear does nothing.
     */
    @Override public void ayRecycle() {
        super.ayRecycle();
        forumAdapter.clear();
    }

    /**
     * Static, so it outlives this instance; spotliveOnResume consumes it and resets it to null.
     */
    public static ForumMessage deleteFromDetails;

}
