/*
 * Builds a role-dependent tab strip in the inherited title bar and a ViewPager of fragments below
 * it, with one page per tag. The constructor fills tagList from the WuliushijieTools role checks.
 * setAndStart inflates the page and then either shows the login UI or builds the views; after a
 * login, the user-info callback builds them instead. Building runs initTabColumn before
 * initFragment. Swipes reach selectTab through pageListener, which keeps columnSelectIndex, the
 * title and the tab backgrounds in step with the pager.
 */
package com.dalrator.sdk.ui.module.wuliushijie.lable;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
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
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.SanFragmentStatePagerAdapter;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.SanjinxingBaseFragment;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs and pages share positions: child i of mRadioGroup_content, fragments.get(i) and
 * tagList.get(i) all describe the same page.
 */
public class WLSJ_LableOnTitleModule extends SpotliveModule implements GetUserInfoInterface{

	private LinearLayout lableMainLayout;

	/**
	 * Page tags: 1 and 2 serve one role and 3 and 4 the other, and each tag picks both a fragment
	 * class and a tab title.
	 */
	private static final int fragmentTag_person_bidding = 1;
	private static final int fragmentTag_person_order = 2;
	private static final int fragmentTag_driver_bidding = 3;
	private static final int fragmentTag_driver_order = 4;

	/**
	 * Static flag read on each resume; while it is true, the pager jumps to the last tab.
	 */
	public static boolean hasNewOrder = false;

	private LinearLayout ll_more_columns;
	private RelativeLayout rl_column;
	private LinearLayout lable_rlayout;
	private RelativeLayout.LayoutParams lable_rlayoutParams;
	ViewPager mViewPager;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	LinearLayout mRadioGroup_content;
	public ImageView shade_left;
	public ImageView shade_right;
	/**
	 * Position of the selected tab; spotliveOnResume uses it to pick which fragment to refresh.
	 */
	private int columnSelectIndex = 0;
	private int mScreenWidth = 0;
	/**
	 * Width of one tab, set in setAndStart to a quarter of the screen width.
	 */
	private int mItemWidth = 0;
	private List fragments = new ArrayList();
	private SanFragmentStatePagerAdapter mAdapetr;
	private static final int showMaxItemCount = 3;

	public WLSJ_LableOnTitleModule(Context context) {
		super(context);
		// tagList has no initializer, so it is normally null here and gets a new list; the else
		// branch only empties an existing one.
		if (tagList == null)
			tagList = new ArrayList();
		else
			tagList.clear();

		// If neither role check passes, tagList stays empty, the title strip is hidden and no
		// pages are created.
		if (WuliushijieTools.isHuozhuOnWuliushijie()) {
			tagList.add(fragmentTag_person_bidding);
			tagList.add(fragmentTag_person_order);
		} else if (WuliushijieTools.isSijiOnWuliushijie()) {
			tagList.add(fragmentTag_driver_bidding);
			tagList.add(fragmentTag_driver_order);
		}

	}

	private List tagList;

	/**
	 * Creates a new fragment on each call, and both order tags map to the same class. Any tag
	 * outside the four constants yields null, but tagList only ever receives these constants from
	 * the constructor.
	 */
	private SanjinxingBaseFragment getCurrentFragmentByTag(int fragmetnTag) {
		SanjinxingBaseFragment fragment = null;
		switch (fragmetnTag) {
		case fragmentTag_person_bidding:
			fragment = new WLSJ_UserAssetFragment();
			break;
		case fragmentTag_person_order:
			fragment = new WLSJ_FetchOrderFragment();
			break;
		case fragmentTag_driver_bidding:
			fragment = new WLSJ_BidsOfDriverFragment();
			break;
		case fragmentTag_driver_order:
			fragment = new WLSJ_FetchOrderFragment();
			break;
		}
		return fragment;
	}

	/**
	 * Builds one fragment per tag in tagList order and stamps each with its tag. pageListener is
	 * attached here, so swipes only update the tabs after this runs.
	 */
	private void initFragment() {
		int size = tagList.size();
		fragments.clear();
		for (int i = 0; i < size; i++) {
			int fragmetnTag = (Integer) tagList.get(i);
			SanjinxingBaseFragment fragment = getCurrentFragmentByTag(fragmetnTag);
			fragment.setFragmentTag(fragmetnTag);
			fragments.add(fragment);
		}
		mAdapetr = new SanFragmentStatePagerAdapter(
				((FragmentActivity) context).getSupportFragmentManager(),
				fragments);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}

	/**
	 * The two bidding tags share one title and the two order tags share another; an unknown tag
	 * gives an empty string.
	 */
	private String getLableTitle(int lableTag) {
		String lableTitle = "";
		switch (lableTag) {
		case fragmentTag_person_bidding:
			lableTitle = "竞价中";
			break;
		case fragmentTag_person_order:
			lableTitle = "已中标";
			break;
		case fragmentTag_driver_bidding:
			lableTitle = "竞价中";
			break;
		case fragmentTag_driver_order:
			lableTitle = "已中标";
			break;
		}
		return lableTitle;
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		// Passes this module as the GetUserInfoInterface callback, whose afterGetUserInfo builds
		// the views that setAndStart skipped while login was needed.
		DalratorLoginAdapter.saveUserInfo(context, WLSJ_LableOnTitleModule.this);
	}

	/**
	 * Set once initView has run, so the build from setAndStart and the one from the user-info
	 * callback cannot both happen.
	 */
	boolean hasInitLayout = false;

	@Override
	public void afterGetUserInfo(String retStr) {
		initMainLayout();
	}
	
	private void initMainLayout() {
		if (!hasInitLayout) {
			initView();
			hasInitLayout = true;
		}
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		DalratorLoginAdapter.tagEditUserInfo();
		this.transaction = trans;

		// Example: a 1080-pixel-wide screen gives tabs 270 pixels wide.
		mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		mItemWidth = mScreenWidth / 4;

		lableMainLayout = (LinearLayout) View.inflate(context, A.Y("R.layout.lable_on_title"), null);
		currentLayout.addView(lableMainLayout, params);
		// When login is needed, only the inflated page is attached and the login UI is shown; the
		// tabs and pager are built later.
		if (DalratorLoginAdapter.needLogin(trans, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
			return;
		}
		initMainLayout();
	}

	private void initView() {
		// Hidden until initTabColumn knows whether any tags exist.
		currentLayout.setVisibility(View.GONE);
		// The tab strip lives in the inherited title_layout, while the pager sits in this module's
		// own inflated page.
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

		mViewPager = (ViewPager) lableMainLayout
				.findViewById(A.Y("R.id.lable_ontitle_mViewPager"));
		// ViewPager treats a limit below 1 as 1, so one page on each side of the current one is
		// still kept.
		mViewPager.setOffscreenPageLimit(0);
		setChangelView();
	}

	/**
	 * The strip is mItemWidth times the tag count wide and a thirteenth of the screen tall; a
	 * 1080x1920 screen with two tags gives 540 by 147, centered in its parent.
	 */
	private void initTabColumn() {
		mRadioGroup_content.removeAllViews();
		int count = tagList.size();
		if (count == 0) {
			currentLayout.setVisibility(View.GONE);
		} else {
			currentLayout.setVisibility(View.VISIBLE);
		}
		int screenHeight = SpotliveTabBarRootActivity.getScreenHeight();
		int height = screenHeight / 13;
		int width = mItemWidth * count;
		lable_rlayoutParams = new RelativeLayout.LayoutParams(width, height);
		lable_rlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lable_rlayout.setLayoutParams(lable_rlayoutParams);
		mColumnHorizontalScrollView.setParam((FragmentActivity) context,
				mScreenWidth, mRadioGroup_content, null, null, rl_column);

		// An eightieth of the screen width, 13 pixels at 1080; the text gets twice that on its
		// left and right.
		int padding = SpotliveTabBarRootActivity.getScreenWidth() / 80;

		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout lableLayout = (RelativeLayout) View.inflate(context,
					A.Y("R.layout.lable_item_title_layout"), null);
			params.leftMargin = 0;
			params.rightMargin = 0;
			TextView tv = (TextView) lableLayout
					.findViewById(A.Y("R.id.lable_title"));
			tv.setTextAppearance(context,
					A.Y("R.style.top_category_scroll_view_item_text"));
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(currentTxtSize);
			tv.setSingleLine();
			tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			// The view id equals the tab position.
			lableLayout.setId(i);
			tv.setText(getLableTitle((Integer) tagList.get(i)));

			// Both shapes are made once, from the first tab's measured text height, and reused by
			// every tab and by selectTab. The last argument is (tvHeight + 8) / 2, so a 40-pixel
			// text gives 24.
			if (bg_select == null) {
				tv.measure(0, 0);
				int tvHeight = tv.getMeasuredHeight();
				bg_select = ShapeTool.getNormalBtnShape(context, Palette.white, 0,
						8, (tvHeight + 8) / 2);
				bg_unselect = ShapeTool.getNormalBtnShape(context, 0, 0,
						8, (tvHeight + 8) / 2);
			}

			tv.setPadding(padding * 2, padding, padding * 2, padding);
			// Only the first tab starts with the selected background, matching the pager's first
			// page.
			if (i == 0)
				tv.setBackground(bg_select);
			else
				tv.setBackground(bg_unselect);

			// The underline is sized to the measured text width and 2 pixels high, but kept
			// hidden.
			View lineHold = (View) lableLayout
					.findViewById(A.Y("R.id.lable_line"));
			lineHold.setBackgroundColor(Palette.tabUnderlineColor());
			lineHold.setVisibility(View.GONE);

			tv.setTextColor(Palette.tabTitleColor(true));
			// Measured again after padding and styling, so the underline width includes them.
			tv.measure(0, 0);
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
					tv.getMeasuredWidth(), 2);
			lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			lineHold.setLayoutParams(lineParams);

			if (columnSelectIndex == i) {
				lableLayout.setSelected(true);
			}
			// The inner i is the child position, so setCurrentItem(i) opens the matching page.
			// Backgrounds are set here directly because the pager only calls onPageSelected when
			// the page actually changes.
			lableLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View child = mRadioGroup_content.getChildAt(i);
						if (child != v) {
							child.setSelected(false);
							child.findViewById(A.Y("R.id.lable_title"))
									.setBackground(bg_unselect);
						} else {
							child.setSelected(true);
							child.findViewById(A.Y("R.id.lable_title"))
									.setBackground(bg_select);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			mRadioGroup_content.addView(lableLayout, i, params);
		}
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// Added after super.clearChildMemery(), so this module's views join the inherited
		// allViewsInLayout list.
		allViewsInLayout.add(lableMainLayout);
		allViewsInLayout.add(mColumnHorizontalScrollView);
		allViewsInLayout.add(mRadioGroup_content);
		allViewsInLayout.add(ll_more_columns);
		allViewsInLayout.add(rl_column);
		allViewsInLayout.add(shade_left);
		allViewsInLayout.add(shade_right);
		allViewsInLayout.add(lable_rlayout);
	}

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrollStateChanged(int position) {

		}

		// Fired by swipes, by tab clicks that change the page, and by setCurrentItem in
		// spotliveOnResume.
		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}
	};

	GradientDrawable bg_select;
	GradientDrawable bg_unselect;

	/**
	 * tab_postion must be a valid index into tagList. The strip scrolls so the tab's center meets
	 * the screen center: a tab at left 270 with width 270 on a 1080 screen gives 270 + 135 - 540 =
	 * -135.
	 */
	final void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		int lableTag = (Integer) tagList.get(columnSelectIndex);
		String lableTitile = getLableTitle(lableTag);
		setTitle(lableTitile);
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int tabWidth = checkView.getMeasuredWidth();
			int tabLeft = checkView.getLeft();
			int scrollX = tabLeft + tabWidth / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		// Gives the selected tab the selected shape and every other tab the unselected one.
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean isCheck;
			if (j == tab_postion) {
				isCheck = true;
				checkView.findViewById(A.Y("R.id.lable_title")).setBackground(
						bg_select);
			} else {
				isCheck = false;
				checkView.findViewById(A.Y("R.id.lable_title")).setBackground(
						bg_unselect);
			}
			checkView.setSelected(isCheck);
		}
	}

	private void setChangelView() {
		initTabColumn();
		initFragment();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// The login UI is shown or hidden again on each resume.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
		}

		// Skips the refresh when no fragment exists at columnSelectIndex, such as before the views
		// are built or when tagList is empty.
		if (fragments == null || fragments.size() < columnSelectIndex + 1)
			return;

		SanjinxingBaseFragment currentFragment = (SanjinxingBaseFragment) fragments
				.get(columnSelectIndex);
		currentFragment.updateUiView();

		// The last tab holds an order tag for either role.
		if (hasNewOrder) {
			int size = fragments.size();
			int index = size - 1;
			mViewPager.setCurrentItem(index);
			selectTab(index);
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		// Hides the no-data layout after the inherited list update.
		hideNodataLayout();
	}

}
