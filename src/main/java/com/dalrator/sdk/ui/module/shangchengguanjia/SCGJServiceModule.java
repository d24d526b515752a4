/*
 * Builds a booking form for one merchant service and submits it as an order. setAndStart takes the
 * item from the transaction and uses the first product parsed from its options as the ordered
 * goods. It splits that product's description into service-type choices, then inflates the form,
 * applies labels and styles, and wires the clicks. The time is picked in a separate activity and
 * written back through sendInitImageMessage, the address comes from the shopper's stored address
 * on each resume, and the type comes from an action sheet. Submit checks login and the three
 * required fields, then posts an order and opens the pay module with the returned order number.
 */
package com.dalrator.sdk.ui.module.shangchengguanjia;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.Palette;
import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.AddressInfo;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.customaddress.AyAddress;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.ChoosTimeActivity;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SCGJServiceModule extends SpotliveModule implements
		ActionSheet.ActionSheetListener {

	private LinearLayout mainLayout;
	/**
	 * First product from the item's options; set by initCurrentProduct and used by appointment to
	 * build the goods.
	 */
	private MerchantsProduct currentProduct;

	private TextView timeTitle;
	private TextView time;
	private ImageView timeIcon;
	/**
	 * Shared by all rows: titles are a fifth of the screen width and icons a square of a
	 * twentieth; both are built in the constructor.
	 */
	private LinearLayout.LayoutParams titleP;
	private LinearLayout.LayoutParams iconP;

	private TextView addressTitle;
	private TextView address;
	private ImageView addressIcon;

	private TextView typeTitle;
	private TextView type;
	private ImageView typeIcon;

	private TextView needTitle;
	private EditText needContext;
	private AyButton submit;

	/**
	 * Service-type choices in description order; onOtherButtonClick indexes into it with the
	 * sheet's button position.
	 */
	String[] typeArray;

	/**
	 * Holds the time text from sendInitImageMessage and starts empty.
	 */
	String chooseTime = "";
	String orderNumber;

	/**
	 * Address entries for the order; created on first use and appended to on each appointment
	 * call.
	 */
	private List addressList;

	public SCGJServiceModule(Context context) {
		super(context);
		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		titleP = new LinearLayout.LayoutParams(screenWidth / 5,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// With a 1080 px screen, titles get 216 px and icons 54 x 54 px.
		int screen = screenWidth / 20;
		iconP = new LinearLayout.LayoutParams(screen, screen);
	}

	/**
	 * Runs only after checkInfo passes. It builds one goods entry with quantity 1 from
	 * currentProduct, attaches the stored address and the form values as options, and sends the
	 * order to the cash order-number endpoint.
	 */
	final void appointment() {
		initAddressList();
		Goods goods = MerchantsGoodsDetailsModule
				.getGoodsFromMerchantsGoods(currentProduct, null);
		goods.setGoodsNum(1.0f);
		List list = new ArrayList<Goods>();
		list.add(goods);
		OrderSubmitItem orderSubmitItem = MakeProductOrderTask
				.getOrderSubmitItem(list, addressList);

		orderSubmitItem.setOptions(makeSubmitOptionsJson());

		SuyunSubmitTask task = new SuyunSubmitTask(context, orderSubmitItem);
		task.setRequestUrl(DalratorConfSetting.CR_New_Goods_OrderNumber_Cash);
		task.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {

			@Override
			public void onFailed() {
				Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String content, double totalPrice) {
				try {
					JSONObject orderObj = new JSONObject(content);
					// orderNumber is read only when the key is present, and the pay module opens
					// only for a non-empty number.
					if (orderObj.has("orderNumber"))
						orderNumber = orderObj.getString("orderNumber");
					if (orderNumber != null && !orderNumber.equals("")) {
						ActivityReference.release();
						ShoppingPeople.shoppingPeople.showPayCallBackModule(
								1, totalPrice, orderNumber);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		task.execute();
	}

	/**
	 * Checks time, address and type in that order and shows a message only for the first empty
	 * one, returning false; the personal-need text is optional. Values are trimmed, so
	 * whitespace-only text counts as empty.
	 */
	final boolean checkInfo() {
		boolean check = false;
		String timeStr = time.getText().toString().trim();
		if (timeStr != null && !"".equals(timeStr)) {
			String addressStr = address.getText().toString().trim();
			if (addressStr != null && !"".equals(addressStr)) {
				String typeStr = type.getText().toString().trim();
				if (typeStr != null && !"".equals(typeStr)) {
					check = true;
				} else {
					AyDialog.showSimpleMsgOnlyOk(context, "请选择服务类型");
				}
			} else {
				AyDialog.showSimpleMsgOnlyOk(context, "请选择服务地址");
			}
		} else {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择预约时间");
		}
		return check;
	}

	private void initAddressList() {
		if (addressList == null) {
			addressList = new ArrayList();
		}
		AddressInfo aInfo = ShoppingPeople.shoppingPeople
				.getAddressInfoFromShared();
		// Without a stored address nothing is added, so the order can carry an empty address list.
		if (aInfo != null) {
			SuyunSingleAddressInfo singleAddressInfo = new SuyunSingleAddressInfo();
			singleAddressInfo.lastname = aInfo.username;
			singleAddressInfo.phone = aInfo.phone;
			singleAddressInfo.street = aInfo.address;
			addressList.add(singleAddressInfo);
		}
	}

	private void initCurrentProduct(Item item) {
		List list = MerchantsProduct.getMerchantsProductsFromStr(item
				.getOptions());
		// Only the first parsed product is used; a null or empty list leaves currentProduct and
		// typeArray unchanged.
		if (list != null && list.size() > 0) {
			currentProduct = (MerchantsProduct) list.get(0);
			initTypeArray(currentProduct);
		}
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				A.Y("R.layout.shangcheng_service"), null);
		currentLayout.addView(mainLayout, params);

		timeTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.shangcheng_s_time"));
		time = (TextView) findViewById(mainLayout,
				A.Y("R.id.shangcheng_s_time_value"));
		timeIcon = (ImageView) findViewById(mainLayout,
				A.Y("R.id.shangcheng_s_time_icon"));

		addressTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.shangcheng_s_address"));
		address = (TextView) findViewById(mainLayout,
				A.Y("R.id.shangcheng_s_address_value"));
		addressIcon = (ImageView) findViewById(mainLayout,
				A.Y("R.id.shangcheng_s_address_icon"));

		typeTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.shangcheng_s_type"));
		type = (TextView) findViewById(mainLayout,
				A.Y("R.id.shangcheng_s_type_value"));
		typeIcon = (ImageView) findViewById(mainLayout,
				A.Y("R.id.shangcheng_s_type_icon"));

		needTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.shangcheng_s_need_title"));
		needContext = (EditText) findViewById(mainLayout,
				A.Y("R.id.shangcheng_s_need_context"));
		submit = (AyButton) findViewById(mainLayout,
				A.Y("R.id.shangcheng_s_submit"));
		submit.setDefaultView(context);
	}

	/**
	 * Full-width semicolons, full-width commas and ASCII commas all become ';' before the split,
	 * so "a，b,c；d" yields a, b, c, d. Adjacent separators leave empty entries between them, while
	 * String.split drops trailing empty ones.
	 */
	private void initTypeArray(MerchantsProduct currentPr) {
		String typesStr = currentPr.getDescription();
		typesStr = typesStr.replaceAll("；", ";");
		typesStr = typesStr.replaceAll("，", ";");
		typesStr = typesStr.replaceAll(",", ";");
		typeArray = typesStr.split(";");
	}

	/**
	 * Keys are the form's row labels. If a put throws, the exception is swallowed and the object
	 * is returned as filled so far.
	 */
	private JSONObject makeSubmitOptionsJson() {
		JSONObject jo = null;
		try {
			jo = new JSONObject();
			jo.put("预约时间", time.getText().toString().trim());
			jo.put("服务地址", address.getText().toString().trim());
			jo.put("服务类型", type.getText().toString().trim());
			jo.put("个性需求", needContext.getText().toString().trim());
		} catch (Exception e) {
		}
		return jo;
	}

	/**
	 * Must run after initMainLayout because it uses the views bound there; the three pickable rows
	 * share one arrow icon and the same layout params.
	 */
	private void setDefaultValueOfViews() {
		int iconRidId = A.Y("R.drawable.vanilla_right");
		timeTitle.setText("预约时间:");
		time.setHint("请选择");
		timeIcon.setImageResource(iconRidId);
		timeTitle.setLayoutParams(titleP);
		timeIcon.setLayoutParams(iconP);

		addressTitle.setText("服务地址:");
		address.setHint("请选择");
		addressIcon.setImageResource(iconRidId);
		addressTitle.setLayoutParams(titleP);
		addressIcon.setLayoutParams(iconP);

		typeTitle.setText("服务类型:");
		type.setHint("请选择");
		typeIcon.setImageResource(iconRidId);
		typeTitle.setLayoutParams(titleP);
		typeIcon.setLayoutParams(iconP);

		needTitle.setText("个性需求");
		needContext.setHint("请输入");
		needContext.setLines(5);
		needContext.setGravity(Gravity.LEFT);

		timeTitle.setTextSize(currentTxtSize);
		time.setTextSize(currentTxtSize);

		addressTitle.setTextSize(currentTxtSize);
		address.setTextSize(currentTxtSize);

		typeTitle.setTextSize(currentTxtSize);
		type.setTextSize(currentTxtSize);

		needTitle.setTextSize(currentTxtSize);
		needContext.setTextSize(currentTxtSize);

		timeTitle.setTextColor(Palette.mainText);
		time.setTextColor(Palette.mainText);

		addressTitle.setTextColor(Palette.mainText);
		address.setTextColor(Palette.mainText);

		typeTitle.setTextColor(Palette.mainText);
		type.setTextColor(Palette.mainText);

		needTitle.setTextColor(Palette.mainText);
		needContext.setTextColor(Palette.mainText);

		submit.setText("立即预约");
	}

	private void setViewClick() {
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each handler returns early when AvoidDoubleClick.clickAble() is false.
				if (!AvoidDoubleClick.clickAble())
					return;
				// Submit goes on only when needLoginFromLoginActivity returns false, and then only
				// if validation passes.
				if (!LoginUiActivity.needLoginFromLoginActivity(context)) {
					if (checkInfo())
						appointment();
				}
			}
		});
		time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				Intent intent = new Intent();
				// The cast requires the context to be a FragmentActivity; the result is requested
				// with DazibaoModule.RESULT_Suyun_Time.
				intent.setClass(context, ChoosTimeActivity.class);
				(( (FragmentActivity) context))
						.startActivityForResult(intent,
								DazibaoModule.RESULT_Suyun_Time);
			}
		});

		type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				// typeArray is null when no product was parsed, and showActionSheet then does
				// nothing.
				showActionSheet(typeArray);
			}
		});

		address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				// The chosen address is not read here; updateAddress picks it up from storage in
				// spotliveOnResume.
				AyAddress.showAddressUi(context);
			}
		});
	}

	/**
	 * Buttons appear in array order, which keeps the index passed to onOtherButtonClick aligned
	 * with typeArray; a touch outside the sheet cancels it.
	 */
	final void showActionSheet(String[] array) {
		if (array != null) {
			ActionSheet.createBuilder(
					context,
					(( FragmentActivity) context)
							.getSupportFragmentManager())
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles(array)
					.setCancelableOnTouchOutside(true).setListener(this)
					.show();
		}
	}

	/**
	 * Shows the stored address as name,phone,address, or clears the field when none is stored; the
	 * null check skips calls made before initMainLayout binds the view.
	 */
	private void updateAddress() {
		if (address != null) {
			AddressInfo addreInfo = ShoppingPeople.shoppingPeople
					.getAddressInfoFromShared();
			if (addreInfo != null) {
				String addreStr = addreInfo.username + "," + addreInfo.phone
						+ "," + addreInfo.address;
				address.setText(addreStr);
			} else {
				address.setText("");
			}
		}
	}

	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		type.setText(typeArray[index]);
	}

	/**
	 * Writes the given text, cut at its last ':', into both chooseTime and the time row.
	 */
	public void sendInitImageMessage(String itemFrom) {
		super.sendInitImageMessage(itemFrom);
		// keep the chosen time up to its last ':' field
		String timeStr = itemFrom.substring(0, itemFrom.lastIndexOf(':'));
		chooseTime = timeStr;
		time.setText(chooseTime);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		// Product parsing runs before the form is built; with no item the title and product are
		// skipped, but the form is still built.
		super.setAndStart(ayTransaction);
		item = MousekeTools.getItemWithTransaction(ayTransaction);
		if (item != null) {
			setTitle(item.getTitle());
			initCurrentProduct(item);
		}
		initMainLayout();
		setDefaultValueOfViews();
		setViewClick();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Refreshes the address row on each resume, which is how a selection made in the address
		// screen reaches the form.
		updateAddress();
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			setTitle(item.getTitle());
			initCurrentProduct(item);
		}
	}
}
