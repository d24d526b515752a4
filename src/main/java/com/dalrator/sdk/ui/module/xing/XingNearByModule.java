/*
 * Shows a paged, pull-to-refresh list of users near the device's last known location. setAndStart
 * checks login, sets the title and search radius from the configured item, and builds the layout.
 * Resume, login success, pull-down and pull-up each call getDriversNearBy, which posts latitude,
 * longitude, radius and page to the server. currentState is set before each request and tells the
 * response handlers whether to replace or append, and which page to ask for. allDrivers collects
 * every fetched entry while showDrivers backs the adapter, and tapping a row opens that user's
 * personal space.
 */
package com.dalrator.sdk.ui.module.xing;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.maps.model.LatLng;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.forum.ForumTools;
import com.dalrator.sdk.forum.PersonalSpaceModule;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_DriverNearBy;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XingNearByModule extends SpotliveModule {
	
	/**
	 * Request modes read by getCurrentPage, the response handlers and afterOperationList.
	 */
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;
	int currentState = REFRESH;
	private PullableListView pullableListView;
	private PullToRefreshLayout refreshLayout;
	SijiAdapter sijiAdapter;
	private int firstPage = 1;
	/**
	 * Page to ask for on the next load-more. It is reset to 2 after each successful refresh and
	 * advances only when a load-more returns entries.
	 */
	private int nextPage = firstPage;
	int listViewPad = 1;
	/**
	 * Default radius, replaced by the item's option7 when that parses to a positive integer.
	 */
	int searchRadius = 50000;
	
	/**
	 * When true, the next resume with a logged-in user reloads page 1; it is cleared after that
	 * reload.
	 */
	boolean refresh = true;
	
	public XingNearByModule(Context context) {
		super(context);
		// Row margin is 1/60 of screen width, e.g. 1080 px gives 18.
		listViewPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		showDrivers = new ArrayList();
		allDrivers = new ArrayList();
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
	}
	
	@Override
	public void loginSuccess() {
		super.loginSuccess();
		currentState = REFRESH;
		getDriversNearBy(false, null);
	}
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		// Setup continues after showing the login UI, so the list exists when loginSuccess
		// triggers the first load.
		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		}
		
		if (listView != null) {
			listView.setHeaderDividersEnabled(false);
		}
		Item item = (Item) MousekeTools.getItemFromItemId(
				transaction.getTransactionId(), transaction.getParentId());
		if (item == null)
			setTitle("附近好友");
		else {
			setTitle(item.getTitle());
			int raidus = 0;
			// Missing or non-numeric option7 throws, leaving raidus at 0 so the default radius
			// stays.
			try {
				raidus = Integer.parseInt(item.getOption7());
			} catch (Exception e) {
			}
			if (raidus > 0)
				searchRadius = raidus;
		}
		setNodataDesc("附近无好友");
		initMainLayout();
	}
	
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
			refresh = false;
		} else {
			hideLoginUi();
			// An empty list forces a reload on every resume, so an empty or failed first load is
			// tried again.
			if (showDrivers != null && showDrivers.size() == 0)
				refresh = true;
			if (refresh) {
				currentState = REFRESH;
				getDriversNearBy(false, null);
				refresh = false;
			}
		}

	}
	
	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	private LatLng getCurrentLatLng() {
		// Coordinates arrive as strings; Double.parseDouble throws NumberFormatException if they
		// are not numeric.
		double latitude = Double.parseDouble(SpotLiveEngine.instance
				.readLastKnownLocation().getLatitude());
		double longitude = Double.parseDouble(SpotLiveEngine.instance
				.readLastKnownLocation().getLongitude());
		return new LatLng(latitude, longitude);
	}
	
	private int getCurrentPage() {
		int cPage = 0;
		// REFRESH always asks for page 1 and LoadMore for nextPage; any other state gives 0.
		switch (currentState) {
		case REFRESH:
			cPage = firstPage;
			break;
		case LoadMore:
			cPage = nextPage;
			break;
		}
		return cPage;
	}

	private void checkHasDriver() {
		if (showDrivers != null && showDrivers.size() == 0)
			showNodataLayout();
		else
			hideNodataLayout();
	}

	/**
	 * Updates the empty view, then stops whichever animation of the layout matches currentState; a
	 * null layout only updates the empty view.
	 */
	final void afterOperationList(PullToRefreshLayout layout) {
		checkHasDriver();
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

	final void getDriversNearBy(boolean dia, final PullToRefreshLayout layout) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		// dia is passed straight to hideDialog; pull gestures pass true, resume and login pass
		// false.
		task.hideDialog(dia);
		JSONObject object = new JSONObject();
		try {
			object.put("latitude", SpotLiveEngine.instance.readLastKnownLocation()
					.getLatitude());
			object.put("longitude", SpotLiveEngine.instance.readLastKnownLocation()
					.getLongitude());
			object.put("radius", searchRadius);
			object.put("page", getCurrentPage());
		} catch (JSONException e) {
			// A JSONException is only logged, and the request is still sent with the fields added
			// so far.
			e.printStackTrace();
		}
		task.setRequestUrl(DalratorConfSetting.CR_search_driver_nearBy, object);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onFailed(String content) {
				// A failed refresh empties the list so the empty view shows; a failed load-more
				// keeps the current rows.
				switch (currentState) {
				case REFRESH:
					showDrivers.clear();
					sijiAdapter.notifyDataSetChanged();
					break;
				}
				afterOperationList(layout);
			}

			@Override
			public void onSuccess(String content) {
				notifyDrivers(content);
				// notifyDrivers already refreshed the empty view; this call also ends the pull
				// animation.
				afterOperationList(layout);
			}
		});
		task.executeFirst(taskTag);
	}

	List showDrivers;
	List allDrivers;

	/**
	 * Relies on currentState still matching the mode the request was sent in.
	 */
	final void notifyDrivers(String content) {
		List<WLSJ_DriverNearBy> driversNearBy = WLSJ_DriverNearBy
				.getFriendsNearBy(content);
		switch (currentState) {
		case REFRESH:
			allDrivers.clear();
			showDrivers.clear();
			for (WLSJ_DriverNearBy driverBy : driversNearBy) {
				showDrivers.add(driverBy);
				allDrivers.add(driverBy);
			}
			// After a refresh the next load-more asks for page 2.
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			for (WLSJ_DriverNearBy driverBy : driversNearBy) {
				allDrivers.add(driverBy);
			}
			// An empty page leaves nextPage unchanged, so the next pull-up asks for the same page
			// again. E.g. pages 1 and 2 with 10 entries each give 20 rows and nextPage 3.
			if (driversNearBy.size() > 0) {
				nextPage++;
				showDrivers.clear();
				for (WLSJ_DriverNearBy driverBy : (List<WLSJ_DriverNearBy>) allDrivers) {
					showDrivers.add(driverBy);
				}
			}
			break;

		}
		sijiAdapter.notifyDataSetChanged();
		afterOperationList(null);
	}

	/**
	 * The adapter is created here and the response handlers use it, so this must run before any
	 * request completes.
	 */
	private void initMainLayout() {
		initRefreshListView();
		currentLayout.addView(refreshLayout, params);
		sijiAdapter = new SijiAdapter();
		pullableListView.setAdapter(sijiAdapter);
	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				A.Y("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				getDriversNearBy(true, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				getDriversNearBy(true, pullToRefreshLayout);
			}

		});
		pullableListView = (PullableListView) findViewById(refreshLayout,
				A.Y("R.id.personal_space_listview"));
		pullableListView.setDividerHeight(0);
	}

	class SijiAdapter extends BaseAdapter {

		/**
		 * Built once per adapter and shared by every row.
		 */
		LinearLayout.LayoutParams iconP, phoneIconP, txtLayoutP;

		public SijiAdapter() {
			// Icon is 1/8 and phone icon 1/18 of screen width; at 1080 px that is 135 and 60, with
			// a text area 134 high.
			int iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 8;
			int phoneIconSize = SpotliveTabBarRootActivity.getScreenWidth() / 18;
			iconP = new LinearLayout.LayoutParams(iconSize, iconSize);
			phoneIconP = new LinearLayout.LayoutParams(phoneIconSize,
					phoneIconSize);
			txtLayoutP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, iconSize - 1);
			iconP.setMargins(listViewPad, listViewPad, listViewPad, listViewPad);
			txtLayoutP.setMargins(listViewPad, listViewPad, listViewPad,
					listViewPad);
		}

		@Override
		public int getCount() {
			return showDrivers.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the entry.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated and sized once, with their views cached in the tag; recycled
			// rows only rebind name, icon and click.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						A.Y("R.layout.xing_nearby_item"), null);
				convertView.findViewById(A.Y("R.id.xing_nearby_item_txtlayout")).setLayoutParams(txtLayoutP);
				holder.icon = (SpotliveImageView) convertView
						.findViewById(A.Y("R.id.xing_nearby_item_icon"));
				holder.icon.setLayoutParams(iconP);
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.name = (TextView_Login) convertView
						.findViewById(A.Y("R.id.xing_nearby_item_name"));
				holder.rightPhoneIcon = (SpotliveImageView) convertView
						.findViewById(A.Y("R.id.xing_nearby_item_right_icon"));
				holder.rightPhoneIcon.setImageResource(A.Y("R.drawable.vanilla_right"));
				holder.rightPhoneIcon.setLayoutParams(phoneIconP);
				holder.name.setTextColor(Color.BLACK);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final WLSJ_DriverNearBy driverNearBy = (WLSJ_DriverNearBy) showDrivers
					.get(position);
			String userName = driverNearBy.user.getShowName(true);
			holder.name.setText(userName);
			driverNearBy.user.showPersonImg(holder.icon, true, true);
			// The listener is replaced on each bind so it captures this row's user.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps arriving too soon after the last one are dropped.
					if (!AvoidDoubleClick.clickAble())
						return;
					// The static fields are filled before displayNextUi, since the next screen
					// reads them from PersonalSpaceModule.
					PersonalSpaceModule.forumId = ForumTools.appForumId;
					PersonalSpaceModule.currentInfo = driverNearBy.user;
					PersonalSpaceModule.relatedUsers = null;
					MousekeTools.displayNextUi(null, null, 10112,
							"", null, SpotLiveEngine.userInfo, context);
				}
			});

			return convertView;
		}
	}

	/**
	 * Cached per row through setTag so getView skips findViewById on reuse.
	 */
	static class ViewHolder {
		SpotliveImageView icon, rightPhoneIcon;
		TextView_Login name;
	}

}
