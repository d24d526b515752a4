/*
 * Shows a category browser: a menu list a quarter of the screen wide on the left, and a container
 * holding a LazyBossCateFragment for the chosen category. setAndStart must run first to inflate
 * the layout. updateList then loads the items, fills the menu and puts the fragment for
 * currentItem into the container. Tapping a menu entry swaps the container's fragment and moves
 * the menu highlight. The static cacheItems map is shared by every instance and is cleared both
 * when one is built and when one is recycled.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.fastorder.FastOrderMenuAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LazyBossAllCategoriesModule extends SpotliveModule {

	public LazyBossAllCategoriesModule(Context context) {
		super(context);
		// The menu list takes a quarter of the screen width, e.g. 270 px on a 1080 px screen, and
		// the full height.
		menuListP = new LinearLayout.LayoutParams(SpotliveTabBarRootActivity
				.getScreenWidth() / 4, LinearLayout.LayoutParams.MATCH_PARENT);
		// cacheItems is static, so building a new module empties any entries an earlier instance
		// left in it.
		if (cacheItems == null)
			cacheItems = new HashMap();
		cacheItems.clear();
	}

	LinearLayout mainLayout;
	ListView mainCatesListView;
	LinearLayout.LayoutParams menuListP;
	FrameLayout fl_container;

	FragmentManager manager;

	int currentItem = 0;
	public static Map cacheItems;
	private List<Item> items = new ArrayList();
	FastOrderMenuAdapter cateMenuAdapter;

	LazyBossCateFragment currentFragment;

	/**
	 * Builds a new fragment for items[index] and passes the item's fields as arguments under these
	 * keys; returns null when there are no items. index must lie within items, and the item's type
	 * must parse as an int or parseInt throws.
	 */
	final LazyBossCateFragment getFragment(int index) {
		LazyBossCateFragment fragment = null;
		if (items != null && items.size() != 0) {
			fragment = new LazyBossCateFragment();
			Bundle bundle = new Bundle();
			Item item = items.get(index);
			bundle.putString("typename", item.getOption7());
			bundle.putString("fragment_theme", item.getOption1());
			bundle.putInt("fragment_type",
					Integer.parseInt(item.getType()));
			bundle.putLong("fragment_transactionId", item.getItemId());
			bundle.putLong("fragment_parentId", item.getParentId());
			bundle.putLong("fragment_spotLayout", item.getSpotLayout());
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				A.Y("R.layout.lazyboss_all_cates"), null);
		currentLayout.addView(mainLayout, params);
		mainCatesListView = (ListView) findViewById(mainLayout,
				A.Y("R.id.lazy_boss_cate_main"));
		mainCatesListView.setLayoutParams(menuListP);
		mainCatesListView.setVerticalScrollBarEnabled(false);

		fl_container = (FrameLayout) findViewById(mainLayout,
				A.Y("R.id.lazy_boss_cate_container"));

		mainCatesListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView parent, View view,
							int position, long id) {
						// currentItem is kept so that a later updateList reopens this category if
						// it still exists.
						currentItem = position;
						currentFragment = getFragment(currentItem);
						if (currentFragment != null)
							manager.beginTransaction()
									.replace(A.Y("R.id.lazy_boss_cate_container"),
											currentFragment).commit();
						if (cateMenuAdapter != null)
							cateMenuAdapter.setSelectPosition(position);
					}
				});
	}

	private void initMenuList(List<Item> items) {
		cateMenuAdapter = new FastOrderMenuAdapter(context);
		cateMenuAdapter.setMenuList(items);
		mainCatesListView.setAdapter(cateMenuAdapter);
	}

	private void initPager() {
		// The fallback needs context to be a FragmentActivity, or the cast throws.
		manager = getFragmentManager();
		if (manager == null)
			manager = ((FragmentActivity) context).getSupportFragmentManager();
		// Replaces the container's content with the fragment for currentItem, so a further call
		// does not stack another fragment in the container.
		if (currentItem >= items.size())
			currentItem = 0;
		// currentItem was reset to 0 just above when the new list is shorter, e.g. entry 4 chosen
		// earlier and now only 3 items.
		currentFragment = getFragment(currentItem);
		if (currentFragment != null)
			manager.beginTransaction()
					.replace(A.Y("R.id.lazy_boss_cate_container"), currentFragment)
					.commitAllowingStateLoss();
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		if (cacheItems != null)
			cacheItems.clear();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		// updateList depends on this call: initMenuList uses mainCatesListView, which exists only
		// after initMainLayout.
		initMainLayout();
	}

	@Override
	public void updateList() {
		super.updateList();

		// items is replaced before the empty check, so after an empty result the old menu stays on
		// screen, and a tap on it moves the highlight but getFragment returns null and the
		// container is left as it was.
		items = MousekeTools.getShowItems(transaction.getTransactionId(), 0,
				1);
		if (items.size() == 0)
			return;
		initMenuList(items);
		initPager();
	}
}
