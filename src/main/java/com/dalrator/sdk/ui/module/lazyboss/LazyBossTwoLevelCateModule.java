/*
 * Shows a booth's products as two-level category tabs: a horizontal strip of first-level tabs
 * above a ViewPager whose pages each hold that tab's second-level categories. setAndStart builds
 * the layout, takes over the booth left in the static currentBooth, and then loads that booth's
 * categories. In product-manager mode, chosen by a tag in the module's JSON object, it first
 * requires login and fetches the user's first booth instead. The category response is grouped by
 * splitting each "level1|level2" name into cateList, which then drives both the tab strip and the
 * fragment list; both are kept in step by index, so tab clicks and page swipes select each other.
 * The static maps cacheProducts and cateId_position are shared across the class, recreated by each
 * constructor and cleared in clearChildMemery.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsCategory;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.fragment.LazyBossCate_Level_1;
import com.dalrator.sdk.ui.module.lazyboss.fragment.LazyBossCate_Level_2;
import com.dalrator.sdk.ui.module.lazyboss.fragment.LazyBossFragmentPagerAdapter;
import com.dalrator.sdk.ui.module.lazyboss.fragment.TwoLevelFragment;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LazyBossTwoLevelCateModule extends SpotliveModule {

	/**
	 * Key looked up in the module's JSON object to pick between the two tag values below.
	 */
	public static String moduleTag_key = "moduleTag_key";
	public static final String moduleTag_lazyboss_product_cate = "moduleTag_lazyboss_product_cate";
	public static final String moduleTag_lazyboss_product_manager = "moduleTag_lazyboss_product_manager";

	/**
	 * Starts as the category-browsing tag; checkIsProductManager overwrites it whenever the object
	 * carries moduleTag_key, so a manager tag stays in place even if a later object lacks the key.
	 */
	private String currentModuleTag = moduleTag_lazyboss_product_cate;

	/**
	 * Index of the selected tab, which is also the index into fragments; selectTab updates it.
	 */
	private int columnSelectIndex = 0;
	/** 屏幕宽度 */
	private int mScreenWidth = 0;
	/** Item宽度 */
	private int mItemWidth = 0;
	private LinearLayout lableMainLayout;
	/** 自定义HorizontalScrollView */
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	LinearLayout mRadioGroup_content;
	private LinearLayout lable_rlayout;
	private RelativeLayout rl_column;
	ViewPager mViewPager;
	public ImageView shade_left;
	public ImageView shade_right;

	/**
	 * One TwoLevelFragment per cateList entry, in the same order, so a tab index is also a pager
	 * page index.
	 */
	private List fragments = new ArrayList();
	ShoppingCatButton cat;
	/** cateId -> 产品集合 */
	public static Map cacheProducts;
	/** cateId -> position */
	public static Map cateId_position;

	private List<LazyBossCate_Level_1> cateList = new ArrayList<LazyBossCate_Level_1>();

	/** 当前booth */
	public static Merchants currentBooth;
	/**
	 * Booth this instance works on: copied from currentBooth at start, or built from the manager's
	 * fetched booth.
	 */
	Merchants currentBoothTemp;

	/**
	 * firstCateId is kept as a string and compared with temp.id + "", so both must be in the same
	 * decimal form.
	 */
	private String boothId, firstCateId;

	/** 更新购物车数量 */
	LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener = new LazyBossProductFragment.LazyBossShoppingCatListener() {
		@Override
		public void onUpdateCate() {
			if (cat != null) {
				cat.updateShoppingCatNum();
			}
		}
	};

	public LazyBossTwoLevelCateModule(Context context) {
		super(context);
		cacheProducts = new HashMap();
		cateId_position = new HashMap();
	}

	private boolean checkIsProductManager() {
		// Re-reads the tag on every call, so the answer follows whatever object the module
		// currently holds.
		JSONObject object = (JSONObject) getObject();
		if (object != null && object.has(moduleTag_key)) {
			try {
				currentModuleTag = object.getString(moduleTag_key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return currentModuleTag.equals(moduleTag_lazyboss_product_manager);
	}

	private void edtiQrcode2Search() {
		title_qrcode.setImageResource(DalratorConfSetting.app_search_icon);
		title_qrcode.setVisibility(View.VISIBLE);
		title_qrcode.setEnabled(true);
		title_qrcode.setClickable(true);
		title_qrcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores rapid repeat taps.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}

				JSONObject object = new JSONObject();
				// With no booth or no categories the tap does nothing.
				if (currentBoothTemp == null) {
					return;
				}
				List<MerchantsCategory> categories = currentBoothTemp
						.getCategories();
				if (categories == null) {
					return;
				}
				int size = categories.size();
				if (size == 0) {
					return;
				}
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < size; i++) {
					MerchantsCategory category = categories.get(i);
					String str = category.getId();
					if (i == 0) {
						sb.append(str);
					} else {
						sb.append(",");
						sb.append(str);
					}
				}
				// For category ids 3 and 8 this gives "categoryIds=[3,8]".
				String categoryIds = "categoryIds=[" + sb.toString() + "]";

				try {
					object.put("transmitKeywords", categoryIds);
					object.put("transmitKeywords_editProduct", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The JSON built above is passed to MousekeTools.displayNextUi together with the
				// fixed id 10096.
				MousekeTools.displayNextUi(context, null, null, 10096, "", null,
						object);
			}
		});
	}

	final void getBoothCates() {
		String extraParas = null;
		if (currentBoothTemp != null) {
			setTitle(currentBoothTemp.getName());
			boothId = currentBoothTemp.getId();
			List<MerchantsCategory> categories = currentBoothTemp
					.getCategories();
			// For boothId "12" and first category "3" the query becomes
			// "boothIds=[12]&categoryIds=[3]"; with no categories extraParas stays null and the
			// no-data layout is shown.
			if (categories.size() > 0) {
				MerchantsCategory category = categories.get(0);
				firstCateId = category.getId();
				extraParas = "boothIds=[" + boothId + "]&categoryIds=["
						+ firstCateId + "]";
			}
		}
		if (extraParas == null) {
			showNodataLayout();
			return;
		}

		Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(
				context);
		JSONObject entiry = TaskJsonBody
				.json_GetCateNamesWithBoothIdAndCateId(extraParas, 1);
		task_Body_JsonEntity.setRequestUrl(
				DalratorConfSetting.serverUrl_isupdate, entiry);
		task_Body_JsonEntity
				.setResponseListener(new BaseTask.ResponseListener() {

					@Override
					public void onSuccess(String response) {
						// On success the categories are parsed, then the tab strip and pages are
						// rebuilt from them.
						hideNodataLayout();
						initCates(response);
						setChangelView();
					}

					@Override
					public void onFailed(String failedMessage) {
					}
				});
		task_Body_JsonEntity.executeFirst(taskTag);
	}

	/**
	 * 管理自己的货架（booth）
	 */
	private void getPersonBooth() {
		Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(
				context);
		task_Body_JsonEntity.setRequestUrl(DalratorConfSetting.CR_get_All_Booths,
				null);
		task_Body_JsonEntity
				.setResponseListener(new BaseTask.ResponseListener() {
					@Override
					public void onSuccess(String response) {
						try {
							// Only the first booth in the array is used; its "object" member is
							// itself a JSON string, parsed a second time.
							JSONArray array = new JSONArray(response);
							int length = array.length();
							if (length > 0) {
								JSONObject booth = array.optJSONObject(0);
								if (booth.has("object")) {
									JSONObject boothJson = new JSONObject(
											booth.getString("object"));
									boolean isDelete = false;
									currentBoothTemp = Merchants
											.getMerchantsBaseInfo(boothJson,
													isDelete);
									// Loads categories for the booth just built, going through the
									// same path as the non-manager mode.
									getBoothCates();
								}
								// Runs even when the first entry has no "object" member; any parse
								// error is caught below and leaves the screen as it was.
								hideNodataLayout();
							} else {
								showNodataLayout();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(String failedMessage) {
					}
				});
		task_Body_JsonEntity.executeFirst(taskTag);
	}

	private void initCates() {
		// Manager mode must fetch its own booth before categories can be requested; otherwise
		// currentBoothTemp is already set.
		if (checkIsProductManager()) {
			getPersonBooth();
		} else {
			getBoothCates();
		}
	}

	/**
	 * Builds cateList from the response: options holds the first category's products and option9
	 * the category names. cateList is cleared before it is refilled, so calling this again for the
	 * same module replaces the tabs.
	 */
	final void initCates(String response) {
		try {
			JSONObject object = new JSONObject(response);
			if (object.has("options")) {
				String productsStr = object.getString("options");
				List<MerchantsProduct> products = MerchantsProduct
						.getMerchantsProductsFromStr(productsStr);
				// The products returned for the first category are stored under firstCateId, the
				// category the request named.
				cacheProducts.put(firstCateId, products);
			}
			if (object.has("option9")) {
				cateList.clear();
				String option9Str = object.getString("option9");
				JSONArray nameArray = new JSONArray(option9Str);
				int length = nameArray.length();
				List<LazyBossCate_Level_2> nameTwoLayerList = new ArrayList<LazyBossCate_Level_2>();
				for (int i = 0; i < length; i++) {
					LazyBossCate_Level_2 cateTwo = new LazyBossCate_Level_2();
					JSONObject jsonObject = nameArray.getJSONObject(i);
					if (jsonObject.has("id")) {
						cateTwo.id = jsonObject.getLong("id");
					}
					if (jsonObject.has("name")) {
						String jsonName = jsonObject.getString("name");
						// Splits on a literal pipe; a name without exactly two parts leaves both
						// level fields unset on cateTwo.
						String[] names = jsonName.split("\\|");
						if (names.length == 2) {
							cateTwo.cateLevel_1 = names[0];
							cateTwo.cateLevel_2 = names[1];
						}
					}
					nameTwoLayerList.add(cateTwo);
				}

				// Example: entries A|x (id 5), B|y (id 7), A|z (id 9) with firstCateId "9" give
				// level-one order A, B because id 9 pulls A to the front; A's children become z, x
				// and B's become y.
				int twoLayerSize = nameTwoLayerList.size();
				// 第一层level_1的数据
				List<String> nameOneLayerList = new ArrayList<String>();
				// 优先把第一个cateId对应的名字加上
				for (int i = 0; i < twoLayerSize; i++) {
					LazyBossCate_Level_2 temp = nameTwoLayerList.get(i);
					String level_1name = temp.cateLevel_1;
					if (!nameOneLayerList.contains(level_1name)
							&& (temp.id + "").equals(firstCateId)) {
						nameOneLayerList.add(level_1name);
					}
				}
				for (int i = 0; i < twoLayerSize; i++) {
					LazyBossCate_Level_2 temp = nameTwoLayerList.get(i);
					String level_1name = temp.cateLevel_1;
					// Second pass appends the remaining level-one names in response order,
					// skipping duplicates.
					if (!nameOneLayerList.contains(level_1name)) {
						nameOneLayerList.add(level_1name);
					}
				}

				int oneLayerSize = nameOneLayerList.size();
				for (int i = 0; i < oneLayerSize; i++) {
					LazyBossCate_Level_1 cateLevelOne = new LazyBossCate_Level_1();
					String level_1Name = nameOneLayerList.get(i);
					cateLevelOne.name = level_1Name;

					List<LazyBossCate_Level_2> tempCaList = new ArrayList<LazyBossCate_Level_2>();
					for (int j = 0; j < twoLayerSize; j++) {
						LazyBossCate_Level_2 temp = nameTwoLayerList.get(j);
						// A null level-one name still gets a tab, but its child list stays empty
						// because of this null check.
						if (level_1Name != null
								&& level_1Name.equals(temp.cateLevel_1)) {
							if ((temp.id + "").equals(firstCateId)) {
								// The first category is moved to the front of its group so it
								// leads its page.
								tempCaList.add(0, temp);
							} else {
								tempCaList.add(temp);
							}
						}
					}
					cateLevelOne.childCates = tempCaList;
					cateList.add(cateLevelOne);
				}
			}
		} catch (JSONException e) {
			// Every JSON call comes before the first cateList.add, so an error after the clear
			// leaves cateList empty and setChangelView hides the content.
			AyLog.d("懒掌柜测试", "e = " + e.getCause());
		}
	}

	private void initCurrentBoothTemp() {
		// Takes over the static booth and clears it, so a later module does not pick up the same
		// booth.
		currentBoothTemp = currentBooth;
		currentBooth = null;

	}

	private void initTabColumn() {
		mRadioGroup_content.removeAllViews();
		int count = cateList.size();
		// With no categories the whole content area is hidden.
		if (count == 0) {
			currentLayout.setVisibility(View.GONE);
		} else {
			currentLayout.setVisibility(View.VISIBLE);
		}
		mColumnHorizontalScrollView.setParam((FragmentActivity) context,
				mScreenWidth, mRadioGroup_content, shade_left, shade_right,
				rl_column);

		// 两边的间隔
		int interval = SpotliveTabBarRootActivity.getScreenWidth() / 50;
		int size = currentTxtSize;
		for (int i = 0; i < count; i++) {
			RelativeLayout viewL = (RelativeLayout) View.inflate(context,
					A.Y("R.layout.lable_item_title_layout"), null);
			View line = viewL.findViewById(A.Y("R.id.lable_line"));
			// Only the first tab's underline is switched on here; selectTab moves it afterwards.
			if (i == 0) {
				line.setVisibility(View.VISIBLE);
			}

			TextView titleView = (TextView) viewL
					.findViewById(A.Y("R.id.lable_title"));
			titleView.setTextAppearance(context,
					A.Y("R.style.top_category_scroll_view_item_text"));
			titleView.setGravity(Gravity.CENTER);
			titleView.setTextSize(size);
			titleView.setSingleLine();
			titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			titleView.setText(cateList.get(i).name);
			// The view id equals the tab index.
			viewL.setId(i);
			titleView.measure(0, 0);
			// The tab is exactly as wide as its measured title text, so long titles make wide tabs
			// and the strip scrolls.
			int width = titleView.getMeasuredWidth();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, LinearLayout.LayoutParams.FILL_PARENT);
			params.leftMargin = interval;
			params.rightMargin = interval;

			line.setBackgroundColor(Palette.tabUnderlineColor());
			titleView.setTextColor(Palette.tabStripTitleColor());
			titleView.measure(0, 0);
			// The underline is sized to the title's text width and pinned to the bottom center of
			// the tab.
			RelativeLayout.LayoutParams params_line = new RelativeLayout.LayoutParams(
					titleView.getMeasuredWidth(), Palette.tabUnderlineHeight());

			params_line.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params_line.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			line.setLayoutParams(params_line);

			if (columnSelectIndex == i) {
				viewL.setSelected(true);
			}
			viewL.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// This inner i shadows the outer one; the clicked child's position is its tab
					// index and becomes the pager page, whose change listener then runs selectTab.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View child = mRadioGroup_content.getChildAt(i);
						if (child != v) {
							child.setSelected(false);
							child.findViewById(A.Y("R.id.lable_line"))
									.setVisibility(View.INVISIBLE);
						} else {
							child.setSelected(true);
							child.findViewById(A.Y("R.id.lable_line"))
									.setVisibility(View.VISIBLE);
							mViewPager.setCurrentItem(i);
						}
					}

				}
			});
			mRadioGroup_content.addView(viewL, i, params);
		}
	}

	private void initView() {
		currentLayout.setVisibility(View.GONE);
		mRadioGroup_content = (LinearLayout) lableMainLayout
				.findViewById(A.Y("R.id.lable_mRadioGroup_content"));
		lable_rlayout = (LinearLayout) lableMainLayout
				.findViewById(A.Y("R.id.lable_scroll_layout"));

		// Example: a 1920-pixel-high screen gives a tab strip 147 pixels tall.
		int height = SpotliveTabBarRootActivity.getScreenHeight() / 13;
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, height);
		lable_rlayout.setLayoutParams(params1);

		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) lableMainLayout
				.findViewById(A.Y("R.id.lable_mColumnHorizontalScrollView"));

		rl_column = (RelativeLayout) lableMainLayout
				.findViewById(A.Y("R.id.lable_rl_column"));
		mViewPager = (ViewPager) lableMainLayout
				.findViewById(A.Y("R.id.lable_mViewPager"));
		mViewPager.setOffscreenPageLimit(0);
		shade_left = (ImageView) lableMainLayout
				.findViewById(A.Y("R.id.lable_shade_left"));
		shade_right = (ImageView) lableMainLayout
				.findViewById(A.Y("R.id.lable_shade_right"));
	}

	private void initFragment() {
		int size = cateList.size();
		// Cleared so a second load replaces the pages instead of appending to them.
		fragments.clear();
		for (int i = 0; i < size; i++) {
			LazyBossCate_Level_1 temp = cateList.get(i);
			TwoLevelFragment fragment = new TwoLevelFragment();
			fragment.setName(temp.name);
			fragment.setCateLevel2List(temp.childCates);
			fragment.setShoppingCatListener(shoppingCatListener);
			// Each page is told whether editing is allowed, following the same manager check used
			// elsewhere.
			fragment.canEditProduct(checkIsProductManager());
			fragments.add(fragment);

		}
		LazyBossFragmentPagerAdapter mAdapetAdapter = new LazyBossFragmentPagerAdapter(
				((FragmentActivity) context).getSupportFragmentManager(),
				fragments);
		mViewPager.setAdapter(mAdapetAdapter);
		// Swipes go through pageListener to selectTab, keeping the strip in step with the pager.
		mViewPager.setOnPageChangeListener(pageListener);
	}

	private void initShoppingCat() {
		cat = (ShoppingCatButton) findViewById(A.Y("R.id.title_cat"));
		item = MousekeTools.getItemWithTransaction(transaction);

		if (checkIsProductManager()) {
			// The cart button is hidden in manager mode.
			cat.setVisibility(View.GONE);
		} else {
			cat.setVisibility(View.VISIBLE);
		}

		int interval = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		// Example: a title height of 100 pixels gives a 70-pixel square cart button.
		int cat_size = DalratorConfSetting.title_height * 7 / 10;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cat_size, cat_size);
		params.setMargins(interval, interval, interval, interval);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		cat.setLayoutParams(params);

		// The cart icon depends on whether the configured title bar color is white.
		if (Palette.white == DalratorConfSetting.app_title_layout_color) {
			cat.setShoppingCatImage(A.Y("R.drawable.jdshop_cat_icon"));
		} else {
			cat.setShoppingCatImage(A.Y("R.drawable.jdshop_cat_icon_tran"));
		}

		cat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;

				String extra = "";
				Long supTitile = null;
				// Opens the next level with the fixed id 10032 and an empty extra.
				displayNextLevel(null, supTitile, "" + 10032, extra, null);
			}
		});
	}

	private void notifyFragment() {
		// Refreshes only the page at columnSelectIndex, and only if that index exists in
		// fragments.
		if (fragments != null && fragments.size() > columnSelectIndex) {
			Object object = fragments.get(columnSelectIndex);
			TwoLevelFragment fragment = (TwoLevelFragment) object;
			fragment.notifyFragment();
		}

	}

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}
	};

	final void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int tabWidth = checkView.getMeasuredWidth();
			int tabLeft = checkView.getLeft();
			// Centers the chosen tab: left 400, width 120 on a 1080-pixel screen gives 400 + 60 -
			// 540 = -80, so near the left end the value is negative.
			int scrollX = tabLeft + tabWidth / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
				checkView.findViewById(A.Y("R.id.lable_line"))
						.setVisibility(View.VISIBLE);

			} else {
				ischeck = false;
				checkView.findViewById(A.Y("R.id.lable_line"))
						.setVisibility(View.INVISIBLE);
			}
			// Exactly one tab ends up selected with its underline visible; all others are
			// deselected and their underlines hidden.
			checkView.setSelected(ischeck);
		}
	}

	final void setChangelView() {
		// The tab strip and pages are both rebuilt from the current cateList, so they must follow
		// a completed initCates(String).
		initTabColumn();
		initFragment();
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// Registers this module's own views with the inherited list, then empties the static maps
		// shared by every instance.
		allViewsInLayout.add(lableMainLayout);
		allViewsInLayout.add(mColumnHorizontalScrollView);
		allViewsInLayout.add(mRadioGroup_content);
		allViewsInLayout.add(rl_column);
		allViewsInLayout.add(shade_left);
		allViewsInLayout.add(shade_right);
		allViewsInLayout.add(lable_rlayout);
		cacheProducts.clear();
		cateId_position.clear();
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		// After login the categories are fetched again; the rebuild replaces any earlier tabs and
		// pages.
		initCates();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// mScreenWidth must be set before initTabColumn and selectTab use it.
		mItemWidth = mScreenWidth / 5;// 一个Item宽度为屏幕的1/5
		lableMainLayout = (LinearLayout) View.inflate(context,
				A.Y("R.layout.lable_layout"), null);
		currentLayout.addView(lableMainLayout, params);
		initShoppingCat();
		initView();
		// Must run before initCates, since getBoothCates reads currentBoothTemp.
		initCurrentBoothTemp();
		if (checkIsProductManager()) {
			// In manager mode nothing is fetched until login succeeds, when loginSuccess calls
			// initCates.
			if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
				showLoginUi();
				UserInfoModule.isLogining = true;
			} else {
				initCates();
			}
			// In manager mode the title icon becomes a search button over this booth's categories.
			edtiQrcode2Search();
		} else {
			initCates();
		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// The login overlay appears only for a manager screen without a logged-in user.
		if (!DalratorLoginAdapter.hasLogin() && checkIsProductManager()) {
			showLoginUi();
		} else {
			hideLoginUi();
		}
		if (cat != null) {
			cat.updateShoppingCatNum();
		}
		// In manager mode the visible page is refreshed on each resume.
		if (checkIsProductManager()) {
			notifyFragment();
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		// Clears the no-data layout after the inherited list update.
		hideNodataLayout();
	}

}
