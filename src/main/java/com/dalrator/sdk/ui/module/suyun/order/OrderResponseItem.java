package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.order.OrderDirectory;
import com.dalrator.sdk.pay.paymoduleitem.PayModuleItem;
import com.dalrator.sdk.tools.merchants.Merchants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * An order as the server lists it: its numbers, date, money, the three states (payment, shipping,
 * service), the booth, the lines and the receiving addresses. Seen by the buyer (role 1) or the
 * booth (any other role).
 */
public class OrderResponseItem {

	public static final int role_buyer = 1;

	public String orderSerialNumber;
	public String invoiceNumber;
	public String orderDate;
	public double totalDue;
	public double shipping;
	public int paymentStatus;
	public int shippingStatus;
	public int serviceStatus;
	public int orderStatus;
	public int cashTraded;
	public boolean hasRate;
	public List<OrderNotice> notices;
	public String options;
	public String tuningComment;
	public Merchants merchants;
	public List<ResponseProduct> products = new ArrayList<ResponseProduct>();
	/**
	 * The seller of each product of the order, by the product's id.
	 */
	public Map sellers = new HashMap();
	private UserInfo buyer;
	private List<String> ratedUsers = new ArrayList<String>();
	private int paymentMode;
	private int role = role_buyer;
	private List<SuyunSingleAddressInfo> addresses = new ArrayList<SuyunSingleAddressInfo>();
	private String byProducts;
	private String byBooths;
	private OrderDirectory directory;
	/** The instalments of a custom order: {amount, number, paid}, in the order they are paid. */
	private JSONArray downPayments = new JSONArray();

	/**
	 * The orders of a list reply; none when the text is no such list.
	 */
	public static List getResponseOrders(String json) {
		List orders = new ArrayList();
		try {
			JSONArray array = new JSONObject(json).getJSONArray("orders");
			for (int i = 0; i < array.length(); i++)
				orders.add(getOrder(array.getJSONObject(i)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orders;
	}

	static OrderResponseItem getOrder(JSONObject o) {
		OrderResponseItem item = new OrderResponseItem();
		item.orderSerialNumber = o.optString("orderSerialNumber");
		item.invoiceNumber = o.optString("invoiceNumber");
		item.orderDate = o.optString("orderDate", "0");
		item.totalDue = o.optDouble("totalDue", 0);
		item.shipping = o.optDouble("shipping", 0);
		item.paymentMode = o.optInt("paymentMode");
		item.paymentStatus = o.optInt("paymentStatus");
		item.shippingStatus = o.optInt("shippingStatus");
		item.serviceStatus = o.optInt("serviceStatus");
		item.orderStatus = o.optInt("orderStatus");
		item.cashTraded = o.optInt("cashTraded");
		item.hasRate = o.optBoolean("hasRate");
		item.notices = OrderNotice.getOrderNotices(o.optString("notices", null));
		item.options = o.optString("options");
		item.tuningComment = o.optString("tuningComment");
		JSONObject booth = o.optJSONObject("merchants");
		item.merchants = booth == null ? null : Merchants.getMerchants(booth);
		JSONArray products = o.optJSONArray("products");
		for (int i = 0; products != null && i < products.length(); i++)
			item.products.add(ResponseProduct.getResponseProduct(products.optJSONObject(i)));
		JSONArray addresses = o.optJSONArray("addresses");
		for (int i = 0; addresses != null && i < addresses.length(); i++)
			item.addresses.add(SuyunSingleAddressInfo.getAddress(addresses.optJSONObject(i)));
		item.byProducts = o.optString("byProducts");
		item.byBooths = o.optString("byBooths");
		item.directory = OrderDirectory.getOrderDirectory(o.optJSONObject("directory"));
		if (o.optJSONArray("downPayments") != null)
			item.downPayments = o.optJSONArray("downPayments");
		JSONObject sellers = o.optJSONObject("sellers");
		for (Iterator<String> keys = sellers == null ? null : sellers.keys(); keys != null && keys.hasNext();) {
			String pid = keys.next();
			item.sellers.put(pid, UserInfo.getUserInfo(sellers.optString(pid)));
		}
		JSONObject buyer = o.optJSONObject("buyerInfo");
		item.buyer = buyer == null ? null : UserInfo.getUserInfo(buyer.toString());
		JSONArray rated = o.optJSONArray("ratedUsers");
		for (int i = 0; rated != null && i < rated.length(); i++)
			item.ratedUsers.add(rated.optString(i));
		return item;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public boolean isBuyer() {
		return role == role_buyer;
	}

	/**
	 * All lines for the buyer; for a booth, its own lines.
	 */
	public List getCurrentBoothProduct(boolean isBuyer) {
		if (isBuyer || merchants == null)
			return products;
		return getBoothProducts(merchants.getId());
	}

	/**
	 * The lines of one booth of the order.
	 */
	public List<ResponseProduct> getBoothProducts(String boothId) {
		List<ResponseProduct> mine = new ArrayList<ResponseProduct>();
		for (ResponseProduct rp : products)
			if (rp.product != null && String.valueOf(rp.product.getCloudBoothId()).equals(boothId))
				mine.add(rp);
		return mine;
	}

	/**
	 * The other side of a carpool order: the passenger for the driver, the driver for the passenger.
	 */
	public UserInfo getShowUserInOrderDetailsOfSanjinxing() {
		if (CurrentApp.currentAppIsSanjinxing_Driver())
			return buyer;
		if (products.isEmpty() || products.get(0).product == null)
			return null;
		return (UserInfo) sellers.get(products.get(0).product.getId() + "");
	}

	/**
	 * Whether the viewer has rated the user (by picture id, else user id).
	 */
	public boolean hasRateTheDriver(UserInfo user) {
		if (user == null)
			return false;
		String id = user.getImageId() != null ? user.getImageId() : user.getUserId();
		return ratedUsers.contains(id);
	}

	public List<SuyunSingleAddressInfo> getAddresses() {
		return addresses;
	}

	/**
	 * Each line's product with its booth and category.
	 */
	public List getByProducts() {
		return OrderByProduct.getOrderByProducts(byProducts);
	}

	/**
	 * The lines of the order by booth.
	 */
	public List getByBooths() {
		return OrderByBooth.getOrderByBooths(byBooths);
	}

	/**
	 * A booth of the order, from its directory or the order's booth; null when it names none.
	 */
	public Merchants getBoothInfoById(String boothId) {
		List booths = directory == null ? null : directory.getBooth();
		for (int i = 0; booths != null && i < booths.size(); i++)
			if (((Merchants) booths.get(i)).getId().equals(boothId))
				return (Merchants) booths.get(i);
		return merchants != null && merchants.getId().equals(boothId) ? merchants : null;
	}

	public boolean isAliPay() {
		return PayModuleItem.payWay_alipay(String.valueOf(paymentMode));
	}

	public boolean isWeixinPay() {
		return PayModuleItem.payWay_weixin(String.valueOf(paymentMode));
	}

	public boolean isCashPay() {
		return !isAliPay() && !isWeixinPay();
	}

	/**
	 * Sorts the orders in place by the time they were made.
	 */
	public static void insertOrderByCreatTime(List orders, final boolean newestFirst) {
		Collections.sort(orders, new Comparator() {
			@Override
			public int compare(Object a, Object b) {
				long da = Long.parseLong(((OrderResponseItem) a).orderDate), db = Long.parseLong(((OrderResponseItem) b).orderDate);
				return newestFirst ? Long.compare(db, da) : Long.compare(da, db);
			}
		});
	}

	/**
	 * Waiting to be paid: unpaid, not in delivery and not done.
	 */
	public static List getOrderItemsNotPay(List orders) {
		return filter(orders, item -> item.serviceStatus != 30 && item.shippingStatus != 11 && item.paymentStatus == 200);
	}

	/**
	 * Paid, not in delivery and not done.
	 */
	public static List getOrderItemsHasPay(List orders) {
		return filter(orders, item -> item.serviceStatus != 30 && item.shippingStatus != 11 && item.paymentStatus == 220);
	}

	/**
	 * In delivery and not done.
	 */
	public static List getOrderItemsTransing(List orders) {
		return filter(orders, item -> item.serviceStatus != 30 && item.shippingStatus == 11);
	}

	public static List getOrderItemsHasComplete(List orders) {
		return filter(orders, item -> item.serviceStatus == 30);
	}

	private static List filter(List orders, Predicate<OrderResponseItem> keep) {
		List found = new ArrayList();
		for (Object o : orders)
			if (keep.test((OrderResponseItem) o))
				found.add(o);
		return found;
	}

	public boolean hasRateTheBooth() {
		return hasRate;
	}

	private JSONObject nextDownPayment() {
		for (int i = 0; i < downPayments.length(); i++)
			if (!downPayments.optJSONObject(i).optBoolean("paid"))
				return downPayments.optJSONObject(i);
		return null;
	}

	public double getHasPayMoney() {
		double paid = 0;
		for (int i = 0; i < downPayments.length(); i++)
			if (downPayments.optJSONObject(i).optBoolean("paid"))
				paid += downPayments.optJSONObject(i).optDouble("amount", 0);
		return paid;
	}

	public boolean payNone() {
		return getHasPayMoney() == 0;
	}

	/**
	 * Some instalments are paid, not all.
	 */
	public boolean hasPayPart() {
		return !payNone() && nextDownPayment() != null;
	}

	/**
	 * The next payment settles the order.
	 */
	public boolean lastPay() {
		int left = 0;
		for (int i = 0; i < downPayments.length(); i++)
			if (!downPayments.optJSONObject(i).optBoolean("paid"))
				left++;
		return left <= 1;
	}

	/**
	 * The number of the next instalment when it has one and is unpaid; else null.
	 */
	public String getNeedPayOrderNumber() {
		JSONObject next = nextDownPayment();
		String number = next == null ? "" : next.optString("number");
		return number.isEmpty() || "null".equals(number) ? null : number;
	}

	/**
	 * The amount of the next instalment; the order's total when it has none.
	 */
	public double getSapeNeedPayMoney() {
		JSONObject next = nextDownPayment();
		if (next != null)
			return next.optDouble("amount", 0);
		return downPayments.length() == 0 ? totalDue : 0;
	}

	/**
	 * Records a payment of an instalment by its number: 0 when it starts, its amount once paid.
	 */
	public void writeHisInfo2Order(String number, double amount) {
		JSONObject next = nextDownPayment();
		if (next == null)
			return;
		try {
			next.put("number", number);
			if (amount > 0)
				next.put("paid", true);
		} catch (Exception e) {
		}
	}
}
