/*
 * Shows a paged, pull-to-refresh list of the clients tied to a user, loaded from a sponsorship
 * endpoint. setAndStart takes the user id left in the static userId, clears that field, builds the
 * list and requests the first page. Each pull or load-more sets currentState and then calls
 * getMyClients, which asks for the page chosen by getCurrentPage. getClients parses the response
 * into Client records, and notifySuccessResult merges them into allClients and showClients, which
 * ClientAdapter renders. Tapping a row writes that client's user id into userId and then opens the
 * next screen.
 */
package com.dalrator.sdk.ui.module.yuemei;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YuemeiClientModule extends SpotliveModule {
	public YuemeiClientModule(Context context) {
		super(context);

		// Computed before setAndStart creates ClientAdapter, whose margins read it; for example, a
		// 1080 px screen gives 18 px.
		listViewPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
	}

	/**
	 * Starts as REFRESH, so the first load from setAndStart asks for firstPage.
	 */
	int currentState = REFRESH;
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;
	private PullToRefreshLayout refreshLayout;
	private PullableListView pullableListView;
	private ClientAdapter clientAdapter;
	private int firstPage = 1;
	private int nextPage = firstPage;

	int listViewPad = 1;

	/**
	 * Runs twice per response: once with null from notifySuccessResult or notifyFailedResult,
	 * which only updates the no-data view, and then with the listener's layout so the pull or
	 * load-more animation is finished.
	 */
	final void afterOperationList(PullToRefreshLayout lis) {
		checkForums();
		if (lis == null) {
			return;
		}
		switch (currentState) {
		case REFRESH:
			lis.refreshFinish(0);
			break;
		case LoadMore:
			lis.loadmoreFinish(0);
			break;
		}
	}

	private void checkForums() {
		if (showClients != null && showClients.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout();
			setNodataDesc("您暂无被推荐客户");
		}
	}

	/**
	 * Holds one recycled row's views and is stored in the row's tag, so lookups and layout setup
	 * run only when the row is first inflated.
	 */
	static class ViewHolder {
		SpotliveImageView icon;
		TextView_Login name;
		SpotliveImageView rightPhoneIcon;
	}

	static class Client {
		public String creation;
		public String tiedDate;
		public UserInfo tiedUser;
	}

	/**
	 * showClients backs the adapter and allClients accumulates every loaded page; they hold the
	 * same items after each successful refresh, and after any load-more that returns records.
	 */
	private List showClients = new ArrayList();
	private List allClients = new ArrayList();
	// Id of the user whose clients the next opened module should show
	public static String userId;

	/**
	 * Each key under "downLevelFriends" becomes one Client, in the order JSONObject iterates its
	 * keys, and absent fields stay null. On a JSONException the records built so far are returned,
	 * so bad input yields an empty or partial list, never null.
	 */
	private List getClients(String result) {
		List clients = new ArrayList();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("downLevelFriends")) {
				JSONObject friendsObject = new JSONObject(jsonObject.getString("downLevelFriends"));
				Iterator<String> iterator = friendsObject.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					Client client = new Client();
					JSONObject clientObject = new JSONObject(friendsObject.getString(key));
					if (clientObject.has("creation")) {
						client.creation = clientObject.getString("creation");
					}
					if (clientObject.has("tiedDate")) {
						client.tiedDate = clientObject.getString("tiedDate");
					}
					if (clientObject.has("tiedUser")) {
						client.tiedUser = UserInfo.getUserInfo(clientObject.getString("tiedUser"));
					}
					clients.add(client);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return clients;
	}

	/**
	 * Copied from userId in setAndStart and sent with every page request, so later taps that
	 * change userId do not affect this list.
	 */
	private String tempUserId;

	/**
	 * REFRESH always asks for firstPage and LoadMore asks for nextPage; any other state would send
	 * 0.
	 */
	private int getCurrentPage() {
		int page = 0;
		switch (currentState) {
		case REFRESH:
			page = firstPage;
			break;
		case LoadMore:
			page = nextPage;
			break;

		default:
			break;
		}

		return page;
	}

	/**
	 * tempUserId must already be set by setAndStart. lis may be null, as on the first load, and
	 * then no pull animation is finished.
	 */
	final void getMyClients(boolean isShowDialog, final PullToRefreshLayout lis) {
		String url = DalratorConfSetting.CR_sponsorship_farm;
		String requestBody = TaskJsonBody.makeYuemeiGetMyClients(getCurrentPage(), tempUserId).toString();
		Task_Body_JsonEntity jsonEntityTask = new Task_Body_JsonEntity(context);
		// The flag is passed through unchanged, so setAndStart passes false and the pull callbacks
		// pass true.
		jsonEntityTask.hideDialog(isShowDialog);
		jsonEntityTask.setRequestUrl(url, requestBody);
		jsonEntityTask.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String returnValue) {
				notifySuccessResult(returnValue);
				afterOperationList(lis);
			}

			@Override
			public void onFailed(String errorInfo) {
				notifyFailedResult();
				afterOperationList(lis);
			}
		});
		jsonEntityTask.execute();
	}

	private void initMainLayout() {
		initRefreshListView();
		currentLayout.addView(refreshLayout, params);
	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View
				.inflate(context, A.Y("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(final PullToRefreshLayout lis) {

				currentState = REFRESH;
				getMyClients(true, lis);

			}

			@Override
			public void onLoadMore(final PullToRefreshLayout lis) {
				currentState = LoadMore;
				getMyClients(true, lis);
			}
		});
		pullableListView = (PullableListView) findViewById(refreshLayout,
				A.Y("R.id.personal_space_listview"));
		pullableListView.setDividerHeight(0);
		clientAdapter = new ClientAdapter();
		pullableListView.setAdapter(clientAdapter);
	}

	/**
	 * Leaves both lists and nextPage untouched, so the next load-more asks for the same page
	 * again.
	 */
	final void notifyFailedResult() {
		clientAdapter.notifyDataSetChanged();
		afterOperationList(null);
	}

	/**
	 * Example: a refresh sets nextPage to 2. A load-more that returns 5 records requests page 2,
	 * appends them and moves nextPage to 3. A load-more that returns 0 records leaves nextPage at
	 * 2 and showClients unchanged.
	 */
	final void notifySuccessResult(String returnValue) {
		List currentList = getClients(returnValue);
		switch (currentState) {
		case REFRESH:
			allClients.clear();
			showClients.clear();
			for (int i = 0; i < currentList.size(); i++) {
				Client instance = (Client) currentList.get(i);
				showClients.add(instance);
				allClients.add(instance);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			for (int i = 0; i < currentList.size(); i++) {
				Client instance = (Client) currentList.get(i);
				allClients.add(instance);
			}
			if (currentList.size() > 0) {
				nextPage++;
				showClients.clear();
				for (int i = 0; i < allClients.size(); i++) {
					Client instance = (Client) allClients.get(i);
					showClients.add(instance);
				}
			}
			break;
		}
		clientAdapter.notifyDataSetChanged();
		afterOperationList(null);
	}

	class ClientAdapter extends BaseAdapter {
		LinearLayout.LayoutParams iconP;
		LinearLayout.LayoutParams phoneIconP;
		LinearLayout.LayoutParams txtLayoutP;

		/**
		 * With a 1080 px width, the icon is 135 px square, the arrow icon is 60 px and the text
		 * block is 134 px tall.
		 */
		public ClientAdapter() {
			int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
			int icon = screenWidth / 8;
			int phoneIcon = screenWidth / 18;
			iconP = new LinearLayout.LayoutParams(icon, icon);
			phoneIconP = new LinearLayout.LayoutParams(phoneIcon, phoneIcon);
			txtLayoutP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, icon - 1);
			iconP.setMargins(listViewPad, listViewPad, listViewPad, listViewPad);
			txtLayoutP.setMargins(listViewPad, listViewPad, listViewPad, listViewPad);
		}

		@Override
		public int getCount() {
			return showClients.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Sizes, scale type, arrow image and text colour are applied only here, on first
				// inflation; recycled rows keep them.
				convertView = View.inflate(context, A.Y("R.layout.xing_nearby_item"), null);
				convertView.findViewById(A.Y("R.id.xing_nearby_item_txtlayout")).setLayoutParams(txtLayoutP);
				viewHolder.icon = ((SpotliveImageView) convertView.findViewById(A
						.Y("R.id.xing_nearby_item_icon")));
				viewHolder.icon.setLayoutParams(iconP);
				viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				viewHolder.name = ((TextView_Login) convertView.findViewById(A
						.Y("R.id.xing_nearby_item_name")));
				viewHolder.rightPhoneIcon = ((SpotliveImageView) convertView.findViewById(A
						.Y("R.id.xing_nearby_item_right_icon")));
				viewHolder.rightPhoneIcon.setImageResource(A.Y("R.drawable.vanilla_right"));
				viewHolder.rightPhoneIcon.setLayoutParams(phoneIconP);
				viewHolder.name.setTextColor(0xff000000);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Client client = (Client) showClients.get(position);
			String showName = client.tiedUser.getShowName();
			viewHolder.name.setText(showName);
			client.tiedUser.showPersonImg(viewHolder.icon, true, true);
			// A fresh listener is attached on every bind, so it captures the client now shown in
			// this row and not one bound to it earlier.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!AvoidDoubleClick.clickAble()) {
						return;
					}

					// This assignment comes before displayNextUi so the id is in place when the
					// next screen opens.
					userId = client.tiedUser.getUserId();
					MousekeTools.displayNextUi(null, null, 10114,
							"", null, SpotLiveEngine.userInfo, context);
				}
			});
			return convertView;
		}
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		// The id is read once and cleared, so a module started later without a new tap gets null.
		tempUserId = userId;
		userId = null;
		initMainLayout();
		getMyClients(false, null);
	}

}
