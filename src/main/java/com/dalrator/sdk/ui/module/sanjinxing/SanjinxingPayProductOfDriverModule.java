/*
 * Shows a checkout screen for one ride product, reading the product from the static currentProduct
 * and the hiring mode from the transaction's JSON object. setAndStart picks the path: in the
 * payProductOfChengke mode it first reloads the product by id through MerchantsTask, otherwise it
 * builds the layout at once. initMainLayout inflates the layout, finds every view through the
 * init* methods, then fills them through setViewValue. The two submit buttons both call pay, which
 * posts an order to one of two URLs and, on success, either opens the pay callback module or
 * starts a Fiap payment for the returned order number.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.Palette;
import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.alipay.Fiap;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.wuliushijie.lable.WLSJ_UserAssetFragment;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SanjinxingPayProductOfDriverModule extends SpotliveModule implements ActionSheet.ActionSheetListener {

	/**
	 * Menu entries for the passenger count; onOtherButtonClick uses the tapped index directly, so
	 * index 2 gives "3人".
	 */
	String[] personCount = new String[] { "1", "2", "3", "4", "5", "6", "7" };

	private AyButton submit, submitDelay;
	private EditText num;
	private TextView startTime, start, end, price, numTitle, totalMoneyTitle,
			totalMoney, payName, payDesc, userName, carNumber;
	private SpotliveImageView userIcon, phoneIcon;
	private RatingBar ratingBar;
	private LinearLayout.LayoutParams payP, rightP, iconP, phoneIconP;
	private ImageView payIcon, rightIcon;
	private LinearLayout mainLayout;
	/**
	 * Filled from the submit response's "orderNumber" key and passed on to the callback module or
	 * to Fiap.
	 */
	String orderNumber;

	/**
	 * Icon sizes come from screen width, e.g. 1080 px gives 135 px pay icons, 67 px right arrows,
	 * 216 px user icons and 120 px phone icons; they are applied later in setAlipayValue and
	 * setUserUiValue.
	 */
	public SanjinxingPayProductOfDriverModule(Context context) {
		super(context);
		int size = SpotliveTabBarRootActivity.getScreenWidth() / 8;
		payP = new LinearLayout.LayoutParams(size, size);
		rightP = new LinearLayout.LayoutParams(size / 2, size / 2);

		int size1 = SpotliveTabBarRootActivity.getScreenWidth() / 5;
		int size2 = SpotliveTabBarRootActivity.getScreenWidth() / 9;
		iconP = new LinearLayout.LayoutParams(size1, size1);
		phoneIconP = new LinearLayout.LayoutParams(size2, size2);
	}

	/* 根据id获取产品信息 */
	private void getMerchantsData() {
		// Uses the id of the product already in currentProduct, so that field must be set before
		// this mode starts.
		MerchantsTask merchantsTask = new MerchantsTask(context, currentProduct.getId() + "", 7, null,-1);
		merchantsTask.hideDialog(false);
		merchantsTask.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

			@Override
			public void onSuccess(String result) {
				// If the response is not JSON or lacks "options", the empty string is passed on
				// and currentProduct keeps its old value unless a non-empty list comes back.
				String options = "";
				try {
					JSONObject object = new JSONObject(result);
					if (object.has("options"))
						options = object.getString("options");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				List<MerchantsProduct> list = MerchantsProduct.getMerchantsProductsFromStr(options);
				if (list != null && list.size() > 0) {
					currentProduct = list.get(0);
				}
				// The layout is built only from onSuccess in this mode; onStart and onFailed do
				// nothing.
				initMainLayout();
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailed() {
			}
		});
		merchantsTask.executeFirst(taskTag);
	}

	/**
	 * Parses the digits MousekeTools extracts from the count field's text, such as "3人"; any parse
	 * failure, including empty text, falls back to 1.
	 */
	final int getPersonNum() {
		String personNumStr = MousekeTools.getNumFromString(num.getText().toString());
		int personNum = 1;
		try {
			personNum = Integer.parseInt(personNumStr);
		} catch (Exception e) {
		}
		return personNum;
	}

	private void initAlipayUi() {
		payName = (TextView) findViewById(mainLayout,A.Y("R.id.sjx_as_payway_name"));
		payDesc = (TextView) findViewById(mainLayout,A.Y("R.id.sjx_as_payway_desc"));
		payIcon = (ImageView) findViewById(mainLayout,A.Y("R.id.sjx_as_payway_img"));
		rightIcon = (ImageView) findViewById(mainLayout,A.Y("R.id.sjx_as_payway_right"));
		
		payIcon.setImageResource(A.Y("R.drawable.top_up_alipay"));
		rightIcon.setImageResource(A.Y("R.drawable.as_a_member_right"));
	}

	private void initGoodsInfo() {
		startTime = (TextView) findViewById(mainLayout,A.Y("R.id.sjx_product_base_start_time"));
		start = (TextView) findViewById(mainLayout,A.Y("R.id.sjx_product_base_start"));
		end = (TextView) findViewById(mainLayout,A.Y("R.id.sjx_product_base_end"));
		price = (TextView) findViewById(mainLayout,A.Y("R.id.sjx_product_base_price"));
	}

	/**
	 * numMainLayout holds the count picker and total, and chengkeInfoLayout the per-person
	 * summary; initMainLayout shows exactly one of the two depending on the mode.
	 */
	LinearLayout numMainLayout,chengkeInfoLayout;
	
	/**
	 * The find steps must run before setViewValue, because each setter dereferences the views
	 * these steps assign.
	 */
	final void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,A.Y("R.layout.sanjinxing_by_goods_driver"), null);
		
		// showSlidelayout runs before mainLayout is added to hasSlideCurrentLayout.
		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, params);
		numMainLayout = (LinearLayout) findViewById(mainLayout,A.Y("R.id.sjx_buy_driver_num_mainlayout"));
		// In this mode the count comes from the product's inventory, so the editable count row is
		// hidden and the fixed summary is shown instead.
		if(payProductOfChengke){
			numMainLayout.setVisibility(View.GONE);
			initOnlyShowOnChengke(true);
		}else{
			numMainLayout.setVisibility(View.VISIBLE);
			initOnlyShowOnChengke(false);
		}
		// The count views are still found and filled in both modes, even when their row is hidden.
		initPersonCountUi();
		initSubmitUi();
		initAlipayUi();
		initUserUi();
		initGoodsInfo();
		setViewValue();
	}

	/**
	 * The summary views are only looked up when show is true, so danjia and the other summary
	 * fields stay null in the other mode.
	 */
	private void initOnlyShowOnChengke(boolean show){
		chengkeInfoLayout = (LinearLayout) findViewById(mainLayout, A.Y("R.id.sjx_buy_driver_chengkeinfo"));
		if(!show){
			chengkeInfoLayout.setVisibility(View.GONE);
		}else{
			danjiaTitle = (TextView) findViewById(mainLayout, A.Y("R.id.sjx_buy_driver_every_price_title"));
			danjia = (TextView) findViewById(mainLayout, A.Y("R.id.sjx_buy_driver_every_price"));
			renshuTitle = (TextView) findViewById(mainLayout, A.Y("R.id.sjx_buy_driver_renshu_title"));
			renshu = (TextView) findViewById(mainLayout, A.Y("R.id.sjx_buy_driver_renshu"));
			totalPriceTitle = (TextView) findViewById(mainLayout, A.Y("R.id.sjx_buy_driver_total_price_title"));
			totalPrice = (TextView) findViewById(mainLayout, A.Y("R.id.sjx_buy_driver_total_price"));
			
			danjiaTitle.setTextSize(currentTxtSize -1);
			danjia.setTextSize(currentTxtSize -1);
			renshuTitle.setTextSize(currentTxtSize -1 );
			renshu.setTextSize(currentTxtSize -1);
			totalPriceTitle.setTextSize(currentTxtSize -1 );
			totalPrice.setTextSize(currentTxtSize -1);
			
			totalPrice.setTextColor(Palette.price);
			// Reads currentProduct without a null check; in this mode getMerchantsData has already
			// dereferenced it.
			setChengkeInfoValue();
		}
	}

	/**
	 * Assigned only by initOnlyShowOnChengke(true).
	 */
	TextView danjiaTitle,danjia,renshuTitle,renshu,totalPriceTitle,totalPrice;
	
	private void initPersonCountUi() {
		numTitle = (TextView) findViewById(mainLayout,A.Y("R.id.sjx_buy_driver_num_title"));
		num = (EditText) findViewById(mainLayout,A.Y("R.id.sjx_buy_driver_num"));
		// The field is only changed through the action sheet opened by its click listener.
		num.setFocusable(false); // 不弹出输入法
		totalMoneyTitle = (TextView) findViewById(mainLayout,A.Y("R.id.sjx_buy_driver_total_title"));
		totalMoney = (TextView) findViewById(mainLayout,A.Y("R.id.sjx_buy_driver_total"));
		
	}

	private void initSubmitUi() {
		submit = (AyButton) findViewById(mainLayout,A.Y("R.id.sjx_buy_driver_submit"));
		submitDelay = (AyButton) findViewById(mainLayout,A.Y("R.id.sjx_buy_driver_submit_delay"));		
	}

	private void initUserUi() {
		userIcon = (SpotliveImageView) findViewById(mainLayout,A.Y("R.id.sjx_user_icon"));
		phoneIcon = (SpotliveImageView) findViewById(mainLayout,A.Y("R.id.sjx_user_right_icon"));
		userName = (TextView) findViewById(mainLayout,A.Y("R.id.sjx_user_name"));
		carNumber = (TextView) findViewById(mainLayout,A.Y("R.id.sjx_user_carnum"));
		ratingBar = (RatingBar) findViewById(mainLayout,A.Y("R.id.sjx_user_rating_bar"));
	}
	
	/**
	 * Sends the product's TIME attribute under a single key; if put throws, the empty object
	 * created before it is returned.
	 */
	private JSONObject makeSubmitOptionsJson() {
		JSONObject ret = null;
		try {
			ret = new JSONObject();
			ret.put("用车时间",SanjinxingTools.getSanjinxingAttrValue(currentProduct, "TIME"));
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * Does nothing for a null product; merchantsProductsQuantity is the picked passenger count and
	 * is ignored in the payProductOfChengke mode.
	 */
	final void pay(MerchantsProduct product, int merchantsProductsQuantity, final boolean payImmediately){
		if(product != null){
			int goodsNum = merchantsProductsQuantity;
			if(payProductOfChengke){
				// In that mode the ordered quantity is the default inventory's quantity, the same
				// number setChengkeInfoValue shows.
				int numInt = product.getInventory().getDefaultInventory().quantity;
				goodsNum=numInt;
			}
			Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(product, null);
			goods.setGoodsNum(goodsNum);
			List<Goods> goodsList = new ArrayList<Goods>();
			goodsList.add(goods);
			OrderSubmitItem orderSubmitItem = MakeProductOrderTask.getOrderSubmitItem(goodsList,SanjinxingTools.getAddressListByProduct(product));
			
			orderSubmitItem.setOptions(makeSubmitOptionsJson());
			SuyunSubmitTask sst = new SuyunSubmitTask(context, orderSubmitItem);
			// payImmediately only selects the endpoint here and decides below whether Fiap starts
			// after the order is created.
			if (payImmediately) {
				sst.setRequestUrl(DalratorConfSetting.CR_New_Goods_OrderNumber_Zhifubao);
			} else {
				sst.setRequestUrl(DalratorConfSetting.CR_New_Goods_OrderNumber_Cash);
			}
			sst.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {

				@Override
				public void onSuccess(String result, double totalM) {
					SuyunOrderListModule.Just_submit_an_order = true;
					try {
						JSONObject json = new JSONObject(result);
						if (json.has("orderNumber"))
							orderNumber = json.getString("orderNumber");
						// Continues only when a non-empty order number is set; on a JSON error the
						// stack trace is printed and nothing else happens.
						if (orderNumber != null && !orderNumber.equals("")) {
							String productName = currentProduct.getName();

							if (!payImmediately) {
								// Deferred payment skips Fiap and hands the order number and the
								// server's total to the pay callback module.
								ShoppingPeople.shoppingPeople.showPayCallBackModule(1, totalM, orderNumber);
								SuyunOrderListModule.Just_submit_an_order = true;
								ActivityReference.release();
							} else {
								// The cast needs this module's context to be an Activity.
								Fiap fiap = new Fiap((Activity) context, orderNumber, productName, true);
								fiap.setAlipayListener(new Fiap.AlipayListener() {

									@Override
									public void onSuccess() {
										// Each payment outcome shows a dialog and releases
										// ActivityReference only after OK is tapped; success also
										// sets flags for the order list and the user asset
										// fragment.
										AyDialog.showSimpleMsgOnlyOk(context,"支付成功", "下车时请在订单详情点击确认完成结束订单！",new AyDialog.AyDialogListener() {
													@Override
													public void afterClick() {
														SuyunOrderListModule.Just_submit_an_order = true;
														WLSJ_UserAssetFragment.refreshBids = true;
														ActivityReference.release();
													}
												});
									}

									@Override
									public void onFailed() {
										AyDialog.showSimpleMsgOnlyOk(context,"支付失败,您可以到订单列表继续支付", new AyDialog.AyDialogListener() {
													@Override
													public void afterClick() {
														ActivityReference.release();
													}
												});
									}

									@Override
									public void onCancel() {
										AyDialog.showSimpleMsgOnlyOk(context,"支付已取消,您可以到订单列表继续支付", new AyDialog.AyDialogListener() {
													@Override
													public void afterClick() {
														ActivityReference.release();
													}
												});
									}
								});
								// Charges totalM as reported by the submit response, not a total
								// computed on this screen.
								fiap.android_pay(totalM);
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

				@Override
				public void onFailed() {
					// The order was not created, so the screen stays open and the user can submit
					// again.
					Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
				}
			});
			sst.executeFirst(taskTag);
		}
	}

	private void setAlipayValue() {
		// Applies the sizes computed in the constructor; the views were found earlier in
		// initAlipayUi.
		payIcon.setLayoutParams(payP);
		rightIcon.setLayoutParams(rightP);

		payName.setText("支付宝");
		payDesc.setText("推荐安装支付宝钱包客户端得用户使用");
		payName.setTextSize(currentTxtSize);
		payDesc.setTextSize(currentTxtSize - 1);
		payDesc.setTextColor(Palette.secondText);
	}

	/**
	 * Static, so every instance and outside callers share one product; getMerchantsData may
	 * replace it with the reloaded copy.
	 */
	public static MerchantsProduct currentProduct;

	private void setChengkeInfoValue(){
		danjiaTitle.setText("单人价格：");
		renshuTitle.setText("乘车人数：");
		totalPriceTitle.setText("订单总额：");
		
		// The total is plain double multiplication, e.g. 25.5 per person and 3 people gives RMB
		// plus "76.5", while updateTotalMoney uses DoubleOperationUtil.mul.
		double price = currentProduct.getSellPrice();
		int renshuInt = currentProduct.getInventory().getDefaultInventory().quantity;
		
		danjia.setText(ShoppingPeople.RMB + currentProduct.getSellPrice());
		renshu.setText(currentProduct.getInventory().getDefaultInventory().quantity+"人");
		
		totalPrice.setText(ShoppingPeople.RMB+String.valueOf(price * renshuInt));
	}
	
	private void setGoodsInfoValue() {
		price.setTextSize(currentTxtSize);
		start.setTextSize(currentTxtSize - 1);
		end.setTextSize(currentTxtSize - 1);
		startTime.setTextSize(currentTxtSize);
		
		start.setTextColor(Palette.secondText);
		end.setTextColor(Palette.secondText);
		startTime.setTextColor(Palette.secondText);
		price.setTextColor(Palette.price);
		
		// Location markers scale to a thirtieth of the screen width, e.g. 36 px on a 1080 px
		// screen.
		int w = SpotliveTabBarRootActivity.getScreenWidth()/30;
		Drawable startDr = MousekeTools.setDrawableSize(context, A.Y("R.drawable.sjx_location_start"),w);
		Drawable endDr = MousekeTools.setDrawableSize(context, A.Y("R.drawable.sjx_location_end"),w);
		start.setCompoundDrawables(startDr, null, null, null);
		end.setCompoundDrawables(endDr, null, null, null);
		
		// Text and price are filled only when a product exists; the styling above is applied
		// either way.
		if (currentProduct != null) {
			startTime.setText("出发："+SanjinxingTools.getSanjinxingAttrValue(currentProduct, "TIME"));
			String startP = SanjinxingTools.getSanjinxingAttrValue(currentProduct, "STARTPOINTNAME");
			String endP = SanjinxingTools.getSanjinxingAttrValue(currentProduct, "ENDPOINTNAME");
			
			start.setText(startP);
			end.setText(endP);
			price.setText(ShoppingPeople.RMB + currentProduct.getSellPrice());
		}
	}

	private void setPersonCountUiValue() {
		numTitle.setText("乘车人数");
		num.setHint("请输入");
		// The default is the first menu entry, "1人", and the total is computed right after so both
		// match from the start.
		num.setText(personCount[0] + "人");
		updateTotalMoney();
		numTitle.setTextColor(Palette.mainText);
		num.setTextColor(Palette.mainText);
		numTitle.setTextSize(currentTxtSize);
		num.setTextSize(currentTxtSize);
		num.setBackgroundDrawable(ShapeTool.getNormalBtnShape(context, Palette.note,	Palette.white));
		num.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// AvoidDoubleClick keeps repeated taps from opening more than one sheet.
				if (AvoidDoubleClick.clickAble()) {
					showActionSheet(personCount);
				}
			}
		});
		totalMoneyTitle.setText("订单总额");
		totalMoneyTitle.setTextColor(Palette.mainText);
		totalMoney.setTextColor(Palette.price);
		totalMoneyTitle.setTextSize(currentTxtSize);
		totalMoney.setTextSize(currentTxtSize);
	}

	private void setSubmitValue() {
		submit.setSpecialBtnByTitleLayoutColor(context, Palette.link, Palette.chosenRowFill, Palette.white);
		submit.setText("立即支付");
		submit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AvoidDoubleClick.clickAble()) {
					// Both buttons return early when needLoginFromLoginActivity returns true, and
					// otherwise submit the same product and count, differing only in
					// payImmediately.
					if(LoginUiActivity.needLoginFromLoginActivity(context)) return;
					pay(currentProduct, getPersonNum(), true);
				}
			}
		});
		submitDelay.setSpecialBtnByTitleLayoutColor(context, Palette.link, Palette.chosenRowFill, Palette.white);
		submitDelay.setText("下车再付");
		submitDelay.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AvoidDoubleClick.clickAble()) {
					if(LoginUiActivity.needLoginFromLoginActivity(context)) return;
					pay(currentProduct, getPersonNum(), false);
				}
			}
		});
	}
	
	/**
	 * Rating is always shown as 5; the phone icon's listener captures cloudAuthor so the dialog
	 * dials that author's number.
	 */
	private void setUserUiValue() {

		userIcon.setLayoutParams(iconP);
		phoneIcon.setLayoutParams(phoneIconP);
		
		userName.setTextColor(Palette.secondText);
		carNumber.setTextColor(Palette.secondText);
		userName.setTextSize(currentTxtSize);
		carNumber.setTextSize(currentTxtSize - 1);
		
		if (currentProduct != null) {
			final UserInfo cloudAuthor = currentProduct.getCloudAuthor();
			UserInfo.showPersonImg(cloudAuthor, userIcon);
			phoneIcon.setImageResource(A.Y("R.drawable.wuliushijie_phone"));
			ratingBar.setRating(5);
			userName.setText(cloudAuthor.getShowName(false));
			carNumber.setText(cloudAuthor.getCarType());
			phoneIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(AvoidDoubleClick.clickAble()){
						AyDialog.showCallPhoneDialog(context, cloudAuthor.getPhone());
					}
				}
			});
		}
	}
	
	/**
	 * Runs after every init* step in initMainLayout, so all fields used here are already assigned.
	 */
	private void setViewValue() {
		setPersonCountUiValue();
		setAlipayValue();
		setSubmitValue();
		setUserUiValue();
		setGoodsInfoValue();
	}

	/**
	 * Needs a FragmentActivity context; passing this as listener routes taps back to
	 * onOtherButtonClick.
	 */
	final void showActionSheet(String[] menuItems) {
		ActionSheet.createBuilder(context,((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles(menuItems)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	private void updateTotalMoney() {
		String personNum = MousekeTools.getNumFromString(num.getText()
				.toString());
		// This local shadows the personCount array field; it parses the count like getPersonNum,
		// defaulting to 1.
		int personCount = 1;
		try {
			personCount = Integer.parseInt(personNum);
		} catch (Exception e) {
		}
		if (currentProduct != null) {
			double sPrice = currentProduct.getSellPrice();
			// Example: sell price 20 and text "3人" show RMB plus 60.0; nothing is shown without a
			// product.
			double totalPrice = DoubleOperationUtil.mul(sPrice, personCount);
			totalMoney.setText(ShoppingPeople.RMB + totalPrice);
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// index maps straight onto the personCount array, so the field text and the total stay in
		// step with the chosen entry.
		num.setText(personCount[index] + "人");
		updateTotalMoney();
	}

	public static final String payProductOfChengke_Key = "payProductOfChengke";
	private boolean payProductOfChengke = false;
	
	@Override
	public void setAndStart(AyTransaction trans) {
		// getObject must return a JSONObject; a missing key or a read error leaves the flag false,
		// which builds the layout directly.
		JSONObject json = (JSONObject) getObject();
		try {
			if(json.has(payProductOfChengke_Key)) payProductOfChengke = json.getBoolean(payProductOfChengke_Key);
		} catch (Exception e) {
		}
		if(payProductOfChengke){
			getMerchantsData();
		}else{
			initMainLayout();
		}
	}

}
