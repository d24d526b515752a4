/*
 * Binds a list of Goods to shopping-cart rows and keeps chooseItems as the subset whose isCheck
 * flag is set. That subset is rebuilt from the flags in the constructor and in setItems. getView
 * fills each row from its Goods and attaches handlers. Row taps, checkbox taps, quantity changes
 * and delete clicks change the goods and both lists, save the cart through ShoppingPeople and
 * report to the GoodItemListener. showDeleteBtns swaps the price block for a delete button.
 * notifyPicture decides whether image URLs are rebuilt on the next redraw, so refreshes go through
 * notifyExceptPicture or notifyWithPicture.
 */
package com.dalrator.sdk.pay.paymoduleitem;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShopNumPriceInterface;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodItemAdapter extends BaseAdapter {

	Context context;
	List shops;
	List chooseItems;
	LayoutParams params_right;
	LayoutParams params_icon;
	int currentTxtSize = DalratorConfSetting.window_title_txtsize - 3;
	/**
	 * Shared by all rows: each getView overwrites it with the unit price of the row being bound,
	 * so it only holds that row's price during that call.
	 */
	double price;
	private boolean showDeleteBtns = false;
	private boolean notifyPicture = false;
	public GoodItemAdapter(Context context, List shops) {
		this.context = context;
		// Icon and price column are both one fifth of the screen width; a 1080 px wide screen
		// gives 216 px for each and a 36 px gap (216 / 6) to the right of the icon.
		int size = SpotliveTabBarRootActivity.getScreenWidth() / 5;
		params_right = new LayoutParams(size, LayoutParams.WRAP_CONTENT);
		params_right.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		
		params_icon = new LayoutParams(size, size);
		params_icon.gravity = Gravity.CENTER_VERTICAL;
		params_icon.rightMargin = size / 6;
		// chooseItems holds the same Goods objects as shops, so the handlers below can remove an
		// item from either list by reference.
		chooseItems = new ArrayList();
		this.shops = shops;
		// Every element must be a Goods; any other type makes this cast throw ClassCastException.
		for (Goods good : (List<Goods>) shops)
			if (good.isCheck)
				chooseItems.add(good);
	}

	public List getChooseItems() {
		return chooseItems;
	}

	public int getCount() {
		return shops.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, A.Y("R.layout.shoppingcart_item_layout"), null);
			holder.checkBox = (CheckBox) convertView.findViewById(A.Y("R.id.shoppingcart_item_checkBox"));
			holder.spotliveImageView = (SpotliveImageView) convertView.findViewById(A.Y("R.id.shoppingcart_item_shop_img"));
			holder.txt_title = (TextView) convertView.findViewById(A.Y("R.id.shoppingcart_item_shop_title"));
			holder.txt_subTitle = (TextView) convertView.findViewById(A.Y("R.id.shoppingcart_item_shop_attr"));
			holder.cnb = (ControlNumberButton) convertView.findViewById(A.Y("R.id.shoppingcart_item_control_num"));
			holder.moneylayout = (LinearLayout) convertView.findViewById(A.Y("R.id.shoppingcart_item_shop_price_layout"));
			holder.txt_price = (TextView) convertView.findViewById(A.Y("R.id.shoppingcart_item_shop_price"));
			holder.tax = (TextView) convertView.findViewById(A.Y("R.id.shoppingcart_item_shop_tax"));
			holder.delete = (AyButton) convertView.findViewById(A.Y("R.id.shoppingcart_item_shop_delete"));
			
			holder.spotliveImageView.setLayoutParams(params_icon);
			holder.txt_subTitle.setTextColor(Color.GRAY);
			holder.tax.setTextColor(Color.GRAY);
			holder.moneylayout.setLayoutParams(params_right);
			holder.moneylayout.setGravity(Gravity.RIGHT);
			
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		final Goods goods = (Goods) shops.get(position);
		// Reports the current selection on every bind, so the listener's totals are refreshed
		// whenever rows are redrawn.
		if (goodItemListener != null)
			goodItemListener.update(chooseItems);
		if (showDeleteBtns) {
			holder.delete.setVisibility(View.VISIBLE);
			holder.moneylayout.setVisibility(View.GONE);
		} else {
			holder.delete.setVisibility(View.GONE);
			holder.moneylayout.setVisibility(View.VISIBLE);
		}
		// Unit price, multiplied below by the count read back from the quantity control; e.g.
		// price "12.5" with 3 items shows RMB followed by getShowDouble(37.5).
		price = MousekeTools.atod(goods.getGoodsPrice());
		holder.txt_title.setLines(2);
		
		holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
		holder.txt_title.setText(goods.getGoodsName());
		// For this app the subtitle is built from the attribute JSON as "key:value " pairs, e.g.
		// {"color":"red"} gives "color:red ".
		if ( CurrentApp.currentAppIsYangche()){
			StringBuffer attrStr = new StringBuffer();
			JSONObject attrJostr = goods.getAttrJsonStr();
			if ( attrJostr != null ){
				Iterator<String> keys = attrJostr.keys();
				while(keys.hasNext()){
					String key = keys.next();
					try {
						// A value that cannot be read as a string is logged and skipped, and the
						// remaining keys are still appended.
						attrStr.append(key).append(":").append(attrJostr.getString( key ) ).append(" ");
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
				}
				holder.txt_subTitle.setText( attrStr.toString() );
			}
		}else{
			holder.txt_subTitle.setText(ShoppingPeople.shoppingPeople.getAttrText(goods));
		}
		holder.cnb.setCount(goods.getGoodsNum());
		int v = holder.cnb.getCount();
		holder.txt_price.setSingleLine();
		holder.txt_price.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(v * price));
		
		// The tax line is only shown for one specific app
		if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY")){
			holder.tax.setVisibility(View.VISIBLE);
			holder.tax.setText("税:" + ShoppingPeople.RMB + ShoppingPeople.shoppingPeople.getSingleGoodsTax(goods));
		}else{
			holder.tax.setVisibility(View.GONE);
		}
		holder.delete.setText("删除");
		holder.delete.setSpecialBtnNoYuanjiao(context, Palette.sum, Palette.chosenRowFill, Palette.white);
		// Handlers are recreated on each bind so they capture this row's goods rather than the
		// item a recycled view showed before.
		holder.delete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Delete runs only while a listener is set. The item leaves the stored cart, then
				// the selection, then the listener is told, and only then is it dropped from shops
				// before the redraw.
				if (goodItemListener != null) {
					List tmp = new ArrayList();
					tmp.add(goods);
					ShoppingPeople.shoppingPeople.deleteGoodsListFromShoppingCart(tmp);
					chooseItems.remove(goods);
					goodItemListener.deleteItem(goods);
					shops.remove(goods);
					// Images are only reloaded for rows whose item changed, to avoid refetching every row.
					notifyExceptPicture();
				}
			}
		});
		final ViewHolder finalHolder = holder;
		// A row tap toggles isCheck, mirrors it into chooseItems and the checkbox, saves the cart,
		// then reports the new selection and the full list.
		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (goods.isCheck) {
					goods.isCheck = false;
					chooseItems.remove(goods);
				} else {
					goods.isCheck = true;
					chooseItems.add(goods);
				}
				finalHolder.checkBox.setChecked(goods.isCheck);
				ShoppingPeople.saveShoppingCatContext2SharedP();
				if (goodItemListener != null) {
					goodItemListener.update(chooseItems);
					goodItemListener.checkChoose(shops);
				}
			}
		});
		holder.checkBox.setChecked(goods.isCheck);
		// Same toggle as a row tap, except the checkbox is not set by hand because its own click
		// has already changed its checked state.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (goods.isCheck) {
					goods.isCheck = false;
					chooseItems.remove(goods);
				} else {
					goods.isCheck = true;
					chooseItems.add(goods);
				}
				ShoppingPeople.saveShoppingCatContext2SharedP();
				if (goodItemListener != null) {
					goodItemListener.update(chooseItems);
					goodItemListener.checkChoose(shops);
				}
			}
		});
		// Quantity is bounded from 1 up to the item's inventory.
		holder.cnb.setLimitNumber(1);
		holder.cnb.setMaxNumber( goods.getGoodsInventory()	);
		holder.cnb.setPriceListener(new ShopNumPriceInterface() {
			public void setAllTotalPrice() {
				if (goodItemListener != null)
					goodItemListener.update(chooseItems);
			}

			// On a quantity change, reprices this row from the new count, writes the count back to
			// the goods at the captured position, refreshes the tax text and saves the cart.
			public void setItemTotalPrice() {
				int num = finalHolder.cnb.getCount();
				double price = MousekeTools.atod(goods.getGoodsPrice());
				finalHolder.txt_price.setText(ShoppingPeople.RMB + MousekeTools.atod("" + num * price + ""));
				((Goods) shops.get(position)).setGoodsNum(num);
				finalHolder.tax.setText("税:" + ShoppingPeople.RMB + ShoppingPeople.shoppingPeople.getSingleGoodsTax(goods));
				ShoppingPeople.saveShoppingCatContext2SharedP();
			}
		});
		// Image URLs are rebuilt when a refresh asks for pictures or the row now shows a different
		// item; otherwise the view keeps the image it last showed for this item.
		if (notifyPicture || finalHolder.boundGoods != goods) {
			// Identity of the item whose image this view last loaded; the check above compares by
			// reference, so a recycled view showing another item reloads its image.
			holder.boundGoods = goods;
			holder.pis = MousekeTools.getImagePis(goods.getGoodsImageId() + "", "0", DalratorConfSetting.backGroundImageSize, "pimgthumb", "0_0");
			String allUrl = MousekeTools.makeMerchantsImageUrl(goods.getModifyTime(), holder.pis);
			holder.spotliveImageView.setImageUrl(goods.getHasImage(), allUrl, holder.pis, null, A.Y("R.drawable.no_image_icone"), true);
		}
		
		holder.spotliveImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens product details using the parent id, not the cart item's own id.
				MerchantsProduct.showProductDetailsById(context, "" + goods.getParentId());
			}
		});
		return convertView;
	}

	/**
	 * Refreshes rows without reloading images of rows still showing the same item; used after selection, delete and list changes.
	 */
	public void notifyExceptPicture() {
		// Clearing the flag lets rows keep their current images on this and later redraws until
		// notifyWithPicture is called.
		notifyPicture = false;
		notifyDataSetChanged();
	}

	/**
	 * Forces every row bound on the next redraw to rebuild its image URL. The flag stays set until
	 * a notifyExceptPicture call.
	 */
	public void notifyWithPicture() {
		notifyPicture = true;
		notifyDataSetChanged();
	}
	
	public void setGoodItemListener(GoodItemListener goodItemListener) {
		this.goodItemListener = goodItemListener;
	}

	GoodItemListener goodItemListener;

	/**
	 * update receives the checked items, deleteItem receives an item removed by its delete button,
	 * and checkChoose receives the whole list after a selection change.
	 */
	public interface GoodItemListener {
		void update(List<Goods> currentChoosedItem);

		void deleteItem(Goods goods);

		void checkChoose(List<Goods> shops);
	}

	/**
	 * Replaces the list and rebuilds the selection from the new items' isCheck flags, reusing the
	 * existing chooseItems list object.
	 */
	public void setItems(List shops) {
		if (chooseItems == null)
			 chooseItems = new ArrayList();
		else
			chooseItems.clear();
		this.shops = shops;
		for (Goods good : (List<Goods>) shops)
			if (good.isCheck)
				chooseItems.add(good);
		notifyExceptPicture();
	}

	public void showDeleteBtn(boolean isShow) {
		showDeleteBtns = isShow;
		notifyExceptPicture();
	}
	
	
	/**
	 * needUpdateData true also reloads row images; false keeps them.
	 */
	public void showDeleteBtn(boolean isShow ,boolean needUpdateData) {
		showDeleteBtns = isShow;
		if (needUpdateData){
			notifyWithPicture();
		}else{
			notifyExceptPicture();
		}
	}	

	/**
	 * Cached child views of one row; pis and boundGoods describe the image currently loaded into
	 * spotliveImageView.
	 */
	class ViewHolder {
		public CheckBox checkBox;
		public PostImageState pis;
		public Goods boundGoods;
		public RelativeLayout layout;
		public SpotliveImageView spotliveImageView;
		public TextView txt_title;
		public TextView txt_subTitle;
		public ControlNumberButton cnb;
		public TextView txt_price;
		public LinearLayout moneylayout;
		public AyButton delete;
		public ImageView imageView;
		public TextView tax;
	}
}
