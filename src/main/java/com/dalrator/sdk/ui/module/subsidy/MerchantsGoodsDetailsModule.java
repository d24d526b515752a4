/*
 * Builds the product page for the product the base class holds in currentProduct. setAndStart lets
 * the base class start the transaction first. If a product is set, it stacks a sideways-scrolling
 * row of pictures, the name, the sell price, a struck-through show price and the description into
 * a padded vertical body. That body goes into a vertical scroll view added to currentLayout.
 * getGoodsFromMerchantsGoods turns a product and an optional variant into a cart line.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;
import android.graphics.Paint;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsAttributes;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

/**
 * The product page (code 100104) of the product handed over in currentProduct: its pictures,
 * name, price and former price, and its description.
 */
public class MerchantsGoodsDetailsModule extends BaseProductDetailsModule {

	public MerchantsGoodsDetailsModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncShareBoxData(false);
		super.setAndStart(transaction);
		MerchantsProduct product = currentProduct;
		// Without a product, the page keeps only what the base setup built: no title and no body.
		if (product == null)
			return;
		setTitle(product.getName());
		// The padding is a thirtieth of the screen width, so a 1080-pixel-wide screen gets 36
		// pixels around the body and between pictures.
		int pad = SpotliveTabBarRootActivity.getScreenWidth() / 30;
		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setPadding(pad, pad, pad, pad);

		LinearLayout pictures = new LinearLayout(context);
		// Each picture is a square half the screen wide, so about two fit across and the rest
		// scroll sideways.
		int size = SpotliveTabBarRootActivity.getScreenWidth() / 2;
		for (MerchantsImage image : product.getProductImgs()) {
			SpotliveImageView view = new SpotliveImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(0, 0, pad, 0);
			pictures.addView(view, lp);
			image.showPimgthumb(view);
		}
		HorizontalScrollView picturesScroll = new HorizontalScrollView(context);
		picturesScroll.addView(pictures);
		body.addView(picturesScroll);

		addText(body, product.getName(), Palette.mainText, DalratorConfSetting.window_title_txtsize);
		addText(body, ShoppingPeople.RMB + MousekeTools.getShowDouble(product.getSellPrice()), Palette.price,
				DalratorConfSetting.window_title_txtsize);
		// A show price of zero or below counts as none, and its line is left out.
		if (product.getShowPrice() > 0) {
			TextView showPrice = addText(body, ShoppingPeople.RMB + MousekeTools.getShowDouble(product.getShowPrice()), Palette.secondText,
					DalratorConfSetting.window_title_txtsize - 4);
			// setFlags replaces all of the paint's flags with just strike-through and
			// anti-aliasing.
			showPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		}
		addText(body, product.getDescription(), Palette.mainText, DalratorConfSetting.window_title_txtsize - 3);

		ScrollView scroll = new ScrollView(context);
		scroll.addView(body);
		currentLayout.addView(scroll, params);
	}

	/**
	 * A cart line of the product, or of its variant when one is given (priced by the variant's
	 * type "60" attribute).
	 */
	public static Goods getGoodsFromMerchantsGoods(MerchantsProduct product, MerchantsAttributes valueSet) {
		return new Goods(product, valueSet);
	}

	/**
	 * Appends a text view with 8 pixels of space above and below, sized in sp. It returns the view
	 * so the caller can change it further, as the show price's strike-through does.
	 */
	private TextView addText(LinearLayout layout, String text, int color, int size) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(color);
		view.setTextSize(size);
		view.setPadding(0, 8, 0, 8);
		layout.addView(view);
		return view;
	}
}
