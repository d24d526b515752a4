/*
 * Shows one order, held in the static orderClass, as a details screen, and lets the user move it
 * through payment, shipping, completion and return steps. setAndStart builds the layout while it
 * is hidden and then asks the server for the order's current status codes. On reply it triggers
 * updateMainUi, which fills every field and shows the layout. The done button is labelled and
 * shown by initDoneFunction, which reads the payment, shipping and service codes and the current
 * app variant. Each click path sends an update task, and on success it writes the new code into
 * orderClass and redraws through initDoneFunction again.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.content.Intent;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.alipay.Fiap;
import com.dalrator.sdk.alipay.Fiap.AlipayListener;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.UpdateUiHander.UpdateUiListener;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.tools.IncomeInfoTools;
import com.dalrator.sdk.ui.module.subsidy.MerchantsFragment;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyGetOrderStateTask;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyGetOrderStateTask.GetOrderStateListener;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderByBooth;
import com.dalrator.sdk.ui.module.suyun.order.OrderByProduct;
import com.dalrator.sdk.ui.module.suyun.order.OrderNotice;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask.ResponseListener;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.ModifyOrderActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyDialog.AyDialogListener;
import com.dalrator.sdk.ui.view.AyEditDialog;
import com.dalrator.sdk.ui.view.AyEditDialog.AyEditDialogListener;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method here reads and writes the static orderClass, so it must be set before setAndStart
 * runs, and it must not be replaced while a task started from this screen is still pending.
 */
public class LazyBossOrderDetailsModule extends SpotliveModule {

	/**
	 * 当前显示的订单
	 */
	public static OrderResponseItem orderClass;

	private LinearLayout mainLayout;
	/**
	 * These are the shared size and margins for the order and store icons, computed once in the
	 * constructor and applied in initMainLayout.
	 */
	private LinearLayout.LayoutParams iconParams;
	private ImageView orderIcon, storeIcon;

	private TextView stateTitle, state;
	private TextView moneyTitle, money;
	private TextView timeTitle, time;
	private TextView storeTitle, storeName;
	private TextView storeAddressTitle, storeAddress;
	private TextView storeTelTitle, storeTel;
	private TextView installMoneyTitle, installMoney;
	private TextView totalMoneyTitle, totalMoney;
	private TextView payWay;
	private TextView fapiao;

	private AyButton done;
	private AyButton modifyOrder;
	private LinearLayout installStoreLayout;
	private TextView orderComment;
	private AyListView goodsListView;
	/**
	 * A fresh adapter is created on each updateMainUi, and updateModifyUi refreshes it after the
	 * totals change.
	 */
	BoothProductsAdapter boothProductsAdapter;

	private TextView orderNumberTitle;
	private TextView orderNumber;
	private LinearLayout orderCommentLayout;
	private TextView callStore;
	private TextView naviStore;

	LinearLayout processLayout;
	AyListView processListView;
	TextView processTitle;

	LinearLayout addressInfoLayout;
	LinearLayout allInfoLayout;
	SpotliveImageView allInfoImg;
	TextView allInfoName;
	TextView allInfoPhone;
	TextView allInfoAddress;

	LinearLayout changeLayout;
	TextView moneyChange;
	TextView tuningComment;

	/**
	 * This is created in setAndStart and triggered by postOrderStateRequest, so the first full
	 * render happens only after the status request answers.
	 */
	UpdateUiHander uiHander;

	/**
	 * This start and end time pair is passed to isBetween by cancelOrder, and its end value is
	 * also quoted in the refusal message.
	 */
	public static String[] defaultTimeSlot = { "0:00", "22:00" };

	public LazyBossOrderDetailsModule(Context context) {
		super(context);

		// The icon side is one eleventh of the screen width, with a margin of a tenth of that on
		// each side. For example, a 1080 px width gives a 98 px icon and a 9 px margin.
		int w = SpotliveTabBarRootActivity.getScreenWidth() / 11;
		iconParams = new LinearLayout.LayoutParams(w, w);
		iconParams.gravity = Gravity.CENTER_VERTICAL;
		int p = w / 10;
		iconParams.setMargins(p, p, p, p);
	}

	final void cancelOrder() {
		// A cancel is offered only when the order date, formatted as yyyy-MM-dd, equals today's
		// date and the current time falls inside defaultTimeSlot. Otherwise only the refusal
		// message appears and no request is sent.
		if (isToday(orderClass.orderDate) && isBetween(defaultTimeSlot)) {
			AyDialog.showSimpleMsg(context, "您确定申请取消订单吗？",
					new AyDialogListener() {

						@Override
						public void afterClick() {
							// This is a "cancel" update for the order's serial number. The -1 and
							// the two nulls fill the state and notice arguments that the shipment
							// and return updates use.
							SubsidyUpdateOrderStateTask orderState = new SubsidyUpdateOrderStateTask(
									context, "cancel",
									orderClass.orderSerialNumber, -1, null, null);
							orderState
									.setResponseListener(new ResponseListener() {

										@Override
										public void onSuccess(String response) {
											// A response without an error marks the order
											// cancelled locally and redraws. A response with an
											// error is reported as already shipped, and the order
											// is left unchanged.
											if (!AyResponseTool
													.hasError(response)) {
												orderClass.orderStatus = 4;//设置为已取消的状态
												initDoneFunction(orderClass);
											} else {
												// 店家已发货
												AyDialog.showSimpleMsgOnlyOk(
														context, "您的订单已发货，暂不能取消");
											}
										}

										// A transport failure changes nothing and shows nothing,
										// so the order keeps its previous status.
										@Override
										public void onFailed(String msg) {

										}
									});
							orderState.execute();
						}
					});
		} else {
			AyDialog.showSimpleMsgOnlyOk(context, "您只能在下单日" + defaultTimeSlot[1]
					+ "点前取消当天的订单！");
		}
	}

	/**
	 * This decides only visibility. initDoneFunction then sets the labels for the same status
	 * combinations, so both methods must change together.
	 */
	private void controlDoneDisplay(OrderResponseItem orderClass) {
		int paymentState = orderClass.paymentStatus;
		int serviceState = orderClass.serviceStatus;
		int shippingState = orderClass.shippingStatus;

		// A cancelled order hides the done button and skips everything else, including hiding the
		// modify button.
		if (orderClass.orderStatus == 4) {
			// 用户已取消
			hideDone();
			return;
		}

		// The modify button starts hidden, and only the booth variant's branch below shows it
		// again.
		hideModifyBtn();
		if (serviceState != 30) {
			// An unpaid order shows the pay button only in the currentAppIsLanzhuanggui variant.
			if (paymentState == 200) {
				if (CurrentApp.currentAppIsLanzhuanggui()) {
					// 待付款状态
					showDone();
				} else {
					hideDone();
				}
			} else if (paymentState == 220 || paymentState == 211) {
				// 已付款或货到付款
				if (shippingState == 10) {
					// 拣货中状态
					if (CurrentApp.currentAppIsLanzhuanggui_logistics()) {
						showDone();
					} else {
						hideDone();
					}

				} else if (shippingState == 11) {
					// 送货中状态
					if (CurrentApp.currentAppIsLanzhuanggui()
							|| CurrentApp.currentAppIsLanzhuanggui_logistics()) {
						showDone();
					} else {
						hideDone();
					}
				} else {
					// This branch handles a paid or cash-on-delivery order whose shipping code is
					// neither 10 nor 11. The booth variant gets both buttons here.
					if (CurrentApp.currentAppIsLanzhuanggui_booth()) {
						// 摊位
						showModifyBtn();
						showDone();
					} else if (CurrentApp.currentAppIsLanzhuanggui()) {
						// In the currentAppIsLanzhuanggui variant the button stays visible only
						// for payment code 211, where initDoneFunction labels it as cancel.
						if (paymentState == 220) {
							hideDone();
						} else {
							showDone();
						}
					} else {
						hideDone();
					}
				}
			}
		} else {
			// 已完成或退货状态
			if (CurrentApp.currentAppIsLanzhuanggui()) {
				// Once the service code is 30, the button is visible only for the shipping code
				// that the current variant can act on next. If no variant matches, the earlier
				// visibility is left untouched.
				if (shippingState == 14) {
					showDone();
				} else
					hideDone();
			} else if (CurrentApp.currentAppIsLanzhuanggui_logistics()) {
				if (shippingState == 14) {
					// In the logistics variant a completed order (shipping 14) keeps the button
					// only for cash on delivery (211) when cashTraded is 100.
					if (paymentState == 211 && orderClass.cashTraded == 100) {
						showDone();
					} else
						hideDone();
				} else if (shippingState == 20) {
					showDone();
				} else
					hideDone();
			} else if (CurrentApp.currentAppIsLanzhuanggui_booth()) {
				if (shippingState == 21) {
					showDone();
				} else
					hideDone();
			}
		}
	}

	/**
	 * isAuto is true only from the done button's completed-order path in the logistics variant,
	 * where it sends the payment notice. With isAuto false it moves the shipment to code 14 and
	 * appends the closing notice to the local process list.
	 */
	final void finishOrder(boolean isAuto) {
		if (isAuto) {
			cashNotify();
		} else {
			// 结束订单
			String notice = MousekeTools.getDateFromTime("" + System.currentTimeMillis() / 1000)
					+ ";" + "感谢您在乐购坊购物，欢迎您再次光临";
			// The notice is built as a timestamp, a semicolon, then the message. Every notice in
			// this class uses that shape before it is passed to OrderNotice.getOrderNotices.
			modifyOrderState(14, notice);
			updateStaticNotice(notice);
		}
	}

	/**
	 * This returns an empty string when options is not JSON, lacks the key, or fails to parse. A
	 * found value has its newlines turned into tabs, so {"订单备注":"a\nb"} gives "a\tb".
	 */
	private String getOptionsValue(String options, String name) {
		String value = "";
		if (MousekeTools.isJsonString(options)) {
			JSONObject object;
			try {
				object = new JSONObject(options);
				if (object.has(name)) {
					value = object.getString(name);
					value = value.replaceAll("\n", "\t");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * This hides the button together with the subsidy_order_details_ok_upline view, matching
	 * showDone, so the two always share one visibility.
	 */
	private void hideDone() {
		done.setVisibility(View.GONE);
		mainLayout.findViewById(
				A.Y("R.id.subsidy_order_details_ok_upline")).setVisibility(
				View.GONE);
	}

	private void hideModifyBtn() {
		modifyOrder.setVisibility(View.GONE);
	}

	private void initAddressInfo() {
		// The address block starts hidden, and only updateAddressInfo shows it when the order
		// carries at least one address.
		addressInfoLayout = (LinearLayout) findViewById(mainLayout,
				A.Y("R.id.address_info_layout"));
		allInfoLayout = (LinearLayout) findViewById(mainLayout,
				A.Y("R.id.shopping_check_order_edit_info"));
		addressInfoLayout.setVisibility(View.GONE);

		findViewById(mainLayout,
				A.Y("R.id.shopping_check_order_edit_info_righticon"))
				.setVisibility(View.GONE);
		allInfoImg = (SpotliveImageView) findViewById(mainLayout,
				A.Y("R.id.shopping_check_order_edit_info_lefticon"));
		allInfoImg.setImageResource(A.Y("R.drawable.order_edit_address"));
		// The address icon is a twelfth of the screen width square. For example, a 1080 px width
		// gives 90 px.
		int width = SpotliveTabBarRootActivity.getScreenWidth() / 12;
		LinearLayout.LayoutParams iconP = new LinearLayout.LayoutParams(width,
				width);
		allInfoImg.setLayoutParams(iconP);

		allInfoName = (TextView) findViewById(mainLayout,
				A.Y("R.id.shopping_check_order_edit_name"));
		allInfoPhone = (TextView) findViewById(mainLayout,
				A.Y("R.id.shopping_check_order_edit_phone"));
		allInfoAddress = (TextView) findViewById(mainLayout,
				A.Y("R.id.shopping_check_order_edit_address"));

	}

	/**
	 * This runs at the end of updateMainUi. Until then changeLayout is null, so an earlier
	 * updateModifyUi call from spotliveOnResume does nothing.
	 */
	private void initChangeLayout() {
		changeLayout = (LinearLayout) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_change_layout"));
		moneyChange = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_money_change_desc"));
		tuningComment = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_tuningcomment_desc"));

		updateModifyUi();
	}

	/**
	 * 1.控制按钮的显示 2.控制字段的显示
	 * 
	 * @param currentO
	 */
	final void initDoneFunction(OrderResponseItem currentO) {
		// 1.控制按钮的显示
		controlDoneDisplay(currentO);
		// 2.控制字段的显示
		final int paymentState = currentO.paymentStatus;
		// The labels are set in two passes. The payment code sets a first label, and a shipping
		// code of 10 or 11 then overwrites it.
		final int serviceState = currentO.serviceStatus;
		final int shippingState = currentO.shippingStatus;

		// A cancelled order only gets its state text, because controlDoneDisplay has already
		// hidden the button.
		if (currentO.orderStatus == 4) {
			state.setText("已取消");
			return;
		}

		if (serviceState != 30) {
			if (paymentState == 200) {
				done.setText("去付款");
				state.setText("待付款");
			} else if (paymentState == 220) {
				done.setText("开始拣货");
				state.setText("已付款");
			} else if (paymentState == 211) {
				state.setText("货到付款");
				if (CurrentApp.currentAppIsLanzhuanggui()) {
					done.setText("取消订单");
				} else
					done.setText("开始拣货");
			}

			// The shipping code wins over the payment code. For example, payment 220 with shipping
			// 11 in the logistics variant ends as 送货中 with the button reading 确认送达.
			if (shippingState == 10) {
				state.setText("拣货中");
				done.setText("开始运输");
			} else if (shippingState == 11) {
				state.setText("送货中");
				if (CurrentApp.currentAppIsLanzhuanggui()) {
					done.setText("确认收货");
				} else if (paymentState == 211) {
					done.setText("确认收款");
				} else
					done.setText("确认送达");
			}
		} else {
			// After completion the labels depend on the variant and the shipping code 14, 20, 21
			// or 23. Any other code leaves the previous texts in place.
			if (CurrentApp.currentAppIsLanzhuanggui()) {
				if (shippingState == 14) {
					// 申请退货
					done.setText("申请退货");
					state.setText("已完成");
				} else if (shippingState == 20) {
					// 退货中
					done.setText("");
					state.setText("申请退货中");
				} else if (shippingState == 21) {
					// 同意退货
					done.setText("");
					state.setText("已同意退货");
				} else if (shippingState == 23) {
					// 完成退货流程
					done.setText("");
					state.setText("已完成退货流程");
				}
			} else if (CurrentApp.currentAppIsLanzhuanggui_booth()) {
				if (shippingState == 14) {
					done.setText("");
					state.setText("已完成");
				} else if (shippingState == 20) {
					// 退货中
					done.setText("");
					state.setText("申请退货中");
				} else if (shippingState == 21) {
					// 同意退货
					done.setText("确认退货");
					state.setText("已同意退货");
				} else if (shippingState == 23) {
					// 完成退货流程
					done.setText("");
					state.setText("已完成退货流程");
				}
			} else if (CurrentApp.currentAppIsLanzhuanggui_logistics()) {
				if (shippingState == 14) {
					// A completed order in the logistics variant offers a payment confirmation,
					// which the click handler routes to finishOrder(true).
					done.setText("确认收款");
					state.setText("已完成");
				} else if (shippingState == 20) {
					// 退货中
					done.setText("同意退货");
					state.setText("申请退货中");
				} else if (shippingState == 21) {
					// 同意退货
					done.setText("");
					state.setText("已同意退货");
				} else if (shippingState == 23) {
					// 完成退货流程
					done.setText("");
					state.setText("已完成退货流程");
				}
			}
		}

	}

	private void initMainLayout() {
		// The inflated layout is added to currentLayout and kept hidden until updateMainUi has
		// filled it. Every findViewById below needs mainLayout to exist first.
		mainLayout = (LinearLayout) View.inflate(context,
				A.Y("R.layout.subsidy_order_details"), null);
		currentLayout.addView(mainLayout, params);
		currentLayout.setVisibility(View.GONE);

		initAddressInfo();
		initProcessLayout();

		orderIcon = (ImageView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_icon"));
		storeIcon = (ImageView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_address_icon"));
		orderIcon.setLayoutParams(iconParams);
		storeIcon.setLayoutParams(iconParams);

		installStoreLayout = (LinearLayout) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_storelayout"));
		stateTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_state_title"));
		stateTitle.setTextColor(Palette.mainText);
		state = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_state"));
		state.setTextColor(Palette.mainText);
		moneyTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_money_title"));
		moneyTitle.setTextColor(Palette.mainText);
		money = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_money"));
		money.setTextColor(Palette.mainText);
		timeTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_time_title"));
		timeTitle.setTextColor(Palette.mainText);
		time = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_time"));
		time.setTextColor(Palette.mainText);
		storeTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_name_title"));
		storeTitle.setTextColor(Palette.mainText);
		storeName = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_name"));
		storeName.setTextColor(Palette.mainText);
		storeTelTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_phone_title"));
		storeTelTitle.setTextColor(Palette.mainText);
		storeTel = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_phone"));
		storeTel.setTextColor(Palette.mainText);
		storeAddressTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_address_title"));
		storeAddressTitle.setTextColor(Palette.mainText);
		storeAddress = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_address"));
		storeAddress.setTextColor(Palette.mainText);

		this.callStore = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_lianxi"));
		callStore.setTextColor(Palette.link);

		callStore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// The phone number comes from the merchant's first address. With no addresses
					// the click does nothing, and AvoidDoubleClick drops rapid repeat taps.
					List<MerchantsAddress> addresses = orderClass.merchants.getAddressesList();
					if (addresses == null || addresses.size() == 0) {
						return;
					}
					
					String phone = addresses.get(0).contactTelephone;
					AyDialog.showCallPhoneDialog(context, phone);
				}
			}
		});

		this.naviStore = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_map"));
		naviStore.setTextColor(Palette.link);
		naviStore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// Navigation starts only when the merchant has at least one address, using the
					// congestion-avoiding driving mode.
					List<MerchantsAddress> addresses = orderClass.merchants.getAddressesList();
					if (addresses == null || addresses.size() == 0) {
						return;
					}
					
					AMapNavi.getInstance(context)
							.startNavi(AMapNavi.DrivingAvoidCongestion);
				}
			}
		});

		installMoneyTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_install_money_title"));
		installMoneyTitle.setTextColor(Palette.mainText);
		installMoney = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_install_money"));
		installMoney.setTextColor(Palette.mainText);
		totalMoneyTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_total_money_title"));
		totalMoneyTitle.setTextColor(Palette.mainText);
		totalMoney = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_total_money"));
		totalMoney.setTextColor(Palette.price);

		payWay = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_pay_way"));
		payWay.setTextColor(Palette.mainText);
		fapiao = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_fapiao"));
		fapiao.setTextColor(Palette.mainText);

		orderNumber = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_ordernumber"));
		orderNumber.setTextColor(Palette.mainText);
		orderNumberTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_ordernumber_title"));
		orderNumberTitle.setTextColor(Palette.mainText);
		orderComment = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_comment"));
		orderComment.setTextColor(Palette.mainText);
		this.orderCommentLayout = (LinearLayout) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_comment_layout"));

		goodsListView = (AyListView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_goodslist"));
		Drawable drawable = new ColorDrawable(Palette.secondText);
		goodsListView.setDivider(drawable);
		// The alpha is set on the same Drawable instance that was already given to the list as its
		// divider.
		drawable.setAlpha(50);
		// The divider height is a fortieth of the screen width, so a 1080 px width gives 27 px.
		int dividerHeight = SpotliveTabBarRootActivity.getScreenWidth() / 40;
		goodsListView.setDividerHeight(dividerHeight);
		goodsListView.setFocusable(false);
		modifyOrder = (AyButton) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_modify"));// 自定义的Button
		modifyOrder.setDefaultView(context);
		modifyOrder.setText("修改订单");
		modifyOrder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This opens ModifyOrderActivity. When this screen comes back to the front,
				// spotliveOnResume reruns updateModifyUi.
				Intent intent = new Intent();
				intent.setClass(context, ModifyOrderActivity.class);
				context.startActivity(intent);
			}
		});
		done = (AyButton) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_ok"));// 自定义的Button
		done.setDefaultView(context);
		done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The handler reads the status codes at click time and follows the same branch
				// layout as controlDoneDisplay and initDoneFunction. Any change to one branch must
				// be mirrored in the other two methods.
				final int paymentState = orderClass.paymentStatus;
				int serviceState = orderClass.serviceStatus;
				final int shippingState = orderClass.shippingStatus;
				if (serviceState != 30) {
					if (paymentState == 200) {
						// The payment subject is every product name followed by a space. For
						// example, products A and B give "A B ".
						StringBuffer sb = new StringBuffer();
						for (ResponseProduct rp : (List<ResponseProduct>) orderClass.products) {
							sb.append(rp.product.getName() + " ");
						}
						Fiap alipay = new Fiap((Activity) context,
								orderClass.orderSerialNumber, sb.toString(),
								true);
						alipay.android_pay(orderClass.totalDue);
						// On success the order is marked paid (220), its invoice number is handed
						// to LazyBossOrderAdapter, and the screen redraws. Failure and cancel
						// leave everything unchanged.
						alipay.setAlipayListener(new AlipayListener() {

							@Override
							public void onSuccess() {
								orderClass.paymentStatus = 220;
								// 传递发票号
								LazyBossOrderAdapter.invoiceNumber = orderClass.invoiceNumber;
								initDoneFunction(orderClass);
							}

							@Override
							public void onFailed() {

							}

							@Override
							public void onCancel() {

							}
						});
					} else if (paymentState == 220 || paymentState == 211) {
						long currentTimeMillis = System.currentTimeMillis();
						// The timestamp is taken once per click and shared by all the notices
						// built in this branch. Millis are divided by 1000 because getDateFromTime
						// is given seconds everywhere in this class.
						final String dateString = MousekeTools.getDateFromTime("" + currentTimeMillis / 1000);

						// Picking (shipping 10) asks for the delivery fee and binds the shipment
						// through its own request instead of through modifyOrderState.
						if (shippingState == 10) {
							// 确认运费
							AyEditDialog.showEditDialog(context, "请输入物流费",
									new AyEditDialogListener() {
										@Override
										public void afterClick(String money) {
											// An empty entry only prompts again, and no request is
											// sent.
											if (money != null
													&& money.equals("")) {
												AyDialog.showSimpleMsgOnlyOk(
														context, "请输入");
											} else {

												String alertString = null;
												// The courier phone comes from the locally stored
												// login. Any exception leaves an empty notice, which
												// updateStaticNotice then skips.
												try {
													String phone = DalratorLoginAdapter.getUserInfoFromLocal().getPhone();
													alertString = dateString
															+ ";"
															+ "货物已到物流中心,"
															+ "配送员(" + phone
															+ ")即将为您配送,商家承担配送费"
															+ money + "元";
												} catch (Exception e) {
													alertString = "";
												}

												final String notice = alertString;
												Task_Body_JsonEntity postEntity = new Task_Body_JsonEntity(
														context);
												// The request carries the serial number, the fee,
												// the notice and the target shipping code 11.
												JSONObject json = TaskJsonBody
														.json_getShippingBind(
																orderClass.orderSerialNumber,
																money,
																alertString,
																11);

												postEntity
														.setRequestUrl(
																DalratorConfSetting.CR_yangche_Update_Order_state,
																json);
												postEntity
														.setResponseListener(new ResponseListener() {

															@Override
															public void onFailed(
																	String response) {
																AyDialog.showSimpleMsgOnlyOk(
																		context,
																		"绑定失败");
															}

															@Override
															public void onSuccess(
																	String response) {
																if (AyResponseTool
																		.hasError(response)) {
																	// Error code 1110 is reported as the order already
																	// being in transit. Any other error shows a generic
																	// bind failure, and local state is not changed.
																	String msg = AyResponseTool
																			.getErrorCode(response) == 1110 ? "该订单已经在运送途中了"
																			: "绑定失败";
																	AyDialog.showSimpleMsgOnlyOk(
																			context,
																			msg);
																} else {
																	// 保存收入
																	IncomeInfoTools
																			.saveIncomeInfo(
																					context,
																					orderClass.orderSerialNumber,
																					orderClass.totalDue,
																					0);

																	// The order is handed to
																	// LazyBossLogisticsOrderModule, and shipping is set
																	// to 11 locally before the redraw, so the labels
																	// switch to the delivery step.
																	LazyBossLogisticsOrderModule.scannerOrder = orderClass;
																	orderClass.shippingStatus = 11;

																	initDoneFunction(orderClass);
																	updateStaticNotice(notice);
																}
															}
														});
												// This request is run with executeFirst under this
												// module's taskTag, like the other requests that use
												// executeFirst.
												postEntity.executeFirst(taskTag);
											}
										}
									});
						} else if (shippingState == 11) {
							// Delivery (shipping 11) ends the order with code 14 in every variant.
							// The logistics variant goes through finishOrder(false), and the
							// others build the same kind of notice inline.
							if (CurrentApp.currentAppIsLanzhuanggui_logistics()) {
								finishOrder(false);
							} else {
								// 结束订单
								String notice = dateString
										+ ";"
										+ "感谢您在乐购坊购物，欢迎您再次光临！";
								modifyOrderState(14, notice);
								updateStaticNotice(notice);
							}
						} else {
							// This branch handles a paid order with no shipping step yet. In the
							// currentAppIsLanzhuanggui variant cash on delivery means cancelling,
							// and otherwise the packed count is asked for before moving to picking
							// (10).
							if (paymentState == 211) {
								if (CurrentApp.currentAppIsLanzhuanggui()) {
									cancelOrder();
								} else {
									// 开始捡货
									AyEditDialog.showEditDialog(context, "打包件数",
											new AyEditDialogListener() {
												@Override
												public void afterClick(
														String number) {

													if (number != null
															&& number
																	.equals("")) {
														AyDialog.showSimpleMsgOnlyOk(
																context, "请输入");
													} else {
														// 开始拣货
														List<OrderByProduct> orderByProducts = orderClass.getByProducts();
														// The notice stays null when the order has no
														// per-product groups or reading the first booth
														// address throws. The update to code 10 is still
														// sent.
														String notice = null;
														if (orderByProducts != null && orderByProducts.size() > 0) {
															try {
																OrderByProduct orderByProduct = orderByProducts.get(0);
																MerchantsAddress address = orderByProduct.cloudBooth.getFirstAddress();
																String contactTelephone = address.contactTelephone;
																notice = dateString + ";"
																		+ "商家" + 9 + "(" + contactTelephone + ")"
																		+ "已经打包完成" + number + "件";
																updateStaticNotice(notice);
															} catch (Exception e) {
															} 
														}

														// Code 10 is sent with isNotice "no" inside
														// modifyOrderState.
														modifyOrderState(10,
																notice);
													}
												}
											});
								}
							} else {
								// 开始捡货
								AyEditDialog.showEditDialog(context, "打包件数",
										new AyEditDialogListener() {
											@Override
											public void afterClick(String number) {

												if (number != null
														&& number.equals("")) {
													AyDialog.showSimpleMsgOnlyOk(
															context, "请输入");
												} else {
													// 开始拣货
													List<OrderByProduct> orderByProducts = orderClass.getByProducts();
													String notice = null;
													// This block matches the cash-on-delivery branch
													// above for prepaid orders, and its notice is again
													// null when no booth address can be read.
													if (orderByProducts != null && orderByProducts.size() > 0) {
														try {
															OrderByProduct orderByProduct = orderByProducts.get(0);
															MerchantsAddress address = orderByProduct.cloudBooth.getFirstAddress();
															String contactTelephone = address.contactTelephone;
															notice = dateString + ";"
																	+ "商家" + 9 + "(" + contactTelephone + ")"
																	+ "已经打包完成" + number + "件";
															updateStaticNotice(notice);
														} catch (Exception e) {
														} 
													}
													modifyOrderState(10, notice);
												}
											}
										});
							}
						}

					}
				} else {
					if (CurrentApp.currentAppIsLanzhuanggui()) {
						// 退货
						if (shippingState < 20) {
							AyEditDialog.showEditDialogInputText(context, "退货描述",
									new AyEditDialogListener() {
										@Override
										public void afterClick(String item) {
											if (item != null && item.equals("")) {
												AyDialog.showSimpleMsgOnlyOk(
														context, "请输入");
											} else {
												// 退货描述
												String time = MousekeTools
														.getDateFromTime(String
																.valueOf(System
																		.currentTimeMillis() / 1000));
												String notice = time + ";"
														+ item;
												sendReturnRequest(20, notice);
											}
										}
									});
						}
					} else if (CurrentApp.currentAppIsLanzhuanggui_logistics()) {
						// The logistics variant approves a requested return (20 becomes 21). In
						// any other completed state the click sends the payment notice through
						// finishOrder(true).
						if (shippingState == 20) {
							// 同意退货
							AyEditDialog.showEditDialogInputText(context,
									"是否允许退货", new AyEditDialogListener() {
										@Override
										public void afterClick(String item) {
											if (item != null && item.equals("")) {
												AyDialog.showSimpleMsgOnlyOk(
														context, "请输入");
											} else {
												// 退货描述
												String time = MousekeTools
														.getDateFromTime(String
																.valueOf(System
																		.currentTimeMillis() / 1000));
												String notice = time + ";"
														+ item;
												sendReturnRequest(21, notice);
											}
										}
									});
						} else {
							finishOrder(true);
						}
					} else if (CurrentApp.currentAppIsLanzhuanggui_booth()) {
						// The booth variant closes an approved return (21 becomes 23) with a text
						// entered by the user.
						if (shippingState == 21) {
							// 完成退货
							AyEditDialog.showEditDialogInputText(context,
									"退货完成", new AyEditDialogListener() {
										@Override
										public void afterClick(String item) {
											if (item != null && item.equals("")) {
												AyDialog.showSimpleMsgOnlyOk(
														context, "请输入");
											} else {
												// 退货描述
												String time = MousekeTools
														.getDateFromTime(String
																.valueOf(System
																		.currentTimeMillis() / 1000));
												String notice = time + ";"
														+ item;
												sendReturnRequest(23, notice);
											}
										}
									});
						}
					}
				}
			}
		});
	}

	private void initProcessLayout() {
		processLayout = (LinearLayout) findViewById(mainLayout,
				A.Y("R.id.order_process_layout"));
		this.processTitle = (TextView) findViewById(processLayout,
				A.Y("R.id.order_process_title"));
		processListView = (AyListView) findViewById(processLayout,
				A.Y("R.id.order_process_list"));
		
		// A zero divider height leaves no gap between the process rows.
		processListView.setDividerHeight(0);

		processTitle.setText("订单流程");
		processTitle.setTextColor(Palette.mainText);
	}

	private boolean isBetween(String[] time) {
		// Only the first two entries of the argument are used, copied into a new array so the
		// shared static defaultTimeSlot itself is not passed on. The argument needs at least two
		// entries.
		String[] copy = new String[2];
		copy[0] = time[0];
		copy[1] = time[1];
		return MerchantsFragment.isShift(System.currentTimeMillis(), copy);
	}

	public static boolean isToday(String time) {
		// The order time and the current time, both given in seconds, are formatted as yyyy-MM-dd
		// and compared as strings, so "today" means the same calendar date.
		String start = MousekeTools.getDateFromTime(time, "yyyy-MM-dd");
		return start.equals(MousekeTools.getDateFromTime(String
				.valueOf(System.currentTimeMillis() / 1000), "yyyy-MM-dd"));
	}

	/**
	 * This sends a "shipmentStep" update carrying the notice. The customer-notice flag is "yes"
	 * only for codes 11 and 21, so 10 and 14 both send "no".
	 */
	final void modifyOrderState(final int state, final String alert) {
		String order = orderClass.orderSerialNumber;
		// 传递发票号
		LazyBossOrderAdapter.invoiceNumber = orderClass.invoiceNumber;
		String isNotice = "no";
		switch (state) {
		case 10:
			isNotice = "no";
			break;
		case 21:
		case 11:
			isNotice = "yes";
			break;
		}
		SubsidyUpdateOrderStateTask orderState = new SubsidyUpdateOrderStateTask(
				context, "shipmentStep", order, state, "1", isNotice);
		orderState.setNotice(alert);
		orderState.setResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				// On success the new shipping code is stored. Code 14 continues into orderSuccess,
				// and any other code just redraws, while a failure leaves the order as it was.
				orderClass.shippingStatus = state;
				if (orderClass.shippingStatus == 14) {
					orderSuccess();
				} else {
					initDoneFunction(orderClass);
				}
			}

			@Override
			public void onFailed(String msg) {
			}
		});
		orderState.execute();
	}

	final void orderSuccess() {
		// This is the second step of finishing an order. A "service" update marks it completed
		// (30), and in the logistics variant it then sends the cash notice, so a logistics
		// delivery runs 14, then 30, then payment 213.
		String order = orderClass.orderSerialNumber;
		SubsidyUpdateOrderStateTask updateOrderState = new SubsidyUpdateOrderStateTask(
				context, "service", order, -1, null, null);
		updateOrderState.setResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				orderClass.serviceStatus = 30;
				initDoneFunction(orderClass);

				if ( CurrentApp.currentAppIsLanzhuanggui_logistics()) {
					cashNotify();
				}
			}

			@Override
			public void onFailed(String msg) {
			}
		});
		updateOrderState.execute();
	}

	private void postOrderStateRequest() {
		// This fetches fresh status codes before the first render, so the screen is not built from
		// stale list data.
		SubsidyGetOrderStateTask getOrderState = new SubsidyGetOrderStateTask(
				context, orderClass.orderSerialNumber);
		getOrderState
				.setGetOrderStateListener(new GetOrderStateListener() {

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// A missing paymentStatus counts as unpaid (200). A missing or
							// non-integer shipping or service code keeps the value orderClass
							// already had.
							int paymentStatus = 200;

							if (json.has("paymentStatus")) {
								paymentStatus = json.getInt("paymentStatus");
							}
							if (json.has("shippingStatus")) {
								int int1;
								try {
									int1 = json.getInt("shippingStatus");
									orderClass.shippingStatus = int1;
								} catch (Exception e) {
								}
							}
							if (json.has("serviceStatus")) {
								int int1;
								try {
									int1 = json.getInt("serviceStatus");
									orderClass.serviceStatus = int1;
								} catch (Exception e) {
								}
							}
							// The payment code is written only after the other two fields have
							// been read. A JSON parse error skips all three updates.
							orderClass.paymentStatus = paymentStatus;
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The render is triggered even when parsing failed, so the details still
						// appear using the old codes.
						uiHander.sendUpdateUiMsg();
					}

					// A failed request leaves the layout hidden and shows the no-data view with a
					// load-failure message.
					@Override
					public void onFailed() {
						showNodataLayout();
						setNodataDesc("订单详情获取失败");
					}
				});
		getOrderState.execute();
	}

	/**
	 * This sends a "return" update with the notice. For the codes 20, 21 and 23 that this class
	 * passes in, the switch never matches, so isNotice stays "no".
	 */
	final void sendReturnRequest(final int state, final String alert) {
		String orderNumber = orderClass.orderSerialNumber;
		// 传递发票号
		LazyBossOrderAdapter.invoiceNumber = orderClass.invoiceNumber;
		String isNotice = "no";
		switch (state) {
		case 10:
			isNotice = "no";
			break;
		case 11:
			isNotice = "yes";
			break;
		}
		SubsidyUpdateOrderStateTask orderState = new SubsidyUpdateOrderStateTask(
				context, "return", orderNumber, state, "1", isNotice);
		orderState.setNotice(alert);
		orderState.setResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				// On success the return code is stored, the notice is appended to the local
				// process list, and the screen redraws. A failure changes nothing.
				orderClass.shippingStatus = state;
				updateStaticNotice(alert);
				initDoneFunction(orderClass);
			}

			@Override
			public void onFailed(String msg) {

			}
		});
		orderState.executeFirst(taskTag);
	}

	private void showDone() {
		done.setVisibility(View.VISIBLE);
		mainLayout.findViewById(
				A.Y("R.id.subsidy_order_details_ok_upline")).setVisibility(
				View.VISIBLE);
	}

	private void showModifyBtn() {
		modifyOrder.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the first address of the order is shown. Its street is used, and the second street line
	 * is used when the first is null or empty, so street "" with street2 "B2" shows "详细地址: B2".
	 */
	private void updateAddressInfo() {
		if (orderClass != null) {
			List<SuyunSingleAddressInfo> addresses = orderClass.getAddresses();
			if (addresses.size() > 0) {
				addressInfoLayout.setVisibility(View.VISIBLE);
				final SuyunSingleAddressInfo info = addresses.get(0);
				allInfoName.setText("联系人: " + info.lastname);
				allInfoPhone.setText(info.phone);
				String add1 = info.street;
				String add2 = info.street2;
				String def = add1 == null || add1.equals("") ? add2 : add1;
				allInfoAddress.setText("详细地址: " + def);

				addressInfoLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping the address block offers to call that first address's phone.
						AyDialog.showCallPhoneDialog(context, info.phone);
					}
				});
			} else {
				addressInfoLayout.setVisibility(View.GONE);
			}
		} else {
			addressInfoLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * This fills every field from orderClass, then runs the button logic, the address, the process
	 * list and finally the change block. Only after all of that is the layout made visible.
	 */
	final void updateMainUi() {

		// The store block appears only when the order has merchant data. Its address and phone are
		// filled only when the merchant has at least one address.
		if (orderClass.merchants != null) {
			storeIcon
					.setImageResource(A.Y("R.drawable.order_details_address"));
			installStoreLayout.setVisibility(View.VISIBLE);
			String name = orderClass.merchants.getName();
			
			storeName.setText(name);

			List<MerchantsAddress> addressesList = orderClass.merchants.getAddressesList();
			if (addressesList != null && addressesList.size() > 0) {
				String address = addressesList.get(0).streetAddress;
				String phone = addressesList.get(0).contactTelephone;

				storeAddress.setText(address);
				storeTel.setText(phone);
			}
			installMoney.setText(ShoppingPeople.RMB + "0");
		} else {
			installStoreLayout.setVisibility(View.GONE);
		}

		orderIcon.setImageResource(A.Y("R.drawable.order_details_icon"));
		// Each label uses the pattern label, tab, colon, tab. The same pattern is repeated for the
		// pay-way, invoice and comment lines.
		stateTitle.setText("订单状态" + "	" + ":" + "	");
		moneyTitle.setText("订单金额" + "	" + ":" + "	");
		money.setText(ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(orderClass.totalDue));
		timeTitle.setText("下单时间" + "	" + ":" + "	");
		time.setText(ShopOrder.getStrTime(orderClass.orderDate));

		storeTitle.setText("安装商家" + "	" + ":" + "	");
		storeAddressTitle.setText("商家地址" + "	" + ":" + "	");
		storeTelTitle.setText("商家电话" + "	" + ":" + "	");
		callStore.setText("联系商家");
		naviStore.setText("地图导航");

		installMoneyTitle.setText("运费" + "	" + ":" + "	");
		installMoney.setText(ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(orderClass.shipping));
		totalMoneyTitle.setText("总计" + "	" + ":" + "	");
		totalMoney.setText(ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(orderClass.totalDue));

		String payType = "";
		if (orderClass != null) {
			if (orderClass.isCashPay()) {
				payType = "支付方式" + "	" + ":" + "	" + "货到付款";
			} else {
				payType = "支付方式" + "	" + ":" + "	" + "支付宝";
			}
		}
		payWay.setText(payType);
		fapiao.setText("发票信息" + "	" + ":" + "	" + "不要发票");

		orderNumberTitle.setText("订单编号" + "	" + ":" + "	");
		orderNumber.setText(orderClass.invoiceNumber);

		// The buyer comment is read from the options JSON, and the comment row is hidden when it
		// is empty.
		final String comment = getOptionsValue(orderClass.options, "订单备注");
		if (TextUtils.isEmpty(comment)) {
			orderCommentLayout.setVisibility(View.GONE);
		} else {
			orderCommentLayout.setVisibility(View.VISIBLE);
			orderComment.setText("订单备注" + "	" + ":" + "	" + comment);
		}

		// A new adapter is built from the booth grouping of the current order on every render.
		boothProductsAdapter = new BoothProductsAdapter(context, orderClass);
		goodsListView.setAdapter(boothProductsAdapter);

		initDoneFunction(orderClass);

		updateAddressInfo();

		updateProcessLayoutValue();

		// This must come last among the field updates, because updateModifyUi overwrites money and
		// totalMoney with the recomputed item sum.
		initChangeLayout();

		currentLayout.setVisibility(View.VISIBLE);
	}

	private void updateModifyUi() {
		if (changeLayout != null) {
			// getTotal() rewrites orderClass.totalDue, so the server value is kept and put back.
			// The money and total fields show the recomputed item sum.
			double serverTotal = orderClass.totalDue;
			double itemTotal = getTotal();
			orderClass.totalDue = serverTotal;
			String moneyS = ShoppingPeople.RMB + MousekeTools.getShowDouble(itemTotal);
			totalMoney.setText(moneyS);
			money.setText(moneyS);
			if (boothProductsAdapter != null) {
				boothProductsAdapter.notifyDataSetChanged();
			}

			String tuningComment = orderClass.tuningComment;
			// tuningComment must be non-null. An empty string or the text "null" hides the change
			// block.
			if (!tuningComment.equals("") && !tuningComment.equals("null")) {
				changeLayout.setVisibility(View.VISIBLE);
				// start is the item sum and end is the server total.
				String start = "	" + itemTotal + "	";
				String end = "	" + serverTotal + "	";
				moneyChange.setText("订单金额由" + start + "变更为" + end);
				this.tuningComment.setText(tuningComment);
			} else {
				changeLayout.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * The process list is shown when the order has notices, with a new adapter each time. With no
	 * notices the layout keeps whatever visibility it already had.
	 */
	private void updateProcessLayoutValue() {
		if (orderClass != null) {
			List<OrderNotice> notices = orderClass.notices;
			if (notices != null && notices.size() > 0) {
				processLayout.setVisibility(View.VISIBLE);
				LazyBossOrderProcessAdapter adapter = new LazyBossOrderProcessAdapter(
						context);
				adapter.setNoticeList(notices);
				processListView.setAdapter(adapter);
			}
		}
	}

	/**
	 * The alert string is parsed into notices and appended to orderClass.notices, creating the
	 * list if needed. The list is then redrawn, while a null or empty alert is ignored.
	 */
	final void updateStaticNotice(String alert) {
		if (alert != null && !"".equals(alert)) {
			List<OrderNotice> orderNotices = OrderNotice.getOrderNotices(alert);
			if (orderClass.notices == null) {
				orderClass.notices = new ArrayList<OrderNotice>();
			}
			for (OrderNotice orderNotice : orderNotices) {
				orderClass.notices.add(orderNotice);
			}

			updateProcessLayoutValue();
		}
	}
	
	// 货到付款的收款通知请求
	void cashNotify() {
		// The request body is {"who":"any","order":<serial number>}. On a reply without an error
		// the payment code becomes 213, the screen redraws, and the income is saved with the total
		// as the second amount.
		Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);		
		JSONObject object = new JSONObject();
		try {
			object.put("who", "any");
			object.put("order", orderClass.orderSerialNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		entity.setRequestUrl(DalratorConfSetting.CR_Cash_Notify, object);
		entity.setResponseListener(new ResponseListener() {
			
			@Override
			public void onSuccess(String response) {
				if (!AyResponseTool.hasError(response)) {
					orderClass.paymentStatus = 213;
					initDoneFunction(orderClass);
					
					IncomeInfoTools.saveIncomeInfo(context, orderClass.orderSerialNumber, 0, orderClass.totalDue);
				}
			}
			
			@Override
			public void onFailed(String msg) {
			} 
		});
		entity.executeFirst(taskTag);
	}


	// 按商品单价和数量计算订单总价
	public double getTotal() {
		// Each line's price is multiplied by its quantity and the results are summed, then the sum
		// is passed through a string into atod and stored in orderClass.totalDue. For example, 2 ×
		// 12.5 plus 1 × 3 gives 28.0, and an empty product list gives 0.
		double total = 0;
		List<ResponseProduct> products = orderClass.getCurrentBoothProduct(true);
		for (ResponseProduct rp : products) {
			float quantity = rp.productOrder.quantity;
			double price = rp.productOrder.price;
			double subTotal = DoubleOperationUtil.mul(price, quantity);
			total += subTotal;
		}
		
		orderClass.totalDue = MousekeTools.atod((total) + "");
			
		// Calling this overwrites totalDue, so any caller that needs the server total must save it
		// first, as updateModifyUi does.
		return orderClass.totalDue;
	}

	/**
	 * This holds the views of one product row, so recycled rows skip the lookups.
	 */
	class ViewHolder {
		SpotliveImageView goodIcon;
		TextView goodName;
		TextView goodNum;
		TextView goodPrice;
	}

	/**
	 * This lists one booth's products inside that booth's row of BoothProductsAdapter. The list is
	 * swapped with setCurrentGoodsList when the row is reused.
	 */
	class GoodsListAdapter extends BaseAdapter {

		List currentGoodsList;
		BitmapDisplaySize displaySize;

		public GoodsListAdapter(List currentGoodsList) {
			int width = SpotliveTabBarRootActivity.getScreenWidth() / 5;
			displaySize = new BitmapDisplaySize();
			displaySize.setHeight(width);
			displaySize.setWidth(width);
			this.currentGoodsList = currentGoodsList;
		}

		@Override
		public int getCount() {
			return currentGoodsList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position and getItemId returns 0. Row content is read directly
			// from currentGoodsList in getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no view to reuse. A reused view brings its
			// holder in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						A.Y("R.layout.user_order_details_goodlist"), null);
				holder.goodIcon = (SpotliveImageView) convertView
						.findViewById(A
								.Y("R.id.user_order_details_shoplist_icon"));
				holder.goodName = (TextView) convertView.findViewById(A
						.Y("R.id.user_order_details_shoplist_goodsname"));
				holder.goodNum = (TextView) convertView.findViewById(A
						.Y("R.id.user_order_details_shoplist_goodsnum"));
				holder.goodPrice = (TextView) convertView.findViewById(A
						.Y("R.id.user_order_details_shoplist_goodsprice"));

				holder.goodName.setTextColor(Palette.mainText);
				holder.goodNum.setTextColor(Palette.mainText);
				holder.goodPrice.setTextColor(Palette.mainText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ResponseProduct product = (ResponseProduct) currentGoodsList
					.get(position);
			holder.goodName.setText(product.product.getName());
			// The quantity is a float, so two items show as "x2.0".
			holder.goodNum.setText("x" + product.productOrder.quantity);
			holder.goodPrice.setText(ShoppingPeople.RMB
					+ MousekeTools.getShowDouble(product.productOrder.price));
			MerchantsImage.showPimgthumb(product.product.getProductImg(), holder.goodIcon);
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			// Product rows are not enabled, so they cannot be selected.
			return false;
		}

		public void setCurrentGoodsList(List goodsList) {
			this.currentGoodsList = goodsList;
		}

	}

	/**
	 * This holds one booth row, a nested list with a header for name, phone and icon and a footer
	 * for the booth total. listAdapter stays with the row across reuse.
	 */
	class BoothViewHolder {
		LinearLayout headView;
		LinearLayout footView;
		SpotliveImageView headIcon;
		GoodsListAdapter listAdapter;
		TextView heji;
		TextView name;
		TextView phone;
	}

	/**
	 * Each row is one booth from getByBooths, showing that booth's contact header, its product
	 * list and a footer with its count and total.
	 */
	class BoothProductsAdapter extends BaseAdapter {
		Context context;
		List booths;
		OrderResponseItem responseItem;
		LinearLayout.LayoutParams headIconP;
		Drawable phoneD;
		AyListView ayListView;

		public BoothProductsAdapter(Context context,
				OrderResponseItem responseItem) {
			this.context = context;
			this.responseItem = responseItem;
			// A row for each booth of getByBooths, listing and totalling that booth's products.
			booths = responseItem.getByBooths();

			// The booth icon is a twelfth of the screen width, the phone icon half that, and the
			// margin a sixth of it. A 1080 px width gives 90, 45 and 15 px.
			int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 12;
			int half = iconWidth / 2;
			headIconP = new LinearLayout.LayoutParams(iconWidth, iconWidth);
			int m = iconWidth / 6;
			headIconP.setMargins(m, m, m, m);

			phoneD = MousekeTools.setDrawableSize(context,
					MousekeTools.getRightIconRes(), half);
		}

		@Override
		public int getCount() {
			return booths.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BoothViewHolder holder;
			if (convertView == null) {
				holder = new BoothViewHolder();
				// ayListView always holds the most recently created row list. A holder's
				// listAdapter is null only in the same call that built that list, so the adapter
				// is attached to the right list at 1490.
				ayListView = new AyListView(context);
				holder.headView = (LinearLayout) View.inflate(context,
						A.Y("R.layout.lazy_boss_order_head"), null);
				holder.name = (TextView) holder.headView.findViewById(A
						.Y("R.id.lazy_boss_order_head_booth_name"));
				holder.phone = (TextView) holder.headView.findViewById(A
						.Y("R.id.lazy_boss_order_head_booth_phone"));
				holder.headIcon = (SpotliveImageView) holder.headView
						.findViewById(A
								.Y("R.id.lazy_boss_order_head_booth_icon"));

				holder.footView = (LinearLayout) View.inflate(context,
						A.Y("R.layout.lazy_boss_order_foot"), null);
				holder.heji = (TextView) holder.footView.findViewById(A
						.Y("R.id.lazy_boss_order_foot_heji"));

				holder.headIcon.setLayoutParams(headIconP);
				// The header is added as not selectable, and the phone drawable is placed on the
				// right of the phone text.
				ayListView.addHeaderView(holder.headView, null, false);
				ayListView.addFooterView(holder.footView);
				holder.phone
						.setCompoundDrawables(null, null, phoneD, null);
				convertView = ayListView;
				convertView.setTag(holder);
			} else {
				holder = (BoothViewHolder) convertView.getTag();
			}
			final OrderByBooth currentBoothOrder = (OrderByBooth) booths
					.get(position);
			String boothId = "" + currentBoothOrder.boothId;
			// Booth details are looked up by the booth id as a string. Without a match the header
			// keeps its earlier text, and only the products and total are refreshed.
			final Merchants boothInfoById = responseItem.getBoothInfoById(boothId);
			if (boothInfoById != null) {
				AyLog.d("乐购坊商家", "booth name => " + boothInfoById.getName());
				holder.name.setText(boothInfoById.getName());
				holder.name.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Merchants merchants = boothInfoById;
						boolean currentAppIsLanzhuanggui = CurrentApp
								.currentAppIsLanzhuanggui();
						boolean lan = CurrentApp.currentAppIsLanzhuanggui_booth();
						// Only the currentAppIsLanzhuanggui and booth variants open the booth
						// page, and a booth with no categories shows a message instead.
						if (currentAppIsLanzhuanggui || lan) {
							if (merchants.getCategories().size() == 0) {
								AyDialog.showSimpleMsgOnlyOk(context, "商家未上传商品!");
								return;
							}
							Merchants.showBoothDetails(context, merchants);
						} else {
							return;
						}
					}
				});
				final MerchantsImage boothIcon = boothInfoById.getFirstImg();
				if (boothIcon != null) {
					boothIcon.showPimgthumb(holder.headIcon);
				}
				
				final MerchantsAddress firstAddress = boothInfoById.getFirstAddress();
				if (firstAddress != null) {
					holder.phone.setText(firstAddress.contactTelephone);
					holder.phone.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (AvoidDoubleClick.clickAble()) {
								String phone = firstAddress.contactTelephone;
								// An empty phone shows a notice instead of the call dialog.
								if (phone.isEmpty()) {
									AyDialog.showSimpleMsgOnlyOk(context,
											"商家暂未设置联系方式");
								} else {
									AyDialog.showCallPhoneDialog(context, phone);
								}
							}
						}
					});
				}
			}
			List<ResponseProduct> products = responseItem.getBoothProducts(boothId);
			double total = 0;
			int quantity = 0;
			// The booth total adds price times quantity for each product. The int count takes each
			// float quantity through compound assignment, so quantities 1.5 and 2 give a running
			// count of 1, then 3.
			for (ResponseProduct rp : products) {
				float quant = rp.productOrder.quantity;
				double price = rp.productOrder.price;
				total += DoubleOperationUtil.mul(price, quant);
				quantity += quant;
			}
			// The footer shows the item count and the total formatted with getShowDouble.
			holder.heji.setText("共" + quantity + "件商品" + "  合计: "
					+ ShoppingPeople.RMB
					+ MousekeTools.getShowDouble(total));
			// The first use of a holder creates its product adapter. Reuse just swaps the product
			// list and notifies.
			if (holder.listAdapter == null) {
				holder.listAdapter = new GoodsListAdapter(products);
				ayListView.setAdapter(holder.listAdapter);
			} else {
				holder.listAdapter.setCurrentGoodsList(products);
				holder.listAdapter.notifyDataSetChanged();
			}
			
			return convertView;
		}
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {

		setTitle("订单详情");
		// Without an order nothing is built beyond the title. The handler is made before the
		// request, because the request's success callback uses it.
		if (orderClass != null) {
			uiHander = new UpdateUiHander(new UpdateUiListener() {

				@Override
				public void onUpdateUi() {
					updateMainUi();
				}
			});

			// The layout has to exist before postOrderStateRequest, since its reply renders into
			// these views.
			initMainLayout();

			postOrderStateRequest();
		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		updateModifyUi();
	}
}
