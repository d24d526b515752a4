/*
 * Binds product rows for a list: a thumbnail, name, description and sales count, plus either one
 * price or, for products whose inventory has exactly two attributes, two selectable options (dabao
 * and danjia) told apart by LazyBossReleaseProductModule.isLingshou. Per-position state lives in
 * map_hasAttr and map_select, keyed by list index and rebuilt whenever setProducts replaces the
 * data. Each row's ControlNumberButton reads its count from the shared ShoppingPeople cart. On
 * change it writes Goods for the current choice back to the cart, notifies catListener and syncs
 * through PayModule. currentAction and showEditNum decide whether the button shows and whether
 * tapping the product opens its details or the edit screen.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.PayModule;
import com.dalrator.sdk.pay.ShopNumPriceInterface;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsAttributes;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsInventory;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.adapters.BaseProductAdapter;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LazyBossAttrProductAdapter extends BaseProductAdapter {

	/**
	 * Maps a position (boxed Integer) to a select_* value, and every position starts at
	 * select_dabao; the map is created only by initMapSelect.
	 */
	Map map_select;
	/**
	 * Maps a position to a Boolean that is true only when the product's inventory has exactly two
	 * attributes, which switches its row to the two-option layout.
	 */
	Map map_hasAttr;

	/**
	 * These values are stored in map_select, though only dabao and danjia are ever put there;
	 * select_no_attr is passed straight to getGoods(int, int) for rows without two attributes.
	 */
	final int select_dabao = 1;
	final int select_danjia = 2;
	final int select_no_attr = 3;

	/**
	 * Action modes: in showDetails a tap on the product opens its page, while in editDetails it
	 * opens the edit screen and the number button is hidden.
	 */
	private final static int showDetails = 1;
	private final static int editDetails = 2;
	int currentAction = showDetails;

	private boolean showEditNum = true;

	LazyBossProductFragment.LazyBossShoppingCatListener catListener;

	int icon_select = A.Y("R.drawable.lazy_icon_select");
	int icon_unSelect = A.Y("R.drawable.lazy_icon_unselect");
	LinearLayout.LayoutParams product_icon_p;
	LinearLayout.LayoutParams choose_icon_p;

	public LazyBossAttrProductAdapter(List list) {
		super(list);
		// The thumbnail is a quarter of the screen width with a 5:4 ratio, e.g. 1080 px gives 270
		// x 216; the option icons are a twentieth of the width, 54 x 54.
		int productIconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		product_icon_p = new LinearLayout.LayoutParams(productIconWidth,
				productIconWidth * 4 / 5);
		int icon_w = SpotliveTabBarRootActivity.getScreenWidth() / 20;
		choose_icon_p = new LinearLayout.LayoutParams(icon_w, icon_w);

		map_hasAttr = new HashMap();
		// With null data, map_select stays null until setProducts supplies a list.
		if (data != null) {
			initMapSelect(data);
			initMapHasAttr(data);
		}
	}

	@Override
	public void setShoppingCatListener(LazyBossProductFragment.LazyBossShoppingCatListener catListener) {
		this.catListener = catListener;
	}

	private void initMapHasAttr(List list) {
		if (list != null) {
			int length = list.size();
			for (int i = 0; i < length; i++) {
				// Each position gets false first so that every index has an entry; getView unboxes
				// map_hasAttr.get(i), and a missing key would throw there.
				Boolean boolean1 = false;
				map_hasAttr.put(i, boolean1);
				MerchantsInventory mi = ((MerchantsProduct) list.get(i))
						.getInventory();
				if (mi != null) {
					List attrs = mi.getAttributesList();
					if (attrs != null && attrs.size() == 2) {
						boolean1 = true;
						map_hasAttr.put(i, boolean1);
					}
				}
			}
		}
	}

	private void initMapSelect(List list) {
		map_select = new HashMap();
		if (list == null || list.size() == 0)
			return;
		int length = list.size();
		for (int i = 0; i < length; i++)
			map_select.put(i, select_dabao);

	}

	@Override
	public void notifyDatas() {
		// Skips the refresh while no list has been set.
		if (data == null)
			return;
		notifyDataSetChanged();
	}

	// 查找购物车内数量
	private int getNumInCat(Goods goods) {
		// Matches on both pid and valueSetId and returns the quantity of the first match, or 0
		// when the cart is empty or nothing matches.
		List<Goods> shoppingCat = ShoppingPeople.shoppingPeople.getShops();
		if (shoppingCat.size() == 0)
			return 0;
		Iterator iter = shoppingCat.iterator();
		while (iter.hasNext()) {
			Goods good = (Goods) iter.next();
			if (good.getPid() == goods.getPid()
					&& good.getValueSetId() == goods.getValueSetId()) {
				return (int) good.getGoodsNum();
			}
		}
		return 0;
	}

	class ViewHolder {
		LinearLayout productMainInfoLayout;
		SpotliveImageView product_icon;
		TextView product_name;
		TextView product_price;

		LinearLayout attrLayout;
		LinearLayout dabaoLayout;
		SpotliveImageView dabao_icon;
		TextView dabao_title;
		TextView dabao_price;
		TextView dabao_danwei;
		LinearLayout danjiaLayout;
		SpotliveImageView danjia_icon;
		TextView danjia_title;
		TextView danjia_price;
		TextView danjia_danwei;
		ControlNumberButton numberButton;
		TextView product_desc;
		TextView product_sales;
	}

	@Override
	public void canEditProductDetails() {
		// Edit mode hides the number button whatever showEditNum says; all three mode setters only
		// change fields, which getView reads when rows are next bound.
		currentAction = editDetails;
		showEditNum = false;
	}

	@Override
	public void showProductDetailsAndHideEditNum() {
		currentAction = showDetails;
		showEditNum = false;
	}

	@Override
	public void showProductDetailsAndShowEditNum() {
		currentAction = showDetails;
		showEditNum = true;
	}

	final void updateSelect(ViewHolder holder, int i) {
		// Only select_dabao and select_danjia change the icons; afterwards the button shows the
		// cart quantity and the inventory cap of the Goods for the current choice.
		int select = (Integer) map_select.get(i);
		switch (select) {
		case select_dabao:
			holder.dabao_icon.setImageResource(icon_select);
			holder.danjia_icon.setImageResource(icon_unSelect);
			break;
		case select_danjia:
			holder.dabao_icon.setImageResource(icon_unSelect);
			holder.danjia_icon.setImageResource(icon_select);
			break;
		default:
			break;
		}
		Goods goods = getGoods(i);
		holder.numberButton.setCount(getNumInCat(goods));
		holder.numberButton.setMaxNumber(goods.getGoodsInventory());
	}

	// 整件 比例商品
	final Goods getGoods(int i) {
		Goods goods = null;
		// flag marks a two-attribute product: for one, goods becomes the last attribute matching
		// the stored choice by isLingshou, or null if none matches, while any other product gets
		// attribute-less Goods.
		boolean flag = false;
		int select = (Integer) map_select.get(i);
		final MerchantsProduct product = (MerchantsProduct) data.get(i);
		final MerchantsInventory inventory = product.getInventory();
		if (inventory != null) {
			final List attrs = inventory.getAttributesList();
			if (attrs != null) {
				int size = attrs.size();
				if (size == 2) {
					flag = true;
					for (int j = 0; j < size; j++) {
						MerchantsAttributes attr = (MerchantsAttributes) attrs
								.get(j);
						switch (select) {
						case select_dabao:
							if (!LazyBossReleaseProductModule.isLingshou(attr))
								goods = MerchantsGoodsDetailsModule
										.getGoodsFromMerchantsGoods(product,
												attr);
							break;

						case select_danjia:
							if (LazyBossReleaseProductModule.isLingshou(attr))
								goods = MerchantsGoodsDetailsModule
										.getGoodsFromMerchantsGoods(product,
												attr);
							break;
						default:
							break;
						}
					}
				}

			}
		}
		if (!flag)
			goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(
					product, null);
		return goods;
	}

	// 整件 比例商品
	private Goods getGoods(int i, int select) {
		// Unlike getGoods(int), the choice is given by the caller, and attribute-less Goods is
		// built only for select_no_attr; e.g. select_dabao on a product without two attributes
		// returns null, so getView passes dabao or danjia only for rows whose map_hasAttr is true.
		Goods goods = null;
		final MerchantsProduct product = (MerchantsProduct) data.get(i);
		final MerchantsInventory inventory = product.getInventory();
		if (inventory != null) {
			final List attrs = inventory.getAttributesList();
			if (attrs != null) {
				int size = attrs.size();
				if (size == 2) {
					for (int j = 0; j < size; j++) {
						MerchantsAttributes attr = (MerchantsAttributes) attrs
								.get(j);
						switch (select) {
						case select_dabao:
							if (!LazyBossReleaseProductModule.isLingshou(attr))
								goods = MerchantsGoodsDetailsModule
										.getGoodsFromMerchantsGoods(product,
												attr);
							break;

						case select_danjia:
							if (LazyBossReleaseProductModule.isLingshou(attr))
								goods = MerchantsGoodsDetailsModule
										.getGoodsFromMerchantsGoods(product,
												attr);
							break;
						default:
							break;
						}
					}

				}

			}
		}
		if (select == select_no_attr)
			goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(
					product, null);
		return goods;
	}

	@Override
	public View getView(final int i, View view, final ViewGroup group) {
		final ViewHolder holder;
		// Child views are inflated and looked up once per row view; recycled rows reuse the holder
		// stored in the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = View
					.inflate(group.getContext(),
							A.Y("R.layout.lazy_boss_attr_product_item"), null);
			holder.product_icon = (SpotliveImageView) view.findViewById(A.Y("R.id.lb_attr_goods_icon"));
			holder.product_name = (TextView) view
					.findViewById(A.Y("R.id.lb_attr_goods_name"));
			holder.product_price = (TextView) view
					.findViewById(A.Y("R.id.lb_attr_goods_price"));
			holder.product_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.productMainInfoLayout = (LinearLayout) view
					.findViewById(A.Y("R.id.lb_attr_goods_txtlayout"));

			holder.attrLayout = (LinearLayout) view
					.findViewById(A.Y("R.id.lb_attr_layout"));
			holder.dabaoLayout = (LinearLayout) view
					.findViewById(A.Y("R.id.lb_attr_dabao_layout"));
			holder.danjiaLayout = (LinearLayout) view
					.findViewById(A.Y("R.id.lb_attr_danjia_layout"));

			holder.dabao_icon = (SpotliveImageView) view
					.findViewById(A.Y("R.id.lb_attr_goods_dabao_icon"));
			holder.dabao_title = (TextView) view
					.findViewById(A.Y("R.id.lb_attr_goods_dabao_title"));
			holder.dabao_price = (TextView) view
					.findViewById(A.Y("R.id.lb_attr_goods_dabao_price"));
			holder.dabao_danwei = (TextView) view
					.findViewById(A.Y("R.id.lb_attr_goods_dabao_danwei"));

			holder.danjia_icon = (SpotliveImageView) view
					.findViewById(A.Y("R.id.lb_attr_goods_danjia_icon"));
			holder.danjia_title = (TextView) view
					.findViewById(A.Y("R.id.lb_attr_goods_danjia_title"));
			holder.danjia_price = (TextView) view
					.findViewById(A.Y("R.id.lb_attr_goods_danjia_price"));
			holder.danjia_danwei = (TextView) view
					.findViewById(A.Y("R.id.lb_attr_goods_danjia_danwei"));

			holder.numberButton = (ControlNumberButton) view
					.findViewById(A.Y("R.id.lb_attr_goods_add"));
			holder.product_desc = (TextView) view
					.findViewById(A.Y("R.id.lb_attr_goods_desc"));
			holder.product_sales = (TextView) view
					.findViewById(A.Y("R.id.lb_attr_goods_sales_volume"));

			holder.product_icon.setLayoutParams(product_icon_p);
			holder.dabao_icon.setLayoutParams(choose_icon_p);
			holder.danjia_icon.setLayoutParams(choose_icon_p);

			holder.product_name.setTextColor(Color.BLACK);
			holder.product_price.setTextColor(Palette.price);
			holder.dabao_title.setTextColor(Palette.secondText);
			holder.dabao_price.setTextColor(Palette.price);
			holder.dabao_danwei.setTextColor(Palette.secondText);
			holder.danjia_title.setTextColor(Palette.secondText);
			holder.danjia_price.setTextColor(Palette.price);
			holder.danjia_danwei.setTextColor(Palette.secondText);
			holder.product_desc.setTextColor(Palette.secondText);
			holder.product_sales.setTextColor(Palette.secondText);

			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();
		// Visibility is set on every bind, so a change of action mode also reaches recycled
		// rows.
		switch (currentAction) {
		case showDetails:
			holder.numberButton.setVisibility(showEditNum ? View.VISIBLE : View.GONE);
			break;

		case editDetails:
			holder.numberButton.setVisibility(View.GONE);
			break;
		}
		final MerchantsProduct product = (MerchantsProduct) data.get(i);
		holder.product_name.setText(product.getName());
		holder.product_desc.setText(product.getShortDescription());
		holder.product_sales
				.setText("销量" + " " + product.getTotalMainSold() + "");
		MerchantsImage.showPimgthumb(product.getFirstImg(), holder.product_icon);
		String defaultKey = "";
		// Any failure while reading the default unit, such as a missing inventory, leaves the
		// price without a unit suffix.
		try {
			defaultKey = product.getInventory().getDefaultInventory().quantityUnit;
		} catch (Exception e1) {
			defaultKey = "";
		}
		//标清单位
		if(defaultKey.equals("null")){
			// The literal text "null" coming from the data is shown as 未定.
			defaultKey = "未定";
		}
		// Two-attribute rows hide the single price and show both options with their own prices;
		// their number button follows the selected option through updateSelect.
		if (map_hasAttr != null && (Boolean) map_hasAttr.get(i)) {
			holder.product_price.setVisibility(View.GONE);
			holder.attrLayout.setVisibility(View.VISIBLE);
			updateSelect(holder, i);
			// Listeners are set again on every bind because they capture i, holder and product; a
			// recycled row would otherwise act on its previous position.
			holder.dabaoLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					map_select.put(i, select_dabao);
					updateSelect(holder, i);
				}
			});
			holder.danjiaLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					map_select.put(i, select_danjia);
					updateSelect(holder, i);
				}
			});

			// update text
			Goods goods = getGoods(i, select_dabao);
			holder.dabao_title.setText("整件:");
			// The first option's price always ends in /件, whatever the inventory unit.
			holder.dabao_price.setText(ShoppingPeople.RMB + goods.getGoodsPrice() + "/件");

			goods = getGoods(i, select_danjia);
			holder.danjia_title.setText("零拣:");
			// The slash is added once per bind, so unit kg gives RMB + price + "/kg", and with no
			// unit the price stands alone.
			if(!defaultKey.equals("")){
				defaultKey = "/" + defaultKey;
			}
			holder.danjia_price.setText(ShoppingPeople.RMB + goods.getGoodsPrice()+defaultKey );


		} else {
			holder.attrLayout.setVisibility(View.GONE);
			holder.product_price.setVisibility(View.VISIBLE);
			// Rows without two attributes set the count and cap here, since updateSelect is not
			// called for them.
			Goods goods = getGoods(i, select_no_attr);
			holder.numberButton.setCount(getNumInCat(goods));
			holder.numberButton.setMaxNumber(goods.getGoodsInventory());
			if(!defaultKey.equals("")){
				defaultKey = "/" + defaultKey;
			}
			holder.product_price.setText(ShoppingPeople.RMB + goods.getGoodsPrice() + defaultKey);
		}

		holder.numberButton.setPriceListener(new ShopNumPriceInterface() {
			@Override
			public void setAllTotalPrice() {
			}

			@Override
			public void setItemTotalPrice() {
				// Goods is rebuilt from the row's choice at the moment of the change, so switching
				// options after binding takes effect.
				Goods newGoods = getGoods(i);
				newGoods.setGoodsNum(holder.numberButton.getCount());

				// The shared cart is updated first, then the listener is told, then the same Goods
				// is synced through PayModule.
				ShoppingPeople.shoppingPeople.addFastGoodsToShoppingCart(newGoods);
				if (catListener != null)
					catListener.onUpdateCate();
				PayModule.syncSingleGoods(group.getContext(), newGoods);
			}
		});

		holder.productMainInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					switch (currentAction) {
					case showDetails:

						MerchantsProduct.showProductDetails(group.getContext(),
								product);
						break;

					case editDetails:
						// The product is handed to the edit screen through the static editProduct
						// field, and the next screen gets a JSON object mapping operationTag to
						// edit.
						LazyBossReleaseProductModule.editProduct = (MerchantsProduct) data
								.get(i);
						MousekeTools.displayNextUi(group.getContext(), null, null, 10107, "", null,
								new JSONObject(Collections.singletonMap(LazyBossReleaseProductModule.operationTag, LazyBossReleaseProductModule.edit)));
						break;
					}
				}
			}
		});
		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows are never clickable as list items; taps are handled by the listeners set on the
		// inner views in getView.
		return false;
	}

	@Override
	public void setProducts(List products) {
		super.setProducts(products);
		// Positions may now refer to different products, so both maps are rebuilt and every choice
		// goes back to select_dabao.
		initMapSelect(products);
		initMapHasAttr(products);
	}

}
