/*
 * Builds an appointment form with six labelled inputs, checks that none of them is blank, and
 * submits the values as the options of a one-item order for a single product. setAndStart takes
 * the product from the static productInstance hand-off when one is set. updateList may later
 * replace it with the first product parsed from the transaction's item options. Tapping submit
 * runs checkInfo and then appointment, which sends the order through SuyunSubmitTask. A response
 * carrying an orderNumber shows a success dialog and starts a Fiap payment for that order, and the
 * login state is checked both on start and on each resume.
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
import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.alipay.Fiap;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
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
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuanminAppointmentNewModule extends SpotliveModule {
	public QuanminAppointmentNewModule(Context context) {
		super(context);
	}

	private TextView nameTxt;
	private TextView phoneTxt;
	private TextView dateTxt;

	private TextView engineTxt;
	private TextView chejiaTxt;
	private TextView typeTxt;

	private EditText nameEdit;
	private EditText engineEdit;
	private EditText chejiaEdit;
	private EditText typeEdit;
	private EditText phoneEdit;
	private EditText dateEdit;

	private AyButton submit;

	private LinearLayout mainLayout;
	private LinearLayout nameLayout;
	private LinearLayout phoneLayout;
	private LinearLayout dateLayout;

	private LinearLayout engineLayout;
	private LinearLayout chejiaLayout;
	private LinearLayout typeLayout;

	/**
	 * Used only to build the frame-number hint and its blank-field message, for example
	 * "请填写17位车架号"; the length of what the user types is not compared with it.
	 */
	private static int chejiaNumCount = 17;

	/**
	 * A static one-shot hand-off: setAndStart copies it into product and then clears it, so a
	 * product set before opening one module instance is not picked up by the next instance.
	 */
	public static MerchantsProduct productInstance;
	MerchantsProduct product;

	@Override
	public void setAndStart(AyTransaction transaction) {
		// Stored before the login check so that it is set on both branches, because
		// super.setAndStart is not called when login is needed.
		this.transaction = transaction;
		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			super.setAndStart(transaction);
		}

		if (productInstance != null) {
			product = productInstance;
			productInstance = null;
		}
		// The form is built on both branches, so it already exists behind the login UI.
		initMainLayout();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Rechecked on every resume, so a login completed while the module was paused hides the
		// login UI, and a lost login shows it again.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
		// A product parsed from the transaction's item overrides any product taken from
		// productInstance; if no item is found, the earlier product is kept.
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			initProduct(item);
		}
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, A.Y("R.layout.quanmin_appointment_new"), null);
		// The inflated form is appended to the base module's currentLayout using its shared
		// params.
		currentLayout.addView(mainLayout, params);

		nameLayout = (LinearLayout) findViewById(mainLayout, A.Y("R.id.quanmin_appoint_new_namelayout"));
		phoneLayout = (LinearLayout) findViewById(mainLayout, A.Y("R.id.quanmin_appoint_new_phonelayout"));
		dateLayout = (LinearLayout) findViewById(mainLayout, A.Y("R.id.quanmin_appoint_new_datelayout"));

		nameTxt = (TextView) findViewById(mainLayout, A.Y("R.id.quanmin_appoint_new_name"));
		phoneTxt = (TextView) findViewById(mainLayout, A.Y("R.id.quanmin_appoint_new_phone"));
		dateTxt = (TextView) findViewById(mainLayout, A.Y("R.id.quanmin_appoint_new_date"));

		nameEdit = (EditText) findViewById(mainLayout, A.Y("R.id.quanmin_appoint_new_name_value"));
		phoneEdit = (EditText) findViewById(mainLayout, A.Y("R.id.quanmin_appoint_new_phone_value"));
		dateEdit = (EditText) findViewById(mainLayout, A.Y("R.id.quanmin_appoint_new_date_value"));

		engineLayout = (LinearLayout) findViewById(mainLayout, A.Y("R.id.quanmin_appoint_new_enginelayout"));
		chejiaLayout = (LinearLayout) findViewById(mainLayout, A.Y("R.id.quanmin_appoint_new_chejialayout"));
		typeLayout = (LinearLayout) findViewById(mainLayout, A.Y("R.id.quanmin_appoint_new_typelayout"));

		engineTxt = (TextView) findViewById(mainLayout, A.Y("R.id.quanmin_appoint_new_engine"));
		chejiaTxt = (TextView) findViewById(mainLayout, A.Y("R.id.quanmin_appoint_new_chejia"));
		typeTxt = (TextView) findViewById(mainLayout, A.Y("R.id.quanmin_appoint_new_type"));

		engineEdit = (EditText) findViewById(mainLayout, A.Y("R.id.quanmin_appoint_new_engine_value"));
		chejiaEdit = (EditText) findViewById(mainLayout, A.Y("R.id.quanmin_appoint_new_chejia_value"));
		typeEdit = (EditText) findViewById(mainLayout, A.Y("R.id.quanmin_appoint_new_type_value"));

		submit = (AyButton) findViewById(mainLayout, A.Y("R.id.quanmin_appoint_new_submit_soon"));

		// A single shape object is set as the background of all six rows.
		GradientDrawable shape = ShapeTool.getNormalBtnShape(context, Palette.themeColor(), Palette.white);
		nameLayout.setBackground(shape);
		phoneLayout.setBackground(shape);
		dateLayout.setBackground(shape);
		engineLayout.setBackground(shape);
		chejiaLayout.setBackground(shape);
		typeLayout.setBackground(shape);

		int padding = DensityUtil.dip2px(context, 10);
		nameLayout.setPadding(padding, padding, padding, padding);
		phoneLayout.setPadding(padding, padding, padding, padding);
		dateLayout.setPadding(padding, padding, padding, padding);
		engineLayout.setPadding(padding, padding, padding, padding);
		chejiaLayout.setPadding(padding, padding, padding, padding);
		typeLayout.setPadding(padding, padding, padding, padding);

		List<TextView> textViewList = new ArrayList<TextView>();
		textViewList.add(nameTxt);
		textViewList.add(phoneTxt);
		textViewList.add(dateTxt);
		textViewList.add(engineTxt);
		textViewList.add(chejiaTxt);
		textViewList.add(typeTxt);
		MousekeTools.setTextViewsSizeAndColor(textViewList, Palette.secondText, currentTxtSize);

		List<EditText> editTextList = new ArrayList<EditText>();
		editTextList.add(nameEdit);
		editTextList.add(phoneEdit);
		editTextList.add(dateEdit);
		editTextList.add(engineEdit);
		editTextList.add(chejiaEdit);
		editTextList.add(typeEdit);
		MousekeTools.setEditTextsSizeAndColor(editTextList, Palette.secondText, currentTxtSize);
		submit.setSpecialBtnByTitleLayoutColor(context, Palette.themeColor(), Palette.chosenRowFill, Palette.white);

		// All labels get the measured width of the name label so the inputs line up
		nameTxt.setText("车主姓名:");
		// Measured with UNSPECIFIED so the result is the natural width of the text set just above;
		// the text must be set before measuring, or the width would come from an empty label.
		nameTxt.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int screenwidth = SpotliveTabBarRootActivity.getScreenWidth();
		// Integer division, so on a 1080-px-wide screen the margin is 13 px and each label gets
		// the measured name width plus 13 px, with a 13 px right margin.
		int margin = screenwidth / 80;
		int textRealWidth = nameTxt.getMeasuredWidth() + margin;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(textRealWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, margin, 0);
		// One LayoutParams instance is shared by all six labels, so they all get the same width
		// and margin.
		for (TextView txt : textViewList) {
			txt.setLayoutParams(lp);
		}

		// Sets the remaining labels and all the hints; the name label was already set above so it
		// could be measured.
		updateUiViewValue();
		setViewClick();
	}

	private void initProduct(Item item) {
		// The options string holds a product list and only its first entry is taken; a null or
		// empty list, or an exception while parsing, leaves product unchanged.
		String proStr = item.getOptions();
		try {
			List<MerchantsProduct> merchantsProductList = MerchantsProduct.getMerchantsProductsFromStr(proStr);
			if (merchantsProductList != null && merchantsProductList.size() > 0) {
				product = merchantsProductList.get(0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Keys are the Chinese field names and each value is the raw, untrimmed text, so surrounding
	 * spaces are sent as typed; any exception inside the try is swallowed and the object is
	 * returned as it stands.
	 */
	private JSONObject makeSubmitOptionsJson() {
		JSONObject optionsObj = null;
		try {
			optionsObj = new JSONObject();
			optionsObj.put("电话", phoneEdit.getText().toString());
			optionsObj.put("车主姓名", nameEdit.getText().toString());
			optionsObj.put("车架号", chejiaEdit.getText().toString());
			optionsObj.put("发动机号", engineEdit.getText().toString());
			optionsObj.put("品牌型号", typeEdit.getText().toString());
			optionsObj.put("注册日期", dateEdit.getText().toString());

		} catch (Exception e) {
		}
		return optionsObj;
	}

	/**
	 * Fields are checked in screen order (name, phone, date, engine, frame, type), and only the
	 * first blank one is reported in a dialog; blank means empty after trimming, so "  " in the
	 * name field fails. Only emptiness is checked, not format or length.
	 */
	final boolean checkInfo() {
		boolean checked = false;
		if ("".equals(nameEdit.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请填写车主姓名");
			return checked;
		}
		if ("".equals(phoneEdit.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请填写联系电话");
			return checked;
		}
		if ("".equals(dateEdit.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请填写车辆注册日期");
			return checked;
		}
		if ("".equals(engineEdit.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请填写发动机号");
			return checked;
		}
		if ("".equals(chejiaEdit.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请填写" + chejiaNumCount + "位车架号");
			return checked;
		}
		if ("".equals(typeEdit.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请填写品牌型号");
			return checked;
		}

		checked = true;
		return checked;
	}

	/**
	 * A field and not a local; the listener clears it for each response, so a response without
	 * orderNumber starts no payment.
	 */
	String orderNumber;

	final void appointment() {
		// Wraps product as a single Goods with quantity 1, so product must already be set, either
		// from productInstance or from updateList, when a click reaches here.
		Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(product, null);
		goods.setGoodsNum(1);
		List<Goods> goodsList = new ArrayList<Goods>();
		goodsList.add(goods);
		OrderSubmitItem orderSubmitItem = MakeProductOrderTask.getOrderSubmitItem(goodsList, null);
		// The form values travel to the server as the order's options JSON.
		orderSubmitItem.setOptions(makeSubmitOptionsJson());
		SuyunSubmitTask submitTask = new SuyunSubmitTask(context, orderSubmitItem);
		submitTask.setRequestUrl(DalratorConfSetting.CR_New_Goods_OrderNumber_Cash);
		submitTask.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {

			@Override
			public void onSuccess(String verifyCode, double consume) {
				JSONObject jOrder = null;
				try {
					// verifyCode carries the response JSON; a string that is not valid JSON goes
					// to the JSONException branch, which only logs it.
					jOrder = new JSONObject(verifyCode);
					orderNumber = null;
					if (jOrder.has("orderNumber")) {
						orderNumber = jOrder.getString("orderNumber");
					}
					// A missing or empty orderNumber ends the callback with no dialog and no
					// payment.
					if (orderNumber != null && !orderNumber.equals("")){
						// The success dialog and the payment both start right away; pressing OK in
						// the dialog calls ActivityReference.release() whatever the payment
						// outcome.
						AyDialog.showSimpleMsgOnlyOk(context, "预约成功", new AyDialog.AyDialogListener() {
							public void afterClick() {
								ActivityReference.release();
							};
						});

						// context is cast to Activity, so this module must be created with an
						// Activity context; payment success does nothing here, while cancel and
						// failure each show a dialog.
						new Fiap((Activity) context, orderNumber, product.getName().toString(), true).setAlipayListener(new Fiap.AlipayListener() {
							@Override
							public void onCancel() {
								AyDialog.showSimpleMsgOnlyOk(context, "取消支付");
							}

							@Override
							public void onFailed() {
								AyDialog.showSimpleMsgOnlyOk(context, "支付失败");
							}
							
							@Override
							public void onSuccess() {

							}
						});
						 
									}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed() {
				// A failed submit only shows a short toast, and the form keeps its values for
				// another try.
				Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
			}
		});
		submitTask.execute();

	}

	private void setViewClick() {
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// clickAble() is evaluated first and && short-circuits, so when it returns false
				// no validation dialog appears; appointment runs only when every field is filled.
				if (AvoidDoubleClick.clickAble() && checkInfo()) {
					appointment();
				}
			}
		});
	}

	private void updateUiViewValue() {
		phoneTxt.setText("电话:");
		dateTxt.setText("注册日期:");
		engineTxt.setText("发动机号:");
		chejiaTxt.setText("车架号:");
		typeTxt.setText("品牌型号:");
		submit.setText("立即预约");

		nameEdit.setHint("请填写车主姓名");
		phoneEdit.setHint("请填写联系电话");
		dateEdit.setHint("请填写车辆注册日期");
		engineEdit.setHint("请填写发动机号");
		chejiaEdit.setHint("请填写" + chejiaNumCount + "位车架号");
		typeEdit.setHint("请填写品牌型号");
	}
}
