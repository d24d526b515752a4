/*
 * Shows a user's personal page: a header with avatar, name, post, follower and followed counts and
 * a follow button, above a pull-to-refresh list of that user's forum posts. setAndStart copies the
 * static currentInfo and relatedUsers into instance fields, builds the layout, and starts
 * getMessages, either at once or after the logged-in user has been fetched. getMessages asks for
 * the page chosen by currentState, and notifySuccessResult replaces or extends showMessages and
 * reloads relatedUsersTemp, from which the header counts and follow state are read. Follow and
 * unfollow taps edit the matching entry in relatedUsersTemp and redraw the header. Switching
 * between grid and list builds a new adapter over the same showMessages list.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.forum.objs.ForumMessage;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PersonalSpaceModule extends SpotliveModule {

    /**
     * Static, so it is shared by every instance and must be set before the module starts; it is
     * passed to every ForumTools call and to each adapter.
     */
    public static long forumId = 0l;

    private static final int style_Grid = 1;

    private static final int style_List = 2;

    /**
     * Read by setForumAdapter to pick the adapter; it starts as grid unless hideChoose forces list
     * in initMainLayout.
     */
    int style_current = style_Grid;

    private static final int REFRESH = 1, LoadMore = 2;

    /**
     * Set by the pull listeners just before getMessages; the response callbacks read it when the
     * reply arrives, not when the request was sent.
     */
    int currentState = REFRESH;

    public PersonalSpaceModule(Context context) {
	super(context);
	// The icon is a square a quarter of the screen wide, e.g. a 1080 px screen gives a 270 px
	// icon, a 270 px tall info row and a left margin of 270 / 4 = 67 px after integer division.
	int img_width = SpotliveTabBarRootActivity.getScreenWidth() / 4;
	iconP = new LinearLayout.LayoutParams(img_width, img_width);
	infoP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, img_width);
	infoP.leftMargin = img_width / 4;
	// Lowers the inherited text size by one before setViewValue applies it to the header labels.
	currentTxtSize--;
    }

    /**
     * modifyFollow must run first so that updateGuanzhu and updateCount read the already changed
     * entry.
     */
    final void afterFollow() {
	modifyFollow(true);
	updateGuanzhu();
	updateCount();
    }

    private void afterOperationList() {
	checkForums();
    }

    final void afterUnFollow() {
	modifyFollow(false);
	updateGuanzhu();
	updateCount();
    }

    /**
     * Shows the empty state when showMessages is null or empty, and hides it otherwise.
     */
    private void checkForums() {
	if (null != showMessages && showMessages.size() > 0) {
	    hideNodataLayout();
	} else {
	    showNoForumLayout();
	}
    }

    /**
     * REFRESH always asks for firstPage (1), LoadMore for nextPage; any other state would give
     * page 0.
     */
    private int getCurrentPage() {
	int requestPage = 0;
	switch (currentState) {
	case REFRESH:
	    requestPage = firstPage;
	    break;
	case LoadMore:
	    requestPage = nextPage;
	    break;
	}
	return requestPage;
    }

    /**
     * layout is null on the first load from setAndStart, so the pull animations are only finished
     * for user pulls; refresh is passed straight to ForumTools.
     */
    final void getMessages(final boolean refresh, final PullToRefreshLayout layout) {
	// fall back to the follower id, then the user id, when no image id is set
	String imageId = currentInfoTemp.getImageId();
	// The literal string "null" counts as missing, as does an empty id.
	if (null == imageId || imageId.equals("") || imageId.equals("null"))
	    imageId = currentInfoTemp.followerUserId;
	if (null == imageId || imageId.equals("null") || imageId.equals(""))
	    imageId = currentInfoTemp.userId;

	// Both callbacks end the matching pull animation, so a failed request does not leave the list
	// stuck refreshing or loading.
	ForumTools.getPersonalMessages(context, forumId, getCurrentPage(), refresh, imageId, new BaseTask.ResponseListener() {

	    @Override
	    public void onSuccess(String result) {
		notifySuccessResult(result);
		if (layout != null)
		    switch (currentState) {
		    case REFRESH:
			layout.refreshFinish(0);
			break;
		    case LoadMore:
			layout.loadmoreFinish(0);
			break;
		    }
	    }

	    @Override
	    public void onFailed(String result) {
		notifyFailedResult();
		if (layout != null)
		    switch (currentState) {
		    case REFRESH:
			layout.refreshFinish(0);
			break;
		    case LoadMore:
			layout.loadmoreFinish(0);
			break;
		    }
	    }
	});
    }

    /**
     * Finds the entry in relatedUsersTemp that theSameUserInfo matches to the shown user and
     * returns its count; gives 0 when the list is missing or empty, the user is unknown, or
     * nothing matches. The next two methods follow the same pattern.
     */
    private int getTotalFollowers() {
	if (null != relatedUsersTemp && relatedUsersTemp.size() > 0 && null != currentInfoTemp) {
	    for (Iterator iterator = relatedUsersTemp.iterator(); iterator.hasNext();) {
		UserInfo user = (UserInfo) iterator.next();
		if (user.theSameUserInfo(currentInfoTemp))
		    return user.totalFollowers;
	    }
	}
	return 0;
    }

    private int getTotalForums() {
	if (null != relatedUsersTemp && relatedUsersTemp.size() > 0 && null != currentInfoTemp) {
	    for (Iterator iterator = relatedUsersTemp.iterator(); iterator.hasNext();) {
		UserInfo user = (UserInfo) iterator.next();
		if (user.theSameUserInfo(currentInfoTemp))
		    return user.totalPosts;
	    }
	}
	return 0;
    }

    private int getTotalUserFollowed() {
	if (null != relatedUsersTemp && relatedUsersTemp.size() > 0 && null != currentInfoTemp) {
	    for (Iterator iterator = relatedUsersTemp.iterator(); iterator.hasNext();) {
		UserInfo user = (UserInfo) iterator.next();
		if (user.theSameUserInfo(currentInfoTemp))
		    return user.totalUserFollowed;
	    }
	}
	return 0;
    }

    /**
     * Unlike the count lookups, this matches by equal getImageId values and returns iFollowHim of
     * the first match, or false when there is none.
     */
    final boolean hasFollow() {
	if (relatedUsersTemp == null || relatedUsersTemp.size() == 0 || null == currentInfoTemp)
	    return false;
	for (Iterator iterator = relatedUsersTemp.iterator(); iterator.hasNext();) {
	    UserInfo relatedUser = (UserInfo) iterator.next();
	    if (relatedUser.getImageId().equals(currentInfoTemp.getImageId()))
		return relatedUser.iFollowHim;
	}
	return false;
    }

    /**
     * True only when CurrentApp reports that app; initMainLayout then forces the list style and
     * hides the grid/list switch.
     */
    private boolean hideChoose() {
	if (CurrentApp.currentAppIsShigewanlixing())
	    return true;
	return false;
    }

    private void hideChooseLayout() {
	headView.findViewById(A.Y("R.id.personal_space_head_choose_all")).setVisibility(View.GONE);
    }

    /**
     * The header is inflated on its own so initMainLayout can add it as the list header; the two
     * style buttons rebuild the adapter through setForumAdapter.
     */
    private void initHeadView() {
	headView = (LinearLayout) View.inflate(context, A.Y("R.layout.personal_space_head"), null);
	headView.setBackgroundColor(Palette.white);
	headView.findViewById(A.Y("R.id.personal_space_head_infolayout")).setLayoutParams(infoP);
	userIcon = (SpotliveImageView) findViewById(headView, A.Y("R.id.personal_space_head_icon"));
	userName = (TextView) findViewById(headView, A.Y("R.id.personal_space_head_name"));
	forumTitle = (TextView) findViewById(headView, A.Y("R.id.personal_space_head_forum"));
	forumCount = (TextView) findViewById(headView, A.Y("R.id.personal_space_head_forum_count"));
	guanzhuzheTitle = (TextView) findViewById(headView, A.Y("R.id.personal_space_head_guanzhuzhe"));
	guanzhuzheCount = (TextView) findViewById(headView, A.Y("R.id.personal_space_head_guanzhuzhe_count"));
	guanzhuTitle = (TextView) findViewById(headView, A.Y("R.id.personal_space_head_guanzhu"));
	guanzhuCount = (TextView) findViewById(headView, A.Y("R.id.personal_space_head_guanzhu_count"));
	guanzhuBtn = (AyButton) findViewById(headView, A.Y("R.id.personal_space_head_guanzhu_btn"));
	chooseGridBtn = (AyButton) findViewById(headView, A.Y("R.id.personal_space_head_grid"));
	chooseListBtn = (AyButton) findViewById(headView, A.Y("R.id.personal_space_head_list"));

	guanzhuBtn.setText("关注");
	chooseGridBtn.setText("宫格");
	chooseListBtn.setText("列表");

	chooseGridBtn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Ignores repeated taps, taps while no posts are loaded, and taps on the style already
		// shown.
		if (AvoidDoubleClick.clickAble() && showMessages.size() != 0 && style_current != style_Grid) {
		    style_current = style_Grid;
		    setForumAdapter();
		}
	    }
	});

	chooseListBtn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (AvoidDoubleClick.clickAble() && showMessages.size() != 0 && style_current != style_List) {
		    style_current = style_List;
		    setForumAdapter();
		}
	    }
	});
    }

    /**
     * initHeadView must run first because headView is added to the list below, and setForumAdapter
     * runs last because it needs pullableListView.
     */
    private void initMainLayout() {
	initHeadView();

	refreshLayout = (PullToRefreshLayout) View.inflate(context, A.Y("R.layout.personal_space"), null);
	currentLayout.addView(refreshLayout, params);

	refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

	    @Override
	    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Set before getMessages so getCurrentPage and the result handling both see the new state;
		// both pull directions pass refresh as true.
		currentState = REFRESH;
		if (currentInfoTemp == null)
		    pullToRefreshLayout.refreshFinish(0);
		else
		    getMessages(true, pullToRefreshLayout);
	    }

	    @Override
	    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		currentState = LoadMore;
		if (currentInfoTemp == null)
		    pullToRefreshLayout.loadmoreFinish(0);
		else
		    getMessages(true, pullToRefreshLayout);
	    }
	});

	pullableListView = (PullableListView) findViewById(refreshLayout, A.Y("R.id.personal_space_listview"));
	pullableListView.setDividerHeight(0);
	// The header is added before any adapter is set, which older ListView versions require.
	pullableListView.addHeaderView(headView);

	if (hideChoose()) {
	    style_current = style_List;
	    hideChooseLayout();
	}
	setForumAdapter();
    }

    /**
     * Flips iFollowHim and moves totalFollowers by one on every matching entry, without stopping
     * at the first.
     */
    private void modifyFollow(boolean b) {
	if (null != relatedUsersTemp && relatedUsersTemp.size() > 0 && null != currentInfoTemp) {
	    for (Iterator iterator = relatedUsersTemp.iterator(); iterator.hasNext();) {
		UserInfo user = (UserInfo) iterator.next();
		if (user.theSameUserInfo(currentInfoTemp)) {
		    user.iFollowHim = b;
		    if (b) {
			user.totalFollowers++;
		    } else {
			user.totalFollowers--;
		    }
		}
	    }
	}
    }

    /**
     * Keeps the current list, rebinds it and updates the empty state.
     */
    final void notifyFailedResult() {
	forumAdapter.setMessages(showMessages);
	forumAdapter.notifyDatas();
	afterOperationList();
    }

    /**
     * Refreshes the header from currentInfoTemp, then takes relatedUsersTemp from the first
     * message's user infos, or from the result's user list when the page has no posts.
     */
    final void notifySuccessResult(String result) {

	if (currentInfoTemp != null) {
	    currentInfoTemp.showPersonImg(userIcon, true, true);
	    userName.setText(currentInfoTemp.getShowName(true));
	}
	List messages = ForumMessage.getForumMessages(result);
	if (null != messages) {
	    if (messages.size() == 0)
		relatedUsersTemp = ForumMessage.getForumUsers(result);
	    else {
		ForumMessage message = (ForumMessage) messages.get(0);
		relatedUsersTemp = message.getUserInfos();
	    }
	    updateGuanzhu();
	    updateViewClick();
	}

	// Messages is never null: a result that getForumMessages rejects gives the list parsed so far.
	switch (currentState) {
	// A refresh replaces both lists with the new page and sets nextPage to 2, so the next
	// load-more asks for the second page.
	case REFRESH:
	    allMessages.clear();
	    showMessages.clear();
	    for (Iterator iterator = messages.iterator(); iterator.hasNext();) {
		ForumMessage mm = (ForumMessage) iterator.next();
		showMessages.add(mm);
		allMessages.add(mm);
	    }
	    nextPage = firstPage;
	    nextPage++;
	    break;
	case LoadMore:
	    // allMessages is first trimmed to what is shown, then the new page is appended; only a
	    // non-empty page advances nextPage and rebuilds showMessages. E.g. 10 shown and 10
	    // returned gives 20 shown and nextPage 3; an empty page leaves both as they were, so the
	    // next pull asks for the same page.
	    allMessages.retainAll(showMessages);
	    for (Iterator iterator = messages.iterator(); iterator.hasNext();) {
		ForumMessage mm = (ForumMessage) iterator.next();
		allMessages.add(mm);
	    }
	    if (messages.size() > 0) {
		nextPage++;
		showMessages.clear();
		for (Iterator iterator = allMessages.iterator(); iterator.hasNext();) {
		    ForumMessage mm = (ForumMessage) iterator.next();
		    showMessages.add(mm);
		}
	    }
	    break;
	}
	forumAdapter.setMessages(showMessages);
	forumAdapter.notifyDatas();
	afterOperationList();
    }

    /**
     * Each call builds a new adapter bound to the same showMessages list; only the list style gets
     * a delete listener, and user icon clicks are turned off in both styles.
     */
    final void setForumAdapter() {
	switch (style_current) {
	case style_Grid:
	    forumAdapter = new PersonalSpaceGridAdapter(context);
	    forumAdapter.setForumId(forumId);
	    break;
	case style_List:
	    if (CurrentApp.currentAppIsSAPE())
		forumAdapter = new ForumMessageSapeAdapter(context);
	    else
		forumAdapter = new ForumMessageXingNormalAdapter(context);
	    // A successful delete lowers the post count; deleting the last post shows the empty state.
	    forumAdapter.setDeleteForumListener(new ForumMessageBaseAdapter.DeleteForumListener() {

		@Override
		public void onDeleteSuccess() {
		    updateAfterDeleteForum();
		}

		@Override
		public void onDeleteLast() {
		    showNoForumLayout();
		}
	    });
	    forumAdapter.setForumId(forumId);
	    break;
	}
	forumAdapter.setMessages(showMessages);
	forumAdapter.setUserIconCanClick(false);
	pullableListView.setAdapter(forumAdapter);
    }

    /**
     * Both labels set FollowersModule's static currentFollowState and who before displayNextLevel:
     * 2 for the followers label, 1 for the followed label.
     */
    private void setViewClick() {
	guanzhuzheTitle.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (AvoidDoubleClick.clickAble() && currentInfoTemp != null) {
		    FollowersModule.currentFollowState = 2;
		    FollowersModule.who = currentInfoTemp.getImageId();
		    displayNextLevel(null, null, "10116", "", null);
		}
	    }
	});
	guanzhuTitle.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (AvoidDoubleClick.clickAble() && currentInfoTemp != null) {
		    FollowersModule.currentFollowState = 1;
		    FollowersModule.who = currentInfoTemp.getImageId();
		    displayNextLevel(null, null, "10115", "", null);
		}
	    }
	});
    }

    /**
     * Styles the header and resets all three counts to "0"; updateViewClick, called right after in
     * setAndStart, fills them from relatedUsersTemp when it is set.
     */
    private void setViewValue() {
	if (currentInfoTemp != null) {
	    currentInfoTemp.showPersonImg(userIcon, true, true);
	    userName.setText(currentInfoTemp.getShowName(true));
	}
	userIcon.setLayoutParams(iconP);
	userName.setTextColor(Palette.link);
	userName.setTextSize(currentTxtSize);
	forumCount.setTextSize(currentTxtSize);
	forumCount.setTextColor(Palette.mainText);
	forumTitle.setTextSize(currentTxtSize);
	forumTitle.setTextColor(Palette.secondText);
	guanzhuzheCount.setTextSize(currentTxtSize);
	guanzhuzheCount.setTextColor(Palette.mainText);
	guanzhuzheTitle.setTextSize(currentTxtSize);
	guanzhuzheTitle.setTextColor(Palette.secondText);
	guanzhuCount.setTextSize(currentTxtSize);
	guanzhuCount.setTextColor(Palette.mainText);
	guanzhuTitle.setTextSize(currentTxtSize);
	guanzhuTitle.setTextColor(Palette.secondText);

	forumTitle.setText("帖子");
	forumCount.setText("0");
	guanzhuzheTitle.setText("关注者");
	guanzhuzheCount.setText("0");
	guanzhuTitle.setText("关注");
	guanzhuCount.setText("0");

	guanzhuBtn.setSpecialBtn(context, Palette.buttonFill, Palette.secondText, Palette.white);
	chooseGridBtn.setTranBgBtn(context);
	chooseListBtn.setTranBgBtn(context);
    }

    final void showNoForumLayout() {
	showNodataLayout();
	setNodataDesc("暂无帖子");
    }

    /**
     * Lowers totalPosts only while it is above zero, so 1 becomes 0 and 0 stays 0; the header
     * count is redrawn after each decrement.
     */
    final void updateAfterDeleteForum() {
	if (null == relatedUsersTemp || relatedUsersTemp.size() <= 0 || null == currentInfoTemp)
	    return;
	for (Iterator iterator = relatedUsersTemp.iterator(); iterator.hasNext();) {
	    UserInfo user = (UserInfo) iterator.next();
	    if (user.theSameUserInfo(currentInfoTemp)) {
		if (user.totalPosts > 0) {
		    user.totalPosts--;
		    updateForumsCount();
		}
	    }
	}
    }

    /**
     * Does nothing until relatedUsersTemp has been set.
     */
    private void updateCount() {
	if (null != relatedUsersTemp) {
	    updateGuanzhuCount();
	    updateGuanzhuzheCount();
	    updateForumsCount();
	}
    }

    private void updateForumsCount() {
	forumCount.setText("" + getTotalForums());
    }

    private void updateGuanzhu() {
	if (hasFollow())
	    guanzhuBtn.setText("已关注");
	else
	    guanzhuBtn.setText("关注");
    }

    /**
     * Writes the follower total into the guanzhuzhe count view; the next method writes the
     * followed total into the guanzhu count view.
     */
    private void updateGuanzhuCount() {
	guanzhuzheCount.setText("" + getTotalFollowers());
    }

    private void updateGuanzhuzheCount() {
	guanzhuCount.setText("" + getTotalUserFollowed());
    }

    /**
     * When the shown user is the logged-in user, the button opens profile editing. Otherwise it
     * toggles follow, once the shown user is known. It is rebound after every successful load
     * because currentInfoTemp can change.
     */
    private void updateViewClick() {
	// The logged-in user is read from local storage and compared with theSameUserInfo.
	UserInfo user = DalratorLoginAdapter.getUserInfoFromLocal();
	if (null != currentInfoTemp && null != user && user.theSameUserInfo(currentInfoTemp)) {
	    guanzhuBtn.setText("编辑个人主页");
	    guanzhuBtn.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    if (AvoidDoubleClick.clickAble())
			displayNextLevel(null, null, "10029", "", null);
		}
	    });
	} else {
	    guanzhuBtn.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    // For each call the ok callback applies the requested change and the cancel callback
		    // applies the opposite one, so the local state is put back.
		    if (hasFollow()) {
			ForumTools.unFollow(context, forumId, currentInfoTemp.getImageId(), new ForumTools.FollowListener() {

			    @Override
			    public void onLocalModifyOk() {
				afterUnFollow();
			    }

			    @Override
			    public void onLocalModifyCancel() {
				afterFollow();
			    }
			});

		    } else if (currentInfoTemp != null) {
			ForumTools.follow(context, forumId, currentInfoTemp.getImageId(), new ForumTools.FollowListener() {

			    @Override
			    public void onLocalModifyOk() {
				afterFollow();
			    }

			    @Override
			    public void onLocalModifyCancel() {
				afterUnFollow();
			    }
			});

		    }
		}
	    });
	}
	// Runs on every rebinding, so the counts follow the latest relatedUsersTemp.
	updateCount();
    }

    private LinearLayout headView;

    private SpotliveImageView userIcon;

    private TextView userName;

    private TextView forumTitle;

    private TextView forumCount;

    private TextView guanzhuzheTitle;

    private TextView guanzhuzheCount;

    private TextView guanzhuTitle;

    private TextView guanzhuCount;

    private AyButton guanzhuBtn;

    private AyButton chooseGridBtn;

    private AyButton chooseListBtn;

    private LinearLayout.LayoutParams iconP, infoP;

    private PullToRefreshLayout refreshLayout;

    private PullableListView pullableListView;

    private int firstPage = 1, nextPage = firstPage;

    List showMessages = new ArrayList();

    private ForumMessageBaseAdapter forumAdapter;

    private List allMessages = new ArrayList();

    private List relatedUsersTemp;
    UserInfo currentInfoTemp;
    public static List relatedUsers;
    public static UserInfo currentInfo;

    @Override
    public void setAndStart(AyTransaction transaction) {
	setTitle("个人主页");
	currentInfoTemp = currentInfo;
	relatedUsersTemp = relatedUsers;
	initMainLayout();
	if (currentInfoTemp != null)
	    getMessages(false, null);
	else {
	    DalratorLoginAdapter.tagEditUserInfo();
	    DalratorLoginAdapter.saveUserInfo(context, new GetUserInfoInterface() {

		@Override
		public void afterGetUserInfo(String logininfo) {
		    currentInfoTemp = DalratorLoginAdapter.getUserInfoFromLocal();
		    getMessages(false, null);
		}
	    });
	}
	setViewValue();
	updateViewClick();
	setViewClick();
    }
}
