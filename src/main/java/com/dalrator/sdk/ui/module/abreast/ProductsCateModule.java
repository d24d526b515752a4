/*
 * Shows a product-category screen with a left column of tappable category labels and a container
 * on the right that holds one product fragment for the selected category. setAndStart must run
 * first: it reads the fragment theme and inflates the layout, and it finds the title cart button
 * that later fragments receive. updateList then loads the category items, places the fragment for
 * currentItem, sets the cart's visibility and builds the label column. A label tap recolors the
 * labels, scrolls the tapped one toward the middle and swaps in a newly built fragment. The two
 * static caches are shared by every instance and are emptied on construction and on recycle.
 */
package com.dalrator.sdk.ui.module.abreast;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductsCateModule extends SpotliveModule {
	/**
	 * Static, so all instances share these maps; each new module and each ayRecycle empties them,
	 * including entries that another instance stored.
	 */
	public static Map cacheProducts;
	public static Map cachePages;

	public static final String theme_key = "productsCateTheme";
	public static final int theme_one_line = 1;
	public static final int theme_two = 2;
	/**
	 * Chooses the fragment class that getFragment builds; a value other than 1 or 2 makes
	 * getFragment return null, so no fragment is shown.
	 */
	private int theme_current = theme_two;

	/**
	 * Parallel to toolsTextViews and to items: index i is the row whose view id was set to i in
	 * showToolsView.
	 */
	private View[] views;

	private RelativeLayout mainLayout;

	private ScrollView scrollView;

	/**
	 * Lazily cached; zero means not yet measured, so the getters measure again until layout gives
	 * a nonzero size.
	 */
	private int scrollViewHeight = 0;
	private int scrollViewMiddle = 0;

	/**
	 * Kept across updateList calls; initPager resets it to 0 when the new list is shorter.
	 */
	int currentItem = 0;

	FragmentManager manager;

	ProductFragment currentFragment;

	private TextView[] toolsTextViews;

	private ShoppingCatButton cat;

	public ProductsCateModule(Context c) {
		super(c);
		if (CurrentApp.currentAppIsYuemei()) {
			showShoppingCat = false;
		}
		if (cacheProducts == null) {
			cacheProducts = new HashMap();
		}
		cacheProducts.clear();
		if (cachePages == null) {
			cachePages = new HashMap();
		}
		cachePages.clear();
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		if (cacheProducts != null) {
			cacheProducts.clear();
		}
		if (cachePages != null) {
			cachePages.clear();
		}
	}

	private View.OnClickListener toolsItemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The row id equals its index, so the id gives the list position directly.
			int i = v.getId();
			if (currentItem != i) {
				changeTextColor(i);
				changeTextLocation(i);
			}
			currentItem = i;
			// A re-tap of the selected label still builds and commits a fresh fragment; only the
			// recolor and scroll are skipped.
			currentFragment = getFragment(currentItem);
			if (currentFragment != null) {
				manager.beginTransaction().replace(A.Y("R.id.jdshop_fl_container"), currentFragment).commit();
			}
		}

	};

	/**
	 * Position must be a valid index into toolsTextViews or the final two calls throw.
	 */
	final void changeTextColor(int position) {
		for (int i = 0; i < toolsTextViews.length; i++) {
			if (i != position) {
				toolsTextViews[i].setTextColor(Palette.mainText);
				toolsTextViews[i]
						.setBackgroundResource(A.Y("R.drawable.quick_left_unselect"));
			}
		}
		toolsTextViews[position]
				.setBackgroundResource(A.Y("R.drawable.quick_left_select"));
		toolsTextViews[position].setTextColor(Palette.price);
	}

	/**
	 * Example: a label with top 400 and height 80 in a 600-high scroll view gives 400 - 300 + 40 =
	 * 140, which puts the label's center at the view's middle.
	 */
	final void changeTextLocation(int position) {
		// 将选中的tab移到中间
		int scrollDis = views[position].getTop() - getScrollViewMiddle()
				+ getViewheight(views[position]) / 2;
		scrollView.smoothScrollTo(0, scrollDis);
	}

	/**
	 * Builds a new fragment on every call and never reuses one; null comes back for an empty list
	 * or an unknown theme.
	 */
	final ProductFragment getFragment(int position) {
		ProductFragment fragmentContent = null;
		if (items == null || items.size() == 0) {
			return fragmentContent;
		}
		switch (theme_current) {
		case theme_one_line:
			fragmentContent = new AbreastOneFragment();
			break;
		case theme_two:
			fragmentContent = new AbreastTwoFragment();
			break;
		}
		if (fragmentContent == null) {
			return null;
		}
		Bundle data = new Bundle();// 数据
		Item item = (Item) items.get(position);
		data.putString("typename", item.getTitle());
		data.putString("fragment_theme", item.getOption1());
		data.putString("option8", item.getOption8());
		// The item type must be a decimal integer string, or parseInt throws
		// NumberFormatException.
		data.putInt("fragment_type", Integer.parseInt(item.getType()));
		data.putLong("fragment_transactionId", item.getItemId());
		data.putLong("fragment_parentId", item.getParentId());
		data.putLong("fragment_spotLayout", item.getSpotLayout());
		fragmentContent.setArguments(data);// 设置参数
		// Passes the title cart button, so fragments shown before initShoppingCat has run would
		// get null.
		fragmentContent.setShoppingCatView(cat);
		return fragmentContent;

	}

	@Override
	public void updateList() {
		super.updateList();
		// An empty result returns early, leaving any earlier labels and fragment in place.
		items = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
		if (items.size() == 0) {
			return;
		}
		initPager();
		item = MousekeTools.getItemWithTransaction(transaction);
		String option7 = item.getOption7();
		// A null option7 or any other text hides the cart.
		if (option7 != null && option7.equals("右上角添加购物车")) {
			showShoppingCat = true;
		} else {
			showShoppingCat = false;
		}
		if (showShoppingCat) {
			cat.setVisibility(View.VISIBLE);
		} else {
			cat.setVisibility(View.GONE);
		}
		showToolsView();
	}

	/**
	 * Example: a title height of 100 gives a 70-pixel square; initShoppingCat replaces catP with
	 * the same size plus margins and rules.
	 */
	int catSize = DalratorConfSetting.title_height * 7 / 10;
	private RelativeLayout.LayoutParams catP = new RelativeLayout.LayoutParams(catSize, catSize);

	private boolean showShoppingCat = false;

	private void initShoppingCat() {
		cat = (ShoppingCatButton) findViewById(A.Y("R.id.title_cat"));
		cat.setVisibility(View.GONE);

		// Example: a 720-pixel screen gives a 12-pixel margin on every side.
		int margin = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		int catSize = 7 * DalratorConfSetting.title_height / 10;
		catP = new RelativeLayout.LayoutParams(catSize, catSize);
		catP.setMargins(margin, margin, margin, margin);
		catP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		catP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		cat.setLayoutParams(catP);
		// The cart icon variant is chosen by comparing the title bar color with white.
		if (DalratorConfSetting.app_title_layout_color == Palette.white) {
			cat.setShoppingCatImage(A.Y("R.drawable.jdshop_cat_icon"));
		} else {
			cat.setShoppingCatImage(A.Y("R.drawable.jdshop_cat_icon_tran"));
		}
		cat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					displayNextLevel(null, null, 10032 + "", "", null);
				}
			}
		});
	}

	@Override
	public void spotliveOnResume() {
		// Refreshes the cart count before the base resume logic runs.
		if (cat != null) {
			cat.updateShoppingCatNum();
		}
		super.spotliveOnResume();
	}

	private int getScrollViewMiddle() {
		if (scrollViewMiddle == 0) {
			scrollViewMiddle = getScrollViewheight() / 2;
		}
		return scrollViewMiddle;
	}

	// 滚动视图的高度
	private int getScrollViewheight() {
		if (scrollViewHeight == 0) {
			scrollViewHeight = scrollView.getBottom() - scrollView.getTop();
		}
		return scrollViewHeight;
	}

	private int getViewheight(View v) {
		return v.getBottom() - v.getTop();
	}

	private void initPager() {
		manager = this.getFragmentManager();
		// The fallback cast requires the context to be a FragmentActivity, or it throws
		// ClassCastException.
		if (manager == null) {
			manager = ((FragmentActivity) this.context)
					.getSupportFragmentManager();
		}
		// Keeps a selection from a longer earlier list from indexing past the new list's end.
		if (currentItem >= items.size())
			currentItem = 0;
		currentFragment = getFragment(currentItem);
		if (currentFragment != null) {
			// Puts the fragment in the container in place of any earlier one, as tab taps do.
			manager.beginTransaction()
					.replace(A.Y("R.id.jdshop_fl_container"), currentFragment)
					.commitAllowingStateLoss();
		}
	}

	private void initFragmentTheme() {
		// A missing object or key keeps the default two-column theme, and a non-integer value is
		// logged and also leaves the default.
		JSONObject jsonObj = (JSONObject) getObject();
		if (jsonObj != null && jsonObj.has("productsCateTheme")) {
			try {
				theme_current = jsonObj.getInt("productsCateTheme");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	int toolsWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;

	int catPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;

	private List items = new ArrayList();

	/**
	 * The theme must be read before any fragment is built, and the layout must exist before
	 * updateList uses mainLayout and cat.
	 */
	@Override
	public void setAndStart(AyTransaction t) {
		super.setAndStart(t);
		initFragmentTheme();
		initMainLayout();
	}

	private void initMainLayout() {
		initShoppingCat();
		mainLayout = (RelativeLayout) View.inflate(context,
				A.Y("R.layout.jdshop"), null);
		currentLayout.addView(mainLayout, params);
		// This looks up the title cart through the module's findViewById, but the cart inside the
		// inflated layout is looked up in mainLayout and hidden.
		scrollView = (ScrollView) findViewById(mainLayout,
				A.Y("R.id.jdshop_tools_scrlllview"));
		ShoppingCatButton cat = (ShoppingCatButton) findViewById(mainLayout,
				A.Y("R.id.jdshop_cat"));
		cat.setVisibility(View.GONE);
	}

	/**
	 * Each call inflates one row per item into the column, and changeTextColor(0) marks the first
	 * label selected.
	 */
	private void showToolsView() {
		LinearLayout toolsView = (LinearLayout) findViewById(mainLayout,
				A.Y("R.id.jdshop_tools"));
		int tmp = items.size();
		int toolsWidth;
		// Example: a 1080-pixel screen gives a 270-pixel column.
		toolsWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;

		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(toolsWidth,
				FrameLayout.LayoutParams.MATCH_PARENT);
		toolsView.setLayoutParams(p);
		toolsView.setBackgroundColor(Palette.pageBackground);
		toolsTextViews = new TextView[tmp];
		views = new View[tmp];
		View view = null;
		TextView text;
		for (int i = 0; i < tmp; i++) {
			Item item = (Item) items.get(i);
			view = View.inflate(context, A.Y("R.layout.jdshop_leftlist"), null);
			view.setId(i);
			view.setOnClickListener(toolsItemListener);
			text = (TextView) view.findViewById(A.Y("R.id.jdshop_leftlist_text"));
			text.setSingleLine();
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setText(item.getTitle());
			toolsView.addView(view);
			toolsTextViews[i] = text;
			views[i] = view;
		}
		changeTextColor(0);
	}

}
