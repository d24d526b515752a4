/*
 * Shows a form for submitting a merchant booth and posts it to the server: name, contact, city,
 * consumption level, service area, type, address, map point, description and one picture. On start
 * it fills the form from a booth list cached in preferences, then refreshes that cache from the
 * server. The first booth in that list becomes currentBooth, and whether it exists decides between
 * creating and updating. Choices made in other activities come back through sendInitImageMessage
 * and sendCropImageMessage, routed by the currentAction set when the user tapped a field.
 * Submitting sends the booth request and, for an existing booth that has a picture, a separate
 * picture request; completion is reported only when both steps have counted in.
 */
package com.dalrator.sdk.ui.module.sape;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.handler.GpsLocation;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.thread.UploadRunnable;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsPricing;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.stage.choose.SingleListCheckboxActivity;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseKindActivity;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseLocationActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the picture-source and city action sheets; the other pickers report
 * back through the module's message callbacks.
 */
public class SapeReleaseBoothModule extends SpotliveModule implements ActionSheet.ActionSheetListener {
	
	public SapeReleaseBoothModule(Context context) {
		super(context);
	}
	
	/**
	 * Codes stored in currentAction so that the shared result callbacks know which field the user
	 * last opened; action_photo is also the starting value.
	 */
	private static final int action_photo = 1;
	private static final int action_area = 2;
	private static final int action_point = 3;
	private static final int action_type = 4;
	private static final int action_city = 5;
	private static final int action_dangci = 6;
	
	private String booth_service_type_key = "BOOTH_SERVICE_TYPE";//经营类型
	private String booth_level_key = "BOOTH_CONSUMPTION_LEVEL";//消费档次
	public static String booth_service_area_key = "BOOTH_SERVICE_SCOPE";	//服务范围
	
	EditText booth_name;
	EditText booth_phone;
	EditText booth_contact;
	EditText booth_dangci;
	EditText booth_address;
	EditText booth_city;
	EditText booth_service_area;

	EditText booth_type;
	EditText booth_map_point;
	
	EditText booth_desc;
	private AyButton submit;
	/**
	 * Set by each field's click handler before it launches a picker, then read by
	 * onOtherButtonClick and sendInitImageMessage, so a result is routed by the most recent tap.
	 */
	int currentAction = action_photo;
	Intent intent;
	/**
	 * Local path of the cropped picture, set in sendCropImageMessage. While it is null, no file is
	 * attached to the booth request and no picture-modify request is sent.
	 */
	private String uploadImageUrl;
	/**
	 * First booth from the cached or fetched list; null means a submit creates a new booth, as
	 * releaseNewBooth reports.
	 */
	Merchants currentBooth;
	MapLocationManager locationManager;
	/**
	 * Request body reused across submits: getBoothPostMap creates it on first use, and after a
	 * successful create it keeps the returned id, so a later submit carries that id.
	 */
	JSONObject boothJson;
	/**
	 * lat and lon both at 0 mean that no position is set. They are filled from the saved booth,
	 * the map picker, the one-shot location fix, or the last known location at submit time.
	 */
	double lat = 0; 
	double lon = 0;
	String city = "";
	String province = "";
	String district = "";
	
	private SpotliveImageView boothImg;
	
	/**
	 * Placeholder image shown in the picture slot until a photo is chosen.
	 */
	private int addResId = A.Y("R.drawable.add_image");
	
	@Override
	public void updateList() {
		
	}
	
	
	/**
	 * Stores the raw server response under the key that getBoothInfo reads and clearSapeBoothsInfo
	 * empties.
	 */
	final void saveBoothInfo(Context ct, String str) {
		PreferenceUtil.init(ct);
		PreferenceUtil.commitString("sape_merchants_info_all", str);
	}
	
	
	/**
	 * Falls back to a two-city list when the configured list is null; onOtherButtonClick indexes
	 * this same array, so both calls must return the same order.
	 */
	final String[] getCityArray() {
		return DalratorConfSetting.OneLevelCityData_1 != null ? DalratorConfSetting.OneLevelCityData_1
				: new String[] { "武汉市", "北京市" };
	}
	
	/**
	 * Checks the fields in a fixed order and shows a prompt for the first missing one only,
	 * returning true when every check passes. The map point counts as missing only when lat and
	 * lon are both exactly 0. Because getCityInfo may fill them from a location fix, this check
	 * can pass without a point being chosen.
	 */
	final boolean checkCompleteBeforeSubmit() {
		boolean complete = false;
		String phone = booth_phone.getText().toString().trim();
		String type = booth_type.getText().toString().trim();
		String city = booth_city.getText().toString().trim();
		String serviceArea = booth_service_area.getText().toString().trim();
		String dangci = booth_dangci.getText().toString().trim();
		String contact = booth_contact.getText().toString().trim();
		String name = booth_name.getText().toString().trim();
		String street = booth_address.getText().toString().trim();
		String desc = booth_desc.getText().toString().trim();
		
		if(name.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入商家名称");
		} else if(phone.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入联系电话");
		} else if(contact.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入联系人");
		} else if(city.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入归属城市");
		} else if(dangci.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择消费档次");
		} else if(serviceArea.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择服务范围");
		} else if(type.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择经营类型");
		} else if(street.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入联系地址");
		} else if((lat-0) == 0 && (lon-0) == 0) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择地图描点");
		} else if(desc.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入商家描述");
		} else {
			complete = true;
		}
		
		return complete;
	}
	
	/**
	 * Hands the raw photo path to the crop screen; the cropped file's path comes back through
	 * sendCropImageMessage.
	 */
	private void editImage(final String imgUrl) {
		Intent intent = new Intent(context,
				CropImageActivity.class);
		intent.putExtra("before_crop_image",
				imgUrl);
		((FragmentActivity) context)
				.startActivityForResult(
						intent,
						DazibaoModule.RESULT_CropImage);
	}
	
	/**
	 * Counts the two steps of a submit: the booth request and the picture step. The submit handler
	 * resets it to 0, each step adds one, and the step that brings it to 2 shows the outcome.
	 * Example: for a new booth with a picture, modifyMerchantsPicture adds 1 at once because there
	 * is no booth to modify; the booth request's success adds the second, and the completion
	 * message appears.
	 */
	int count_ReleaseBooth_Add_ModifyPic = 0;
	
	/**
	 * Sends the picture as a modify request only when a picture was chosen and the existing booth
	 * already has an image. In every other case it counts its step as done at once, because
	 * releaseBooth attached the file itself or there is nothing to send.
	 */
	final void modifyMerchantsPicture() {
		if(uploadImageUrl != null && currentBooth != null) {
			MerchantsImage first_img =  currentBooth.getFirstImg();
			if(first_img == null) {
				count_ReleaseBooth_Add_ModifyPic ++;
			} else {
				
				UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
						UploadFile.getUploadFiles(getImageUrls()),
						getModifyPicPostMap(first_img));
				
				task.setTag(taskTag);
				task.setCurrentUrl(DalratorConfSetting.CR_Modify_Booth_Pic);
				
				task.setResponseListener(new BaseTask.ResponseListener() {
					
					@Override
					public void onSuccess(String result) {
						count_ReleaseBooth_Add_ModifyPic ++;
						// Reaching 2 here means the booth step has already counted in; the counter
						// is reset and the local crop file is removed.
						if(count_ReleaseBooth_Add_ModifyPic == 2) {
							
							count_ReleaseBooth_Add_ModifyPic = 0;
							deleteImgCache();
							
							AyDialog.showSimpleMsgOnlyOk(context, "提交完成");
						}
					}
					
					@Override
					public void onFailed(String result) {
						// A failure still counts, so the failure message appears once the booth
						// step has also counted; the counter keeps its value until the next submit
						// resets it.
						count_ReleaseBooth_Add_ModifyPic ++;
						if(count_ReleaseBooth_Add_ModifyPic == 2) {
							AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
						}
					}
				});
				
				task.executeFirst();
			}
		} else {
			count_ReleaseBooth_Add_ModifyPic ++;
		}
	}
	
	/**
	 * Filled asynchronously by syncAppointmentProduct; while it is null, releaseProduct does
	 * nothing.
	 */
	MerchantsProduct appointmentProduct;
	/**
	 * Posts a product bound to the new booth id, with the body from getPostMap and no progress
	 * dialog. The listener keeps its own retries counter, so only the first failure reposts the
	 * same runnable and later failures are dropped.
	 */
	final void releaseProduct(final String booth_id) {
		if(appointmentProduct != null) {
			final UploadRunnable runnable = new UploadRunnable(context, DalratorConfSetting.CR_Release_the_product, null,
					getPostMap(booth_id));
			runnable.hideDialog(true);
			runnable.setResponseListener(new BaseTask.ResponseListener() {
				int retries;

				@Override
				public void onSuccess(String result) {
					
				}

				@Override
				public void onFailed(String result) {
					// retry the same upload, once
					if (retries++ == 0)
						ThreadEngine.getTe().postRunnable(runnable);
				}
			});
			ThreadEngine.getTe().postRunnable(runnable);
		}
	}
	
	
	final void releaseBooth() {
		List files = null;
		// Files are attached when a new booth is created or the booth has no image yet. Otherwise
		// the picture goes through the separate modify request in modifyMerchantsPicture.
		if(currentBooth == null || currentBooth.getFirstImg() == null) {
			files = UploadFile.getUploadFiles(getImageUrls());
		}
		
		// The body comes from getBoothPostMap, which includes the booth id when updating; files
		// stays null when the picture goes through the modify request instead.
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, files, getBoothPostMap());
		
		task.setTag(taskTag);
		task.setCurrentUrl(DalratorConfSetting.CR_Release_the_Booth);
		
		task.setResponseListener(new BaseTask.ResponseListener() {
			
			@Override
			public void onSuccess(String result) {
				// Counts before parsing, so any successful response, even one with a non-zero err,
				// fills the booth step; the completion message still needs err 0 and a count of 2.
				count_ReleaseBooth_Add_ModifyPic ++;
				try {
					JSONObject object = new JSONObject(result);
					if (object.has("err")) {
						int err = object.getInt("err");
						if (err == 0) {
							
							
							long id = object.getLong("id");
							// Releases the product only on the first successful create. boothJson
							// has no id until the next line stores it, so a repeat submit in the
							// same session does not release a second product.
							if (releaseNewBooth() && !boothJson.has("id")) {
								releaseProduct(String.valueOf(id));
							}
							boothJson.put("id", id);
							
							if(count_ReleaseBooth_Add_ModifyPic == 2) {
								
								count_ReleaseBooth_Add_ModifyPic = 0;
								deleteImgCache();
								
								AyDialog.showSimpleMsgOnlyOk(context, "提交完成");
							}
						}
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailed(String result) {
				// A failure does not advance the counter, so the picture step finishing later
				// leaves it below 2 and shows no second message.
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
		
		task.executeFirst();
	}
	
	
	private void setPartViewFunction() {
		
		booth_city.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentAction = action_city;
				showActionSheet(getCityArray());
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops taps that come too quickly after the previous one, and stops when the
				// login check reports that the user must log in first.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				boolean login = LoginUiActivity.needLoginFromLoginActivity(context);
				if (login) {
					return;
				}
				
				if(checkCompleteBeforeSubmit()) {
					// Resets the counter before both steps so that each adds exactly one.
					// modifyMerchantsPicture may count synchronously before the booth response
					// arrives.
					count_ReleaseBooth_Add_ModifyPic = 0;
					releaseBooth();
					modifyMerchantsPicture();
				} 
			}
		});
		
		
		booth_service_area.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentAction = action_area;
				
				// Passes the current text so the chooser can preselect it, with single choice
				// turned off; the result comes back as a JSON array in sendInitImageMessage.
				intent = new Intent();
				String serviceArea = booth_service_area.getText().toString();
				intent.putExtra("Sape_service_citys", serviceArea);
				intent.putExtra("danxuan_tag", false);
				intent.setClass(context, MMChooseKindActivity.class);
				((FragmentActivity) context)
						.startActivityForResult(
								intent,
								DazibaoModule.RESULT_MM_choose_kind);
			}
		});
		
		booth_map_point.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentAction = action_point;
				intent = new Intent();
				// Hands the current point to the picker through a static field, or null so the
				// picker starts without one.
				if(lat-1 != 0 && lon-0 !=0) {
					MMChooseLocationActivity.fromBeforeUi = new LatLng(lat, lon);
				} else {
					MMChooseLocationActivity.fromBeforeUi = null;
				}
				
				intent.setClass(context, MMChooseLocationActivity.class);
				((FragmentActivity) context)
				.startActivityForResult(
						intent,
						DazibaoModule.RESULT_MM_choose_location);
			}
		});
		
		booth_type.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentAction = action_type;
				// Uses the same request code as the service-area and level pickers; only
				// currentAction tells their results apart.
				intent = new Intent();
				String text = booth_type.getText().toString();
				intent.putExtra("MM_pingzhong", text);
				intent.setClass(context, MMChooseKindActivity.class);
				((FragmentActivity) context)
				.startActivityForResult(
						intent,
						DazibaoModule.RESULT_MM_choose_kind);
			}
		});
		
		booth_dangci.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentAction = action_dangci;
				// Opens a single-list chooser under the shared request code; its result is handled
				// by the action_dangci branch of sendInitImageMessage.
				intent = new Intent();
				String text = booth_dangci.getText().toString();
				intent.putExtra("singlelist_checkbox", text);
				intent.setClass(context, SingleListCheckboxActivity.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_MM_choose_kind);
			}
		});
	}
	
	
	
	/**
	 * Reads appointmentProductId from the item's option7 JSON. Returns null when the item is null,
	 * option7 is not JSON, the key is missing or parsing fails.
	 */
	private String getAppointmentProductIdFromOption7(Item item) {
		
		String appointmentProductId = null;
		if(item != null) {
			String option7 = item.getOption7();
			AyLog.d("appointmentProductId", option7);
			if(!MousekeTools.isJsonString(option7)) {
				return appointmentProductId;
			}
			
			try {
				JSONObject obj = new JSONObject(option7);
				if(obj.has("appointmentProductId")) {
					appointmentProductId = obj.getString("appointmentProductId");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return appointmentProductId;
	}
	
	
	/**
	 * Deletes the local cropped file after a completed submit; the uploadImageUrl field itself is
	 * left unchanged.
	 */
	final void deleteImgCache() {
		if(uploadImageUrl != null){
			File file = new File(uploadImageUrl);
			MousekeTools.deleteFile(file);
		}
	}
	
	@Override
	public void setAndStart(AyTransaction androidScreenFunction) {
		item = MousekeTools
				.getItemWithTransaction(androidScreenFunction);
		if (item != null) {
			setTitle(item.getTitle());
			
			String appointmentProductId = getAppointmentProductIdFromOption7(item);
			if(appointmentProductId != null) {
				syncAppointmentProduct(appointmentProductId);
			}
		}
		
		setTitle("提交商家信息");
		DalratorLoginAdapter.tagEditUserInfo();
		initMainLayout();
		if (DalratorLoginAdapter.needLogin(androidScreenFunction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			showUiByUserInfo();
		}
		getCityInfo();
	}

	
	/**
	 * Fills the form from the first address and from the properties keyed by code. Each property
	 * is a JSON string whose value field holds the text, the same shape getRegistryObj sends.
	 * Coordinates that fail to parse leave lat and lon unchanged, and the point field then shows
	 * whatever they hold. A parse failure on one property silently skips those after it, in the
	 * order area, type, level.
	 */
	final void updateUiWithBooth(Merchants booth) {
		if(booth != null) {
			booth_name.setText(booth.getName());
			booth_desc.setText(booth.getDescription());
			MerchantsAddress addr = booth.getFirstAddress();
			
			if(addr != null) {
				booth_phone.setText(addr.contactTelephone);
				booth_contact.setText(addr.firstname);
				booth_city.setText(addr.city);
				booth_address.setText(addr.streetAddress);
				try {
					lat = Double.parseDouble(addr.latitude);
					lon = Double.parseDouble(addr.longitude);
				} catch (Exception e) {
				}
				String point = lat + "," + lon;
				booth_map_point.setText(point);
			}
			
			try {
				JSONObject obj = booth.getPropertiesByCode();
				if(obj.has(booth_service_area_key)) {
					JSONObject obj3 = new JSONObject(obj.getString(booth_service_area_key));
					if(obj3.has("value")) {
						booth_service_area.setText(obj3.getString("value"));
					}
				}
				
				if(obj.has(booth_service_type_key)) {
					JSONObject obj2 = new JSONObject(obj.getString(booth_service_type_key));
					if(obj2.has("value")) {
						booth_type.setText(obj2.getString("value"));
					}
				}
				
				if(obj.has(booth_level_key)) {
					JSONObject obj1 = new JSONObject(obj.getString(booth_level_key));
					if(obj1.has("value")) {
						booth_dangci.setText(obj1.getString("value"));
					}
				}
			} catch (Exception e) {
			}
			
		}
	}
	
	/**
	 * Shows the first image's thumbnail in the picture slot; the placeholder stays when the booth
	 * is null.
	 */
	final void updateBoothImg(Merchants lastBooth) {
		if(lastBooth != null) {
			MerchantsImage first_img =  lastBooth.getFirstImg();
			MerchantsImage.showPimgthumb(first_img, boothImg);
		}
	}
	
	/**
	 * Reads the cached list. An empty cache, such as after clearSapeBoothsInfo, fails to parse as
	 * a JSON array and gives null, as do an empty array and a first entry without object.
	 */
	private Merchants getBoothInfo(Context context) {
		PreferenceUtil.init(context);
		String allBooth = PreferenceUtil
				.getString("sape_merchants_info_all", "");
		
		JSONArray array = null;
		try {
			array = new JSONArray(allBooth);
			if (array.length() > 0) {
				JSONObject object = array.getJSONObject(0);
				if (object.has("object")) {
					return Merchants.getMerchants(new JSONObject(object.getString("object")));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns true when a cached booth was found and shown; showUiByUserInfo uses this to decide
	 * whether the refresh shows a dialog.
	 */
	private boolean getBoothInfoAndInit() {
		currentBooth = getBoothInfo(context);
		if(currentBooth != null) {
			updateBoothImg(currentBooth);
			updateUiWithBooth(currentBooth);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Requests a single position fix. city, province and district are overwritten on a successful
	 * fix and later read by getPostMap; a failed fix leaves them as they were.
	 */
	private void getCityInfo() {
		locationManager = new MapLocationManager(context);
		locationManager.startAndRunOneTime(new MapLocationManager.PositioningListener() {
			
			@Override
			public void onPositionSuccess(AMapLocation location) {
				if (location != null) {
					city = location.getCity();
					province = location.getProvince();
					// These values fill lat and lon only while no position is set yet, so a booth
					// loaded from preferences or a point chosen on the map is kept.
					if (lat - 0 == 0 && lon - 0 == 0) {
						lat = location.getLatitude();
						lon = location.getLongitude();
					}
					district = location.getDistrict();
				}
			}
			
			@Override
			public void onPositionFailed() {
				
			}
		});
	}
	
	
	/**
	 * Wraps the three picker texts as properties with sortOrder 1 to 3, under the keys that
	 * updateUiWithBooth reads back.
	 */
	private JSONObject getRegistryObj(String serviceArea, String serviceType, String level) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("discardForgotten", 0);
			JSONObject properties = new JSONObject();
			
			JSONObject area = new JSONObject();
			area.put("sortOrder", 1);
			area.put("value", serviceArea);
			properties.put(booth_service_area_key, area);
			
			JSONObject type = new JSONObject();
			type.put("sortOrder", 2);
			type.put("value", serviceType);
			properties.put(booth_service_type_key, type);
			
			JSONObject levelJ = new JSONObject();
			levelJ.put("sortOrder", 3);
			levelJ.put("value", level);
			properties.put(booth_level_key, levelJ);
			
			jsonObject.put("properties", properties);
		} catch (JSONException e) {
		}
		return jsonObject;
	}
	
	/**
	 * Builds the product release body from appointmentProduct, the booth id and this form's
	 * position. It needs appointmentProduct to be non-null, which releaseProduct checks before
	 * calling it.
	 */
	private Map getPostMap(String booth_sid) {
		Map map = new HashMap();

		double shippingPrice = 0;
		double weight = 0;
		double minPrice = 0;
		double maxPrice = 0;
		String promotablCondition = "";
		
		String description;
		
		JSONObject initZhaoxianMap = new JSONObject();
		try {
			JSONObject categoryId = new JSONObject();
			String boothName = booth_name.getText().toString().trim();
			// The category name comes from the saved booth when one exists; otherwise it comes
			// from the name typed in the form.
			categoryId.put("name", currentBooth != null ? currentBooth.getName():boothName);
			categoryId.put("boundBoothId", booth_sid);
			initZhaoxianMap.put("categoryId", categoryId);
			initZhaoxianMap.put("name", appointmentProduct.getName());
			initZhaoxianMap.put("quantity", 9999);
			// The start date is in Unix seconds, not milliseconds.
			initZhaoxianMap.put("startDate", System.currentTimeMillis()/1000L);
			initZhaoxianMap.put("quantityUnit", "");
			initZhaoxianMap.put("brand", "");
			initZhaoxianMap.put("price",MousekeTools.getShowDouble(appointmentProduct.getSellPrice()));

			weight = appointmentProduct.getWeight();
			shippingPrice = appointmentProduct.getShippingPrice();
			MerchantsPricing pricing = appointmentProduct.getPricing();
			if(pricing != null) {
				minPrice = pricing.minimumPrice;
				maxPrice = pricing.maximumPrice;
			} 
			
			description = appointmentProduct.getDescription();
			if(description == null || description.equals("")) {
				description = "description";
			}
			
			// An eDelivery of exactly 1 gives no; any other value gives yes.
			promotablCondition = appointmentProduct.geteDelivery() -1 == 0?"no":"yes";
			int sortPriority = appointmentProduct.getPriority();
			int spotlayout = appointmentProduct.getSpotLayout();
			// A spot layout of 74 replaces the product's own priority with 999999.
			if (spotlayout == 74) {
				sortPriority = 999999;
			}
			initZhaoxianMap.put("spotLayout", spotlayout);
			initZhaoxianMap.put("sku", "");
			initZhaoxianMap.put("priority", sortPriority);
			initZhaoxianMap.put("eDelivery", promotablCondition);
			initZhaoxianMap.put("endDate", "");
			initZhaoxianMap.put("description", description);
			
			initZhaoxianMap.put("weight", weight);
			initZhaoxianMap.put("shipping", shippingPrice);
			initZhaoxianMap.put("minPrice", minPrice);
			initZhaoxianMap.put("maxPrice", maxPrice);
			initZhaoxianMap.put("metaDescription", "");
			
			initZhaoxianMap.put("latitude", lat);
			initZhaoxianMap.put("longitude", lon);
			initZhaoxianMap.put("fromChinaMap", "no");
			
			// Missing or empty location names get fixed defaults. These assignments also overwrite
			// the fields, so later requests keep the defaults until a new fix arrives.
			if (city == null) {
				city = "北京市";
			} else {
				if (city.equals("")) {
					city = "北京市";
				}
			}
			if (district == null) {
				district = "朝阳区";
			} else {
				if (district.equals("")) {
					district = "朝阳区";
				}
			}
			if (province == null) {
				province = "北京市";
			} else {
				if (province.equals("")) {
					province = "北京市";
				}
			}
			initZhaoxianMap.put("city",city);
			initZhaoxianMap.put("region", province);
			initZhaoxianMap.put("country", "中国");
			initZhaoxianMap.put("metaKeywords", "");
			initZhaoxianMap.put("shortDescription", appointmentProduct.getShortDescription());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String requestDataStr = initZhaoxianMap.toString();
		map.put("requestData", requestDataStr);

		return map;
	}
	/**
	 * Builds the booth create or update body from the form into the shared boothJson and wraps it
	 * as requestData.
	 */
	private Map getBoothPostMap() {
		Map map = new HashMap();
		if(boothJson == null) {
			boothJson = new JSONObject();
		} 
		
		try {
			String boothName = booth_name.getText().toString();
			
			int priority = MousekeTools.getCustomPriority();
			String lab = "label";
			
			// An existing booth keeps its own label and priority. A new booth gets the custom
			// priority from MousekeTools and the placeholder label, which also replaces an empty
			// stored label.
			if(currentBooth != null) {
				lab = currentBooth.getLable();
				if(lab.equals("")) {
					lab = "label";
				}
				priority = currentBooth.getPriority();
			}
			boothJson.put("priority", priority);
			
			String c = booth_city.getText().toString().trim();
			boothJson.put("city", c);
			boothJson.put("lastname", "");
			boothJson.put("contactTelephone", booth_phone.getText().toString());
			boothJson.put("label", lab);
			boothJson.put("province", "");
			
			String description = booth_desc.getText().toString();
			boothJson.put("description", description);
			// fall back to the last known position when no point was chosen
			if (lon-0 == 0 && lat-0 == 0) {
				GpsLocation location = SpotLiveEngine.instance.readLastKnownLocation();
				try {
					lon = Double.parseDouble(location.getLongitude());
					lat = Double.parseDouble(location.getLatitude());
				} catch (Exception e) {
				}
			}
			boothJson.put("metaKeywords", booth_type.getText().toString());
			boothJson.put("longitude", lon);
			boothJson.put("latitude", lat);
			boothJson.put("firstname", booth_contact.getText().toString());
			// The id marks the request as an update. For a new booth, any id that releaseBooth's
			// success handler stored stays in the reused boothJson.
			if(currentBooth != null){
				boothJson.put("id", currentBooth.getId());
			}
			boothJson.put("name", boothName);
			boothJson.put("streetAddress", booth_address.getText().toString());
			boothJson.put("streetAddress2", "个人中心-安卓3.0.6");
			
			JSONObject registryObj = getRegistryObj(booth_service_area.getText().toString(), booth_type.getText().toString(), booth_dangci.getText().toString());
			boothJson.put("registry", registryObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestDataStr = boothJson.toString();
		AyLog.d("AuditTask", "提交的json-->" + requestDataStr);
		map.put("requestData", requestDataStr);

		return map;
	}
	
	/**
	 * Identifies the existing image by its id, sent as sid, along with the booth name and sort
	 * order 0; the file itself travels in the task's upload list.
	 */
	private Map getModifyPicPostMap(MerchantsImage merchantsImage) {
		Map map = new HashMap();

		JSONObject json = new JSONObject();

		try {
			json.put("sid", merchantsImage.id);
			json.put("name", currentBooth.getName());
			json.put("sortOrder", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String requestDataStr = json.toString();
		AyLog.d("AuditTask", "提交的json-->" + requestDataStr);
		map.put("requestData", requestDataStr);

		return map;
	}
	
	/**
	 * Copies the classification list into a String array, or returns null when the list is null.
	 */
	private String[] getDangciArray() {
		String[] dangciData = null;
		if (MM_Kind.ChuchengClassifyData != null) {
			int size = MM_Kind.ChuchengClassifyData.size();
			dangciData = new String[size];
			for (int i = 0; i < size; i++) {
				dangciData[i] = (String) MM_Kind.ChuchengClassifyData.get(i);
			}
		}
		return dangciData;
	}
	
	/**
	 * With a cached booth already on screen, the refresh runs without a progress dialog; otherwise
	 * the dialog shows while the first fetch runs.
	 */
	final void showUiByUserInfo() {
		if(getBoothInfoAndInit()) {
			getAllBooth(true);
		} else {
			getAllBooth(false);
		}
	}
	

	private void getAllBooth(boolean hideDialog) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		
		task.setRequestUrl(DalratorConfSetting.CR_get_All_Booths, null);
		task.hideDialog(hideDialog);
		
		task.setResponseListener(new BaseTask.ResponseListener() {
			
			@Override
			public void onSuccess(String result) {
				// Saves the raw result before parsing, so the cache is updated even when the form
				// cannot be filled from it.
				saveBoothInfo(context, result);
				JSONArray array;
				try {
					array = new JSONArray(result);
					if (array.length() > 0) {
						JSONObject object = array.optJSONObject(0);
						if (object.has("object")) {
							Merchants merchants = Merchants.getMerchants(new JSONObject(object.getString("object")));
							currentBooth = merchants ;
							if(currentBooth != null) {
								updateBoothImg(currentBooth);
								updateUiWithBooth(currentBooth);
							}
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
		task.executeFirst(taskTag);
	}
	

	
	final boolean releaseNewBooth() {
		return (currentBooth == null);
	}
	
	/**
	 * The order matters: the views have to be found before setPartViewFunction attaches listeners
	 * to them.
	 */
	private void initMainLayout() {
		ScrollView main = (ScrollView) View.inflate(context,
				A.Y("R.layout.sape_release_booth"), null);
		currentLayout.addView(main, params);
		
		initBoothBaseInfo(main);
		
		initBoothImage(main);
		
		initSubmitBtn(main);
		
		setPartViewFunction();
	}
	
	private void initSubmitBtn(ScrollView main) {
		submit = (AyButton) findViewById(main,
				A.Y("R.id.sape_release_booth_submit"));
		submit.setSpecialBtnByTitleLayoutColor(context, Color.rgb(60, 102, 146),
				Palette.chosenRowFill, Palette.white);
		submit.setText("提\t\t交");
	}

	private void initBoothImage(ScrollView main) {
		boothImg = (SpotliveImageView) findViewById(main,
				A.Y("R.id.sape_release_booth_img"));
		boothImg.setImageResource(addResId);
		boothImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		boothImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentAction = action_photo;
				showActionSheet(DalratorConfSetting.getPicture_Way);
			}
		});
		
	}

	private void initBoothBaseInfo(ScrollView main) {
		booth_name = (EditText) findViewById(main,A.Y("R.id.sape_release_booth_name"));
		booth_phone = (EditText) findViewById(main,A.Y("R.id.sape_release_booth_phone"));
		booth_contact = (EditText) findViewById(main,A.Y("R.id.sape_release_booth_contact"));
		booth_dangci = (EditText) findViewById(main,A.Y("R.id.sape_release_booth_dangci"));
		booth_address = (EditText) findViewById(main,A.Y("R.id.sape_release_booth_address"));
		booth_city = (EditText) findViewById(main,A.Y("R.id.sape_release_booth_city"));
		booth_service_area = (EditText) findViewById(main,A.Y("R.id.sape_release_booth_service_area"));
		booth_type = (EditText) findViewById(main,A.Y("R.id.sape_release_booth_type"));
		booth_map_point = (EditText) findViewById(main,A.Y("R.id.sape_release_booth_map"));
		
		booth_desc = (EditText) findViewById(main,A.Y("R.id.sape_release_booth_desc"));
	}
	
	/**
	 * Returns without showing anything for a null array; a selection arrives in onOtherButtonClick
	 * as an index into the same array.
	 */
	final void showActionSheet(String[] dataArray) {
		if (dataArray == null) {
			return;
		}
		ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel")
				.setOtherButtonTitles(dataArray)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}
	
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
	}

	/**
	 * On the picture sheet, index 0 opens the in-app camera and index 1 the gallery picker, and
	 * both end in sendInitImageMessage under action_photo. On the city sheet, the index is looked
	 * up again in getCityArray.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (currentAction) {
		case action_photo:
			switch (index) {
			case 0:
				Intent photo = new Intent();
				photo.setClass(context, DalratorCamera.class);
				((FragmentActivity) context).startActivityForResult(
						photo, DazibaoModule.RESULT_TAKE_PHOTO);
				break;
			case 1:
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context)
						.startActivityForResult(
								intent,
								DazibaoModule.RESULT_LOAD_IMAGE);
				break;
			}
			break;
		case action_city:
			booth_city.setText(getCityArray()[index]);
			break;
		case action_dangci:
			booth_dangci.setText(getDangciArray()[index]);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns a list with zero or one path, which UploadFile turns into the files to upload.
	 */
	private List getImageUrls() {

		List intArray = new ArrayList();
		if(uploadImageUrl != null) {
			intArray.add(uploadImageUrl);
		}

		return intArray;
	}


	/**
	 * Keeps the cropped path for upload and shows the cropped bitmap in place of the placeholder.
	 */
	@Override
	public void sendCropImageMessage(String data) {
		super.sendCropImageMessage(data);
		this.uploadImageUrl = data;
		
		Bitmap bitmap = WebImageCache.readBitMap(data);
		boothImg.setImageBitmap(bitmap);
	}


	/**
	 * Routes a picker result by currentAction. A photo path goes on to cropping; area, type and
	 * level arrive as JSON arrays joined with semicolons; a point arrives as a JSON object with
	 * lat and lon.
	 */
	@Override
	public void sendInitImageMessage(String data) {
		super.sendInitImageMessage(data);
		switch (currentAction) {

		case action_photo:
			editImage(data);
			break;
		case action_area:
			
			try {
				// Example: ["A","B"] builds "A;B;", and dropping the last character gives "A;B".
				// An empty array leaves an empty string, so the substring is skipped.
				JSONArray array = new JSONArray(data);
				
				StringBuilder array_String = new StringBuilder();
				
				int length = array.length();
				
				for(int i = 0; i < length; i ++) {
					array_String.append(array.get(i));
					array_String.append(";");
				}
				
				String array_area = array_String.toString();
				
				// drop the trailing separator
				int end = -1;
				if((end = array_area.length()) > 0) {
					array_area = array_area.substring(0, end-1);
				}
				
				booth_service_area.setText(array_area);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		case action_point:
			// A missing key keeps the previous coordinate, and the point text is rebuilt from
			// both.
			try {
				JSONObject obj = new JSONObject(data);
				if (obj.has("lon")) {
					lon = obj.getDouble("lon");
				}
				if (obj.has("lat")) {
					lat = obj.getDouble("lat");
				}
				String point = lat + "," + lon;
				booth_map_point.setText(point);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case action_type:
			try {
				JSONArray array = new JSONArray(data);
				int length = array.length();
				StringBuilder array_String = new StringBuilder();
				// The separator goes only between items, so no trailing character needs trimming;
				// an empty array sets empty text.
				for (int i = 0; i < length; i++) {
					if (i == 0) {
						array_String.append(array.getString(i));
					} else {
						array_String.append(";");
						array_String.append(array.getString(i));
					}
				}
				booth_type.setText(array_String.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case action_dangci:
			try {
				JSONArray array = new JSONArray(data);
				int length = array.length();
				StringBuilder array_String = new StringBuilder();
				for (int i = 0; i < length; i++) {
					if (i == 0) {
						array_String.append(array.getString(i));
					} else {
						array_String.append(";");
						array_String.append(array.getString(i));
					}
				}
				booth_dangci.setText(array_String.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			
			break;
		}
	}

	/**
	 * After login, the user info is saved first, and the form is filled only in that save's
	 * callback.
	 */
	@Override
	public void loginSuccess() {
		DalratorLoginAdapter.tagEditUserInfo();
		
		DalratorLoginAdapter.saveUserInfo(context, new GetUserInfoInterface() {
			
			@Override
			public void afterGetUserInfo(String result) {
				showUiByUserInfo();
			}
		});
	}
	
	/**
	 * Empties the cached list, so the next getBoothInfo returns null and the form treats the booth
	 * as new until the server list is fetched again.
	 */
	public static void clearSapeBoothsInfo(Context context) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("sape_merchants_info_all", "");
	}
	
	
	/**
	 * Queries the product by id on a background runnable without a dialog and keeps the first
	 * product in the options list; a failure or an empty list leaves appointmentProduct unchanged.
	 */
	private void syncAppointmentProduct(String appointmentProductId) {
		JSONObject json_GetProductsByFilter = TaskJsonBody.json_GetProductsByFilter("productIds=[" +appointmentProductId+"]", null, 1);
		
		AyRunnable runnable = new AyRunnable(context, DalratorConfSetting.serverUrl_isupdate, json_GetProductsByFilter);
		
		runnable.hideDialog(true);
		runnable.setResponseListener(new BaseTask.ResponseListener() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					if(obj.has("options")) {
						List list = MerchantsProduct.getMerchantsProductsFromStr(obj.getString("options"));
						if(list.size() > 0) {
							appointmentProduct = (MerchantsProduct) list.get(0);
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
		
		ThreadEngine.getTe().postRunnable(runnable);
	}

}
