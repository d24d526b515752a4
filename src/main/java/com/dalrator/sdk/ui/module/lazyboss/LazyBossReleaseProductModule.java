/*
 * Runs one screen that either publishes a new product for the signed-in merchant or edits the
 * product held in the static editProduct. setAndStart reads the operation from the transaction
 * object, checks login and the feature gate, and fetches booth data into currentMerchants. It then
 * builds the form, wires its pickers and starts a one-shot location lookup. Finally it prefills
 * the form from editProduct. The pickers share action_current and currentStr, which tell the
 * shared callbacks (onOtherButtonClick, sendInitImageMessage) which field a result belongs to. A
 * submit runs a product upload and, when editing, a picture upload;
 * count_ReleaseProduct_Add_ModifyPic must reach 2 before success is shown.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import static com.dalrator.sdk.engine.A.Y;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.dalrator.apps.main.Palette;
import com.dalrator.myapp.CrashApplication;
import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsAttribute;
import com.dalrator.sdk.tools.merchants.MerchantsAttributes;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsPricing;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.module.miaomu.MMChooseImgAdapter;
import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.module.task.BaseTask.ResponseListener;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoAttr;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoAttribute;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.stage.lazyboss.LazyBossChooseKindActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.ActionSheet.ActionSheetListener;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyDialog.AyDialogListener;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActionSheetListener so that the sheets opened by showActionSheet report the chosen
 * row back to onOtherButtonClick on this same instance.
 */
public class LazyBossReleaseProductModule extends SpotliveModule implements ActionSheetListener {

	// 操作命令
	public static String operationTag = "operationTag";

	// 修改成功后的 时间
	public static long modifySuccessTime = 0;
	// 发布
	public static final int release = 1;
	// 修改
	public static final int edit = 2;

	/**
	 * Static, so its value outlives any one module instance; initObject clears it for a release,
	 * while an edit keeps whatever product it already holds. When non-null it prefills the form,
	 * supplies the pid sent on submit and receives the server's updated fields.
	 */
	public static MerchantsProduct editProduct;

	/**
	 * Stays release when the transaction object or its operationTag entry is missing.
	 */
	private int currentOperation = release;

	/**
	 * 可以执行的动作是发布
	 * 
	 * @return
	 */
	private boolean canReleaseProduct() {
		return currentOperation == release;
	}

	/**
	 * 可以执行的动作是修改
	 * 
	 * @return
	 */
	private boolean canEditProduct() {
		return currentOperation == edit;
	}

	/**
	 * Filled only by the positioning callback in getCityInfo; until then lat/lon stay 0 and the
	 * names stay empty, and getPostMap substitutes default place names for empty ones.
	 */
	MapLocationManager locationManager;
	double lat = 0;
	double lon = 0;
	String city = "";
	String province = "";
	String district = "";

	/**
	 * Separator that replaces "-" in the category text returned by the kind chooser.
	 */
	private static final String spit_kind = "|";
	// 零拣
	public static final String linshouTag = "零拣";
	/**
	 * String form of linshouSetId; isLingshou compares an attribute set id string against it,
	 * while isLinshouId compares the numeric setid against linshouSetId.
	 */
	public static final String linshouIdTag = "49";
	private long linshouSetId = 49;
	/**
	 * Second attribute set, besides the retail set 49, that getAttrSetArray turns into a per-case
	 * price entry.
	 */
	private long pifaSetId = 50;

	/**
	 * A missing object or tag leaves currentOperation at release. If getInt throws, the assignment
	 * never happens, so the previous value stays. Any value other than 1 or 2 is stored as is:
	 * both can* checks then return false and the button shows the edit wording.
	 */
	private void initObject() {
		JSONObject object = (JSONObject) getObject();
		if (object == null)
			return;

		if (!object.has(operationTag))
			return;

		try {
			currentOperation = object.getInt(operationTag);
			switch (currentOperation) {
			case release:
				// Clears any product left over from an earlier edit so it neither prefills this
				// form nor supplies a pid.
				editProduct = null;
				break;
			case edit:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	Merchants currentMerchants;

	public LazyBossReleaseProductModule(Context context) {
		super(context);
		// One percent of the screen width; used as grid spacing and padding and passed to the
		// image adapter.
		space = SpotliveTabBarRootActivity.getScreenWidth() / 100;
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		this.transaction = ayTransaction;
		// Must run first: checkGongnengCanUse and the submit button text both depend on
		// currentOperation.
		initObject();
		// When login is needed, booth loading is deferred until loginSuccess calls init; the form
		// below is still built either way.
		if (DalratorLoginAdapter.needLogin(ayTransaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			if (checkGongnengCanUse()) {
				init();
			}
		}
		// Title comes from the transaction's item only when one is found.
		item = MousekeTools.getItemWithTransaction(transaction);
		if (null != item) {
			setTitle(item.getTitle());
		}
		// Order matters: initMainLayout creates the views, setViewFunction creates imageAdapter
		// inside setGridViewFunction, and initCurrentProduct uses both.
		initMainLayout();
		setViewFunction();
		getCityInfo();
		initCurrentProduct();
	}

	@Override
	public void loginSuccess() {
		init();
	}

	/**
	 * Uses the cached booth first so submit can work at once, then always refreshes from the
	 * server; the progress dialog is hidden only when a cached booth already exists.
	 */
	private void init() {
		currentMerchants = LazyBossReleaseBoothModule
				.getBoothInfo(context);
		if (currentMerchants == null) {
			getAllBoothAndInitMerchants(false);
		} else {
			getAllBoothAndInitMerchants(true);
		}
	}

	/**
	 * The raw response is cached before parsing. Only the first array element is read, and its
	 * "object" field holds a JSON string that is parsed a second time. If the response has no
	 * usable booth, a cached currentMerchants is kept. If none exists at all, a dialog asks for a
	 * merchant first and closes the screen. A failed request is ignored, and submit later reports
	 * the missing merchant.
	 */
	private void getAllBoothAndInitMerchants(boolean hideDialog) {
		Task_Body_JsonEntity getBoothTask = new Task_Body_JsonEntity(context);
		getBoothTask.setRequestUrl(DalratorConfSetting.CR_get_All_Booths, null);
		getBoothTask.hideDialog(hideDialog);
		getBoothTask.setResponseListener(new ResponseListener() {
			@Override
			public void onSuccess(String resultString) {
				LazyBossReleaseBoothModule.saveBoothInfo(context, resultString);
				try {
					JSONArray array = new JSONArray(resultString);
					if (array.length() > 0) {
						JSONObject obj = array.optJSONObject(0);
						if (obj.has("object")) {
							JSONObject jsonObject = new JSONObject(obj
									.getString("object"));
							currentMerchants = Merchants
									.getMerchants(jsonObject);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (currentMerchants == null) {
					AyDialog.showSimpleMsgOnlyOk(context, "请先发布商家",
							new AyDialogListener() {

								@Override
								public void afterClick() {
									ActivityReference.release();
								}
							});
				}
			}

			@Override
			public void onFailed(String msg) {
			}
		});
		getBoothTask.executeFirst(taskTag);
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Re-checked on every resume, so the login overlay follows a login or logout done on
		// another screen.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
		}
	}

	/**
	 * True only for the retail attribute set, compared as a string against "49".
	 */
	public static boolean isLingshou(MerchantsAttributes mAttributes) {
		return mAttributes.getAttrSetId().equals(linshouIdTag);
	}

	private boolean isLinshouId(AyfoAttribute attr) {
		// Subtraction to zero is simply an equality test of setid against 49.
		return attr.setid - linshouSetId == 0;
	}

	/**
	 * Values of action_current; they route shared callbacks, so action_current must be set before
	 * a sheet or chooser is opened.
	 */
	private static final int action_takePhoto = 1;
	private static final int action_danwei = 2;
	private static final int action_kind = 3;

	DalratorGridView dalratorGridView;
	MMChooseImgAdapter imageAdapter;
	TextView dabaoNumTitle;
	TextView imgTitle;
	TextView imgCount;
	TextView goodsNameTitle;
	TextView goodsCurrentPriceTitle;
	TextView goodsBrandTitle;
	TextView goodsNumTitle;
	TextView goodsDanweiTitle;
	TextView goodsKindTitle;
	TextView dabaojiaTitle;
	TextView dabaoKucunTitle;
	EditText dabaoNum;
	EditText goodsName;
	EditText goodsCurrentPrice;
	EditText goodsBrand;
	EditText goodsNum;
	EditText goodsDanwei;
	EditText goodsKind;
	EditText desc;
	EditText dabaojia;
	EditText dabaoKucun;
	AyButton submit;
	int action_current = action_takePhoto;
	/**
	 * Maximum number of product images; the grid click and the adapter both enforce it, and
	 * initCurrentProduct shows only the first existing image.
	 */
	int IMG_count = 1;

	/**
	 * For danwei, the options are copied from MM_Kind.danweiList, with each entry cast to String;
	 * a null list gives an empty sheet. For action_kind, currentStr keeps its previous contents.
	 */
	private void initCurrentStr() {
		switch (action_current) {
		case action_takePhoto:
			currentStr = new String[] { "拍照", "从相册中获取" };
			break;
		case action_danwei:
			if (MM_Kind.danweiList != null) {
				int len = MM_Kind.danweiList.size();
				currentStr = new String[len];
				for (int i = 0; i < len; i++) {
					currentStr[i] = (String) MM_Kind.danweiList.get(i);
				}
			} else {
				currentStr = new String[0];
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by showActionSheet and onOtherButtonClick, so a row index chosen in the sheet maps
	 * back into this same array.
	 */
	String[] currentStr = { "拍照", "从相册中获取" };
	LinearLayout mainLayout;
	/**
	 * One LayoutParams instance set on every label, so all labels share the width measured for the
	 * "单箱数量:" text and line up.
	 */
	LayoutParams nameTitleP;
	int space = 0;

	private void initMainLayout() {
		// Layout and ids are resolved by name through Y rather than through generated R constants.
		mainLayout = (LinearLayout) View.inflate(context,
				Y("R.layout.lazy_boss_release_product"), null);
		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, params);

		dalratorGridView = (DalratorGridView) findViewById(mainLayout,
				Y("R.id.lb_release_good_imgs"));

		dabaoNumTitle = (TextView) findViewById(mainLayout,
				Y("R.id.lb_release_dabao_num_name"));
		dabaoNum = (EditText) findViewById(mainLayout,
				Y("R.id.lb_release_dabao_num"));
		dabaoNumTitle.setText("单箱数量:");
		// Measuring with unspecified specs gives the natural width of the label text, which then
		// becomes the fixed width of every label.
		dabaoNumTitle.measure(0, 0);
		int nameWidth = dabaoNumTitle.getMeasuredWidth();
		nameTitleP = new LayoutParams(nameWidth, LayoutParams.WRAP_CONTENT);
		nameTitleP.gravity = Gravity.CENTER;
		dabaoNumTitle.setLayoutParams(nameTitleP);
		dabaoNum.setHint("请输入");

		imgTitle = (TextView) findViewById(mainLayout,
				Y("R.id.lb_release_good_img_title"));
		imgCount = (TextView) findViewById(mainLayout,
				Y("R.id.lb_release_good_img_count"));
		imgTitle.setText("商品图片");
		imgCount.setText("(仅限" + IMG_count + "张)");
		// The limit text is set but kept hidden.
		imgCount.setVisibility(View.GONE);

		goodsNameTitle = (TextView) findViewById(mainLayout,
				Y("R.id.lb_release_good_name"));
		goodsName = (EditText) findViewById(mainLayout,
				Y("R.id.lb_release_good_name_value"));
		goodsNameTitle.setLayoutParams(nameTitleP);
		goodsNameTitle.setText("商品名:");
		goodsName.setHint("请输入");

		goodsCurrentPriceTitle = (TextView) findViewById(mainLayout,
				Y("R.id.lb_release_good_price_name"));
		goodsCurrentPrice = (EditText) findViewById(mainLayout,
				Y("R.id.lb_release_good_price"));
		goodsCurrentPriceTitle.setLayoutParams(nameTitleP);
		goodsCurrentPriceTitle.setText("销售价:");
		goodsCurrentPrice.setHint("请输入");

		// The brand field uses the views whose ids mention the old price; the labels and hints
		// make them the brand input.
		goodsBrandTitle = (TextView) findViewById(mainLayout,
				Y("R.id.lb_release_old_good_price_name"));
		goodsBrand = (EditText) findViewById(mainLayout,
				Y("R.id.lb_release_good_old_price"));
		goodsBrandTitle.setLayoutParams(nameTitleP);
		goodsBrandTitle.setText("品牌:");
		goodsBrand.setHint("请输入");

		// 库存

		goodsNumTitle = (TextView) findViewById(mainLayout,
				Y("R.id.lb_release_good_num_name"));
		goodsNum = (EditText) findViewById(mainLayout,
				Y("R.id.lb_release_good_num"));
		goodsNumTitle.setLayoutParams(nameTitleP);
		goodsNumTitle.setText("库存:");
		// The hint tells the user to enter 9999 for stock that never runs out.
		goodsNum.setHint("长期不断货请输入9999");

		// 规格

		goodsDanweiTitle = (TextView) findViewById(mainLayout,
				Y("R.id.lb_release_good_danwei_name"));
		goodsDanwei = (EditText) findViewById(mainLayout,
				Y("R.id.lb_release_good_danwei"));
		goodsDanweiTitle.setLayoutParams(nameTitleP);
		goodsDanweiTitle.setText("规格:");
		goodsDanwei.setHint("请选择");
		// Not focusable, so a tap opens the unit sheet instead of the keyboard; text arrives
		// through onOtherButtonClick.
		goodsDanwei.setFocusable(false);

		goodsKindTitle = (TextView) findViewById(mainLayout,
				Y("R.id.lb_release_good_kind_name"));
		goodsKind = (EditText) findViewById(mainLayout,
				Y("R.id.lb_release_good_kind"));
		goodsKindTitle.setLayoutParams(nameTitleP);
		goodsKindTitle.setText("归类:");
		goodsKind.setHint("请选择");
		// Filled by sendInitImageMessage after the kind chooser activity returns.
		goodsKind.setFocusable(false);

		// 大包价格
		dabaojiaTitle = (TextView) findViewById(mainLayout,
				Y("R.id.lb_release_dabaojia_name"));
		dabaojia = (EditText) findViewById(mainLayout,
				Y("R.id.lb_release_dabaojia"));
		dabaojiaTitle.setLayoutParams(nameTitleP);
		dabaojiaTitle.setText("单箱价:");
		dabaojia.setHint("请输入(单位元)");

		// 大包库存
		dabaoKucunTitle = (TextView) findViewById(mainLayout,
				Y("R.id.lb_release_total_kucun_name"));
		dabaoKucun = (EditText) findViewById(mainLayout,
				Y("R.id.lb_release_total_kucun"));
		dabaoKucunTitle.setLayoutParams(nameTitleP);
		dabaoKucunTitle.setText("单箱库存:");
		dabaoKucun.setHint("请输入");

		desc = (EditText) findViewById(mainLayout,
				Y("R.id.lb_release_good_desc"));
		desc.setHint("请输入商品描述");

		submit = (AyButton) findViewById(mainLayout,
				Y("R.id.lb_release_good_post"));
		submit.setSpecialBtnByTitleLayoutColor(context, Palette.buttonFill, Palette.chosenRowFill, Palette.white);
		submit.setText(getSubmitBtnMsg());
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The steps run in order: a double-click guard, then the feature gate (it may
				// close the screen), then field validation, then submit.
				if (AvoidDoubleClick.clickAble()) {
					if (checkGongnengCanUse()) {
						if (checkEditInfoSuccess()) {
							submit();
						}
					}
				}
			}
		});
	}

	// 检测功能可以使用
    final boolean checkGongnengCanUse() {

        // Blocks only a release in the booth app; editing an existing product is still allowed
        // there. On OK the screen is closed.
        if (CurrentApp.currentAppIsLanzhuanggui_booth() && canReleaseProduct()) {
            AyDialog.showSimpleMsgOnlyOk(context, "暂不开放手机添加商品的功能",
                    new AyDialogListener() {

                        @Override
                        public void afterClick() {
                            ActivityReference.release();
                        }
                    });
            return false;
        }

        return true;
    }


	/**
	 * 注册信息
	 * 
	 * @param classifyValue
	 * @param regionValue
	 * @return
	 */
	private JSONObject getRegistryObj(String classifyValue, String regionValue) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("discardForgotten", 1);

			JSONObject propertiesObj = new JSONObject();

			JSONObject classifyObj = new JSONObject();
			classifyObj.put("sortOrder", 2);
			classifyObj.put("value", classifyValue);
			propertiesObj.put("CLASSIFY", classifyObj);

			JSONObject regionObj = new JSONObject();
			regionObj.put("sortOrder", 1);
			regionObj.put("value", regionValue);
			propertiesObj.put("REGION", regionObj);

			if (currentMerchants != null) {
				List<MerchantsAttribute> attrList = MerchantsAttribute
						.getMerchantsAttributeList(currentMerchants
								.getPropertiesJson());
				int len = attrList.size();
				if (len > 0) {
					MerchantsAttribute mAttribute = attrList.get(0);
					JSONObject mObj = new JSONObject();
					mObj.put("sortOrder", 3);
					mObj.put("value", mAttribute.value);
					propertiesObj.put(mAttribute.attrCode, mObj);
				}
			}

			obj.put("properties", propertiesObj);
		} catch (JSONException e) {
		}
		return obj;
	}

	/**
	 * 发布商品
	 */
	final void submit() {
		// Without a merchant nothing is sent; the booth id is needed by getPostMap.
		if (currentMerchants == null) {
			AyDialog.showSimpleMsgOnlyOk(context, "没有商家信息");
			return;
		}

		String product_id = null;
		// A null product_id means a new product; getPostMap then omits pid.
		if (editProduct != null) {
			product_id = editProduct.getId() + "";
		}
		releaseProduct(product_id);
	}

	/**
	 * Counts finished steps of one submit: the picture step and the product step. releaseProduct
	 * resets it to 0. Each success callback that brings it to 2 shows the success dialog, so
	 * exactly one dialog appears when both succeed, whichever finishes last.
	 */
	int count_ReleaseProduct_Add_ModifyPic = 0;
	/**
	 * Paths of cropped images added during this session only; the adapter reads the same list, and
	 * both upload steps send it.
	 */
	List imagesUrl = new ArrayList();

	/**
	 * Returns a map whose single "requestData" entry is the product JSON as a string. Numeric
	 * inputs such as quantity and price are sent as the raw field text. If a JSONException occurs,
	 * filling stops early, but the partial JSON is still returned.
	 */
	private Map getPostMap(String product_id) {
		Map map = new HashMap();
		JSONObject requestData = new JSONObject();
		try {
			if (product_id != null && !product_id.equals("")) {
				requestData.put("pid", product_id);
			}
			// 商品名
			String goodsNameText = goodsName.getText().toString().trim();

			JSONObject categoryIdObj = new JSONObject();
			categoryIdObj.put("name", goodsKind.getText().toString().trim());
			categoryIdObj.put("boundBoothId", currentMerchants.getId());
			requestData.put("categoryId", categoryIdObj);
			// 商品名
			requestData.put("name", goodsNameText);
			// 库存
			requestData
					.put("quantity", goodsNum.getText().toString().trim());
			// 开始时间
			requestData.put("startDate", System.currentTimeMillis() / 1000);

			// 规格
			requestData.put("quantityUnit", goodsDanwei.getText().toString()
					.trim());
			// 品牌
			String brand = goodsBrand.getText().toString().trim();
			requestData.put("brand", brand);
			// 当前价格
			requestData.put("price", goodsCurrentPrice.getText().toString());

			double weight = 0;
			double shippingPrice = 0;
			double min1 = 0;
			double max1 = 0;
			String description = "description";
			String no = "no";
			String eDelivery = no;
			int priority = MousekeTools.getCustomPriority();
			String sku = "";

			// For a new product the defaults above are sent; an edit carries over the product's
			// stored weight, shipping, price range, description, delivery flag, priority and sku.
			if (null != editProduct) {
				weight = editProduct.getWeight();
				shippingPrice = editProduct.getShippingPrice();
				MerchantsPricing pricing = editProduct.getPricing();
				if (pricing != null) {
					min1 = pricing.minimumPrice;
					max1 = pricing.maximumPrice;
				}
				String desc = editProduct.getDescription();
				if (desc != null && !desc.equals("")) {
					description = desc;
				}
				// A stored value of 1 maps to "no"; any other value maps to "yes".
				eDelivery = (editProduct.geteDelivery() - 1) == 0 ? no : "yes";
				priority = editProduct.getPriority();
				sku = editProduct.getSku();
			}

			requestData.put("sku", sku);

			requestData.put("priority", priority);

			requestData.put("eDelivery", eDelivery);

			requestData.put("endDate", "");

			requestData.put("description", description);
			requestData.put("weight", weight);
			requestData.put("shipping", shippingPrice);

			requestData.put("minPrice", min1);
			requestData.put("maxPrice", max1);

			requestData.put("metaDescription", "");

			requestData.put("latitude", lat);
			requestData.put("longitude", lon);

			requestData.put("fromChinaMap", "no");

			// The fallbacks are written back to the fields, so once a default place name is used
			// it stays for later submits unless positioning succeeds again.
			if (city == null) {
				city = "北京市";
			} else {
				city = city.equals("") ? "北京市" : city;
			}
			if (district == null) {
				district = "朝阳区";
			} else {
				district = district.equals("") ? "朝阳区" : district;
			}
			if (province == null) {
				province = "北京市";
			} else {
				province = province.equals("") ? "北京市" : province;
			}

			requestData.put("city", city);
			// The server's "region" field receives the province name.
			requestData.put("region", province);
			requestData.put("country", "China");

			MerchantsAddress firsAddress = currentMerchants.getFirstAddress();

			// From here on these locals shadow the location fields: the registry region comes from
			// the merchant's first address, not from the device position.
			String province = null;
			String city = null;

			if (firsAddress != null) {
				province = firsAddress.province;
				city = firsAddress.city;
			}

			StringBuffer keyword = new StringBuffer();

			// Keywords join name and brand with ";". For example, name "Apple" and brand "Fuji"
			// give "Apple;Fuji"; an empty name gives just "Fuji".
			if (!goodsNameText.equals("")) {
				keyword.append(goodsNameText);
				if (!brand.equals("")) {
					keyword.append(";" + brand);
				}
			} else {

				if (!brand.equals("")) {
					keyword.append(brand);
				}
			}

			requestData.put("metaKeywords", keyword.toString());
			requestData.put("shortDescription", desc.getText().toString()
					.trim());

			JSONArray attrSetArray = getAttrSetArray();
			requestData.put("attrList", attrSetArray);

			String classifyValue = goodsKind.getText().toString().trim();
			String regionValue;
			// Province and city are concatenated without a separator. For example, "P" and "C"
			// give "PC", only a city gives "C", and neither gives "".
			if (province != null) {
				if (city != null)
					regionValue = province + city;
				else
					regionValue = province;
			} else if (city != null) {
				regionValue = city;
			} else {
				regionValue = "";
			}
			JSONObject registryObj = getRegistryObj(classifyValue, regionValue);
			requestData.put("registry", registryObj);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		map.put("requestData", requestData.toString());
		return map;
	}

	/**
	 * Body for replacing the product's first image: sid is that image's id. Callers must ensure
	 * editProduct is non-null, because its name is read here.
	 */
	private Map getModifyPicPostMap(MerchantsImage image) {
		Map map = new HashMap();
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("sid", image.id);
			requestData.put("name", editProduct.getName());
			requestData.put("sortOrder", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		map.put("requestData", requestData.toString());
		return map;
	}

	/**
	 * Any operation other than release gets the edit wording.
	 */
	private String getSubmitBtnMsg() {
		if (canReleaseProduct())
			return "发布";
		else
			return "修改";
	}

	final String getReleaseSuccessMsg() {
		if (canReleaseProduct())
			return "发布成功";
		else
			return "修改成功";
	}

	/**
	 * 商品属性列表过滤
	 * 
	 * @return
	 */
	private JSONArray getAttrSetArray() {

		JSONArray attrList = new JSONArray();

		String dabaojiastr = dabaojia.getText().toString();
		String singleNumStr = dabaoNum.getText().toString();
		String totalStr = dabaoKucun.getText().toString();

		if (dabaojiastr.equals("") || singleNumStr.equals("")
				|| totalStr.equals(""))
			return attrList;

		List<AyfoAttribute> attributeSet = SpotLiveEngine.ayfoCloud.attributeSet;
		int attrSetLen = attributeSet.size();
		for (int i = 0; i < attrSetLen; i++) {
			AyfoAttribute attr = attributeSet.get(i);

			// A set qualifies by its name or by set id 49 or 50.
			if (attr.name.equals("零\\/件") || isLinshouId(attr)
					|| attr.setid - pifaSetId == 0) {
				if (!isLinshouId(attr)) {
					JSONObject aJ = new JSONObject();
					try {
						aJ.put("updateFirstFound", "yes");
						aJ.put("attrSetId", attr.setid);
						aJ.put("quantity", dabaoKucun.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					JSONObject attri = new JSONObject();

					long code_price = 0;
					long code_salesType = 0;

					List<AyfoAttr> pool = attr.pool;
					int poolAttrLen = pool.size();
					// The ids of the PRICE and SALESTYPE attributes become the keys of the attr
					// object; when a code appears more than once the last one wins, and a missing
					// code leaves key "0".
					for (int j = 0; j < poolAttrLen; j++) {
						AyfoAttr mAyfoAttr = pool.get(j);
						if (mAyfoAttr.code.equals("PRICE")) {
							code_price = mAyfoAttr.id;
						}

						if (mAyfoAttr.code.equals("SALESTYPE")) {
							code_salesType = mAyfoAttr.id;
						}

					}

					try {

						// price
						attri.put("" + code_price, dabaojia.getText()
								.toString().trim());
						// salesType
						attri.put(
								"" + code_salesType,
								"整件(" + dabaoNum.getText().toString()
										+ goodsDanwei.getText().toString() + ")");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						aJ.put("attr", attri);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					attrList.put(aJ);
				} else {
					JSONObject aJ = new JSONObject();
					try {
						aJ.put("updateFirstFound", "yes");
						aJ.put("attrSetId", attr.setid);
						aJ.put("quantity", goodsNum.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					JSONObject attri = new JSONObject();

					long code_price = 0;
					long code_salesType = 0;

					List<AyfoAttr> pool = attr.pool;
					int poolAttrLen = pool.size();
					for (int j = 0; j < poolAttrLen; j++) {
						AyfoAttr mAyfoAttr = pool.get(j);
						if (mAyfoAttr.code.equals("PRICE")) {
							code_price = mAyfoAttr.id;
						}

						if (mAyfoAttr.code.equals("SALESTYPE")) {
							code_salesType = mAyfoAttr.id;
						}

					}

					try {

						// price
						attri.put("" + code_price, goodsCurrentPrice.getText()
								.toString().trim());
						// salesType
						attri.put("" + code_salesType,
								"零拣");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						aJ.put("attr", attri);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					attrList.put(aJ);
				}
			}
		}
		return attrList;
	}

	/**
	 * 检测编辑的信息成功
	 * 
	 * @return
	 */
	final boolean checkEditInfoSuccess() {
		// Fields are checked in form order, and only the first empty one is reported. The case
		// price, count and stock are not checked here.
		if (goodsName.getText().toString().trim() != null
				&& "".equals(goodsName.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入商品名");
			return false;
		}

		if (goodsCurrentPrice.getText().toString().trim() != null
				&& "".equals(goodsCurrentPrice.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入销售价");
			return false;
		}

		if (goodsBrand.getText().toString().trim() != null
				&& "".equals(goodsBrand.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入品牌");
			return false;
		}

		if (goodsNum.getText().toString().trim() != null
				&& "".equals(goodsNum.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入库存");
			return false;
		}

		if (goodsDanwei.getText().toString().trim() != null
				&& "".equals(goodsDanwei.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择商品规格");
			return false;
		}

		if (goodsKind.getText().toString().trim() != null
				&& "".equals(goodsKind.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择商品归类");
			return false;
		}

		if (desc.getText().toString().trim() != null
				&& "".equals(desc.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择商品描述");
			return false;
		}

		return true;
	}

	/**
	 * 初始化当前商品
	 */
	private void initCurrentProduct() {
		// Prefills only in edit mode.
		if (editProduct == null)
			return;

		goodsName.setText(editProduct.getName());

		List productImgs = editProduct.getProductImgs();
		// Existing images go to the adapter's image list, not to imagesUrl, which keeps holding
		// only new crops for upload.
		if (productImgs.size() > 0) {
			List realImgs = new ArrayList();
			realImgs.add(productImgs.get(0));
			imageAdapter.setImageList(realImgs);
			imageAdapter.notifyDataSetChanged();
		}

		// The sale price and stock are first taken from the product's defaults; the loop below
		// overwrites them when the retail and case attribute sets are both present.
		String price = editProduct.getSellPrice() + "";
		goodsCurrentPrice.setText(price);
		int quantity = editProduct.getInventory().getDefaultInventory().quantity;
		goodsNum.setText(quantity + "");
		desc.setText(editProduct.getShortDescription());

		String registry_CLASSIFY_value = editProduct.registry_CLASSIFY_value;
		goodsKind.setText(registry_CLASSIFY_value);

		goodsBrand.setText(editProduct.getBrand());

		String quantityUnit = "";
		try {
			quantityUnit = editProduct.getInventory().getDefaultInventory().quantityUnit;
		} catch (Exception e) {
		}

		// A literal "null" text is shown as an empty unit.
		if (quantityUnit.equals("null"))
			quantityUnit = "";
		goodsDanwei.setText(quantityUnit);

		List<MerchantsAttributes> attributesList = editProduct.getInventory()
				.getAttributesList();

		int len = attributesList.size();
		// Only exactly two attribute sets are read, as a retail/case pair; with any other count,
		// the case fields stay empty.
		if (len == 2) {
			for (int i = 0; i < len; i++) {
				MerchantsAttributes mAttributes = attributesList.get(i);
				List<MerchantsAttribute> aList = mAttributes.getAttributeList();
				int aList_len = aList.size();
				if (isLingshou(mAttributes)) {
					for (int j = 0; j < aList_len; j++) {
						MerchantsAttribute attribute = aList.get(j);
						if (attribute.valueName.equals("PRICE")) {
							goodsCurrentPrice.setText(attribute.value);
						}
					}
					goodsNum.setText(mAttributes.getQuantity() + "");
				} else {
					for (int j = 0; j < aList_len; j++) {
						MerchantsAttribute attribute = aList.get(j);
						if (attribute.valueName.equals("PRICE")) {
							dabaojia.setText(attribute.value);
						} else if (attribute.valueName.equals("SALESTYPE")) {
							// The sales type text, for example "整件(12瓶)" as built in
							// getAttrSetArray, is passed to getNumFromString to refill the
							// per-case count.
							dabaoNum.setText(MousekeTools
									.getNumFromString(attribute.value));
						}
					}
					dabaoKucun.setText(mAttributes.getQuantity() + "");
				}
			}
		}
	}

	private void setViewFunction() {

		// Must run first, because it creates imageAdapter.
		setGridViewFunction();

		goodsDanwei.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					action_current = action_danwei;
					showActionSheet();
				}
			}
		});

		goodsKind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {

                    // 当前应用不能选择归类
                    if (CurrentApp.currentAppIsLanzhuanggui_booth()) {
                        return;
                    }

					// Set before starting the chooser so that its result, delivered through
					// sendInitImageMessage, is written into goodsKind.
					action_current = action_kind;
					Intent intent = new Intent();
					intent.putExtra("LazyBoss_choose_action", 1);
					intent.setClass(context, LazyBossChooseKindActivity.class);
					((FragmentActivity) context).startActivityForResult(intent,
							DazibaoModule.RESULT_LazyBoss_choose_kind);
				}
			}
		});
	}

	private void setGridViewFunction() {
		dalratorGridView.requestDisallowInterceptTouchEvent(false);
		dalratorGridView.setVerticalSpacing(space);
		dalratorGridView.setHorizontalSpacing(space);
		dalratorGridView.setPadding(space, space, space, space);
		
		
		// 取消GridView中Item选中时的默认颜色
		dalratorGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				
		imageAdapter = new MMChooseImgAdapter(context, space);
		// Four columns, capped at IMG_count images.
		imageAdapter.setColumn(4);
		imageAdapter.setImageUrls(imagesUrl);
		imageAdapter.setMaxCount(IMG_count);

		dalratorGridView.setAdapter(imageAdapter);
		dalratorGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				if (AvoidDoubleClick.clickAble()) {
					int len = imagesUrl.size();
					// Only a tap at the position equal to the current image count reacts; taps on
					// earlier positions are ignored. With a cap of 1, a second add attempt only
					// shows the toast.
					if (position == len) {
						if (len == IMG_count) {
							Toast.makeText(getContext(),
									"已经添加了" + IMG_count + "张图片",
									Toast.LENGTH_SHORT).show();
						} else {
							action_current = action_takePhoto;
							showActionSheet();
						}
					}
				}
			}
		});
	}

	final void showActionSheet() {
        // Must run before the sheet is built so that its rows match action_current.
        initCurrentStr();
		ActionSheet.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel").setOtherButtonTitles(currentStr)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// For the photo sheet, row 0 opens the camera and row 1 opens the gallery; both results
		// come back through the host activity under the given request codes. For the unit sheet,
		// the chosen row's text is written into goodsDanwei.
		switch (action_current) {
		case action_takePhoto:
			switch (index) {
			case 0:
				// 拍照
				Intent takeIntent =
				new Intent();
				  takeIntent.setClass(context,
                  DalratorCamera.class);
				  ((FragmentActivity) context)
				  .startActivityForResult(takeIntent
				  ,
				  DazibaoModule.RESULT_TAKE_PHOTO);
				break;
			case 1:
				// 从相册选取
				Intent choosePhotoIntent = new Intent(
						Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(
						choosePhotoIntent,
						DazibaoModule.RESULT_LOAD_IMAGE);

				break;
			default:
				break;
			}
			break;
		case action_danwei:
			goodsDanwei.setText(currentStr[index]);
			break;
		default:
			break;

		}
	}

	/**
	 * Sends the picked or captured image to the crop screen; the cropped path returns through
	 * sendCropImageMessage.
	 */
	private void editImage(String imagePath) {
		Intent newIntent = new Intent(context,
				CropImageActivity.class);
		newIntent.putExtra("before_crop_image", imagePath);
		((FragmentActivity) context).startActivityForResult(newIntent,
				DazibaoModule.RESULT_CropImage);
	}

	@Override
	public void sendInitImageMessage(String urlString) {
		super.sendInitImageMessage(urlString);
		switch (action_current) {
		case action_takePhoto:
			editImage(urlString);
			break;
		case action_kind:
			// Spaces are removed and "-" becomes "|". For example, "A - B" becomes "A|B".
			goodsKind.setText(urlString.replace(" ", "").replace("-",
					spit_kind));
			break;
		default:
			break;

		}
	}

	@Override
	public void sendCropImageMessage(String urlString) {
		super.sendCropImageMessage(urlString);
		// No cap check here; the limit is applied only when the add cell is tapped.
		imagesUrl.add(urlString);
		if (imageAdapter != null) {
			imageAdapter.setImageUrls(imagesUrl);
			imageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs the product sync 10 000 ms later on the application's handler. editProduct is checked
	 * again when the task runs, because it is static and may have changed by then.
	 */
	final void syncEditProduct() {
		int delay = 10 * 1000;
		CrashApplication.get().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (editProduct != null)
					editProduct.syncCurrentProduct(context);
			}
		}, delay);
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	private void getCityInfo() {
		locationManager = new MapLocationManager(context);
		// One-shot positioning; a failure keeps the previous values, so getPostMap falls back to
		// its default place names and sends 0 coordinates if no fix has arrived.
		locationManager
				.startAndRunOneTime(new MapLocationManager.PositioningListener() {

					@Override
					public void onPositionSuccess(AMapLocation amapLocation) {
						if (amapLocation != null) {
							city = amapLocation.getCity();
							province = amapLocation.getProvince();
							lat = amapLocation.getLatitude();
							lon = amapLocation.getLongitude();
							district = amapLocation.getDistrict();

							
						}
					}

					@Override
					public void onPositionFailed() {
					}
				});
	}

	/**
	 * Uploads a new image in place of the product's first image. It applies only to an edit that
	 * has both a new crop and an existing image. In every other case this step counts as finished
	 * at once, so the product step alone can bring the counter to 2.
	 */
	private void modifyMerchantsPicture() {
		if (imagesUrl.size() == 0 || editProduct == null) {
			count_ReleaseProduct_Add_ModifyPic++;
			return;
		}

		MerchantsImage img = editProduct.getFirstImg();
		if (img == null) {
			count_ReleaseProduct_Add_ModifyPic++;
			return;
		}

		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
				UploadFile.getUploadFiles(imagesUrl), getModifyPicPostMap(img));
		task.setTag(taskTag);
		task.setCurrentUrl(DalratorConfSetting.CR_Modify_Booth_Pic);
		task.setResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(String resultString) {
				count_ReleaseProduct_Add_ModifyPic++;

				if (count_ReleaseProduct_Add_ModifyPic == 2) {
					syncEditProduct();
					modifySuccessTime = System.currentTimeMillis() / 1000;
					AyDialog.showSimpleMsgOnlyOk(context,
							getReleaseSuccessMsg(), new AyDialogListener() {

								@Override
								public void afterClick() {
									ActivityReference.release();
								}
							});
				}
			}

			@Override
			public void onFailed(String msg) {
				// A failed picture upload does not count as a completion, so the counter cannot
				// reach 2, and the failure is reported at once.
				AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
			}
		});
		task.executeFirst();
	}

	private void releaseProduct(final String product_id) {
		// Reset before either step, so counts from an earlier submit cannot trigger the success
		// dialog.
		count_ReleaseProduct_Add_ModifyPic = 0;

		modifyMerchantsPicture();

		// Files are attached to the product request for a new product, or for an edit whose
		// product has no image; when an image exists, the picture step replaces it and no files
		// are sent here. For example, a new product with one crop moves the counter to 1 at once,
		// and the release success makes it 2.
		List uploadFiles = null;

		if (editProduct != null) {
			MerchantsImage img = editProduct.getFirstImg();
			if (img == null) {
				uploadFiles = UploadFile.getUploadFiles(imagesUrl);
			}
		} else {
			uploadFiles = UploadFile.getUploadFiles(imagesUrl);
		}

		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
				uploadFiles, getPostMap(product_id));
		task.setCurrentUrl(DalratorConfSetting.CR_Release_the_product);
		task.setTag(taskTag);
		task.setResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(String resultString) {
				try {
					JSONObject releaseJO = new JSONObject(resultString);

					if (releaseJO.has("err")) {
						// -0 equals 0, so this is the success code.
						if (-0 == releaseJO.getInt("err")) {
							// This is the release half of the two-step count. onFailed below and a
							// non-zero err do not increment, so a failed release never reaches 2.
							count_ReleaseProduct_Add_ModifyPic++;
							// The server's updated product is copied into the shared editProduct;
							// images are replaced only when the response lists at least one.
							if (releaseJO.has("productHandler") && editProduct != null) {
								JSONObject editJO = new JSONObject(
										releaseJO.getString("productHandler"));
								MerchantsProduct
										.clone2Product(editJO, editProduct);

								if (releaseJO.has("images")) {
									List<MerchantsImage> imgs = MerchantsImage
											.getMerchantsImages(releaseJO
													.getString("images"));
									if (imgs.size() > 0) {
										editProduct.setProductImgs(imgs);
									}
								}

								editProduct.beEditByManager = true;
							}

							if (count_ReleaseProduct_Add_ModifyPic == 2) {
								syncEditProduct();
								modifySuccessTime = System.currentTimeMillis() / 1000;
								AyDialog.showSimpleMsgOnlyOk(context,
										getReleaseSuccessMsg(), new AyDialogListener() {

											@Override
											public void afterClick() {
												ActivityReference.release();
											}
										});
							}
						} else {
							AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String msg) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
		task.execute();
	}

}
