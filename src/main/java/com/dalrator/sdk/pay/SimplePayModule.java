/*
 * Shows a single-item purchase screen and submits the order. The goods placed in the static
 * currentGoods slot are shown with a count selector, and each count change recomputes the total.
 * The buy button passes a one-item list to payForShopSoon. That method builds the order, picks the
 * submit URL from the pay way code and submits it. On success it branches to Alipay, WeChat or a
 * direct result screen by the same code. currentGoods must be set before setAndStart runs, because
 * initTempGoods reads it once and clears it.
 */
package com.dalrator.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.alipay.Fiap;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.paymoduleitem.PayModuleItem;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SimplePayModule extends SpotliveModule {

	public SimplePayModule(Context context) {
		super(context);
	}

	/**
	 * Handoff slot that is read only once, when the module starts.
	 */
	public static Goods currentGoods;
	Goods tempGoods;
	LinearLayout mainLayout;
	TextView productName, productPrice, totalPrice;
	ControlNumberButton countBtn;
	AyButton buy;

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		setTitle("支付订单");
		// Must run before initMainLayout, since the views are filled from tempGoods.
		initTempGoods();
		initMainLayout();
	}

	private void initBaseInfoView() {
		productName = (TextView) findViewById(mainLayout, A.Y("R.id.pay_simple_product_name"));
		productPrice = (TextView) findViewById(mainLayout, A.Y("R.id.pay_simple_product_price"));
		totalPrice = (TextView) findViewById(mainLayout, A.Y("R.id.pay_simple_product_total_price"));
		countBtn = (ControlNumberButton) findViewById(mainLayout, A.Y("R.id.pay_simple_product_count_add"));
		totalPrice.setTextColor(Palette.price);
		if (tempGoods != null) {
			productName.setText(tempGoods.getGoodsName());
			productPrice.setText(tempGoods.getGoodsPrice() + "元");

			// The count is bounded with 1 and the stock count, and the total is count times the
			// parsed price, e.g. 3 × "12.5" gives 37.5 before display formatting.
			countBtn.setLimitNumber(1);
			countBtn.setMaxNumber(tempGoods.getGoodsInventory());
			totalPrice.setText(ShoppingPeople.RMB
					+ MousekeTools.getShowDouble(countBtn.getCount() * Double.parseDouble(tempGoods.getGoodsPrice())));
			// Keeps the total in step with the count; only one item is shown here, so the
			// all-items hook does nothing.
			countBtn.setPriceListener(new ShopNumPriceInterface() {

				@Override
				public void setItemTotalPrice() {
					totalPrice.setText(ShoppingPeople.RMB
							+ MousekeTools.getShowDouble(countBtn.getCount()
									* Double.parseDouble(tempGoods.getGoodsPrice())));
				}

				@Override
				public void setAllTotalPrice() {
				}
			});
		}
	}

	private void initMainLayout() {
		// Views must be inflated and attached before initBaseInfoView and initSubmit look them up
		// in mainLayout.
		mainLayout = (LinearLayout) View.inflate(context, A.Y("R.layout.paymodule_simple"), null);
		currentLayout.addView(mainLayout, params);
		initBaseInfoView();
		initSubmit();
	}

	private void initSubmit() {
		buy = (AyButton) findViewById(mainLayout, A.Y("R.id.pay_simple_product_buy"));
		buy.setSpecialBtnByTitleLayoutColor(context, Palette.price, Palette.chosenRowFill, Palette.white);
		buy.setText("立即购买");
		buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Buys only when goods were handed over, the click is not a rapid repeat, and no
				// login screen is needed.
				if (tempGoods != null && AvoidDoubleClick.clickAble()
						&& !LoginUiActivity.needLoginFromLoginActivity(context)) {
					// Stores the chosen count on the goods before wrapping them, then submits with
					// pay way code "1" and no options or addresses.
					tempGoods.setGoodsNum(countBtn.getCount());
					List list = new ArrayList();
					list.add(tempGoods);
					payForShopSoon(context, list, "1", null, null);
				}
			}
		});
	}

	private void initTempGoods() {
		// Takes the goods and clears the static slot, so a later opening of this screen does not
		// reuse them.
		tempGoods = currentGoods;
		currentGoods = null;
	}

	public static void payForShopSoon(final Context context, final List allBuyGoods, final String payWayCode,
			JSONObject options, List addresses) {
		final OrderSubmitItem item = MakeProductOrderTask.getOrderSubmitItem(allBuyGoods, null);

		// The payment mode stays -1 when the code does not parse, e.g. for null or "abc".
		int payWayInt = -1;
		try {
			payWayInt = Integer.parseInt(payWayCode);
		} catch (Exception e) {
			// keeps -1 when the pay way code is not numeric
		}

		item.setPaymentMode(payWayInt);
		// Addresses are only replaced when given, while options are set even when null.
		if (addresses != null) {
			item.setAddresses(addresses);
		}
		item.setComment("");
		item.setOptions(options);
		SuyunSubmitTask suyunSubmitTask = new SuyunSubmitTask(context, item);

		// The submit URL follows the pay way: Alipay, WeChat, or the cash endpoint for any other
		// code.
		if (PayModuleItem.payWay_alipay(payWayCode)) {
			suyunSubmitTask.setRequestUrl(DalratorConfSetting.CR_New_Goods_OrderNumber_Zhifubao);
		} else if (PayModuleItem.payWay_weixin(payWayCode)) {
			suyunSubmitTask.setRequestUrl(DalratorConfSetting.CR_New_Goods_OrderNumber_Weixin);
		} else {
			suyunSubmitTask.setRequestUrl(DalratorConfSetting.CR_New_Goods_OrderNumber_Cash);
		}

		suyunSubmitTask.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {
			@Override
			public void onSuccess(String json, final double orderTotal) {
				try {
					JSONObject o = new JSONObject(json);
					String orderNumber = "";
					// A missing or empty orderNumber skips every payment branch, though the bought
					// list is still updated below.
					if (o.has("orderNumber")) {
						orderNumber = o.getString("orderNumber");
					}
					if (!orderNumber.equals("")) {
						if (PayModuleItem.payWay_alipay(payWayCode)) {
							// The Alipay subject is each goods name followed by a space, e.g. "Cup
							// Tea ".
							StringBuffer sb = new StringBuffer();
							for (Iterator iterator = allBuyGoods.iterator(); iterator.hasNext();) {
								Goods goods = (Goods) iterator.next();
								sb.append(goods.getGoodsName() + " ");
							}
							final String orderNumberFinal = orderNumber;
							// The context must be an Activity on this path.
							final Fiap pay = new Fiap((Activity) context, orderNumber, sb.toString(), true);
							pay.setAlipayListener(new Fiap.AlipayListener() {

								@Override
								public void onSuccess() {
									// The result screen gets code 2 after Alipay success, versus 1
									// on the remaining branch.
									ActivityReference.release();
									ShoppingPeople.shoppingPeople
											.showPayCallBackModule(2, orderTotal, orderNumberFinal);
								}

								@Override
								public void onFailed() {
									AyDialog.showSimpleMsgOnlyOk(context,
											MousekeTools.getTextFromResId(context, "pay_failed"),
											new AyDialog.AyDialogListener() {
												@Override
												public void afterClick() {
													ActivityReference.release();
												}
											});
								}

								@Override
								public void onCancel() {
									AyDialog.showSimpleMsgOnlyOk(context,
											MousekeTools.getTextFromResId(context, "pay_cancel"),
											new AyDialog.AyDialogListener() {
												@Override
												public void afterClick() {
													ActivityReference.release();
												}
											});
								}

							});
							pay.android_pay(orderTotal);
						} else if (PayModuleItem.payWay_weixin(payWayCode)) {
							// WeChat payment starts only when the response carries a weixinPay
							// value.
							if (o.has("weixinPay"))
								PayModule.payWeixin(context, o.getString("weixinPay"));
						} else {
							ActivityReference.release();
							ShoppingPeople.shoppingPeople.showPayCallBackModule(1, orderTotal, orderNumber);
						}
					}
				} catch (JSONException e) {
					// Parse errors are only logged, so put2HasBuyShopsList still runs.
					e.printStackTrace();
				}
				// Runs on every successful submission, whatever branch was taken.
				ShoppingPeople.shoppingPeople.put2HasBuyShopsList();
			}

			@Override
			public void onFailed() {
				// Shown when the order submission itself fails.
				AyDialog.showSimpleMsgOnlyOk(context, "订单提交失败");
			}

		});
		// The URL and listener are both set before the task starts.
		suyunSubmitTask.execute();
	}
}
