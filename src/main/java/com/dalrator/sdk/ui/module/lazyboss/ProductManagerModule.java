/*
 * Shows product categories as a horizontal tab strip paired with a ViewPager that holds one
 * LazyBossProductFragment per category. setAndStart inflates the layout, then either shows the
 * login UI or loads categories; loginSuccess loads them after a login. Categories come from the
 * static currentBooth when it is set, or from a network request when it is not, and both paths
 * fill the shared currentCate list before initView builds the tabs and then the pages. Tab clicks
 * and page swipes are kept in step through selectTab. The shopping cart button is set up only when
 * a booth is present, and its count is refreshed on resume and whenever a fragment reports a
 * change.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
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
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsCategory;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductManagerModule extends SpotliveModule {

	/**
	 * Starts as login_Yes, so when the module's JSON object has no login_Key entry, needLogin
	 * reports that login is required.
	 */
	private int currentLoginTag = login_Yes;
	public static final int login_Yes = 2;
	public static final String login_Key = "login_Key";
	// 是否需要登录 1表示不需要 2表示需要
	public static final int login_No = 1;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	LinearLayout mRadioGroup_content;
	private LinearLayout lable_rlayout;
	private LinearLayout.LayoutParams lable_rlayoutParams;
	private RelativeLayout rl_column;
	ViewPager mViewPager;
	private LinearLayout mainLayout;
	private int mScreenWidth = 0;
	/**
	 * Each tab is a quarter of the screen wide plus its margins, e.g. a 1080 px screen gives 270
	 * px tabs, so a little under four fit across before the strip scrolls.
	 */
	private int mItemWidth = 0;
	private int columnSelectIndex = 0;
	private List fragments = new ArrayList();
	private LazyBossProductFragmentAdapter mAdapetr;
	/**
	 * Static, so it is shared by every instance; when set, categories come from this booth instead
	 * of the network and the cart button is shown.
	 */
	public static Merchants currentBooth;
	private RelativeLayout.LayoutParams catP;
	ShoppingCatButton cat;
	private LazyBossProductFragment.LazyBossShoppingCatListener catListener;

	public ProductManagerModule(Context context) {
		super(context);
		mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		mItemWidth = mScreenWidth / 4;
	}

	/**
	 * Clearing the static booth here keeps a later module from loading this booth's categories.
	 */
	public void ayRecycle() {
		super.ayRecycle();
		currentBooth = null;
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		initCates();
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, A.Y("R.layout.lazy_boss_product_manager"), null);
		currentLayout.addView(mainLayout, params);
		if (currentBooth != null) {
			initShoppingCat();
		}
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		item = MousekeTools.getItemWithTransaction(ayTransaction);
		if (item != null) {
			String title = item.getTitle();
			setTitle(title);
		}

		// Must run before initCates, because initView looks its views up inside mainLayout.
		initMainLayout();
		// The login UI is shown only when the adapter says login is needed and this module's flag
		// is not login_No; otherwise categories load at once.
		if (DalratorLoginAdapter.needLogin(ayTransaction, null, true) && needLogin()) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			initCates();
		}
	}

	/**
	 * Reads login_Key from the module's JSON object; if the read fails, the previous tag stays.
	 * E.g. {"login_Key":1} sets the tag to 1 and returns false.
	 */
	private boolean needLogin() {
		JSONObject dic = (JSONObject) getObject();
		if (dic != null && dic.has(login_Key)) {
			try {
				currentLoginTag = dic.getInt(login_Key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return (currentLoginTag != login_No);
	}

	public void spotliveOnResume() {
		super.spotliveOnResume();

		// On every resume the login cover is hidden once the user is logged in or login is not
		// required, and the cart count is refreshed if the button exists.
		if (DalratorLoginAdapter.hasLogin() || !needLogin()) {
			hideLoginUi();
		} else {
			showLoginUi();
		}
		if (cat != null) {
			cat.updateShoppingCatNum();
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	private void initShoppingCat() {
		cat = (ShoppingCatButton) findViewById(A.Y("R.id.title_cat"));
		cat.setVisibility(View.VISIBLE);
		int[] margins = new int[4];
		// The margin is 1/60 of the screen width on every side, e.g. 18 px on a 1080 px screen;
		// the square button is 70% of the title height, e.g. 70 px for a 100 px title.
		margins[0] = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		margins[1] = margins[0];
		margins[2] = margins[0];
		margins[3] = margins[0];
		int width = DalratorConfSetting.title_height * 7 / 10;
		catP = new RelativeLayout.LayoutParams(width, width);
		catP.setMargins(margins[0], margins[1], margins[2], margins[3]);
		catP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		catP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		cat.setLayoutParams(catP);
		// A white title bar gets one icon, and any other title color gets the other.
		if (DalratorConfSetting.app_title_layout_color == Palette.white) {
			cat.setShoppingCatImage(A.Y("R.drawable.jdshop_cat_icon"));
		} else {
			cat.setShoppingCatImage(A.Y("R.drawable.jdshop_cat_icon_tran"));
		}
		cat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// AvoidDoubleClick gates the tap so that a quick second tap does not open the next
				// level twice.
				if (AvoidDoubleClick.clickAble()) {
					displayNextLevel(null, null, "10032", "", null);
				}
			}
		});
	}

	/**
	 * Requests every category, parses the reply as a JSON array and keeps only entries that have
	 * an "object" key, whose string value is itself parsed as a JSON object. An empty result shows
	 * the no-data layout; otherwise initView builds the tabs. Any parse error is printed and
	 * leaves the view as it was.
	 */
	private void getAllCatesOfUser() {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(DalratorConfSetting.CR_get_All_category, null);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String jsonStr) {
				try {
					JSONArray cates = new JSONArray(jsonStr);
					currentCate = new ArrayList();
					JSONObject json;
					for (int i = 0, size = cates.length(); i < size; i++) {
						json = cates.optJSONObject(i);
						if (json.has("object")) {
							MerchantsCategory category = MerchantsCategory
									.getMerchantsCategory(new JSONObject(json.getString("object")));
							// Appends to currentCate, which is replaced with a new empty list
							// above, so a second call does not add the same categories again.
							currentCate.add(category);
						}
					}
					if (currentCate.size() == 0) {
						showNodataLayout();
						setNodataDesc("暂无商品");
					} else {
						hideNodataLayout();
						initView();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String failMsg) {
			}
		});
		task.executeFirst(taskTag);
	}

	private void initCates() {
		if (currentBooth == null) {
			getAllCatesOfUser();
		} else {
			getAllCatesOfBooth();
		}
	}

	private void getAllCatesOfBooth() {
		if (currentBooth != null) {
			// The booth's own category list becomes currentCate, with no network request.
			currentCate = currentBooth.getCategories();
			initView();
		}
	}

	/**
	 * Builds one fragment per category, passing it the category id and this module's taskTag.
	 * Cloud products are shown only when no booth is set. A single cart listener is created once
	 * and shared by every fragment.
	 */
	private void initFragment() {
		int count = currentCate.size();
		fragments.clear();
		if (catListener == null)
			catListener = new LazyBossProductFragment.LazyBossShoppingCatListener() {

				@Override
				public void onUpdateCate() {
					if (cat != null)
						cat.updateShoppingCatNum();
				}
			};

		for (int i = 0; i < count; i++) {
			MerchantsCategory category = (MerchantsCategory) currentCate.get(i);
			Bundle data = new Bundle();
			data.putString("categoryId", category.getId());
			data.putString("taskTag", taskTag);
			LazyBossProductFragment fragment = new LazyBossProductFragment();
			fragment.setArguments(data);
			if (currentBooth == null)
				fragment.showCloudProduct(true);
			else
				fragment.showCloudProduct(false);
			fragment.setLazyBossShoppingCatListener(catListener);
			fragments.add(fragment);
		}
		// A new adapter is set on each rebuild, so the pager always matches the current fragment
		// list.
		mAdapetr = new LazyBossProductFragmentAdapter(((FragmentActivity) context).getSupportFragmentManager(),
				fragments);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}

	/**
	 * ViewPager切换监听方法
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab strip and title in step with a swipe by routing the new position to
			// selectTab.
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}
	};

	/**
	 * 初始化Column栏目项
	 */
	private void initTabColumn() {
		// Old tabs are removed first, so calling this again does not duplicate them; with zero
		// categories the whole layout is hidden.
		mRadioGroup_content.removeAllViews();
		int count = currentCate.size();
		if (count == 0) {
			currentLayout.setVisibility(View.GONE);
		} else {
			currentLayout.setVisibility(View.VISIBLE);
		}
		mColumnHorizontalScrollView.setParam((FragmentActivity) context, mScreenWidth, mRadioGroup_content, null, null,
				rl_column);
		int margin = (int) MousekeTools.getRightSize(3, (float) 0.0, 5);
		int textSize = this.currentTxtSize;
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams lable_item_layoutParams = new LinearLayout.LayoutParams(mItemWidth,
					LinearLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout _tv = (RelativeLayout) View.inflate(context, A.Y("R.layout.lable_item_title_layout"), null);
			View bottomLineView = _tv.findViewById(A.Y("R.id.lable_line"));
			// Only the first tab's underline starts visible; selectTab and the click handler move
			// it later.
			if (i == 0) {
				bottomLineView.setVisibility(View.VISIBLE);
			}
			lable_item_layoutParams.leftMargin = margin;
			lable_item_layoutParams.rightMargin = margin;
			TextView myTextView = (TextView) _tv.findViewById(A.Y("R.id.lable_title"));
			myTextView.setTextAppearance(context, A.Y("R.style.top_category_scroll_view_item_text"));
			myTextView.setGravity(Gravity.CENTER);
			myTextView.setTextSize(textSize);
			myTextView.setSingleLine();
			myTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			int _tvId = i;
			// The tab view's id is its index in currentCate.
			_tv.setId(_tvId);
			myTextView.setText(((MerchantsCategory) currentCate.get(_tvId)).getName());
			bottomLineView.setBackgroundColor(Palette.tabUnderlineColor());
			myTextView.setTextColor(Palette.tabStripTitleColor());
			// measure(0, 0) gives the text's unconstrained width, which becomes the width of the 2
			// px underline beneath it.
			myTextView.measure(0, 0);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myTextView.getMeasuredWidth(), 2);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			bottomLineView.setLayoutParams(params);
			if (columnSelectIndex == i) {
				_tv.setSelected(true);
			}
			// Marks the tapped tab selected, hides the other underlines and moves the pager to
			// that index; the pager's page listener then calls selectTab.
			_tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View child = mRadioGroup_content.getChildAt(i);
						if (child != v) {
							child.setSelected(false);
							child.findViewById(A.Y("R.id.lable_line")).setVisibility(View.INVISIBLE);
						} else {
							child.setSelected(true);
							child.findViewById(A.Y("R.id.lable_line")).setVisibility(View.VISIBLE);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});

			mRadioGroup_content.addView(_tv, i, lable_item_layoutParams);
		}
	}

	/**
	 * Holds MerchantsCategory items from either source; initTabColumn, initFragment and selectTab
	 * all index into it, so tab i and page i are the same category.
	 */
	List currentCate = new ArrayList();

	/**
	 * 当栏目项发生变化时候调用
	 */
	private void setChangelView() {
		initTabColumn();
		initFragment();
	}

	/**
	 * 选择的Column里面的Tab
	 */
	final void selectTab(int tab_postition) {
		columnSelectIndex = tab_postition;
		MerchantsCategory category = (MerchantsCategory) currentCate.get(tab_postition);
		String name = category.getName();
		setTitle(name);
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postition);
			int tabWidth = checkView.getMeasuredWidth();
			int tabLeft = checkView.getLeft();
			int scrollX = tabLeft + tabWidth / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_postition) {
				ischeck = true;
				checkView.findViewById(A.Y("R.id.lable_line")).setVisibility(View.VISIBLE);
			} else {
				ischeck = false;
				checkView.findViewById(A.Y("R.id.lable_line")).setVisibility(View.INVISIBLE);
			}
			checkView.setSelected(ischeck);
		}
	}

	final void initView() {
		mRadioGroup_content = (LinearLayout) mainLayout.findViewById(A.Y("R.id.lazy_boss_lable_content"));
		lable_rlayout = (LinearLayout) mainLayout.findViewById(A.Y("R.id.lazy_boss_lable_scroll_layout"));
		// The tab strip is one thirteenth of the screen height, e.g. 147 px on a 1920 px screen.
		int tabHeight = SpotliveTabBarRootActivity.getScreenHeight() / 13;
		lable_rlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tabHeight);
		lable_rlayout.setLayoutParams(lable_rlayoutParams);

		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) mainLayout
				.findViewById(A.Y("R.id.lazy_boss_lable_hscrollview"));
		rl_column = (RelativeLayout) mainLayout.findViewById(A.Y("R.id.lazy_boss_lable_rl_column"));
		mViewPager = (ViewPager) findViewById(mainLayout, A.Y("R.id.lazy_boss_viewPager"));
		mViewPager.setOffscreenPageLimit(0);
		setChangelView();
	}

}
