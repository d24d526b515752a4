/*
 * Builds a search-and-filter screen from the opened item's option7 JSON. setAndStart runs init,
 * which reads the transaction and option7 into a search entity and feature flags, and then
 * initMainLayout, which builds the header filter tabs, the optional cart button and the search
 * title. Tab choices are stored in keyWordsMap and sortWithValue, and typed keywords arrive
 * through sendInitImageMessage. getFilter merges these with the city, default and fixed keywords
 * into one semicolon-separated filter. Subclasses implement getDataByFilterAndSortWith to fetch
 * the data, and supply their own list view, custom head view and scroll-to-top.
 */
package com.dalrator.sdk.ui.module.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.ayfo.AyfoBoothKeys;
import com.dalrator.sdk.tools.ayfo.AyfoSearchEntity;
import com.dalrator.sdk.ui.module.aizhecheng.LoveCityPopWindow;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.stage.Option7SearchActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the fetch, the extra list and head views, and scrolling to top; everything
 * else is driven from setAndStart.
 */
public abstract class ControlByOption7Module extends SpotliveModule {

	/**
	 * Row of filter tabs; resetHeadLayout casts every child to a LinearLayout that holds the name
	 * and icon views, so only tab items may be added here.
	 */
	LinearLayout headLayout;

	public ControlByOption7Module(Context context) {
		super(context);
		cityPopWindow = new LoveCityPopWindow(context);
		// Raw map from tab index (Integer, taken from the tab's tag) to that tab's chosen keyword
		// String.
		keyWordsMap = new HashMap();
	}

	/**
	 * Search settings can come from leftNavBtn or rightNavBtn when its interfaceViewType.fuction
	 * is "search", or from the whole option7 when neither button exists; if both buttons qualify,
	 * the right one is parsed second and its search entity replaces the left one's, while flags
	 * already set to true stay true.
	 */
	private void init(AyTransaction transaction) {
		item = MousekeTools.getItemWithTransaction(transaction);
		// an opener's transmitKeywords (a booth's "categoryIds=[..]") keep the search within them
		if (transaction.getObject() instanceof JSONObject && ((JSONObject) transaction.getObject()).has("transmitKeywords")) {
			hasSearchBar = true;
			// init sets this before option7 is parsed, so a non-null searchEntity later replaces
			// it with searchEntity.fixedKeywords, which may be null.
			fixedKeywords = ((JSONObject) transaction.getObject()).optString("transmitKeywords");
		}
		if (null != item) {
			String title = item.getTitle();
			setTitle(title);
			JSONObject jo;
			String option7 = item.getOption7();
			// Non-JSON option7 leaves searchEntity null and every flag false, so initHeadView
			// hides the tab row.
			if (MousekeTools.isJsonString(option7)) {
				try {
					jo = new JSONObject(option7);
					if (jo.has("leftNavBtn")) {
						JSONObject leftNavJo = jo.getJSONObject("leftNavBtn");
						if (leftNavJo.has("interfaceViewType")) {
							JSONObject interfaceViewTypeJo = leftNavJo.getJSONObject("interfaceViewType");
							if (interfaceViewTypeJo.has("fuction")) {
								String fuction = interfaceViewTypeJo.getString("fuction");
								if (null != fuction && fuction.equals("search") && leftNavJo.has("relatedData")) {
									String relatedData = leftNavJo.getString("relatedData");
									initSearchEntityAndCart(relatedData);
								}
							}
						}
					}
					if (jo.has("rightNavBtn")) {
						JSONObject rightNavJo = jo.getJSONObject("rightNavBtn");
						if (rightNavJo.has("interfaceViewType")) {
							JSONObject interfaceViewTypeJo = rightNavJo.getJSONObject("interfaceViewType");
							if (interfaceViewTypeJo.has("fuction")) {
								String fuction = interfaceViewTypeJo.getString("fuction");
								if (null != fuction && fuction.equals("search") && rightNavJo.has("relatedData")) {
									String relatedData = rightNavJo.getString("relatedData");
									initSearchEntityAndCart(relatedData);
								}
							}
						}
					}
					if (!jo.has("leftNavBtn") && !jo.has("rightNavBtn")) {
						// 没有导航按钮时直接使用整个option7
						initSearchEntityAndCart(option7);
					}

				} catch (JSONException e) {
					// A parse error skips the remaining buttons, but flags and the entity set
					// before it are kept.
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Styling for the highlighted tab versus the others, applied to both title colour and icon.
	 */
	int resId_select = A.Y("R.drawable.top_select");
	private int resId_unSelect = A.Y("R.drawable.top_unselect");

	int color_select = Palette.themeColor();
	private int color_unSelect = Palette.secondText;

	/**
	 * Must run after headLayout is assigned; registers one popup listener shared by all tabs, then
	 * adds one equal-width tab per TopOptionMenuData entry.
	 */
	private void initHeadView() {
		cityPopWindow.setPopChooseListener(new LoveCityPopWindow.PopChooseListener() {

			@Override
			public void onDismiss() {
				resetHeadLayout();
			}

			@Override
			public void onChoose(String keywords, String titleName, String distance, LinearLayout headItem) {
				AyLog.d("POO", "chooseKeys => " + keywords);
				// A sort choice only updates sortWithValue and leaves keyWordsMap untouched; every
				// other choice is stored under the tab's index.
				if (distance.equals(sortWith)) {
					sortWithValue = keywords;
				} else {
					if (keywords.equals("")) {
						// An empty choice is stored as the "null" marker, so the tab keeps an
						// entry that getFilter skips.
						keywords = emptyChoose;
					}
					int pos = (Integer) headItem.getTag();
					if (distance.equals(distancKey)) {
						// Radius choices are stored as, for example, "searchRadius-3000";
						// getFilter splits this on "-" to recover 3000.
						keyWordsMap.put(pos, distancKey + "-" + keywords);
					} else {
						keyWordsMap.put(pos, keywords);
					}

					// The first tab also sets the screen title; clearing it restores the item's
					// title, or "" when there is no item.
					if (0 == pos) {
						if (keywords.equals(emptyChoose)) {
							keywords = "";
							if (null != item) {
								keywords = item.getTitle();
							}
						}
						setTitle(keywords);
					}
				}
				TextView tv = (TextView) headItem.findViewById(A.Y("R.id.search_by_key_item_name"));
				tv.setText(titleName);
				// Each choice refetches as a first page.
				getDataByFilterAndSortWith(false, true, null);
			}
		});
		if (null == searchEntity) {
			headLayout.setVisibility(View.GONE);
		} else {
			headLayout.setVisibility(View.VISIBLE);

			List<AyfoBoothKeys> keys = searchEntity.TopOptionMenuData;
			if (null != keys) {
				int size = keys.size();
				if (0 != size) {
					// Integer division gives each tab an equal width, e.g. 1080 / 4 = 270 px; one
					// params object is shared by all tabs.
					int itemWidth = SpotliveTabBarRootActivity.getScreenWidth() / size;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
					for (int i = 0; i < size; i++) {
						final AyfoBoothKeys boothKey = keys.get(i);
						final LinearLayout headItem = (LinearLayout) View.inflate(context, A
								.Y("R.layout.merchants_search_by_key_head_item"), null);
						final TextView titleName = (TextView) headItem.findViewById(A.Y("R.id.search_by_key_item_name"));
						final ImageView picTag = (ImageView) headItem.findViewById(A
								.Y("R.id.search_by_key_item_icon"));
						View picLine = headItem.findViewById(A.Y("R.id.search_by_key_item_line"));
						// The divider is hidden after the last tab.
						if (i == (size - 1)) {
							picLine.setVisibility(View.GONE);
						} else {
							picLine.setVisibility(View.VISIBLE);
						}
						titleName.setTextColor(color_unSelect);
						picTag.setImageResource(resId_unSelect);
						// The index stored here is read back as an Integer in onChoose and used as
						// the keyWordsMap key.
						headItem.setTag(i);
						titleName.setText(boothKey.showTitle);
						headLayout.addView(headItem, params);
						headItem.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Clears every highlight before highlighting the clicked tab;
								// onDismiss clears it again when the popup closes.
								resetHeadLayout();
								if (boothKey.has2L()) {
									// 二级
									cityPopWindow.setL1List(boothKey.l1List);
								} else {
									// 一级
									cityPopWindow.setL2List(boothKey.l2List);
								}
								cityPopWindow.showAsDropDown(headItem, headLayout);
								titleName.setTextColor(color_select);
								picTag.setImageResource(resId_select);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Restores the unselected colour and icon on every tab.
	 */
	final void resetHeadLayout() {
		int count = headLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			LinearLayout headItem = (LinearLayout) headLayout.getChildAt(i);
			TextView titleName = (TextView) headItem.findViewById(A.Y("R.id.search_by_key_item_name"));
			ImageView picTag = (ImageView) headItem.findViewById(A.Y("R.id.search_by_key_item_icon"));
			titleName.setTextColor(color_unSelect);
			picTag.setImageResource(resId_unSelect);
		}
	}

	/**
	 * headLayout must be found before initHeadView runs, and hasShoppingCart, hasSearchBar and
	 * toTop must already be set by init; initSearchLayout comes last because it may open the
	 * search screen at once.
	 */
	private void initMainLayout() {
		LinearLayout mainLayout = (LinearLayout) View
				.inflate(context, A.Y("R.layout.merchants_search_by_key"), null);
		headLayout = (LinearLayout) findViewById(mainLayout, A.Y("R.id.merchants_search_by_keys_layout"));
		initHeadView();

		LinearLayout	merchantsListLayout = (LinearLayout) findViewById(mainLayout, A
				.Y("R.id.merchants_list_layout"));
		View mySelfView = initMySelfView();
		// Subclass views are optional; the custom head container is shown only when a view is
		// returned.
		if(null != mySelfView)merchantsListLayout.addView(mySelfView);

		LinearLayout	customHeadLayout = (LinearLayout) findViewById(mainLayout, A
				.Y("R.id.custom_head_layout"));
		View customHeadView = initCustomHeadView();
		if(null != customHeadView){
			customHeadLayout.addView(customHeadView);
			customHeadLayout.setVisibility(View.VISIBLE);
		}

		currentLayout.addView(mainLayout, params);
		if (hasShoppingCart) {
			initShoppingCat();
		}
		if (hasSearchBar) {
			// The listener given here does nothing; tapping the title text is what opens the
			// search screen.
			resetTitle2Search(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			title_text.setText(inputKeyWord);
			title_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSearchLayout();
				}
			});
		}
		if (toTop) {
			toTop();
		}
		initSearchLayout();
	}

	private AyfoSearchEntity searchEntity;
	public ShoppingCatButton cat;
	private boolean hasShoppingCart = false;
	private boolean hasSearchBar = false;
	private boolean toTop = false;

	/**
	 * Reads the searchBar, shoppingCart and toTop flags, then builds the search entity from the
	 * same string even if reading the flags failed partway.
	 */
	private void initSearchEntityAndCart(String relatedData) {
		if (MousekeTools.isJsonString(relatedData)) {
			try {
				JSONObject searchData = new JSONObject(relatedData);
				if (searchData.has("searchBar")) {
					hasSearchBar = true;
					// The searchBar value is read as a string and parsed again as an object.
					JSONObject searchBar = new JSONObject(searchData.getString("searchBar"));
					if (searchBar.has("placeHolder")) {
						placeHolder = searchBar.getString("placeHolder");
					}
					if (searchBar.has("showHistoryImmediately")) {
						showHistorySoon = searchBar.getBoolean("showHistoryImmediately");
					}
				}
				// Only the presence of the key matters here and for toTop, not its value.
				if (searchData.has("shoppingCart")) {
					hasShoppingCart = true;
				}
				if(searchData.has("toTop")){
					toTop = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			searchEntity = AyfoSearchEntity.getSearchEntity(relatedData);
			if (null != searchEntity) {
				filter = searchEntity.keywords;
				distance = searchEntity.distance;
				fixedKeywords = searchEntity.fixedKeywords;
				// A non-empty distance switches fetching to filter-plus-distance mode; getFilter
				// may change this again.
				if (null != distance && !distance.equals("")) {
					searchBoothByFilterAndDistance = true;
				} else {
					searchBoothByFilterAndDistance = false;
				}
			}
		}
	}

	/**
	 * Has effect only when called before setAndStart.
	 */
	protected void syncShareBoxData(boolean syncShareBoxData) {
		this.syncShareBoxData = syncShareBoxData;
	}

	private boolean syncShareBoxData = true;

	/**
	 * When syncing is off, super.setAndStart is skipped and only the transaction is stored; init
	 * must run before initMainLayout because the layout reads the flags that init sets.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		if (syncShareBoxData) {
			super.setAndStart(transaction);
		} else {
			this.transaction = transaction;
		}
		init(transaction);
		initMainLayout();
	}

	/**
	 * Opens the search screen straight away when showHistoryImmediately was true.
	 */
	private void initSearchLayout() {
		if (showHistorySoon) {
			showSearchLayout();
		}
	}

	/**
	 * Sizes the cart to 70% of the title height (e.g. 100 px gives 70 px) with a margin of screen
	 * width / 60 (1080 gives 18), right-aligned and vertically centred.
	 */
	private void initShoppingCat() {
		cat = (ShoppingCatButton) findViewById(A.Y("R.id.title_cat"));
		cat.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams catParams;
		int padding = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		int catSize = DalratorConfSetting.title_height * 7 / 10;
		catParams = new RelativeLayout.LayoutParams(catSize, catSize);
		catParams.setMargins(padding, padding, padding, padding);
		catParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		catParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		cat.setLayoutParams(catParams);
		// The icon variant depends on whether the title bar colour is white.
		if (DalratorConfSetting.app_title_layout_color == Palette.white) {
			cat.setShoppingCatImage(A.Y("R.drawable.jdshop_cat_icon"));
		} else {
			cat.setShoppingCatImage(A.Y("R.drawable.jdshop_cat_icon_tran"));
		}
		cat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is debounced before opening the next level with code "10032".
				if(AvoidDoubleClick.clickAble()){
					displayNextLevel(null, null, "10032", "", null);
				}
			}
		});
	}

	public abstract void toTop();

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// cat exists only when the cart was set up, so the count is refreshed only then.
		if (null != cat) {
			cat.updateShoppingCatNum();
		}
	}

	@Override
	public void sendInitImageMessage(String inputKeyWord) {
		super.sendInitImageMessage(inputKeyWord);
		// Empty input is ignored, so the previous keyword stays in effect.
		if (!TextUtils.isEmpty(inputKeyWord)) {
			if (MousekeTools.isJsonString(inputKeyWord)) {
				try {
					JSONObject param = new JSONObject(inputKeyWord);
					// A JSON keyword is treated only as a cancel message and never as search text;
					// on cancel with immediate history and no synced data, ActivityReference.release() is called.
					if (param.has("cancelTag")) {
						boolean cancelTag = param.getBoolean("cancelTag");
						if (cancelTag) {
							if (showHistorySoon) {
								if(hasSyncSearchData){
									return;
								}else{
									ActivityReference.release();
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// The stored keyword reaches getFilter through getInputKeyWord, then is shown in
				// the title and triggers a first-page refetch.
				this.inputKeyWord = inputKeyWord;
				updateSearchkeyword(this.inputKeyWord);
				getDataByFilterAndSortWith(false, true, null);
			}
		}
	}

	/**
	 * The placeholder is passed as the default keyword; the context must be a FragmentActivity for
	 * this cast to succeed.
	 */
	final void showSearchLayout() {
		Intent intent = new Intent();
		intent.setClass(context, Option7SearchActivity.class);
		intent.putExtra("defaultSearchKeyWord", placeHolder);
		((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_Search_keyword);
	}

	/**
	 * Defaults used until a parsed search entity replaces them.
	 */
	protected String filter = "Booth";
	protected String distance = "50000";
	protected boolean searchBoothByFilterAndDistance = false;
	/**
	 * distancKey marks radius entries, sortWith identifies the sort popup, and emptyChoose is the
	 * marker stored for a cleared choice.
	 */
	String distancKey = "searchRadius";
	String sortWith = "sortWith";
	String emptyChoose = "null";
	LoveCityPopWindow cityPopWindow;
	String sortWithValue = "";
	private String inputKeyWord = "";
	protected String defaultKey = "";
	protected String fixedKeywords;
	Map keyWordsMap;

	private void updateSearchkeyword(String title) {
		title_text.setText(title);
	}

	protected boolean showHistorySoon = false;
	private String placeHolder = "";

	@Override
	public void updateList() {
		// Also hides the no-data layout whenever the list updates.
		super.updateList();
		hideNodataLayout();
	}

	protected String lastKeywords = "";
	protected String lastSortWith = "";
	protected boolean needAddCityKeyword = false;
	protected boolean move2topWithChangeKeyword = false;
	protected boolean hasSyncSearchData = false;

	/**
	 * A non-empty option8 short-circuits to "categoryIds=" plus option8 and leaves the distance
	 * flag unchanged; otherwise the filter is built from the city (dashes removed), the typed
	 * keyword, defaultKey and fixedKeywords, then the tab keywords in map iteration order.
	 */
	protected String getFilter(boolean needAddCityKeyword) {
		this.needAddCityKeyword = needAddCityKeyword;
		if (null != item) {
			String option8 = item.getOption8();
			if (!TextUtils.isEmpty(option8)) {
				return "categoryIds=" + option8;
			}
		}
		String aFilter = "";
		String lastCity = "";
		if (needAddCityKeyword) {
			lastCity = getLazyBossLastCity();
			if (null != lastCity && !lastCity.equals("")) {
				lastCity = lastCity.replace("-", "").trim();
				aFilter += lastCity + ";";
			}
		}
		String inputKeyWord = getInputKeyWord();
		if (null != inputKeyWord && !"".equals(inputKeyWord)) {
			aFilter += getInputKeyWord() + ";";
		}
		if (null != defaultKey && !"".equals(defaultKey)) {
			aFilter += defaultKey + ";";
		}
		if (null != fixedKeywords && !fixedKeywords.equals("")) {
			// fixedKeywords is added only if it is not already a substring of the filter.
			if (!aFilter.contains(fixedKeywords)) {
				aFilter += fixedKeywords + ";";
			}
		}
		if (null != keyWordsMap && 0 != keyWordsMap.size()) {
			// The flag is reset here and set again by a radius entry, or by any other entry when
			// distance is non-empty.
			searchBoothByFilterAndDistance = false;
			Iterator iterator = keyWordsMap.keySet().iterator();
			StringBuilder sb = new StringBuilder();
			sb.append(aFilter);

			while (iterator.hasNext()) {
				int index = (Integer) iterator.next();
				// For example, input "tea", fixedKeywords "k" and map {1:"a",
				// 2:"searchRadius-3000"} give "tea;k;a;", which is trimmed to "tea;k;a" with
				// distance "3000", depending on map iteration order.
				String keyword = (String) keyWordsMap.get(index);
				if (null != keyword) {
					if (keyword.contains(distancKey)) {
						String[] distance = keyword.split("-");
						ControlByOption7Module.this.distance = distance[1];
						searchBoothByFilterAndDistance = true;
					} else {
						// This distance is the field, since the split array is local to the other
						// branch.
						if (null != distance && !distance.equals("")) {
							searchBoothByFilterAndDistance = true;
						}
						if (!emptyChoose.equals(keyword)) {
							sb.append(keyword + ";");
						}
					}
				}
			}
			if (null != fixedKeywords && !fixedKeywords.equals("")) {
				if (!sb.toString().contains(fixedKeywords)) {
					sb.append(fixedKeywords + ";");
				}
			}
			aFilter = sb.toString();

			int size = aFilter.length();
			// Each part ends with ";", so dropping the last character removes the trailing
			// separator.
			if (aFilter.contains(";")) {
				size -= 1;
				aFilter = aFilter.substring(0, size);
			}
			AyLog.d("POO", aFilter);
		} else {
			int size = aFilter.length();
			if (size > 0) if (aFilter.contains(";")) {
				size -= 1;
				aFilter = aFilter.substring(0, size);
			}
		}

		return aFilter;
	}

	protected String getInputKeyWord() {
		return inputKeyWord;
	}

	/**
	 * Returns "" until a sort option is chosen.
	 */
	protected String getSortWith() {
		return sortWithValue;
	}

	/**
	 * Called here as (false, true, null) after every filter or keyword change.
	 */
	public abstract void getDataByFilterAndSortWith(boolean getMoreThanPullToUp, boolean first,
			PullToRefreshLayout pull_refresh_view);

	/**
	 * May return null, in which case nothing is added to the list layout.
	 */
	public abstract View initMySelfView();

	public abstract View initCustomHeadView();

}
