/*
 * Shows the logged-in user's own forum posts in a pull-to-refresh list that is fetched page by
 * page. setAndStart builds the adapter and list view and binds them to showMessages. Once the user
 * is logged in, spotliveOnResume calls nextOperation, which loads the local user info (saving it
 * first if it is absent) and starts the first fetch only once. Each pull gesture sets currentState
 * before calling getMessages, and that state picks the page number, how notifySuccessResult merges
 * the result into the lists, and which pull indicator is finished.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.forum.objs.ForumMessage;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class PersonalForumModule extends SpotliveModule implements GetUserInfoInterface {

	/**
	 * REFRESH and LoadMore are the two values of currentState; the pull listener sets it before
	 * each fetch, and the response handlers read it later, so it must not change while a request
	 * is pending.
	 */
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;
	int currentState = REFRESH;
	private PullableListView pullableListView;
	private ForumMessageBaseAdapter forumAdapter;
	private PullToRefreshLayout refreshLayout;
	private int firstPage = 1;

	/**
	 * nextPage is reset to firstPage + 1 after each refresh and advances only when a load-more
	 * returns at least one message, so an empty page is requested again on the next pull.
	 */
	private int nextPage = firstPage;
	private long forumId = 0;

	/**
	 * Makes nextOperation fetch only once per module, even though spotliveOnResume calls it on
	 * every resume.
	 */
	boolean hasGetMsg = false;
	UserInfo currentInfoTemp;

	/**
	 * showMessages is the list instance handed to the adapter; allMessages holds the shown items
	 * plus newly loaded ones and is copied back into showMessages after a non-empty load-more.
	 */
	private List showMessages = new ArrayList();
	private List allMessages = new ArrayList();

	public PersonalForumModule(Context context) {
		super(context);
	}

	/**
	 * Called with null from the notify methods, which only refreshes the empty-list placeholder,
	 * and again with the layout from the network callbacks, which also ends the refresh or
	 * load-more indicator that matches currentState.
	 */
	final void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		checkForums();
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			}
		}
	}

	private void checkForums() {
		if (null == showMessages || showMessages.size() <= 0) {
			showNoForumLayout();
		} else {
			hideNodataLayout();
		}
	}

	/**
	 * A refresh always asks for firstPage and a load-more asks for nextPage; for example, after
	 * one refresh a load-more requests page 2.
	 */
	private int getCurrentPage() {
		int result = 0;
		switch (currentState) {
		case REFRESH:
			result = firstPage;
			break;
		case LoadMore:
			result = nextPage;
			break;
		}
		return result;
	}

	final void getMessages(boolean addRefresh,
			final PullToRefreshLayout pullToRefreshLayout) {
		// Falls back from image id to follower id to user id
		String currentId = currentInfoTemp.getImageId();
		// The literal text "null" counts as missing here, along with null and the empty string.
		if (null == currentId || currentId.equals("") || currentId.equals("null")){
			currentId = currentInfoTemp.followerUserId;
		
		}
		if (null == currentId || currentId.equals("null") || currentId.equals("")){
			currentId = currentInfoTemp.userId;
			
		}

		// Both callbacks first update the lists and adapter, then finish the pull indicator; on
		// failure the existing showMessages is shown again unchanged.
		ForumTools.getPersonalMessages(context, forumId, getCurrentPage(),
				addRefresh, currentId, new BaseTask.ResponseListener() {

					@Override
					public void onSuccess(String jsonStr) {
						notifySuccessResult(jsonStr);
						afterOperationList(pullToRefreshLayout);
					}

					@Override
					public void onFailed(String jsonStr) {
						notifyFailedResult();
						afterOperationList(pullToRefreshLayout);

					}
				});
	}

	/**
	 * Only deleting the last message reacts, by switching to the empty placeholder.
	 */
	private void initCurrentAdapterKind() {
		forumAdapter = new ForumMessageXingNormalAdapter(context);
		forumAdapter.setDeleteForumListener(new ForumMessageBaseAdapter.DeleteForumListener() {

			@Override
			public void onDeleteSuccess() {
			}

			@Override
			public void onDeleteLast() {
				showNoForumLayout();
			}

		});

	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				A.Y("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				// Gestures pass addRefresh true and their own layout, while the first automatic
				// load passes false and no layout.
				getMessages(true, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				getMessages(true, pullToRefreshLayout);
			}
		});
		// The list view is looked up inside the freshly inflated layout, so this must follow the
		// inflate.
		pullableListView = (PullableListView) findViewById(refreshLayout,
				A.Y("R.id.personal_space_listview"));
		pullableListView.setDividerHeight(0);
	}

	private void nextOperation() {
		if (!hasGetMsg) {

			currentInfoTemp = DalratorLoginAdapter.getUserInfoFromLocal();

			// With no stored user info, it is saved first and the fetch runs in the callback after
			// currentInfoTemp is reloaded.
			if (null != currentInfoTemp) {
				getMessages(false, null);
			} else {
				DalratorLoginAdapter.tagEditUserInfo();
				DalratorLoginAdapter.saveUserInfo(context,
						new GetUserInfoInterface() {

							@Override
							public void afterGetUserInfo(String result) {
								currentInfoTemp = DalratorLoginAdapter
										.getUserInfoFromLocal();
								getMessages(false, null);
							}

						});
			}

			// Set immediately, before any save callback runs, so a resume in between does not
			// start a second load.
			hasGetMsg = true;
		}
	}

	final void notifyFailedResult() {
		forumAdapter.setMessages(showMessages);
		forumAdapter.notifyDatas();
		afterOperationList(null);
	}

	/**
	 * On refresh both lists are replaced and nextPage becomes 2. On load-more with 10 shown and 5
	 * received, allMessages grows to 15, nextPage goes from 2 to 3 and showMessages is refilled
	 * with all 15; if 0 arrive, nothing shown changes.
	 */
	final void notifySuccessResult(String jsonStr) {
		List msgs = ForumMessage.getForumMessages(jsonStr);
		switch (currentState) {
		case REFRESH:
			allMessages.clear();
			showMessages.clear();
			for (Object msg : msgs) {
				showMessages.add(msg);
				allMessages.add(msg);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			// This drops anything in allMessages that is no longer shown before the new page is
			// appended.
			allMessages.retainAll(showMessages);
			for (Object msg : msgs) {
				allMessages.add(msg);
			}
			if (msgs.size() > 0) {
				nextPage++;
				showMessages.clear();
				for (Object msg : allMessages) {
					showMessages.add(msg);
				}
			}
			break;
		}
		forumAdapter.setMessages(showMessages);
		forumAdapter.notifyDatas();
		afterOperationList(null);
	}

	
	final void showNoForumLayout() {
			showNodataLayout();
			setNodataDesc("暂无帖子");
		
	}

	@Override
	public void afterGetUserInfo(String result) {
		nextOperation();
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		forumAdapter.clear();
	}

	@Override
	public void loginSuccess() {
		// Saving user info with this module as the listener leads to afterGetUserInfo and then the
		// first fetch.
		super.loginSuccess();
		DalratorLoginAdapter.tagEditUserInfo();
		DalratorLoginAdapter.saveUserInfo(context, this);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		DalratorLoginAdapter.tagEditUserInfo();
		this.transaction = transaction;
		mustLogin = true;
		// mustLogin is true, so when a login is required the login UI is shown and the shared
		// UserInfoModule.isLogining flag is raised.
		if (DalratorLoginAdapter.needLogin(this.transaction, null, mustLogin)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		}

		item = MousekeTools.getItemFromItemId(transaction.getTransactionId(),
				transaction.getParentId());

		if (null != item)
			setTitle(item.getTitle());
		try {
			forumId = Long.parseLong(item.getOption2());
		} catch (Exception e) {
		}

		// The app-wide forum id always takes precedence
		forumId = ForumTools.appForumId;

		// The adapter must exist before the list view is bound to it; the adapter gets the same
		// showMessages instance that the notify methods later mutate.
		initCurrentAdapterKind();
		initRefreshListView();

		currentLayout.addView(refreshLayout, params);
		forumAdapter.setMessages(showMessages);
		forumAdapter.setForumId(forumId);
		pullableListView.setAdapter(forumAdapter);
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// A logged-out resume only shows the login UI; a logged-in resume hides it and triggers
		// the one-time fetch.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
			nextOperation();
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

}
