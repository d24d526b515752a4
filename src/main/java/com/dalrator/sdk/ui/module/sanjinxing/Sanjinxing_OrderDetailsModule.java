/*
 * Shows the details of one order, held in the static currentItem, and lets the viewer act on it.
 * The layout depends on whether SanjinxingTools reports the user as a driver or as the resource
 * demander. setAndStart inflates the layout, finds and styles the role's top section, finds the
 * four action buttons and hides them, then setViewValue attaches the button handlers and fills the
 * fields. showViewByOrderState maps serviceStatus and paymentStatus to visible buttons and refills
 * the role's fields; it runs again after payment, completion or rating change the item in place.
 * Paying goes through Fiap, and both payment success and the done button end in orderSuccess,
 * which reports the order to the server and marks it finished locally.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.alipay.Fiap;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.rate.RateWithImageModule;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.List;

public class Sanjinxing_OrderDetailsModule extends SpotliveModule {

	private LinearLayout mainLayout;
	private SpotliveImageView userIcon;
	private SpotliveImageView phoneIcon;
	private TextView userName;
	private TextView carNumber;
	private RatingBar ratingBar;

	private TextView startTime;
	private TextView orderState;
	private TextView start;
	private TextView end;
	private TextView price;
	
	private AyButton payBtn;
	private AyButton rat_Driver;
	private AyButton rat_Person;
	private AyButton doneBtn;

	private LinearLayout.LayoutParams iconP;
	private LinearLayout.LayoutParams phoneIconP;

	/**
	 * Shared by every instance and must be assigned before setAndStart; when it is null the fields
	 * stay empty and all four buttons stay hidden, while the handlers and the state logic read it
	 * without checking again.
	 */
	public static OrderResponseItem currentItem;

	public Sanjinxing_OrderDetailsModule(Context context) {
		super(context);
		// Icon sizes scale with screen width: on a 1080-pixel-wide screen the user icon is 216
		// square and the phone icon 120 square.
		int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 5;
		int phoneIconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 9;
		iconP = new LinearLayout.LayoutParams(iconWidth, iconWidth);
		phoneIconP = new LinearLayout.LayoutParams(phoneIconWidth, phoneIconWidth);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// Order matters: initMainLayout looks up the views and may already call
		// showViewByOrderState, while setViewValue attaches the button handlers afterwards and
		// fills the fields again.
		initMainLayout();
		setViewValue();
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, A.Y("R.layout.sanjinxing_order_details"), null);
		currentLayout.addView(mainLayout, params);

		initTopLayout();
		// Must follow initTopLayout, because showViewByOrderState inside initSubmitUi fills the
		// role's views found there, and for a driver it skips filling while holder is still null.
		initSubmitUi();
	}

	/**
	 * Set only in the driver branch; updateDriverLayout takes null to mean the driver layout was
	 * not built and returns.
	 */
	DriverViewHolder holder;
	LinearLayout personLayout;
	RelativeLayout driverLayout;

	private void initTopLayout() {
		personLayout = (LinearLayout) findViewById(mainLayout, A.Y("R.id.sjx_order_person_layout"));
		driverLayout = (RelativeLayout) findViewById(mainLayout, A.Y("R.id.sjx_p_search_layout"));
		// The same role check is made again in setViewValue and showViewByOrderState, and those
		// fill the layout chosen here.
		if (SanjinxingTools.isDriverInSanjinxing()) {
			// 司机身份
			initDriveLayout();
			personLayout.setVisibility(View.GONE);
			driverLayout.setVisibility(View.VISIBLE);
		} else {
			// 资源需求方身份
			initPersonLayout();
			personLayout.setVisibility(View.VISIBLE);
			driverLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化司机界面
	 */
	private void initDriveLayout() {
		// All sizes come from screen width: with width 1080 the icon is 216 square with margin 27
		// on the left, top and right, the top divider is 54 high, the bottom block gets padding
		// 54, 216, 36, 27 (left, top, right, bottom), and the location drawables are 36 wide.
		holder = new DriverViewHolder();
		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		int iconWh = screenWidth / 5;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconWh, iconWh);
		int margin = iconWh / 8;
		params.setMargins(margin, margin, margin, 0);

		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2 * margin);
		int bottomPadding = 2 * margin;

		int drawW = screenWidth / 30;
		Drawable d1 = MousekeTools.setDrawableSize(context, A.Y("R.drawable.sjx_location_start"), drawW);
		Drawable d2 = MousekeTools.setDrawableSize(context, A.Y("R.drawable.sjx_location_end"), drawW);

		holder.topLine = mainLayout.findViewById(A.Y("R.id.sjx_p_search_top_line"));
		holder.bottomLayout = (LinearLayout) mainLayout.findViewById(A.Y("R.id.sjx_p_search_bottom_layout"));
		holder.siv = (SpotliveImageView) mainLayout.findViewById(A.Y("R.id.sjx_p_search_icon"));
		holder.date = (TextView) mainLayout.findViewById(A.Y("R.id.sjx_p_search_date"));
		holder.time = (TextView) mainLayout.findViewById(A.Y("R.id.sjx_p_search_time"));
		holder.name = (TextView) mainLayout.findViewById(A.Y("R.id.sjx_p_search_name"));
		holder.start = (TextView) mainLayout.findViewById(A.Y("R.id.sjx_p_search_start"));
		holder.end = (TextView) mainLayout.findViewById(A.Y("R.id.sjx_p_search_end"));
		holder.person_count = (TextView) mainLayout.findViewById(A.Y("R.id.sjx_p_search_person_count"));
		holder.price = (TextView) mainLayout.findViewById(A.Y("R.id.sjx_p_search_price"));

		holder.date.setTextSize(currentTxtSize);
		holder.time.setTextSize(currentTxtSize - 2);
		holder.name.setTextSize(currentTxtSize - 2);
		holder.start.setTextSize(currentTxtSize);
		holder.end.setTextSize(currentTxtSize);
		holder.person_count.setTextSize(currentTxtSize);
		holder.price.setTextSize(currentTxtSize);

		holder.date.setTextColor(Palette.secondText);
		holder.time.setTextColor(Palette.price);
		holder.name.setTextColor(Palette.secondText);
		holder.start.setTextColor(Palette.secondText);
		holder.end.setTextColor(Palette.secondText);
		holder.person_count.setTextColor(Palette.secondText);
		holder.price.setTextColor(Palette.price);

		holder.topLine.setBackgroundColor(Palette.pageBackground);
		holder.topLine.setLayoutParams(lineParams);
		holder.bottomLayout.setPadding(bottomPadding, iconWh, drawW, margin);
		holder.time.setPadding(0, 0, drawW, 0);
		holder.start.setCompoundDrawables(d1, null, null, null);
		holder.end.setCompoundDrawables(d2, null, null, null);
		holder.siv.setLayoutParams(params);

	}

	/**
	 * Keeps the driver-layout views found once in initDriveLayout so updateDriverLayout can refill
	 * them on every refresh without new lookups.
	 */
	class DriverViewHolder {
		View topLine;
		LinearLayout bottomLayout;
		SpotliveImageView siv;
		TextView date;
		TextView time;
		TextView name;
		TextView start;
		TextView end;
		TextView person_count;
		TextView price;
	}

	private void initPersonLayout() {
		initUserUi();
		initGoodsInfo();
	}

	private void initSubmitUi() {
		payBtn = (AyButton) findViewById(mainLayout, A.Y("R.id.sjx_order_details_pay"));
		rat_Driver = (AyButton) findViewById(mainLayout, A.Y("R.id.sjx_order_details_rat_driver"));
		rat_Person = (AyButton) findViewById(mainLayout, A.Y("R.id.sjx_order_details_rat_person"));
		doneBtn = (AyButton) findViewById(mainLayout, A.Y("R.id.sjx_order_details_done"));
		// All four start hidden; showViewByOrderState then turns on only those the current
		// statuses allow.
		hidePayBtn();
		hideRatPersonBtn();
		hideDoneBtn();
		hideRatDriverBtn();
		if (currentItem != null)
			showViewByOrderState();
	}

	private void setViewValue() {
		setSubmitValue();
		// With no item only the buttons are set up; showViewByOrderState was skipped during
		// initSubmitUi.
		if (currentItem != null) {
			if (SanjinxingTools.isDriverInSanjinxing()) {
				// driver
				updateDriverLayout(currentItem);

			} else {
				// 资源需求方
				updatePersonLayoutValue();
			}
		}
	}

	/**
	 * 没付钱弹出支付框后，订单成功要发送这个订单成功的消息。
	 */
	final void orderSuccess() {
		// Also reached from the done button with no payment. On a success response the item is
		// updated locally instead of being reloaded, and a failure leaves every status and button
		// as they were.
		SubsidyUpdateOrderStateTask suo = new SubsidyUpdateOrderStateTask(context, "service",
				currentItem.orderSerialNumber, -1, null, null);
		suo.setResponseListener(new BaseTask.ResponseListener() {
			public void onSuccess(String json) {
				// An error inside a successful response does nothing: no message and no state
				// change.
				if (AyResponseTool.hasError(json)) {
				} else {
					// Setting 220 and 30 puts the order in the serviceStatus 30 branch of
					// showViewByOrderState: pay and done hide, and a rate button appears unless a
					// rating is already recorded.
					currentItem.paymentStatus = 220;
					currentItem.serviceStatus = 30;

					showViewByOrderState();
					AyDialog.showSimpleMsgOnlyOk(context, "您的订单已经完成！");
				}
			}

			public void onFailed(String response) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
		suo.executeFirst(taskTag);
	}

	/**
	 * Needs context to be an Activity, since it is cast for Fiap and the cast throws otherwise.
	 */
	final void payOrder() {
		int payStatus = currentItem.paymentStatus;
		// Payment is started only for status 200, 210 or 211, the statuses that show the pay
		// button.
		if (payStatus != 200 && payStatus != 210 && payStatus != 211) {
			return;
		}

		// Builds the payment subject from every product name followed by a space, so products "A"
		// and "B" give "A B ".
		StringBuffer buff = new StringBuffer();
		List<ResponseProduct> pros = currentItem.products;
		for (ResponseProduct product : pros) {
			buff.append(product.product.getName() + " ");
		}

		Fiap fiap = new Fiap((Activity) context, currentItem.orderSerialNumber, buff.toString(), true);
		// The amount is the order's totalDue; only onSuccess continues, to orderSuccess, while
		// failure and cancel leave the order as it was.
		fiap.android_pay(currentItem.totalDue);
		fiap.setAlipayListener(new Fiap.AlipayListener() {
			public void onSuccess() {
				orderSuccess();
			}

			public void onFailed() {
			}

			public void onCancel() {
			}
		});
	}

	/**
	 * 赋值
	 */
	private void setSubmitValue() {

		// Handlers are attached here once; visibility is left to showViewByOrderState, so a
		// handler can only be clicked while its button is shown.
		payBtn.setSpecialBtnByTitleLayoutColor(context, Palette.link, Palette.chosenRowFill, Palette.white);
		payBtn.setText("支付");
		payBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each handler acts only when AvoidDoubleClick.clickAble() returns true.
				if (AvoidDoubleClick.clickAble()) {
					// Payment starts only after the user confirms this notice dialog.
					AyDialog.showSimpleMsg(context, "支付完成后，司机将收到您支付的车费", new AyDialog.AyDialogListener() {
						public void afterClick() {
							payOrder();
						}
					});
				}
			}
		});
		rat_Driver.setSpecialBtnByTitleLayoutColor(context, Palette.link, Palette.chosenRowFill, Palette.white);
		rat_Driver.setText("评价");
		rat_Driver.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {

					// If the order yields no user to rate, the click does nothing.
					UserInfo ui = currentItem.getShowUserInOrderDetailsOfSanjinxing();
					if (ui != null)
						RateTools.evaluation(context, ui, true, currentItem.orderSerialNumber, new RateWithImageModule.AfterRateListener() {
							public void onSuccess() {
								// hasRate is set locally so the button hides at once, without
								// waiting for hasRateTheDriver to see the new rating.
								currentItem.hasRate = true;
								showViewByOrderState();
							}

							public void onFailed() {
							}
						});
				}
			}
		});
		rat_Person.setSpecialBtnByTitleLayoutColor(context, Palette.link, Palette.chosenRowFill, Palette.white);
		rat_Person.setText("评价");
		rat_Person.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// Same flow as the driver rating button; which of the two is shown depends on
					// the role in showViewByOrderState.
					UserInfo ui = currentItem.getShowUserInOrderDetailsOfSanjinxing();
					if (ui != null)
						RateTools.evaluation(context, ui, true, currentItem.orderSerialNumber, new RateWithImageModule.AfterRateListener() {
							public void onSuccess() {
								currentItem.hasRate = true;
								showViewByOrderState();
							}

							public void onFailed() {
							}
						});
				}
			}
		});

		doneBtn.setSpecialBtnByTitleLayoutColor(context, Palette.link, Palette.chosenRowFill, Palette.white);
		doneBtn.setText("确认完成");
		doneBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// Confirming completion calls orderSuccess directly, with no Fiap payment.
					AyDialog.showSimpleMsg(context, "确认完成订单之后，司机将收到您支付的车费", new AyDialog.AyDialogListener() {
						public void afterClick() {
							orderSuccess();
						}
					});
				}
			}
		});
	}

	/**
	 * 根据订单的状态来显示一些界面。
	 */
	final void showViewByOrderState() {
		// The role's fields are refilled first, then visibility is set. Worked cases: a passenger
		// with paymentStatus 210 and serviceStatus not 30 sees only the pay button; with
		// paymentStatus 220 and the same service status sees only the done button; once
		// serviceStatus is 30 sees only the driver rating button, and only until a rating exists.
		int serviceStatus = currentItem.serviceStatus;
		int paymentStatus = currentItem.paymentStatus;
		// 用户的界面有所不同，所需要重新把里面的东西重新刷新一下。
		if (SanjinxingTools.isDriverInSanjinxing()) {
			// driver
			updateDriverLayout(currentItem);
		} else {
			updatePersonLayoutValue();
		}
		if (SanjinxingTools.isDriverInSanjinxing()) {
			// 为司机的时候
			hidePayBtn();
			hideRatDriverBtn();
			// For a driver, serviceStatus 30 shows only the rate-person button, and only while
			// neither hasRateTheDriver nor the local hasRate flag reports a rating; otherwise the
			// done button appears unless paymentStatus is 200, 210 or 211.
			if (serviceStatus == 30) {
				hideDoneBtn();
				UserInfo ui = currentItem.getShowUserInOrderDetailsOfSanjinxing();
				if (currentItem.hasRateTheDriver(ui) || currentItem.hasRate) {
					hideRatPersonBtn();
				} else {

					showRatPersonBtn();
				}
			} else {
				hideRatPersonBtn();
				if (paymentStatus == 200
						|| paymentStatus == 210
						|| paymentStatus == 211) {
					hideDoneBtn();
				} else {
					showDoneBtn();
				}
			}
		} else {
			// 为乘客的时候。
			hideDoneBtn();
			hideRatPersonBtn();
			// For a passenger the pay button shows only outside serviceStatus 30 with
			// paymentStatus 200, 210 or 211, the same set payOrder accepts; any other payment
			// status shows done instead.
			if (serviceStatus == 30) {
				hidePayBtn();
				UserInfo ui = currentItem.getShowUserInOrderDetailsOfSanjinxing();
				if (currentItem.hasRateTheDriver(ui) || currentItem.hasRate) {
					hideRatDriverBtn();
				} else {
					showRatDriverBtn();
				}

			} else {
				hideRatDriverBtn();
				if (paymentStatus == 200
						|| paymentStatus == 210
						|| paymentStatus == 211) {
					showPayBtn();
				} else {
					hidePayBtn();
					showDoneBtn();
				}
			}
		}

	}

	private void showPayBtn() {
		payBtn.setVisibility(View.VISIBLE);
	}

	private void hidePayBtn() {
		// GONE rather than INVISIBLE, so hidden buttons take no space in the layout.
		payBtn.setVisibility(View.GONE);
	}

	private void showDoneBtn() {
		doneBtn.setVisibility(View.VISIBLE);
	}

	private void hideDoneBtn() {
		doneBtn.setVisibility(View.GONE);
	}

	private void showRatDriverBtn() {
		rat_Driver.setVisibility(View.VISIBLE);
	}

	private void hideRatDriverBtn() {
		rat_Driver.setVisibility(View.GONE);
	}

	private void showRatPersonBtn() {
		rat_Person.setVisibility(View.VISIBLE);
	}

	private void hideRatPersonBtn() {
		rat_Person.setVisibility(View.GONE);
	}

	private void initUserUi() {
		userIcon = (SpotliveImageView) findViewById(mainLayout, A.Y("R.id.sjx_user_icon"));
		phoneIcon = (SpotliveImageView) findViewById(mainLayout, A.Y("R.id.sjx_user_right_icon"));
		userName = (TextView) findViewById(mainLayout, A.Y("R.id.sjx_user_name"));
		carNumber = (TextView) findViewById(mainLayout, A.Y("R.id.sjx_user_carnum"));
		ratingBar = (RatingBar) findViewById(mainLayout, A.Y("R.id.sjx_user_rating_bar"));
	}

	private void initGoodsInfo() {
		startTime = (TextView) findViewById(mainLayout, A.Y("R.id.sjx_product_base_start_time"));
		orderState = (TextView) findViewById(mainLayout, A.Y("R.id.sjx_product_base_state"));
		orderState.setVisibility(View.VISIBLE);
		start = (TextView) findViewById(mainLayout, A.Y("R.id.sjx_product_base_start"));
		end = (TextView) findViewById(mainLayout, A.Y("R.id.sjx_product_base_end"));
		price = (TextView) findViewById(mainLayout, A.Y("R.id.sjx_product_base_price"));
	}

	private void setUserUiValue() {
		// Styling is applied even with no item; filling stops early when the item has no products,
		// which also leaves the phone icon with no click handler.
		userIcon.setLayoutParams(iconP);
		phoneIcon.setLayoutParams(phoneIconP);
		userName.setTextColor(Palette.secondText);
		carNumber.setTextColor(Palette.secondText);
		userName.setTextSize(currentTxtSize);
		carNumber.setTextSize(currentTxtSize - 1);

		if (currentItem != null) {
			List<ResponseProduct> products = currentItem.products;
			if (products.size() == 0) {
				return;
			}
			final UserInfo ui;
			// A null sellers map counts as empty and the first product's cloud author is shown;
			// otherwise the seller is looked up by the first product's id as a string, so id 42
			// gives key "42", and a missing key gives null.
			int size = currentItem.sellers == null ? 0 : currentItem.sellers.size();
			if (size == 0) {
				// 直接取第一个商品的作者。
				ui = products.get(0).product.getCloudAuthor();
			} else {
				// 卖家表以商品id的字符串作为key。
				String key = currentItem.products.get(0).product.getId() + "";
				ui = (UserInfo) currentItem.sellers.get(key);
			}
			// With no user, the icon, name and car type keep their previous content and the phone
			// click does nothing.
			if (ui != null) {
				UserInfo.showPersonImg(ui, userIcon);
				userName.setText(ui.getShowName(false));
				carNumber.setText(ui.getCarType());
			}
			phoneIcon.setImageResource(A.Y("R.drawable.wuliushijie_phone"));
			// The rating bar always shows 5, not a value taken from the user.
			ratingBar.setRating(5);
			phoneIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						if (ui != null)
							AyDialog.showCallPhoneDialog(context, ui.getPhone());
					}
				}
			});
		}
	}

	private void setGoodsInfoValue() {
		price.setTextSize(currentTxtSize);
		start.setTextSize(currentTxtSize - 1);
		end.setTextSize(currentTxtSize - 1);
		startTime.setTextSize(currentTxtSize);
		orderState.setTextSize(currentTxtSize);

		start.setTextColor(Palette.secondText);
		end.setTextColor(Palette.secondText);
		startTime.setTextColor(Palette.secondText);
		price.setTextColor(Palette.price);
		orderState.setTextColor(Palette.price);

		// Drawables are one thirtieth of screen width, 36 pixels on a 1080 screen, the same size
		// the driver layout uses.
		int drawW = SpotliveTabBarRootActivity.getScreenWidth() / 30;
		Drawable d1 = MousekeTools.setDrawableSize(context, A.Y("R.drawable.sjx_location_start"), drawW);
		Drawable d2 = MousekeTools.setDrawableSize(context, A.Y("R.drawable.sjx_location_end"), drawW);
		start.setCompoundDrawables(d1, null, null, null);
		end.setCompoundDrawables(d2, null, null, null);

		if (currentItem != null) {
			orderState.setText(SanjinxingTools.getOrderStateName(currentItem));
			String options = currentItem.options;
			// Departure time is read from the order's options string under the key 用车时间.
			String departTime = WuliushijieTools.getOptionsValue(options, "用车时间");
			startTime.setText("出发：" + departTime);
			List<SuyunSingleAddressInfo> addressList = currentItem.getAddresses();

			// Start and end are filled only when there are exactly two addresses, the first as
			// start and the second as end; any other count leaves both texts unchanged.
			if (addressList.size() == 2) {
				String startAdd = addressList.get(0).lastname;
				String endAdd = addressList.get(1).lastname;
				start.setText(startAdd);
				end.setText(endAdd);
			}
			price.setText(ShoppingPeople.RMB + currentItem.totalDue);
		}

	}

	/**
	 * 给资源需求方的界面赋值。
	 */
	private void updatePersonLayoutValue() {
		// Runs from setViewValue and from showViewByOrderState, so styling and values are
		// reapplied on each refresh.
		setUserUiValue();
		setGoodsInfoValue();
	}

	/**
	 * 司机信息
	 */
	private void updateDriverLayout(OrderResponseItem item) {
		// Returns when initDriveLayout has not run, that is, when the layout was built for the
		// demander role.
		if (holder == null) {
			return;
		}
		List<SuyunSingleAddressInfo> addressList = item.getAddresses();
		String options = item.options;
		String departTime = WuliushijieTools.getOptionsValue(options, "用车时间");
		// The date view is made visible in both branches; with no departure time its text is left
		// unchanged.
		if (departTime != null && !departTime.equals("")) {
			holder.date.setVisibility(View.VISIBLE);
			holder.date.setText(departTime);
		} else {
			holder.date.setVisibility(View.VISIBLE);
		}
		// Unlike the demander view, a null list or a count other than two hides the start and end
		// views.
		if (addressList != null && addressList.size() == 2) {
			holder.start.setVisibility(View.VISIBLE);
			holder.end.setVisibility(View.VISIBLE);
			String startAdd = addressList.get(0).lastname;
			String endAdd = addressList.get(1).lastname;
			holder.start.setText(startAdd);
			holder.end.setText(endAdd);
		} else {
			holder.start.setVisibility(View.GONE);
			holder.end.setVisibility(View.GONE);
		}
		// The view named time shows the order state name here.
		holder.time.setText(SanjinxingTools.getOrderStateName(item));

		// Any exception while building the price text hides the price view.
		try {
			String n = ShoppingPeople.RMB + item.totalDue;
			holder.price.setText(n);
			holder.price.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			holder.price.setVisibility(View.GONE);
		}

		UserInfo ui = item.getShowUserInOrderDetailsOfSanjinxing();
		// showPersonImg receives ui even when it is null; only the name depends on a non-null
		// user.
		UserInfo.showPersonImg(ui, holder.siv);
		if (ui != null)
			holder.name.setText(ui.getShowName());

		List<ResponseProduct> products = item.products;
		// With no products the person count keeps its previous text and visibility; a quantity of
		// 3 shows "3人", and if reading the first product's inventory quantity throws, the count is
		// hidden.
		if (products != null && products.size() > 0) {
			MerchantsProduct mp = products.get(0).product;
			try {
				holder.person_count.setText(mp.getInventory().getQuantity() + "人");
				holder.person_count.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				holder.person_count.setVisibility(View.GONE);
			}
		}
	}
}
