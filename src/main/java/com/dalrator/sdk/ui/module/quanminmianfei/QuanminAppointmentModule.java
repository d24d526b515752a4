/*
 * Shows a login-required appointment form that collects a name, phone number and plate number,
 * validates them, and submits a one-unit order for a product parsed from the transaction's item.
 * If the server returns an order number, it opens an Alipay payment through Fiap. setAndStart
 * forces login and builds the layout. updateList loads the item and parses the product, and
 * spotliveOnResume calls syncData while the user is logged in but the item is still missing. The
 * product field is state shared by both buttons: neither submits an order nor opens the next
 * screen while it is null.
 */
package com.dalrator.sdk.ui.module.quanminmianfei;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.alipay.Fiap;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 全民免费--立即预约
 * 
 */
public class QuanminAppointmentModule extends SpotliveModule {

	public QuanminAppointmentModule(Context context) {
		super(context);
	}

	/**
	 * Holds the order number from the latest successful submit reply; it is reset to null before
	 * each reply is read.
	 */
	String orderNumber;
	/**
	 * First product parsed from the item's options string; stays null until updateList finds a
	 * parsable item.
	 */
	MerchantsProduct product;
	private LinearLayout mainLayout;
	private LinearLayout nameLayout;
	private LinearLayout phoneLayout;
	private LinearLayout carNumberLayout;
	private TextView nameTxt;
	private TextView phoneTxt;
	private TextView carNumberTxt;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText carNumberEdit;
	private AyButton submit;
	private AyButton submitNewCar;

	@Override
	public void setAndStart(AyTransaction transaction) {
		// Assigned before the superclass call so the flag is already set when the base setup runs.
		mustLogin = true;
		super.setAndStart(transaction);

		initMainLayout();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();

		// production goods not been set when check login success
		if (DalratorLoginAdapter.hasLogin() && item == null) {
			syncData();
		}
	}

	private void initMainLayout() {

		mainLayout = (LinearLayout) View.inflate(context,
				A.Y("R.layout.quanmin_appointment"), null);
		currentLayout.addView(mainLayout, params);

		nameLayout = (LinearLayout) findViewById(mainLayout,
				A.Y("R.id.quanmin_appoint_namelayout"));
		phoneLayout = (LinearLayout) findViewById(mainLayout,
				A.Y("R.id.quanmin_appoint_phonelayout"));

		carNumberLayout = (LinearLayout) findViewById(mainLayout,
				A.Y("R.id.quanmin_appoint_carnumberlayout"));

		nameTxt = (TextView) findViewById(mainLayout,
				A.Y("R.id.quanmin_appoint_name"));
		phoneTxt = (TextView) findViewById(mainLayout,
				A.Y("R.id.quanmin_appoint_phone"));
		carNumberTxt = (TextView) findViewById(mainLayout,
				A.Y("R.id.quanmin_appoint_carnumber"));

		nameEdit = (EditText) findViewById(mainLayout,
				A.Y("R.id.quanmin_appoint_name_value"));
		phoneEdit = (EditText) findViewById(mainLayout,
				A.Y("R.id.quanmin_appoint_phone_value"));
		carNumberEdit = (EditText) findViewById(mainLayout,
				A.Y("R.id.quanmin_appoint_carnumber_value"));

		submit = (AyButton) findViewById(mainLayout,
				A.Y("R.id.quanmin_appoint_submit_soon"));
		submitNewCar = (AyButton) findViewById(mainLayout,
				A.Y("R.id.quanmin_appoint_submit_newcar"));

		// One drawable instance is shared as the background of all three input rows.
		GradientDrawable layoutBg = ShapeTool.getNormalBtnShape(context,
				Palette.themeColor(), Palette.white);
		nameLayout.setBackground(layoutBg);
		phoneLayout.setBackground(layoutBg);
		carNumberLayout.setBackground(layoutBg);
		// Converts 10dp to pixels for equal padding on every side of each row.
		int nameweight = DensityUtil.dip2px(context, 10);
		nameLayout.setPadding(nameweight, nameweight, nameweight, nameweight);
		phoneLayout.setPadding(nameweight, nameweight, nameweight, nameweight);
		carNumberLayout.setPadding(nameweight, nameweight, nameweight,
				nameweight);
		List<TextView> textViews = new ArrayList<TextView>();
		textViews.add(nameTxt);
		textViews.add(phoneTxt);
		textViews.add(carNumberTxt);
		MousekeTools.setTextViewsSizeAndColor(textViews, Palette.secondText, currentTxtSize);
		List<EditText> editViews = new ArrayList<EditText>();
		editViews.add(nameEdit);
		editViews.add(phoneEdit);
		editViews.add(carNumberEdit);
		MousekeTools
				.setEditTextsSizeAndColor(editViews, Palette.secondText, currentTxtSize);
		
		submit.setSpecialBtnByTitleLayoutColor(context, Palette.themeColor(), Palette.chosenRowFill, Palette.white);
		submitNewCar.setSpecialBtn(context, Palette.white, Palette.themeColor(), Palette.chosenRowFill, Palette.themeColor(), 8, 5);

		// The plate label is filled here, before the other labels, because its measured width sets
		// the width of all three labels so the edit fields line up. measure(0, 0) asks for an
		// unconstrained size.
		carNumberTxt.setText("车牌号:");
		carNumberTxt.measure(0, 0);

		// Example: on a 1080px-wide screen the margin is 1080 / 80 = 13px, so a label measuring
		// 150px gives textWidth 163px.
		int margin = SpotliveTabBarRootActivity.getScreenWidth() / 80;
		int textWidth = carNumberTxt.getMeasuredWidth() + margin;

		// A single LayoutParams object is applied to all three labels, so changing it changes
		// every label.
		LinearLayout.LayoutParams nameTxtParam = new LinearLayout.LayoutParams(
				textWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		nameTxtParam.setMargins(0, 0, margin, 0);

		for (TextView textView : textViews) {
			textView.setLayoutParams(nameTxtParam);
		}

		// The name and phone labels get their text only now, after measuring, so they take the
		// plate label's width rather than their own.
		updateUiViewValue();
		setViewClick();

	}

	private void initProduct(Item item) {
		// Any parse exception is swallowed, so product keeps its previous value, null on first
		// load, and the buttons stay inert.
		String fromS = item.getOptions();
		try {
			List<MerchantsProduct> products = MerchantsProduct
					.getMerchantsProductsFromStr(fromS);
			if (products != null && products.size() > 0) {
				product = products.get(0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the order options sent with the submit, keyed by Chinese field labels. The object is
	 * created before the puts, so an exception still returns whatever was filled in.
	 */
	private JSONObject makeSubmitOptionsJson() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("姓名", nameEdit.getText().toString());
			jsonObject.put("电话", phoneEdit.getText().toString());
			jsonObject.put("车牌号", carNumberEdit.getText().toString());
		} catch (Exception e) {
		}
		return jsonObject;
	}

	private void setViewClick() {
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The double-click guard is checked first. checkInfo then shows a dialog for the
				// first empty or invalid field and blocks the submit.
				if (AvoidDoubleClick.clickAble() && checkInfo()) {
					appointment();
				}
			}
		});

		submitNewCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble() && product != null) {
					// The product is handed over through a static field, so it must be set before
					// the next screen (id 10125) is opened.
					QuanminAppointmentNewModule.productInstance = product;
					MousekeTools.displayNextUi(null, null,
							10125, "", null,
							SpotLiveEngine.userInfo, context);
				}
			}
		});
	}

	final void appointment() {

		// Needs a product to have been parsed from the item options. If initProduct found none,
		// nothing is submitted.
		if (product == null) {
			return;
		}
		// Wraps the product as a single Goods entry with quantity fixed at 1, then turns it into
		// the order payload.
		Goods goods = MerchantsGoodsDetailsModule
				.getGoodsFromMerchantsGoods(product, null);
		goods.setGoodsNum(1);
		List<Goods> goodsList = new ArrayList<Goods>();
		goodsList.add(goods);
		OrderSubmitItem orderSubmitItem = MakeProductOrderTask
				.getOrderSubmitItem(goodsList, null);
		orderSubmitItem.setOptions(makeSubmitOptionsJson());
		SuyunSubmitTask suyunSubmitTask = new SuyunSubmitTask(context,
				orderSubmitItem);
		String orderCreateURL = DalratorConfSetting.CR_New_Goods_OrderNumber_Zhifubao;
		suyunSubmitTask.setRequestUrl(orderCreateURL);
		suyunSubmitTask
				.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {
					@Override
					public void onSuccess(String orderNumberStr,
							double productTotal) {
						try {
							// A reply that is not JSON is only logged, and no dialog is shown.
							JSONObject json = new JSONObject(orderNumberStr);
							orderNumber = null;

							if (json.has("orderNumber")) {
								orderNumber = json.getString("orderNumber");
							}
							// A missing or empty order number ends silently, without a success
							// dialog or a payment.
							if (orderNumber != null && !orderNumber.equals("")) {
								AyDialog.showSimpleMsgOnlyOk(context, "预约成功",
										new AyDialog.AyDialogListener() {
											@Override
											public void afterClick() {

											}
										});
								// Reached only when the server returned a non-empty order number.
								// The field is cleared for each reply, so a number from an earlier
								// submission is never reused.
								String subject = product.getName();
								// Casts context to Activity, so this module must run with an
								// Activity context. The product name becomes the payment subject.
								new Fiap((Activity) context, orderNumber,
										subject.toString(), true)
										.setAlipayListener(new Fiap.AlipayListener() {
											// A completed payment triggers no further action here.
											public void onSuccess() {
											}

											public void onCancel() {
												AyDialog.showSimpleMsgOnlyOk(
														context, "取消支付");
											}

											public void onFailed() {
												AyDialog.showSimpleMsgOnlyOk(
														context, "支付失败");
											}
										});
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onFailed() {
						// Only a submit failure is toasted. Reply parsing problems are handled in
						// onSuccess.
						Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
					}
				});
		suyunSubmitTask.execute();
	}

	final boolean checkInfo() {
		// Returns false as soon as a field is empty after trimming, so whitespace-only input
		// counts as empty. Fields are checked in the order name, phone, plate.
		boolean is = false;
		String name = nameEdit.getText().toString().trim();
		if (name == null || "".equals(name)) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入姓名");
			return is;
		}

		String phone = phoneEdit.getText().toString().trim();
		if (phone == null || "".equals(phone)) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入电话");
			return is;
		}
		String carNumber = carNumberEdit.getText().toString().trim();
		if (carNumber == null || "".equals(carNumber)) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入车牌号");
			return is;
		}

		is = MousekeTools.checkCarNumber(context, carNumber);
		// With all three fields filled, the result depends solely on the plate-number check.
		return is;
	}

	private void updateUiViewValue() {
		nameTxt.setText("姓名:");
		phoneTxt.setText("电话:");
		submit.setText("立即预约");
		submitNewCar.setText("新车未上牌?");
		nameEdit.setHint("请输入");
		phoneEdit.setHint("请输入");
		carNumberEdit.setHint("请输入");
	}

	@Override
	public void updateList() {
		// Hides the no-data view, then reloads the item from the transaction. When no item is
		// found, product keeps its previous value.
		super.updateList();
		hideNodataLayout();
		item = MousekeTools.getItemWithTransaction(transaction);
		if(item != null) initProduct(item);
	}
}
