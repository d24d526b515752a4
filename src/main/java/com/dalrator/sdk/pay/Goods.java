/*
 * One cart line, built from a product and an optional variant. pid and parentId both take the
 * product id, and the price starts as the product's formatted sell price. Each variant attribute
 * either replaces that price, when its type is "60", or is added to attrJsonStr under its name.
 * needSync compares lastSyncTime, in seconds, against syncSeconds.
 */
package com.dalrator.sdk.pay;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsAttribute;
import com.dalrator.sdk.tools.merchants.MerchantsAttributes;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.sape.SapeCustomProduct;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of the cart: a product (or one variant of it), its price and the number bought.
 */
public class Goods {

	/**
	 * Seconds a cart line's price stays fresh before PayModule.syncSingleGoods asks again.
	 */
	private static final long syncSeconds = 60;

	/**
	 * New lines start checked.
	 */
	public boolean isCheck = true;
	public boolean hasupdate;
	/**
	 * Held in seconds since the epoch. At 0, needSync returns true at once.
	 */
	public long lastSyncTime;

	long pid;
	long parentId;
	/**
	 * Stays -1 when the line has no variant.
	 */
	int valueSetId = -1;
	String goodsName;
	String goodsPrice;
	int goodsNum = 1;
	String serviceTag;
	int goodsInventory;
	String goodsImageId;
	/**
	 * Starts as "0" until something sets it.
	 */
	String modifyTime = "0";
	String boothId;
	String boothName;
	JSONObject attrJsonStr;
	double taxRate;
	SapeCustomProduct sapeCustomProduct;

	/**
	 * Leaves every field at its default for code in this package to fill in.
	 */
	Goods() {
	}

	public Goods(MerchantsProduct product, MerchantsAttributes valueSet) {
		pid = product.getId();
		// Takes the same product id as pid in this constructor.
		parentId = product.getId();
		goodsName = product.getName();
		goodsPrice = MousekeTools.getShowDouble(product.getSellPrice());
		MerchantsImage img = product.getFirstImg();
		goodsImageId = img == null ? null : img.id;
		boothId = String.valueOf(product.getCloudBoothId());
		boothName = product.getBoothName();
		taxRate = product.getTaxRate();
		// Stays 0 when the product has no inventory.
		if (product.getInventory() != null)
			goodsInventory = product.getInventory().getQuantity();
		if (valueSet != null) {
			valueSetId = valueSet.getValueSetId();
			attrJsonStr = new JSONObject();
			for (Object o : valueSet.getAttributeList()) {
				MerchantsAttribute attribute = (MerchantsAttribute) o;
				// For example, attributes {type "60", value "12.50"} and {name "color", value
				// "red"} give goodsPrice "12.50" and attrJsonStr {"color":"red"}.
				if ("60".equals(attribute.type))
					goodsPrice = attribute.value;
				else
					try {
						// A later attribute with the same name overwrites the earlier one. A
						// JSONException is swallowed.
						attrJsonStr.put(attribute.name, attribute.value);
					} catch (JSONException e) {
					}
			}
		}
	}

	/**
	 * Goods that name no product are shown by their own picture id, not a product thumbnail.
	 */
	public static boolean isBoxGoods(Goods goods) {
		// True for a pid of 0 or less, which includes lines made with the no-argument constructor.
		return goods.pid <= 0;
	}

	public static void showPimgthumb(Goods goods, SpotliveImageView view) {
		MerchantsImage.showPimgthumb(goods.goodsImageId, view);
	}

	public boolean needSync() {
		// For example, with lastSyncTime 1000, a current time of 1059 s gives 59, which is under
		// 60, so false. A time of 1060 s gives true.
		return System.currentTimeMillis() / 1000 - lastSyncTime >= syncSeconds;
	}

	public long getPid() {
		return pid;
	}

	public long getParentId() {
		return parentId;
	}

	public int getValueSetId() {
		return valueSetId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public int getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(float goodsNum) {
		// The cast truncates toward zero, so 2.9 becomes 2.
		setGoodsNum((int) goodsNum);
	}

	public SapeCustomProduct getSapeCustomProduct() {
		return sapeCustomProduct;
	}

	public void setSapeCustomProduct(SapeCustomProduct sapeCustomProduct) {
		this.sapeCustomProduct = sapeCustomProduct;
	}

	public void setGoodsNum(int goodsNum) {
		this.goodsNum = goodsNum;
	}

	/**
	 * Marks a good that needs no receiving address (a service).
	 */
	public void setServiceTag(String serviceTag) {
		this.serviceTag = serviceTag;
	}

	public int getGoodsInventory() {
		return goodsInventory;
	}

	public String getGoodsImageId() {
		return goodsImageId;
	}

	/**
	 * Returns the image id itself, the same value as getGoodsImageId.
	 */
	public String getHasImage() {
		return goodsImageId;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public JSONObject getAttrJsonStr() {
		return attrJsonStr;
	}
}
