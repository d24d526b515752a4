/*
 * Lets the user change an existing order's products and resubmit it. Order data is read from and
 * written back to the static orderClass on LazyBossOrderDetailsModule, so that must be set before
 * this activity starts. onCreate builds the top bar, the product list and the bottom bar in that
 * order. The bottom bar shows the stored total beside a live total from the adapter, which the
 * adapter's change listener keeps current. Submitting asks for confirmation, changeOrder sends a
 * new order referencing the old serial number, and afterModify reports the result and closes the
 * activity.
 */
package com.dalrator.sdk.ui.stage;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossOrderDetailsModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.BaseListView;
import com.dalrator.sdk.ui.view.adapter.ModifyOrderItemAdapter;
import com.dalrator.sdk.ui.view.adapter.ModifyOrderItemListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyOrderActivity extends DalratorActivity {
	public final static String sameNote = "订单修改信息和原始信息相同";

	BaseListView baseListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(A.Y("R.layout.modify_order"));
		initTopBar();
		// The list is built first because initBottomBar reads the adapter's total, and the list's
		// change listener writes to modify_after_total, which only initBottomBar assigns.
		initListView();
		initBottomBar();
	}

	TextView modify_before_title;
	TextView modify_before_total;
	TextView modify_after_title;
	TextView modify_after_total;

	private void initTopBar() {
		RelativeLayout topBar = (RelativeLayout) findViewById(A
				.Y("R.id.window_title_layout"));
		topBar.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DalratorConfSetting.title_height));
		TextView title = (TextView) findViewById(A.Y("R.id.title_aylist"));
		title.setTextSize(DalratorConfSetting.window_title_txtsize);
		ImageView mainMenuTitleIcon = (ImageView) topBar
				.findViewById(A.Y("R.id.title_share"));

		title.setText("订单修改");
		mainMenuTitleIcon.setEnabled(true);
		mainMenuTitleIcon.setClickable(true);

		topBar.setBackgroundColor(DalratorConfSetting.app_title_layout_color);
		title.setTextColor(DalratorConfSetting.app_title_color);
		mainMenuTitleIcon
				.setImageResource(DalratorConfSetting.app_back_icon);
		mainMenuTitleIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap that AvoidDoubleClick rejects as too close to the previous one is ignored.
				if (!AvoidDoubleClick.clickAble())
					return;
				ModifyOrderActivity.this.finish();
			}
		});
	}

	ModifyOrderItemAdapter orderItemAdapter;

	private void initListView() {
		baseListView = (BaseListView) findViewById(A
				.Y("R.id.modify_order_listview"));
		// The adapter is filled with the current booth's products from the shared order, and its
		// listener recomputes the after total whenever it reports a change.
		List<ResponseProduct> currentBoothProduct = LazyBossOrderDetailsModule.orderClass
				.getCurrentBoothProduct(true);
		orderItemAdapter = new ModifyOrderItemAdapter();
		orderItemAdapter.setProducts(currentBoothProduct);
		orderItemAdapter
				.setModifyOrderItemListener(new ModifyOrderItemListener() {
					@Override
					public void onItemChange() {
						// Formatted the same way as in initBottomBar: getTotal(false) passed
						// through getShowDouble behind the currency prefix.
						modify_after_total.setText(ShoppingPeople.RMB
								+ MousekeTools
										.getShowDouble(orderItemAdapter
												.getTotal(false)));
					}
				});
		baseListView.setAdapter(orderItemAdapter);
	}

	AyButton submit;
	String note;

	private void initBottomBar() {
		modify_before_title = (TextView) findViewById(A
				.Y("R.id.modify_before_title"));
		modify_before_total = (TextView) findViewById(A
				.Y("R.id.modify_before_total"));
		modify_after_title = (TextView) findViewById(A
				.Y("R.id.modify_after_title"));
		modify_after_total = (TextView) findViewById(A
				.Y("R.id.modify_after_total"));

		modify_before_total.setTextColor(com.dalrator.apps.main.Palette.price);
		modify_after_total.setTextColor(com.dalrator.apps.main.Palette.price);

		submit = (AyButton) findViewById(A.Y("R.id.modify_order_submit"));
		submit.setSpecialBtnNoYuanjiao(this, com.dalrator.apps.main.Palette.price,
				com.dalrator.apps.main.Palette.chosenRowFill, com.dalrator.apps.main.Palette.white);
		submit.setText("修改");

		// The before total is the order's stored totalDue printed as is, while the after total is
		// formatted through getShowDouble.
		modify_before_total.setText(ShoppingPeople.RMB
				+ LazyBossOrderDetailsModule.orderClass.totalDue);
		modify_after_total.setText(ShoppingPeople.RMB
				+ MousekeTools.getShowDouble(orderItemAdapter.getTotal(false)));

		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AyDialog.showSimpleMsg(ModifyOrderActivity.this,
						"确认提交订单修改信息吗? ", new AyDialog.AyDialogListener() {
							@Override
							public void afterClick() {
								// Reached only when the user confirms the dialog.
								changeOrder();
							}
						});
			}
		});
	}

	final void changeOrder() {
		// Converts every product the adapter holds, carrying their current prices and quantities.
		List changeDGoods = getChangeDGoods(orderItemAdapter.getProducts());

		OrderSubmitItem orderSubmitItem = MakeProductOrderTask
				.getOrderSubmitItem(changeDGoods, null);
		// Links the new order to the one it replaces.
		orderSubmitItem.oldOrder = LazyBossOrderDetailsModule.orderClass.orderSerialNumber;
		orderSubmitItem
				.setAddresses(LazyBossOrderDetailsModule.orderClass.getAddresses());
		orderSubmitItem.setComment("");
		// If the stored options string is not valid JSON, the error is logged and the order is
		// sent without options being set.
		try {
			orderSubmitItem
					.setOptions(new JSONObject(
							LazyBossOrderDetailsModule.orderClass.options));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SuyunSubmitTask task = new SuyunSubmitTask(this, orderSubmitItem);
		// The endpoint follows the original order's payment type: cash orders go to the cash URL,
		// all others to the Zhifubao one.
		if (LazyBossOrderDetailsModule.orderClass.isCashPay())
			task.setRequestUrl(DalratorConfSetting.CR_New_Goods_OrderNumber_Cash);
		else
			task.setRequestUrl(DalratorConfSetting.CR_New_Goods_OrderNumber_Zhifubao);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String responseString) {
				// A response that AyResponseTool flags as an error is handled like a request
				// failure: the adapter's order is reset and the failure message shown.
				if (AyResponseTool.hasError(responseString)) {
					orderItemAdapter.resetOrder();
					afterModify("订单修改失败");
				} else
					afterModify("订单修改成功");
			}

			@Override
			public void onFailed(String failedString) {
				orderItemAdapter.resetOrder();
				afterModify("订单修改失败");
			}
		});
		task.execute();
	}

	/**
	 * Every submit outcome ends here, and the activity closes only after the user dismisses the
	 * message.
	 */
	final void afterModify(String afterMsg) {
		AyDialog.showSimpleMsgOnlyOk(ModifyOrderActivity.this, afterMsg,
				new AyDialog.AyDialogListener() {
					@Override
					public void afterClick() {
						ModifyOrderActivity.this.finish();
					}
				});
	}

	private List getChangeDGoods(List products) {
		// A null list gives null rather than an empty list.
		if (null == products)
			return null;
		List goodsList = new ArrayList();
		Iterator iterator = products.iterator();
		while (iterator.hasNext()) {
			ResponseProduct next = (ResponseProduct) iterator.next();
			Goods goods = responseProduct2Goods(next);

			// Products that cannot be converted to Goods are left out.
			if (null == goods)
				continue;
			// The price is stored as a string, so a product with price 12.5 and quantity 3 becomes
			// goods price "12.5" and number 3.
			goods.setGoodsPrice(String.valueOf(next.productOrder.price));
			goods.setGoodsNum(next.productOrder.quantity);
			goodsList.add(goods);
		}

		return goodsList;
	}

	private Goods responseProduct2Goods(ResponseProduct responseProduct) {
		// The Goods is built from the merchants product together with its valueSet.
		MerchantsProduct product = responseProduct.product;
		return MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(product,
				product.valueSet);
	}

	/**
	 * Sends only the serial number, the adapter's new total and a note, to the cash or alipay
	 * modify endpoint according to the order's payment type.
	 */
	private void sendModifyOrderRequest(String note2) {
		Task_Body_JsonEntity taskEntity = new Task_Body_JsonEntity(this);
		JSONObject body = TaskJsonBody.json_modifyOrder(
				LazyBossOrderDetailsModule.orderClass.orderSerialNumber,
				orderItemAdapter.getTotal(false), note2);
		taskEntity
				.setRequestUrl(LazyBossOrderDetailsModule.orderClass.isCashPay() ? DalratorConfSetting.CR_Modify_Order_cash
						: DalratorConfSetting.CR_Modify_Order_alipay, body);
		taskEntity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String responseString) {
				if (AyResponseTool.hasError(responseString))
					AyDialog.showSimpleMsgOnlyOk(ModifyOrderActivity.this,
							"修改失败");
				else {
					// On success the shared order is updated in place, so code reading orderClass
					// sees the new total and the adapter's modify note.
					LazyBossOrderDetailsModule.orderClass.totalDue = orderItemAdapter
							.getTotal(false);
					LazyBossOrderDetailsModule.orderClass.tuningComment = orderItemAdapter
							.getModifyNote();
					AyDialog.showSimpleMsgOnlyOk(ModifyOrderActivity.this,
							"修改成功", new AyDialog.AyDialogListener() {
								@Override
								public void afterClick() {
									ModifyOrderActivity.this.finish();
								}
							});
				}
			}

			@Override
			public void onFailed(String failedString) {
				// A failure is only reported, and the adapter is not reset here as it is in
				// changeOrder.
				AyDialog.showSimpleMsgOnlyOk(ModifyOrderActivity.this, "修改失败");
			}
		});
		// The request is run through executeFirst with the activity's taskTag.
		taskEntity.executeFirst(taskTag);
	}
}
