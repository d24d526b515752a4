/*
 * Shows a row of title tabs above a ViewPager and keeps the two in step, choosing the tab tags in
 * the constructor from which app variant is running. setAndStart sizes the tabs from the screen
 * width and inflates the page layout, then either shows the login UI or builds the layout. The
 * layout is built at most once, guarded by hasInitLayout, whether setAndStart, loginSuccess or
 * spotliveOnResume gets there first. Building adds the tab views before the fragments, one
 * fragment per tag in the same order. Tab clicks and page swipes both update columnSelectIndex,
 * the highlighted tab and its underline.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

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
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.SanFragmentStatePagerAdapter;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.San_BidsOfDriverFragment;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.San_FetchOrderFragment;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.San_UserAssetFragment;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.SanjinxingBaseFragment;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class Sanjinxing_LableOnTitleModule extends SpotliveModule implements GetUserInfoInterface {

	/**
	 * Tags 1 and 2 are used by the passenger variant and tags 3 and 4 by the driver variant; each
	 * tag picks both a fragment class and a tab title.
	 */
	public static final int fragmentTag_person_bidding = 1;

	public static final int fragmentTag_person_order = 2;

	public static final int fragmentTag_driver_bidding = 3;

	public static final int fragmentTag_driver_order = 4;

	private LinearLayout lableMainLayout;

	private List tagList;

	private LinearLayout lable_rlayout;
	private RelativeLayout.LayoutParams lable_rlayoutParams;

	private int columnSelectIndex = 0;

	private static final int showMaxItemCount = 3;

	private ColumnHorizontalScrollView mColumnHorizontalScrollView;

	LinearLayout mRadioGroup_content;
	private LinearLayout ll_more_columns;

	private RelativeLayout rl_column;

	private SanFragmentStatePagerAdapter mAdapetr;

	private int mScreenWidth = 0;
	private int mItemWidth = 0;

	ViewPager mViewPager;

	private List fragments = new ArrayList();
	public ImageView shade_left;
	public ImageView shade_right;

	public Sanjinxing_LableOnTitleModule(Context c) {
		super(c);
		if (tagList == null)
			tagList = new ArrayList();
		else
			tagList.clear();
		// If neither variant matches, tagList stays empty, and initTabColumn then hides the whole
		// module layout.
		if (CurrentApp.currentAppIsSanjinxing()) {
			tagList.add(fragmentTag_person_bidding);
			tagList.add(fragmentTag_person_order);
		} else if (CurrentApp.currentAppIsSanjinxing_Driver()) {
			tagList.add(fragmentTag_driver_bidding);
			tagList.add(fragmentTag_driver_order);
		}
	}

	/**
	 * Builds a fresh fragment for a tag; an unknown tag gives null, so tagList must hold only the
	 * four tags above.
	 */
	private SanjinxingBaseFragment getCurrentFragmentByTag(int fragmentTag) {
		SanjinxingBaseFragment f = null;
		switch (fragmentTag) {
		case fragmentTag_person_bidding:
			f = new San_UserAssetFragment();
			break;
		case fragmentTag_person_order:
			f = new San_FetchOrderFragment();
			break;
		case fragmentTag_driver_bidding:
			f = new San_BidsOfDriverFragment();
			break;
		case fragmentTag_driver_order:
			f = new San_FetchOrderFragment();
			break;
		default:
			break;
		}
		return f;
	}

	/**
	 * Both tag pairs share the same two titles; an unknown tag gives an empty title.
	 */
	private String getLableTitle(int fragmentTag) {
		String titleName = "";
		switch (fragmentTag) {
		case fragmentTag_person_bidding:
			titleName = "竞价中";
			break;
		case fragmentTag_person_order:
			titleName = "已中标";
			break;
		case fragmentTag_driver_bidding:
			titleName = "竞价中";
			break;
		case fragmentTag_driver_order:
			titleName = "已中标";
			break;
		default:
			break;
		}
		return titleName;
	}

	/**
	 * 初始化Fragment
	 */
	private void initFragment() {
		int count = tagList.size();
		SanjinxingBaseFragment f;
		fragments.clear();
		// Fragments are added in tagList order, so a tab's index is also its page index, which the
		// click handler and selectTab rely on.
		for (int i = 0; i < count; i++) {
			int tag = (Integer) tagList.get(i);
			f = getCurrentFragmentByTag(tag);
			f.setFragmentTag(tag);
			fragments.add(f);
		}
		// The context must be a FragmentActivity, or this cast throws ClassCastException.
		mAdapetr = new SanFragmentStatePagerAdapter(
				((FragmentActivity) context).getSupportFragmentManager(),
				fragments);
		mViewPager.setAdapter(mAdapetr);
		// The listener forwards page changes to selectTab, so swiping moves the tab highlight.
		mViewPager.setOnPageChangeListener(pageListener);
	}

	private void initMainLayout() {
		// initMainLayout is reached from setAndStart, loginSuccess and every resume, so this flag
		// keeps views and fragments from being built again.
		if (!hasInitLayout) {
			initView();
			hasInitLayout = true;
		}
	}

	/**
	 * 将tab添加到TitleTab上
	 */
	private void initTabColumn() {
		mRadioGroup_content.removeAllViews();
		int count = tagList.size();
		if (count == 0) {
			currentLayout.setVisibility(View.GONE);
		} else {
			currentLayout.setVisibility(View.VISIBLE);
		}
		// Tab row height is a thirteenth of the screen height, and its width is one item width per
		// tab, e.g. 270 px × 2 tabs = 540 px on a 1080 px screen, centred in its parent.
		int height = SpotliveTabBarRootActivity.getScreenHeight() / 13;
		int countWidth = mItemWidth * count;
		lable_rlayoutParams = new RelativeLayout.LayoutParams(countWidth, height);
		lable_rlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lable_rlayout.setLayoutParams(lable_rlayoutParams);
		mColumnHorizontalScrollView.setParam((FragmentActivity) context,
				mScreenWidth, mRadioGroup_content, null, null, rl_column);

		// Tab text is three size units smaller than the window title text.
		int textsize = DalratorConfSetting.window_title_txtsize - 3;
		for (int i = 0; i < count; i++) {

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout lable_item_title = (RelativeLayout) View.inflate(
					context,
					A.Y("R.layout.lable_item_title_layout"), null);
			// Only the first tab starts with a visible underline, matching the default
			// columnSelectIndex of 0.
			if (i == 0) {
				View line = lable_item_title
						.findViewById(A.Y("R.id.lable_line"));
				line.setVisibility(View.VISIBLE);
			}
			params.leftMargin = 0;
			params.rightMargin = 0;

			TextView titleView = (TextView) lable_item_title
					.findViewById(A.Y("R.id.lable_title"));
			titleView.setTextAppearance(context,
					A.Y("R.style.top_category_scroll_view_item_text"));
			titleView.setGravity(Gravity.CENTER);
			titleView.setTextSize(textsize);
			titleView.setSingleLine();
			titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			// Each tab's view id is set to its index in the row.
			lable_item_title.setId(i);
			int tag = (Integer) tagList.get(i);
			titleView.setText(getLableTitle(tag));

			View line_at_title = lable_item_title
					.findViewById(A.Y("R.id.lable_line"));
			line_at_title.setBackgroundColor(Palette.tabUnderlineColor());
			titleView.setTextColor(Palette.tabTitleColor(true));
			// Measuring with unspecified constraints gives the text's natural width, used as the
			// width of the 2-pixel underline below it.
			titleView.measure(0, 0);
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
					titleView.getMeasuredWidth(), 2);
			lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			line_at_title.setLayoutParams(lineParams);
			if (columnSelectIndex == i) {
				lable_item_title.setSelected(true);
			}
			lable_item_title.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The inner i is the child index, so when the clicked child is reached, the
					// pager moves to the page with that same index; a real page change then
					// reaches selectTab through pageListener.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View child = mRadioGroup_content.getChildAt(i);
						if (child != v) {
							child.setSelected(false);
							View line = child
									.findViewById(A.Y("R.id.lable_line"));
							line.setVisibility(View.INVISIBLE);
						} else {
							child.setSelected(true);
							View line = child
									.findViewById(A.Y("R.id.lable_line"));
							line.setVisibility(View.VISIBLE);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			mRadioGroup_content.addView(lable_item_title, i, params);
		}
	}

	private void initView() {
		// The layout stays hidden until initTabColumn shows it, and only if there is at least one
		// tag.
		currentLayout.setVisibility(View.GONE);
		mRadioGroup_content = (LinearLayout) title_layout
				.findViewById(A.Y("R.id.title_mRadioGroup_content"));
		lable_rlayout = (LinearLayout) title_layout
				.findViewById(A.Y("R.id.title_scroll_layout"));
		lable_rlayout.setVisibility(View.VISIBLE);
		hideTitleTxt();
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) title_layout
				.findViewById(A.Y("R.id.title_mColumnHorizontalScrollView"));
		rl_column = (RelativeLayout) title_layout
				.findViewById(A.Y("R.id.title_rl_column"));
		// lableMainLayout must already be inflated by setAndStart, since the pager is looked up
		// inside it.
		mViewPager = (ViewPager) lableMainLayout
				.findViewById(A.Y("R.id.lable_ontitle_mViewPager"));
		// ViewPager raises an offscreen limit below 1 to 1, so neighbouring pages stay loaded.
		mViewPager.setOffscreenPageLimit(0);
		setChangelView();
	}

	boolean hasInitLayout = false;

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// Keeps the title and tab highlight in step with the page the user swiped to.
		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}
	};

	// 头部的标签widget：
	// 滑动，设置选中状态
	final void selectTab(int tab_postion) {
		// The stored index is what spotliveOnResume uses to refresh the visible fragment.
		columnSelectIndex = tab_postion;
		int tag = (Integer) tagList.get(tab_postion);
		setTitle(getLableTitle(tag));
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int tabWidth = checkView.getMeasuredWidth();
			int tabLeft = checkView.getLeft();
			// The scroll offset puts the selected tab's centre at the screen centre; with a 1080
			// px screen and 270 px tabs, the second tab (left 270) gives 270 + 135 - 540 = -135.
			int scrollX = tabLeft + tabWidth / 2 - mScreenWidth / 2;
			// 滚动到中间
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}

		boolean isSelect = false;
		// Exactly one tab, the one at tab_postion, ends up selected with its underline visible,
		// while the rest are cleared.
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			isSelect = (j == tab_postion);
			if (j == tab_postion) {
				View line = checkView.findViewById(A.Y("R.id.lable_line"));
				line.setVisibility(View.VISIBLE);
			} else {
				View line = checkView.findViewById(A.Y("R.id.lable_line"));
				line.setVisibility(View.INVISIBLE);
			}
			checkView.setSelected(isSelect);
		}
	}

	public void setAndStart(AyTransaction ayTransaction) {
		DalratorLoginAdapter.tagEditUserInfo();
		transaction = ayTransaction;
		// Screen and item widths must be set here, before initMainLayout, because initTabColumn
		// sizes every tab from mItemWidth.
		mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// For example, a 1080 px screen gives 270 px per tab.
		mItemWidth = mScreenWidth / 4;// 一个Item宽度为屏幕的1/4
		lableMainLayout = (LinearLayout) View.inflate(context,
				A.Y("R.layout.lable_on_title"), null);
		currentLayout.addView(lableMainLayout, params);
		boolean needLogin = DalratorLoginAdapter.needLogin(ayTransaction, null,
				true);
		// While the login UI is showing, isLogining stays set, and spotliveOnResume then skips
		// saveUserInfo.
		if (needLogin) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			initMainLayout();
		}
	}

	/**
	 * 登陆成功后回调
	 */
	public void loginSuccess() {
		// After a login, the deferred tabs and pages are built here.
		super.loginSuccess();
		initMainLayout();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		boolean hasLogin = DalratorLoginAdapter.hasLogin();
		if (!hasLogin) {
			showLoginUi();
		} else {
			hideLoginUi();
			initMainLayout();
		}
		// User info is saved only when no login flow is in progress; this module receives the
		// callback through afterGetUserInfo.
		if (!UserInfoModule.isLogining)
			DalratorLoginAdapter.saveUserInfo(context, this);

		// Refreshes only the fragment of the selected tab; before the layout is built, fragments
		// is empty and this step is skipped.
		if(fragments != null && fragments.size() >= columnSelectIndex + 1){
			SanjinxingBaseFragment baseFragment = (SanjinxingBaseFragment) fragments
					.get(columnSelectIndex);
			baseFragment.updateUiView();
			
		}
		
	}

	/**
	 * 设置Tab Item
	 */
	private void setChangelView() {
		// Tabs are built before the fragments and adapter; both read tagList in the same order.
		initTabColumn();
		initFragment();
	}

	@Override
	public void afterGetUserInfo(String message) {

	}

	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	public void clearChildMemery() {
		super.clearChildMemery();
		// This module's own views are added to the inherited allViewsInLayout list after the
		// superclass has done its part.
		allViewsInLayout.add(lableMainLayout);
		allViewsInLayout.add(mColumnHorizontalScrollView);
		allViewsInLayout.add(mRadioGroup_content);
		allViewsInLayout.add(ll_more_columns);
		allViewsInLayout.add(rl_column);
		allViewsInLayout.add(shade_left);
		allViewsInLayout.add(shade_right);
		allViewsInLayout.add(lable_rlayout);
	}

}
