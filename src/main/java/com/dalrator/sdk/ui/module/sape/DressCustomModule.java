/*
 * Builds a custom-order screen for one product. Its parts are a four-slot image grid, a two-column
 * form of product attributes, a remarks box, an address block and a submit button that uploads
 * images and order data and then starts a first-installment payment. Images and attribute choices
 * both go through one action sheet, and the shared field action_current decides what a picked
 * button means. Attribute values the user enters are sent as an order and saved as a collection
 * entry; on start, a previously saved entry is fetched and written back into the form by attribute
 * label.
 */
package com.dalrator.sdk.ui.module.sape;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.alipay.Fiap;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.AddressInfo;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.tools.customaddress.AyAddress;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsAttribute;
import com.dalrator.sdk.tools.merchants.MerchantsAttributes;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module that is also the listener for its own action sheets. Every sheet shown by showActionSheet
 * reports back to onOtherButtonClick on this instance.
 */
public class DressCustomModule extends BaseProductDetailsModule implements ActionSheet.ActionSheetListener {

	private TextView allInfoName;
	private TextView allInfoPhone;
	private TextView allInfoAddress;
	private SpotliveImageView allInfoImg;
	private LinearLayout allInfoLayout;
	private LinearLayout mainLayout;
	private TextView picTitle;
	private DalratorGridView dalratorGridView;
	private TextView beizhuTitle;
	private EditText beizhu;
	private AyButton submit;
	private int space = 0;
	/**
	 * Four IndexUrl slots with index 0 to 3, created by initImagesUrl; a slot's url stays null
	 * until a cropped image is stored in it.
	 */
	private List indexUrls;
	/**
	 * Tells onOtherButtonClick how to treat the next sheet pick: action_takePhoto comes from a
	 * grid tap and action_chooseAttr from a list-type attribute tap. Each tap sets it just before
	 * its sheet is shown.
	 */
	int action_current = 1;
	private static final int action_takePhoto = 1;
	private static final int action_chooseAttr = 2;
	/**
	 * Grid slot that the next cropped image is written to, set on each grid tap and read in
	 * sendCropImageMessage.
	 */
	int currentPosition = 0;
	/**
	 * Operation string passed both to ShunfengcheCollection.getSAPECollection and to
	 * CollectionOperator.sendRequest when saving attribute values.
	 */
	private String currentOperation = "write";

	AyButton addressBtn;

	/**
	 * Reuses the title bar's right button as an "address" button that opens the address UI, the
	 * same action as tapping the address block.
	 */
	private void editRightBtn2Address() {
		addressBtn = (AyButton) title_layout.findViewById(A
				.Y("R.id.title_right"));
		addressBtn.setVisibility(View.VISIBLE);
		addressBtn.setText("地址");
		addressBtn.setTranBgBtn(context);
		addressBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				AyAddress.showAddressUi(context);
			}
		});
	}

	public DressCustomModule(Context context) {
		super(context);
	}

	/**
	 * Setup order matters. initMainLayout inflates and attaches mainLayout, and every later init
	 * looks its views up there. initImagesUrl must run before setGridViewFunction hands indexUrls
	 * to the adapter. initViewValue builds the attribute rows, which getCollections later fills by
	 * label.
	 */
	@Override
	public void setAndStart(AyTransaction levelTransaction) {
		super.setAndStart(levelTransaction);
		item = MousekeTools.getItemWithTransaction(levelTransaction);
		if (item != null) {
			setTitle(item.getTitle());
		}
		setTitle("定制下单");
		initImagesUrl();
		initMainLayout();
		initAddressInfo();
		showMainLayout();
		initBottomInfo(mainLayout);
		initViewValue();
		setGridViewFunction();
		getCollections();
	}

	/**
	 * Puts back the fixed title after the base class refreshes its list.
	 */
	@Override
	public void updateList() {
		super.updateList();
		setTitle("定制下单");
	}

	/**
	 * Spacing is the field space, which stays 0 here. Tapping any cell records its position as the
	 * target slot and opens the picture-source sheet.
	 */
	private void setGridViewFunction() {
		dalratorGridView.requestDisallowInterceptTouchEvent(false);
		dalratorGridView.setVerticalSpacing(space);
		dalratorGridView.setHorizontalSpacing(space);
		dalratorGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		imageAdapter = new SapeChooseImgAdapter(context, space);
		imageAdapter.setColumn(4);
		imageAdapter.setImageUrls(indexUrls);
		dalratorGridView.setAdapter(imageAdapter);
		dalratorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!AvoidDoubleClick.clickAble())
					return;
				currentPosition = position;
				action_current = action_takePhoto;
				showActionSheet(DalratorConfSetting.getPicture_Way);
			}
		});
	}

	/**
	 * Exactly four slots are made, which matches the adapter's four columns, so the grid is a
	 * single row.
	 */
	private void initImagesUrl() {
		indexUrls = new ArrayList();
		for (int i = 0; i < 4; i++) {
			IndexUrl indexUrl = new IndexUrl();
			indexUrl.index = i;
			indexUrls.add(indexUrl);
		}
	}

	private void showMainLayout() {
		if (mainLayout != null) {
			mainLayout.setVisibility(View.VISIBLE);
		}
	}

	private void hideMainLayout() {
		if (mainLayout != null) {
			mainLayout.setVisibility(View.GONE);
		}
	}

	private SapeChooseImgAdapter imageAdapter;
	private LinearLayout attrLayout;
	private LinearLayout attrLayout_l;
	private LinearLayout attrLayout_r;

	/**
	 * Flattens every attribute of every attribute group in the product's inventory into one list
	 * and sorts it ascending by the number in its value name. Any exception while walking, such as
	 * a null inventory, leaves the list as collected so far, possibly empty.
	 */
	private List<MerchantsAttribute> getAllAttr(MerchantsProduct currentProduct) {
		List<MerchantsAttribute> attrs = new ArrayList<MerchantsAttribute>();
		try {
			List attributesList = currentProduct.getInventory()
					.getAttributesList();
			if (attributesList != null && attributesList.size() > 0) {
				for (Iterator iterator = attributesList.iterator(); iterator
						.hasNext();) {
					MerchantsAttributes att = (MerchantsAttributes) iterator
							.next();
					List attributeList = att.getAttributeList();
					if (attributeList != null && attributeList.size() > 0) {
						for (Iterator iterator2 = attributeList.iterator(); iterator2
								.hasNext();) {
							MerchantsAttribute attr = (MerchantsAttribute) iterator2
									.next();
							attrs.add(attr);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		sortAttrs(attrs, false);
		return attrs;
	}

	// 按属性值中的数字做插入排序，positive 为 true 时降序，否则升序
	private void sortAttrs(List<MerchantsAttribute> attrList, boolean positive) {
		int n = attrList.size();
		for (int i = 1; i < n; i++) {
			// Insertion sort that stops at the first pair it does not swap. Ascending, [40, 36,
			// 38] becomes [36, 40, 38] at i=1, then [36, 38, 40] at i=2, where 38<36 is false and
			// the inner loop breaks. A null element never swaps, so it also ends that pass.
			for (int j = i; j > 0; j--) {
				MerchantsAttribute attr1 = attrList.get(j);
				MerchantsAttribute attr2 = attrList.get(j - 1);
				boolean replace = false;
				if (attr1 != null && attr2 != null) {
					if (positive) {
						if (getIntAttr(attr1) > getIntAttr(attr2))
							replace = true;
					} else {
						if (getIntAttr(attr1) < getIntAttr(attr2))
							replace = true;
					}
				}
				if (replace) {
					MerchantsAttribute tmp = attrList.get(j);
					attrList.set(j, attrList.get(j - 1));
					attrList.set(j - 1, tmp);
				} else
					break;
			}
		}
	}

	/**
	 * Returns 0 when valueName is null or the extracted text is not an int, so such attributes
	 * sort as if their value were 0.
	 */
	private int getIntAttr(MerchantsAttribute attr) {
		int value = 0;
		try {
			String attrValue = attr.valueName;
			value = Integer.parseInt(MousekeTools.getNumFromString(attrValue));
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Inflates one row per attribute with label, input and unit text, then splits the rows into
	 * two columns by index. Label width is a sixth of the screen width and unit width an eighth.
	 */
	private void addAttrToLayout(List<MerchantsAttribute> attrList) {
		int size = attrList.size();
		if (size == 0)
			return;
		// 属性名
		int width_attr = SpotliveTabBarRootActivity.getScreenWidth() / 6;
		LinearLayout.LayoutParams params_attr = new LinearLayout.LayoutParams(
				width_attr, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 单位
		LinearLayout.LayoutParams params_value = new LinearLayout.LayoutParams(
				SpotliveTabBarRootActivity.getScreenWidth() / 8,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params_value.gravity = Gravity.CENTER;
		for (int i = 0; i < size; i++) {
			final MerchantsAttribute attr = attrList.get(i);
			final LinearLayout oneLayout = (LinearLayout) View.inflate(context,
					A.Y("R.layout.sape_dress_custom_single_attr"), null);
			TextView sape_custom_attr_item_name = (TextView) oneLayout
					.findViewById(A.Y("R.id.sape_custom_attr_item_name"));
			final EditText sape_custom_attr_item_value = (EditText) oneLayout
					.findViewById(A.Y("R.id.sape_custom_attr_item_value"));
			TextView sape_custom_attr_item_danwei = (TextView) oneLayout
					.findViewById(A.Y("R.id.sape_custom_attr_item_danwei"));

			// The attribute id on the input's tag is how setValue finds the row a sheet choice
			// belongs to; it is read back as a String.
			sape_custom_attr_item_value.setTag(attr.attrId);
			String name = attr.label;
			AyLog.d("服装定制", name);
			sape_custom_attr_item_name.setText(name);
			sape_custom_attr_item_danwei.setText(attr.description);

			sape_custom_attr_item_name.setLayoutParams(params_attr);
			sape_custom_attr_item_danwei.setLayoutParams(params_value);

			sape_custom_attr_item_danwei.setGravity(Gravity.CENTER);
			sape_custom_attr_item_value.setGravity(Gravity.CENTER);

			// Type "1050" rows cannot take focus. Tapping them stores the row's tag and shows the
			// attribute's choice list, and nothing opens if that list is null.
			if (attr.type.equals("1050")) {
				// 取值从列表中选择，不可直接输入
				sape_custom_attr_item_value.setFocusable(false);
				sape_custom_attr_item_value.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!AvoidDoubleClick.clickAble())
							return;
						action_current = action_chooseAttr;
						currentClickValueID = (String) sape_custom_attr_item_value
								.getTag();
						String[] sapeAttrChooseArray = attr
								.getSAPEAttrChooseArray();
						if (sapeAttrChooseArray != null) {
							showActionSheet(sapeAttrChooseArray);
						}
					}
				});
			}

			// Even indexes go left and odd go right, so sorted attributes 0,1,2,3,4 end up as left
			// [0,2,4] and right [1,3]; initAttrValue interleaves them back into that order.
			if (i % 2 == 0) {
				attrLayout_l.addView(oneLayout);
			} else {
				attrLayout_r.addView(oneLayout);
			}

		}
	}

	private TextView pay_first;
	private TextView pay_last;

	private TextView total;
	private TextView yuyue_money;

	/**
	 * Sets the fixed texts and the submit handler, then builds the attribute rows from
	 * currentProduct.
	 */
	private void initViewValue() {
		beizhu.setLines(4);
		beizhuTitle.setPadding(space, 0, 0, 0);
		beizhuTitle.setText("备注");
		picTitle.setText("样式图片");
		submit.setText("支付预付款");
		beizhu.setHint("请输入");

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				// Submission needs an address first. checkInfo has to run before orderRequest
				// because it fills attrsReadFromUi, which both orderRequest and saveToCollection
				// read.
				if (!checkAddressInfo())
					return;
				if (!checkInfo())
					return;
				orderRequest();
				saveToCollection();
			}
		});
		addAttrToLayout(getAllAttr(currentProduct));
	}

	/**
	 * An empty phone text is taken to mean no address is chosen. A null phone view lets submission
	 * go on.
	 */
	final boolean checkAddressInfo() {
		if (null != allInfoPhone
				&& allInfoPhone.getText().toString().trim().equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context,
					MousekeTools.getTextFromResId(context, "paymodule_enter_address"));
			return false;
		}
		return true;
	}

	List nameList = new ArrayList();

	/**
	 * Reads the form into attrsReadFromUi and returns true in every case, so only checkAddressInfo
	 * can stop a submit.
	 */
	final boolean checkInfo() {
		initAttrValue();
		return true;
	}

	/**
	 * Builds the order for one unit of the product, uploads the picked images together with the
	 * order JSON, and on success offers to pay the first down payment.
	 */
	final void orderRequest() {
		final Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(
				currentProduct, null);
		goods.setGoodsNum(1);
		SapeCustomProduct sapeCustomProduct = new SapeCustomProduct();
		sapeCustomProduct.setLabel("label");
		sapeCustomProduct.setDescription("description");
		// Option values here are the raw entries without units, merged over the saved collection
		// JSON by getAttrJsonStr(true).
		sapeCustomProduct.setOptions(getAttrJsonStr(true));
		List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
		// Only filled slots are sent. Slots 0 and 2 filled give two urls, so each upload uses the
		// field name "images[]"; a single image uses "images". The order lists just the file
		// names, while the files go as uploads.
		List urls = getUrls(indexUrls);
		String picName = "images";
		int urlSize = urls.size();
		if (urlSize > 1) {
			picName = "images[]";
		}
		JSONArray pictures = new JSONArray();
		for (Iterator iterator = urls.iterator(); iterator.hasNext();) {
			String url = (String) iterator.next();
			pictures.put(new File(url).getName());
			UploadFile uploadFile = new UploadFile();
			uploadFile.fileName = picName;
			uploadFile.filePath = url;
			uploadFiles.add(uploadFile);
		}
		sapeCustomProduct.setImageList(pictures);
		goods.setSapeCustomProduct(sapeCustomProduct);
		List cartitemList = new ArrayList();
		cartitemList.add(goods);
		final OrderSubmitItem sapeOrderSubmitItem = MakeProductOrderTask
				.getSapeOrderSubmitItem(cartitemList, null, null);
		// Total comes from the cart that getSapeOrderSubmitItem builds for this single goods item.
		final double totalMoney = sapeOrderSubmitItem.getCart().total;
		JSONArray downPayments = new JSONArray();
		try {
			// The same half of the total is put in twice, giving two equal installments; the first
			// of them is what is later paid.
			double first = DoubleOperationUtil.div(totalMoney, 2, 2);
			downPayments.put(first);
			downPayments.put(first);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		sapeOrderSubmitItem.setDownPayments(downPayments);
		// 保存选项
		sapeOrderSubmitItem.setOptions(getOptions4Order());
		// An address is attached only when one is stored; its name goes into lastname, its address
		// into street and its phone into phone.
		AddressInfo addressInfoFromShared = ShoppingPeople.shoppingPeople
				.getAddressInfoFromShared();
		if (addressInfoFromShared != null) {
			List sapeAddressList = new ArrayList();
			SuyunSingleAddressInfo addressInfo = new SuyunSingleAddressInfo();
			addressInfo.lastname = addressInfoFromShared.username;
			addressInfo.street = addressInfoFromShared.address;
			addressInfo.phone = addressInfoFromShared.phone;
			sapeAddressList.add(addressInfo);
			sapeOrderSubmitItem.setAddresses(sapeAddressList);
		}
		// The whole order item is posted as one JSON string under "requestData", next to the image
		// uploads.
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
				uploadFiles, getPostMap(sapeOrderSubmitItem));
		task.setCurrentUrl(DalratorConfSetting.CR_New_Goods_OrderNumber_Zhifubao);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				// Reset on each response so that an earlier number cannot be reused; with no
				// "downPaymentNumber" in the reply, nothing is shown and no payment starts.
				thisOrderNumber = null;
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("downPaymentNumber")) {
						thisOrderNumber = jsonObject
								.getString("downPaymentNumber");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (thisOrderNumber != null) {
					double downPayment = 0;
					try {
						downPayment = sapeOrderSubmitItem.getDownPayments()
								.getDouble(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// If reading the first down payment fails, the message shows 0 for it.
					AyDialog.showSimpleMsgOnlyOk(context, "订单提交成功，总订单金额"
							+ totalMoney + "元,请先支付预付款" + downPayment + "元",
							new AyDialog.AyDialogListener() {
								@Override
								public void afterClick() {
									// The payment uses the number returned by the server and the
									// first down payment. A successful payment shows a message and
									// then calls ActivityReference.release() once it is dismissed.
									Fiap fiap = new Fiap(
											(Activity) context,
											thisOrderNumber,
											goods.getGoodsName(), true);
									try {
										fiap.android_pay(sapeOrderSubmitItem
												.getDownPayments().getDouble(0));
									} catch (Exception e) {
										e.printStackTrace();
									}
									fiap.setAlipayListener(new Fiap.AlipayListener() {
										@Override
										public void onSuccess() {
											AyDialog.showSimpleMsgOnlyOk(
													context, "预付款成功",
													new AyDialog.AyDialogListener() {
														@Override
														public void afterClick() {
															ActivityReference.release();
														}
													});
										}

										@Override
										public void onFailed() {
										}

										@Override
										public void onCancel() {
										}
									});
								}
							});
				}
			}

			@Override
			public void onFailed(String fail) {
			}
		});
		task.execute();
	}

	/**
	 * Wraps the order JSON as the single form field "requestData".
	 */
	private Map getPostMap(OrderSubmitItem requestData) {
		Map map = new HashMap();
		map.put("requestData", requestData.toJsonString());
		return map;
	}

	/**
	 * Collects non-null slot urls in slot order; a null list gives an empty result.
	 */
	private List getUrls(List indexUrls) {
		List urls = new ArrayList();
		if (null != indexUrls)
			for (Iterator iterator = indexUrls.iterator(); iterator.hasNext();) {
				IndexUrl indexUrl = (IndexUrl) iterator.next();
				if (indexUrl.url != null) {
					urls.add(indexUrl.url);
				}
			}
		return urls;
	}

	/**
	 * With collection true, values go in without units on top of the saved JSON; with false, they
	 * go into a fresh object with the unit appended. Entered value "90" with unit "cm" gives "90"
	 * in the first case and "90cm" in the second.
	 */
	private JSONObject getAttrJsonStr(boolean collection) {
		JSONObject jsonObject;
		try {
			// If collectionValue does not parse, the catch below starts from an empty object
			// instead.
			if (collection)
				jsonObject = new JSONObject(collectionValue);
			else
				jsonObject = new JSONObject();
		} catch (JSONException e1) {
			e1.printStackTrace();
			jsonObject = new JSONObject();
		}
		try {
			for (Iterator iterator = attrsReadFromUi.iterator(); iterator
					.hasNext();) {
				AttrValue attr = (AttrValue) iterator.next();
				String name = attr.name;
				String value = attr.value;
				if (!collection)
					value = value + attr.danwei;
				// put replaces an existing key, so a row whose label repeats an earlier one or a
				// saved key overwrites it.
				jsonObject.put(name, value);
			}
		} catch (Exception e) {
		}
		return jsonObject;
	}

	/**
	 * Order-side options hold two entries: the measurements as one text block with units, and the
	 * remarks text.
	 */
	private JSONObject getOptions4Order() {
		JSONObject jsonObject = getAttrJsonStr(false);
		JSONObject jsonObjectOrder = new JSONObject();
		try {
			jsonObjectOrder.put("量体数据", getOptionsStr(jsonObject));
			jsonObjectOrder.put("备注信息", beizhu.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObjectOrder;
	}

	/**
	 * Turns each key/value into a "key:value" line ending in a newline; for example {"L":"90cm"}
	 * gives "L:90cm\n". Key order follows JSONObject's iteration.
	 */
	private String getOptionsStr(JSONObject option) {
		String optionsStr = "";
		try {
			Iterator iterator = option.keys();
			StringBuilder builder = new StringBuilder();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				String value = option.getString(key);
				builder.append(key).append(":").append(value).append("\n");
			}
			optionsStr = builder.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return optionsStr;
	}

	/**
	 * Saves the unit-less values, merged over the earlier saved JSON, as a single collection
	 * entry; requestCollections is cleared first so that only this entry is sent.
	 */
	final void saveToCollection() {
		CollectionOperator operator = new CollectionOperator(context);
		operator.hideDialog(true);
		String options = getAttrJsonStr(true).toString();
		ShunfengcheCollection sapeCollection = ShunfengcheCollection
				.getSAPECollection(options, currentOperation);
		requestCollections.clear();
		requestCollections.add(sapeCollection);
		operator.sendRequest(
				ShunfengcheCollection.getEntity(requestCollections),
				currentOperation, new CollectionOperator.CollectionResultListener() {
					@Override
					public void onSuccess(String response) {
					}

					@Override
					public void onFailed(String errorMsg) {
					}
				});
	}

	/**
	 * Shows prices from currentProduct. The total is the special price, the first value is sell
	 * minus special price, and each installment is half the special price. A sell price of 500
	 * with a special price of 400 shows 100 and a total of 400.
	 */
	private void initBottomInfo(View mainLayout) {
		if (mainLayout != null) {
			total = (TextView) findViewById(mainLayout,
					A.Y("R.id.sape_dress_total"));
			total.setTextColor(Palette.price);
			yuyue_money = (TextView) findViewById(mainLayout,
					A.Y("R.id.sape_dress_yuyue_money"));

			pay_first = (TextView) findViewById(mainLayout,
					A.Y("R.id.sape_dress_pay_first"));
			pay_last = (TextView) findViewById(mainLayout,
					A.Y("R.id.sape_dress_pay_last"));

			if (currentProduct != null) {
				// yuyue_money
				double origin = currentProduct.getSellPrice();
				double now = currentProduct.getSpecialPrice();
				double yuyue = origin - now;
				yuyue_money.setText(ShoppingPeople.RMB
						+ MousekeTools.getShowDouble(yuyue));
				total.setText(ShoppingPeople.RMB
						+ MousekeTools.getShowDouble(now));
				// The same half is shown for both installments, in step with the two equal down
				// payments orderRequest sends.
				String showDouble = MousekeTools.getShowDouble(DoubleOperationUtil.div(now, 2, 2));
				pay_first.setText(ShoppingPeople.RMB + showDouble);
				pay_last.setText(ShoppingPeople.RMB + showDouble);
			}
		}
	}

	/**
	 * Down-payment number from the last order response; the payment dialog reads it.
	 */
	String thisOrderNumber;

	/**
	 * Inflates the screen, attaches it to the base's slide container and looks up the views that
	 * later steps use. It must run before every other init that reads mainLayout.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				A.Y("R.layout.sape_dress_custom"), null);
		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, params);
		editRightBtn2Address();
		picTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.sape_dress_custom_pic_demo"));
		beizhuTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.sape_dress_custom_beizhu_title"));
		dalratorGridView = (DalratorGridView) findViewById(mainLayout,
				A.Y("R.id.sape_dress_custom_imgs"));

		attrLayout = (LinearLayout) findViewById(mainLayout,
				A.Y("R.id.sape_attrs_layout"));
		attrLayout_l = (LinearLayout) findViewById(mainLayout,
				A.Y("R.id.sape_attrs_layout_left"));
		attrLayout_r = (LinearLayout) findViewById(mainLayout,
				A.Y("R.id.sape_attrs_layout_right"));

		beizhu = (EditText) findViewById(mainLayout,
				A.Y("R.id.sape_dress_custom_beizhu"));
		submit = (AyButton) findViewById(mainLayout,
				A.Y("R.id.sape_dress_custom_submit"));
		submit.setSpecialBtnByTitleLayoutColor(context,
				Color.rgb(60, 102, 146), Palette.chosenRowFill, Palette.white);
	}

	/**
	 * The address icon is a square a tenth of the screen width wide; tapping the block opens the
	 * address UI.
	 */
	private void initAddressInfo() {
		allInfoLayout = (LinearLayout) findViewById(mainLayout,
				A.Y("R.id.shopping_check_order_edit_info"));
		allInfoLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				editReceiveAddress();
			}
		});
		allInfoImg = (SpotliveImageView) findViewById(mainLayout,
				A.Y("R.id.shopping_check_order_edit_info_lefticon"));
		allInfoImg.setImageResource(A
				.Y("R.drawable.order_edit_address"));
		int width_height = SpotliveTabBarRootActivity.getScreenWidth() / 10;
		android.widget.LinearLayout.LayoutParams parma_view = new android.widget.LinearLayout.LayoutParams(
				width_height, width_height);
		allInfoImg.setLayoutParams(parma_view);
		allInfoName = (TextView) findViewById(mainLayout,
				A.Y("R.id.shopping_check_order_edit_name"));
		allInfoPhone = (TextView) findViewById(mainLayout,
				A.Y("R.id.shopping_check_order_edit_phone"));
		allInfoAddress = (TextView) findViewById(mainLayout,
				A.Y("R.id.shopping_check_order_edit_address"));
	}

	final void editReceiveAddress() {
		AyAddress.showAddressUi(context);
	}

	/**
	 * Sends the picked image to the cropper. Its result comes back through sendCropImageMessage.
	 */
	private void editImage(String path) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", path);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_CropImage);
	}

	/**
	 * Shows the address stored through ShoppingPeople. When none is stored, phone and address are
	 * hidden and the name is blanked.
	 */
	private void updateAddress() {
		AddressInfo addressInfo = ShoppingPeople.shoppingPeople
				.getAddressInfoFromShared();

		if (addressInfo == null) {
			allInfoPhone.setVisibility(View.GONE);
			allInfoAddress.setVisibility(View.GONE);
			allInfoName.setText("");
		} else {
			allInfoPhone.setVisibility(View.VISIBLE);
			allInfoAddress.setVisibility(View.VISIBLE);
			allInfoName.setText("联系人: " + addressInfo.username);
			allInfoPhone.setText(addressInfo.phone);
			allInfoAddress.setText("详细地址: " + addressInfo.address);
		}
	}

	/**
	 * Address is re-read on every resume, so changes made in the address UI show once the module
	 * resumes.
	 */
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		updateAddress();
	}

	/**
	 * Only a picture taken or picked for a grid slot goes on to cropping; for other actions the
	 * base handling alone runs.
	 */
	@Override
	public void sendInitImageMessage(String filePath) {
		super.sendInitImageMessage(filePath);
		switch (action_current) {
		case action_takePhoto:
			editImage(filePath);
			break;
		}
	}

	/**
	 * Stores the cropped path in the slot chosen by the last grid tap, replacing any earlier
	 * image, and then refreshes the grid.
	 */
	@Override
	public void sendCropImageMessage(String filePath) {
		super.sendCropImageMessage(filePath);
		for (Iterator iterator = indexUrls.iterator(); iterator.hasNext();) {
			IndexUrl indexUrl = (IndexUrl) iterator.next();
			if (indexUrl.index == currentPosition) {
				indexUrl.url = filePath;
			}
		}
		if (imageAdapter != null) {
			imageAdapter.setImageUrls(indexUrls);
			imageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * One form row read back by initAttrValue: label, trimmed entry and unit text.
	 */
	class AttrValue {
		public String name;
		public String value;
		public String danwei;
	}

	/**
	 * Non-empty form rows in their sorted attribute order, rebuilt by each initAttrValue call.
	 */
	List attrsReadFromUi;

	/**
	 * Reads both columns, then takes left i and right i in turn. Left [a,c,e] and right [b,d] give
	 * a,b,c,d,e, the order addAttrToLayout dealt them in. Rows with an empty value are left out.
	 */
	private void initAttrValue() {
		if (attrsReadFromUi == null)
			attrsReadFromUi = new ArrayList();
		attrsReadFromUi.clear();

		List readFromLeft = new ArrayList();
		List readFromRight = new ArrayList();

		int leftChildCount = attrLayout_l.getChildCount();
		if (leftChildCount > 0) {
			for (int i = 0; i < leftChildCount; i++) {
				View singleTextLayout = attrLayout_l.getChildAt(i);
				TextView name = (TextView) singleTextLayout
						.findViewById(A.Y("R.id.sape_custom_attr_item_name"));
				final EditText value = (EditText) singleTextLayout
						.findViewById(A.Y("R.id.sape_custom_attr_item_value"));
				TextView tv_danwei = (TextView) singleTextLayout
						.findViewById(A.Y("R.id.sape_custom_attr_item_danwei"));
				AttrValue attrValue = new AttrValue();
				attrValue.name = name.getText().toString().trim();
				attrValue.value = value.getText().toString().trim();
				attrValue.danwei = tv_danwei.getText().toString().trim();
				readFromLeft.add(attrValue);
			}
		}

		int rightChildCount = attrLayout_r.getChildCount();
		if (rightChildCount > 0) {
			for (int i = 0; i < rightChildCount; i++) {
				View singleTextLayout = attrLayout_r.getChildAt(i);
				TextView name = (TextView) singleTextLayout
						.findViewById(A.Y("R.id.sape_custom_attr_item_name"));
				final EditText value = (EditText) singleTextLayout
						.findViewById(A.Y("R.id.sape_custom_attr_item_value"));
				TextView tv_danwei = (TextView) singleTextLayout
						.findViewById(A.Y("R.id.sape_custom_attr_item_danwei"));
				AttrValue attrValue = new AttrValue();
				attrValue.name = name.getText().toString().trim();
				attrValue.value = value.getText().toString().trim();
				attrValue.danwei = tv_danwei.getText().toString().trim();
				readFromRight.add(attrValue);
			}
		}

		int maxSize = readFromLeft.size() > readFromRight.size() ? readFromLeft
				.size() : readFromRight.size();
		int size_left = readFromLeft.size();
		int size_right = readFromRight.size();
		for (int i = 0; i < maxSize; i++) {
			if (i < size_left) {
				AttrValue attrValue = (AttrValue) readFromLeft.get(i);
				if (!TextUtils.isEmpty(attrValue.value))
					attrsReadFromUi.add(readFromLeft.get(i));
			}
			if (i < size_right) {
				AttrValue attrValue = (AttrValue) readFromRight.get(i);
				if (!TextUtils.isEmpty(attrValue.value))
					attrsReadFromUi.add(readFromRight.get(i));
			}
		}
	}

	/**
	 * Reused request list for saveToCollection, cleared before each send.
	 */
	private List<ShunfengcheCollection> requestCollections = new ArrayList<ShunfengcheCollection>();
	List responseCollections = new ArrayList();
	/**
	 * Saved attribute JSON from the server; it stays as set here until getCollections finds an
	 * entry.
	 */
	String collectionValue = "";

	/**
	 * Fetches saved collections and uses only the first attribute-type entry, both as the base for
	 * later saves and to fill the form.
	 */
	private void getCollections() {
		CollectionOperator operator = new CollectionOperator(context);
		operator.hideDialog(true);
		operator.getResponse(context, taskTag,
				new CollectionOperator.CollectionResultListener() {

					@Override
					public void onSuccess(String response) {
						responseCollections.clear();
						responseCollections = ShunfengcheCollection
								.getShunfengcheCollections(response);
						if (responseCollections.size() == 0)
							return;
						for (Iterator iterator = responseCollections
								.iterator(); iterator.hasNext();) {
							ShunfengcheCollection collection = (ShunfengcheCollection) iterator
									.next();
							if (collection.isSAPEAttrsCollection()) {
								collectionValue = (String) collection.getValue();
								initAttrValueWithCollection(collectionValue);
								return;
							}
						}
					}

					@Override
					public void onFailed(String errorMsg) {
					}
				});
	}

	/**
	 * Fills each row whose label is a key in the saved JSON, so rows are matched by label, not by
	 * id. Unparsable input leaves the form unchanged.
	 */
	final void initAttrValueWithCollection(String collectionStr) {
		JSONObject object = null;
		try {
			object = new JSONObject(collectionStr);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		int leftChildCount = attrLayout_l.getChildCount();
		if (leftChildCount > 0) {
			for (int i = 0; i < leftChildCount; i++) {
				View singleTextLayout = attrLayout_l.getChildAt(i);
				TextView name = (TextView) singleTextLayout
						.findViewById(A.Y("R.id.sape_custom_attr_item_name"));
				final EditText value = (EditText) singleTextLayout
						.findViewById(A.Y("R.id.sape_custom_attr_item_value"));
				TextView tv_danwei = (TextView) singleTextLayout
						.findViewById(A.Y("R.id.sape_custom_attr_item_danwei"));
				String attrName = name.getText().toString().trim();
				try {
					if (object.has(attrName))
						value.setText(object.getString(attrName));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		int rightChildCount = attrLayout_r.getChildCount();
		if (rightChildCount > 0) {
			for (int i = 0; i < rightChildCount; i++) {
				View singleTextLayout = attrLayout_r.getChildAt(i);
				TextView name = (TextView) singleTextLayout
						.findViewById(A.Y("R.id.sape_custom_attr_item_name"));
				final EditText value = (EditText) singleTextLayout
						.findViewById(A.Y("R.id.sape_custom_attr_item_value"));
				TextView tv_danwei = (TextView) singleTextLayout
						.findViewById(A.Y("R.id.sape_custom_attr_item_danwei"));
				String attrName = name.getText().toString().trim();
				try {
					if (object.has(attrName))
						value.setText(object.getString(attrName));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Tag (attribute id) of the list-type row whose sheet is open, used by setValue to find the
	 * row to fill.
	 */
	String currentClickValueID;
	/**
	 * Items of the last sheet shown; onOtherButtonClick looks up the picked index in this array.
	 */
	String[] currentShowArray;

	/**
	 * Remembers the items before showing them so that a later pick by index can be mapped back to
	 * its text.
	 */
	final void showActionSheet(String[] items) {
		currentShowArray = items;
		ActionSheet.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel")
				.setOtherButtonTitles(items)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	/**
	 * Writes the chosen text into every row in both columns whose tag equals currentClickValueID;
	 * if no tag matches, nothing changes.
	 */
	private void setValue(String value) {
		int leftChildCount = attrLayout_l.getChildCount();
		if (leftChildCount > 0) {
			for (int i = 0; i < leftChildCount; i++) {
				View singleTextLayout = attrLayout_l.getChildAt(i);
				TextView name = (TextView) singleTextLayout
						.findViewById(A.Y("R.id.sape_custom_attr_item_name"));
				final EditText editValue = (EditText) singleTextLayout
						.findViewById(A.Y("R.id.sape_custom_attr_item_value"));
				TextView tv_danwei = (TextView) singleTextLayout
						.findViewById(A.Y("R.id.sape_custom_attr_item_danwei"));
				String currentValueID = (String) editValue.getTag();
				if (null != currentValueID && currentClickValueID != null
						&& currentClickValueID.equals(currentValueID))
					editValue.setText(value);
			}
		}

		int rightChildCount = attrLayout_r.getChildCount();
		if (rightChildCount > 0) {
			for (int i = 0; i < rightChildCount; i++) {
				View singleTextLayout = attrLayout_r.getChildAt(i);
				TextView name = (TextView) singleTextLayout
						.findViewById(A.Y("R.id.sape_custom_attr_item_name"));
				final EditText editValue = (EditText) singleTextLayout
						.findViewById(A.Y("R.id.sape_custom_attr_item_value"));
				TextView tv_danwei = (TextView) singleTextLayout
						.findViewById(A.Y("R.id.sape_custom_attr_item_danwei"));
				String currentValueID = (String) editValue.getTag();
				if (null != currentValueID && currentClickValueID != null
						&& currentClickValueID.equals(currentValueID))
					editValue.setText(value);
			}
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean byClickBackground) {
	}

	/**
	 * action_current, set by the tap that opened the sheet, decides the meaning. For images, 0
	 * opens the app camera and 1 the system gallery; for attributes, the index picks from
	 * currentShowArray.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (action_current) {
		case action_takePhoto:
			switch (index) {
			case 0:
				Intent intent = new Intent();
				intent.setClass(context, DalratorCamera.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_TAKE_PHOTO);
				break;

			case 1:
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(i,
						DazibaoModule.RESULT_LOAD_IMAGE);
				break;

			default:
				break;
			}
			break;
		case action_chooseAttr:
			setValue(currentShowArray[index]);
			break;
		default:
			break;
		}

	}

}
