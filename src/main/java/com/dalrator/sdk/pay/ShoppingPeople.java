package com.dalrator.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.alipay.Fiap;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.paymoduleitem.CartItem;
import com.dalrator.sdk.pay.paymoduleitem.MiniPay;
import com.dalrator.sdk.pay.paymoduleitem.PayModuleItem;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shopper's cart.
 */
public class ShoppingPeople {

	public static final String RMB = "¥";

	public static ShoppingPeople shoppingPeople = new ShoppingPeople();

	/**
	 * Goods of one order whose taxes come to no more than this are let through without tax.
	 */
	private static final double taxFreeLimit = 50;
	private static final String cartKey = "shopping_cat", addressKey = "shopping_addresses";

	private final List shops = new ArrayList();
	private final List buyShops = new ArrayList();
	private SharedPreferences loadedFrom;

	/**
	 * The goods in the cart, as the app's settings keep them.
	 */
	public List getShops() {
		SharedPreferences prefs = SpotLiveEngine.userInfo;
		if (prefs != null && prefs != loadedFrom) {
			loadedFrom = prefs;
			shops.clear();
			buyShops.clear();
			try {
				JSONArray array = new JSONArray(prefs.getString(cartKey, "[]"));
				for (int i = 0; i < array.length(); i++)
					shops.add(readGoods(array.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return shops;
	}

	public static void saveShoppingCatContext2SharedP() {
		JSONArray array = new JSONArray();
		for (Object o : shoppingPeople.getShops())
			array.put(writeGoods((Goods) o));
		if (SpotLiveEngine.userInfo != null)
			SpotLiveEngine.userInfo.edit().putString(cartKey, array.toString()).commit();
	}

	/**
	 * The same product (and variant) already in the cart gets the new number added to it.
	 */
	public void addGoodsToShoppingCart(Goods goods) {
		for (Object o : getShops()) {
			Goods g = (Goods) o;
			if (g.pid == goods.pid && g.valueSetId == goods.valueSetId) {
				g.setGoodsNum(g.goodsNum + goods.goodsNum);
				saveShoppingCatContext2SharedP();
				return;
			}
		}
		shops.add(goods);
		saveShoppingCatContext2SharedP();
	}

	/**
	 * Sets the number of the product (and variant) in the cart to the goods' number, as a number
	 * button on a product row does; none takes it out.
	 */
	public void addFastGoodsToShoppingCart(Goods goods) {
		for (Object o : getShops()) {
			Goods g = (Goods) o;
			if (g.pid == goods.pid && g.valueSetId == goods.valueSetId) {
				if (goods.goodsNum > 0)
					g.setGoodsNum(goods.goodsNum);
				else
					shops.remove(g);
				saveShoppingCatContext2SharedP();
				return;
			}
		}
		if (goods.goodsNum > 0)
			shops.add(goods);
		saveShoppingCatContext2SharedP();
	}

	public void deleteGoodsListFromShoppingCart(List goodsList) {
		getShops().removeAll(new ArrayList(goodsList));
		saveShoppingCatContext2SharedP();
	}

	/**
	 * The cart split by booth, in the order the booths were first put in.
	 */
	public List<CartItem> initCartItemList() {
		return byBooth(getShops());
	}

	private static List<CartItem> byBooth(List goods) {
		Map<String, CartItem> byBooth = new LinkedHashMap<String, CartItem>();
		for (Object o : goods) {
			Goods g = (Goods) o;
			CartItem item = byBooth.get(g.boothId);
			if (item == null) {
				item = new CartItem();
				item.boothId = g.boothId;
				item.boothName = g.boothName;
				byBooth.put(g.boothId, item);
			}
			item.goodsList.add(g);
		}
		return new ArrayList<CartItem>(byBooth.values());
	}

	/**
	 * The goods going to the order confirm screen; the same list object stays in use.
	 */
	public List getBuyShops() {
		return buyShops;
	}

	public void addShopsToBuyShops(List goodsList) {
		buyShops.clear();
		buyShops.addAll(goodsList);
	}

	public void addSingleShopToBuyShops(Goods goods) {
		buyShops.clear();
		buyShops.add(goods);
	}

	public interface PaySuccessListener {
		void onPaySuccess();

		void onPayFailed();

		void onPayCancel();
	}

	/**
	 * Orders the goods being bought at once, without the confirm screen, to the saved address when
	 * there is one, and pays the order's total, as the server computed it, by Alipay.
	 */
	public void payForNewProducts(final Context context, final PaySuccessListener listener) {
		final List goodsList = new ArrayList(buyShops);
		OrderSubmitItem order = MakeProductOrderTask.getOrderSubmitItem(goodsList, null);
		order.setPaymentMode(Integer.parseInt(PayModuleItem.payCode_alipay));
		AddressInfo info = getAddressInfoFromShared();
		if (info != null) {
			SuyunSingleAddressInfo address = new SuyunSingleAddressInfo();
			address.lastname = info.username;
			address.street = info.address;
			address.phone = info.phone;
			List addresses = new ArrayList();
			addresses.add(address);
			order.setAddresses(addresses);
		}
		SuyunSubmitTask task = new SuyunSubmitTask(context, order);
		task.setRequestUrl(DalratorConfSetting.CR_New_Goods_OrderNumber_Zhifubao);
		task.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {
			@Override
			public void onSuccess(String response, double total) {
				put2HasBuyShopsList();
				String orderNumber = "";
				try {
					orderNumber = new JSONObject(response).optString("orderNumber");
				} catch (JSONException e) {
				}
				if (orderNumber.length() == 0) {
					listener.onPayFailed();
					return;
				}
				StringBuilder names = new StringBuilder();
				for (Object o : goodsList)
					names.append(((Goods) o).getGoodsName()).append(" ");
				Fiap fiap = new Fiap((Activity) context, orderNumber, names.toString(), true);
				fiap.setAlipayListener(new Fiap.AlipayListener() {
					@Override
					public void onSuccess() {
						listener.onPaySuccess();
					}

					@Override
					public void onFailed() {
						listener.onPayFailed();
					}

					@Override
					public void onCancel() {
						listener.onPayCancel();
					}
				});
				fiap.android_pay(total);
			}

			@Override
			public void onFailed() {
				listener.onPayFailed();
			}
		});
		task.execute();
	}

	/**
	 * After an order was placed its goods leave the cart and the list being bought.
	 */
	public void put2HasBuyShopsList() {
		getShops().removeAll(buyShops);
		buyShops.clear();
		saveShoppingCatContext2SharedP();
	}

	public double getPriceForShops(List goodsList) {
		double price = 0;
		for (Object o : goodsList) {
			Goods g = (Goods) o;
			price = DoubleOperationUtil.add(price, DoubleOperationUtil.mul(MousekeTools.atod(g.goodsPrice), g.goodsNum));
		}
		return price;
	}

	public Double getPriceForBuyShops() {
		return getPriceForShops(buyShops);
	}

	/**
	 * Postage of one booth's goods under the tenant's postage rules.
	 */
	public Double getPriceForPostage(List goodsList) {
		PostRules rules = PostRules.initPostRules();
		if (rules == null || goodsList.size() == 0)
			return 0d;
		double amount = getPriceForShops(goodsList);
		double bedrock = Math.max(0, rules.getBedrock());
		switch (rules.getType_Int()) {
		case PostRules.type_total:
			return bedrock;
		case PostRules.type_bedrock_free:
			return amount >= rules.getCriticalAmount_bedrock_free() ? 0 : bedrock;
		case PostRules.type_maximum_free:
			return amount >= rules.getCriticalAmount_maximum_free() ? 0 : bedrock;
		default:
			return 0d;
		}
	}

	/**
	 * Each booth ships its own goods, so the postage of an order is the sum over its booths.
	 */
	public double getTotalMoneyForPostageOfBuyShops() {
		return getTotalMoneyForPostage(buyShops);
	}

	public double getTotalMoneyForPostage(List goodsList) {
		double postage = 0;
		for (CartItem booth : byBooth(goodsList))
			postage = DoubleOperationUtil.add(postage, getPriceForPostage(booth.goodsList));
		return postage;
	}

	public double getSingleGoodsTax(Goods goods) {
		return DoubleOperationUtil.mul(DoubleOperationUtil.mul(MousekeTools.atod(goods.goodsPrice), goods.goodsNum), goods.taxRate);
	}

	public double getGoodListTax(List goodsList) {
		double tax = 0;
		for (Object o : goodsList)
			tax = DoubleOperationUtil.add(tax, getSingleGoodsTax((Goods) o));
		return tax;
	}

	/**
	 * The tax of the goods, or none when it stays within the tax-free limit.
	 */
	public double getGoodsTaxNeedToPay(List goodsList) {
		double tax = getGoodListTax(goodsList);
		return tax > taxFreeLimit ? tax : 0;
	}

	/**
	 * The variant's attributes as "name:value" words.
	 */
	public String getAttrText(Goods goods) {
		StringBuilder sb = new StringBuilder();
		if (goods.attrJsonStr != null)
			for (Iterator keys = goods.attrJsonStr.keys(); keys.hasNext();) {
				String key = (String) keys.next();
				sb.append(sb.length() > 0 ? " " : "").append(key).append(":").append(goods.attrJsonStr.optString(key));
			}
		return sb.toString();
	}

	/**
	 * Tells the result of a placed order: mode 1 a cash order, mode 2 a paid one.
	 */
	public void showPayCallBackModule(int mode, double total, String orderNumber) {
		Activity activity = ActivityReference.getActivityReference().get();
		if (activity == null)
			return;
		Context context = activity.getApplicationContext();
		String result = MousekeTools.getTextFromResId(context, mode == 2 ? "pay_success" : "order_success");
		Toast.makeText(context, result + " " + orderNumber + " " + RMB + MousekeTools.getShowDouble(total),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * The saved receiving addresses.
	 */
	public List getAddressInfosFromSharedP() {
		List addresses = new ArrayList();
		if (SpotLiveEngine.userInfo == null)
			return addresses;
		try {
			JSONArray array = new JSONArray(SpotLiveEngine.userInfo.getString(addressKey, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				AddressInfo info = new AddressInfo();
				info.username = o.optString("username");
				info.phone = o.optString("phone");
				info.address = o.optString("address");
				info.buyerIDNumber = o.optString("buyerIDNumber");
				info.defaultAddress = o.optBoolean("defaultAddress");
				addresses.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return addresses;
	}

	public void saveAddressList2SharedP(List addresses) {
		JSONArray array = new JSONArray();
		try {
			for (Object o : addresses) {
				AddressInfo info = (AddressInfo) o;
				JSONObject json = new JSONObject();
				json.put("username", info.username);
				json.put("phone", info.phone);
				json.put("address", info.address);
				json.put("buyerIDNumber", info.buyerIDNumber);
				json.put("defaultAddress", info.defaultAddress);
				array.put(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (SpotLiveEngine.userInfo != null)
			SpotLiveEngine.userInfo.edit().putString(addressKey, array.toString()).commit();
	}

	/**
	 * The default address, else the first one; null when none is saved.
	 */
	public AddressInfo getAddressInfoFromShared() {
		List addresses = getAddressInfosFromSharedP();
		for (Object o : addresses)
			if (((AddressInfo) o).defaultAddress)
				return (AddressInfo) o;
		return addresses.isEmpty() ? null : (AddressInfo) addresses.get(0);
	}

	/**
	 * Takes the tenant's pay settings from its app settings: the order form and its bottom
	 * items, the postage rules, the buying permission and the least order amount.
	 */
	public static void readPaySettings(String appSettings) {
		try {
			JSONObject o = new JSONObject(appSettings);
			PayModuleItem.orderSubmitJson = o.optJSONObject("orderSubmit");
			PostRules.postageRules = o.has("postageRules") ? o.getJSONObject("postageRules").toString() : null;
			PayModule.buyingPermission = o.has("buyingPermission") ? o.getJSONObject("buyingPermission").toString() : null;
			PayModuleItem.miniPay = null;
			if (o.has("miniPay")) {
				PayModuleItem.miniPay = new MiniPay();
				PayModuleItem.miniPay.miniMoney = o.getJSONObject("miniPay").optInt("miniMoney");
				PayModuleItem.miniPay.message = o.getJSONObject("miniPay").optString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static JSONObject writeGoods(Goods g) {
		JSONObject o = new JSONObject();
		try {
			o.put("pid", g.pid).put("parentId", g.parentId).put("valueSetId", g.valueSetId).put("name", g.goodsName)
					.put("price", g.goodsPrice).put("num", g.goodsNum).put("inventory", g.goodsInventory)
					.put("imageId", g.goodsImageId).put("modifyTime", g.modifyTime).put("boothId", g.boothId)
					.put("boothName", g.boothName).put("attrs", g.attrJsonStr).put("taxRate", g.taxRate)
					.put("check", g.isCheck).put("lastSyncTime", g.lastSyncTime).put("serviceTag", g.serviceTag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}

	private static Goods readGoods(JSONObject o) {
		Goods g = new Goods();
		g.pid = o.optLong("pid");
		g.parentId = o.optLong("parentId");
		g.valueSetId = o.optInt("valueSetId", -1);
		g.goodsName = o.optString("name");
		g.goodsPrice = o.optString("price");
		g.goodsNum = o.optInt("num", 1);
		g.goodsInventory = o.optInt("inventory");
		g.goodsImageId = o.optString("imageId", null);
		g.modifyTime = o.optString("modifyTime", "0");
		g.boothId = o.optString("boothId");
		g.boothName = o.optString("boothName");
		g.attrJsonStr = o.optJSONObject("attrs");
		g.taxRate = o.optDouble("taxRate", 0);
		g.isCheck = o.optBoolean("check", true);
		g.lastSyncTime = o.optLong("lastSyncTime");
		g.serviceTag = o.optString("serviceTag", null);
		return g;
	}
}
