/*
 * Shows a form for creating or editing a merchant's booth. Pickers launch other activities and
 * send their results back through sendInitImageMessage and sendCropImageMessage, which use
 * currentAction to route them. On start, the form is filled from a booth list cached in
 * preferences. The list and the category list are then fetched again and the form is repainted.
 * Submitting validates the fields and posts them as JSON with the cropped images; a successful
 * post caches that JSON, which the static helpers later reuse to push new coordinates for the
 * logged-in user's booth.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.dalrator.apps.config.AppColors;
import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceLookup;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseKindActivity;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseLocationActivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_ChooseCityActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MMReleaseMerchantsModule extends SpotliveModule implements ActionSheet.ActionSheetListener {
	
	/**
	 * Picker codes kept in currentAction, so that the single result callback knows which picker
	 * produced the string it receives.
	 */
	private static final int action_photo = 1;
	private static final int action_area = 2;
	private static final int action_point = 3;
	private static final int action_pingzhong = 4;
	
	/**
	 * Each picker's click handler sets this before starting its activity, and sendInitImageMessage
	 * switches on it. The image grid sets it back to action_photo before opening the action sheet.
	 */
	int currentAction = action_photo;
	
	// 商家信息区域。
	LinearLayout mainLayout;
	// 门店图片
	DalratorGridView dalratorGridView;
	MMChooseImgAdapter imageAdapter;
	TextView boothImgTitle;
	TextView boothImgCount;
	// 商家名称
	TextView boothNameTitle;
	EditText boothName;
	// 联系电话
	TextView boothPhoneTitle;
	EditText boothPhone;
	// 联系人
	TextView boothContactTitle;
	EditText boothContact;
	// 归属区域
	TextView boothAreaTitle;
	TextView boothArea;
	// 联系地址
	TextView boothAddressTitle;
	EditText boothAddress;
	// 地图描点
	TextView boothPointTitle;
	TextView boothPoint;
	// 商家描述
	EditText desc;
	// 经营品种
	TextView pingzhongTitle;
	TextView pingzhong;

	AyButton submit;

	LinearLayout.LayoutParams nameTitleP;
	/**
	 * Button titles for the action sheet: index 0 opens DalratorCamera and index 1 opens the
	 * gallery picker, as handled in onOtherButtonClick.
	 */
	String currentStr[] = new String[] { "拍照", "从相册中获取" };
	
	/**
	 * Request tasks are held in fields and replaced by a new instance on each call, so only the
	 * most recent one of each kind is referenced.
	 */
	Task_Body_JsonEntity getCategory;
	private Task_Body_JsonEntity getAllBooth;
	UploadFilesAndMapTask uploadTask;

	/**
	 * Grid spacing and padding in pixels, set in the constructor to one hundredth of the screen
	 * width with integer division (for example 1080 gives 10).
	 */
	int space = 0;

	/**
	 * Shared text size for labels and inputs: three less than the window title size. The image
	 * count label uses two less again.
	 */
	int currentTxtSize = DalratorConfSetting.window_title_txtsize - 3;

	Intent intent;

	/**
	 * Raw JSON array string from the kind picker; getPinzhongStrWithSpit parses it on demand.
	 */
	String pinzhongArrayStr;
	
	/**
	 * Body of the last booth request built by getBoothPostMap. A successful release adds the
	 * server id to it and caches it for the static location helpers.
	 */
	JSONObject boothJson;

	public MMReleaseMerchantsModule(Context context) {
		super(context);
		// Integer division: a 720-pixel-wide screen gives a spacing of 7.
		space = SpotliveTabBarRootActivity.getScreenWidth() / 100;
	}

	/**
	 * Image limit used in three places: the count label, the adapter's max count and the grid
	 * click check.
	 */
	int IMG_count = 1;
	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		setTitle("提交商家信息");
		initMainLayout();
		setGridViewFunction();// 图片
		initUiViewValue();
		setPartViewFunction();

		// If the cache already filled the form, the refresh runs with the loading dialog hidden;
		// otherwise the dialog is shown while the booth list loads.
		if(getBoothInfoAndInit()){
		    getAllBooth(true);
		}else{
		    getAllBooth(false);
		}
	}

	/**
	 * The label shown to the user joins kinds with a full-width comma. metaKeywords joins them
	 * with a semicolon, and its first element holds the area, not a kind.
	 */
	static String lableSpit = "，";
	static String keyWordSpit = ";";
	
	/** 保存全部商家信息 **/
	final void saveBoothInfo(String jsonData) {
		// Stores the whole raw booth-list response, unparsed, under the "_all" key that
		// getBoothInfoAndInit reads.
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("miaomu_merchants_info_all", jsonData);
	}

	/**
	 * Returns true only when the cache holds a non-empty array whose first element has an "object"
	 * string that parses into a non-null Merchants. An empty cache makes new JSONArray("") throw,
	 * and that exception is caught, so the method returns false.
	 */
	private boolean getBoothInfoAndInit() {
		boolean init = false;
		// 初始化Sharedpreferences
        PreferenceUtil.init(context);
        String jsonData = PreferenceUtil.getString("miaomu_merchants_info_all", "");
        JSONArray jsonArray = null;
        JSONObject result = null;
        Merchants merchants = null;
        try {
            jsonArray = new JSONArray(jsonData);
            if (jsonArray.length() > 0) {
                result = jsonArray.getJSONObject(0);
                if (result.has("object")) {
                    // The "object" value is read as a string and parsed a second time, so the
                    // array element carries the booth as nested JSON text.
                    JSONObject obj = new JSONObject(result.getString("object"));
                    merchants = Merchants.getMerchants(obj);
                    if (merchants != null) {
                        // Setting currentMerchants means a later submit includes this booth's id
                        // and updates it rather than creating a new one.
                        currentMerchants = merchants;
                        List images = currentMerchants.getImages();
                        imageAdapter.setImageList(images);
                        imageAdapter.notifyDataSetChanged();
                        updateUiWithBooth(currentMerchants);
                        init = true;
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return init;
	}
	
    /**
     * hideDialog is passed on to the chained category request, so both requests show or hide the
     * loading dialog together. A failure is ignored and the form keeps whatever the cache gave it.
     */
    private void getAllBooth(final boolean hideDialog) {
        getAllBooth = new Task_Body_JsonEntity(context);
        getAllBooth.setRequestUrl(DalratorConfSetting.CR_get_All_Booths, null);
        getAllBooth.hideDialog(hideDialog);
        getAllBooth.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String jsonData) {
                // The raw response is cached before parsing, so the next time the screen opens it
                // can use this data even if parsing below throws.
                saveBoothInfo(jsonData);
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(jsonData);
                    if (jsonArray.length() > 0) {
                        JSONObject result = jsonArray.optJSONObject(0);
                        if (result.has("object")) {
                            JSONObject obj = new JSONObject(result.getString("object"));
                            // currentMerchants is replaced with whatever getMerchants returns,
                            // including null. The form itself is repainted only in the category
                            // callback.
                            currentMerchants = Merchants.getMerchants(obj);
                            getMcategory(hideDialog);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String result) {
            }
        });
        getAllBooth.execute();
    }

	/** 用商家信息填充界面 */
	final void updateUiWithBooth(Merchants merchants) {
		if (merchants != null) {
			boothName.setText(merchants.getName());
			desc.setText(merchants.getDescription());
			String[] split = merchants.getMetaKeywords().split(keyWordSpit);
			int length = split.length;
			StringBuffer labelBuffer = new StringBuffer();
			StringBuffer mateBuffer = new StringBuffer();
			for (int i = 0; i < length; i++) {
				String keyWord = split[i];
				if (i == 0) {
					// 城市信息
					cityKeyWord = keyWord;
				}
				if (i == 1) {
					labelBuffer.append(keyWord);
					mateBuffer.append(keyWord);
				} else if (i > 1) {
					labelBuffer.append(lableSpit + keyWord);
					mateBuffer.append(keyWordSpit + keyWord);
				}
			}
			metaKeywords = mateBuffer.toString();
			String labelText = labelBuffer.toString();
			if (TextUtils.isEmpty(labelText)) {
				labelText = "";
			}
			pingzhong.setText(labelText);
			// Phone, contact, area, address and coordinates all come from the first address only.
			// When it is null, those inputs keep their current text.
			MerchantsAddress firstAddress = merchants.getFirstAddress();
			if (firstAddress != null) {
				boothPhone.setText(firstAddress.contactTelephone);
				boothContact.setText(firstAddress.firstname);
				boothArea.setText(firstAddress.province);
				boothAddress.setText(firstAddress.streetAddress);
				// If either string does not parse, the exception is swallowed and lat/lon keep
				// their earlier values (0 on first load). The point text below is still set from
				// them.
				try {
					lat = Double.parseDouble(firstAddress.latitude);
					lon = Double.parseDouble(firstAddress.longitude);
				} catch (Exception e) {
				}
				boothPoint.setText(lat + "," + lon);
			}
		}
	}

	/**
	 * True when the category list came back non-empty. After a successful booth release, false
	 * means a category is posted next.
	 */
	boolean hasReleaseCategory = false;
	/**
	 * The response is used only for its length. The booth-driven repaint happens here, so a
	 * refresh from the network waits until both requests have answered.
	 */
	final void getMcategory(final boolean hideDialog) {
		getCategory = new Task_Body_JsonEntity(context);
		getCategory.setRequestUrl(DalratorConfSetting.CR_get_All_category, null);
		getCategory.hideDialog(hideDialog);
		getCategory.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String jsonData) {
				JSONArray jsonArray = null;
				try {
					jsonArray = new JSONArray(jsonData);
					if (jsonArray.length() > 0) {
						hasReleaseCategory = true;
					} else {
						hasReleaseCategory = false;
					}
					if (currentMerchants != null) {
						updateUiWithBooth(currentMerchants);
						List images = currentMerchants.getImages();
						imageAdapter.setImageList(images);
						imageAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String result) {
			}
		});
		getCategory.execute();
	}

	/** 提交商家信息 */
	final void releaseBooth() {
		uploadTask = new UploadFilesAndMapTask(context, UploadFile.getUploadFiles(imagesUrl), getBoothPostMap());
		uploadTask.setCurrentUrl(DalratorConfSetting.CR_Release_the_Booth);
		uploadTask.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
					// A response without "err" shows nothing. A response with err 0 but no "id"
					// makes getLong throw, which falls into the catch and shows the failure
					// dialog.
					if (jsonObject.has("err")) {
						int err = jsonObject.getInt("err");
						if (err == 0) {
							long id = jsonObject.getLong("id");
							boothJson.put("id", id);
							// Keeping the returned id lets a repeat submit on this screen update
							// the same booth when no booth was loaded.
							releasedBoothId = id;
						    // Caches the posted JSON, now including its id, under the single-booth
						    // key that updateMyMerchantsLocation reads.
						    saveMyMerchantsInfo(context, boothJson.toString());
							// A success dialog appears here only if categories already exist;
							// otherwise releaseCategory shows it after its own request succeeds.
							if (hasReleaseCategory) {
								AyDialog dialog = new AyDialog(context);
								dialog.show("温馨提示", "提交成功");
							} else {
								releaseCategory(id);
							}
						} else {
							AyDialog dialog = new AyDialog(context);
							dialog.show("温馨提示", "提交失败");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AyDialog dialog = new AyDialog(context);
					dialog.show("温馨提示", "提交失败");
				}
			}

			@Override
			public void onFailed(String result) {
				AyDialog dialog = new AyDialog(context);
				dialog.setListener(new AyDialog.AyDialogListener() {
					@Override
					public void afterClick() {
					}
				});
				dialog.show("温馨提示", "提交失败");
			}
		});
		uploadTask.execute();
	}

	/** 提交私有分类 **/
	final void releaseCategory(long id) {
		uploadTask = new UploadFilesAndMapTask(context, null, getCategoryPostMap(id));
		uploadTask.setCurrentUrl(DalratorConfSetting.CR_Release_the_Category);
		uploadTask.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
					if (jsonObject.has("err")) {
						int err = jsonObject.getInt("err");
						if (err == 0) {
							// Marks categories as present, so any later submit from this screen
							// does not post the category again.
							hasReleaseCategory = true;
							AyDialog dialog = new AyDialog(context);
							dialog.show("温馨提示", "提交成功");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String result) {
				AyDialog dialog = new AyDialog(context);
				dialog.setListener(new AyDialog.AyDialogListener() {
					@Override
					public void afterClick() {
						ActivityReference.release();
					}
				});
				dialog.show("温馨提示", "提交失败");
			}
		});
		uploadTask.execute();
	}

	/** 获取提交类目需要的Map。 */
	private Map getCategoryPostMap(long booth) {
		Map map = new HashMap();
		JSONObject json = new JSONObject();
		try {
			json.put("booth", booth);
			json.put("name", "私有分类");
			json.put("description", "description");
			json.put("metaKeywords", "metaKeywords");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonData = json.toString();
		AyLog.d("AuditTask", "提交的json-->" + jsonData);
		map.put("requestData", jsonData);
		return map;
	}

	/** 获取提交审核需要的Map。 */
	private Map getBoothPostMap() {
		Map map = new HashMap();
		boothJson = new JSONObject();
		try {
			boothJson.put("city", "");
			boothJson.put("lastname", "");
			boothJson.put("contactTelephone", contactTelephone);
			boothJson.put("label", label);
			boothJson.put("province", province);
			
			String keywords;
			if (cityKeyWord != null) {
				if (metaKeywords.equals("")) {
					keywords = "";
				} else {
					keywords = cityKeyWord + keyWordSpit + metaKeywords;						
				}
			} else {
				keywords = "";			
			}
			boothJson.put("metaKeywords", keywords);
			
			boothJson.put("description", description);
			boothJson.put("longitude", lon);
			boothJson.put("latitude", lat);
			boothJson.put("firstname", firstname);
			if (currentMerchants != null) {
				// Including the existing id makes this submit update the loaded booth. Without any
				// id, a new booth is released.
				boothJson.put("id", currentMerchants.getId());
			} else if (releasedBoothId != null) {
				boothJson.put("id", releasedBoothId);
			}
			boothJson.put("name", name);
			boothJson.put("streetAddress", streetAddress);
			// A fixed literal that differs from the one written by updateMyMerchantsLocation.
			boothJson.put("streetAddress2", "个人中心-安卓2.2.5");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonData = boothJson.toString();
		AyLog.d("AuditTask", "提交的json-->" + jsonData);
		map.put("requestData", jsonData);
		return map;
	}

	/**
	 * Snapshot of the form that checkCompleteBeforeSubmit copies in. cityKeyWord and metaKeywords
	 * are also set when a booth loads and by the area and kind pickers.
	 */
	String firstname, name, streetAddress, cityKeyWord, metaKeywords;
	String contactTelephone, label, province, description;
	/**
	 * Both default to 0. checkCompleteBeforeSubmit treats exactly 0,0 as no point chosen.
	 */
	double lon, lat;
	Merchants currentMerchants;
	/**
	 * A boxed Long, so that null means no booth has been released from this screen yet.
	 */
	Long releasedBoothId;
	/**
	 * The layout is inflated without a parent and added to hasSlideCurrentLayout with params, both
	 * from the base module, after showSlidelayout. Every view below is then looked up inside it by
	 * resource name.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceLookup.getResourceId("R.layout.mm_release_booth"), null);
		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, params);

		dalratorGridView = (DalratorGridView) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.mm_release_booth_imgs"));
		boothImgTitle = (TextView) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.mm_release_booth_img_title"));
		boothImgCount = (TextView) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.mm_release_booth_img_count"));

		boothNameTitle = (TextView) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.mm_release_booth_name"));
		boothName = (EditText) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.mm_release_booth_name_value"));

		boothPhoneTitle = (TextView) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.mm_release_booth_phone"));
		boothPhone = (EditText) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.mm_release_booth_phone_value"));

		boothContactTitle = (TextView) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.mm_release_booth_contact"));
		boothContact = (EditText) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.mm_release_booth_contact_value"));

		boothAreaTitle = (TextView) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.mm_release_booth_area"));
		boothArea = (TextView) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.mm_release_booth_area_value"));

		boothAddressTitle = (TextView) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.mm_release_booth_address"));
		boothAddress = (EditText) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.mm_release_booth_address_value"));
		
		boothPointTitle = (TextView) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.mm_release_booth_point"));
		boothPoint = (TextView) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.mm_release_booth_point_value"));

		desc = (EditText) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.mm_release_booth_desc"));
		pingzhongTitle = (TextView) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.mm_release_booth_pinzhong_title"));
		pingzhong = (TextView) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.mm_release_booth_pinzhong"));
		submit = (AyButton) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.mm_release_booth_post"));
	}

	/**
	 * Each picker sets currentAction and then starts its activity for result through the host
	 * activity. The context must be a FragmentActivity, or the cast throws ClassCastException.
	 */
	private void setPartViewFunction() {
		// 提交商家
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The double-click guard is checked before validation, so a rejected click neither
				// validates nor submits.
				boolean clickAble = AvoidDoubleClick.clickAble();
				if (clickAble) {
				    if(checkCompleteBeforeSubmit()){
				        releaseBooth();					
				    }
				}
			}
		});

		// 归属区域
		boothArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentAction = action_area;
				intent = new Intent();
				intent.setClass(context, Wlsj_ChooseCityActivity.class);
				((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_MM_choose_city);
			}
		});

		// 地图描点
		boothPoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentAction = action_point;
				intent = new Intent();				
				if(lat -1 == 0 || lon - 0 == 0){
					MMChooseLocationActivity.fromBeforeUi = null;
				} else {
					// The current point is handed to the location picker through its static
					// fromBeforeUi field; null is passed otherwise.
					MMChooseLocationActivity.fromBeforeUi = new LatLng(lat, lon);
				}
				
				intent.setClass(context, MMChooseLocationActivity.class);
				((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_MM_choose_location);
			}
		});
		
		// 经营品种
		pingzhong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentAction = action_pingzhong;
				intent = new Intent();
				intent.setClass(context, MMChooseKindActivity.class);
				((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_MM_choose_kind);
			}
		});
		
	}
	
    /**
     * 没选择或没填写，请选择或者录入，选择地图，输入商家信息，提交信息。(两种)
     * 电话，联系人，归属区域，地址，描点，分类:如实选择
     */
    final boolean checkCompleteBeforeSubmit() {
        boolean b = false;
        AyDialog dialog = new AyDialog(context);
        contactTelephone = boothPhone.getText().toString().trim();
        label = pingzhong.getText().toString().trim();
        province = boothArea.getText().toString().trim();
        description = desc.getText().toString().trim();
        firstname = boothContact.getText().toString().trim();
        name = boothName.getText().toString().trim();
        streetAddress = boothAddress.getText().toString().trim();

        if (name.equals("")) {
            dialog.show("温馨提示", "请输入商家名称");
        } else if (contactTelephone.equals("")) {
            dialog.show("温馨提示", "请输入联系电话");
        } else if (firstname.equals("")) {
            dialog.show("温馨提示", "请输入联系人");
        } else if (province.equals("")) {
            dialog.show("温馨提示", "请输入归属区域");
        } else if (streetAddress.equals("")) {
            dialog.show("温馨提示", "请输入联系地址");
        } else if (lat - 0 == 0 && lon - 0 == 0) {
            dialog.show("温馨提示", "请选择地图描点");
        } else if (label.equals("")) {
            dialog.show("温馨提示", "请选择经营品种");
        } else {
            b = true;
        }
        return b;
    }
	
	/**
	 * Label width is a quarter of the screen width passed through MousekeTools.getRightSize. One
	 * LayoutParams instance, right-aligned and vertically centered, is shared by all six titles.
	 */
	private void initUiViewValue() {
		int nameTitleW = (int) MousekeTools.getRightSize(SpotliveTabBarRootActivity.getScreenWidth() / 4, 0, 0);
		nameTitleP = new LinearLayout.LayoutParams(nameTitleW, LinearLayout.LayoutParams.WRAP_CONTENT);
		nameTitleP.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		boothImgTitle.setText("门店图片");
		boothImgCount.setText("(最多" + IMG_count + "张)");
		boothNameTitle.setText("商家名称：");
		boothPhoneTitle.setText("联系电话：");
		boothContactTitle.setText("联系人：");
		boothAreaTitle.setText("归属区域：");
		boothAddressTitle.setText("联系地址：");
		boothPointTitle.setText("地图描点：");

		boothNameTitle.setLayoutParams(nameTitleP);
		boothPhoneTitle.setLayoutParams(nameTitleP);
		boothContactTitle.setLayoutParams(nameTitleP);
		boothAreaTitle.setLayoutParams(nameTitleP);
		boothAddressTitle.setLayoutParams(nameTitleP);
		boothPointTitle.setLayoutParams(nameTitleP);

		boothName.setHint("请输入");
		boothPhone.setHint("请输入");
		boothContact.setHint("请输入");
		boothArea.setHint("请选择");
		boothAddress.setHint("请输入");
		boothPoint.setHint("点击选择");
		
		desc.setHint("请输入商家描述");
		pingzhongTitle.setText("经营品种（如实选择）");
		pingzhong.setHint("点击选择");
		submit.setText("提交");

		submit.setBackGroundResource(ResourceLookup.getResourceId("R.drawable.bg_aybutton_green"), ResourceLookup.getResourceId("R.drawable.bg_aybutton_green"), AppColors.buttonTextColor, AppColors.buttonTextColor);

		boothImgTitle.setTextSize(currentTxtSize);
		boothImgCount.setTextSize(currentTxtSize-2);
		boothNameTitle.setTextSize(currentTxtSize);
		boothPhoneTitle.setTextSize(currentTxtSize);
		boothContactTitle.setTextSize(currentTxtSize);
		boothAreaTitle.setTextSize(currentTxtSize);
		boothAddressTitle.setTextSize(currentTxtSize);
		boothPointTitle.setTextSize(currentTxtSize);
		
		boothName.setTextSize(currentTxtSize);
		boothPhone.setTextSize(currentTxtSize);
		boothContact.setTextSize(currentTxtSize);
		boothArea.setTextSize(currentTxtSize);
		boothAddress.setTextSize(currentTxtSize);
		boothPoint.setTextSize(currentTxtSize);
		
		desc.setTextSize(currentTxtSize);
		pingzhongTitle.setTextSize(currentTxtSize);
		pingzhong.setTextSize(currentTxtSize);
	}
	
	/**
	 * Local paths of cropped images, appended by sendCropImageMessage. The same list is shown by
	 * the adapter and turned into upload files by releaseBooth.
	 */
	List imagesUrl = new ArrayList();

    /**
     * 拍照或者从相册获取图片选择器
     */
    final void showActionSheet() {
        ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("Cancel")
                .setOtherButtonTitles(currentStr)
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0:
			Intent intent1 = new Intent();
			intent1.setClass(context, DalratorCamera.class);
			((FragmentActivity) context).startActivityForResult(intent1, DazibaoModule.RESULT_TAKE_PHOTO);
			break;
		case 1:
			Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((FragmentActivity) context).startActivityForResult(i, DazibaoModule.RESULT_LOAD_IMAGE);
			break;
		}
	}

	// ********************从Activity 获取拍照以及相册图片并编译*********1**********************/
	@Override
	public void sendInitImageMessage(String imgPath) {
		super.sendInitImageMessage(imgPath);
		AyLog.d("发布商家", imgPath);
		switch (currentAction) {
		case action_photo:
			editImage(imgPath);
			break;
		case action_area:
			// Both the area and the address are set to province followed by city; for example, "A"
			// and "B" give "AB". Missing keys add "". cityKeyWord changes only when a province is
			// present.
			JSONObject jsonObject1 = null;
			String province = "", city = "";
			try {
				jsonObject1 = new JSONObject(imgPath);
				if (jsonObject1.has("province")) {
					province = jsonObject1.getString("province");
					// 记录最新的省份名称
					cityKeyWord = province;
				}
				if (jsonObject1.has("city")) {
					city = jsonObject1.getString("city");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			boothArea.setText(province + city);
			boothAddress.setText(province + city);
			break;
		case action_point:
			// A missing key keeps the previous coordinate. If the string is not valid JSON, the
			// point text is not updated.
			JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(imgPath);
					if (jsonObject.has("lon")) {
						lon = jsonObject.getDouble("lon");
					}
					if (jsonObject.has("lat")) {
						lat = jsonObject.getDouble("lat");
					}
					boothPoint.setText(lat + "," + lon);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			break;
		case action_pingzhong:
			// Both strings come from the same array: ["pine","cedar"] gives the label "pine，cedar"
			// and metaKeywords "pine;cedar".
			pinzhongArrayStr = imgPath;
			label = getPinzhongStrWithSpit(lableSpit);
			metaKeywords = getPinzhongStrWithSpit(keyWordSpit);
			pingzhong.setText(label);
			break;
		}
	}
	
	/**
	 * Joins the array's items with spit between them. It returns "" when no kind has been picked
	 * or when the string is not a valid JSON array.
	 */
	private String getPinzhongStrWithSpit(String spit) {
		String result = "";
		try {
			if (pinzhongArrayStr == null) {
				return result;
			}
			JSONArray array = new JSONArray(pinzhongArrayStr);
			int length = array.length();
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < length; i++) {
				if (i == 0) {
					buffer.append(array.getString(i));
				} else {
					buffer.append( spit + array.getString(i));
				}
			}
			result = buffer.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return result;
	}
	
	// ********************从Activity 获取拍照以及相册图片并编译*********2**********************/
	/** Crop Image 获得图片并刷新图片列表 */
	@Override
	public void sendCropImageMessage(String imagePath) {
		super.sendCropImageMessage(imagePath);
		imagesUrl.add(imagePath);
		if (imageAdapter != null) {
			imageAdapter.setImageUrls(imagesUrl);
			imageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 编辑图片
	 * 
	 * @param imgpath
	 */
	private void editImage(String imgpath) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", imgpath);
		((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
	}

	/**
	 * Four columns with a transparent selector. The adapter's max count is the image limit.
	 */
	private void setGridViewFunction() {// 门店图片
		dalratorGridView.requestDisallowInterceptTouchEvent(false);
		dalratorGridView.setVerticalSpacing(space);
		dalratorGridView.setHorizontalSpacing(space);
		dalratorGridView.setPadding(space, space, space, space);
		dalratorGridView.setSelector(new ColorDrawable(0x00000000));
		imageAdapter = new MMChooseImgAdapter(context, space);
		imageAdapter.setColumn(4);
		imageAdapter.setImageUrls(imagesUrl);
		imageAdapter.setMaxCount(IMG_count);
		dalratorGridView.setAdapter(imageAdapter);
		dalratorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				// Only taps past the existing images, at a position below IMG_count, open the
				// action sheet. With IMG_count 1 and no images, position 0 opens it; once one
				// image is added, no position qualifies.
				if (position >= imagesUrl.size()) {
					if (position >= IMG_count) {
					} else {
						currentAction = action_photo;
						showActionSheet();
					}
				}
			}
		});
	}

	/**
	 * The single-booth key holds one booth's request JSON. It is separate from the "_all" key,
	 * which holds the raw list response.
	 */
	public static void saveMyMerchantsInfo(Context context, String jsonData) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("miaomu_merchants_info", jsonData);
	}

    public static String getMyMerchantsInfo(Context context) {
        PreferenceUtil.init(context);
        return PreferenceUtil.getString("miaomu_merchants_info", "");
    }

    /**
     * 苗木新增更新此商家的经纬度。
     */
    public static void updateMyMerchantsLocation(final Context context, final double longitude, final double latitude) {
        if (CurrentApp.currentAppIsMiaomu()) {
            boolean hasLogined = DalratorLoginAdapter.hasLogin();
            if (hasLogined) {
                // 先去缓存里面找商家信息，如果没有，请求网络
                String boothJson = MMReleaseMerchantsModule.getMyMerchantsInfo(context);
                if (boothJson == null || boothJson.equals("")) {
                    Task_Body_JsonEntity getAllBooth = new Task_Body_JsonEntity(context);
                    getAllBooth.setRequestUrl(DalratorConfSetting.CR_get_All_Booths, null);
                    getAllBooth.hideDialog(true);
                    getAllBooth.setResponseListener(new BaseTask.ResponseListener() {
                        @Override
                        public void onSuccess(String jsonData) {
                            JSONArray jsonArray = null;
                            JSONObject result = null;
                            Merchants merchants = null;
                            try {
                                jsonArray = new JSONArray(jsonData);
                                if (jsonArray.length() > 0) {
                                    result = jsonArray.optJSONObject(0);
                                    if (result.has("object")) {
                                        JSONObject obj = new JSONObject(result.getString("object"));
                                        merchants = Merchants.getMerchants(obj);
                                        if (merchants != null) {
                                            String name = merchants.getName();
                                            String description = merchants.getDescription();
                                            String metaKeywords = merchants.getMetaKeywords();
                                            // Same split as updateUiWithBooth: element 0 is the
                                            // area, and the rest become the label and the
                                            // semicolon-joined kinds.
                                            String[] split = metaKeywords.split(keyWordSpit);
                                            int length = split.length;
                                            String cityKeyWord = null;
                                            StringBuffer labelBuffer = new StringBuffer();
                                            StringBuffer mateBuffer = new StringBuffer();
                                            String keyWord = "";
                                            for (int i = 0; i < length; i++) {
                                                keyWord = split[i];
                                                if (i == 0) {
                                                    // 城市信息
                                                    cityKeyWord = keyWord;
                                                }
                                                if (i == 1) {
                                                    labelBuffer.append(keyWord);
                                                    mateBuffer.append(keyWord);
                                                } else if (i > 1) {
                                                    labelBuffer.append(lableSpit + keyWord);
                                                    mateBuffer.append(keyWordSpit + keyWord);
                                                }
                                            }
                                            metaKeywords = mateBuffer.toString();
                                            String label = labelBuffer.toString();
                                            if(TextUtils.isEmpty(label)){
                                                label = "";
                                            }
                                            String contactTelephone ="", firstname="", province="", streetAddress="";
                                            MerchantsAddress firstAddress = merchants.getFirstAddress();
                                            if(firstAddress != null){
                                                contactTelephone = firstAddress.contactTelephone;
                                                firstname = firstAddress.firstname;
                                                province = firstAddress.province;
                                                streetAddress = firstAddress.streetAddress;
                                            }
                                            JSONObject json = new JSONObject();
                                            try {
                                                json.put("city", "");
                                                json.put("lastname", "");
                                                json.put("contactTelephone", contactTelephone);
                                                json.put("label", label);
                                                json.put("province", province);
                                                if (cityKeyWord != null) {
                                                    if (metaKeywords.equals("")) {
                                                        metaKeywords = "";
                                                    } else {
                                                        metaKeywords = cityKeyWord + keyWordSpit + metaKeywords;
                                                    }
                                                } else {
                                                    metaKeywords = "";
                                                }
                                                json.put("metaKeywords", metaKeywords);
                                                json.put("description", description);
                                                json.put("longitude", longitude);
                                                json.put("latitude", latitude);
                                                json.put("firstname", firstname);
                                                // The fetched booth's id is always included, so this
                                                // post updates that booth.
                                                json.put("id", merchants.getId());
                                                json.put("name", name);
                                                json.put("streetAddress", streetAddress);
                                                json.put("streetAddress2", "启动-安卓2.2.5");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            String jsonData1 = json.toString();
                                            // Cached before the post, so later calls take the
                                            // cached path even if this post fails.
                                            saveMyMerchantsInfo(context, jsonData1);
                                            updateBooth(context, longitude, latitude, jsonData1);
                                        }
                                    }
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String result) {
                        }
                    });
                    getAllBooth.execute();
                } else {
                    updateBooth(context, longitude, latitude, boothJson);
                }
            }
        }

    }

    /**
     * 更新并保存商家经纬度信息
     * @param context
     * @param longitude
     * @param latitude
     * @param mtBoothJsonStr
     */
    static void updateBooth(final Context context, double longitude, double latitude, final String mtBoothJsonStr) {
        Map map = new HashMap();
        String jsonData = null;
        try {
            JSONObject mtBoothJson = new JSONObject(mtBoothJsonStr);
            mtBoothJson.put("longitude", longitude);
            mtBoothJson.put("latitude", latitude);
            jsonData = mtBoothJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("requestData", jsonData);
        UploadFilesAndMapTask uploadTask = new UploadFilesAndMapTask(context, null, map);
        uploadTask.setCurrentUrl(DalratorConfSetting.CR_Release_the_Booth);
        uploadTask.hideDialog(true);
        uploadTask.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String result) {
                saveMyMerchantsInfo(context, mtBoothJsonStr);
            }

            @Override
            public void onFailed(String result) {
            }
        });
        uploadTask.execute();
    }

}
