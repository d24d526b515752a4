/*
 * Runs the order confirmation screen for the goods in the shopping list: it shows the buyer's
 * saved address, the goods, a set of option rows and a price summary, and submits the order when
 * the submit button is tapped. setAndStart builds the screen in a fixed order, because every later
 * step looks up its views inside the layout that initMainLayout inflates. The option rows and the
 * bottom price items both come from PayModuleItem.orderSubmitJson when it is set, and otherwise
 * from the asset order_ui.json. A submit validates the input and builds an OrderSubmitItem, then
 * picks the request URL from payWayCode; a successful reply starts the matching payment flow.
 * Prices are refreshed on background threads, and the replies reach the UI through mHandler, which
 * compares the new total with lastTotal before it shows a notice.
 */
package com.dalrator.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.alipay.Fiap;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.pay.paymoduleitem.ChooseOption;
import com.dalrator.sdk.pay.paymoduleitem.PayModuleItem;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.FileTools;
import com.dalrator.sdk.tools.customaddress.AyAddress;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsAttribute;
import com.dalrator.sdk.tools.merchants.MerchantsAttributes;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunOrderCart;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.userinfo.UserInfoCouponListModule;
import com.dalrator.sdk.ui.module.userinfo.coupon.CouponItem;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.BaseListView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The module registers itself as the ActionSheet listener, so every choice made in a "choose" row
 * comes back through onOtherButtonClick.
 */
public class PayModule extends SpotliveModule implements ActionSheet.ActionSheetListener {
	// 展示模块,选择支付方式
	// 确认单,确认页
	private String payWayShowName = "";

	/**
	 * initAddressInfo binds these address views; updateAddress fills them, and checkAddressInfo
	 * reads the phone field.
	 */
	private TextView allInfoName;
	private TextView allInfoPhone;
	private TextView allInfoAddress;
	private SpotliveImageView allInfoImg;
	private LinearLayout allInfoLayout;

	/**
	 * bottomLayout and bottomInfoLayout are set only when the config holds a buttomInterfaceArray.
	 */
	private LinearLayout mainLayout, bottomLayout, bottomInfoLayout, payModuleLayout;
	private BaseListView goodsListView;

	private AyButton postOrder;

	/**
	 * Each pair is bound only when its tag appears in the bottom config array, so every method
	 * that writes these views checks for null first.
	 */
	private PayTextView goodsPriceTitle, payMoneyTitle, postMoneyTitle, youhuiquanTitle;
	private PayTextView goodsPrice, payMoney, postMoney, youhuiquan;

	/**
	 * initListViewData assigns this adapter; mHandler refreshes it after a price sync.
	 */
	PayModuleGoodsAdapter shopsInfoAdapter;
	/**
	 * initListViewData replaces this empty list with the shopping list's buy list, and every sync,
	 * check and submit walks that list.
	 */
	List allBuyGoods = new ArrayList();

	/**
	 * Entry i describes child view i of payModuleLayout, because initPayModuleLayout adds one
	 * child per item in list order; checkInfo depends on this pairing.
	 */
	private List payModuleItems = new ArrayList();

	/**
	 * Clears the static coupon choice so a coupon picked for an earlier order is not applied here;
	 * the dialog is created now because the submit-failure path shows it.
	 */
	public PayModule(Context context) {
		super(context);

		if (UserInfoCouponListModule.chooseCoupon != null) {
			UserInfoCouponListModule.chooseCoupon = null;
		}

		whilePriceChange = new AyDialog(context);
	}

	/**
	 * Returns false and alerts when the phone field is empty or hidden; updateAddress hides this
	 * field when no address is saved but leaves its text, so the check reads both the field's text
	 * and its visibility. If the field was never bound, the check passes.
	 */
	final boolean checkAddressInfo() {
		// 检查收货地址
		boolean result = true;
		// Stays null until initAddressInfo runs, and in that case the address check passes.
		if (allInfoPhone != null) {
			String address = allInfoPhone.getText().toString().trim();
			if (address.equals("") || allInfoPhone.getVisibility() == View.GONE) {
				result = false;
				AyDialog.showSimpleMsgOnlyOk(context, MousekeTools
						.getTextFromResId(context, "paymodule_enter_address"));
			}
		}

		return result;
	}

	/**
	 * Walks the option rows in order and stops at the first required row whose trimmed value is
	 * empty. It shows that item's alert, or the field hint joined to the row title with no space
	 * between them, for example hint "Enter" and title "Phone" give "EnterPhone".
	 */
	final boolean checkInfo() {
		// 检查须填写项
		int childCount = payModuleLayout.getChildCount();

		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				// Reads the item at the same index as the child view; this relies on the pairing
				// between payModuleItems and payModuleLayout.
				PayModuleItem item = (PayModuleItem) payModuleItems.get(i);

				View view = payModuleLayout.getChildAt(i);
				TextView name = (TextView) view.findViewById(A.Y("R.id.pay_module_name"));
				EditText value = (EditText) view.findViewById(A.Y("R.id.pay_module_value"));
				ImageView icon = (ImageView) view.findViewById(A.Y("R.id.pay_module_icon"));

				String nameText = name.getText().toString().trim();
				String valueText = value.getText().toString().trim();
				// initPayModuleLayout stores the item's mustWrite flag as a Boolean in this tag on
				// every row.
				boolean needAlert = (Boolean) icon.getTag();

				if (needAlert && valueText.equals("")) {
					String alert = item.alert;
					if (alert == null || alert.equals("")) {
						alert = value.getHint() + nameText;
					}
					AyDialog.showSimpleMsgOnlyOk(context, alert);

					// Returning at the first gap means only one alert shows, even when several
					// required rows are empty.
					return false;
				}
			}
		}

		return true;
	}

	final void editReceiveAddress() {
		AyAddress.showAddressUi(context);
	}

	/**
	 * Builds a JSON object that maps each row title to its trimmed value, but only for rows whose
	 * name tag holds true (the save2Options flag). Empty values are still included, and when two
	 * rows share a title the later row overwrites the earlier one.
	 */
	final JSONObject getOptionsObj() {
		JSONObject options = new JSONObject();

		int childCount = payModuleLayout.getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				View view = payModuleLayout.getChildAt(i);
				TextView name = (TextView) view.findViewById(A.Y("R.id.pay_module_name"));
				EditText value = (EditText) view.findViewById(A.Y("R.id.pay_module_value"));

				String nameText = name.getText().toString().trim();
				String valueText = value.getText().toString().trim();

				// Set to true or false for every row in initPayModuleLayout, so the unboxing
				// always finds a value.
				boolean needSub = (Boolean) name.getTag();

				if (!needSub) {
					continue;
				}
				try {
					options.put(nameText, valueText);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return options;
	}

	/**
	 * 从服务器返回的json中解析出一个PayReq对象
	 */
	private static PayReq getPayReqFromJson(String json) {
		// Returns null when the text is not JSON, when app_prepay_param is absent, or when parsing
		// throws. Keys missing inside app_prepay_param leave the matching PayReq fields at their
		// defaults instead of failing.
		if (MousekeTools.isJsonString(json)) {
			try {
				JSONObject object = new JSONObject(json);
				if (object.has("app_prepay_param")) {
					PayReq request = new PayReq();

					// getJSONObject throws when the value is not an object; the catch below then
					// turns that case into a null result.
					JSONObject subObj = object.getJSONObject("app_prepay_param");
					if (subObj.has("appid")) {
						request.appId = subObj.getString("appid");
					}
					if (subObj.has("noncestr")) {
						request.nonceStr = subObj.getString("noncestr");
					}
					if (subObj.has("package")) {
						request.packageValue = subObj.getString("package");
					}
					if (subObj.has("partnerid")) {
						request.partnerId = subObj.getString("partnerid");
					}
					if (subObj.has("prepayid")) {
						request.prepayId = subObj.getString("prepayid");
					}
					if (subObj.has("sign")) {
						request.sign = subObj.getString("sign");
					}
					if (subObj.has("timestamp")) {
						request.timeStamp = subObj.getString("timestamp");
					}

					return request;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Strings that are matched against the entries of buttomInterfaceArray to decide which summary
	 * item each bottom view becomes.
	 */
	private static final String tag_subTotal = "subTotal", tag_shipping = "shipping", tag_coupon = "coupon", tag_total = "total";

	/**
	 * Sums the goods price and the postage, then subtracts the selected coupon's value. For
	 * example, goods 99.9 plus postage 10 minus a coupon of 5 gives 104.9. mHandler,
	 * updateTotalMoney and setAndStart all read this value.
	 */
	final double getTotalMoney() {
		// 商品合计价格
		double price = ShoppingPeople.shoppingPeople.getPriceForBuyShops();
		// 加上邮费
		double totalMoneyForPostage = ShoppingPeople.shoppingPeople.getTotalMoneyForPostageOfBuyShops();
		double total = DoubleOperationUtil.add(price, totalMoneyForPostage);

		// 减去优惠券
		if (currentCoupon != null) {
			total = DoubleOperationUtil.sub(total, currentCoupon.value);
		}
		return total;
	}

	/**
	 * buyingPermission is a JSON string holding userGroup and alert. A null string means no
	 * restriction, and unparsable JSON refuses the purchase without an alert. When no local user
	 * is stored, the check passes.
	 */
	final boolean haveBuyPermission() {
		// 检查是否有购买权限 (用户组)
		if (buyingPermission == null) {
			return true;
		}

		// 下单人必须是该用户组才可以下单
		String uGroup = "";
		String alert = "";
		try {
			JSONObject object = new JSONObject(buyingPermission);
			if (object.has("userGroup")) {
				uGroup = object.getString("userGroup");
			}
			if (object.has("alert")) {
				alert = object.getString("alert");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		UserInfo u = DalratorLoginAdapter.getUserInfoFromLocal();
		if (u != null) {
			List names = u.getHuiyuanLevelName();
			// 用户是否属于该用户组
			if (!(null != uGroup && null != names && names.contains(uGroup))) {
				AyDialog.showSimpleMsgOnlyOk(context, alert);
				return false;
			}
		}

		return true;
	}

	/**
	 * Requires mainLayout from initMainLayout. The whole address row opens the address editor, and
	 * updateAddress later fills the stored text views.
	 */
	private void initAddressInfo() {
		LinearLayout editInfo = (LinearLayout) findViewById(mainLayout,
				A.Y("R.id.shopping_check_order_edit_info"));
		editInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// AvoidDoubleClick filters out rapid repeated taps so the editor is not opened
				// twice.
				if (AvoidDoubleClick.clickAble()) editReceiveAddress();
			}
		});
		allInfoLayout = editInfo;

		SpotliveImageView orderEditAddress = (SpotliveImageView) findViewById(mainLayout,
				A.Y("R.id.shopping_check_order_edit_info_lefticon"));
		orderEditAddress
				.setImageResource(A.Y("R.drawable.order_edit_address"));
		// The icon is a square one tenth of the screen width, for example 72 by 72 px on a 720 px
		// wide screen.
		LinearLayout.LayoutParams params_addressEdit = new LinearLayout.LayoutParams(
				SpotliveTabBarRootActivity.getScreenWidth() / 10,
				SpotliveTabBarRootActivity.getScreenWidth() / 10);
		orderEditAddress.setLayoutParams(params_addressEdit);

		allInfoImg = orderEditAddress;

		TextView details = (TextView) findViewById(mainLayout,
				A.Y("R.id.shopping_check_order_edit_name"));
		TextView phone = (TextView) findViewById(mainLayout,
				A.Y("R.id.shopping_check_order_edit_phone"));
		TextView address = (TextView) findViewById(mainLayout,
				A.Y("R.id.shopping_check_order_edit_address"));
		allInfoName = details;
		allInfoPhone = phone;
		allInfoAddress = address;

		details.setTextColor(Palette.mainText);
		phone.setTextColor(Palette.mainText);
		address.setTextColor(Palette.mainText);
	}

	/**
	 * Uses the same config source as initPayModuleLayout. A missing or non-array
	 * buttomInterfaceArray is ignored silently and leaves no bottom items. An entry that matches
	 * no tag still adds an empty item view.
	 */
	private void initBottomLayoutByJson() {
		JSONObject json = null;
		if (PayModuleItem.orderSubmitJson != null) {
			json = PayModuleItem.orderSubmitJson;
		} else {
			String config = FileTools.readFileFromAssets(context,
					"order_ui.json");
			try {
				json = new JSONObject(config);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// json stays null here only when the asset text failed to parse.
		if (json == null) {
			return;
		}

		JSONArray itemArray = null;
		try {
			if (json.has("buttomInterfaceArray")) {
				itemArray = json.getJSONArray("buttomInterfaceArray");
			}
		} catch (Exception e) {
		}
		if (itemArray != null) {
			LinearLayout buttom = (LinearLayout) findViewById(mainLayout,
					A.Y("R.id.pay_order_bottom_layout"));
			bottomLayout = buttom;
			LinearLayout bottomInfo = (LinearLayout) findViewById(mainLayout,
					A.Y("R.id.pay_order_bottom_info_layout"));
			bottomInfoLayout = bottomInfo;

			// Padding is 1/80 of the screen width. Each item gets an equal share of the width
			// minus both side paddings, for example (720 - 2*9) / 4 = 175 px for four items. An
			// empty array divides by one and skips the loop, so no item view is added.
			int padding = SpotliveTabBarRootActivity.getScreenWidth() / 80;
			buttom.setPadding(padding, padding, padding, padding);
			bottomInfo.setPadding(0, 0, 0, padding * 2);

			int length = itemArray.length();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(SpotliveTabBarRootActivity.getScreenWidth() - 2 * padding)
							/ Math.max(length, 1), LinearLayout.LayoutParams.WRAP_CONTENT);
			for (int index = 0; index < length; index++) {
				try {
					String itemStr = itemArray.getString(index);

					LinearLayout bottomItemLayout = (LinearLayout) View
							.inflate(context, A
									.Y("R.layout.pay_order_bottom_item"), null);
					// Each recognised tag binds its title and value views to fields, so
					// updateTotalMoney, updatePostMoney and spotliveOnResume can fill them later.
					// The shipping and total values stay blank until updateTotalMoney runs.
					if (itemStr.equals(tag_subTotal)) {
						PayTextView title1 = (PayTextView) bottomItemLayout
								.findViewById(A
										.Y("R.id.pay_order_bottom_item_title"));
						goodsPriceTitle = title1;
						PayTextView value1 = (PayTextView) bottomItemLayout
								.findViewById(A
										.Y("R.id.pay_order_bottom_item_value"));
						goodsPrice = value1;
						goodsPriceTitle
								.setText(MousekeTools.getTextFromResId(context,
										"paymodule_product_price"));
						// Shows the raw double first; updateTotalMoney later rewrites it through
						// MousekeTools.getShowDouble.
						goodsPrice.setText(ShoppingPeople.RMB
								+ ShoppingPeople.shoppingPeople
										.getPriceForBuyShops());
					} else if (itemStr.equals(tag_shipping)) {
						PayTextView postMoneyTitle = (PayTextView) bottomItemLayout
								.findViewById(A
										.Y("R.id.pay_order_bottom_item_title"));
						PayModule.this.postMoneyTitle = postMoneyTitle;
						PayTextView postMoney = (PayTextView) bottomItemLayout
								.findViewById(A
										.Y("R.id.pay_order_bottom_item_value"));
						PayModule.this.postMoney = postMoney;
						postMoneyTitle
								.setText(MousekeTools.getTextFromResId(context,
										"paymodule_post_money"));
					} else if (itemStr.equals(tag_coupon)) {
						PayTextView title3 = (PayTextView) bottomItemLayout
								.findViewById(A
										.Y("R.id.pay_order_bottom_item_title"));
						youhuiquanTitle = title3;
						PayTextView value3 = (PayTextView) bottomItemLayout
								.findViewById(A
										.Y("R.id.pay_order_bottom_item_value"));
						youhuiquan = value3;
						youhuiquanTitle
								.setText(MousekeTools.getTextFromResId(context,
										"paymodule_youhuiquan"));
						// Starts at zero; spotliveOnResume replaces it once a coupon is chosen.
						youhuiquan.setText(ShoppingPeople.RMB + "0");
					} else if (itemStr.equals(tag_total)) {
						PayTextView payMoneyTitle = (PayTextView) bottomItemLayout
								.findViewById(A
										.Y("R.id.pay_order_bottom_item_title"));
						PayModule.this.payMoneyTitle = payMoneyTitle;
						PayTextView payMoney = (PayTextView) bottomItemLayout
								.findViewById(A
										.Y("R.id.pay_order_bottom_item_value"));
						PayModule.this.payMoney = payMoney;
						payMoneyTitle.setText(MousekeTools.getTextFromResId(
								context, "paymodule_total_money"));
						payMoney.setTextColor(Palette.price);
					}

					// Every item reuses the same equal-width params built before the loop.
					bottomInfo.addView(bottomItemLayout, params);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Takes the buy list, starts a background price refresh tagged firstTime, and then attaches
	 * the adapter. When the refresh finishes, mHandler pushes the new prices into this adapter.
	 */
	private void initListViewData() {
		allBuyGoods = ShoppingPeople.shoppingPeople.getBuyShops();

		// 下单时对购物车里的所有商品进行一次更新 以得到最新的价格
		syncAllProducts(firstTime);

		PayModuleGoodsAdapter shopsInfoAdapter = new PayModuleGoodsAdapter(
				context);
		PayModule.this.shopsInfoAdapter = shopsInfoAdapter;

		shopsInfoAdapter.setGoodsList(allBuyGoods);
		goodsListView.setAdapter(shopsInfoAdapter);
		goodsListView.setFocusable(false);
		MousekeTools.setListViewHeightBasedOnChildren(goodsListView);
	}

	/**
	 * Must run before the other init methods, since each of them looks up views inside mainLayout.
	 * It also binds the goods list and the option-row container.
	 */
	private void initMainLayout() {
		LinearLayout mainUI = (LinearLayout) View.inflate(context, A
				.Y("R.layout.pay_order"), null);
		mainLayout = mainUI;

		currentLayout.addView(mainLayout, params);

		BaseListView listView = (BaseListView) findViewById(mainUI,
				A.Y("R.id.pay_order_shops_info_list"));
		goodsListView = listView;

		LinearLayout module = (LinearLayout) findViewById(mainUI,
				A.Y("R.id.pay_order_"));
		payModuleLayout = module;
	}

	/**
	 * Builds one inflated row per PayModuleItem and adds the rows in list order. Each row gets
	 * three tags: the name tag holds save2Options, the icon tag holds mustWrite, and the value tag
	 * holds the title. setValue and currentClickItem use that title as the row key. The
	 * payment-way row also seeds payWayShowName and payWayCode from its default option.
	 */
	private void initPayModuleLayout() {
		JSONObject json = null;
		if (PayModuleItem.orderSubmitJson != null) {
			json = PayModuleItem.orderSubmitJson;
		} else {
			String config = FileTools.readFileFromAssets(context,
					"order_ui.json");
			try {
				json = new JSONObject(config);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (json == null) {
			return;
		}

		payModuleItems = PayModuleItem.getPayModuleItems(json);

		int size = payModuleItems.size();
		for (int i = 0; i < size; i++) {
			final PayModuleItem item = (PayModuleItem) payModuleItems.get(i);

			LinearLayout view = (LinearLayout) View.inflate(context, A
					.Y("R.layout.pay_module_item"), null);
			payModuleLayout.addView(view);

			TextView name = (TextView) view.findViewById(A.Y("R.id.pay_module_name"));
			final EditText value = (EditText) view.findViewById(A.Y("R.id.pay_module_value"));
			ImageView icon = (ImageView) view.findViewById(A.Y("R.id.pay_module_icon"));

			if (item.save2Options()) {
				name.setTag(true);
			} else {
				name.setTag(false);
			}

			if (item.mustWrite()) {
				icon.setTag(true);
			} else {
				icon.setTag(false);
			}

			LinearLayout.LayoutParams params_iv = new LinearLayout.LayoutParams(
					SpotliveTabBarRootActivity.getScreenWidth() / 18,
					SpotliveTabBarRootActivity.getScreenWidth() / 18);
			icon.setLayoutParams(params_iv);
			name.setTextColor(Palette.mainText);
			value.setTextColor(Palette.mainText);

			// Rows that share a title share this key, so setValue updates all of them together.
			value.setTag(item.title);
			name.setText(item.title);
			// When DefaultIndex finds no option the field stays empty, and payWayCode stays null
			// until the user picks a payment way.
			final ChooseOption option = item
					.getChooseOption(item.DefaultIndex);
			if (option != null) {
				value.setText(option.showName);// 默认选中成员名字
				// The payment-way row is found by comparing its title with a localized resource
				// string, so the config title must match that text exactly.
				if (MousekeTools.getTextFromResId(context, "paymodule_payway")
						.equals(item.title)) {
					payWayShowName = option.showName;
					payWayCode = option.targetValue;
				}
			}

			// Only "choose", "input" and "pushVC" get special handling; any other rowType keeps
			// the layout's default editing behaviour.
			if (item.rowType.equals("choose")) {
				value.setFocusable(false);
				value.setHint(MousekeTools.getTextFromResId(context,
						"hint_choose"));
				value.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Records which row opened the sheet and rebuilds paywayArray to run
						// parallel to showArray, so one index from onOtherButtonClick selects both
						// the shown name and its target value.
						currentClickItem = (String) value.getTag();

						List options = item.options;
						int size = options.size();

						String[] showArray = new String[size];
						paywayArray = new String[size];

						for (int index = 0; index < size; index++) {
							showArray[index] = ((ChooseOption) options
									.get(index)).showName;
							paywayArray[index] = ((ChooseOption) options
									.get(index)).targetValue;
						}
						showActionSheet(showArray);
					}
				});
			} else if (item.rowType.equals("input")) {
				value.setFocusable(true);
				value.setHint(MousekeTools.getTextFromResId(context,
						"login_hint_enter"));
			} else if (item.rowType.equals("pushVC")) {
				value.setFocusable(false);
				value.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AvoidDoubleClick.clickAble()) {
							// 我的红包
							UserInfoCouponListModule.showAllCouponItem = false;
							// Opens the coupon list; when the user returns, spotliveOnResume reads
							// the coupon chosen there.
							MousekeTools.displayNextUi(null, null, 10070,
									"", null, SpotLiveEngine.userInfo, context);
						}
					}
				});
			}
		}
	}

	/**
	 * The submit handler runs its guards in order. It drops repeated taps, then checks login,
	 * purchase permission, an empty buy list, the address and the required rows; each failing
	 * guard ends the tap. Only after all of them pass does it build and send the order.
	 */
	private void initSubmitLayout() {
		AyButton postOrder = (AyButton) findViewById(mainLayout,
				A.Y("R.id.pay_order_bottom_post"));
		this.postOrder = postOrder;

		postOrder.setSpecialBtnByTitleLayoutColor(context, Palette.price,
				Palette.chosenRowFill, Palette.white);
		postOrder.setText(MousekeTools.getTextFromResId(context,
				"pizzas_product_buy_soon"));

		postOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) return;
				if (LoginUiActivity.needLoginFromLoginActivity(context)) return;
				if (!haveBuyPermission()) return;
				// An empty buy list ends the tap without any alert.
				if (allBuyGoods.size() == 0) return;

				if (!checkAddressInfo()) return;
				if (!checkInfo()) return;

				OrderSubmitItem orderSubmitItem = MakeProductOrderTask
						.getOrderSubmitItem(allBuyGoods, null);
				// Stays at -1 when payWayCode is null or not an integer, because parseInt then
				// throws and the exception is swallowed.
				int paymentMode = -1;
				try {
					paymentMode = Integer.parseInt(payWayCode);
				} catch (Exception e) {
				}
				orderSubmitItem.setPaymentMode(paymentMode);

				AddressInfo addressInfo = ShoppingPeople.shoppingPeople
						.getAddressInfoFromShared();
				// With no saved address the order is sent without addresses; checkAddressInfo
				// normally blocks that case, because updateAddress hides the phone field when no
				// address exists.
				if (addressInfo != null) {
					List addressList = new ArrayList();

					SuyunSingleAddressInfo address = new SuyunSingleAddressInfo();
					address.lastname = addressInfo.username;
					address.street = addressInfo.address;
					address.phone = addressInfo.phone;
					addressList.add(address);

					orderSubmitItem.setAddresses(addressList);
					// 将收货地址Item传到orderItem中
				}

				String userRequest = "";
				orderSubmitItem.setComment(userRequest);
				orderSubmitItem.setOptions(getOptionsObj());

				SuyunOrderCart orderCart = orderSubmitItem.getCart();
				// Subtracts the coupon from both the cart's subTotal and its total. For example,
				// subTotal 100 and total 110 with a coupon of 5 become 95 and 105. The static
				// choice is then cleared, while currentCoupon keeps its value for this screen.
				if (currentCoupon != null) {
					List coupons = new ArrayList();
					coupons.add(currentCoupon);

					orderCart.coupons = coupons;

					double subtotal = orderCart.subTotal;
					double newSubtotal = subtotal - currentCoupon.value;
					orderCart.subTotal = newSubtotal;

					double total = orderCart.total;
					double newTotal = total - currentCoupon.value;
					orderCart.total = newTotal;

					UserInfoCouponListModule.chooseCoupon = null;
				}

				SuyunSubmitTask suyunSubmitTask = new SuyunSubmitTask(context,
						orderSubmitItem);
				// Any payment code that is neither the alipay nor the weixin code falls through to
				// the cash URL.
				if (payWay_alipay()) {
					suyunSubmitTask
							.setRequestUrl(DalratorConfSetting.CR_New_Goods_OrderNumber_Zhifubao);
				} else if (payWay_weixin()) {
					suyunSubmitTask
							.setRequestUrl(DalratorConfSetting.CR_New_Goods_OrderNumber_Weixin);
				} else {
					suyunSubmitTask
							.setRequestUrl(DalratorConfSetting.CR_New_Goods_OrderNumber_Cash);
				}
				suyunSubmitTask
						.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {
							@Override
							public void onSuccess(String responseStr,
									final double total) {
								try {
									JSONObject responseObject = new JSONObject(
											responseStr);
									// When the reply has no orderNumber, the field keeps its
									// earlier value, which starts as "", and no payment step runs.
									if (responseObject.has("orderNumber")) {
										orderNumber = responseObject
												.getString("orderNumber");
									}
									if (!orderNumber.equals("")) {
										if (payWay_alipay()) {
											// Joins the goods names, each followed by a space,
											// into the payment description, for example "Tea Cup
											// ".
											StringBuffer str = new StringBuffer();
											for (Iterator iterator = allBuyGoods
													.iterator(); iterator
													.hasNext();) {
												Goods good = (Goods) iterator
														.next();
												str.append(good.getGoodsName()
														+ " ");
											}

											Fiap fiap = new Fiap(
													(Activity) context,
													orderNumber, str.toString(),
													true);
											fiap.setAlipayListener(new Fiap.AlipayListener() {
												@Override
												public void onSuccess() {
													// This success path passes 2 to
													// showPayCallBackModule, while the cash path below
													// passes 1.
													ActivityReference.release();
													ShoppingPeople.shoppingPeople
															.showPayCallBackModule(
																	2,
																	total,
																	orderNumber);
												}

												@Override
												public void onFailed() {
													AyDialog
															.showSimpleMsgOnlyOk(
																	context,
																	MousekeTools
																			.getTextFromResId(
																					context,
																					"pay_failed"),
																	new AyDialog.AyDialogListener() {
																		@Override
																		public void afterClick() {
																			ActivityReference.release();
																		}
																	});
												}

												@Override
												public void onCancel() {
													AyDialog
															.showSimpleMsgOnlyOk(
																	context,
																	MousekeTools
																			.getTextFromResId(
																					context,
																					"pay_cancel"),
																	new AyDialog.AyDialogListener() {
																		@Override
																		public void afterClick() {
																			ActivityReference.release();
																		}
																	});
												}
											});
											fiap.android_pay(total);
										} else if (payWay_weixin()) {
											// Without a weixinPay key nothing happens here; the
											// boolean result of payWeixin is not checked.
											if (responseObject
													.has("weixinPay"))
												payWeixin(context, responseObject
														.getString("weixinPay"));
										} else {
											ActivityReference.release();
											ShoppingPeople.shoppingPeople
													.showPayCallBackModule(
															1,
															total, orderNumber);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// Runs after every successful reply, including one whose JSON
								// failed to parse.
								ShoppingPeople.shoppingPeople
										.put2HasBuyShopsList();
							}

							@Override
							public void onFailed() {
								// 下单失败 弹框通知
								syncAllProducts(lastTime);
								whilePriceChange.showOnlyOk(validationFails);
							}
						});
				suyunSubmitTask.execute();
			}
		});
	}

	final boolean payWay_alipay() {
		return PayModuleItem.payWay_alipay(payWayCode);
	}

	final boolean payWay_weixin() {
		return PayModuleItem.payWay_weixin(payWayCode);
	}

	// 调起微信支付
	public static boolean payWeixin(Context context, String json) {
		PayReq req = getPayReqFromJson(json);
		if (null == req) {
			return false;
		}
		IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
		wxApi.registerApp(req.appId);
		return wxApi.sendReq(req);
	}

	/**
	 * Writes the chosen text into every row whose value tag equals currentClickItem; rows with a
	 * null tag are skipped.
	 */
	private void setValue(String value) {
		int childCount = payModuleLayout.getChildCount();

		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				View view = payModuleLayout.getChildAt(i);

				TextView name = (TextView) view.findViewById(A.Y("R.id.pay_module_name"));
				EditText edit = (EditText) view.findViewById(A.Y("R.id.pay_module_value"));
				ImageView icon = (ImageView) view.findViewById(A.Y("R.id.pay_module_icon"));

				String tag = (String) edit.getTag();
				if (tag != null && currentClickItem != null
						&& currentClickItem.equals(tag)) {
					edit.setText(value);
				}
			}
		}
	}

	/**
	 * Keeps the shown array so that onOtherButtonClick can map the tapped index back to text. The
	 * context is cast to FragmentActivity, so this only works when the module is hosted in one.
	 */
	final void showActionSheet(String[] showArray) {
		currentShowArray = showArray;
		ActionSheet
				.createBuilder(
						context,
						((FragmentActivity) context)
								.getSupportFragmentManager())
				.setCancelButtonTitle("Cancel").setOtherButtonTitles(showArray)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	/**
	 * These constants also serve as the Message.what codes that mHandler switches on.
	 */
	private static final int firstTime = 1, lastTime = 2;
	/**
	 * Recomputed on a worker thread after each sync reply; a refresh message is posted only when
	 * this is true.
	 */
	boolean updateUi = true;

	/**
	 * Starts one thread per good, each requesting that good's product by pid. A reply updates
	 * every good with that pid and sets its hasupdate flag. Once all goods carry the flag, the
	 * reply posts timeTag to mHandler. Flags set by earlier syncs still count, so after the first
	 * sync any later reply can post right away.
	 */
	final void syncAllProducts(final int timeTag) {
		// 遍历购物车List
		for (int index = 0, size = allBuyGoods.size(); index < size; index++) {
			// For example, pid 42 gives "productIds=[42]".
			String productIds = "productIds=[" + ((Goods) allBuyGoods.get(index)).getPid() + "]";
			JSONObject jsonObj = TaskJsonBody.json_GetProductsByFilter(productIds, null, 1);
			AyRunnable getNewestPrice = new AyRunnable(context, DalratorConfSetting.serverUrl_isupdate, jsonObj);
			getNewestPrice.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String responseStr) {
					try {
						JSONObject json = new JSONObject(responseStr);
						if (json.has("options")) {
							List productList = MerchantsProduct.getMerchantsProductsFromStr(json.getString("options"));
							if (productList.size() > 0) {
								MerchantsProduct product = (MerchantsProduct) productList.get(0);

								for (Iterator iterator = allBuyGoods.iterator(); iterator.hasNext();) {
									Goods g = (Goods) iterator.next();

									if (g.getPid() == product.getId()) {
										g.hasupdate = true;
										int valueSetId = g.getValueSetId();

										// A valueSetId of -1 takes the product's sell price; any
										// other value takes the price from attributes of type "60"
										// within the matching inventory value set.
										if (valueSetId == -1) {
											g.setGoodsPrice(MousekeTools.getShowDouble(product.getSellPrice()));
										} else {
											List inventory = product.getInventory().getAttributesList();

											for (Iterator iterator1 = inventory.iterator(); iterator1.hasNext();) {
												MerchantsAttributes attributes = (MerchantsAttributes) iterator1.next();
												if (attributes.getValueSetId() == valueSetId) {
													List list = attributes.getAttributeList();
													for (int index = 0, size = list.size(); index < size; index++) {
														MerchantsAttribute attribute = (MerchantsAttribute)list.get(index);
														if (attribute.type.equals("60")) {
															g.setGoodsPrice(attribute.value);
														}
													}
												}
											}
										}
										g.setGoodsNum(g.getGoodsNum());
									}
								}

								// This code runs on the worker thread, so the UI refresh goes
								// through mHandler rather than touching views here.
								updateUi = true;
								for (Iterator iterator = allBuyGoods.iterator(); iterator.hasNext();) {
									Goods g = (Goods) iterator.next();
									if (!g.hasupdate) {
										// 只要有一个商品没有更新到 就不去更新UI
										updateUi = false;
									}
								}

								if (updateUi) {
									Message msg = new Message();
									msg.what = timeTag;
									mHandler.sendMessage(msg);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(String responseStr) {
				}
			});
			new Thread(getNewestPrice).start();
		}
	}

	/**
	 * Checks the cart entries that match both pid and valueSetId; the last match decides through
	 * needSync. It stamps lastSyncTime in seconds before sending the request, so calls made soon
	 * after find no sync needed. The reply updates every cart good with that pid.
	 */
	public static void syncSingleGoods(Context context, Goods g) {
		boolean canSync = false;
		List all = ShoppingPeople.shoppingPeople.getShops();
		for (Iterator iterator = all.iterator(); iterator.hasNext();) {
			Goods goods = (Goods) iterator.next();
			if (goods.getValueSetId() == g.getValueSetId() && goods.getPid() == g.getPid()) {
				canSync = goods.needSync();
				if (canSync) {
					goods.lastSyncTime = System.currentTimeMillis() / 1000;
				}
			}
		}

		if (canSync) {
			String ids = "productIds=[" + String.valueOf(g.getPid()) + "]";
			JSONObject jsonObj = TaskJsonBody.json_GetProductsByFilter(ids, null, 1);
			AyRunnable getNewestPrice = new AyRunnable(context, DalratorConfSetting.serverUrl_isupdate, jsonObj);
			getNewestPrice.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String responseStr) {
					try {
						JSONObject json = new JSONObject(responseStr);
						if (json.has("options")) {
							List productList = MerchantsProduct.getMerchantsProductsFromStr(json.getString("options"));
							if (productList.size() > 0) {
								MerchantsProduct product = (MerchantsProduct) productList.get(0);

								for (Iterator iterator = ShoppingPeople.shoppingPeople.getShops().iterator(); iterator.hasNext();) {
									Goods g = (Goods) iterator.next();

									if (g.getPid() == product.getId()) {
										g.hasupdate = true;
										int valueSetId = g.getValueSetId();

										if (valueSetId == -1) {
											// Stores the sell price through String.valueOf,
											// whereas syncAllProducts formats it with
											// MousekeTools.getShowDouble.
											g.setGoodsPrice(String.valueOf(product.getSellPrice()));
										} else {
											List inventory = product.getInventory().getAttributesList();

											for (Iterator iterator1 = inventory.iterator(); iterator1.hasNext();) {
												MerchantsAttributes attributes = (MerchantsAttributes) iterator1.next();
												if (attributes.getValueSetId() == valueSetId) {
													List list = attributes.getAttributeList();
													for (int index = 0, size = list.size(); index < size; index++) {
														MerchantsAttribute attribute = (MerchantsAttribute)list.get(index);
														if (attribute.type.equals("60")) {
															g.setGoodsPrice(attribute.value);
														}
													}
												}
											}
										}
										g.lastSyncTime = System.currentTimeMillis() / 1000;
										g.setGoodsNum(g.getGoodsNum());
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Saves the cart after every successful reply, even when parsing failed.
					ShoppingPeople.saveShoppingCatContext2SharedP();
				}

				@Override
				public void onFailed(String responseStr) {
				}
			});
			new Thread(getNewestPrice).start();
		}
	}

	/**
	 * Refreshes prices on the thread that created the module and shows a notice only when the
	 * total differs from lastTotal. For example, if lastTotal is 100 and the new total is 98, the
	 * notice shows and lastTotal becomes 98; another message that still finds 98 shows nothing.
	 * The lastTime code also closes the validation dialog.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String showText = "";
			switch (msg.what) {
			case firstTime:
				showText = firstTimeGetNewestPrice;
				break;
			case lastTime:
				showText = lastTimeGetNewestPrice;
				whilePriceChange.dismiss();
				break;
			}
			double totalMoney = getTotalMoney();
			if (totalMoney != lastTotal) {
				lastTotal = totalMoney;
				AyDialog.showSimpleMsgOnlyOk(context, showText);
			}
			ShoppingPeople.saveShoppingCatContext2SharedP();
			shopsInfoAdapter.setGoodsList(allBuyGoods);
			shopsInfoAdapter.notifyDataSetChanged();
			updateTotalMoney();
		}
	};

	/**
	 * A null value means no purchase restriction; haveBuyPermission reads it, and this class never
	 * assigns it.
	 */
	public static String buyingPermission;
	public static String firstTimeGetNewestPrice = "商品价格已更新,请您核对订单无误后再下单!";
	public static String lastTimeGetNewestPrice = "已经获取到部分商品的最新价格, 请您核对订单无误后再下单!";
	public static String validationFails = "价格校验失败,正在为您获取最新价格,请等待...";

	/**
	 * With no saved address it shows a placeholder name and hides the phone and address views;
	 * checkAddressInfo treats the hidden phone as a missing address.
	 */
	private void updateAddress() {
		AddressInfo addressInfo = ShoppingPeople.shoppingPeople
				.getAddressInfoFromShared();
		if (addressInfo == null) {
			allInfoName.setText(MousekeTools.getTextFromResId(context,
					"paymodule_address"));
			allInfoPhone.setVisibility(View.GONE);
			allInfoAddress.setVisibility(View.GONE);
		} else {
			allInfoPhone.setVisibility(View.VISIBLE);
			allInfoAddress.setVisibility(View.VISIBLE);

			allInfoName.setText(MousekeTools.getTextFromResId(context,
					"address_person_title")
					+ addressInfo.username);
			allInfoPhone.setText(addressInfo.phone);
			allInfoAddress.setText(MousekeTools.getTextFromResId(context,
					"address_details_title")
					+ addressInfo.address);
		}
	}

	private void updatePostMoney() {
		if (postMoney == null)
			return;
		String postMoneyStr = "";
		double totalMoneyForPostageOfBuyShops = ShoppingPeople.shoppingPeople
				.getTotalMoneyForPostageOfBuyShops();
		// Postage of exactly zero shows a resource text instead of an amount.
		if (totalMoneyForPostageOfBuyShops - 0 == 0) {
			postMoneyStr = MousekeTools.getTextFromResId(context,
					"_no_postmoney_");
		} else {
			postMoneyStr = ShoppingPeople.RMB
					+ MousekeTools.getShowDouble(totalMoneyForPostageOfBuyShops);
		}
		postMoney.setText(postMoneyStr);
	}

	/**
	 * Each summary view is written only if the bottom config bound it; postage is refreshed last
	 * through updatePostMoney.
	 */
	final void updateTotalMoney() {
		if (payMoney != null) {
			payMoney.setText(ShoppingPeople.RMB
					+ MousekeTools.getShowDouble(getTotalMoney()));
		}
		if (goodsPrice != null) {
			Double priceForBuyShops = ShoppingPeople.shoppingPeople
					.getPriceForBuyShops();
			goodsPrice.setText(ShoppingPeople.RMB
					+ MousekeTools.getShowDouble(priceForBuyShops.doubleValue()));
		}
		updatePostMoney();
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		String currentPayWay = currentShowArray[index];
		if (currentClickItem.equals(MousekeTools.getTextFromResId(context,
				"paymodule_payway"))) {
			payWayShowName = currentPayWay;
			payWayCode = paywayArray[index];
		}
		setValue(currentPayWay);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void setAndStart(AyTransaction tr) {
		initMainLayout();

		initAddressInfo();
		initListViewData();
		initPayModuleLayout();
		initBottomLayoutByJson();
		initSubmitLayout();

		lastTotal = getTotalMoney();
	}

	/**
	 * Arrays from the last action sheet opened; onOtherButtonClick indexes both of them with the
	 * same index.
	 */
	String[] paywayArray, currentShowArray;
	String payWayCode, orderNumber = "", currentClickItem;

	CouponItem currentCoupon;
	AyDialog whilePriceChange;

	/**
	 * The total last shown to the user; mHandler compares each refreshed total against it.
	 */
	double lastTotal = 0;

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();

		// 使用优惠券后返回执行
		updateAddress();

		currentCoupon = UserInfoCouponListModule.chooseCoupon;
		if (currentCoupon != null && youhuiquan != null) {
			youhuiquan.setText(ShoppingPeople.RMB + currentCoupon.value);
		}

		updateTotalMoney();

		if (allBuyGoods != null && allBuyGoods.size() == 0) {
			ActivityReference.release();
		}
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();

		if (UserInfoCouponListModule.chooseCoupon != null) {
			UserInfoCouponListModule.chooseCoupon = null;
		}
	}
}
