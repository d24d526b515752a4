/*
 * Runs a carpool request form with a start and an end address, a person or seat count, a time and,
 * in the driver app only, a price, then posts it as one product. setAndStart picks between the
 * login UI and a local user check, then builds the views in a fixed order: initMainLayout,
 * initViewsDefaultSet, initViewsClick. Taps on the address rows and the time row set operation
 * before they launch another screen, and sendInitImageMessage reads operation to decide where the
 * returned text goes. The submit tap runs check and then releaseProduct, which sends getPostMap's
 * JSON together with the category that getMcategory stored in currentCate.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.merchants.MerchantsCategory;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.suyun.AddressAdapter;
import com.dalrator.sdk.ui.module.suyun.ChoosTimeActivity;
import com.dalrator.sdk.ui.module.suyun.SuyunRoute;
import com.dalrator.sdk.ui.module.suyun.SuyunRouteManager;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoAttr;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoAttribute;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoCategorie;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.PoiSearchActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SanjinxingToCarpoolModule extends SpotliveModule implements GetUserInfoInterface, ActionSheet.ActionSheetListener {
	private AyButton submit;
	/**
	 * Tells sendInitImageMessage which screen the next result came from. It starts at
	 * operation_common (2), so a result that arrives before any tap is parsed as a route.
	 */
	int operation = 2;
	private static final int operation_add_new = 1;
	private static final int operation_common = 2;
	private static final int operation_chooseTime = 3;
	private LinearLayout priceLayout;
	private EditText priceValue;
	private ImageView priceIcon;
	private ImageView priceRightIcon;
	private TextView priceTitle;
	private TextView timeValue;
	private ImageView timeIcon;
	private ImageView timeRightIcon;
	private TextView timeTitle;
	private TextView numValue;
	private ImageView numIcon;
	private ImageView numRightIcon;
	private TextView numTitle;
	/**
	 * Choices for the action sheet. onOtherButtonClick uses the index it gets straight as a
	 * position here, so index 2 shows "3" followed by danwei.
	 */
	private String[] numArray = { "1", "2", "3", "4", "5", "6", "7" };
	private LinearLayout mainLayout;
	private AyListView addressList;
	private AddressAdapter addressAdapter;
	/**
	 * Row of addressInfos that the pending address result is written into. onItemClick sets it
	 * before it opens the search screen.
	 */
	int currenClickPosition = 0;

	private int resId_address = A.Y("R.drawable.suyun_edit_address");
	private int resId_num = A.Y("R.drawable.sanjinxing_person_count");
	private int resId_time = A.Y("R.drawable.sanjinxing_time");
	private int resId_right = A.Y("R.drawable.vanilla_right");
	private int resId_price = A.Y("R.drawable.sanjinxing_price");
	private UserInfo currentUserInfo;

	public static final int isDriver = 1;
	public static final int notDriver = 0;
	public static final String tag_Driver = "tag_Driver";
	/**
	 * Once this is true, checkHasAudit returns at once, so the driver dialog appears at most once
	 * for each module instance, whether setAndStart or afterGetUserInfo triggers it.
	 */
	private boolean hasShowAuditDialog = false;
	/**
	 * Unit suffix added to the count label. initViewsDefaultSet sets it by role, and
	 * onOtherButtonClick adds it again after each choice.
	 */
	private String danwei = "人";

	/**
	 * Seeds exactly two entries with empty streets: index 0 is the start and index 1 the end.
	 * check treats an empty street as not yet edited. addressInfos is declared further down, but
	 * Java runs field initializers before this body, so the list already exists here.
	 */
	public SanjinxingToCarpoolModule(Context context) {
		super(context);
		SuyunSingleAddressInfo s = new SuyunSingleAddressInfo();
		s.street = "";
		SuyunSingleAddressInfo s1 = new SuyunSingleAddressInfo();
		s1.street = "";
		addressInfos.add(s);
		addressInfos.add(s1);
	}

	/**
	 * TextViews that initViewsDefaultSet styles together. priceValue is not in this list and is
	 * styled on its own.
	 */
	private List views = new ArrayList();

	final boolean isDriver() {
		return CurrentApp.currentAppIsSanjinxing_Driver();
	}

	/**
	 * Stops at the first failing rule and shows only that message. The order is: every address
	 * street, then count, then time, then the price, which is checked only when isDriver holds.
	 * Text is trimmed, so a value of only spaces counts as empty.
	 */
	final boolean check() {
		for (SuyunSingleAddressInfo singleAddressInfo : addressInfos) {
			if (singleAddressInfo.street.equals("")) {
				AyDialog.showSimpleMsgOnlyOk(context, "请先编辑地址");
				return false;
			}
		}
		if (numValue.getText().toString().trim().equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择乘客人数");
			return false;
		} else if (timeValue.getText().toString().trim().equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择用车时间");
			return false;
		} else if (isDriver() && priceValue.getText().toString().trim().equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请填写乘车价格");
			return false;
		}
		return true;
	}

	/**
	 * A null user always gets the dialog. With a user, only the driver app shows it, and only when
	 * isChezhuInSanjinxing is false. The passenger app with a known user never sees it.
	 */
	private void checkHasAudit(UserInfo currentUserInfo) {
		if (hasShowAuditDialog) {
			return;
		}
		if (currentUserInfo == null) {
			showAuditForDriverDialog();
		} else {
			if (CurrentApp.currentAppIsSanjinxing_Driver()) {
				if (!currentUserInfo.isChezhuInSanjinxing()) {
					showAuditForDriverDialog();
				}
			}
		}
	}

	/**
	 * Makes one JSON object for each entry of SpotLiveEngine.ayfoCloud.attributeSet, holding the
	 * set id, fixed updateFirstFound and quantity values, and an attr map. Only the set named
	 * ORDERINFO gets a filled attr map; every other set gets an empty one.
	 */
	private JSONArray getAttrSetArray() {
		JSONArray attrSetArray = new JSONArray();
		List attributeSets = SpotLiveEngine.ayfoCloud.attributeSet;
		int size = attributeSets.size();
		for (int i = 0; i < size; i++) {
			JSONObject attrSetObj = new JSONObject();
			AyfoAttribute ayfoAttribute = (AyfoAttribute) attributeSets.get(i);
			try {
				attrSetObj.put("updateFirstFound", "no");
				attrSetObj.put("attrSetId", ayfoAttribute.setid);
				attrSetObj.put("quantity", 1);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			JSONObject attrObj = new JSONObject();
			if (ayfoAttribute.name.equals("ORDERINFO")) {
				// An id stays 0 when its code is not in the pool. JSONObject.put replaces a value
				// under a key it already has, so codes that are missing share the key "0", and the
				// value written last wins.
				long startPointNameId = 0l;
				long startPointLonId = 0l;
				long startPointLatId = 0l;

				long endPointNameId = 0l;
				long endPointLonId = 0l;
				long endPointLatId = 0l;

				long timeId = 0l;
				long numofpeopleId = 0l;

				{ // make value Member
					List pools = ayfoAttribute.pool;
					int poolSize = pools.size();
					// Every pool entry is compared against every code. If two entries share a
					// code, the later one's id is kept.
					for (int j = 0; j < poolSize; j++) {
						AyfoAttr attr = (AyfoAttr) pools.get(j);
						if (attr.code.equals("STARTPOINTNAME")) {
							startPointNameId = attr.id;
						}
						if (attr.code.equals("STARTPOINTLON")) {
							startPointLonId = attr.id;
						}
						if (attr.code.equals("STARTPOINTLAT")) {
							startPointLatId = attr.id;
						}

						if (attr.code.equals("ENDPOINTNAME")) {
							endPointNameId = attr.id;
						}
						if (attr.code.equals("ENDPOINTLON")) {
							endPointLonId = attr.id;
						}
						if (attr.code.equals("ENDPOINTLAT")) {
							endPointLatId = attr.id;
						}

						if (attr.code.equals("TIME")) {
							timeId = attr.id;
						}

						if (attr.code.equals("NUMBEROFPEOPLE")) {
							numofpeopleId = attr.id;
						}
					}

					// start addressInfo
					SuyunSingleAddressInfo startSingleAddressInfo = addressInfos.get(0);
					SuyunSingleAddressInfo endSingleAddressInfo = addressInfos.get(1);

					try {
						// The name values join city, district and street with no separator, so
						// "X", "Y" and "Z" become "XYZ".
						attrObj.put(startPointNameId + "", startSingleAddressInfo.city + startSingleAddressInfo.district + startSingleAddressInfo.street);
						attrObj.put(startPointLonId + "", startSingleAddressInfo.longitude);
						attrObj.put(startPointLatId + "", startSingleAddressInfo.latitude);

						attrObj.put(endPointNameId + "", endSingleAddressInfo.city + endSingleAddressInfo.district + endSingleAddressInfo.street);
						attrObj.put(endPointLonId + "", endSingleAddressInfo.longitude);
						attrObj.put(endPointLatId + "", endSingleAddressInfo.latitude);

						// Time and count go in as the label text, for example "3人" as it stands.
						// getPostMap, in contrast, turns the count into a number for quantity.
						attrObj.put(timeId + "", timeValue.getText().toString());
						attrObj.put(numofpeopleId + "", numValue.getText().toString());
					} catch (Exception e) {

					}
				}

			}
			try {
				attrSetObj.put("attr", attrObj);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			attrSetArray.put(attrSetObj);
		}
		return attrSetArray;
	}

	private List<SuyunSingleAddressInfo> addressInfos = new ArrayList<SuyunSingleAddressInfo>();
	MerchantsCategory currentCate;

	/**
	 * Fetches all categories and keeps only the "object" string of the first array element, parsed
	 * again as JSON, as currentCate. On a parse error, on a failure or on an empty array,
	 * currentCate keeps its old value, and getPostMap then falls back to the first cloud category.
	 */
	private void getMcategory(final boolean showDialog) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(DalratorConfSetting.CR_get_All_category, null);
		task.hideDialog(showDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {
			public void onSuccess(String response) {
				try {
					JSONArray ja = new JSONArray(response);
					if (ja.length() > 0) {
						JSONObject jobj = ja.optJSONObject(0);
						if (jobj.has("object")) {
							JSONObject obj = new JSONObject(jobj.getString("object"));
							currentCate = MerchantsCategory.getMerchantsCategory(obj);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String failedDescription) {
			}
		});
		task.executeFirst(taskTag);
	}

	/**
	 * Packs the whole form into one JSON object and returns it as a string under the single key
	 * requestData. The map always has that key, even when building the object failed.
	 */
	private Map getPostMap() {
		Map params = new HashMap();
		JSONObject object = new JSONObject();
		try {
			// This fallback is worked out before currentCate is checked. If categories is empty,
			// get(0) throws before anything is put, and the outer catch sends "{}".
			String primaryInitCategoryId = String.valueOf(((AyfoCategorie) SpotLiveEngine.ayfoCloud.categories.get(0)).id);
			object.put("categoryId", currentCate != null ? currentCate.getId() : primaryInitCategoryId);
			StringBuffer names = new StringBuffer();
			int size = addressInfos.size();
			// Only the first entry gets a trailing "-". Two entries "AB" and "CD" give "AB-CD",
			// while a route of three entries A, B, C gives "A-BC".
			for (int i = 0; i < size; i++) {
				SuyunSingleAddressInfo startSingleAddressInfo = addressInfos.get(i);
				if (i == 0) {
					names.append(startSingleAddressInfo.city + startSingleAddressInfo.district + startSingleAddressInfo.street + "-");
				} else {
					names.append(startSingleAddressInfo.city + startSingleAddressInfo.district + startSingleAddressInfo.street);
				}
			}
			String time = timeValue.getText().toString();
			long priorityTime = MousekeTools.getTime_long(time);
			// Priority is the getTime_long result divided by 900 using integer division, so 1800
			// gives 2 and 1799 gives 1.
			object.put("priority", priorityTime / (15 * 60));

			object.put("name", names.toString());
			object.put("quantity", MousekeTools.getNumFromString(numValue.getText().toString()));
			object.put("shortDescription", "shortDescription");

			// startDate is the current time in epoch seconds.
			object.put("startDate", System.currentTimeMillis() / 1000);
			object.put("endDate", "");
			object.put("brand", "brand");
			object.put("sku", WuliushijieTools.getSku());
			object.put("eDelivery", "no");
			object.put("weight", 0.0);
			object.put("unit", "kg");
			object.put("shipping", "0");
			// Passenger requests carry no price key at all.
			if (isDriver()) {
				object.put("price", priceValue.getText().toString().trim());
			}
			object.put("minPrice", "0");
			object.put("maxPrice", "0");

			// These defaults survive only if reading entry 0 throws. Any values assigned before
			// the throw are kept.
			double latitude = 0, longitude = 0;
			String city = "北京市", region = "北京市";
			try {
				SuyunSingleAddressInfo startAddressInfo = addressInfos.get(0);
				latitude = startAddressInfo.latitude;
				longitude = startAddressInfo.longitude;
				city = startAddressInfo.city;
				region = startAddressInfo.province;
			} catch (Exception e1) {
			}
			object.put("latitude", latitude);
			object.put("longitude", longitude);
			object.put("fromChinaMap", "no");
			object.put("city", city);
			object.put("region", region);
			object.put("country", "China");

			// meta
			try {
				// The keywords are every pairing of a start token with an end token, so 2 start
				// tokens and 3 end tokens give 6 keywords. The driver app swaps in a different
				// total tag as the prefix.
				List startFenci = addressInfos.get(0).getKeyWordItemsForSanjinxing();
				List endFenci = addressInfos.get(1).getKeyWordItemsForSanjinxing();

				List totalKeyWord = new ArrayList();
				int startFenciCount = startFenci.size();
				int endFenciCount = endFenci.size();
				String totalTag = WuliushijieTools.totalTag_sanjinxing;
				if (isDriver()) {
					totalTag = WuliushijieTools.totalTag_sanjinxing_driver;
				}
				int startAndEnd = 0;
				for (int i = 0; i < startFenciCount; i++) {
					String fenci_start = (String) startFenci.get(i);
					for (int j = 0; j < endFenciCount; j++) {
						String fenci_end = (String) endFenci.get(j);
						String type = totalTag + WuliushijieTools.startTag + fenci_start + "-" + WuliushijieTools.endTag + fenci_end;
						totalKeyWord.add(type);
						startAndEnd++;
					}
				}

				// keywords joined with ";", no separator after the last one
				StringBuffer keywordStr = new StringBuffer();
				// startAndEnd equals totalKeyWord.size(), so the last keyword gets no trailing
				// ";".
				for (int i = 0; i < startAndEnd; i++) {
					String string = (String) totalKeyWord.get(i);
					if (i == startAndEnd - 1) {
						keywordStr.append(string);
					} else {
						keywordStr.append(string + ";");
					}
				}

				String timeStr = time;
				// When the time splits on a space into exactly two parts, the first part is added
				// as one more keyword. With no address keywords, the string then begins with ";".
				String[] timeStrArray = timeStr.split(" ");
				if (timeStrArray.length == 2) {
					// 说明设置时间带有具体时间
					keywordStr.append(";" + timeStrArray[0]);
				}

				object.put("metaKeywords", keywordStr.toString());
			} catch (Exception e) {
			}
			object.put("metaDescription", "metaDescription");

			object.put("attrList", getAttrSetArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("requestData", object.toString());
		return params;
	}

	/**
	 * Must run before initViewsDefaultSet and initViewsClick, because both use the view fields it
	 * assigns.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, A.Y("R.layout.sanjinxing_to_carpool"), null);
		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, params);

		priceLayout = (LinearLayout) findViewById(mainLayout, A.Y("R.id.to_carpool_price_layout"));
		addressList = (AyListView) findViewById(mainLayout, A.Y("R.id.to_carpool_start_layout"));

		numIcon = (ImageView) findViewById(mainLayout, A.Y("R.id.to_carpool_num_icon"));
		numTitle = (TextView) findViewById(mainLayout, A.Y("R.id.to_carpool_num_title"));
		numValue = (TextView) findViewById(mainLayout, A.Y("R.id.to_carpool_num_value"));
		numRightIcon = (ImageView) findViewById(mainLayout, A.Y("R.id.to_carpool_num_right_icon"));

		timeIcon = (ImageView) findViewById(mainLayout, A.Y("R.id.to_carpool_time_icon"));
		timeTitle = (TextView) findViewById(mainLayout, A.Y("R.id.to_carpool_time_title"));
		timeValue = (TextView) findViewById(mainLayout, A.Y("R.id.to_carpool_time_value"));
		timeRightIcon = (ImageView) findViewById(mainLayout, A.Y("R.id.to_carpool_time_right_icon"));

		priceIcon = (ImageView) findViewById(mainLayout, A.Y("R.id.to_carpool_price_icon"));
		priceTitle = (TextView) findViewById(mainLayout, A.Y("R.id.to_carpool_price_title"));
		priceValue = (EditText) findViewById(mainLayout, A.Y("R.id.to_carpool_price_value"));
		priceRightIcon = (ImageView) findViewById(mainLayout, A.Y("R.id.to_carpool_price_right_icon"));

		submit = (AyButton) findViewById(mainLayout, A.Y("R.id.to_carpool_submit"));
		submit.setDefaultView(context);
	}

	/**
	 * Labels, units and the visibility of the price row depend on isDriver. The count is preset to
	 * "1" plus danwei, so check passes the count rule unless the label is later cleared.
	 */
	private void initViewsDefaultSet() {
		views.add(priceTitle);
		views.add(numTitle);
		views.add(numValue);
		views.add(timeTitle);
		views.add(timeValue);

		if (isDriver()) {
			danwei = "座";
			numTitle.setText("剩余座位数");
			timeTitle.setText("出发时间");
			priceLayout.setVisibility(View.VISIBLE);
		} else {
			danwei = "人";
			numTitle.setText("乘客人数");
			timeTitle.setText("用车时间");
			priceLayout.setVisibility(View.GONE);
		}

		numValue.setText("1" + danwei);

		timeValue.setHint("选择时间");
		priceTitle.setText("乘客单价");
		priceValue.setHint("乘客单价");

		// Sizes come from the screen width. At 1080 the icon is 60, the row 90 and the vertical
		// margin (90-60)/2 = 15. All six icons share this one LayoutParams object.
		int icon_width = SpotliveTabBarRootActivity.getScreenWidth() / 18;
		int item_height = SpotliveTabBarRootActivity.getScreenWidth() / 12;
		int padding = (item_height - icon_width) / 2;
		LinearLayout.LayoutParams numIconParam = new LinearLayout.LayoutParams(icon_width, icon_width);
		numIconParam.bottomMargin = numIconParam.topMargin = padding;
		numIcon.setImageResource(resId_num);
		numIcon.setLayoutParams(numIconParam);
		numRightIcon.setImageResource(resId_right);
		numRightIcon.setLayoutParams(numIconParam);

		timeIcon.setImageResource(resId_time);
		timeIcon.setLayoutParams(numIconParam);
		timeRightIcon.setImageResource(resId_right);
		timeRightIcon.setLayoutParams(numIconParam);

		priceIcon.setImageResource(resId_price);
		priceIcon.setLayoutParams(numIconParam);

		priceRightIcon.setImageResource(resId_right);
		priceRightIcon.setLayoutParams(numIconParam);

		MousekeTools.setTextViewsSizeAndColor(views, Palette.mainText, currentTxtSize);
		numValue.setHintTextColor(Palette.mainText);
		timeValue.setHintTextColor(Palette.mainText);
		priceValue.setTextColor(Palette.mainText);
		priceValue.setTextSize(currentTxtSize);

		submit.setText("确认");
		submit.setSpecialBtnByTitleLayoutColor(context, Palette.link, Palette.chosenRowFill, Palette.white);
	}

	/**
	 * Every launcher sets operation before it calls startActivityForResult, so the result can be
	 * routed. The count row opens the action sheet and leaves operation unchanged.
	 */
	private void initViewsClick() {
		numValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAction();
			}
		});

		timeValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Time and submit taps pass through AvoidDoubleClick, but address row taps do not.
				if (AvoidDoubleClick.clickAble()) {
					operation = operation_chooseTime;
					Intent intent = new Intent();
					intent.setClass(context, ChoosTimeActivity.class);
					((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_Suyun_Time);
				}
			}
		});

		// The adapter holds the same addressInfos list, so edits made in place show up after
		// notifyDataSetChanged.
		addressAdapter = new AddressAdapter(context);
		addressAdapter.setList(addressInfos);
		addressList.setAdapter(addressAdapter);

		addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				operation = operation_add_new;
				currenClickPosition = position;
				Intent intent = new Intent();
				intent.setClass(context, PoiSearchActivity.class);
				((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_Address_From);
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (check()) {
						releaseProduct();
					}
				}
			}
		});
	}

	/**
	 * getPostMap is called once, when the task is created, so the request reflects the form at
	 * submit time. ActivityReference.release() runs only after a successful response is acknowledged.
	 */
	final void releaseProduct() {
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, null, getPostMap());
		task.setCurrentUrl(DalratorConfSetting.CR_Release_the_product);
		task.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {

			@Override
			public void onFailed() {
				// Both a failed upload and an error response show the same message and keep the
				// form, so the user can submit again.
				AyDialog.showSimpleMsg(context, "提交失败");
			}

			@Override
			public void onSuccess(String response) {
				// The success message depends on the role. The page is released only after the
				// user confirms it.
				if (!AyResponseTool.hasError(response)) {
					String tipMsg = null;
					if (isDriver()) {
						tipMsg = "提交成功";
					} else {
						tipMsg = "您的行程已经推送给附近的司机,请在我的订单中查看司机竞价";
					}
					AyDialog.showSimpleMsgOnlyOk(context, tipMsg, new AyDialog.AyDialogListener() {
						@Override
						public void afterClick() {
							ActivityReference.release();
						}
					});
				} else {
					AyDialog.showSimpleMsg(context, "提交失败");
				}
			}
		});
		task.executeFirst(taskTag);
	}

	/**
	 * This module is the listener. A chosen button reaches onOtherButtonClick as an index into
	 * numArray, and a cancel keeps the previous count because onDismiss does nothing.
	 */
	final void showAction() {
		ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
		.setCancelButtonTitle("Cancel").setOtherButtonTitles(numArray).setCancelableOnTouchOutside(true)
		.setListener(this).show();
	}

	@Override
	public void afterGetUserInfo(String userInfo) {
		// Runs after saveUserInfo returns data, and repeats the audit check that
		// hasShowAuditDialog guards.
		currentUserInfo = UserInfo.getUserInfo(userInfo);

		checkHasAudit(currentUserInfo);
	}

	private void showAuditForDriverDialog() {
		// The flag is set before the dialog is shown, so a second call does not stack dialogs. The
		// OK button releases the page only when AvoidDoubleClick allows it.
		hasShowAuditDialog = true;
		AyDialog.showSimpleMsgOnlyOk(context, "请您在首页先申请成为司机", new AyDialog.AyDialogListener() {
			@Override
			public void afterClick() {
				if (AvoidDoubleClick.clickAble()) {
					ActivityReference.release();
				}
			}
		});
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		// While UserInfoModule.isLogining is true, the user info refresh is skipped, but the
		// category is still reloaded.
		if (!UserInfoModule.isLogining) {
			DalratorLoginAdapter.saveUserInfo(context, this);
		}
		getMcategory(true);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// The index is used directly, so index 0 shows "1" followed by danwei.
		numValue.setText(numArray[index] + danwei);
	}

	@Override
	public void sendInitImageMessage(String stepResult) {
		super.sendInitImageMessage(stepResult);
		// The branch is chosen by the operation value set by the last tap.
		switch (operation) {
		case operation_add_new:
			// A field is copied only when its key is present; a missing key leaves the old value,
			// such as the previous district. A parse error partway leaves the entry partly
			// updated.
			SuyunSingleAddressInfo currentClickSingleAddressInfo = addressInfos.get(currenClickPosition);
			try {
				JSONObject object = new JSONObject(stepResult);
				if (object.has("addressKey")) {
					currentClickSingleAddressInfo.street = object.getString("addressKey");
				}
				if (object.has("cityAddressKey")) {
					currentClickSingleAddressInfo.street2 = object.getString("cityAddressKey");
				}
				if (object.has("lonKey")) {
					currentClickSingleAddressInfo.longitude = object.getDouble("lonKey");
				}
				if (object.has("latKey")) {
					currentClickSingleAddressInfo.latitude = object.getDouble("latKey");
				}
				if (object.has("provinceKey")) {
					currentClickSingleAddressInfo.province = object.getString("provinceKey");
				}
				if (object.has("cityKey")) {
					currentClickSingleAddressInfo.city = object.getString("cityKey");
				}
				if (object.has("districtKey")) {
					currentClickSingleAddressInfo.district = object.getString("districtKey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			addressAdapter.setList(addressInfos);
			addressAdapter.notifyDataSetChanged();
			break;
		case operation_common:
			// Replaces the whole list with the first route parsed from the result, so the list can
			// hold more than two entries. The adapter is then pointed at the new list.
			currentCommonRoute = (SuyunRoute) SuyunRouteManager.getRoutesFromJsonStr(stepResult).get(0);
			addressInfos = currentCommonRoute.getRoute();
			addressAdapter.setList(addressInfos);
			addressAdapter.notifyDataSetChanged();
			break;
		case operation_chooseTime:
			// The time is stored as raw text. getPostMap later parses it for priority and splits
			// it on a space for a keyword.
			timeValue.setText(stepResult);
			break;
		}
	}

	private SuyunRoute currentCommonRoute;

	@Override
	public void setAndStart(AyTransaction tran) {
		DalratorLoginAdapter.tagEditUserInfo();
		transaction = tran;

		// In the login branch, isLogining is set to true, which makes spotliveOnResume and
		// loginSuccess skip saveUserInfo. In the other branch the local user info feeds the audit
		// check straight away.
		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			currentUserInfo = DalratorLoginAdapter.getUserInfoFromLocal();

			checkHasAudit(currentUserInfo);

			getMcategory(true);
		}
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			setTitle(item.getTitle());
		}
		// The views are built in both branches, after the title is set.
		initMainLayout();

		initViewsDefaultSet();

		initViewsClick();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Shows or hides the login UI to match the current login state on every resume.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
		}

		if (!UserInfoModule.isLogining) {
			DalratorLoginAdapter.saveUserInfo(context, this);
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		// Hides the no-data layout after the base list update.
		hideNodataLayout();
	}

}
