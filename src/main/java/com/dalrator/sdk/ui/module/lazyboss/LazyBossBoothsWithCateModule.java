/*
 * Builds a two-pane screen: a left scrolling column of category tabs, one per child item of the
 * transaction, and a container on the right where a BoothListFragment for the chosen category is
 * swapped in. setAndStart inflates the layout and prepares the title-bar cart. updateList depends
 * on the layout and cart from that step: it loads the items, shows the current category's
 * fragment, shows or hides the cart from option7, and builds the tabs. A tab click recolours the
 * tabs, scrolls the tapped tab toward the middle of the column and replaces the fragment. Two
 * static maps are shared by every instance and emptied on construction and on recycle.
 */
package com.dalrator.sdk.ui.module.lazyboss;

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
import com.dalrator.sdk.ui.module.lazyboss.fragment.BoothListFragment;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LazyBossBoothsWithCateModule extends SpotliveModule {

	public LazyBossBoothsWithCateModule(Context context) {
		super(context);
		int width = DalratorConfSetting.title_height * 7 / 10;
		catP = new RelativeLayout.LayoutParams(width, width);
		if (CurrentApp.currentAppIsYuemei()) {
			showShoppingCat = false;
		}
		// The maps are static, so a new module clears whatever an earlier instance left in them.
		if (null == cacheMerchants)
			cacheMerchants = new HashMap();
		cacheMerchants.clear();
		if (null == cachePages)
			cachePages = new HashMap();
		cachePages.clear();
	}

    /**
     * Parallel to views; index i holds tab i's label, and i is also the tab view's id.
     */
    private TextView[] toolsTextViews;

    private View[] views;

    /**
     * Zero means "not measured yet"; the getters below compute and cache the value on first use.
     */
    private int scrollViewHeight = 0;

    private int scrollViewMiddle = 0;

    /** 默认项，初始的加载项 */
    int currentItem = 0;

	 BoothListFragment currentFragment;

    /** Fragment管理器对象 */
    android.support.v4.app.FragmentManager manager;

    private ScrollView scrollView;

    private RelativeLayout mainLayout;

    /** 是否有显示购物车 */
    private boolean showShoppingCat = false;

    /** 购物车 */
    private ShoppingCatButton cat;

    /** 购物车属性参数 */
    private RelativeLayout.LayoutParams catP;

	public void setAndStart(AyTransaction at) {
		super.setAndStart(at);
		initMainLayout();
	}

	public void updateList() {
		super.updateList();
		// Only the cart and tabs depend on a non-empty list; with no items nothing below runs and
		// the cart keeps its hidden state from initShoppingCat.
		items = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
		if (items.size() != 0) {
			initPager();
			item = MousekeTools.getItemWithTransaction(transaction);
			String option7 = item.getOption7();
			// The cart is shown only when option7 matches this exact text; null or any other value
			// hides it.
			if (null != option7 && option7.equals("右上角添加购物车"))
				showShoppingCat = true;
			else
				showShoppingCat = false;
			if (showShoppingCat)
				cat.setVisibility(View.VISIBLE);
			else
				cat.setVisibility(View.GONE);
			showToolsView();
		}
	}

    /**
     * 添加切换按钮
     */
    private void showToolsView() {
        LinearLayout llayoutRoot = (LinearLayout) findViewById(mainLayout, A.Y("R.id.jdshop_tools"));

        int itemLen = items.size();
        int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
        // The tab column takes a quarter of the screen width and the full height of its parent.
        FrameLayout.LayoutParams toolsLayoutPs = new FrameLayout.LayoutParams(screenWidth / 4, FrameLayout.LayoutParams.FILL_PARENT);
        llayoutRoot.setLayoutParams(toolsLayoutPs);
        llayoutRoot.setBackgroundColor(Palette.pageBackground);

        toolsTextViews = new TextView[itemLen];
        views = new View[itemLen];
        for (int i = 0; i < itemLen; i++) {
            Item item = (Item) items.get(i);
            View v = View.inflate(context, A.Y("R.layout.jdshop_leftlist"), null);
            // The click listener reads this id as the tab index, so ids must match positions in
            // items.
            v.setId(i);
            v.setOnClickListener(toolsItemListener);
            TextView textView = (TextView) v.findViewById(A.Y("R.id.jdshop_leftlist_text"));
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setText(item.getTitle());
            llayoutRoot.addView(v);
            toolsTextViews[i] = textView;
            views[i] = v;
        }
        // Tab 0 is always highlighted here, whatever currentItem holds.
        changeTextColor(0);
    }

    /**
     * 设置商店项的显示内容（向Fragment传递值包括的方法）
     * 
     * @param type
     *            商店项索引
     */
    final BoothListFragment getFragment(int type) {
        BoothListFragment fg = null;

        // 如果商店项列表不为null且商店项列表的个数不为0
        if (items != null && items.size() != 0) {
            fg = new BoothListFragment();
            Bundle bundle = new Bundle();
            Item item = (Item) items.get(type);
            bundle.putString("typename", item.getTitle());
            bundle.putString("option7", item.getOption7());
            bundle.putInt("fragment_type", Integer.parseInt(item.getType()));
            bundle.putLong("fragment_transactionId", item.getItemId());
            bundle.putLong("fragment_parentId", item.getParentId());
            bundle.putLong("fragment_spotLayout", item.getSpotLayout());
            fg.setArguments(bundle);
        }

        return fg;
    }

    /**
     * 初始化主菜单中的部件
     */
    private void initMainLayout() {
        initShoppingCat();

        mainLayout = (RelativeLayout) View.inflate(context, A.Y("R.layout.jdshop"), null);
        currentLayout.addView(mainLayout, params);

        // Kept for changeTextLocation, which scrolls this view.
        scrollView = (ScrollView) findViewById(mainLayout, A.Y("R.id.jdshop_tools_scrlllview"));

        // 隐藏会添加至菜单中的购物车
        ShoppingCatButton catE = (ShoppingCatButton) findViewById(mainLayout, A.Y("R.id.jdshop_cat"));
        catE.setVisibility(View.GONE);
    }

    /**
     * 创建Fragment视图管理器，并加载默认的视图
     */
    private void initPager() {
    	 // Prefers the module's own manager; the fallback casts context, so it must then be a
    	 // FragmentActivity.
    	 manager = getFragmentManager();
         if (null == manager)
        	 manager = ((FragmentActivity) context).getSupportFragmentManager();
        // If the list shrank, for example from 5 items to 3 while currentItem was 4, the first
        // category is shown instead.
        if (currentItem >= items.size())
            currentItem = 0;
        currentFragment = getFragment(currentItem);
        // 启动默认Fragment的视图
        if (currentFragment != null)
			manager.beginTransaction().replace(A.Y("R.id.jdshop_fl_container"), currentFragment).commitAllowingStateLoss();
    }

    /**
     * 监听商店项的事件，当点击切换时，Fragment执行替换
     */
    private View.OnClickListener toolsItemListener = new View.OnClickListener() {
        public void onClick(View v) {
            // 如果当前点击的商店项不为当前商店项
            int index = v.getId();
            // Recolouring and scrolling are skipped for the tab already selected, but the fragment
            // is still replaced, so tapping it again recreates its list.
            if (LazyBossBoothsWithCateModule.this.currentItem != index) {
                changeTextColor(index);
                changeTextLocation(index);
            }
            LazyBossBoothsWithCateModule.this.currentItem = index;
            currentFragment = getFragment(currentItem);
            // Fagment执行切换操作
            if (currentFragment != null)
				manager.beginTransaction().replace(A.Y("R.id.jdshop_fl_container"), currentFragment).commit();
        }
    };

    /**
     * 修改菜单项中的文本颜色
     */
    final void changeTextColor(int clickItem) {
        // Every tab except the chosen one is reset to the unselected look; clickItem must be
        // within the array.
        for (int i = 0; i < toolsTextViews.length; i++) {
            if (i != clickItem) {
                toolsTextViews[i].setTextColor(Palette.mainText);
                toolsTextViews[i].setBackgroundResource(A.Y("R.drawable.quick_left_unselect"));
            }
        }
        toolsTextViews[clickItem].setBackgroundResource(A.Y("R.drawable.quick_left_select"));
        toolsTextViews[clickItem].setTextColor(Palette.price);
    }

    /**
     * 设置项切换时的滚动位置
     */
    final void changeTextLocation(int clickItem) {
        int view2top = views[clickItem].getTop();
        // Aligns the tab's centre with the column's centre: a tab with top 600 and height 80 in a
        // 400-high column gives 600 - 200 + 40 = 440. ScrollView clamps the target to its scroll
        // range.
        int top = view2top - getScrollViewMiddle() + (getViewheight(views[clickItem]) / 2);
        scrollView.smoothScrollTo(0, top);
    }

    /**
     * 获取ScrollView的中间坐标
     * 
     * @return 坐标
     */
    private int getScrollViewMiddle() {
        // If the scroll view has not been laid out yet its height is 0, so nothing is cached and
        // the height is measured again on the next call.
        if (scrollViewMiddle == 0)
            scrollViewMiddle = getScrollViewheight() / 2;
        return scrollViewMiddle;
    }

    /**
     * 获取ScrollView的高度
     * 
     * @return 高度
     */
    private int getScrollViewheight() {
        if (scrollViewHeight == 0)
            scrollViewHeight = scrollView.getBottom() - scrollView.getTop();
        return scrollViewHeight;
    }

    /**
     * 根据View获取高度
     * 
     * @param view
     *            View对象
     * @return 高度
     */
    private int getViewheight(View view) {
        return view.getBottom() - view.getTop();
    }

    /**
     * 初始化购物车按钮
     */
    private void initShoppingCat() {
        // The cart sits in the title bar, not in the inflated layout, and stays hidden until
        // updateList decides otherwise.
        cat = (ShoppingCatButton) findViewById(A.Y("R.id.title_cat"));
        cat.setVisibility(View.GONE);
        int padding = SpotliveTabBarRootActivity.getScreenWidth() / 60;
        int width = DalratorConfSetting.title_height * 7 / 10;
        // Replaces the params made in the constructor and adds margins and right, vertically
        // centred placement.
        catP = new RelativeLayout.LayoutParams(width, width);
        catP.setMargins(padding, padding, padding, padding);
        catP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        catP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        cat.setLayoutParams(catP);
        // A white title bar gets the normal icon; any other title colour gets the transparent
        // variant.
        if (DalratorConfSetting.app_title_layout_color == Palette.white) {
            cat.setShoppingCatImage(A.Y("R.drawable.jdshop_cat_icon"));
        } else {
            cat.setShoppingCatImage(A.Y("R.drawable.jdshop_cat_icon_tran"));
        }
        cat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Repeated taps within the debounce window are ignored, so only one next level
                // opens.
                if (AvoidDoubleClick.clickAble())
                    displayNextLevel(null, null, "10032", "", null);
            }
        });
    }

	public static Map cacheMerchants;
	public static Map cachePages;

	public void ayRecycle() {
		super.ayRecycle();
		if (cacheMerchants != null)
			cacheMerchants.clear();
		if (cachePages != null)
			cachePages.clear();
	}

	private List items = new ArrayList();

	public void spotliveOnResume() {
        // cat exists only once setAndStart has run, so a resume before that skips the count
        // refresh.
        if (cat != null) {
            cat.updateShoppingCatNum();
        }
		super.spotliveOnResume();
	}
}
