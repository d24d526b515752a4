/*
 * Binds a list of products to grid items, two per row, showing an image, a name and up to two
 * prices. Each row's image height comes from the first image of that row's even-position product,
 * scaled to the configured image width. setShow derives which text and price views appear from the
 * first product alone; inflation reads those flags, so call setImgWidth and setShow before views
 * are created. Tapping an item opens the product's details, and the optional add icon puts one
 * unit into the shared shopping cart and notifies the cart listener.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;

import java.util.List;

public class MMDJBluetwinsAdapter extends ListAdapter {
	/**
	 * These flags are applied only when a view is first inflated, so recycled views keep the
	 * visibility they were built with.
	 */
	boolean showTitle = false;
	boolean showSubTitle = false;
	boolean showPrice = false;
	boolean showCurrentPrice = false;
	boolean showAddImg = false;

	LazyBossProductFragment.LazyBossShoppingCatListener catListener;
	/**
	 * Base text size; each text view applies its own further offset from this.
	 */
	int textSize = DalratorConfSetting.window_title_txtsize - 3;

	@SuppressWarnings("rawtypes")
	public MMDJBluetwinsAdapter(List data) {
		super(data);
	}

	int count;

	@Override
	public int getCount() {
		count = data.size();
		return count;

	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself as a boxed Integer, not the product at that position.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	LinearLayout.LayoutParams layoutParams;
	AbsListView.LayoutParams layoutParams_mainlayout;

	/**
	 * Sets layoutParams for the image at this position, using the row's even-position product so
	 * both columns share one height: position 5 reads data[4]. Without a first image the image is
	 * a square of imgWidth. A null product leaves layoutParams as it was.
	 */
	protected void getLayoutPByPosition(int poi) {

		if (data.size() == 0) {
			return;
		}
		// Both items of a row take their image height from the row's first product
		MerchantsProduct details;
		if (poi % 2 == 0) {
			details = (MerchantsProduct) data.get(poi);
		} else {
			details = (MerchantsProduct) data.get(poi - 1);
		}
		if (details != null) {
			MerchantsImage merchantsImage = details.getFirstImg();
			if (merchantsImage != null) {
				int height = MousekeTools
						.getBitmapDisplaySizeFromMerchantsImageAndWidth(
								imgWidth, merchantsImage).getHeight();
				layoutParams = new LinearLayout.LayoutParams(imgWidth, height);
			} else {
				layoutParams = new LinearLayout.LayoutParams(imgWidth, imgWidth);
			}
		}

	}

	/**
	 * Cached in the item view's tag so recycled views skip the findViewById lookups.
	 */
	class ViewHolder {
		public SpotliveImageView spotliveImageView;

		public SpotliveImageView catImg;
		public RelativeLayout layout;
		public TextView txt_title;
		public TextView txt_subTitle;
		public TextView txt_price;

		public TextView txt_price_current;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(parent.getContext(),
					A.Y("R.layout.bluetwins_gridview_item"), null);

			viewHolder.spotliveImageView = (SpotliveImageView) convertView
					.findViewById(A.Y("R.id.bluetwins_img"));
			viewHolder.spotliveImageView.setLayoutParams(layoutParams);
			viewHolder.spotliveImageView
					.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.catImg = (SpotliveImageView) convertView
					.findViewById(A.Y("R.id.bluetwins_image_add"));
			viewHolder.layout = (RelativeLayout) convertView
					.findViewById(A.Y("R.id.bluetwins_price_layout"));
			viewHolder.txt_title = (TextView) convertView
					.findViewById(A.Y("R.id.bluetwins_title"));
			viewHolder.txt_subTitle = (TextView) convertView
					.findViewById(A.Y("R.id.bluetwins_subtitle"));
			viewHolder.txt_price = (TextView) convertView
					.findViewById(A.Y("R.id.bluetwins_price_original"));
			viewHolder.txt_price_current = (TextView) convertView
					.findViewById(A.Y("R.id.bluetwins_price_discount"));
			((TextView) viewHolder.txt_price).getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

			viewHolder.txt_subTitle.setLines(2);
			viewHolder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);
			viewHolder.txt_subTitle.setGravity(Gravity.CENTER_VERTICAL);
			viewHolder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
			viewHolder.txt_title.setGravity(Gravity.CENTER_VERTICAL);

			viewHolder.txt_title.setTextSize(textSize);
			viewHolder.txt_subTitle.setTextSize(textSize - 1);
			viewHolder.txt_price.setTextSize(textSize - 3);
			viewHolder.txt_price_current.setTextSize(textSize - 1);

			viewHolder.txt_price_current.setTextColor(Palette.price);
			viewHolder.txt_title.setTextColor(Palette.secondText);
			viewHolder.txt_subTitle.setTextColor(Palette.secondText);
			viewHolder.txt_price.setTextColor(Palette.secondText);

			if (showTitle)
				viewHolder.txt_title.setVisibility(View.VISIBLE);
			else
				viewHolder.txt_title.setVisibility(View.GONE);

			if (showSubTitle)
				viewHolder.txt_subTitle.setVisibility(View.VISIBLE);
			else
				viewHolder.txt_subTitle.setVisibility(View.GONE);

			if (showPrice)
				viewHolder.txt_price.setVisibility(View.VISIBLE);
			else
				viewHolder.txt_price.setVisibility(View.GONE);

			if (showCurrentPrice)
				viewHolder.txt_price_current.setVisibility(View.VISIBLE);
			else
				viewHolder.txt_price_current.setVisibility(View.GONE);

			// The price row collapses only when neither price is shown.
			if (showPrice || showCurrentPrice)
				viewHolder.layout.setVisibility(View.VISIBLE);
			else
				viewHolder.layout.setVisibility(View.GONE);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Runs on every bind because a recycled view may move to a row with a different image
		// height.
		getLayoutPByPosition(position);
		viewHolder.spotliveImageView.setLayoutParams(layoutParams);

		final MerchantsProduct product = (MerchantsProduct) data.get(position);
		MerchantsImage merchantsImage = product.getFirstImg();
		// The image view's tag holds the product id, so a recycled view already showing this
		// product does not reload its thumbnail.
		Object tag = viewHolder.spotliveImageView.getTag();
		if (merchantsImage != null) {
			tag = viewHolder.spotliveImageView.getTag();
			if (tag == null || !tag.equals(product.getId())) {
				merchantsImage
						.showPimgthumb(viewHolder.spotliveImageView);

				viewHolder.spotliveImageView.setTag(product.getId());
			}
		}
		String title = product.getName();
		((TextView) viewHolder.txt_subTitle).setText(title);

		// Concatenation turns the double into Java's default text, so 10 becomes "10.0" and 12.5
		// becomes "12.5".
		String showPrice = product.getShowPrice() + "";
		String nowPrice = product.getSellPrice() + "";

		String token = ShoppingPeople.RMB;
		// When this holds, a fixed label replaces the currency prefix for both prices.
		if (CurrentApp.productDetailsWidthPoint()) {
			token = "积分：";
		}

		((TextView) viewHolder.txt_price).setText(token + showPrice);
		((TextView) viewHolder.txt_price_current).setText(token + nowPrice);

		// Unlike the other flags, showAddImg is read on every bind, so showCat takes effect on the
		// next getView.
		if (showAddImg) {
			viewHolder.catImg.setVisibility(View.VISIBLE);
			((ImageView) viewHolder.catImg)
					.setImageResource(A.Y("R.drawable.jdshop_add"));
			((ImageView) viewHolder.catImg)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Converts the product captured for this position into Goods with a
							// quantity of 1 and adds it to the shared cart before the listener
							// refreshes its count.
							Goods goods = MerchantsGoodsDetailsModule
									.getGoodsFromMerchantsGoods(product, null);
							goods.setGoodsNum(1);
							ShoppingPeople.shoppingPeople
									.addGoodsToShoppingCart(goods);
							if (catListener != null)
								catListener.onUpdateCate();
						}
					});
			((ImageView) viewHolder.catImg)
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// Consumes the long press so it does not reach the item view.
							return true;
						}
					});
		} else {
			viewHolder.catImg.setVisibility(View.GONE);
		}

		// Set again on each bind because a recycled view now shows a different product.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MerchantsProduct.showProductDetails(parent.getContext(),
						product);
			}
		});

		return convertView;
	}

	@Override
	public void setImgWidth(int imgWidth) {
		super.setImgWidth(imgWidth);

		layoutParams = new LinearLayout.LayoutParams(imgWidth, imgWidth);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.setMargins(1, 1, 1, 1);

	}

	public void setShoppingCatListener(
			LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener) {
		this.catListener = shoppingCatListener;
	}

	/**
	 * Every visibility flag is decided from data[0] alone. A name that is empty or the literal
	 * "null" hides the name, and a price of exactly 0 hides that price. For example, showPrice 0
	 * and sellPrice 9.9 show only the current price, with its row visible. The title flag is
	 * always turned off. An empty list leaves all flags unchanged.
	 */
	public void setShow() {
		if (data.size() == 0)
			return;
		MerchantsProduct product0 = (MerchantsProduct) data.get(0);
		if (product0 != null) {
			MerchantsImage merchantsImage = product0.getFirstImg();
			if (merchantsImage != null) {
				int height = MousekeTools
						.getBitmapDisplaySizeFromMerchantsImageAndWidth(
								imgWidth, product0.getFirstImg()).getHeight();
				// Replaces the square default from setImgWidth with the first product's scaled
				// height; without a first image the square stays.
				layoutParams = new LinearLayout.LayoutParams(imgWidth, height);
			}

			String title = product0.getName();
			double showPrice = product0.getShowPrice();
			double sellPrice = product0.getSellPrice();

			showTitle = false;
			if (title.equals("") || title.equals("null")) {
				showSubTitle = false;
			} else {
				showSubTitle = true;
			}
			if (showPrice == 0)
				this.showPrice = false;
			else
				this.showPrice = true;

			if (sellPrice == 0)
				showCurrentPrice = false;
			else
				showCurrentPrice = true;

		}
	}

	/**
	 * Turns the add-to-cart icon on or off for the items bound after this call.
	 */
	public void showCat(boolean showAdds) {
		showAddImg = showAdds;
	}
}
