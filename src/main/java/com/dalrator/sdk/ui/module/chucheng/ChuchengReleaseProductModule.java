/*
 * Builds and submits a form for publishing a new product, or editing an existing one, for the
 * signed-in user's booth. setAndStart checks login, loads the booth, inflates and wires the form,
 * starts a one-shot location fix and, when the static editProduct is set, fills the fields from
 * it. Choosing images, stock unit and category all go through one ActionSheet, and action_current
 * decides what each choice means; image results come back through sendInitImageMessage and
 * sendCropImageMessage. On submit the fields are validated, turned into a JSON requestData map and
 * uploaded with the images. When an edit replaces the stored first image, that image goes in a
 * separate request, and a counter shared by both callbacks shows the success dialog once both
 * steps have counted.
 */
package com.dalrator.sdk.ui.module.chucheng;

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
import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsPricing;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseBoothModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager.PositioningListener;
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
 * The module receives the ActionSheet callbacks itself, so every sheet it shows reports back to
 * onOtherButtonClick.
 */
public class ChuchengReleaseProductModule extends SpotliveModule implements ActionSheetListener {
	
	private MMChooseImgAdapter imageAdapter;
	private DalratorGridView dalratorGridView;
	
	private TextView goodsNameTitle;
	private EditText goodsName;
	private TextView goodsCurrentPriceTitle;
	private EditText goodsCurrentPrice;
	private TextView goodsBrandTitle;
	private EditText goodsBrand;
	private TextView goodsNumTitle;
	private EditText goodsNum;
	private TextView goodsDanweiTitle;
	private EditText goodsDanwei;
	private TextView goodsKindTitle;
	private EditText goodsKind;
	private EditText desc;
	
	/**
	 * Decides what the shared ActionSheet and the returned messages mean: photo source, stock unit
	 * or category. It is set just before showActionSheet, and onOtherButtonClick and
	 * sendInitImageMessage read it later to interpret the result.
	 */
	int action_current = action_takePhoto;
	private static final int action_takePhoto = 1;
	private static final int action_danwei = 2;
	private static final int action_kind = 3;
	/**
	 * Maximum number of added images. The grid's add cell refuses more once imagesUrl reaches it,
	 * so with 1 only a single picture can be added.
	 */
	int IMG_count = 1 ;
	
	private LayoutParams nameTitleP;
	
	/**
	 * Titles for the ActionSheet, rebuilt by initCurrentStr. onOtherButtonClick indexes it with
	 * the chosen button, so it must still hold the list that was shown.
	 */
	private String[] currentStr = { "拍照", "从相册中获取" };
	private AyButton submit;
	private TextView imgTitle;
	private TextView imgCount;
	
	/**
	 * Public and static, so it is set from outside before setAndStart to switch the form to edit
	 * mode; null means a new product. ayRecycle clears it so the next form starts empty.
	 */
	public static  MerchantsProduct editProduct ;
	/**
	 * Booth the product belongs to, loaded by init. submit stops while it is null, and getPostMap
	 * and getAttrSetArray read its id and first address.
	 */
	Merchants currentMerchants;
	
	private LinearLayout mainLayout;
	/**
	 * Grid spacing in pixels, one percent of the screen width; for example, 10 on a
	 * 1080-pixel-wide screen.
	 */
	private int space = 0;
	
	/**
	 * Filled by the location callback. They stay 0 if the fix fails or has not arrived before
	 * submit, and are sent as they are.
	 */
	double lat = 0 , lon = 0 ;
	/**
	 * Empty until a location arrives. getPostMap replaces an empty value with a fixed default
	 * before sending.
	 */
	String city = "" , province = "" , district = "" ;
	public ChuchengReleaseProductModule(Context context) {
		super(context);
		space = SpotliveTabBarRootActivity.getScreenWidth() / 100;
	}
	
	private MapLocationManager locationManager  ;
	/**
	 * Requests a single location fix. The callback only stores values into the fields, and a
	 * failure leaves them unchanged.
	 */
	private void getCityInfo() {
		locationManager  = new MapLocationManager(context) ;
		locationManager.startAndRunOneTime(new PositioningListener() {

			@Override
			public void onPositionSuccess(AMapLocation loc) {
				city = loc.getCity();
				province = loc.getProvince();
				lat = loc.getLatitude() ;
				lon = loc.getLongitude() ;
				district = loc.getDistrict() ;
			}

			@Override
			public void onPositionFailed() {

			}
		});
		
	}
	
	private void initMainLayout() {
		// Title column width is one fifth of the screen width passed through getRightSize. The
		// same LayoutParams instance is shared by every field title so the titles line up.
		int w = (int) MousekeTools.getRightSize( SpotliveTabBarRootActivity.getScreenWidth() / 5 , 0, 0) ;
		nameTitleP  = new LayoutParams(w , LayoutParams.WRAP_CONTENT) ;
		nameTitleP.gravity = Gravity.CENTER ;
		
		// Inflates the release-product layout and adds it to the sliding container. Every later
		// lookup searches this view, so this must run before any field is used.
		mainLayout = (LinearLayout) View.inflate(context, A.Y("R.layout.lazy_boss_release_product"), null);
		showSlidelayout();
		hasSlideCurrentLayout.addView( mainLayout, params);
		
		dalratorGridView = (DalratorGridView) findViewById(mainLayout , A.Y("R.id.lb_release_good_imgs"));
		imgTitle = (TextView) findViewById(mainLayout , A.Y("R.id.lb_release_good_img_title"));
		imgCount = (TextView) findViewById(mainLayout , A.Y( "R.id.lb_release_good_img_count"));
		imgTitle.setText("商品图片");
		imgCount.setText("(仅限" + IMG_count + "张)");
		// The limit hint is set but hidden; the grid click handler enforces the limit instead.
		imgCount.setVisibility(View.GONE);
		imgTitle.setTextSize(currentTxtSize);
		imgCount.setTextSize(currentTxtSize - 2);
		goodsNameTitle = (TextView) findViewById(mainLayout , A.Y("R.id.lb_release_good_name"));
		goodsName = (EditText) findViewById(mainLayout , A.Y("R.id.lb_release_good_name_value"));
		goodsNameTitle.setLayoutParams(nameTitleP);
		goodsNameTitle.setText("商品名:");
		goodsName.setHint("请输入");
		goodsNameTitle.setTextSize(currentTxtSize);
		goodsName.setTextSize(currentTxtSize);
		goodsCurrentPriceTitle = (TextView) findViewById(mainLayout , A.Y("R.id.lb_release_good_price_name"));
		goodsCurrentPrice = (EditText) findViewById(mainLayout , A.Y("R.id.lb_release_good_price"));
		goodsCurrentPriceTitle.setLayoutParams(nameTitleP);
		goodsCurrentPriceTitle.setText("销售价:");
		goodsCurrentPrice.setHint("请输入");
		goodsCurrentPriceTitle.setTextSize(currentTxtSize);
		goodsCurrentPrice.setTextSize(currentTxtSize);
		//隐藏原价
		mainLayout.findViewById(A.Y("R.id.lb_release_good_old_price_layout")).setVisibility(View.GONE) ;
		
		//品牌
		goodsBrandTitle = (TextView) findViewById(mainLayout , A.Y("R.id.lb_release_old_good_price_name"));
		// The layout's old-price row is reused for the brand: its ids still say old price, while
		// the title and value now hold the brand.
		goodsBrand = (EditText) findViewById(mainLayout , A.Y("R.id.lb_release_good_old_price"));
		goodsBrandTitle.setLayoutParams(nameTitleP);
		goodsBrandTitle.setText("品牌:");
		goodsBrand.setHint("请输入");
		goodsBrandTitle.setTextSize(currentTxtSize);
		goodsBrand.setTextSize(currentTxtSize);
		
		goodsNumTitle = (TextView) findViewById(mainLayout , A.Y("R.id.lb_release_good_num_name"));
		goodsNum = (EditText) findViewById(mainLayout , A.Y("R.id.lb_release_good_num"));
		goodsNumTitle.setLayoutParams(nameTitleP);
		goodsNumTitle.setText("库存:");
		goodsNum.setHint("长期充足可不填写");
		goodsNumTitle.setTextSize(currentTxtSize);
		goodsNum.setTextSize(currentTxtSize);
		
		//规格
		mainLayout.findViewById(A.Y("R.id.lb_release_good_danwei_layout")).setVisibility(View.GONE) ;
		// The unit row is hidden, but its views are still bound, so getPostMap and
		// initCurrentProduct can read and write the unit the user cannot see.
		goodsDanweiTitle = (TextView) findViewById(mainLayout , A.Y("R.id.lb_release_good_danwei_name"));
		goodsDanwei = (EditText) findViewById(mainLayout , A.Y("R.id.lb_release_good_danwei"));
		goodsDanweiTitle.setLayoutParams(nameTitleP);
		goodsDanweiTitle.setText("规格:");
		goodsDanwei.setHint("请选择");
		// Not focusable, so a tap opens the chooser instead of the keyboard; the text is only ever
		// set from a chosen option.
		goodsDanwei.setFocusable(false);
		goodsDanweiTitle.setTextSize(currentTxtSize);
		goodsDanwei.setTextSize(currentTxtSize);
		
		
		goodsKindTitle = (TextView) findViewById(mainLayout , A.Y("R.id.lb_release_good_kind_name"));
		goodsKind = (EditText) findViewById(mainLayout , A.Y("R.id.lb_release_good_kind"));
		goodsKindTitle.setLayoutParams(nameTitleP);
		goodsKindTitle.setText("归类:");
		goodsKind.setHint("请选择");
		// Same as the unit field: the category text comes only from the sheet or from the chooser
		// result.
		goodsKind.setFocusable(false);
		goodsKindTitle.setTextSize(currentTxtSize);
		goodsKind.setTextSize(currentTxtSize);
		//隐藏配送方式
		mainLayout.findViewById(A.Y("R.id.lb_release_dabao_mainlayout")).setVisibility(View.GONE);
		
		//描述
		desc = (EditText) findViewById(mainLayout , A.Y("R.id.lb_release_good_desc"));
		desc.setHint("请输入商品描述");
		desc.setTextSize(currentTxtSize - 1 ) ;
		
		submit = (AyButton) findViewById(mainLayout , A.Y("R.id.lb_release_good_post"));
		submit.setSpecialBtnByTitleLayoutColor(context , Palette.buttonFill , Palette.chosenRowFill , Palette.white) ;
		submit.setText(getSubmitBtnMsg());
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// AvoidDoubleClick drops rapid repeat taps so one tap cannot submit twice; submit
				// runs only after every required field passes.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				boolean checkOk = checkEditInfoSuccess();
				if (checkOk) {
					submit() ;
				}
			}
		});
	}
	
	/**
	 * Checks the required fields in this order after trimming: name, price, stock, category,
	 * description. The first empty one shows a dialog and returns false, so only one message
	 * appears per tap; brand and unit are not checked.
	 */
	final boolean checkEditInfoSuccess() {
		boolean b = false;
		String name = goodsName.getText().toString().trim();
		if ("".equals(name)) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入商品名");
			return b;
		}
		String prie = goodsCurrentPrice.getText().toString().trim();
		if ("".equals(prie)) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入销售价");
			return b;
		}
		String store_num = goodsNum.getText().toString().trim();
		if ("".equals(store_num)) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入库存");
			return b;
		}
		String kind = goodsKind.getText().toString().trim();
		if ("".equals(kind)) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择商品归类");
			return b;
		}
		String desc_value = desc.getText().toString().trim();
		if ("".equals(desc_value)) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择商品描述");
			return b;
		}
		
		b = true;
		return b;
	}
	
	/**
	 * Both this and getSubmitBtnMsg choose publish or modify wording by whether editProduct is
	 * set.
	 */
	final String getReleaseSuccessMsg() {
		if (editProduct == null) {
			return "发布成功";
		} else {
			return "修改成功";
		}
	}
	private String getSubmitBtnMsg() {
		if (editProduct == null) {
			return "发布";
		} else {
			return "修改";
		}
	}
	
	/**
	 * Rebuilds currentStr for the current action_current before showing the sheet. The context is
	 * cast to FragmentActivity, so the module must live in one.
	 */
	final void showActionSheet() {
		initCurrentStr();
		ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel").setOtherButtonTitles(currentStr).setCancelableOnTouchOutside(true)
				.setListener(ChuchengReleaseProductModule.this).show();
	}
	
	final void submit() {
		if (currentMerchants == null) {
			AyDialog.showSimpleMsgOnlyOk(context, "没有商家信息");
			return;
		}
		// For an edit the product id becomes the pid string; for a new product pid is null and
		// getPostMap leaves the key out.
		String pid = editProduct == null ? null : "" +  editProduct.getId() ;
		releaseProduct(pid) ;
	}
	
	/**
	 * Builds one entry per attribute set in SpotLiveEngine.ayfoCloud.attributeSet, each with
	 * attrSetId, quantity 1 and an attr object. Only the set named LZkeyWordsSet gets values: the
	 * id of its A10 attribute maps to the booth's first-address province, and the id of A11 maps
	 * to the second part of the category text. All other sets send an empty attr.
	 */
	private JSONArray getAttrSetArray() {
		JSONArray attrSets = new JSONArray();
		List<AyfoAttribute> attributeSet = SpotLiveEngine.ayfoCloud.attributeSet;
		int attrCount = attributeSet.size();
		for (int i = 0; i < attrCount; i++) {
			JSONObject attrSet = new JSONObject();
			final AyfoAttribute one = attributeSet.get(i);
			try {
				attrSet.put("updateFirstFound", "yes");
				attrSet.put("attrSetId", one.setid);
				attrSet.put("quantity", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONObject attr = new JSONObject();
			if (one.name.equals("LZkeyWordsSet")) {
				final List<AyfoAttr> pool = one.pool;
				int poolLength = pool.size();
				// If a code is absent, its id stays 0, so that value is keyed "0".
				long a10 = 0L, a11 = 0L;
				for (int p = 0; p < poolLength; p++) {
					final AyfoAttr ayfoAttr = pool.get(p);
					if (ayfoAttr.code.equals("A10")) {
						a10 = ayfoAttr.id;
					}
					if (ayfoAttr.code.equals("A11")) {
						a11 = ayfoAttr.id;
					}
				}
				try {
					MerchantsAddress f = currentMerchants.getFirstAddress();
					String aname = null;
					if (f != null) {
						aname = f.province;
					}
					attr.put("" + a10, aname);
					String value = "";
					// Category text has the form first|second (see sendInitImageMessage). For
					// example, "Fruit|Apple" gives "Apple", while text without exactly one
					// separator gives an empty value.
					String[] split = goodsKind.getText().toString().trim().split("\\|");
					if (split.length == 2) {
						value = split[1].trim();
					}
					attr.put("" + a11, value);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			try {
				attrSet.put("attr", attr);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			attrSets.put(attrSet);
		}
		return attrSets;
	}
	
	/**
	 * Reads every form field into one JSON object and returns it as a string under requestData. In
	 * edit mode, weight, shipping, price range, short description, delivery flag and sku are
	 * copied from editProduct; for a new product they keep the defaults below. A JSONException
	 * stops the filling, and whatever was put so far is still sent.
	 */
	private Map getPostMap(String pid) {
		Map map = new HashMap() ;
		JSONObject topObj = new JSONObject() ;
		try {
			if (pid != null && !pid.equals("")) {
				topObj.put("pid", pid) ;
			}
			
			String name = goodsName.getText().toString().trim() ;
			JSONObject categoryObj = new JSONObject() ;
			categoryObj.put("name", goodsKind.getText().toString().trim());
			// The category travels as an object pairing the chosen name with the booth id.
			categoryObj.put("boundBoothId", currentMerchants.getId());
			topObj.put("categoryId", categoryObj );
			
			topObj.put("name", name) ;
			
			String numStr = goodsNum.getText().toString().trim() ;
			// Quantity is sent as a string, and an empty stock field would become 9999.
			String quantity  = numStr.equals("") ? "9999" : numStr ;
			topObj.put("quantity", quantity );
			// Start date in whole seconds since the epoch.
			topObj.put("startDate", System.currentTimeMillis() / 1000 );
			topObj.put("quantityUnit", goodsDanwei.getText().toString().trim() ) ;
			topObj.put("brand", goodsBrand.getText().toString().trim() ) ;
			topObj.put("price", goodsCurrentPrice.getText()  );
			
			double weight = 0 , shipping = 0 , minPrice = 0 , maxPrice = 0 ;
			String shortDescription = "shortDescription" ;
			int priority = MousekeTools.getCustomPriority();
			String eDelivery = "no";
			String sku = "";
			if (editProduct != null) {
				weight = editProduct.getWeight() ;
				shipping = editProduct.getShippingPrice() ;
				MerchantsPricing p = editProduct.getPricing() ;
				if (p != null) {
					minPrice = p.minimumPrice;
					maxPrice = p.maximumPrice;
				}
				String temp = editProduct.getShortDescription();
				if (!temp.equals("")) {
					shortDescription = temp ;
				}
				
				// A stored delivery value of 1 is sent as "no" and any other value as "yes"; new
				// products send "no".
				eDelivery = editProduct.geteDelivery() == 1 ? "no" : "yes";
				priority = editProduct.getPriority();
				sku = editProduct.getSku() ;
			}
			
			topObj.put("sku", sku );
			topObj.put("priority", priority) ;
			topObj.put("eDelivery", eDelivery) ;
			
			topObj.put("endDate", "");
			topObj.put("shortDescription", shortDescription );
			topObj.put("weight", weight) ;
			topObj.put("shipping", shipping) ;
			topObj.put("minPrice", minPrice) ;
			topObj.put("maxPrice", maxPrice) ;
			
			topObj.put("metaDescription", "" );
			topObj.put("latitude", lat );
			topObj.put("longitude", lon );
			
			topObj.put("fromChinaMap", "no" );
			// Empty location results are replaced with fixed defaults and written back to the
			// fields, so a later submit reuses them.
			this.city = this.city.equals("") ? "北京市" : this.city ;
			this.district = this.district.equals("") ? "朝阳区" : this.district ;
			this.province = this.province.equals("") ? "北京市" : this.province ;
			topObj.put("city",  this.city);
			topObj.put("region", this.province);
			topObj.put("country", "China") ;
			
			// These locals shadow the fields of the same names. They come from the booth's first
			// address and feed only the registry REGION, not the city and region keys above.
			String city = null , region = null ;
			MerchantsAddress f = currentMerchants.getFirstAddress() ;
			if (f != null) {
				region = f.province ;
				city =  f.city ;
			}
			
			StringBuffer bf = new StringBuffer() ;
			if(!name.equals("")){
				bf.append(name) ;
			}
			
			topObj.put("metaKeywords" , bf.toString() );
			topObj.put("description", desc.getText().toString().trim());
			topObj.put("attrList", getAttrSetArray());
			
			// This second put replaces the priority written earlier, so the request carries the
			// custom priority in both modes.
			topObj.put("priority", MousekeTools.getCustomPriority() );
			String categoryStr = goodsKind.getText().toString().trim() ;
			
			// REGION is the province followed by the city, so province P and city C give "PC". A
			// province without a city gives the province alone, and no address gives an empty
			// string.
			if (region != null) {
				if (city != null) {
					region = region + city ;
				}
			} else {
				region = "" ;
			}
			topObj.put("registry", getRegistryObj(categoryStr , region.trim()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("requestData", topObj.toString());
		return map ;
	}
	
	/**
	 * Wraps the category and region as registry properties, REGION with sortOrder 1 and CLASSIFY
	 * with 2. A JSONException is ignored and the partly built object is returned.
	 */
	private JSONObject getRegistryObj(String classify , String region) {
		JSONObject registry = new JSONObject() ;
		JSONObject properties = new JSONObject();
		try {
			registry.put("discardForgotten", 1);
			
			JSONObject classifyObj = new JSONObject() ;
			classifyObj.put("sortOrder", 2) ;
			classifyObj.put("value", classify) ;
			
			JSONObject regionObj = new JSONObject() ;
			regionObj.put("sortOrder", 1) ;
			regionObj.put("value", region) ;
			
			properties.put("CLASSIFY", classifyObj) ;
			properties.put("REGION", regionObj) ;
			
			registry.put("properties", properties) ;
		} catch (JSONException e) {
		}
		return registry ;
	}
	
	/**
	 * Local paths of images added in this session, appended by sendCropImageMessage. The adapter
	 * shows this list, and releaseProduct and modifyMerchantsPicture upload it. Images shown from
	 * editProduct are not in it.
	 */
	List imagesUrl = new ArrayList();
	
	private void setGridViewFunction() {
		dalratorGridView.requestDisallowInterceptTouchEvent(false);
		dalratorGridView.setVerticalSpacing(space);
		dalratorGridView.setHorizontalSpacing(space);
		dalratorGridView.setPadding(space, space, space, space);
		dalratorGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Four columns, with the list and the limit handed over before the adapter is attached.
		imageAdapter = new MMChooseImgAdapter(context, space);
		imageAdapter.setColumn(4);
		imageAdapter.setImageUrls(imagesUrl);
		imageAdapter.setMaxCount(IMG_count);
		dalratorGridView.setAdapter(imageAdapter);
		dalratorGridView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				
				int size = imagesUrl.size();
				AyLog.d("UploadInfo", "size=>" + size  + " position=>" + position + " count=>" + IMG_count) ;
				// Only a tap at an index equal to the image count reacts, which is the cell after
				// the images. With IMG_count 1 and no image, size 0 and position 0 open the photo
				// sheet; after one image, tapping position 1 shows the limit toast.
				if (position == size ) {
					
					if (size == IMG_count) {
						AyLog.d("UploadInfo", "已经添加了" + IMG_count + "张图片") ;
						Toast.makeText(getContext(), "已经添加了" + IMG_count + "张图片", Toast.LENGTH_SHORT).show() ;
						return ;
					}
					
					action_current = action_takePhoto ;
					showActionSheet() ;
				}
			}
		});
	}

	private void setViewFunction() {
		setGridViewFunction();
		goodsDanwei.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				action_current = action_danwei;
				showActionSheet();
			}
		});

		goodsKind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!AvoidDoubleClick.clickAble()) {
					return;
				}

				// The two app variants pick the category from a local list in the sheet. Other
				// apps open LazyBossChooseKindActivity for a result; action_current is set first
				// so that the returned text is treated as a category in sendInitImageMessage.
				if (CurrentApp.currentAppIsChuchengzhuangyuan() || CurrentApp.currentAppIsChuchengzhuangyuan_booth()) {
					action_current = action_kind;
					showActionSheet();
				} else {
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
	
	/**
	 * Fills currentStr for action_current. For categories, a null list leaves the previous titles
	 * in place; for units, a null list gives an empty sheet; the photo action restores the two
	 * source options.
	 */
	private void initCurrentStr() {
		switch (action_current) {
		case action_kind:
			if (MM_Kind.ChuchengClassifyData != null) {
				int size = MM_Kind.ChuchengClassifyData.size();
				currentStr = new String[size];
				for (int i = 0; i < currentStr.length; i++) {
					currentStr[i] = MM_Kind.ChuchengClassifyData.get(i);
				}

			}
			break;
		case action_danwei:
			if (MM_Kind.danweiList != null) {
				int size = MM_Kind.danweiList.size();
				currentStr = new String[size];
				for (int i = 0; i < currentStr.length; i++) {
					currentStr[i] = MM_Kind.danweiList.get(i);
				}

			} else {
				currentStr = new String[0];
			}
			break;
		case action_takePhoto:
			currentStr = new String[] { "拍照", "从相册中获取" };
			break;
		default:
			break;
		}
	}
	
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();

		// Re-checks login on every resume so the login overlay follows the current state.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
		}
	}
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		// Order matters here. initMainLayout binds the views that setViewFunction wires and
		// initCurrentProduct fills, and setGridViewFunction creates the adapter initCurrentProduct
		// uses. When login is needed, init is skipped and loginSuccess calls it later.
		this.transaction = transaction;
		boolean needLogin = DalratorLoginAdapter.needLogin(transaction, null, true);
		if (needLogin) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			init();
		}
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			setTitle(item.getTitle());
		}
		initMainLayout();
		setViewFunction();
		getCityInfo() ;
		initCurrentProduct() ;
	}
	
	private void initCurrentProduct() {
		// Only the first stored image is shown, through setImageList, so imagesUrl stays empty
		// unless the user adds a picture.
		if (editProduct != null) {
			goodsName.setText(editProduct.getName());
			List<MerchantsImage> images = editProduct.getProductImgs();
			if (images.size() > 0) {
				List list = new ArrayList();
				list.add(images.get(0));
				imageAdapter.setImageList(list);
				imageAdapter.notifyDataSetChanged();
			}

			MerchantsPricing pricing = editProduct.getPricing();
			String price = pricing.getDefaultPrice().price + "";
			goodsCurrentPrice.setText(price);
			int num = editProduct.getInventory().getDefaultInventory().quantity;
			goodsNum.setText(num + "");

			String description = editProduct.getDescription();
			desc.setText(description);

			String kind = editProduct.registry_CLASSIFY_value;
			goodsKind.setText(kind);

			// 品牌
			goodsBrand.setText(editProduct.getBrand());

			String danwei = "";
			try {
				// Any exception while reading the unit leaves it empty, and the literal text
				// "null" is also shown as empty.
				danwei = editProduct.getInventory().getDefaultInventory().quantityUnit;
			} catch (Exception e) {
			}
			if (danwei.equals("null")) {
				danwei = "";
			}
			goodsDanwei.setText(danwei);
		}
	}
	
	private void init() {
		// A cached booth is used at once and refreshed quietly; without a cache, the refresh shows
		// its progress dialog.
		currentMerchants = LazyBossReleaseBoothModule.getBoothInfo(context);
		if (currentMerchants == null) {
			getAllBoothAndInitMerchants(false);
		} else {
			getAllBoothAndInitMerchants(true);
		}
	}
	
	private void getAllBoothAndInitMerchants(boolean hideDialog) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(DalratorConfSetting.CR_get_All_Booths, null);
		task.hideDialog(hideDialog);
		task.setResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(String result) {
				// The raw response is cached before parsing. Only the first array element's
				// "object" string becomes the booth, so if parsing yields nothing, a booth loaded
				// earlier from the cache is kept.
				LazyBossReleaseBoothModule.saveBoothInfo(context, result);
				try {
					JSONArray ja = new JSONArray(result);
					int len = ja.length();
					if (len > 0) {
						JSONObject jsonObject = ja.optJSONObject(0);
						if (jsonObject.has("object")) {
							JSONObject obj = new JSONObject(jsonObject.getString("object"));
							currentMerchants = Merchants.getMerchants(obj);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// With no booth, the user must publish one first. Confirming the dialog calls
				// ActivityReference.release().
				if (currentMerchants == null) {
					AyDialog.showSimpleMsgOnlyOk(context, "请先发布商家", new AyDialogListener() {
						
						@Override
						public void afterClick() {
							ActivityReference.release() ;
						}
					});
				}
			}

			@Override
			public void onFailed(String errorMsg) {
			}
		});

		task.executeFirst(taskTag);
	}
	
	@Override
	public void ayRecycle() {
		super.ayRecycle();
		// Clears the static edit target so it does not leak into the next form.
		editProduct = null;
	}
	
	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}
	
	@Override
	public void loginSuccess() {
		// Runs the init that setAndStart skipped while login was pending.
		init();
	}
	
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
	}
	
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// The index is read per action_current. For photos, 0 opens the app camera and 1 the
		// gallery picker, both started for results; for unit and category, it is the position in
		// currentStr.
		switch (action_current) {
		case action_takePhoto:
			switch (index) {
			case 0:
				Intent takePhotoIntent = new Intent();
				takePhotoIntent.setClass(context, DalratorCamera.class);
				((FragmentActivity) context).startActivityForResult(takePhotoIntent, DazibaoModule.RESULT_TAKE_PHOTO);
				break;
			case 1:
				Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(i, DazibaoModule.RESULT_LOAD_IMAGE);
				break;

			default:
				break;
			}
			break;
		case action_danwei:
			goodsDanwei.setText(currentStr[index]);
			break;
		case action_kind:
			goodsKind.setText(currentStr[index]);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void sendCropImageMessage(String message) {
		super.sendCropImageMessage(message);
		// Appends the cropped image path; the adapter is refreshed only if the grid has been set
		// up.
		imagesUrl.add(message);
		
		if(imageAdapter!=null){
			imageAdapter.setImageUrls(imagesUrl);
			imageAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void sendInitImageMessage(String message) {
		super.sendInitImageMessage(message);
		// For the photo action, the message is a picked image path that is sent on to cropping.
		// For the category action, it is the chosen category with spaces removed and each '-'
		// turned into the '|' separator, so "Fruit - Apple" becomes "Fruit|Apple", the form
		// getAttrSetArray splits.
		switch (action_current) {
		case action_takePhoto:
			editImage(message);
			break;
		case action_kind:
			goodsKind.setText(message.replace(" ", "").replace("-", spit_kind));
			break;
		default:
			break;
		}
	}
	
	private static final String spit_kind = "|";
	
	private void editImage(String before_crop_image_url) {
		// Passes the path to CropImageActivity under before_crop_image and waits for the
		// RESULT_CropImage result.
		Intent editIntent = new Intent(context, CropImageActivity.class);
		editIntent.putExtra("before_crop_image", before_crop_image_url);
		((FragmentActivity) context).startActivityForResult(editIntent, DazibaoModule.RESULT_CropImage);
	}
	
	private void releaseProduct(String pid) {
		// Resets the shared counter to 0 and starts the picture step, then posts the product.
		// Images go with the product request for new products and for edits without a stored
		// image; an edit that already has an image sends none here, because modifyMerchantsPicture
		// replaces it.
		count_ReleaseProduct_Add_ModifyPic = 0;
		modifyMerchantsPicture();
		List files = null;
		if (editProduct != null) {
			MerchantsImage image = editProduct.getFirstImg();
			if (image != null) {
				// 不追加上传的图片
			} else {
				files = UploadFile.getUploadFiles(imagesUrl);
			}
		} else {
			files = UploadFile.getUploadFiles(imagesUrl);
			// 追加上传的图片
		}
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, files  , getPostMap(pid));
		task.setCurrentUrl(DalratorConfSetting.CR_Release_the_product);
		task.setTag(taskTag);
		task.setResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(String result) {
				// The product step counts only when err is 0. The success dialog is shown only then
				// and when the picture step has also counted.
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("err")) {
						int code = jsonObject.getInt("err");
						if (code == 0) {
							count_ReleaseProduct_Add_ModifyPic++;
							if (count_ReleaseProduct_Add_ModifyPic == 2)
								AyDialog.showSimpleMsgOnlyOk(context, getReleaseSuccessMsg(), new AyDialogListener() {
									
									@Override
									public void afterClick() {
										ActivityReference.release();
									}
								});
						} else {
							// A nonzero err shows the failure dialog; a response without err shows
							// nothing.
							AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailed(String errorMsg) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
		task.executeFirst();
	}
	
	private Map getModifyPicPostMap(MerchantsImage image) {
		Map map = new HashMap();

		// Identifies the stored image by its id as sid, sent with the product name and sortOrder
		// 0.
		String sid = image.id;
		String name = editProduct.getName();
		JSONObject obj = new JSONObject();
		try {
			obj.put("sid", sid);
			obj.put("name", name);
			obj.put("sortOrder", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String json = obj.toString();
		AyLog.d("AuditTask", "提交的json-->" + json);
		map.put("requestData", json);
		return map;
	}
	
	// 发布商品与修改图片两步各完成一次加一，达到2时提示结果
	int count_ReleaseProduct_Add_ModifyPic = 0;

	/**
	 * Counts the picture step as done at once when there is nothing to replace: no new image, a
	 * new product, or an edit whose product has no stored image. Only an edit with both a stored
	 * image and a new one uploads, and it counts on success. For example, when editing with one
	 * new picture, the counter starts at 0; the upload and the product success each add 1, and
	 * whichever arrives second shows the dialog.
	 */
	private void modifyMerchantsPicture() {
		if (imagesUrl.size() == 0) {
			count_ReleaseProduct_Add_ModifyPic++;
		} else if (editProduct != null) {
			MerchantsImage image = editProduct.getFirstImg();
			if (image == null) {
				count_ReleaseProduct_Add_ModifyPic++;
			} else {
				String url = DalratorConfSetting.CR_Modify_Booth_Pic;
				List files = UploadFile.getUploadFiles(imagesUrl);
				UploadFilesAndMapTask modifyPic = new UploadFilesAndMapTask(context, files , getModifyPicPostMap(image));
				modifyPic.setTag(taskTag);
				modifyPic.setCurrentUrl(url);
				modifyPic.setResponseListener(new ResponseListener() {

					@Override
					public void onSuccess(String result) {
						count_ReleaseProduct_Add_ModifyPic++;
						if (count_ReleaseProduct_Add_ModifyPic == 2)
							AyDialog.showSimpleMsgOnlyOk(context, getReleaseSuccessMsg() , new AyDialogListener() {
								
								@Override
								public void afterClick() {
									ActivityReference.release();
								}
							});
					}

					@Override
					public void onFailed(String errorMsg) {
						// A failed picture change does not count as finished, so the product step
						// cannot reach 2 and show success; the failure is reported at once.
						AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
					}
				});

				modifyPic.executeFirst();
			}
		} else {
			count_ReleaseProduct_Add_ModifyPic++;
		}
	}
	
}
