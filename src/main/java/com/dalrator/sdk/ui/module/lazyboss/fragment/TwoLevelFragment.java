/*
 * Shows a two-pane category page: a vertical scrolling column of second-level category labels on
 * the left and, in a container, a TwoLevelChildFragment for the selected category. The list, name
 * and listener must be set before onCreate, since onCreate builds the whole view tree from
 * level2List and onCreateView only returns it. The selection lives in currentItem and is also
 * stored in the static map LazyBossTwoLevelCateModule.cateId_position keyed by name, so a page
 * shown again restores its last choice. Tapping a label highlights it, centres it, records it and
 * swaps in a new child fragment.
 */
package com.dalrator.sdk.ui.module.lazyboss.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossTwoLevelCateModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class TwoLevelFragment extends Fragment {
	/**
	 * Child fragment manager, assigned in initPager; the click listener uses it, so it stays null
	 * until the page has first been shown.
	 */
	FragmentManager manager;
	private RelativeLayout mainLayout;
	private ScrollView scrollView;
	private int scrollViewHeight = 0;
	private int scrollViewMiddle = 0;
	/**
	 * toolsTextViews and views are parallel arrays indexed by category position, and that same
	 * index is stored as each row's view id.
	 */
	private TextView[] toolsTextViews;
	private View[] views;

	List level2List;
	TwoLevelChildFragment currentFragment;

	String name;

	/**
	 * Index of the selected category in level2List; starts at 0 unless initPager restores a saved
	 * value.
	 */
	int currentItem = 0;
	int catSize;
	int toolsWidth, catPad;
	private ShoppingCatButton shopCat;
	RelativeLayout.LayoutParams catP;
	private LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener;
	
	
	/**
	 * Resets every other label to the unselected colour and background, then marks label i; an
	 * index past the end changes nothing at all.
	 */
	final void changeTextColor(final int i) {
		if (i <= toolsTextViews.length - 1) {
			for (int position = 0; position < toolsTextViews.length; position++) {
				if (position != i) {
					toolsTextViews[position].setTextColor(Palette.mainText);
					toolsTextViews[position].setBackgroundResource(A.Y("R.drawable.quick_left_unselect"));

				}
			}
			toolsTextViews[i].setBackgroundResource(A.Y("R.drawable.quick_left_select"));
			toolsTextViews[i].setTextColor(Palette.price);
		}

	}

	// Scrolls so that the selected item sits in the middle of the scroll view
	final void changeTextLocation(int currentItem) {
		// Example: row top 400, scroll view height 600 (middle 300), row height 80 gives 400 - 300
		// + 40 = 140, which puts the row's centre at 300 within the viewport.
		int scrollHeight =  views[currentItem].getTop()
				- getScrollViewMiddle() + getViewheight(views[currentItem]) / 2;
		this.scrollView.smoothScrollTo(0, scrollHeight);
	}
	
	/**
	 * Builds a new child on every call and never reuses one, passing the category id as a string
	 * argument plus the listener, the edit flag and the cart button. Returns null for a null or
	 * empty list; currentItem must be below the list size.
	 */
	final TwoLevelChildFragment getFragment(int currentItem) {
		TwoLevelChildFragment fragment = null;
		if (level2List == null || level2List.size() == 0) {
			return fragment;
		}
		fragment = new TwoLevelChildFragment();
		Bundle bundle = new Bundle();
		bundle.putString("categoryId", "" + ((LazyBossCate_Level_2) level2List.get(currentItem)).id);
		fragment.setArguments(bundle);
		fragment.setShoppingCatListener(shoppingCatListener);
		fragment.canEditProductButHideEditNum(canEditProduct);
		fragment.setShoppingCatView(shopCat);
		return fragment;
	}

	/**
	 * Derived lazily from the cached height; if the scroll view has not been laid out yet, the
	 * middle stays 0 and is computed again on the next call.
	 */
	private int getScrollViewMiddle() {
		if (scrollViewMiddle == 0) {
			scrollViewMiddle = getScrollViewheight() / 2;
		}
		return scrollViewMiddle;
	}

	/**
	 * Caches the scroll view's height. A value of 0 means it has not been measured yet.
	 */
	private int getScrollViewheight() {
		if (scrollViewHeight == 0) {
			scrollViewHeight = scrollView.getBottom() - scrollView.getTop();
		}
		return scrollViewHeight;
	}

	private int getViewheight(View v) {
		return v.getBottom() - v.getTop();
	}
	
	private void init() {
		// The cart button is a square one seventh of the screen width, and catPad centres it in
		// the quarter-width column. Example: width 1080 gives catSize 154, toolsWidth 270 and
		// catPad (270 - 154) / 2 = 58.
		catSize = SpotliveTabBarRootActivity.getScreenWidth() / 7;
		catP = new RelativeLayout.LayoutParams(catSize, catSize);
		
		toolsWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		catPad = (toolsWidth - catSize) / 2;
	}

	private void initMainLayout() {
		// The layout is inflated in onCreate with no parent, so onCreateView can hand back this
		// same instance.
		mainLayout = (RelativeLayout) View.inflate(getActivity(), A.Y("R.layout.jdshop"), null);
		scrollView = (ScrollView) mainLayout.findViewById(A.Y("R.id.jdshop_tools_scrlllview"));
		
		shopCat = (ShoppingCatButton) mainLayout.findViewById(A.Y("R.id.jdshop_cat"));
		// Starts hidden; each child fragment receives the button through setShoppingCatView.
		shopCat.setVisibility(View.GONE);
		catP.setMargins(catPad, catPad, catPad, catPad);
		// The cart button is pinned to the bottom.
		catP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		shopCat.setLayoutParams(catP);
		shopCat.setShoppingCatImage(A.Y("R.drawable.jdshop_cat_icon"));
		showToolsView();
	}

	private void initPager() {
		
		// Restore the last selected category for this page
		if (LazyBossTwoLevelCateModule.cateId_position.containsKey(name)) {
			// The cast matches the Integer stored by the click listener.
			currentItem = (Integer) LazyBossTwoLevelCateModule.cateId_position.get(name);
			AyLog.d("商品管理", "currentItem => " + currentItem);
			changeTextColor(currentItem);
			changeTextLocation(currentItem);
		}
		
		// Runs each time the fragment becomes visible, and each time puts the fragment for the
		// current item in the container in place of any earlier one.
		manager = this.getChildFragmentManager();
		currentFragment = getFragment(currentItem);
		// commitAllowingStateLoss lets the replace go ahead even after the host has saved its
		// state, at the cost of the change being lost on restore.
		if (currentFragment != null)
			manager.beginTransaction().replace(A.Y("R.id.jdshop_fl_container"), currentFragment).commitAllowingStateLoss();
	}

	private void showToolsView() {
		LinearLayout shopTools = (LinearLayout) mainLayout.findViewById(A.Y("R.id.jdshop_tools"));
		// setCateLevel2List must have been called before onCreate, because the rows are built from
		// this list's size.
		int toolsSize = level2List.size();
		int toolsWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		FrameLayout.LayoutParams toolsP = new FrameLayout.LayoutParams(toolsWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		shopTools.setLayoutParams(toolsP);
		shopTools.setBackgroundColor(Palette.pageBackground);
		toolsTextViews = new TextView[toolsSize];
		views = new View[toolsSize];
		for (int location = 0; location < toolsSize; location++) {
			LazyBossCate_Level_2 lazyBossCate_Level_2 = (LazyBossCate_Level_2) level2List.get(location);
			View leftListView = View.inflate(getActivity(), 
					A.Y(
							"R.layout.jdshop_leftlist"), null);
			// Each row's id is its position, which the click listener reads back as the selected
			// index.
			leftListView.setId(location);
			leftListView.setOnClickListener(toolsItemListener);
			TextView catTextView = (TextView) leftListView.findViewById(A.Y("R.id.jdshop_leftlist_text"));
			catTextView.setSingleLine();
			catTextView.setEllipsize(TextUtils.TruncateAt.END);
			catTextView.setText(lazyBossCate_Level_2.cateLevel_2);
			shopTools.addView(leftListView);
			toolsTextViews[location] = catTextView;
			views[location] = leftListView;
		}
		// Highlights the first row by default; initPager may later move the highlight to a
		// restored index.
		changeTextColor(0);

	}

	/**
	 * A tap on the already selected row skips restyling but still stores the index and replaces
	 * the child fragment, so that category is reloaded.
	 */
	private View.OnClickListener toolsItemListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (currentItem != id) {
				changeTextColor(id);
				changeTextLocation(id);
			}
			currentItem = id;
			LazyBossTwoLevelCateModule.cateId_position.put(name, Integer.valueOf(currentItem));

			currentFragment = getFragment(currentItem);
			if (currentFragment != null)
				manager.beginTransaction().replace(A.Y("R.id.jdshop_fl_container"), currentFragment).commit();
		}
	};

	/**
	 * Handed to each new child through canEditProductButHideEditNum, so a change affects only
	 * children created afterwards.
	 */
	boolean canEditProduct = true;
	public void canEditProduct(boolean can) {
		this.canEditProduct = can;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// the child fragment manager needs the fragment attached; a page shown before that starts
		// in onActivityCreated
		if (getUserVisibleHint() && isAdded()) {
			initPager();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getUserVisibleHint())
			initPager();
	}

	/**
	 * Forwards to the child currently shown, if there is one.
	 */
	public void notifyFragment() {
		if (currentFragment != null)
			currentFragment.notifyFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		initMainLayout();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		AyLog.d("商品管理", "canEditProduct => " + canEditProduct);
		
		return mainLayout;
	}
	
	public void setCateLevel2List(List level2List) {
		this.level2List = level2List;
	}
	
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setShoppingCatListener(LazyBossProductFragment.LazyBossShoppingCatListener listener) {
		shoppingCatListener = listener;
	}
	
	
	
}
