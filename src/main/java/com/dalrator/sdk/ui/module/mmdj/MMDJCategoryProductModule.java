/*
 * Shows a category's products in a two-column pull-to-refresh grid, with a slide module as the
 * grid's header. setAndStart turns on the slide and background, runs the base setup, builds the
 * layout and then asks for the first page with getProducts(false, null). A pull down sets
 * currentState to 1 and a pull up sets it to 2, and both then call getProducts(true, layout).
 * notifyAdapter builds the adapter on its first call and afterwards only hands it the current
 * showProducts. gridView is assigned only in initMainLayout, so that must run before notifyAdapter
 * touches the grid.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.merchants.BaseCategoryProductModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableHeaderGridView;

import java.util.List;

public class MMDJCategoryProductModule extends BaseCategoryProductModule {

	PullableHeaderGridView gridView;

	/**
	 * Used both as the gap between cells and as the grid padding; a 720 px wide screen gives 720 /
	 * 60 = 12.
	 */
	private int verticalSpacing = SpotliveTabBarRootActivity.getScreenWidth()
			/ 60;// 设置图片水平间空
	/**
	 * Each image gets half of the screen width left after three gaps (left padding, middle gap,
	 * right padding); at 720 px that is (720 - 36) / 2 = 342, and integer division rounds down.
	 */
	private int gridview_item_img_w = (SpotliveTabBarRootActivity
			.getScreenWidth() - (verticalSpacing * 3)) / 2;// 设置图片宽度
	public MMDJCategoryProductModule(Context context) {
		super(context);
		// Created here so that it already exists when initMainLayout adds it as the grid header.
		slideViewModule = new SlideViewModule(context);
	}

	private void initGridView() {
		int paddint = verticalSpacing * 1;
		// The padding equals the cell spacing, which is the layout that gridview_item_img_w
		// assumes when it subtracts three gaps.
		gridView.setPadding(paddint, paddint, paddint, paddint);
		// A transparent selector means a pressed cell gets no visible highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(verticalSpacing);// 设置行间空
		gridView.setHorizontalSpacing(verticalSpacing);// 设置列间空
	}


	private void initMainLayout() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				A.Y("R.layout.bluetwins_pull_module"), null);
		currentLayout.addView(refreshLayout, params);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新
				currentState = 1;
				getProducts(true, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 上拉加载更多
				currentState = 2;
				getProducts(true, pullToRefreshLayout);
			}
		});
		// The grid is looked up inside the inflated pull layout, so that layout has to be inflated
		// first.
		gridView = (PullableHeaderGridView) findViewById(refreshLayout,
				A.Y("R.id.content_view"));
		// The header is added here, before notifyAdapter sets any adapter on the grid.
		gridView.addHeaderView(slideViewModule);
		initGridView();
	}

	private MMDJBluetwinsAdapter bluetwinsAdapter;
	@Override
	public void notifyAdapter() {
		// The first call builds the adapter, sizes its images, attaches it to the grid and wires
		// the cart listener; later calls reuse it.
		if (bluetwinsAdapter == null) {
			bluetwinsAdapter = new MMDJBluetwinsAdapter(
					showProducts);
			bluetwinsAdapter.setImgWidth(gridview_item_img_w);
			bluetwinsAdapter.setShow();
			bluetwinsAdapter.showCat(showCat);
			
			gridView.setAdapter(bluetwinsAdapter);
			
			bluetwinsAdapter.setShoppingCatListener(new LazyBossProductFragment.LazyBossShoppingCatListener() {
				
				@Override
				public void onUpdateCate() {
					// If clickAble returns false the cart count update is skipped, and it is also
					// skipped while cat is null.
					if (!AvoidDoubleClick.clickAble()) {
						return;
					}
					if (cat != null) {
						cat.updateShoppingCatNum();
					}
				}
			});
		} else {
			// showProducts is passed again because the field may now point to a different list
			// than the one the adapter was built with.
			bluetwinsAdapter.setProducts(showProducts);
			bluetwinsAdapter.setShow();
			bluetwinsAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void runOnSapeBoothDetails(List sapeBooths) {
		
	}
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		// Both flags are set before the base setAndStart runs.
		showSlide(true);
		canAddBg(true);
		super.setAndStart(transaction);
		initMainLayout();
		// The first load passes false and no refresh layout, unlike the pull callbacks, which pass
		// true and the layout they came from.
		getProducts(false,null);
		addMove2TopBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gridView.setSelection(0);
			}
		});
	}
	
	@Override
	public void resetCategoryIds() {
		
	}

}
