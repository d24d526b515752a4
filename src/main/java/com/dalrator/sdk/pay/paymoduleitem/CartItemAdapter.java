/*
 * Shows the shopping cart as one row per booth, each row holding a nested product list with its
 * own GoodItemAdapter, a select-all checkbox, an edit/done toggle and a button that either checks
 * out or deletes the booth's goods. Rows come from
 * ShoppingPeople.shoppingPeople.initCartItemList(), and clickMap stores each position's mode,
 * which is reset to normal mode whenever the list is loaded. Callbacks from the nested adapter
 * keep the booth checkbox and the total, tax and postage labels in step. Emptying a booth or
 * deleting all its goods calls notifyCartItemAdapter, which reloads the rows, resets the modes,
 * redraws and then notifies the CheckAdapterListener.
 */
package com.dalrator.sdk.pay.paymoduleitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CartItemAdapter extends BaseAdapter {

    /**
     * Callback fired by check() once the cart rows have been loaded or reloaded.
     */
    public interface CheckAdapterListener {
	void onCheck();
    }

    private CheckAdapterListener checkAdapterListener;

    /**
     * Does nothing while no listener is set.
     */
    private void check() {
	if (checkAdapterListener != null) {
	    checkAdapterListener.onCheck();
	}
    }

    private List<CartItem> cartItems;
    /**
     * Maps a row position to a Boolean mode: true is normal checkout mode, false is edit mode with
     * delete buttons shown.
     */
    private Map clickMap;
    Context context;
    private int txtSize = DalratorConfSetting.window_title_txtsize - 3;
    private Drawable rightIcon;
    private LinearLayout.LayoutParams bottomP;

    /**
     * Unboxes the stored Boolean, so the position needs an entry, which initClickMap writes for
     * each index of the loaded list.
     */
    final boolean click2EditByPosition(int position) {
	return (Boolean) clickMap.get(position);
    }

    /**
     * Creates the map on first use, then puts true for indexes 0 to size-1, so every loaded row
     * starts in normal mode.
     */
    private void initClickMap(List<CartItem> cs) {
	int size = cs.size();
	if (clickMap == null) {
	    clickMap = new HashMap();
	}
	for (int i = 0; i < size; i++) {
	    clickMap.put(i, true);
	}
    }

    /**
     * Null or empty lists return false, so an empty booth shows unchecked; otherwise the result is
     * true only when every goods has isCheck set.
     */
    final boolean isSelectAll(List<Goods> items) {
	if (items == null || items.size() == 0) {
	    return false;
	}
	for (Goods goods : items) {
	    if (!goods.isCheck) {
		return false;
	    }
	}
	return true;
    }

    final void saveClick2EditWithPosition(int position, boolean isClick2Edit) {
	clickMap.put(position, isClick2Edit);
    }

    /**
     * Writes the same flag into each goods, then saves the whole cart through ShoppingPeople; a
     * null or empty list returns before saving.
     */
    final void selectAll(List<Goods> items, boolean selectAll) {
	if (items == null || items.size() == 0) {
	    return;
	}
	for (Goods goods : items) {
	    goods.isCheck = selectAll;
	}
	ShoppingPeople.saveShoppingCatContext2SharedP();
    }

    /**
     * The item list and clickMap are filled before any getView call can read them. The icon side
     * is screen width / 18 and the bottom bar height is width / 8, so 1080 px gives 60 px and 135
     * px.
     */
    public CartItemAdapter(Context c) {
	context = c;
	cartItems = ShoppingPeople.shoppingPeople.initCartItemList();
	initClickMap(cartItems);
	check();
	int rightSize = SpotliveTabBarRootActivity.getScreenWidth() / 18;
	rightIcon = MousekeTools.setDrawableSize(c, MousekeTools.getRightIconRes(), rightSize);
	int bottomHeight = SpotliveTabBarRootActivity.getScreenWidth() / 8;
	bottomP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bottomHeight);
    }

    @Override
    public int getCount() {
	return cartItems.size();
    }

    /**
     * Returns the position itself, not the CartItem.
     */
    @Override
    public Object getItem(int index) {
	return index;
    }

    /**
     * Stored as the row view's tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
	TextView boothName, heji, total, totalTax, post, boothEdit;
	AyButton paySoon;
	CheckBox boothCheckBox;
	AyListView productList;
	GoodItemAdapter itemAdapter;
    }

    @Override
    public long getItemId(int position) {
	return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
	final CartItem item = cartItems.get(position);
	final ViewHolder holder;
	if (convertView == null) {
	    holder = new ViewHolder();
	    convertView = View.inflate(context, A.Y("R.layout.cart_spitbybooth_item"), null);
	    holder.boothName = (TextView) convertView.findViewById(A.Y("R.id.cart_spit_item_booth_name"));
	    View bottomV = convertView.findViewById(A.Y("R.id.cart_spit_item_bottom"));
	    bottomV.setLayoutParams(bottomP);
	    holder.heji = (TextView) convertView.findViewById(A.Y("R.id.cart_spit_item_heji"));
	    holder.total = (TextView) convertView.findViewById(A.Y("R.id.cart_spit_item_total"));
	    holder.post = (TextView) convertView.findViewById(A.Y("R.id.cart_spit_item_post"));
	    holder.totalTax = (TextView) convertView.findViewById(A.Y("R.id.cart_spit_item_tax"));
	    holder.paySoon = (AyButton) convertView.findViewById(A.Y("R.id.cart_spit_item_paysoon"));
	    holder.boothCheckBox = (CheckBox) convertView.findViewById(A.Y("R.id.cart_spit_item_booth_checkBox"));
	    holder.boothEdit = (TextView) convertView.findViewById(A.Y("R.id.cart_spit_item_booth_edit"));
	    holder.productList = ((AyListView) convertView.findViewById(A.Y("R.id.cart_spit_item_booth_products")));

	    holder.total.setTextColor(Palette.sum);
	    holder.heji.setTextColor(Palette.mainText);
	    holder.post.setTextColor(Palette.mainText);
	    holder.totalTax.setTextColor(Palette.mainText);
	    holder.boothEdit.setTextColor(Palette.mainText);

	    convertView.setTag(holder);
	} else {
	    holder = (ViewHolder) convertView.getTag();
	}

	// A new nested adapter is built on every bind because a recycled view may have shown another
	// booth; the listener below captures this position's item and holder.
	holder.itemAdapter = new GoodItemAdapter(context, item.goodsList);
	holder.productList.setAdapter(holder.itemAdapter);
	holder.itemAdapter.setGoodItemListener(new GoodItemAdapter.GoodItemListener() {

	    @Override
	    public void checkChoose(List<Goods> goodsList) {
		// Takes the nested adapter's list as the booth's list, then updates the booth checkbox
		// from it.
		item.goodsList = goodsList;
		holder.boothCheckBox.setChecked(isSelectAll(item.goodsList));
	    }

	    @Override
	    public void deleteItem(Goods goods) {
		if (goods != null) {
		    // Once the booth's last goods is removed, the whole cart is reloaded so the empty
		    // booth row goes away.
		    item.goodsList.remove(goods);
		    if (item.goodsList.size() == 0) {
			notifyCartItemAdapter();
		    }
		}
	    }

	    @Override
	    public void update(List<Goods> goodsList) {
		// 计算价钱
		double price = ShoppingPeople.shoppingPeople.getPriceForShops(goodsList);
		price = MousekeTools.checkDouble(price);

		holder.total.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(price));

		double tax = ShoppingPeople.shoppingPeople.getGoodsTaxNeedToPay(goodsList);
		double freeTax = ShoppingPeople.shoppingPeople.getGoodListTax(goodsList);
		String textTaxBaoVisible = "";
		// With no tax to pay, a positive tax-free amount shows "(免税" + RMB + amount + ")", so
		// freeTax 12.5 yields "(免税" + RMB + "12.5)", and a zero amount hides the label; positive
		// tax shows "(含税" + RMB + tax + ")". Tax values are joined raw, not through getShowDouble.
		if (tax - 0 == 0) {
		    if (freeTax > 0) {
			holder.totalTax.setVisibility(View.VISIBLE);
			textTaxBaoVisible = "(免税" + ShoppingPeople.RMB + freeTax + ")";
		    } else {
			holder.totalTax.setVisibility(View.GONE);
		    }
		} else if (tax - 0 > 0) {
		    holder.totalTax.setVisibility(View.VISIBLE);
		    textTaxBaoVisible = "(含税" + ShoppingPeople.RMB + tax + ")";
		}
		holder.totalTax.setText(textTaxBaoVisible);

		// Positive postage shows the "邮费: " text; zero postage with goods shows the
		// "shop_cat_baoyou" resource text in brackets; an empty list hides the label.
		Double postPrice = ShoppingPeople.shoppingPeople.getPriceForPostage(goodsList);
		if (postPrice > 0) {
		    holder.post.setText("邮费: " + ShoppingPeople.RMB + MousekeTools.getShowDouble((double) postPrice));
		    holder.post.setVisibility(View.VISIBLE);
		    holder.post.setTextColor(Palette.mainText);
		} else {
		    if (goodsList.size() > 0) {
			holder.post.setText("(" + MousekeTools.getTextFromResId(context, "shop_cat_baoyou") + ")");
			holder.post.setVisibility(View.VISIBLE);
		    } else {
			holder.post.setVisibility(View.GONE);
		    }
		}
	    }
	});
	holder.boothName.setText(item.boothName);
	holder.boothName.setCompoundDrawables(null, null, rightIcon, null);

	holder.heji.setText("合计:");

	// Applies the stored mode on every bind, so a recycled view never keeps the labels of another
	// position.
	if (click2EditByPosition(position)) {
	    holder.boothEdit.setText("编辑");
	    holder.paySoon.setText("去结算");
	    holder.boothEdit.setTextColor(Palette.mainText);
	    if (holder.itemAdapter != null) {
		holder.itemAdapter.showDeleteBtn(false, true);
	    }

	} else {
	    holder.boothEdit.setText("完成");
	    holder.boothEdit.setTextColor(Palette.editRow);
	    holder.paySoon.setText("全删");
	    if (holder.itemAdapter != null) {
		holder.itemAdapter.showDeleteBtn(true, true);
	    }
	}

	holder.paySoon.setSpecialBtnNoYuanjiao(context, Palette.sum, Palette.chosenRowFill, Palette.white);
	holder.boothCheckBox.setChecked(isSelectAll(item.goodsList));
	// Clicking unchecks every goods if all are checked, otherwise checks them all, saves the cart,
	// and then hands the list back to the nested adapter so it redraws.
	holder.boothCheckBox.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
		boolean isSelectAll = isSelectAll(item.goodsList);
		selectAll(item.goodsList, !isSelectAll);
		holder.itemAdapter.setItems(item.goodsList);
	    }
	});

	// Flips this position's mode in clickMap and changes the row's labels in place without
	// redrawing the list; the mode lasts across rebinds until the next reload resets it.
	holder.boothEdit.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
		if (click2EditByPosition(position)) {
		    saveClick2EditWithPosition(position, false);
		    holder.boothEdit.setText("完成");
		    holder.boothEdit.setTextColor(Palette.editRow);
		    holder.itemAdapter.showDeleteBtn(true);
		    holder.paySoon.setText("全删");
		} else {
		    saveClick2EditWithPosition(position, true);
		    holder.boothEdit.setText("编辑");
		    holder.boothEdit.setTextColor(Palette.mainText);
		    holder.itemAdapter.showDeleteBtn(false);
		    holder.paySoon.setText("去结算");
		}
	    }
	});

	// In edit mode this deletes every goods of the booth from the cart and reloads. In normal mode
	// at least one chosen product is required, otherwise a dialog asks for one. The chosen goods
	// are added to the buy list, and screen 10033 opens directly when miniPay is null, or else
	// only when checkMoneyIsEnough accepts the getPriceForBuyShops total.
	holder.paySoon.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
		if (!click2EditByPosition(position)) {
		    ShoppingPeople.shoppingPeople.deleteGoodsListFromShoppingCart(item.goodsList);
		    notifyCartItemAdapter();
		} else {
		    List<Goods> shopsChoosed = holder.itemAdapter.getChooseItems();
		    if (shopsChoosed == null || shopsChoosed.size() == 0) {
			AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "shop_cat_choose_product_tishi"));
		    } else {
			ShoppingPeople.shoppingPeople.addShopsToBuyShops(shopsChoosed);
			if (PayModuleItem.miniPay == null) {
			    MousekeTools.displayNextUi(null, null, 10033, "", null, SpotLiveEngine.userInfo, context);
			} else {
			    double allPrice = ShoppingPeople.shoppingPeople.getPriceForBuyShops();
			    boolean isEnough = PayModuleItem.miniPay.checkMoneyIsEnough(context, allPrice);
			    if (isEnough) {
				MousekeTools.displayNextUi(null, null, 10033, "", null, SpotLiveEngine.userInfo, context);
			    }
			}
		    }
		}

	    }
	});

	return convertView;
    }

    /**
     * Reloads before resetting modes so clickMap has an entry for each new row, and redraws before
     * notifying the listener.
     */
    public void notifyCartItemAdapter() {
	cartItems = ShoppingPeople.shoppingPeople.initCartItemList();
	initClickMap(cartItems);
	notifyDataSetChanged();
	check();
    }

    public void setCheckAdapterListener(CheckAdapterListener checkAdapterListener) {
	this.checkAdapterListener = checkAdapterListener;
    }

}
