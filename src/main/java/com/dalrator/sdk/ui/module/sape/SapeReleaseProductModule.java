/*
 * Lets a logged-in user publish a new product for their booth, or edit or delete an existing one.
 * setAndStart reads the mode from the module's JSON object, checks login, loads the booth, builds
 * the form, fills it from the static editProduct when editing, and starts a one-time location fix.
 * The image goes through an action sheet, then camera or gallery, then crop. The category comes
 * from a chooser activity whose "name-id" result triggers a lookup of a template product
 * (productFromNet). Submit validates the form, builds one JSON request, and runs a release upload
 * alongside an optional picture change, with a shared counter deciding when to show the final
 * dialog.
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
import com.dalrator.apps.main.Palette;
import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsAttribute;
import com.dalrator.sdk.tools.merchants.MerchantsAttributes;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsPricing;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseBoothModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseKindActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ActionSheet listener, so picture-source choices come back through
 * onOtherButtonClick.
 */
public class SapeReleaseProductModule extends SpotliveModule implements
        ActionSheet.ActionSheetListener {

    /**
     * Static and shared with whatever screen opens this module: null means a new product. It is
     * cleared by initObject in release mode, updated in place after a successful edit, and flagged
     * as deleted after a delete.
     */
    public static MerchantsProduct editProduct;
    /**
     * Mode values read from the module object under operationTag; release also clears editProduct.
     */
    public static final int release = 1;
    public static final int edit = 2;
    public static String operationTag = "sape_operationTag";
    /**
     * Stays release when the module object lacks operationTag or its value cannot be read.
     */
    private int currentOperation = release;

    /**
     * Sent both as the product quantity and as the quantity of every attribute set in
     * getAttrSetArray.
     */
    int quantity = 9999;

    ScrollView mainLayout;
    SpotliveImageView productImg;
    EditText productName, productPrice, productCate, productDesc;
    AyButton deleteService, submit;

    /**
     * currentAction routes later results: the image click sets action_photo and the category click
     * sets action_type, and sendInitImageMessage and onOtherButtonClick switch on it.
     */
    private static final int action_photo = 1;
    private static final int action_type = 2;
    int currentAction = action_photo;
    Merchants currentMerchants;
    MapLocationManager locationManager;

    /**
     * The placeholder drawable is resolved by name through A.Y, as are all layout and view ids
     * here.
     */
    private int addResId = A.Y("R.drawable.add_image");

    /**
     * Filled only by the location callback; until it fires, a submit sends 0 for both coordinates,
     * and getPostMap replaces empty place names with fixed defaults.
     */
    double lat = 0, lon = 0;
    String city = "", province = "", district = "";

    /**
     * Template product for the chosen category, set by getProductById. A new product cannot be
     * submitted while this is null.
     */
    MerchantsProduct productFromNet;

    public SapeReleaseProductModule(Context c) {
        super(c);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        // initObject must run before the layout is built, because the mode and editProduct decide
        // delete-button visibility and the pre-filled fields.
        this.transaction = transaction;
        initObject();
        // When login is needed, loading the booth is deferred to loginSuccess; the form is still
        // built below so it exists behind the login UI.
        if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
            showLoginUi();
            UserInfoModule.isLogining = true;
        } else {
            init();
        }
        item = MousekeTools.getItemWithTransaction(transaction);
        if (item != null) {
            setTitle(item.getTitle());
        }
        // The views must exist before listeners are attached and before initCurrentProduct writes
        // into them.
        initMainlayout();
        setPartViewFunction();
        initCurrentProduct();
        // Runs asynchronously, so the coordinates and place names may still be defaults if the
        // user submits quickly.
        getCityInfo();
    }

    @Override
    public void loginSuccess() {
        super.loginSuccess();
        // Loads the booth only now, because setAndStart skipped init while login was pending.
        init();
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // Re-checks login on every resume, so the login overlay follows the current session state.
        if (DalratorLoginAdapter.hasLogin()) {
            hideLoginUi();
        } else {
            showLoginUi();
        }
    }

    /**
     * Only edit mode pre-fills the form. The price text is the sell price joined to an empty
     * string, and the category text comes from the product's registry classify value.
     */
    private void initCurrentProduct() {
        if (editProduct != null) {
            productName.setText(editProduct.getName());
            MerchantsImage imp = editProduct.getFirstImg();
            // Shows the thumbnail of the product's first image in place of the add-image
            // placeholder.
            MerchantsImage.showPimgthumb(imp, productImg);
            String priceStr = editProduct.getSellPrice() + "";
            productPrice.setText(priceStr);
            productDesc.setText(editProduct.getShortDescription());
            productCate.setText(editProduct.registry_PRODUCTCLASSIFY);
        }
    }

    private void getCityInfo() {
        locationManager = new MapLocationManager(context);
        // A failed fix is ignored, which leaves the previous values (initially zero and empty) in
        // place.
        locationManager.startAndRunOneTime(new MapLocationManager.PositioningListener() {

            @Override
            public void onPositionFailed() {

            }

            @Override
            public void onPositionSuccess(AMapLocation location) {
                if (location != null) {
                    city = location.getCity();//城市信息
                    province = location.getProvince();//省信息
                    lat = location.getLatitude();
                    lon = location.getLongitude();
                    district = location.getDistrict();//城区信息
                }
            }
        });
    }

    private boolean canReleaseProduct() {
        // True only in release mode; edit mode is every other stored operation value.
        return currentOperation == release;
    }

    private void init() {
        // A cached booth is tried first. With none cached, the booth list is fetched with its
        // loading dialog shown; with one cached, it is still refreshed silently, and the response
        // replaces currentMerchants.
        currentMerchants = LazyBossReleaseBoothModule.getBoothInfo(context);
        if (currentMerchants == null) {
            getAllBoothAndInitMerchants(false);
            // 没有商家，提示先发布商家
        } else {
            getAllBoothAndInitMerchants(true);
        }
    }

    private void initObject() {
        JSONObject obj = (JSONObject) getObject();
        // Without the key, the mode stays release and editProduct is left as the caller set it.
        if (obj != null && obj.has(operationTag)) {
            try {
                currentOperation = obj.getInt(operationTag);
                switch (currentOperation) {
                    case release:
                        // Clears the static product so fields from an earlier edit do not leak
                        // into a new release.
                        editProduct = null;
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initMainlayout() {
        mainLayout = (ScrollView) View.inflate(context,
                A.Y("R.layout.sape_release_product"), null);
        // Adds the scrollable form to the module's container using the base class layout params.
        currentLayout.addView(mainLayout, params);

        initBoothImage(mainLayout);
        initProductBaseInfo(mainLayout);

        initSubmitBtn(mainLayout);
        initDeleteBtn(mainLayout);
    }

    private void initBoothImage(View layout) {

        productImg = (SpotliveImageView) findViewById(layout,
                A.Y("R.id.sape_release_product_img"));
        productImg.setImageResource(addResId);
        productImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Clicking the image opens the action sheet with the configured picture-source options;
        // index 0 opens the camera and index 1 the gallery in onOtherButtonClick.
        productImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentAction = action_photo;
                String[] menuAr = DalratorConfSetting.getPicture_Way;
                showActionSheet(menuAr);
            }
        });
    }

    private void initProductBaseInfo(View layout) {
        productName = (EditText) findViewById(layout,
                A.Y("R.id.sape_release_product_name"));
        productPrice = (EditText) findViewById(layout,
                A.Y("R.id.sape_release_product_price"));
        productCate = (EditText) findViewById(layout,
                A.Y("R.id.sape_release_product_type"));
        productDesc = (EditText) findViewById(layout,
                A.Y("R.id.sape_release_product_desc"));
    }

    private void initSubmitBtn(View layout) {
        submit = (AyButton) findViewById(layout,
                A.Y("R.id.sape_release_product_submit"));
        submit.setSpecialBtnByTitleLayoutColor(context, Color.rgb(60, 102, 146),
                Palette.chosenRowFill, Palette.white);
        submit.setText(getSubmitBtnMsg());
    }

    private void initDeleteBtn(View layout) {
        deleteService = (AyButton) findViewById(layout,
                A.Y("R.id.sape_release_product_delete"));
        deleteService.setSpecialBtnByTitleLayoutColor(context, Color.rgb(60,
                102, 146), Palette.chosenRowFill, Palette.white);
        deleteService.setText("删\t\t除");

        // Delete is hidden when releasing and for edited products with spot layout 74. It is shown
        // for any other edited product, and also when editProduct is null in edit mode, though the
        // click listener then does nothing.
        if (canReleaseProduct()) {
            deleteService.setVisibility(View.GONE);
        } else {
            if (editProduct != null) {
                if (editProduct.getSpotLayout() == 74) {
                    deleteService.setVisibility(View.GONE);
                } else {
                    deleteService.setVisibility(View.VISIBLE);
                }
            } else {
                deleteService.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setPartViewFunction() {

        deleteService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons ignore rapid repeat taps and stop if the login activity must be
                // shown first.
                if (!AvoidDoubleClick.clickAble())
                    return;
                if (LoginUiActivity.needLoginFromLoginActivity(context))
                    return;
                // Mirrors the visibility rule, so spot layout 74 products cannot be deleted even
                // if the button is reached.
                if (editProduct != null
                        && editProduct.getSpotLayout() != 74) {
                    AyDialog.showSimpleMsg(context, "确认删除该服务吗？",
                            new AyDialog.AyDialogListener() {
                                @Override
                                public void afterClick() {
                                    deleteProduct(editProduct, currentMerchants);
                                }
                            });
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                if (LoginUiActivity.needLoginFromLoginActivity(context))
                    return;
                // Validation shows its own message on failure, so a false return just ends the
                // click.
                if (!checkEditInfoSuccess())
                    return;
                submit();
            }
        });

        productCate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks the pending result as a category choice; the chooser's "danxuan_tag" extra
                // is set to true and its result reaches sendInitImageMessage.
                currentAction = action_type;
                Intent intent = new Intent();
                intent.putExtra("danxuan_tag", true);
                intent.setClass(context, MMChooseKindActivity.class);
                ((FragmentActivity) context).startActivityForResult(
                        intent,
                        DazibaoModule.RESULT_MM_choose_kind);
            }
        });
    }

    final void showActionSheet(String[] menuAry) {
        // Passes this as the listener, so choices come back to onOtherButtonClick and dismissal to
        // onDismiss.
        ActionSheet.createBuilder(context,
                ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("Cancel").setOtherButtonTitles(menuAry)
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    /**
     * Submit needs a booth, and a loaded category product unless an existing product is edited.
     * For an edit, the existing id is sent as "pid" so the server updates instead of creating.
     */
    final void submit() {
        // Stops when no booth has been loaded yet, for example when the booth fetch is still
        // running or has failed.
        if (currentMerchants == null) {
            AyDialog.showSimpleMsgOnlyOk(context, "没有商家信息");
        } else {
            // A new product needs the category template from getProductById, while an edit can
            // proceed without it.
            if (productFromNet == null && editProduct == null) {
                AyDialog.showSimpleMsgOnlyOk(context, "该分类还未在后台配置完成");
            } else {
                // The id is turned into a string for getPostMap, which adds "pid" only for a
                // non-empty id.
                String productId = editProduct != null ? editProduct.getId()
                        + "" : null;
                releaseProduct(productId);
            }
        }
    }

    /**
     * Builds a single JSON object and returns it as a one-entry map under "requestData", the form
     * the upload task posts. Values come from the form fields, the booth, the location fields, and
     * either the category template or the edited product.
     */
    private Map getPostMap(String productId) {
        Map subsidyMap = new HashMap();

        JSONObject obj = new JSONObject();
        try {
            if (productId != null && !productId.equals("")) {
                obj.put("pid", productId);
            }
            String productNameStr = productName.getText().toString().trim();
            JSONObject booth = new JSONObject();
            booth.put("name", currentMerchants.getName());
            booth.put("boundBoothId", currentMerchants.getId());
            // "categoryId" carries a nested object holding the booth's name and id rather than a
            // plain id.
            obj.put("categoryId", booth);
            obj.put("name", productNameStr);
            obj.put("quantity", quantity);
            // Timestamps are in whole seconds since the epoch, as are specialPriceFrom and
            // specialPriceTo below.
            obj.put("startDate", System.currentTimeMillis() / 1000);
            obj.put("quantityUnit", "");
            obj.put("brand", "");

            double defaultDbl = 0.0d;
            String defaultStr = "";

            String productPriceStr = productPrice.getText().toString();
            obj.put("price", productPriceStr);
            // This parses the raw, untrimmed text. The check before submit ensures it parses as a
            // number.
            double price = Double.parseDouble(productPriceStr);
            double specialPrice = defaultDbl, minPrice = defaultDbl, maxPrice = defaultDbl, weight = defaultDbl;
            double shipping = defaultDbl;
            // The special-price window opens now and closes a fixed number of seconds later.
            String description = "description", specialPriceFrom = System
                    .currentTimeMillis() / 1000 + "", specialPriceTo = System
                    .currentTimeMillis() / 1000 + 2049840000 + "", eDelivery = "no", sku = "";
            int priority = 0, spotLayout = 0;
            // With a template, specialPrice is the typed price minus the template's special price.
            // For example, 100 minus 20 gives 80. Template spot layout 74 also raises the priority
            // to 999999.
            if (productFromNet != null) {
                spotLayout = productFromNet.getSpotLayout();
                if (spotLayout == 74) {
                    priority = 999999;
                }
                specialPrice = price
                        - productFromNet.getSpecialPrice();
            }
            // Edit values override the template ones. When specialPrice is still 0, it becomes the
            // typed price minus the old sell price plus the old special price: typing 120 with old
            // values 100 and 30 gives 50.
            if (editProduct != null) {
                double specialPrice2 = specialPrice - 0D;
                if (specialPrice2 == 0D) {
                    specialPrice = price - editProduct.getSellPrice()
                            + editProduct.getSpecialPrice();
                }

                weight = editProduct.getWeight();
                shipping = editProduct.getShippingPrice();
                MerchantsPricing mpri = editProduct.getPricing();
                if (mpri != null) {
                    minPrice = mpri.minimumPrice;
                    maxPrice = mpri.maximumPrice;
                }
                String editDescription = editProduct.getDescription();
                if (editDescription != null && !editDescription.equals("")) {
                    description = editDescription;
                }
                // A stored eDelivery of 1 is sent as "no"; any other value is sent as "yes".
                eDelivery = editProduct.geteDelivery() - 1 == 0 ? "no" : "yes";
                // The edited product's own priority and spot layout replace the template-derived
                // ones set above.
                priority = editProduct.getPriority();
                sku = editProduct.getSku();
                spotLayout = editProduct.getSpotLayout();
            }
            obj.put("specialPrice", specialPrice);
            obj.put("specialPriceFrom", specialPriceFrom);
            obj.put("specialPriceTo", specialPriceTo);
            obj.put("spotLayout", spotLayout);
            obj.put("sku", sku);
            obj.put("priority", priority);
            obj.put("eDelivery", eDelivery);
            obj.put("endDate", "");

            obj.put("description", description);
            obj.put("weight", weight);
            obj.put("shipping", shipping);
            obj.put("minPrice", minPrice);
            obj.put("maxPrice", maxPrice);
            obj.put("metaDescription", defaultStr);
            obj.put("latitude", lat);
            obj.put("longitude", lon);

            obj.put("fromChinaMap", "no");

            // Null or empty place names fall back to fixed defaults. These are written back to the
            // fields, so later submits from this screen also reuse them until a location fix
            // replaces them.
            if (city == null)
                city = "北京市";
            else
                city = city.equals("") ? "北京市" : city;
            if (district == null)
                district = "朝阳区";
            else
                district = district.equals("") ? "朝阳区" : district;
            if (province == null)
                province = "北京市";
            else
                province = province.equals("") ? "北京市" : province;
            // Only city and province are sent, as "city" and "region".
            obj.put("city", city);
            obj.put("region", province);
            obj.put("country", "中国");
            String keywordCity = "";
            MerchantsAddress ad = currentMerchants.getFirstAddress();
            if (ad != null) {
                String prov = ad.province;
                String adCity = ad.city;
            }

            // With keywordCity left empty as above, the keywords are just the trimmed name, so
            // "Rose" gives "Rose". An empty name gives an empty string.
            StringBuffer tagsStr = new StringBuffer();
            if (!productNameStr.equals("")) {
                tagsStr.append(productNameStr);
                if (!keywordCity.equals("")) {
                    tagsStr.append(";").append(keywordCity);
                }
            } else {
                if (!keywordCity.equals("")) {
                    tagsStr.append(keywordCity);
                }
            }
            obj.put("metaKeywords", tagsStr.toString());
            obj.put("shortDescription", productDesc.getText().toString().trim());

            JSONArray attrSetArray = getAttrSetArray();
            obj.put("attrList", attrSetArray);

            // The category field's text is sent as the PRODUCT_CLASSIFY registry property.
            JSONObject registry = getRegistryObj(productCate.getText()
                    .toString());
            obj.put("registry", registry);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        subsidyMap.put("requestData", obj.toString());
        return subsidyMap;
    }

    // Counts finished steps (picture change and product release); the result is shown once both are done
    int count_ReleaseProduct_Add_ModifyPic = 0;
    /**
     * Set by the picture step's failure callback and read by the release callback, so that
     * whichever finishes second reports failure.
     */
    private boolean modifyPicFailed = false;

    /**
     * Changes the picture only when editing, after a new image was cropped, and when the product
     * already has a first image. Every other case counts as a finished step at once, so the
     * release callback alone can reach the count of 2.
     */
    private void modifyMerchantsPicture() {
        if (imagesUrl.size() == 0 || (editProduct == null)) {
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
        // Shares taskTag with the module's other tasks and posts the new file together with the
        // image metadata.
        task.setTag(taskTag);
        task.setCurrentUrl(DalratorConfSetting.CR_Modify_Booth_Pic);
        task.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String responseStr) {
                count_ReleaseProduct_Add_ModifyPic++;
                // Whichever callback brings the count to 2 shows the final dialog; success closes
                // the screen through ActivityReference.release.
                if (count_ReleaseProduct_Add_ModifyPic == 2)
                    AyDialog.showSimpleMsgOnlyOk(context,
                            getReleaseSuccessMsg(), new AyDialog.AyDialogListener() {
                                @Override
                                public void afterClick() {
                                    ActivityReference.release();
                                }
                            });
            }

            @Override
            public void onFailed(String error) {
                modifyPicFailed = true;
                count_ReleaseProduct_Add_ModifyPic++;
                if (count_ReleaseProduct_Add_ModifyPic == 2)
                    AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
            }
        });
        task.executeFirst();
    }

    /**
     * Identifies the image to replace by its id, sent as "sid", together with the product name and
     * sort order 0.
     */
    private Map getModifyPicPostMap(MerchantsImage img) {
        Map subsidyMap = new HashMap();

        JSONObject obj = new JSONObject();
        try {
            obj.put("sid", img.id);
            obj.put("name", editProduct.getName());
            obj.put("sortOrder", 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        subsidyMap.put("requestData", obj.toString());

        return subsidyMap;
    }

    private void releaseProduct(final String productId) {
        // The counter and failure flag are reset before the picture step starts, because that step
        // can count itself done synchronously.
        count_ReleaseProduct_Add_ModifyPic = 0;
        modifyPicFailed = false;
        modifyMerchantsPicture();
        List<UploadFile> uploadFiles = null;
        // A new product uploads the cropped image with the release. An edit uploads it here only
        // when the product has no first image; otherwise the picture step handles it. A null list
        // sends no files.
        if (editProduct != null) {
            MerchantsImage img = editProduct.getFirstImg();
            if (img == null) {
                uploadFiles = UploadFile.getUploadFiles(imagesUrl);
            }
        } else {
            uploadFiles = UploadFile.getUploadFiles(imagesUrl);
        }

        UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
                uploadFiles, getPostMap(productId));
        task.setCurrentUrl(DalratorConfSetting.CR_Release_the_product);
        task.setTag(taskTag);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onFailed(String error) {
                AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
            }

            @Override
            public void onSuccess(String responseStr) {
                // The release step is counted first and undone below when the server reports an
                // error.
                count_ReleaseProduct_Add_ModifyPic++;
                JSONObject json;
                try {
                    json = new JSONObject(responseStr);

                    // Any reply without "err", or with a non-zero "err", stops here with a failure
                    // dialog, and this step is not counted as done.
                    if (!json.has("err") || json.getInt("err") != 0) {
                        count_ReleaseProduct_Add_ModifyPic--;
                        AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
                        return;
                    }
                    // In edit mode, the server's stored product is copied into the static
                    // editProduct, so the opening screen sees updated data. Returned images
                    // replace the list only when at least one image parses.
                    if (json.has("productHandler")) {
                        String persistentProductHandler = json.getString("productHandler");
                        JSONObject dbproduct = new JSONObject(persistentProductHandler);
                        if (editProduct != null) {
                            MerchantsProduct.clone2Product(dbproduct,
                                    editProduct);
                            if (json.has("images")) {
                                String imgs = json.getString("images");
                                List<MerchantsImage> im = MerchantsImage.getMerchantsImages(imgs);
                                if (im.size() > 0)
                                    editProduct.setProductImgs(im);
                            }
                            // Marks the product as changed here, for code that shares the static
                            // editProduct.
                            editProduct.beEditByManager = true;
                        }
                    }

                    // A reply from a picture step that already failed turns the outcome into the
                    // change-failed message, even when the release itself succeeded.
                    if (count_ReleaseProduct_Add_ModifyPic == 2 && modifyPicFailed)
                        AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
                    else if (count_ReleaseProduct_Add_ModifyPic == 2)
                        AyDialog.showSimpleMsgOnlyOk(context,
                                getReleaseSuccessMsg(), new AyDialog.AyDialogListener() {
                                    @Override
                                    public void afterClick() {
                                        ActivityReference.release();
                                    }
                                });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        task.execute();
    }

    /**
     * Wraps the category text as the registry property PRODUCT_CLASSIFY with sort order 1. A JSON
     * error returns whatever was built so far.
     */
    private JSONObject getRegistryObj(String productClassifyStr) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("discardForgotten", 1);
            JSONObject properties = new JSONObject();
            JSONObject property1 = new JSONObject();
            property1.put("sortOrder", 1);
            property1.put("value", productClassifyStr);
            properties.put("PRODUCT_CLASSIFY", property1);
            obj.put("properties", properties);
        } catch (JSONException e) {
        }
        return obj;
    }

    /**
     * Attribute sets come from the edited product, or else from the template; a new product
     * without a template sends an empty array. Each set carries its id, the fixed quantity, and
     * every attribute id mapped to an empty string, so attributes 5 and 7 give {"5":"","7":""}.
     */
    private JSONArray getAttrSetArray() {
        JSONArray attrSetArray = new JSONArray();
        List<MerchantsAttributes> mas = null;
        if (editProduct != null) {
            mas = editProduct.getInventory().getAttributesList();
        } else {
            if (productFromNet == null)
                return attrSetArray;
            mas = productFromNet.getInventory().getAttributesList();
        }
        int attrsSize = mas.size();
        for (int i = 0; i < attrsSize; i++) {
            MerchantsAttributes as = mas.get(i);
            List<MerchantsAttribute> attributeArray = as.getAttributeList();
            JSONObject attrSetObj = new JSONObject();
            try {
                attrSetObj.put("updateFirstFound", "yes");
                attrSetObj.put("attrSetId", as.getAttrSetId());
                attrSetObj.put("quantity", quantity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject attrObj = new JSONObject();
            for (MerchantsAttribute ma : attributeArray) {
                try {
                    attrObj.put(ma.attrId + "", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                attrSetObj.put("attr", attrObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            attrSetArray.put(attrSetObj);
        }
        return attrSetArray;
    }

    /**
     * Holds the local path of the cropped image; sendCropImageMessage keeps at most one entry.
     */
    List<String> imagesUrl = new ArrayList<String>();

    /**
     * Every field is trimmed and must not be empty. The price must also parse as a number.
     */
    final boolean checkEditInfoSuccess() {
        // Fields are checked in form order, and the first failure shows its message and stops the
        // check.
        if ("".equals(productName.getText().toString().trim())) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入商品名");
            return false;
        }
        if ("".equals(productPrice.getText().toString().trim())) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入销售价");
            return false;
        }
        try {
            // Rejects text such as "12a" with the same message as an empty price; values like
            // "12.5" pass.
            Double.parseDouble(productPrice.getText().toString());
        } catch (NumberFormatException e) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入销售价");
            return false;
        }
        if ("".equals(productCate.getText().toString().trim())) {
            AyDialog.showSimpleMsgOnlyOk(context, "请选择分类");
            return false;
        }
        if ("".equals(productDesc.getText().toString().trim())) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入描述");
            return false;
        }
        return true;
    }

    private String getSubmitBtnMsg() {
        if (canReleaseProduct())
            return "发\t\t布";
        return "发\t\t布";
    }

    /**
     * Text of the success dialog shown by both release callbacks.
     */
    final String getReleaseSuccessMsg() {
        if (canReleaseProduct())
            return "发布成功";

        return "发布成功";
    }

    /**
     * Deletion posts to the release URL with a map built by MerchantsProduct.getMySelfPostMap from
     * the product and booth, and sends no files. On success, the static product is flagged as
     * deleted and the screen closes after the dialog; otherwise it stays open.
     */
    final void deleteProduct(MerchantsProduct product, Merchants m) {
        if (product != null) {
            UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
                    null, MerchantsProduct.getMySelfPostMap(product, m));
            task.setCurrentUrl(DalratorConfSetting.CR_Release_the_product);
            task.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {
                @Override
                public void onSuccess(String responseStr) {
                    // A transport success can still carry an error in the body, which
                    // AyResponseTool.hasError detects.
                    if (!AyResponseTool.hasError(responseStr)) {
                        editProduct.delete = true;
                        AyDialog.showSimpleMsgOnlyOk(context, "删除成功",
                                new AyDialog.AyDialogListener() {
                                    @Override
                                    public void afterClick() {
                                        ActivityReference.release();
                                    }
                                });
                    } else {
                        AyDialog.showSimpleMsg(context, "删除失败");
                    }
                }

                @Override
                public void onFailed() {
                    AyDialog.showSimpleMsg(context, "删除失败");
                }
            });
            task.executeFirst(taskTag);
        }
    }

    /**
     * Fetches the user's booths and caches the raw response through LazyBossReleaseBoothModule
     * before parsing. Only the first array element's "object" string is used as the booth. When no
     * booth results, the user is told to publish a booth first and the screen closes; a failed
     * request leaves any cached booth in place.
     */
    private void getAllBoothAndInitMerchants(boolean hideDialog) {
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        task.setRequestUrl(DalratorConfSetting.CR_get_All_Booths, null);
        task.hideDialog(hideDialog);
        task.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onFailed(String responseStr) {
            }

            @Override
            public void onSuccess(String responseStr) {
                // The raw response is cached before parsing, so even an unparsable reply
                // overwrites the stored booth info.
                LazyBossReleaseBoothModule.saveBoothInfo(context, responseStr);
                try {
                    JSONArray array = new JSONArray(responseStr);
                    int length = array.length();
                    if (length > 0) {
                        JSONObject json = array.optJSONObject(0);
                        if (json.has("object")) {
                            String object = json.getString("object");
                            JSONObject objectJson = new JSONObject(object);
                            currentMerchants = Merchants
                                    .getMerchants(objectJson);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (currentMerchants == null) {
                    AyDialog.showSimpleMsgOnlyOk(context, "请先发布商家",
                            new AyDialog.AyDialogListener() {
                                @Override
                                public void afterClick() {
                                    ActivityReference.release();
                                }
                            });
                }
            }
        });
        task.executeFirst(taskTag);
    }

    /**
     * Looks up the template product for a chosen category id. The first entry of "options" becomes
     * productFromNet; a reply without options or with an empty list keeps the previous template.
     */
    private void getProductById(String classifyId) {
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        JSONObject postObj = TaskJsonBody
                .json_GetProductDetailsById(classifyId);
        task.setRequestUrl(DalratorConfSetting.serverUrl_isupdate, postObj);
        task.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String responseStr) {
                JSONObject json;
                try {
                    json = new JSONObject(responseStr);
                    if (!json.has("options"))
                        return;
                    String options = json.getString("options");
                    List<MerchantsProduct> list = MerchantsProduct
                            .getMerchantsProductsFromStr(options);
                    if (list.size() > 0) {
                        productFromNet = list.get(0);
                        updateProductFromNet(productFromNet);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
            }
        });
        task.executeFirst(taskTag);
    }

    final void updateProductFromNet(MerchantsProduct p) {
        // Spot layout 72 makes name, price and description editable. 74 fills them from the
        // template and locks them. Any other value leaves the fields as they are.
        switch (p.getSpotLayout()) {
            case 72:
                productName.setEnabled(true);
                productPrice.setEnabled(true);
                productDesc.setEnabled(true);
                break;
            case 74:
                productName.setText(p.getName());
                productPrice.setText(p.getSellPrice() + "");
                productDesc.setText(p.getShortDescription());
                productName.setEnabled(false);
                productPrice.setEnabled(false);
                productDesc.setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Path of the most recent cropped image, kept alongside imagesUrl.
     */
    private String uploadImageUrl;

    @Override
    public void sendCropImageMessage(String uploadImageUrl) {
        super.sendCropImageMessage(uploadImageUrl);
        this.uploadImageUrl = uploadImageUrl;
        // Each cropped image replaces the previous one, so only the shown image is uploaded.
        imagesUrl.clear();
        imagesUrl.add(this.uploadImageUrl);
        // The preview is read back from the cropped file, so the image shown matches what will be
        // uploaded.
        Bitmap btm = WebImageCache.readBitMap(uploadImageUrl);
        productImg.setImageBitmap(btm);
    }

    /**
     * Receives both picked-image paths and category results as strings; currentAction tells which
     * one this is.
     */
    @Override
    public void sendInitImageMessage(String imageUrl) {
        super.sendInitImageMessage(imageUrl);

        switch (currentAction) {
            case action_photo:
                editImage(imageUrl);
                break;
            case action_type:
                String name = imageUrl;
                // A category result of the form "name-id" splits into name and lookup id:
                // "Rose-15" shows Rose and looks up 15. A string with no dash, or with more than
                // one, is shown whole and triggers no lookup.
                String[] s = imageUrl.split("-");
                if (s.length == 2) {
                    name = s[0];
                    productCate.setText(name);
                    String id = s[1];
                    // An id of "null" or an empty id skips the lookup, so submit of a new product
                    // will then refuse with the category message.
                    if (!id.equals("null") && !"".equals(id)) {
                        getProductById(id);
                    }
                } else {
                    productCate.setText(name);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Opens the cropper on the picked image; its result returns through sendCropImageMessage.
     */
    private void editImage(String localImageUrl) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("before_crop_image",
                localImageUrl);
        ((FragmentActivity) context).startActivityForResult(intent,
                DazibaoModule.RESULT_CropImage);
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (currentAction) {
            case action_photo:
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
            case action_type:
                break;
            default:
                break;
        };
    }

    @Override
    public void updateList() {
        super.updateList();
        hideNodataLayout();
    }
}
