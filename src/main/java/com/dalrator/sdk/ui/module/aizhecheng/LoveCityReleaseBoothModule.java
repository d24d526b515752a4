/*
 * Runs a form screen where a merchant submits a booth's name, phone, contact, area, business
 * circle, store type, address, map point and one picture. setAndStart builds the form and wires
 * its controls. It then either shows the login UI or fills the form, first from a cached JSON
 * response in preferences and then from the server. Each picker click stores a code in
 * currentAction before launching an activity for result, and the returned string comes back
 * through sendInitImageMessage, which uses that code to decide how to read it. Submit validates
 * the fields, resets a shared counter, and starts the booth post and the picture update; each adds
 * one, so the success dialog appears once the counter reaches 2.
 */
package com.dalrator.sdk.ui.module.aizhecheng;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.dalrator.apps.main.Palette;
import com.dalrator.myapp.ActivityReference;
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
import com.dalrator.sdk.ui.stage.lazyboss.LazyBossChooseKindActivity;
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

public class LoveCityReleaseBoothModule extends SpotliveModule implements ActionSheet.ActionSheetListener {

    /**
     * Action sheet labels in display order; onOtherButtonClick maps index 0 to the camera and
     * index 1 to the gallery.
     */
    private String[] currentStr = new String[] { "拍照", "从相册中获取" };

    /**
     * Codes stored in currentAction before a picker is launched, so sendInitImageMessage knows
     * whether its argument is an image path, JSON or plain text.
     */
    private final static int action_photo = 1;
    private final static int action_area = 2;
    private final static int action_point = 3;
    private final static int action_shangquan = 4;
    private final static int action_booth_type = 5;

    /**
     * The last picker opened. It starts as photo and is set again by each grid or field click.
     */
    int currentAction = action_photo;

    /**
     * One layout object shared by every field title, so all titles get the same quarter-screen
     * width and are right-aligned.
     */
    private LinearLayout.LayoutParams nameTitleP;

    /**
     * Picture limit passed to the adapter and shown in the count label. The grid click handler
     * stops offering the add cell once imagesUrl reaches this size.
     */
    int IMG_count = 1;
    private DalratorGridView dalratorGridView;
    /**
     * Pixel gap and padding for the image grid, set in the constructor to one hundredth of the
     * screen width with integer division: a 1080 px screen gives 10.
     */
    private int space = 0;
    private EditText boothName;
    private EditText boothPhone;
    private EditText boothContact;
    private TextView boothArea;
    private EditText boothAddress;
    private TextView boothPoint;
    private TextView boothImgTitle;
    private TextView boothImgCount;
    private TextView boothNameTitle;
    private TextView boothPhoneTitle;
    private TextView boothContactTitle;
    private TextView boothAreaTitle;
    private TextView boothAddressTitle;
    private TextView boothPointTitle;
    private TextView shangquan;
    private TextView shangquanTitle;
    private TextView type;
    private TextView typeTitle;
    private AyButton submit;
    /**
     * Reused by the area and map-point clicks; the other pickers build a local intent instead.
     */
    Intent intent;
    private LinearLayout mainLayout;

    /**
     * Request body for the booth post. It is created lazily in getBoothPostMap and kept across
     * submits, so an id stored from a release response is sent again with the next post.
     */
    JSONObject boothJson;

    public LoveCityReleaseBoothModule(Context context) {
        super(context);
        this.space = SpotliveTabBarRootActivity.getScreenWidth() / 100;
    }

    @Override
    public void setAndStart(final AyTransaction transaction) {
        setTitle("提交商家信息");
        DalratorLoginAdapter.tagEditUserInfo();
        this.transaction = transaction;

        initMainLayout();
        setGridViewFunction();
        initUiViewValue();
        setPartViewFunction();

        // When login is needed, the form stays behind the login UI, and loginSuccess later loads
        // the booth data instead of the branch below.
        if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
            showLoginUi();
            UserInfoModule.isLogining = true;
        } else {
            showUiByUserInfo(DalratorLoginAdapter.getUserInfoFromLocal());
        }
    }

    @Override
    public void spotliveOnResume() {
        // Rechecks login on each resume, so coming back after the session ended covers the form
        // again.
        super.spotliveOnResume();
        if (!DalratorLoginAdapter.hasLogin()) {
            showLoginUi();
        } else {
            hideLoginUi();
        }
    }

    @Override
    public void updateList() {
        // This screen shows a form rather than a list, so the no-data layout is hidden after the
        // base refresh.
        super.updateList();
        hideNodataLayout();
    }

    private void initMainLayout() {
        // Inflates the form into the slide container and caches every field view. The setup
        // methods that follow assume these fields are non-null.
        mainLayout = (LinearLayout) View.inflate(context, A.Y("R.layout.love_city_release_booth"), null);
        showSlidelayout();
        hasSlideCurrentLayout.addView(mainLayout, params);

        dalratorGridView = (DalratorGridView) findViewById(mainLayout, A.Y("R.id.lc_release_booth_imgs"));
        boothImgTitle = (TextView) findViewById(mainLayout, A.Y("R.id.lc_release_booth_img_title"));
        boothImgCount = (TextView) findViewById(mainLayout, A.Y("R.id.lc_release_booth_img_count"));
        boothNameTitle = (TextView) findViewById(mainLayout, A.Y("R.id.lc_release_booth_name"));
        boothName = (EditText) findViewById(mainLayout, A.Y("R.id.lc_release_booth_name_value"));
        boothPhoneTitle = (TextView) findViewById(mainLayout, A.Y("R.id.lc_release_booth_phone"));
        boothPhone = (EditText) findViewById(mainLayout, A.Y("R.id.lc_release_booth_phone_value"));
        boothContactTitle = (TextView) findViewById(mainLayout, A.Y("R.id.lc_release_booth_contact"));
        boothContact = (EditText) findViewById(mainLayout, A.Y("R.id.lc_release_booth_contact_value"));
        boothAreaTitle = (TextView) findViewById(mainLayout, A.Y("R.id.lc_release_booth_area"));
        boothArea = (TextView) findViewById(mainLayout, A.Y("R.id.lc_release_booth_area_value"));
        shangquanTitle = (TextView) findViewById(mainLayout, A.Y("R.id.lc_release_booth_shangquan"));
        shangquan = (TextView) findViewById(mainLayout, A.Y("R.id.lc_release_booth_shangquan_value"));
        typeTitle = (TextView) findViewById(mainLayout, A.Y("R.id.lc_release_booth_type"));
        type = (TextView) findViewById(mainLayout, A.Y("R.id.lc_release_booth_type_value"));
        boothAddressTitle = (TextView) findViewById(mainLayout, A.Y("R.id.lc_release_booth_address"));
        boothAddress = (EditText) findViewById(mainLayout, A.Y("R.id.lc_release_booth_address_value"));
        boothPointTitle = (TextView) findViewById(mainLayout, A.Y("R.id.lc_release_booth_point"));
        boothPoint = (TextView) findViewById(mainLayout, A.Y("R.id.lc_release_booth_point_value"));
        submit = (AyButton) findViewById(mainLayout, A.Y("R.id.lc_release_booth_post"));
    }

    private void setGridViewFunction() {
        // Image grid with 4 columns backed by the shared imagesUrl list and capped at IMG_count.
        // The spacing comes from the constructor's space value.
        dalratorGridView.requestDisallowInterceptTouchEvent(false);
        dalratorGridView.setVerticalSpacing(space);
        dalratorGridView.setHorizontalSpacing(space);
        dalratorGridView.setPadding(space, space, space, space);
        // Transparent selector, so tapping a cell shows no highlight.
        dalratorGridView.setSelector(new ColorDrawable(0x00000000));
        imageAdapter = new MMChooseImgAdapter(context, space);
        imageAdapter.setColumn(4);
        imageAdapter.setImageUrls(imagesUrl);
        imageAdapter.setMaxCount(IMG_count);
        dalratorGridView.setAdapter(imageAdapter);
        dalratorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AvoidDoubleClick.clickAble()) {
                    currentAction = action_photo;
                    int imgCount = imagesUrl.size();
                    // Only the cell right after the last chosen image, the add cell, opens the
                    // sheet, and only below the cap. With no images, position 0 opens it; with one
                    // image and a cap of 1, no click does.
                    if (position == imgCount && imgCount != IMG_count) {
                        showActionSheet();
                    }
                }
            }
        });
    }

    final void showActionSheet() {
        // The cast requires the context to be a FragmentActivity. The listener is this module, so
        // the user's choice arrives in onOtherButtonClick.
        ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("Cancel").setOtherButtonTitles(currentStr).setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }

    private void initUiViewValue() {
        // Title width starts from a quarter of the screen width and is passed through
        // MousekeTools.getRightSize before being applied to every title.
        int titleWidth = (int) MousekeTools.getRightSize((SpotliveTabBarRootActivity.getScreenWidth() / 4), 0, 0);
        nameTitleP = new LinearLayout.LayoutParams(titleWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameTitleP.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        boothImgTitle.setText("门店图片");
        boothImgCount.setText("(仅限" + IMG_count + "张)");
        // The count text is filled in but the label stays hidden.
        boothImgCount.setVisibility(View.GONE);
        boothNameTitle.setText("商家名称：");
        boothPhoneTitle.setText("联系电话：");
        boothContactTitle.setText("联系人：");
        boothAreaTitle.setText("归属区域：");
        boothAddressTitle.setText("联系地址：");
        boothPointTitle.setText("地图描点：");
        shangquanTitle.setText("归属商圈");
        typeTitle.setText("门店类型");

        boothNameTitle.setLayoutParams(nameTitleP);
        boothPhoneTitle.setLayoutParams(nameTitleP);
        boothContactTitle.setLayoutParams(nameTitleP);
        boothAreaTitle.setLayoutParams(nameTitleP);
        boothAddressTitle.setLayoutParams(nameTitleP);
        boothPointTitle.setLayoutParams(nameTitleP);
        shangquanTitle.setLayoutParams(nameTitleP);
        typeTitle.setLayoutParams(nameTitleP);
        boothName.setHint("请输入");
        boothPhone.setHint("请输入");
        boothContact.setHint("请输入");
        boothArea.setHint("请选择");
        boothAddress.setHint("请输入");
        boothPoint.setHint("点击选择");
        shangquan.setHint("点击选择");
        type.setHint("点击选择");

        submit.setText("提交");
        submit.setSpecialBtnByTitleLayoutColor(context, Palette.buttonFill, Palette.chosenRowFill, Palette.white);

        boothImgTitle.setTextSize(currentTxtSize);
        // The count label is two units smaller than the other text.
        boothImgCount.setTextSize(currentTxtSize - 2);
        boothNameTitle.setTextSize(currentTxtSize);
        boothPhoneTitle.setTextSize(currentTxtSize);
        boothContactTitle.setTextSize(currentTxtSize);
        boothAreaTitle.setTextSize(currentTxtSize);
        boothAddressTitle.setTextSize(currentTxtSize);
        boothPointTitle.setTextSize(currentTxtSize);
        shangquanTitle.setTextSize(currentTxtSize);
        typeTitle.setTextSize(currentTxtSize);
        boothName.setTextSize(currentTxtSize);
        boothPhone.setTextSize(currentTxtSize);
        boothContact.setTextSize(currentTxtSize);
        boothArea.setTextSize(currentTxtSize);
        boothAddress.setTextSize(currentTxtSize);
        boothPoint.setTextSize(currentTxtSize);
        shangquan.setTextSize(currentTxtSize);
        type.setTextSize(currentTxtSize);
    }

    private void setPartViewFunction() {
        // Each picker click below records currentAction before starting its activity, because the
        // result is read according to that code. The area and map-point clicks have no
        // double-click guard.
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    if (checkCompleteBeforeSubmit()) {
                        // The counter is reset before both requests start. Each of releaseBooth
                        // and modifyMerchantsPicture adds one on success or when it has nothing to
                        // send.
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
                ((FragmentActivity) context).startActivityForResult(intent,
                        DazibaoModule.RESULT_MM_choose_city);
            }
        });
        boothPoint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentAction = action_point;
                intent = new Intent();
                if (lat - 1.0d != 0d && lon - 0.0d != 0d)
                    MMChooseLocationActivity.fromBeforeUi = new LatLng(lat, lon);
                else
                    MMChooseLocationActivity.fromBeforeUi = null;
                intent.setClass(context, MMChooseLocationActivity.class);
                ((FragmentActivity) context).startActivityForResult(intent,
                        DazibaoModule.RESULT_MM_choose_location);
            }
        });
        shangquan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    currentAction = action_shangquan;
                    Intent intent = new Intent();
                    // The same chooser activity serves both the business-circle and store-type
                    // pickers. This extra is 3 here and 1 for the type picker, and each uses its
                    // own request code.
                    intent.putExtra("LazyBoss_choose_action", 3);
                    intent.setClass(context, LazyBossChooseKindActivity.class);
                    ((FragmentActivity) context).startActivityForResult(intent,
                            DazibaoModule.RESULT_LoveCity_choose_shangquan);
                }
            }
        });
        type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    currentAction = action_booth_type;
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
     * Trimmed field text captured by checkCompleteBeforeSubmit and read later by getBoothPostMap.
     */
    private String contactTelephone;
    private String province;
    private String firstname;
    private String name;
    private String streetAddress;
    private String shangquanStr;
    private String typeStr;

    final boolean checkCompleteBeforeSubmit() {
        // Checks the fields in a fixed order and shows a dialog for the first empty one only. For
        // example, with a name but a blank phone, only the phone message appears and the later
        // fields are not checked. The map point counts as missing only when lat and lon are both
        // exactly 0.
        boolean result = false;
        contactTelephone = boothPhone.getText().toString().trim();
        province = boothArea.getText().toString().trim();
        firstname = boothContact.getText().toString().trim();
        name = boothName.getText().toString().trim();
        streetAddress = boothAddress.getText().toString().trim();
        shangquanStr = shangquan.getText().toString().trim();
        typeStr = type.getText().toString().trim();

        if (name.equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入商家名称");
        } else if (contactTelephone.equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入联系电话");
        } else if (firstname.equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入联系人");
        } else if (province.equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入归属区域");
        } else if (shangquanStr.equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请选择归属商圈");
        } else if (typeStr.equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请选择门店类型");
        } else if (streetAddress.equals("")) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入联系地址");
        } else if ((lat - 0.0d == 0d) && (lon - 0.0d == 0d)) {
            AyDialog.showSimpleMsgOnlyOk(context, "请选择地图描点");
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Raw text returned by the business-circle picker, also shown in the shangquan field.
     */
    private String shangquanArrayStr;
    // Bumped by both the booth post and the picture update; the success dialog shows once both are done.
    int count_ReleaseBooth_Add_ModifyPic = 0;

    final void releaseBooth() {
        // uploadFiles stays null for a loaded booth that already has a first image.
        List uploadFiles = null;
        // Files go up with the booth post for a new booth or a loaded one with no first image;
        // otherwise any picture is sent through modifyMerchantsPicture, which replaces the
        // existing image.
        if (currentMerchants != null) {
            MerchantsImage img = currentMerchants.getFirstImg();
            if (img == null)
                uploadFiles = UploadFile.getUploadFiles(imagesUrl);
        } else
            uploadFiles = UploadFile.getUploadFiles(imagesUrl);

        // getBoothPostMap reads the field snapshot, so checkCompleteBeforeSubmit must run before
        // this method.
        UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, uploadFiles,
                getBoothPostMap());
        task.setTag(taskTag);
        task.setCurrentUrl(DalratorConfSetting.CR_Release_the_Booth);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject popObject = new JSONObject(response);
                    // Only an accepted release counts as this request's share of the counter; a
                    // refused one is reported.
                    if (popObject.has("err") && popObject.getInt("err") != 0)
                        AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
                    if (popObject.has("err") && popObject.getInt("err") == 0) {
                        count_ReleaseBooth_Add_ModifyPic += 1;
                        // The returned id is stored in boothJson, so a repeated submit of a new
                        // booth carries it. Stored ids are replaced by currentMerchants.getId()
                        // whenever a booth is loaded.
                        long id = popObject.getLong("id");
                        boothJson.put("id", id);
                        // If the picture side has already counted, this makes 2: the success
                        // dialog shows and the counter is reset for the next submit.
                        if (count_ReleaseBooth_Add_ModifyPic == 2) {
                            count_ReleaseBooth_Add_ModifyPic = 0;
                            AyDialog.showSimpleMsgOnlyOk(context, "提交成功");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                // A network failure leaves the counter unchanged, so no success dialog follows for
                // this submit.
                AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
            }
        });

        task.executeFirst();
    }

    final void modifyMerchantsPicture() {
        // A picture update is sent only when a booth is loaded, it has a first image, and a
        // picture has been chosen. In the other cases this side counts itself done at once: for a
        // new booth, the else branch adds 1 and a successful release adds the second.
        if (imagesUrl.size() != 0 && currentMerchants != null) {
            MerchantsImage img = currentMerchants.getFirstImg();
            if (img == null) {
                // A loaded booth without an image already sent its files with the release post, so
                // this side just counts itself done.
                count_ReleaseBooth_Add_ModifyPic += 1;
                return;
            }
            UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
                    UploadFile.getUploadFiles(imagesUrl), getModifyPicPostMap(img));
            task.setTag(taskTag);
            task.setCurrentUrl(DalratorConfSetting.CR_Modify_Booth_Pic);
            task.setResponseListener(new BaseTask.ResponseListener() {

                @Override
                public void onSuccess(String response) {
                    count_ReleaseBooth_Add_ModifyPic += 1;
                    if (count_ReleaseBooth_Add_ModifyPic == 2) {
                        count_ReleaseBooth_Add_ModifyPic = 0;
                        AyDialog.showSimpleMsgOnlyOk(context, "提交成功");
                    }
                }

                @Override
                public void onFailed(String errorMsg) {
                    // A failed picture update does not count, so the pair cannot reach 2, and the
                    // failure is reported at once.
                    AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
                }
            });
            task.executeFirst();
        } else {
            count_ReleaseBooth_Add_ModifyPic += 1;
        }

    }

    /**
     * A value of 0,0 means no point is chosen; validation and getBoothPostMap both test for that.
     */
    double lat = 0.0;
    double lon = 0.0;
    private String cityKeyWord;

    MMChooseImgAdapter imageAdapter;
    /**
     * Paths of cropped pictures in the order they were added. The adapter is given this same list,
     * and the grid click compares its size with IMG_count.
     */
    List imagesUrl = new ArrayList();

    @Override
    public void sendInitImageMessage(String imgPath) {
        super.sendInitImageMessage(imgPath);
        switch (currentAction) {
        case action_photo:
            editImage(imgPath);
            break;
        case action_area:
            String province = "";
            String city = "";
            try {
                // Area result with optional province and city keys; a missing key leaves its part
                // empty. For example, a province "P" and city "C" set both the area and address
                // fields to "PC".
                JSONObject popObject = new JSONObject(imgPath);

                if (popObject.has("province")) {
                    province = popObject.getString("province");
                    cityKeyWord = province;
                }
                if (popObject.has("city")) {
                    city = popObject.getString("city");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // These lines also run after a parse error, in which case both fields are set from
            // whatever was read before the failure.
            boothArea.setText(province + city);
            boothAddress.setText(province + city);
            break;
        case action_point:
            try {
                JSONObject popObject = new JSONObject(imgPath);
                // Each coordinate is replaced only when its key is present, then shown as
                // "lat,lon"; lat 30.5 and lon 114.3 display as "30.5,114.3".
                if (popObject.has("lon")) {
                    lon = popObject.getDouble("lon");
                }
                if (popObject.has("lat")) {
                    lat = popObject.getDouble("lat");
                }
                String cityStr = lat + "," + lon;
                boothPoint.setText(cityStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case action_shangquan:
            // Picker text is kept as-is and shown unchanged in the field.
            shangquanArrayStr = imgPath;
            shangquan.setText(shangquanArrayStr);
            break;
        case action_booth_type:
            type.setText(imgPath);
            break;
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void sendCropImageMessage(String path) {
        // Each crop result is appended and the grid refreshed. This raises the size that
        // onItemClick compares with IMG_count, so after one crop the add cell stops opening the
        // sheet.
        super.sendCropImageMessage(path);
        imagesUrl.add(path);
        if (imageAdapter != null) {
            imageAdapter.setImageUrls(imagesUrl);
            imageAdapter.notifyDataSetChanged();
        }
    }

    private void editImage(String imgPath) {
        // Photos from both the camera and the gallery pass through the cropper; the cropped path
        // returns through sendCropImageMessage rather than being added here.
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("before_crop_image", imgPath);
        ((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Index follows the order of currentStr; any other index does nothing.
        switch (index) {
        case 0: {
            Intent intent = new Intent();
            intent.setClass(context, DalratorCamera.class);
            ((FragmentActivity) context).startActivityForResult(intent,
                    DazibaoModule.RESULT_TAKE_PHOTO);
            break;
        }
        case 1: {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ((FragmentActivity) context).startActivityForResult(intent,
                    DazibaoModule.RESULT_LOAD_IMAGE);
            break;
        }
        }
    }

    final void showUiByUserInfo(UserInfo userInfo) {
        // In the chuchengzhuangyuan booth app, only members of that booth program reach the form.
        // Others get a dialog whose OK calls ActivityReference.release(). Other apps always load
        // the booth data.
        if (CurrentApp.currentAppIsChuchengzhuangyuan_booth()) {
            if (userInfo != null && userInfo.isHuiyuanOfChucheng_Booth()) {
                // The cached booth is shown first. If the cache held a booth, the server refresh
                // runs with its dialog hidden; otherwise the dialog is shown.
                if (getBoothInfoAndInit())
                    getAllBooth(true);
                else
                    getAllBooth(false);
            } else {
                AyDialog.showSimpleMsgOnlyOk(context, "请您先提交商家信息认证,等待审核通过",
                        new AyDialog.AyDialogListener() {

                    @Override
                    public void afterClick() {
                        ActivityReference.release();
                    }
                });
            }
        } else {
            if (getBoothInfoAndInit())
                getAllBooth(true);
            else
                getAllBooth(false);
        }
    }

    private void getAllBooth(boolean hideDialog) {
        // Fetches the booth list, caches the raw response, and fills the form from the first
        // entry's "object" field only. A failed request is ignored, so the form keeps the cached
        // or empty values.
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        task.setRequestUrl(DalratorConfSetting.CR_get_All_Booths, null);
        task.hideDialog(hideDialog);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String response) {
                // The raw text is saved before parsing, so even a response that fails to parse
                // replaces what getBoothInfo reads next time.
                saveBoothInfo(context, response);
                try {
                    JSONArray array = new JSONArray(response);
                    if (array.length() > 0) {
                        JSONObject popObject = array.optJSONObject(0);
                        if (popObject.has("object")) {
                            // The "object" value holds JSON text, so it is parsed a second time.
                            JSONObject info = new JSONObject(popObject.getString("object"));
                            currentMerchants = Merchants.getMerchants(info);
                            if (currentMerchants != null) {
                                updateUiWithBooth(currentMerchants);
                                List imgs = currentMerchants.getImages();
                                // Only the first stored image is shown, matching the one-picture
                                // limit.
                                if (imgs.size() > 0) {
                                    List imgList = new ArrayList();
                                    imgList.add(imgs.get(0));
                                    imageAdapter.setImageList(imgList);
                                    imageAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errorMsg) {
            }
        });
        task.executeFirst(taskTag);
    }

    final void updateUiWithBooth(Merchants currentMerchants) {
        // Overwrites the form fields from the booth. Phone, contact, area, address and point
        // change only when the booth has a first address.
        if (currentMerchants != null) {
            boothName.setText(currentMerchants.getName());
            type.setText(currentMerchants.getMetaKeywords());
            shangquan.setText(currentMerchants.getLable());
            MerchantsAddress add = currentMerchants.getFirstAddress();
            if (add != null) {
                boothPhone.setText(add.contactTelephone);
                boothContact.setText(add.firstname);
                boothArea.setText(add.province);
                boothAddress.setText(add.streetAddress);
                try {
                    // If a coordinate string fails to parse, earlier values are kept. If only the
                    // longitude fails, lat takes the new value and lon keeps the old one.
                    lat = Double.parseDouble(add.latitude);
                    lon = Double.parseDouble(add.longitude);
                } catch (Exception e) {
                }
                String cityStr = lat + "," + lon;
                boothPoint.setText(cityStr);
            }
        }
    }

    private Merchants getBoothInfo(Context context) {
        // Reads the response cached by getAllBooth and returns the first entry's merchant. A
        // missing or malformed cache makes the parse throw, and null is returned.
        PreferenceUtil.init(context);
        String lastTimeBoothInfoes = PreferenceUtil.getString(
                "lazyboss_merchants_info_all", "");
        try {
            JSONArray resultsArray = new JSONArray(lastTimeBoothInfoes);
            if (resultsArray.length() > 0) {
                JSONObject popObject = resultsArray.getJSONObject(0);
                if (popObject.has("object")) {
                    JSONObject info = new JSONObject(popObject.getString("object"));
                    return Merchants.getMerchants(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    final void saveBoothInfo(Context context, String boothInfo) {
        PreferenceUtil.init(context);
        // Uses the same key that getBoothInfo reads, so the next open can show this booth before
        // the server answers.
        PreferenceUtil.commitString("lazyboss_merchants_info_all", boothInfo);
    }

    @Override
    public void loginSuccess() {
        // User info is fetched again, and the form is rebuilt only in the callback, because
        // showUiByUserInfo checks membership from the locally saved user info.
        DalratorLoginAdapter.tagEditUserInfo();
        DalratorLoginAdapter.saveUserInfo(context, new GetUserInfoInterface() {

            @Override
            public void afterGetUserInfo(String result) {
                UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
                showUiByUserInfo(userInfo);
            }
        });
    }

    private boolean getBoothInfoAndInit() {
        // Returns true when the cache held a booth. It also sets currentMerchants, so a submit
        // updates that booth rather than creating a new one.
        boolean result = false;
        Merchants boothInfo = getBoothInfo(context);
        if (boothInfo != null) {
            currentMerchants = boothInfo;
            List imgs = boothInfo.getImages();
            if (imgs.size() > 0) {
                List imgList = new ArrayList();
                imgList.add(imgs.get(0));
                imageAdapter.setImageList(imgList);
                imageAdapter.notifyDataSetChanged();
            }
            updateUiWithBooth(boothInfo);
            result = true;
        }

        return result;
    }

    /**
     * Null for a new booth. It decides whether files go with the release or through the picture
     * update, and whether the post carries the booth id.
     */
    Merchants currentMerchants;

    private Map getBoothPostMap() {
        // Fills boothJson and sends it as the requestData string. Label, province and metaKeywords
        // are read from the views here; the other fields come from the validation snapshot.
        Map map = new HashMap();
        if (boothJson == null)
            boothJson = new JSONObject();
        try {
            boothJson.put("priority", MousekeTools.getCustomPriority());
            boothJson.put("city", "");
            boothJson.put("lastname", "");
            boothJson.put("contactTelephone", contactTelephone);
            boothJson.put("label", shangquan.getText().toString().trim());
            boothJson.put("province", boothArea.getText().toString().trim());
            boothJson.put("metaKeywords", type.getText().toString().trim());
            boothJson.put("description", "");
            if ((lon - 0.0d == 0d) && (lat - 0.0d == 0d)) {
                // With no point set, this falls back to the engine's last known location. A failed
                // read or parse leaves 0,0.
                GpsLocation locC = SpotLiveEngine.instance.readLastKnownLocation();
                try {
                    lon = Double.parseDouble(locC.getLongitude());
                    lat = Double.parseDouble(locC.getLatitude());
                } catch (Exception e) {
                }
            }

            boothJson.put("longitude", lon);
            boothJson.put("latitude", lat);
            boothJson.put("firstname", firstname);
            if (currentMerchants != null) {
                // A loaded booth's id overrides any id stored from an earlier release response.
                boothJson.put("id", currentMerchants.getId());
            }
            boothJson.put("name", name);
            boothJson.put("streetAddress", streetAddress);
            String MerchantsType = "releaseBooth-安卓3.0.6";
            // The streetAddress2 field carries a fixed tag string instead of a second address
            // line.
            boothJson.put("streetAddress2", MerchantsType);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        map.put("requestData", boothJson.toString());
        return map;
    }

    private Map getModifyPicPostMap(MerchantsImage img) {
        // The caller calls this only after checking that currentMerchants is non-null; the name
        // sent is the loaded booth's, not the edited field.
        Map map = new HashMap();
        JSONObject json = new JSONObject();

        try {
            json.put("sid", img.id);
            json.put("name", currentMerchants.getName());
            json.put("sortOrder", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        map.put("requestData", json.toString());
        return map;
    }

}
