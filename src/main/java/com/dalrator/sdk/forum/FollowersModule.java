/*
 * Shows a pull-to-refresh list of users from one of two follow relations, chosen by the static
 * currentFollowState, for the user held in the static who. A refresh or load-more gesture, resume
 * or login sets currentState and calls getDriversNearBy, which sends the matching ForumTools
 * request. notifyDrivers then parses the JSON reply into UserInfo objects and fills showFollowers,
 * which SijiAdapter renders. afterOperationList ends the gesture's animation and shows the no-data
 * layout when the list is empty. Tapping a row hands that user to PersonalSpaceModule through
 * static fields before moving to the next screen.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowersModule extends SpotliveModule {

	SijiAdapter sijiAdapter;
	/**
	 * Either REFRESH or LoadMore; it is set before each request and read when the reply arrives,
	 * so it picks how the reply's users are merged and which finish call the gesture gets.
	 */
	int currentState = 1;
	private int firstPage = 1;
	/**
	 * Page number a load-more would use; a refresh resets it to firstPage + 1 and each non-empty
	 * load-more raises it by one.
	 */
	private int nextPage = firstPage;
	private static final int REFRESH = 0X01;
	private static final int LoadMore = REFRESH + 1;

	/**
	 * Row margin in pixels, one sixtieth of the screen width, for example 12 on a 720-pixel
	 * screen.
	 */
	int listViewPad = 1;

	int searchRadius = 5000;
	boolean refresh = true;

	List showFollowers;
	List allFollowers;

	private PullableListView pullableListView;
	private PullToRefreshLayout refreshLayout;
	
	/**
	 * Static and shared by every instance; selects both the ForumTools request and the JSON key
	 * read back, so it must not change while a request is pending.
	 */
	public static int currentFollowState = FollowersModule.iFollowWho; 
	public static final int iFollowWho = REFRESH;
	public static final int whoFollowMe = LoadMore; 
	
	/**
	 * User passed to both ForumTools follow queries.
	 */
	public static String who; 

	public FollowersModule(Context c) {
		super(c);
		listViewPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		showFollowers = new ArrayList();
		allFollowers = new ArrayList();
	}

	/**
	 * The request callbacks pass their gesture layout here, while notifyDrivers passes null, so
	 * with null only the no-data layout is updated.
	 */
	final void afterOperationList(PullToRefreshLayout ptrl) {
		checkHasDriver();
		if (ptrl != null)
			switch (currentState) {
			case REFRESH:
				ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
				break;

			case LoadMore:
				ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				break;
			default:
				break;
			}
	}

	/**
	 * If showFollowers is null, the no-data layout is hidden.
	 */
	private void checkHasDriver() {
		if (null != showFollowers && showFollowers.size() == 0) {
			showNodataLayout();
		} else {
			hideNodataLayout();
		}
	}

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

	class SijiAdapter extends BaseAdapter {

		LinearLayout.LayoutParams iconP;
		LinearLayout.LayoutParams phoneIconP;
		LinearLayout.LayoutParams txtLayoutP;

		/**
		 * Sizes come from the screen width: on 720 pixels the avatar is 90 square, the arrow icon
		 * 40 square and the text block 89 high with 12-pixel margins.
		 */
		public SijiAdapter() {
			int iconWH = SpotliveTabBarRootActivity.getScreenWidth() / 8;
			int imgWH = SpotliveTabBarRootActivity.getScreenWidth() / 18;
			iconP = new LinearLayout.LayoutParams(iconWH, iconWH);
			phoneIconP = new LinearLayout.LayoutParams(imgWH, imgWH);
			txtLayoutP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, iconWH - 1);
			iconP.setMargins(listViewPad, listViewPad, listViewPad, listViewPad);
			txtLayoutP.setMargins(listViewPad, listViewPad, listViewPad,
					listViewPad);
		}

		@Override
		public int getCount() {
			return showFollowers.size();
		}

		/**
		 * Rows are looked up directly in showFollowers by position, so the item and id values here
		 * are not used by getView.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewholder;
			// Inflation and fixed layout setup run only for new rows; recycled rows reuse the
			// views kept in the ViewHolder tag.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = View.inflate(context,
						A.Y("R.layout.xing_nearby_item"), null);
				convertView.findViewById(A.Y("R.id.xing_nearby_item_txtlayout"))
						.setLayoutParams(txtLayoutP);
				viewholder.icon = (SpotliveImageView) convertView
						.findViewById(A.Y("R.id.xing_nearby_item_icon"));
				viewholder.icon.setLayoutParams(iconP);
				viewholder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				viewholder.name = (TextView_Login) convertView
						.findViewById(A.Y("R.id.xing_nearby_item_name"));

				viewholder.rightPhoneIcon = (SpotliveImageView) convertView
						.findViewById(A.Y("R.id.xing_nearby_item_right_icon"));
				viewholder.rightPhoneIcon.setImageResource(A
						.Y("R.drawable.vanilla_right"));
				viewholder.rightPhoneIcon.setLayoutParams(phoneIconP);
				viewholder.name.setTextColor(Color.BLACK);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			final UserInfo info = (UserInfo) showFollowers.get(position);
			String personName = info.getShowName();

			viewholder.name.setText(personName);
			info.showPersonImg(viewholder.icon, true, true);
			// The listener is set again on every bind so a recycled row opens the user now shown
			// in it, not the one it first held.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						// These static fields are read by the next screen, so they must be set
						// before displayNextUi is called.
						PersonalSpaceModule.forumId = ForumTools.appForumId;
						PersonalSpaceModule.currentInfo = info;
						PersonalSpaceModule.relatedUsers = null;
						MousekeTools.displayNextUi(null,
								null, 10112, "", null, SpotLiveEngine.userInfo,
								context);
					}
				}
			});
			return convertView;
		}

	}

	class ViewHolder {
		SpotliveImageView icon;
		SpotliveImageView rightPhoneIcon;
		TextView_Login name;
	}

	/**
	 * initRefreshListView must run first because it assigns pullableListView, which the adapter is
	 * attached to.
	 */
	private void initMainLayout() {
		initRefreshListView();
		currentLayout.addView(refreshLayout, params);

		sijiAdapter = new SijiAdapter();
		pullableListView.setAdapter(sijiAdapter);
	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context, A
				.Y("R.layout.personal_space"), null);

		refreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

						// The state is set before the request so the reply is merged and the right
						// finish animation is ended.
						currentState = REFRESH;
						getDriversNearBy( true,
								pullToRefreshLayout);
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						currentState = LoadMore;
						getDriversNearBy(true,
								pullToRefreshLayout);
					}
				});

		pullableListView = (PullableListView) findViewById(refreshLayout,
				A.Y("R.id.personal_space_listview"));

		pullableListView.setDividerHeight(0);

	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
	}

	/**
	 * The showLoading flag is not read here; the request result reaches notifyDrivers and
	 * afterOperationList only through the callbacks below.
	 */
	final void getDriversNearBy(boolean showLoading,
			final PullToRefreshLayout layout) {
		BaseTask.ResponseListener responseListener = new BaseTask.ResponseListener() {
			
			@Override
			public void onSuccess(String response) {
				notifyDrivers(response);
				afterOperationList(layout);
			}
			
			@Override
			public void onFailed(String errorMsg) {
				// A failed refresh empties the list so the no-data layout appears, while a failed
				// load-more keeps what is already shown.
				switch (currentState) {
				case REFRESH:
					showFollowers.clear();
					sijiAdapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
				afterOperationList(layout);
			}
		};
		
		switch (currentFollowState) {
		case iFollowWho:
			ForumTools.iFollowWho(context, who, responseListener);
			break;
			
		case whoFollowMe:
			ForumTools.whoFollowMe(context, who, responseListener);
			break;

		// Any other follow state sends no request, so no callback runs and a started gesture is
		// never finished.
		default:
			break;
		}
		
	}

	final void notifyDrivers(String json) {
		List driversList = new ArrayList();
		try {
			JSONObject jsonObject = new JSONObject(json);
			switch (currentFollowState) {
			case iFollowWho:
				if (jsonObject.has("iFollowThem")) {
					JSONArray array = jsonObject.getJSONArray("iFollowThem");
					int len = array.length();
					for (int i = 0; i < len; i++) {
						// Each array entry is a string passed to UserInfo.getUserInfo; entries
						// that give null are skipped.
						UserInfo userInfo = UserInfo.getUserInfo(array
								.getString(i));
						if (userInfo != null)
							driversList.add(userInfo);
					}
				}
				break;
			case whoFollowMe:
				if (jsonObject.has("theyFollowMe")) {
					JSONArray array = jsonObject.getJSONArray("theyFollowMe");
					int len = array.length();
					for (int i = 0; i < len; i++) {
						UserInfo userInfo = UserInfo.getUserInfo(array
								.getString(i));
						if (userInfo != null)
							driversList.add(userInfo);
					}
				}
				break;

			default:
				break;
			}
			
			
		} catch (JSONException e) {
			// A parse error keeps the users read before it, so the merge below still runs, and on
			// a refresh a bad reply empties the list.
			e.printStackTrace();
		}
		// A refresh replaces both lists and sets nextPage to 2. A load-more always refills
		// allFollowers but copies it into the shown list and advances nextPage only when the page
		// brought at least one user.
		switch (currentState) {
		case REFRESH:
			allFollowers.clear();
			showFollowers.clear();
			for (Object Obj : driversList) {
				UserInfo userInfo = (UserInfo) Obj;
				showFollowers.add(userInfo);
				allFollowers.add(userInfo);
			}
			nextPage = firstPage + 1;
			break;

		case LoadMore:
			allFollowers.clear();
			for (Object Obj : driversList) {
				UserInfo userInfo = (UserInfo) Obj;
				allFollowers.add(userInfo);
			}
			if (driversList.size() > 0) {
				nextPage++;
				// The shown list is cleared first, so after a load-more it holds only the newest
				// page: three users on page 2 replace the old rows and nextPage becomes 3.
				showFollowers.clear();
				for (Object Obj : allFollowers) {
					UserInfo userInfo = (UserInfo) Obj;
					showFollowers.add(userInfo);
				}
			}
			break;
		default:
			break;
		}
		sijiAdapter.notifyDataSetChanged();
		// The no-data check runs here and again in onSuccess, so the layout matches the list even
		// when no gesture layout exists.
		afterOperationList(null);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		// listView can be null here, and then the header divider setting is skipped.
		if (null != listView)
			listView.setHeaderDividersEnabled(false);

		Item item = MousekeTools.getItemFromItemId(
				transaction.getTransactionId(), transaction.getParentId());
		if (item == null) {
			setTitle("附近好友");
		} else {
			setTitle(item.getTitle());
			String radius = item.getOption7();
			int iRadius = 0;
			try {
				// Text that is not a number, or a value of zero or less, leaves searchRadius at
				// its 5000 default.
				iRadius = Integer.parseInt(radius);
			} catch (Exception e) {
			}
			if (iRadius > 0) {
				searchRadius = iRadius;
			}
		}
		setNodataDesc("附近无好友");
		initMainLayout();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();

		// An empty list forces a reload on every resume, even after an earlier fetch.
		if (null != showFollowers && showFollowers.size() == 0) {
			refresh = true;
		}

		// When a login is still required, the fetch is put off; loginSuccess performs it instead.
		if (!DalratorLoginAdapter.hasLogin()
				&& DalratorLoginAdapter.needLogin(transaction, this,
						mustLogin)) {
			refresh = false;
		}
		if (refresh) {
			currentState = REFRESH;
			getDriversNearBy( false, null);
			// Clearing the flag stops later resumes from reloading a list that already has users.
			refresh = false;
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		// Logging in always reloads from the first page without a gesture layout, so only the
		// no-data layout is updated.
		currentState = REFRESH;
		getDriversNearBy( false, null);
	}

}
