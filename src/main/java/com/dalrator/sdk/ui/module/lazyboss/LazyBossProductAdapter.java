/*
 * Binds product entries from the base adapter's data list into list rows. Each row shows an image,
 * name, description, price, unit and an editable quantity field. Typed quantities are kept per row
 * position in editorValue, so recycled rows can restore them. Each non-empty entry becomes a Goods
 * added to the shared shopping cart, after which the cart listener is told. The mode setters
 * choose what a row tap opens and whether unit and quantity are shown; they take effect only on
 * the next getView.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsBasePrice;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsPricing;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.adapters.BaseProductAdapter;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品列表适配器
 */
public class LazyBossProductAdapter extends BaseProductAdapter {

    /**
     * Values for currentAction: showDetails makes a row tap open the product details, while
     * editDetails hands the product to LazyBossReleaseProductModule.editProduct and opens the next
     * screen through MousekeTools.
     */
    private static final int showDetails = 1;
    private static final int editDetails = 2;
    int currentAction = showDetails;

    LazyBossProductFragment.LazyBossShoppingCatListener catListener;

    @Override
    public void setShoppingCatListener(LazyBossProductFragment.LazyBossShoppingCatListener catListener) {
	this.catListener = catListener;
    }

    /**
     * Position of the row whose quantity field last got a touch-up, or -1 for none; getView gives
     * focus back to that row alone after each rebind.
     */
    Integer index = -1;
    /**
     * Keys are row positions boxed as Integer, matching the int lookups in getView; values are the
     * raw field text, with "" stored for an empty field.
     */
    public Map editorValue = new HashMap();
    private boolean showEditNum = true;

    public LazyBossProductAdapter(List giftList) {
	super(giftList);
	// The layout fields declared below are initialized before this constructor body runs, so
	// minIconP and iconWidth already hold their sizes here.
	minIconP.gravity = Gravity.CENTER;
	// Padding is a sixtieth of the screen width, e.g. 1080 px gives 18 px on every side of a row.
	layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
	numP = new LinearLayout.LayoutParams(iconWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
	init();
    }

    /**
     * 组件数据初始化
     * */
    private void init() {
	editorValue.clear();
    }

    /**
     * On a 1080 px screen the icon is 270 px wide and 216 px high (four fifths of its width), and
     * the quantity field is 135 px wide.
     */
    private int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
    private int minHeight = (iconWidth * 4) / 5;
    private LinearLayout.LayoutParams minIconP = new LinearLayout.LayoutParams(iconWidth, minHeight);
    private int layoutPad;
    private LinearLayout.LayoutParams numP;

    @Override
    public View getView(final int i, View view, final ViewGroup group) {
	ViewHolder holder = null;
	if (view == null) {
	    holder = new ViewHolder();
	    // Views, styling and listeners are set up only for a new row; recycled rows reuse them
	    // through the holder kept in the view's tag.
	    view = View.inflate(group.getContext(), A.Y("R.layout.lazy_boss_product_item"), null);
	    view.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);
	    holder.goodsIcon = (SpotliveImageView) view.findViewById(A.Y("R.id.lb_goods_icon"));
	    holder.goodsIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    holder.goodsName = (TextView) view.findViewById(A.Y("R.id.lb_goods_name"));
	    holder.goodsDesc = (TextView) view.findViewById(A.Y("R.id.lb_goods_desc"));
	    holder.goodsPrice = (TextView) view.findViewById(A.Y("R.id.lb_goods_price"));
	    holder.goodsDanwei = (TextView) view.findViewById(A.Y("R.id.lb_goods_danwei"));

	    holder.goodsNum = (EditText) view.findViewById(A.Y("R.id.lb_goods_num"));
	    holder.goodsNum.setBackgroundResource(A.Y("R.drawable.edit_cat_num_bg"));
	    holder.goodsNum.setGravity(Gravity.CENTER);

	    holder.goodsName.setSingleLine();
	    holder.goodsName.setEllipsize(TruncateAt.END);
	    holder.goodsDesc.setLines(2);
	    holder.goodsDesc.setEllipsize(TruncateAt.END);
	    holder.goodsIcon.setLayoutParams(minIconP);
	    holder.goodsNum.setLayoutParams(numP);

	    holder.goodsName.setTextSize(txtSize);
	    holder.goodsDesc.setTextSize(txtSize - 2);
	    holder.goodsPrice.setTextSize(txtSize - 1);
	    holder.goodsDanwei.setTextSize(txtSize - 2);
	    holder.goodsNum.setTextSize(txtSize - 2);

	    holder.goodsPrice.setTextColor(Palette.memberNote);
	    holder.goodsDesc.setTextColor(Color.GRAY);

	    // The position tag is rewritten on every bind, so the touch listener and the row's single
	    // MyTextWatcher always act on the position the row currently shows.
	    holder.goodsNum.setTag(i);
	    holder.goodsNum.setOnTouchListener(new View.OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {
		    if (event.getAction() == MotionEvent.ACTION_UP) {
			index = (Integer) view.getTag();
		    }
		    // Returning false lets the EditText handle the touch as usual, so it still takes focus
		    // and places the cursor.
		    return false;
		}
	    });
	    holder.goodsNum.addTextChangedListener(new MyTextWatcher(holder));
	    view.setTag(holder);
	} else {
	    holder = (ViewHolder) view.getTag();
	    holder.goodsNum.setTag(i);
	}
	final MerchantsProduct product = (MerchantsProduct) data.get(i);
	// setText fires the row's watcher, so restoring a non-empty value runs afterTextChanged again,
	// which re-adds that quantity to the cart and notifies the listener.
	String str = (String) editorValue.get(i);
	if (null != str) {
	    holder.goodsNum.setText(str);
	    holder.goodsNum.setSelection(holder.goodsNum.getText().length());
	} else {
	    holder.goodsNum.setText("");
	}

	if (showEditNum) {
	    holder.goodsDanwei.setVisibility(View.VISIBLE);
	    holder.goodsNum.setVisibility(View.VISIBLE);
	} else {
	    holder.goodsDanwei.setVisibility(View.GONE);
	    holder.goodsNum.setVisibility(View.GONE);
	}

	String danwei = "";
	try {
	    // Any exception along the inventory chain leaves the unit empty.
	    danwei = product.getInventory().getDefaultInventory().quantityUnit;
	} catch (Exception e) {

	}
	// The literal text "null" counts as no unit.
	if ("null".equals(danwei)) {
	    danwei = "";
	}
	if (danwei != null & !"".equals(danwei)) {
	    if (showEditNum) {
		holder.goodsDanwei.setVisibility(View.VISIBLE);
	    } else {
		holder.goodsDanwei.setVisibility(View.GONE);
	    }
	    holder.goodsDanwei.setText(danwei);
	} else {
	    // Without a unit the placeholder is made INVISIBLE rather than GONE, keeping its space in
	    // the row and overriding the visibility set from showEditNum above.
	    holder.goodsDanwei.setText("无");
	    holder.goodsDanwei.setVisibility(View.INVISIBLE);
	}

	String desc = product.getShortDescription();
	holder.goodsDesc.setText(desc);

	String productName = product.getName();
	holder.goodsName.setText(productName);

	String price = "";
	MerchantsPricing pricing = product.getPricing();
	MerchantsBasePrice defaultPrice = null;
	if (pricing != null) {
	    defaultPrice = pricing.getDefaultPrice();
	}
	// Price text is the RMB prefix plus the default price; missing pricing or a missing default
	// price shows "未设置" instead.
	if (null != defaultPrice)
	    price = ShoppingPeople.RMB + defaultPrice.price;
	else
	    price = "未设置";

	if (!price.equals("")) {
	    holder.goodsPrice.setVisibility(View.VISIBLE);
	    holder.goodsPrice.setText(price);
	}
	MerchantsImage url = product.getFirstImg();
	MerchantsImage.showPimgthumb(url, holder.goodsIcon);

	// Focus is cleared first so a recycled view doesn't keep focus from the position it showed
	// before.
	holder.goodsNum.clearFocus();
	if (index != -1 && index == i) {
	    holder.goodsNum.requestFocus();
	}

	// The listener is replaced on every bind so the captured product matches the current position;
	// AvoidDoubleClick gates repeated taps.
	view.setOnClickListener(new View.OnClickListener() {

	    public void onClick(View arg0) {
		if (AvoidDoubleClick.clickAble()) {
		    switch (currentAction) {
		    case showDetails:
			MerchantsProduct.showProductDetails(group.getContext(), product);
			break;
		    case editDetails:
			LazyBossReleaseProductModule.editProduct = product;
			MousekeTools.displayNextUi(null, null, 10107, "", null,
				SpotLiveEngine.userInfo, group.getContext());
			break;
		    }
		}
	    }

	});

	return view;
    }

    /**
     * Edit mode: row taps open the edit screen and the quantity field and unit are hidden.
     */
    @Override
    public void canEditProductDetails() {
	currentAction = editDetails;
	showEditNum = false;
    }

    @Override
    public void notifyDatas() {
	// Refreshes only when data has at least one item.
	if (null != data && data.size() != 0)
	    notifyDataSetChanged();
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

    /**
     * 文本改变监听器
     * */
    class MyTextWatcher implements TextWatcher {
	private ViewHolder mHolder;

	public MyTextWatcher(ViewHolder holder) {
	    mHolder = holder;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Stores the text under the row's current position. Non-empty text is parsed as an int, with
	 * an unparseable value leaving 0 (e.g. "12" gives 12, "abc" gives 0). The product is then
	 * converted to Goods with that quantity and passed to the shared cart before the listener
	 * runs. Clearing the field only records "" and leaves the cart as it is.
	 */
	public void afterTextChanged(Editable s) {
	    String str = "";
	    if (null == s) {
		str = "";
	    } else {
		str = s.toString();
		if (null == str || "".equals(str)) {
		    str = "";
		}
	    }

	    // Reading the tag at change time, not the holder's first position, keeps edits on the
	    // right product after the view is recycled.
	    int i = (Integer) mHolder.goodsNum.getTag();
	    editorValue.put(i, str);
	    if (!str.equals("")) {
		int q = 0;
		try {
		    q = Integer.parseInt(str);
		} catch (Exception e) {
		}
		Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods((MerchantsProduct) data.get(i),
			null);
		goods.setGoodsNum(q);
		ShoppingPeople.shoppingPeople.addFastGoodsToShoppingCart(goods);
		if (LazyBossProductAdapter.this.catListener != null) {
		    LazyBossProductAdapter.this.catListener.onUpdateCate();
		}
	    }

	}
    }

    /**
     * 组件绑定的 ViewHolder
     */
    class ViewHolder {
	/**
	 * Filled by MerchantsImage.showPimgthumb and sized by minIconP with center-crop scaling.
	 */
	SpotliveImageView goodsIcon;
	TextView goodsName; // 商品名称
	TextView goodsDesc; // 商品描述
	TextView goodsPrice; // 商品单价
	EditText goodsNum; // 购买数量
	TextView goodsDanwei;// 单位范围
    }
}
