/*
 * Shows the details of one order held in the static orderClass. setAndStart builds the layout,
 * then asks the server for the order's payment status and keeps the layout hidden until the reply
 * arrives. The reply is written into orderClass, and a message is posted through uiHander, whose
 * listener runs updateMainUi to fill the texts, the goods list and the action button. The button's
 * label and its click action both follow the same three fields (serviceStatus, shippingStatus,
 * paymentStatus): sign for the order, pay with Alipay, or rate the merchant. Signing goes through
 * modifyOrderState, which chains two server updates; after the second succeeds and its dialog is
 * dismissed, serviceStatus becomes 30 and the screen is drawn again.
 */
package com.dalrator.sdk.neworder;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.alipay.Fiap;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossOrderAdapter;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.rate.RateWithImageModule;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyGetOrderStateTask;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderByProduct;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class NormalOrderDetailsModule extends SpotliveModule {
	private ImageView storeIcon;
	private TextView storeName;
	private TextView storeTitle;
	private TextView storeAddress;
	private TextView storeAddressTitle;
	private TextView storeTel;
	private TextView storeTelTitle;

	private TextView installMoney;
	private TextView installMoneyTitle;

	private TextView totalMoney;
	private TextView totalMoneyTitle;

	private TextView payWay;
	private TextView fapiao;
	AyListView goodsListView;
	private AyButton done;

	LinearLayout mainLayout;

	private GoodsListAdapter goodsListAdapter;

	private SubsidyGetOrderStateTask getOrderStateTask;

	UpdateUiHander uiHander;

	private LinearLayout.LayoutParams iconParams;

	/**
	 * The icon size is one eleventh of the screen width and each margin is a tenth of that. For
	 * example, a 1080 px screen gives 98 px icons with 9 px margins, because integer division
	 * truncates. The order icon and the store icon share the one params object.
	 */
	public NormalOrderDetailsModule(Context context) {
		super(context);

		int iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 11;
		iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		iconParams.gravity = Gravity.CENTER_VERTICAL;
		int iconMargins = iconSize / 10;
		iconParams.setMargins(iconMargins, iconMargins, iconMargins,
				iconMargins);
	}

	/**
	 * Shared and static: a caller must assign it before setAndStart runs. The click listeners read
	 * it when they fire, so they see status changes made by the payment and update callbacks.
	 */
	public static OrderResponseItem orderClass;

	private TextView stateTitle;
	private TextView state;
	private TextView moneyTitle;
	private TextView money;
	private TextView timeTitle;
	private TextView time;
	private TextView naviStore;
	private TextView callStore;
	private TextView orderNumberTitle;
	private TextView orderNumber;
	private ImageView orderIcon;
	/**
	 * Holds the store (merchant) rows; updateMainUi shows it only when orderClass.merchants is
	 * non-null.
	 */
	LinearLayout installStoreLayout;

	/**
	 * Uses done, so it must not be called before initMainLayout has looked the button up.
	 */
	final void hideDoneBtn() {
		done.setVisibility(View.GONE);
	}

	/**
	 * Hides the divider above the action button. The mainLayout check lets this run before
	 * initMainLayout without touching the layout.
	 */
	final void hideLineTopPay() {
		if (mainLayout != null) {
			View yuan = mainLayout.findViewById(A
					.Y("R.id.subsidy_order_details_ok_upline"));
			yuan.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks the status text and button label. A serviceStatus of 30 wins and hides the button.
	 * Otherwise shippingStatus 11 is tested before paymentStatus 200 and 220. When none of these
	 * match (say paymentStatus 210 with shippingStatus 0), the button is shown with its previous
	 * label and the status text is left unchanged.
	 */
	private void initDoneFunction(OrderResponseItem or) {
		int paymentStatus = or.paymentStatus;
		int serviceStatus = or.serviceStatus;
		int shippingStatus = or.shippingStatus;
		Merchants merchants = or.merchants;

		if (serviceStatus == 30) {
			state.setText("已完成");
			hideDoneBtn();
			hideLineTopPay();
		} else {
			showLineTopPay();
			showDoneBtn();
			if (shippingStatus == 11) {
				if (merchants == null) {
					done.setText("确认完成");
					state.setText("配送中");
				} else {
					// In the Yangche app, a shipping order that has a store reads as awaiting
					// installation instead of in delivery.
					if (CurrentApp.currentAppIsYangche()) {
						state.setText("未安装");
						done.setText("安装完成");
					} else {
						done.setText("确认完成");
						state.setText("配送中");
					}
				}
			} else if (paymentStatus == 200) {
				done.setText("去付款");
				state.setText("待付款");
			} else if (paymentStatus == 220) {
				done.setText("等待配送");
				state.setText("已付款");
			}
			// This is a separate if, not an else-if, so it runs after the branches above and
			// overrides them. For example, shippingStatus 11 with paymentStatus 211 ends as "确认完成"
			// / "货到付款".
			if (paymentStatus == 211) {
				done.setText("确认完成");
				state.setText("货到付款");
			}
		}
	}

	private void showDoneBtn() {
		done.setVisibility(View.VISIBLE);
	}

	private void showLineTopPay() {
		if (mainLayout != null) {
			View yuan = mainLayout.findViewById(A
					.Y("R.id.subsidy_order_details_ok_upline"));
			yuan.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Inflates the detail layout, appends it to currentLayout using the base class params, then
	 * looks up and colours every view and attaches the click listeners. It must run before
	 * updateMainUi, which writes to all these fields. The action button starts hidden until
	 * updateMainUi decides on it.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				A.Y("R.layout.subsidy_order_details"), null);
		currentLayout.addView(mainLayout, params);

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
		stateTitle.setTextColor(Palette.secondText);
		state = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_state"));
		state.setTextColor(Palette.secondText);
		moneyTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_money_title"));
		moneyTitle.setTextColor(Palette.secondText);
		money = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_money"));
		money.setTextColor(Palette.secondText);
		timeTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_time_title"));
		timeTitle.setTextColor(Palette.secondText);
		time = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_time"));
		time.setTextColor(Palette.secondText);

		storeTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_name_title"));
		storeTitle.setTextColor(Palette.secondText);
		storeName = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_name"));
		storeName.setTextColor(Palette.secondText);
		storeTelTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_phone_title"));
		storeTelTitle.setTextColor(Palette.secondText);
		storeTel = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_phone"));
		storeTel.setTextColor(Palette.secondText);
		storeAddressTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_address_title"));
		storeAddressTitle.setTextColor(Palette.secondText);
		storeAddress = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_address"));
		storeAddress.setTextColor(Palette.secondText);

		callStore = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_lianxi"));
		callStore.setTextColor(Palette.link);
		callStore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// AvoidDoubleClick ignores rapid repeat taps. Only the first address's phone
				// number is offered, and any exception is swallowed, so the tap then does nothing.
				if (AvoidDoubleClick.clickAble()) {
					List<MerchantsAddress> addresses = orderClass.merchants
							.getAddressesList();
					if (addresses != null && addresses.size() != 0) {
						try {
							MerchantsAddress address = addresses.get(0);
							AyDialog.showCallPhoneDialog(context,
									address.contactTelephone);
						} catch (Exception e) {
						}
					}
				}
			}
		});

		naviStore = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_map"));
		naviStore.setTextColor(Palette.link);
		naviStore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					List<MerchantsAddress> addresses = orderClass.merchants
							.getAddressesList();
					// The address list is only checked for being non-empty. No address data is
					// passed to AMapNavi here; it is started in its driving mode that avoids
					// congestion.
					if (addresses != null && addresses.size() != 0) {
						AMapNavi navi = AMapNavi.getInstance(context);
						navi.startNavi(AMapNavi.DrivingAvoidCongestion);
					}
				}
			}
		});

		installMoneyTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_install_money_title"));
		installMoneyTitle.setTextColor(Palette.secondText);
		installMoney = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_install_money"));
		installMoney.setTextColor(Palette.secondText);

		totalMoneyTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_total_money_title"));
		totalMoneyTitle.setTextColor(Palette.secondText);
		totalMoney = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_total_money"));
		totalMoney.setTextColor(Palette.price);

		payWay = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_pay_way"));
		payWay.setTextColor(Palette.secondText);
		fapiao = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_fapiao"));
		fapiao.setTextColor(Palette.secondText);
		orderNumber = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_ordernumber"));
		orderNumber.setTextColor(Palette.secondText);
		orderNumberTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_ordernumber_title"));
		orderNumberTitle.setTextColor(Palette.secondText);

		goodsListView = (AyListView) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_goodslist"));

		done = (AyButton) findViewById(mainLayout,
				A.Y("R.id.subsidy_order_details_ok"));
		hideDoneBtn();

		done.setDefaultView(context);

		// The branches mirror initDoneFunction. Shipping 11 or cash on delivery (211) signs for
		// the order with state 14. Payment 200 starts Alipay, or shows a notice for WeChat Pay. A
		// finished order (serviceStatus 30) opens the rating flow instead.
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int paymentStatus = orderClass.paymentStatus;
				int serviceStatus = orderClass.serviceStatus;
				int shippingStatus = orderClass.shippingStatus;
				// 未完成的订单状态
				if (serviceStatus != 30) {

					if (shippingStatus == 11 || paymentStatus == 211) {// 签收
						modifyOrderState(14, "");
						return;
					}
					if (paymentStatus == 200) {// 付款
						if (orderClass.isAliPay()) {
							// The goods names are joined with a trailing space each, e.g. "Oil
							// Filter " for two products named Oil and Filter. The string is passed
							// as the payment subject along with the serial number and totalDue.
							StringBuffer goodsName = new StringBuffer();
							List<ResponseProduct> goodss = orderClass.products;
							for (ResponseProduct good : goodss) {
								String name = good.product.getName();
								goodsName.append(name + " ");
							}
							Fiap alipay = new Fiap((Activity) context,
									orderClass.orderSerialNumber, goodsName
											.toString(), true);
							alipay.android_pay(orderClass.totalDue);
							alipay.setAlipayListener(new Fiap.AlipayListener() {

								@Override
								public void onSuccess() {
									// Marks the order as paid locally without asking the server
									// again. The redraw then labels it "已付款" / "等待配送".
									orderClass.paymentStatus = 220;
									uiHander.sendUpdateUiMsg();
								}

								@Override
								public void onFailed() {
								}

								@Override
								public void onCancel() {
								}
							});
						} else if (orderClass.isWeixinPay()) {
							AyDialog.showSimpleMsgOnlyOk(context,
									"订单详情中还未开通微信支付功能");
						}

					}
				} else {// 评价
					// The merchant to rate is taken from the first by-product's cloudBooth, not
					// from orderClass.merchants. With no by-products nothing happens.
					Merchants merchants = null;
					List<OrderByProduct> products = orderClass.getByProducts();
					if (products != null && products.size() > 0)
						merchants = products.get(0).cloudBooth;
					if (merchants != null) {
						RateTools.evaluation(context, merchants, true,
								new RateWithImageModule.AfterRateListener() {

									@Override
									public void onSuccess() {
										// After a successful rating, the button and divider are
										// hidden at once. State 14 is then sent with a notice made
										// of the current time and a rated message. The time is
										// passed to getDateFromTime in seconds, as a string.
										orderClass.hasRate = true;
										hideDoneBtn();
										hideLineTopPay();
										String currentTime = MousekeTools
												.getDateFromTime(System
														.currentTimeMillis()
														/ 1000 + "");
										String notice = currentTime
												+ ",买家已经评价";
										modifyOrderState(14, notice);
									}

									@Override
									public void onFailed() {
									}
								});
					}

				}
			}
		});

	}

	/**
	 * Copies the invoice number into a static field of LazyBossOrderAdapter, then sends a
	 * "shipmentStep" update. isInvoice is "yes" only for state 11; state 10 and every other state
	 * send "no". A failure of this first request is silent.
	 */
	final void modifyOrderState(final int state, String notice) {
		String orderSerialNumber = orderClass.orderSerialNumber;

		SubsidyUpdateOrderStateTask task = null;

		LazyBossOrderAdapter.invoiceNumber = orderClass.invoiceNumber;

		String isInvoice = "no";
		switch (state) {
		case 10:
			break;
		case 11:
			isInvoice = "yes";
			break;
		}

		task = new SubsidyUpdateOrderStateTask(context, "shipmentStep",
				orderSerialNumber, state, "1", isInvoice);

		task.setNotice(notice);

		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				// Same as state == 14. Only this state triggers the follow-up "service" update,
				// sent with -1 and null arguments.
				if (state - 14 == 0) {
					SubsidyUpdateOrderStateTask serviceSubsidyUpdateOrderStateTask = new SubsidyUpdateOrderStateTask(
							context, "service", orderClass.orderSerialNumber,
							-1, null, null);
					serviceSubsidyUpdateOrderStateTask
							.setResponseListener(new BaseTask.ResponseListener() {

								@Override
								public void onSuccess(String res) {
									try {
										JSONObject jo = new JSONObject(res);
										// The reply is read as JSON. err 0 shows a completion
										// dialog, any other err shows the server's msg, a reply
										// without err shows nothing, and a parse error is only
										// logged.
										if (jo.has("err")) {
											int err = jo.getInt("err");
											if (err == 0) {
												AyDialog.showSimpleMsgOnlyOk(
														context, "订单已完成",
														new AyDialog.AyDialogListener() {

															@Override
															public void afterClick() {
																// Set only after the user dismisses the dialog. The
																// redraw then hides the button because serviceStatus
																// is 30.
																orderClass.serviceStatus = 30;
																uiHander.sendUpdateUiMsg();
															}
														});
											} else {
												String msg = jo.getString("msg");
												AyDialog.showSimpleMsgOnlyOk(
														context, msg);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailed(String msg) {
									AyDialog.showSimpleMsgOnlyOk(context,
											"提交失败");
								}
							});
					serviceSubsidyUpdateOrderStateTask.execute();
				}
			}

			@Override
			public void onFailed(String msg) {
			}
		});

		task.execute();

	}

	/**
	 * Hides the whole module while the status request runs. On success the layout is redrawn and
	 * shown again. On failure a no-data view with a message is shown and the layout stays hidden.
	 */
	private void postOrderStateRequest() {
		currentLayout.setVisibility(View.GONE);

		getOrderStateTask = new SubsidyGetOrderStateTask(context,
				orderClass.orderSerialNumber);

		getOrderStateTask
				.setGetOrderStateListener(new SubsidyGetOrderStateTask.GetOrderStateListener() {

					@Override
					public void onSuccess(String orderState) {
						// 200 is the fallback. A reply without paymentStatus, or one that fails to
						// parse, makes the order display as awaiting payment with a "去付款" button.
						int state = 200;
						try {
							JSONObject jo = new JSONObject(orderState);
							if (jo.has("paymentStatus")) {
								state = jo.getInt("paymentStatus");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						orderClass.paymentStatus = state;

						uiHander.sendUpdateUiMsg();

						currentLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailed() {
						showNodataLayout();
						setNodataDesc("订单详情获取失败");
					}
				});

		getOrderStateTask.execute();
	}

	/**
	 * The title is set first, so a null orderClass still leaves a titled, empty screen. uiHander
	 * must exist before the request is sent, because its callback posts to it. initMainLayout must
	 * come before postOrderStateRequest, since the request hides currentLayout and the redraw uses
	 * the views.
	 */
	@Override
	public void setAndStart(AyTransaction ayTrans) {
		setTitle("订单详情");
		if (orderClass == null)
			return;

		uiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {

			@Override
			public void onUpdateUi() {
				updateMainUi();
			}
		});

		initMainLayout();

		postOrderStateRequest();
	}

	/**
	 * Rebuilds every text and a fresh goods adapter from orderClass on each call. It is safe to
	 * call repeatedly after each status change.
	 */
	final void updateMainUi() {
		if (orderClass.merchants == null) {
			installStoreLayout.setVisibility(View.GONE);
		} else {
			storeIcon.setImageResource(A
					.Y("R.drawable.order_details_address"));
			installStoreLayout.setVisibility(View.VISIBLE);
			String mName = orderClass.merchants.getName();
			storeName.setText(mName);
			List<MerchantsAddress> addressses = orderClass.merchants
					.getAddressesList();
			if (addressses != null && addressses.size() > 0) {
				String mAddress = addressses.get(0).streetAddress;
				String mTel = addressses.get(0).contactTelephone;
				storeAddress.setText(mAddress);
				storeTel.setText(mTel);
			}
			// The install-fee row is written again below with the shipping fee, so after this
			// method the later value is the one shown.
			installMoney.setText(ShoppingPeople.RMB + "0");
		}

		orderIcon.setImageResource(A
				.Y("R.drawable.order_details_icon"));
		stateTitle.setText("订单状态\t:\t");
		moneyTitle.setText("订单金额\t:\t");
		// Both the order amount and the total show totalDue, formatted by getShowDouble after the
		// RMB prefix.
		money.setText(ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(orderClass.totalDue));
		timeTitle.setText("下单时间\t:\t");
		time.setText(ShopOrder.getStrTime(orderClass.orderDate));

		storeTitle.setText("安装商家\t:\t");
		storeAddressTitle.setText("商家地址\t:\t");
		storeTelTitle.setText("商家电话\t:\t");
		callStore.setText("联系商家");
		naviStore.setText("地图导航");

		installMoneyTitle.setText("运费\t:\t");
		installMoney.setText(ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(orderClass.shipping));

		totalMoneyTitle.setText("总计\t:\t");
		totalMoney.setText(ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(orderClass.totalDue));

		// Any order that is neither Alipay nor WeChat Pay is labelled cash on delivery.
		if (orderClass.isAliPay())
			payWay.setText("支付方式\t:\t支付宝");
		else if (orderClass.isWeixinPay())
			payWay.setText("支付方式\t:\t微信支付");
		else
			payWay.setText("支付方式\t:\t货到付款");

		fapiao.setText("发票信息\t:\t不要发票");

		orderNumberTitle.setText("订单编号\t:\t");
		orderNumber.setText(orderClass.invoiceNumber);

		goodsListAdapter = new GoodsListAdapter(orderClass.products);
		goodsListView.setAdapter(goodsListAdapter);

		// Hidden first so initDoneFunction can show it again; it stays hidden only when
		// serviceStatus is 30.
		hideDoneBtn();

		initDoneFunction(orderClass);

	}

	/**
	 * Shows each ordered product as a row that cannot be clicked, because isEnabled returns false
	 * for every position. The constructor stores a square size of one fifth of the screen width,
	 * e.g. 216 px on a 1080 px screen.
	 */
	class GoodsListAdapter extends BaseAdapter {
		BitmapDisplaySize displaySize;
		List<ResponseProduct> currentGoodsList;

		public GoodsListAdapter(List<ResponseProduct> goodsList) {
			int imgWidth = SpotliveTabBarRootActivity.getScreenWidth() / 5;
			displaySize = new BitmapDisplaySize();
			displaySize.setHeight(imgWidth);
			displaySize.setWidth(imgWidth);

			this.currentGoodsList = goodsList;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public int getCount() {
			return currentGoodsList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the product, and getItemId reports 0 for
			// every row.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Reuses recycled rows. The first inflation caches the row's views in a ViewHolder
			// stored as the view's tag, so later calls skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, A
						.Y("R.layout.user_order_details_goodlist"), null);
				holder.goodIcon = (SpotliveImageView) convertView
						.findViewById(A
								.Y("R.id.user_order_details_shoplist_icon"));
				holder.goodName = (TextView) convertView.findViewById(A
						.Y("R.id.user_order_details_shoplist_goodsname"));
				holder.goodNum = (TextView) convertView.findViewById(A
						.Y("R.id.user_order_details_shoplist_goodsnum"));
				holder.goodPrice = (TextView) convertView.findViewById(A
						.Y("R.id.user_order_details_shoplist_goodsprice"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ResponseProduct good = currentGoodsList.get(position);

			holder.goodName.setText(good.product.getName());

			// Quantity and price are written only when productOrder exists; otherwise those texts
			// are left unchanged.
			if (good.productOrder != null) {
				holder.goodNum.setText("x" + good.productOrder.quantity + "");
				holder.goodPrice.setText(ShoppingPeople.RMB
						+ MousekeTools.getShowDouble(good.productOrder.price));
			}

			// Loads the product thumbnail when an image record exists; otherwise shows the
			// no-image drawable.
			MerchantsImage img = good.product.getProductImg();
			if (img != null) {
				img.showPimgthumb(holder.goodIcon);
			} else {
				holder.goodIcon
						.setImageResource(A.Y("R.drawable.no_image_icone"));
			}

			return convertView;
		}

	}

	/**
	 * Caches the views of one goods row, so getView avoids repeated findViewById calls.
	 */
	class ViewHolder {
		SpotliveImageView goodIcon;
		TextView goodName;
		TextView goodPrice;
		TextView goodNum;
	}

}
