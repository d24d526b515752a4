/*
 * Builds a form screen where a user enters or edits one merchant booth and submits it. The booth
 * has a name, phone, contact, area, address, map point, kinds, description and one picture.
 * setAndStart inflates and wires the views, then either shows login or loads the booth: a copy
 * cached in preferences fills the form first, and getAllBooth fetches the server list, re-caches
 * it and refills the form from its first entry. Results from the picker activities come back
 * through sendInitImageMessage, which routes them on currentAction, set by the control tapped
 * last. Submitting runs releaseBooth and modifyMerchantsPicture together; they share
 * count_ReleaseBooth_Add_ModifyPic, and success is shown only when both steps have counted.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.dalrator.myapp.ActivityReference;
import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.handler.GpsLocation;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.miaomu.MMChooseImgAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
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

/**
 * Acts as its own ActionSheet listener, so the photo source sheet reports the chosen option back
 * through onOtherButtonClick.
 */
public class LazyBossReleaseBoothModule extends SpotliveModule implements ActionSheet.ActionSheetListener {
    /**
     * Values for currentAction; they tell sendInitImageMessage how to read the string it gets back
     * from the picker opened last.
     */
    private static final int action_area = 2;
    private static final int action_photo = 1;
    private static final int action_pingzhong = 4;
    private static final int action_point = 3;
    /**
     * lableSpit joins kinds for display, while keyWordSpit joins them in metaKeywords and splits
     * the stored keywords in updateUiWithBooth.
     */
    static String lableSpit = "，";
    static String keyWordSpit = ";";

    public LazyBossReleaseBoothModule(Context context) {
        super(context);
        // Grid spacing is one percent of the screen width by integer division; a 1080-pixel wide
        // screen gives 10 pixels, used for the grid's padding and cell gaps.
        space = SpotliveTabBarRootActivity.getScreenWidth() / 100;
    }

    /**
     * Copies the trimmed field text into the fields that getBoothPostMap reads later. It then
     * checks name, phone, contact, area and address in that order, shows a dialog for the first
     * empty one and returns false. Kinds, description and map point are not required. Because the
     * copy comes before the checks, the fields are refreshed even when a check fails.
     */
    final boolean checkCompleteBeforeSubmit() {
        boolean isReady = false;
        contactTelephone = boothPhone.getText().toString().trim();
        label = pingzhong.getText().toString().trim();
        // province gets the area text here, but getBoothPostMap sends the area text under the
        // "city" key and sets province to empty before putting it.
        province = boothArea.getText().toString().trim();
        description = desc.getText().toString().trim();
        firstname = boothContact.getText().toString().trim();
        name = boothName.getText().toString().trim();
        streetAddress = boothAddress.getText().toString().trim();
        if (name.equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入商家名称");
        } else if (contactTelephone.equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入联系电话");
        } else if (firstname.equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入联系人");
        } else if (province.equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入归属区域");
        } else if (streetAddress.equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入联系地址");
        } else {
            isReady = true;
        }
        return isReady;
    }

    /**
     * Stores an empty string under the cache key, so getBoothInfo can no longer parse a booth from
     * it and returns null.
     */
    public static void clearLazyBossBoothsInfo(Context context) {
        PreferenceUtil.init(context);
        PreferenceUtil.commitString("lazyboss_merchants_info_all", "");
    }

    /**
     * Booth being edited, or null when the user has none yet; releaseBooth uses it to decide
     * whether to attach files, and getBoothPostMap takes its label, priority and id from it.
     */
    Merchants currentMerchants;

    /**
     * Opens the crop screen on a newly chosen photo; the cropped path comes back through
     * sendCropImageMessage, which adds it to imagesUrl.
     */
    private void editImage(final String imageUrl) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("before_crop_image", imageUrl);
        ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
    }

    /**
     * Fetches the user's booths and, on success, caches the raw response and refills the form from
     * the "object" string of the first array entry. An empty array or an unparsable response leads
     * to lianxiBooth. error is handed to hideDialog; showUiByUserInfo passes whether a cached
     * booth was already shown.
     */
    private void getAllBooth(boolean error) {
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        task.setRequestUrl(DalratorConfSetting.CR_get_All_Booths, null);
        task.hideDialog(error);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String response) {
                // The response is cached before parsing, so getBoothInfo later reads the same
                // shape: an array whose first element holds the booth as a JSON string under
                // "object".
                saveBoothInfo(context, response);
                try {
                    JSONArray array = new JSONArray(response);
                    if (array.length() > 0) {
                        JSONObject json = array.optJSONObject(0);
                        if (json.has("object")) {
                            json = new JSONObject(json.getString("object"));
                            currentMerchants = Merchants.getMerchants(json);
                            if (currentMerchants != null) {
                                updateUiWithBooth(currentMerchants);
                                List<MerchantsImage> images = currentMerchants.getImages();
                                // Only the first image is put in the grid, matching the IMG_count
                                // of one.
                                if (images.size() > 0) {
                                    List<MerchantsImage> lists = new ArrayList<MerchantsImage>();
                                    lists.add(images.get(0));
                                    imageAdapter.setImageList(lists);
                                    imageAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } else {
                        lianxiBooth();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    lianxiBooth();
                }
            }

            @Override
            public void onFailed(String response) {
            }

        });
        task.executeFirst(taskTag);
    }

    /**
     * Reads the cached booth written by saveBoothInfo. Returns null when nothing is cached, when
     * the text is not a JSON array, when the array is empty, or when its first element lacks
     * "object". Otherwise it returns whatever Merchants.getMerchants builds.
     */
    public static Merchants getBoothInfo(Context context) {
        PreferenceUtil.init(context);
        String info = PreferenceUtil.getString("lazyboss_merchants_info_all", "");
        try {
            JSONArray array = new JSONArray(info);
            if (array.length() > 0) {
                JSONObject json = array.getJSONObject(0);
                if (json.has("object")) {
                    json = new JSONObject(json.getString("object"));
                    return Merchants.getMerchants(json);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the form from the cached booth and makes it currentMerchants. Returns whether a cached
     * booth existed; showUiByUserInfo passes that result on as getAllBooth's argument.
     */
    private boolean getBoothInfoAndInit() {
        Merchants merchants = getBoothInfo(context);
        boolean merchantsExist = merchants != null;
        if (merchantsExist) {
            currentMerchants = merchants;
            List<MerchantsImage> images = currentMerchants.getImages();
            if (images.size() > 0) {
                List<MerchantsImage> lists = new ArrayList<MerchantsImage>();
                lists.add(images.get(0));
                imageAdapter.setImageList(lists);
                imageAdapter.notifyDataSetChanged();
            }
            updateUiWithBooth(merchants);
        }
        return merchantsExist;
    }

    /**
     * Builds the release request as a single "requestData" entry holding boothJson as text.
     * boothJson is kept between calls and reused, so keys written earlier stay in it for the next
     * submit, such as an id stored by releaseBooth after a successful release.
     */
    private Map getBoothPostMap() {
        Map map = new HashMap();
        if (boothJson == null) {
            boothJson = new JSONObject();
        }
        try {
            // Label fallback order: the literal "label", then the current booth's non-empty label,
            // then the kinds text when kinds were picked in this session (pinzhongArrayStr set).
            // Priority comes from the booth when present, otherwise from
            // MousekeTools.getCustomPriority.
            String updateLable = "label";
            int priority = MousekeTools.getCustomPriority();
            if (currentMerchants != null) {
                String currentLable = currentMerchants.getLable();
                if (!currentLable.equals("")) {
                    updateLable = currentLable;
                }
                priority = currentMerchants.getPriority();
            }
            if (pinzhongArrayStr != null && !TextUtils.isEmpty(label)) {
                updateLable = label;
            }
            String option = "city";
            boothJson.put("priority", priority);
            boothJson.put(option, boothArea.getText().toString().trim());
            boothJson.put("lastname", "");
            boothJson.put("contactTelephone", contactTelephone);
            boothJson.put("label", updateLable);
            province = "";
            boothJson.put("province", province);
            boothJson.put("description", description);
            // A point of exactly 0,0 counts as unset, and the last known GPS location is tried
            // instead. A missing location or a parse failure is caught and leaves the values as
            // they are, so a failure on the longitude leaves both at 0.
            if (lon - 0 == 0 && lat - 0 == 0) {
                GpsLocation location = SpotLiveEngine.instance.readLastKnownLocation();
                try {
                    lon = Double.parseDouble(location.getLongitude());
                    lat = Double.parseDouble(location.getLatitude());
                } catch (Exception e) {
                }
            }
            boothJson.put("longitude", lon);
            boothJson.put("latitude", lat);
            boothJson.put("firstname", firstname);
            // The id is only added when a booth is already known; for a new booth boothJson keeps
            // whatever id it already held.
            if (currentMerchants != null) {
                boothJson.put("id", currentMerchants.getId());
            }
            boothJson.put("name", name);
            boothJson.put("streetAddress", streetAddress);
            boothJson.put("streetAddress2", "个人中心-安卓3.0.6");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String otherData = boothJson.toString();
        AyLog.d("AuditTask", "提交的json-->" + otherData);
        map.put("requestData", otherData);
        return map;
    }

    /**
     * Counts finished submit steps (release and picture change). It is reset to 0 before each
     * submit and again on reaching 2, when success is shown.
     */
    int count_ReleaseBooth_Add_ModifyPic = 0;

    /**
     * Request data for replacing a picture: sid is the id of the image being replaced, plus the
     * booth name and a sort order of 0. It is only called when currentMerchants has a first image,
     * so currentMerchants is not null here.
     */
    private Map getModifyPicPostMap(MerchantsImage merchantsImage) {
        Map map = new HashMap();
        JSONObject json = new JSONObject();
        try {
            json.put("sid", merchantsImage.id);
            json.put("name", currentMerchants.getName());
            json.put("sortOrder", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String otherData = json.toString();
        AyLog.d("AuditTask", "提交的json-->" + otherData);
        map.put("requestData", otherData);
        return map;
    }

    /**
     * Joins the picked kinds, stored as JSON array text in pinzhongArrayStr, with spit;
     * ["a","b","c"] with ";" gives "a;b;c". Returns an empty string when nothing was picked or the
     * text does not parse. A parse error partway through also gives an empty string, because
     * pinzhongStr is set only after the loop.
     */
    private String getPinzhongStrWithSpit(String spit) {
        String pinzhongStr = "";
        if (pinzhongArrayStr != null) {
            try {
                JSONArray array = new JSONArray(pinzhongArrayStr);
                int length = array.length();
                StringBuffer strBuffer = new StringBuffer();
                for (int i = 0; i < length; i++) {
                    if (i == 0) {
                        strBuffer.append(array.getString(i));
                    } else {
                        strBuffer.append(spit + array.getString(i));
                    }
                }
                pinzhongStr = strBuffer.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pinzhongStr;
    }

    /**
     * Inflates the form into the sliding container and looks up every view. It must run before
     * setGridViewFunction, initUiViewValue and setPartViewFunction, which use these fields.
     */
    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(context, A.Y("R.layout.lazy_boss_release_booth"), null);
        showSlidelayout();
        hasSlideCurrentLayout.addView(mainLayout, params);
        dalratorGridView = (DalratorGridView) findViewById(mainLayout, A.Y("R.id.lb_release_booth_imgs"));
        boothImgTitle = (TextView) findViewById(mainLayout, A.Y("R.id.lb_release_booth_img_title"));
        boothImgCount = (TextView) findViewById(mainLayout, A.Y("R.id.lb_release_booth_img_count"));
        boothNameTitle = (TextView) findViewById(mainLayout, A.Y("R.id.lb_release_booth_name"));
        boothName = (EditText) findViewById(mainLayout, A.Y("R.id.lb_release_booth_name_value"));
        boothPhoneTitle = (TextView) findViewById(mainLayout, A.Y("R.id.lb_release_booth_phone"));
        boothPhone = (EditText) findViewById(mainLayout, A.Y("R.id.lb_release_booth_phone_value"));
        boothContactTitle = (TextView) findViewById(mainLayout, A.Y("R.id.lb_release_booth_contact"));
        boothContact = (EditText) findViewById(mainLayout, A.Y("R.id.lb_release_booth_contact_value"));
        boothAreaTitle = (TextView) findViewById(mainLayout, A.Y("R.id.lb_release_booth_area"));
        boothArea = (TextView) findViewById(mainLayout, A.Y("R.id.lb_release_booth_area_value"));
        boothAddressTitle = (TextView) findViewById(mainLayout, A.Y("R.id.lb_release_booth_address"));
        boothAddress = (EditText) findViewById(mainLayout, A.Y("R.id.lb_release_booth_address_value"));
        boothPointTitle = (TextView) findViewById(mainLayout, A.Y("R.id.lb_release_booth_point"));
        boothPoint = (TextView) findViewById(mainLayout, A.Y("R.id.lb_release_booth_point_value"));
        desc = (EditText) findViewById(mainLayout, A.Y("R.id.lb_release_booth_desc"));
        pingzhongTitle = (TextView) findViewById(mainLayout, A.Y("R.id.lb_release_booth_pinzhong_title"));
        pingzhong = (TextView) findViewById(mainLayout, A.Y("R.id.lb_release_booth_pinzhong"));
        submit = (AyButton) findViewById(mainLayout, A.Y("R.id.lb_release_booth_post"));
    }

    /**
     * Sets the row titles, hints and button style. The name title is measured after its text is
     * set, and its width becomes the fixed width of all six row titles, so the input columns line
     * up with right-aligned titles.
     */
    private void initUiViewValue() {
        boothImgTitle.setText("门店图片");
        boothImgCount.setText("(仅限" + IMG_count + "张)");
        boothImgCount.setVisibility(View.GONE);
        boothNameTitle.setText("商家名称：");
        boothPhoneTitle.setText("联系电话：");
        boothContactTitle.setText("联系人：");
        boothAreaTitle.setText("归属区域：");
        boothAddressTitle.setText("联系地址：");
        boothPointTitle.setText("地图描点：");
        // measure(0, 0) passes unspecified measure specs, so the measured width is the natural
        // width of the title text.
        boothNameTitle.measure(0, 0);
        int w = boothNameTitle.getMeasuredWidth();
        nameTitleP = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameTitleP.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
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
        submit.setSpecialBtnByTitleLayoutColor(context, Palette.buttonFill, Palette.chosenRowFill, Palette.white);
    }

    /**
     * Shows a dialog asking the user to contact support to link a merchant; tapping OK calls
     * ActivityReference.release.
     */
    final void lianxiBooth() {
        AyDialog.showSimpleMsgOnlyOk(context, "请您联系客服关联商家!", new AyDialog.AyDialogListener() {

            @Override
            public void afterClick() {
                ActivityReference.release();
            }

        });
    }

    /**
     * Second submit step. It counts as done at once when there is no new picture, no current
     * booth, or a booth without a first image, because releaseBooth attaches the picture in those
     * cases. Only a booth that has a first image and a new picture uploads here, to the
     * modify-picture URL, and it counts only when that upload succeeds.
     */
    final void modifyMerchantsPicture() {
        int size = imagesUrl.size();
        if (size != 0 && currentMerchants != null) {
            MerchantsImage mi = currentMerchants.getFirstImg();
            if (mi == null) {
                count_ReleaseBooth_Add_ModifyPic = count_ReleaseBooth_Add_ModifyPic + 1;
            } else {
                List<UploadFile> uploadFiles = UploadFile.getUploadFiles(imagesUrl);
                UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, uploadFiles, getModifyPicPostMap(mi));
                task.setTag(taskTag);
                task.setCurrentUrl(DalratorConfSetting.CR_Modify_Booth_Pic);
                task.setResponseListener(new BaseTask.ResponseListener() {

                    @Override
                    public void onSuccess(String response) {
                        // Reaching 2 means releaseBooth has also counted; either step can be the
                        // one that brings the count to 2.
                        count_ReleaseBooth_Add_ModifyPic = count_ReleaseBooth_Add_ModifyPic + 1;
                        if (count_ReleaseBooth_Add_ModifyPic == 2) {
                            count_ReleaseBooth_Add_ModifyPic = 0;
                            AyDialog.showSimpleMsgOnlyOk(context, "提交成功");
                        }
                    }

                    @Override
                    public void onFailed(String response) {
                        // A failed picture upload does not count as a finished step, so the pair
                        // cannot reach 2, and the failure is reported at once.
                        AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
                    }
                });
                task.executeFirst();
            }
        } else {
            count_ReleaseBooth_Add_ModifyPic = count_ReleaseBooth_Add_ModifyPic + 1;
        }
    }

    /**
     * First submit step: sends the form to the release URL, with the picture files attached when
     * the booth is new. When currentAppIsLanzhuanggui or currentAppIsLanzhuanggui_booth is true, a
     * user without a booth cannot release one and gets lianxiBooth instead.
     */
    final void releaseBooth() {
        if ((!CurrentApp.currentAppIsLanzhuanggui() && !CurrentApp.currentAppIsLanzhuanggui_booth()) || currentMerchants != null) {
            List<UploadFile> uploadFiles = null;
            if (currentMerchants != null) {
                MerchantsImage mi = currentMerchants.getFirstImg();
                if (mi == null) {
                    // For an existing merchant, files are attached only when it has no first image yet. An
                    // existing image is replaced through modifyMerchantsPicture instead, so an
                    // image is never uploaded twice.
                    uploadFiles = UploadFile.getUploadFiles(imagesUrl);
                }
            } else {
                uploadFiles = UploadFile.getUploadFiles(imagesUrl);
            }
            // uploadFiles stays null for an existing booth that already has an image, so the task
            // is built with null files.
            UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, uploadFiles, getBoothPostMap());
            task.setTag(taskTag);
            task.setCurrentUrl(DalratorConfSetting.CR_Release_the_Booth);
            task.setResponseListener(new BaseTask.ResponseListener() {

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // A response without "err", or one that is not JSON, shows nothing and
                        // does not count.
                        if (json.has("err")) {
                            int num = json.getInt("err");
                            if (num == 0) {
                                // Only an accepted release counts as a finished step; a refused
                                // one is reported.
                                count_ReleaseBooth_Add_ModifyPic = count_ReleaseBooth_Add_ModifyPic + 1;
                                long id = json.getLong("id");
                                // The returned id is kept in boothJson, so a later submit in the
                                // same session sends it with the form.
                                boothJson.put("id", id);
                                if (count_ReleaseBooth_Add_ModifyPic == 2) {
                                    count_ReleaseBooth_Add_ModifyPic = 0;
                                    AyDialog.showSimpleMsgOnlyOk(context, "提交成功");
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
                public void onFailed(String response) {
                    AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
                }

            });
            task.executeFirst();
        } else {
            lianxiBooth();
        }
    }

    /**
     * Caches the raw booth list text from getAllBooth; getBoothInfo reads it back and
     * clearLazyBossBoothsInfo empties it.
     */
    public static void saveBoothInfo(Context context, String boothInfo) {
        PreferenceUtil.init(context);
        PreferenceUtil.commitString("lazyboss_merchants_info_all", boothInfo);
    }

    /**
     * Sets up the picture grid with four columns, at most IMG_count images and a transparent
     * selector. The adapter is given the imagesUrl list itself, which sendCropImageMessage appends
     * to.
     */
    private void setGridViewFunction() {
        dalratorGridView.requestDisallowInterceptTouchEvent(false);
        dalratorGridView.setVerticalSpacing(space);
        dalratorGridView.setHorizontalSpacing(space);
        dalratorGridView.setPadding(space, space, space, space);
        dalratorGridView.setSelector(new ColorDrawable(0));
        imageAdapter = new MMChooseImgAdapter(context, space);
        imageAdapter.setColumn(4);
        imageAdapter.setImageUrls(imagesUrl);
        imageAdapter.setMaxCount(IMG_count);
        dalratorGridView.setAdapter(imageAdapter);
        dalratorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (AvoidDoubleClick.clickAble()) {
                    currentAction = action_photo;
                    int size = imagesUrl.size();
                    AyLog.d("UploadInfo", "size=>" + size + " position=>" + position + " count=>" + IMG_count);
                    // Only the cell after the last image (position equal to the image count) opens
                    // the photo source sheet. With IMG_count 1 and one image chosen, tapping that
                    // cell shows a toast instead, and taps on existing images do nothing.
                    if (position == size) {
                        if (size == IMG_count) {
                            AyLog.d("UploadInfo", "已经添加了" + IMG_count + "张图片");
                            Toast.makeText(getContext(), "已经添加了" + IMG_count + "张图片", Toast.LENGTH_SHORT).show();
                        } else {
                            showActionSheet();
                        }
                    }
                }
            }
        });
    }

    /**
     * Wires the submit button and the three picker rows. Each picker sets currentAction before
     * starting its activity, so sendInitImageMessage knows how to read the result.
     */
    private void setPartViewFunction() {
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    if (checkCompleteBeforeSubmit()) {
                        // The counter is reset before both steps start, so counts left from an
                        // earlier half-finished submit do not add up to 2.
                        count_ReleaseBooth_Add_ModifyPic = 0;
                        releaseBooth();
                        modifyMerchantsPicture();
                    }
                }
            }
        });
        boothArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentAction = action_area;
                intent = new Intent();
                intent.setClass(context, Wlsj_ChooseCityActivity.class);
                ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_MM_choose_city);
            }
        });
        boothPoint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The map point cannot be changed when currentAppIsLanzhuanggui_booth is true.
                if (!CurrentApp.currentAppIsLanzhuanggui_booth()) {
                    currentAction = action_point;
                    intent = new Intent();
                    if (lat - 1 == 0 || lon - 0 == 0) {
                        MMChooseLocationActivity.fromBeforeUi = null;
                    } else {
                        MMChooseLocationActivity.fromBeforeUi = new LatLng(lat, lon);
                    }
                    intent.setClass(context, MMChooseLocationActivity.class);
                    ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_MM_choose_location);
                }
            }
        });
        pingzhong.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentAction = action_pingzhong;
                intent = new Intent();
                // The current kinds text is passed to the chooser under "MM_pingzhong".
                intent.putExtra("MM_pingzhong", pingzhong.getText().toString());
                intent.setClass(context, MMChooseKindActivity.class);
                ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_MM_choose_kind);
            }
        });
    }

    AyButton submit;
    DalratorGridView dalratorGridView;
    EditText desc;
    TextView pingzhongTitle;
    TextView pingzhong;
    TextView boothPointTitle;
    TextView boothPoint;
    TextView boothAddressTitle;
    EditText boothAddress;
    TextView boothAreaTitle;
    TextView boothArea;
    TextView boothContactTitle;
    EditText boothContact;
    TextView boothPhoneTitle;
    EditText boothPhone;
    JSONObject boothJson;
    TextView boothNameTitle;
    EditText boothName;
    TextView boothImgCount;
    LinearLayout mainLayout;
    TextView boothImgTitle;
    MMChooseImgAdapter imageAdapter;
    LinearLayout.LayoutParams nameTitleP;
    Intent intent;
    /**
     * Picker opened last; it starts as action_photo.
     */
    int currentAction = action_photo;
    /**
     * Maximum number of pictures; the grid adapter, the count text and the add-cell check all read
     * it.
     */
    int IMG_count = 1;
    /**
     * Options of the photo source sheet; onOtherButtonClick maps index 0 to the camera and 1 to
     * the gallery.
     */
    String[] currentStr = new String[] { "拍照", "从相册中获取" };
    int space = 0;
    /**
     * Local paths of cropped pictures, shared with the grid adapter and turned into upload files
     * on submit.
     */
    List imagesUrl = new ArrayList();

    final void showActionSheet() {
        ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager()).setCancelButtonTitle("Cancel").setOtherButtonTitles(currentStr)
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    /**
     * In the Chuchengzhuangyuan_booth app, only users for whom isHuiyuanOfChucheng_Booth is true
     * may open the form; others get a dialog and the screen is released. In all other apps the
     * cached booth is loaded, then refreshed from the server.
     */
    final void showUiByUserInfo(UserInfo userInfo) {
        if (CurrentApp.currentAppIsChuchengzhuangyuan_booth()) {
            if (userInfo != null && userInfo.isHuiyuanOfChucheng_Booth()) {
                boolean shouldRefresh = getBoothInfoAndInit();
                getAllBooth(shouldRefresh);
            } else {
                AyDialog.showSimpleMsgOnlyOk(context, "请您先提交商家信息认证,等待审核通过", new AyDialog.AyDialogListener() {
                    @Override
                    public void afterClick() {
                        ActivityReference.release();
                    }
                });
            }
        } else {
            boolean shouldRefresh = getBoothInfoAndInit();
            getAllBooth(shouldRefresh);
        }
    }

    /**
     * Fills the form from a booth. The meta keywords are split by ";": the first part becomes
     * cityKeyWord, and the rest are the kinds, shown joined by the full-width comma and kept
     * joined by ";" in metaKeywords. For example, "X;a;b" gives cityKeyWord "X", pingzhong text
     * "a，b" and metaKeywords "a;b".
     */
    final void updateUiWithBooth(Merchants currentMerchants) {
        if (currentMerchants != null) {
            boothName.setText(currentMerchants.getName());
            desc.setText(currentMerchants.getDescription());

            String[] keywords = currentMerchants.getMetaKeywords().split(keyWordSpit);
            int length = keywords.length;
            StringBuffer stringBuffer = new StringBuffer();
            StringBuffer stringBuffer2 = new StringBuffer();
            for (int i = 0; i < length; i++) {
                String str = keywords[i];
                if (i == 0) {
                    cityKeyWord = str;
                }
                if (i == 1) {
                    stringBuffer.append(str);
                    stringBuffer2.append(str);
                } else if (i > 1) {
                    stringBuffer.append(lableSpit + str);
                    stringBuffer2.append(keyWordSpit + str);
                }
            }
            metaKeywords = stringBuffer2.toString();
            String string = stringBuffer.toString();
            if (TextUtils.isEmpty(string)) {
                string = "";
            }

            pingzhong.setText(string);

            // Contact, area, address and point come from the first address only; without an
            // address those fields keep their earlier text.
            MerchantsAddress address = currentMerchants.getFirstAddress();
            if (address != null) {
                boothPhone.setText(address.contactTelephone);
                boothContact.setText(address.firstname);
                boothArea.setText(address.city);
                boothAddress.setText(address.streetAddress);

                try {
                    // Unparsable coordinates leave the earlier values; if lat parses but lon does
                    // not, only lat changes.
                    lat = Double.parseDouble(address.latitude);
                    lon = Double.parseDouble(address.longitude);
                } catch (Exception e) {
                }
                String string2 = lat + "," + lon;
                boothPoint.setText(string2);
            }
        }
    }

    @Override
    public void loginSuccess() {
        DalratorLoginAdapter.tagEditUserInfo();
        DalratorLoginAdapter.saveUserInfo(context, new GetUserInfoInterface() {

            @Override
            public void afterGetUserInfo(String userInfoData) {
                UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
                showUiByUserInfo(userInfo);
            }
        });
    }

    String label;
    String province;
    String firstname;
    String name;
    String streetAddress;
    String description;
    String contactTelephone;
    double lat = 0;
    double lon = 0;
    /**
     * JSON array text returned by the kinds chooser. It stays null until kinds are picked, and
     * getBoothPostMap uses that to tell whether label came from this session.
     */
    String pinzhongArrayStr;

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        Intent intent;
        switch (index) {
        case 0:
            intent = new Intent();
            intent.setClass(context, DalratorCamera.class);
            ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
            break;
        case 1:
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_LOAD_IMAGE);
            break;
        default:
            break;
        }
    }

    @Override
    public void sendCropImageMessage(String imagePath) {
        super.sendCropImageMessage(imagePath);
        imagesUrl.add(imagePath);
        if (imageAdapter != null) {
            imageAdapter.setImageUrls(imagesUrl);
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void sendInitImageMessage(String imagePath) {
        super.sendInitImageMessage(imagePath);
        AyLog.d("发布商家", imagePath);
        String area = "";
        String city = "";
        switch (currentAction) {
        case action_photo:
            editImage(imagePath);
            break;
        case action_area:
            try {
                JSONObject json = new JSONObject(imagePath);
                if (json.has("province")) {
                    cityKeyWord = json.getString("province");
                    area = cityKeyWord;
                }
                if (json.has("city")) {
                    city = json.getString("city");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The area text is the province followed by the city, and the address field is
            // overwritten with the same text; a missing key just drops that part.
            boothArea.setText(area + city);
            boothAddress.setText(area + city);
            break;
        case action_point:
            try {
                JSONObject json = new JSONObject(imagePath);
                if (json.has("lon")) {
                    lon = json.getDouble("lon");
                }
                if (json.has("lat")) {
                    lat = json.getDouble("lat");
                }
                // A point result without lat or lon keeps the old value for the missing one.
                String string = lat + "," + lon;
                boothPoint.setText(string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case action_pingzhong:
            pinzhongArrayStr = imagePath;
            // label holds the kinds for display and for getBoothPostMap, and metaKeywords holds
            // the same kinds joined by ";".
            label = getPinzhongStrWithSpit(lableSpit);
            metaKeywords = getPinzhongStrWithSpit(keyWordSpit);
            pingzhong.setText(label);
            break;
        }
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        setTitle("提交商家信息");
        DalratorLoginAdapter.tagEditUserInfo();
        this.transaction = transaction;
        initMainLayout();
        setGridViewFunction();
        initUiViewValue();
        setPartViewFunction();
        if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
            showLoginUi();
            UserInfoModule.isLogining = true;
        } else {
            showUiByUserInfo(DalratorLoginAdapter.getUserInfoFromLocal());
        }
    }

    @Override
    public void updateList() {
        super.updateList();
        hideNodataLayout();
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        if (!DalratorLoginAdapter.hasLogin()) {
            showLoginUi();
        } else {
            hideLoginUi();
        }
    }

    /**
     * cityKeyWord is the first meta keyword or the picked province; metaKeywords is the kinds
     * joined by ";".
     */
    String cityKeyWord;
    String metaKeywords;
}
