/*
 * Lists the favourites stored on the device by MMDJFavoriteLocalTool and re-reads the file on
 * every resume, so the list reflects changes made on other screens. favoriteLocalTool and
 * productAdapter are created in initMainLayout, so setAndStart must run before spotliveOnResume.
 * Tapping a row opens that product's details by id.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsProductAdapter;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.List;

public class MMDJMerchantsProductFavoriteModule extends SpotliveModule {

	MMDJFavoriteLocalTool favoriteLocalTool;
	MMMerchantsProductAdapter productAdapter;
	public MMDJMerchantsProductFavoriteModule(Context context) {
		super(context);
		listView = new RefreshListView(context);
	}
	
	/**
	 * Replaced on each resume with a fresh list from readyToReader; it stays null until the first
	 * resume, which the click handler checks.
	 */
	List products;
	private void initMainLayout() {
		currentLayout.addView(listView, params);
		productAdapter = new MMMerchantsProductAdapter(context);
		favoriteLocalTool = new MMDJFavoriteLocalTool(context);
		listView.setAdapter(productAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent,
					View view, int position, long id) {
				if (!AvoidDoubleClick.clickAble())
					return;
				if (products == null)
					return;
				// The position is shifted by the header count so that it indexes into products.
				int pos = position - listView.getHeaderViewsCount();
				MerchantsProduct.showProductDetailsById(context,
						((MerchantsProduct) products.get(pos)).getId() + "");
			}
		});
	}
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		setTitle("我的收藏");
		initMainLayout();
	}
	
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// The favourites are re-read on every resume instead of being cached.
		products = favoriteLocalTool.readyToReader();
		productAdapter.setProducts(products);
		productAdapter.notifyDataSetChanged();
		
	}
}
