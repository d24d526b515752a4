/*
 * Shows one merchant booth: a header with its picture, image count, name, rating, short
 * description and address and phone rows, above a pull-to-refresh list of the booth's products.
 * The caller puts a booth or a booth id in the static fields; setAndStart copies them into
 * instance fields and clears them. If only an id was given, getBooth fetches the booth first.
 * initMainLayout then builds the views and asks for the booth's categories, whose reply starts the
 * product load; resetCategoryIds and notifyAdapter are the base-class hooks this module fills in.
 */
package com.dalrator.sdk.ui.module.chucheng;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsCategory;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.module.base.merchants.BaseCategoryProductModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossTwoLevelCateModule;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChuchengBoothDetailsModule extends BaseCategoryProductModule {

    // 进入本界面前由调用方设置的商户及商户id
    public static Merchants currentBooth;
    public static String boothId;
    // 接收到的值后赋值给temp作为临时的存储对象
    Merchants tempBooth;
    /**
     * Comes from the static boothId, or is replaced by the booth's own id when a booth object was
     * handed over; it is the id used in both server requests.
     */
    private String tempBoothId;

    private LinearLayout mainLayout;
    private RelativeLayout iconLayout;
    private LinearLayout addressMainLayout, phoneMainLayout, toViewMainLayout;
    // 地址、电话、店中所有产品入口外部容器
    private LinearLayout addressLayout, phoneLayout, toViewLayout;// 底部入口
    // 容器的左边图片
    private SpotliveImageView addressIcon, phoneIcon, toViewIcon;
    private SpotliveImageView addressRightIcon, phoneRightIcon, toViewRightIcon;
    private TextView address, phone, toView;
    // 评分容器相关
    private LinearLayout infoNoImgLayout;
    private SpotliveImageView boothIcon;
    private TextView boothIconCount, boothName, ratTitle, ratValue, boothShortDesc;
    private RatingBar ratbar;
    private LazyBossProductAdapter productAdapter;
    /**
     * Raw list of MerchantsCategory (cast in resetCategoryIds); null until a category reply with
     * "option9" arrives.
     */
    List cates;
    public ChuchengBoothDetailsModule(Context context) {
        super(context);
    }

    /**
     * Does nothing in this module; booth data comes from getBooth or the static hand-off instead.
     */
    @Override
    protected void runOnSapeBoothDetails(List boothDetails) {
    }

    /**
     * Sends the booth id as "boothIds=[id]", so an id of 42 becomes "boothIds=[42]"; the reply
     * fills cates and then triggers the first product load.
     */
    private void getBoothCates() {
        Task_Body_JsonEntity bodyJsonEntity = new Task_Body_JsonEntity(context);
        JSONObject boothCateNamesJsonBody = TaskJsonBody.json_GetCateNamesWithBoothIdAndCateId(
                "boothIds=[" + tempBoothId
                        + "]", 1);
        bodyJsonEntity.hideDialog(false);
        bodyJsonEntity.setRequestUrl(DalratorConfSetting.serverUrl_isupdate,
                boothCateNamesJsonBody);
        bodyJsonEntity.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String resultFromServer) {
                String option9;
                try {
                    JSONObject responseObject = new JSONObject(resultFromServer);
                    // Without "option9", cates keeps its previous value (null on first load) but
                    // products are still requested.
                    if (responseObject.has("option9")) {
                        option9 = responseObject.getString("option9");
                        cates = MerchantsCategory
                                .getMerchantsCategoriesFromJsonArray(option9);
                    }
                    // Products are loaded only after the categories are known; a reply that is not
                    // valid JSON lands in the catch and no products are requested.
                    getProducts(true, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request is ignored, so no product load starts and the list stays empty.
            @Override
            public void onFailed(String resultFromServer) {
            }
        });
        bodyJsonEntity.execute();
    }

    @Override
    public void resetCategoryIds() {
        if (cates == null) {
            return;
        }
        int categorySize = cates.size();
        if (categorySize == 0) {
            return;
        }
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < categorySize; i++) {
            String categoryId = ((MerchantsCategory) cates.get(i)).getId();
            if (i == 0) {
                ids.append("[");
                ids.append(categoryId);
            } else {
                ids.append(",");
                ids.append(categoryId);
            }
            // The closing bracket is added on the last element, which is also the first when only
            // one category exists.
            if (i == categorySize - 1) {
                ids.append("]");
            }
        }
        categoryIds = ids.toString();
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        super.setAndStart(ayTransaction);
        setTitle("商家详情");
        // 获取静态变量，然后初始化相关model属性
        initTempFromStatic();

        // Passes true to the base class's neverShowNoDataLayout.
        neverShowNoDataLayout(true);

        // 数据问题
        if (tempBooth == null) {
            // 根据booth id去获取
            getBooth();
        } else {
            // The booth's own id replaces the static id, so both requests use the id of the booth
            // shown.
            tempBoothId = tempBooth.getId();
            // UI设置
            initMainLayout();
        }
    }

    /**
     * Fetches the booth by tempBoothId and takes the first entry of the "options" array as
     * tempBooth. A missing key, an empty list or any exception leaves tempBooth null and builds no
     * layout, so nothing is added to the screen.
     */
    private void getBooth() {
        Task_Body_JsonEntity bodyJsonEntity = new Task_Body_JsonEntity(context);
        JSONObject boothDetailsbody = TaskJsonBody.json_GetBoothDetailsById(tempBoothId,
                "booths");
        bodyJsonEntity.setRequestUrl(DalratorConfSetting.serverUrl_isupdate,
                boothDetailsbody);
        bodyJsonEntity.hideDialog(false);
        bodyJsonEntity.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String resultFromServer) {
                try {
                    JSONObject boothDetailsObject = new JSONObject(resultFromServer);
                    if (boothDetailsObject.has("options")) {
                        List booths = Merchants.getMerchantsFromJsonArray(boothDetailsObject
                                .getString("options"));
                        if (booths != null && booths.size() > 0) {
                            tempBooth = ((Merchants) booths.get(0));
                            // UI设置
                            initMainLayout();
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailed(String resultFromServer) {
            }
        });
        // Runs through executeFirst with taskTag, while the category request uses execute.
        bodyJsonEntity.executeFirst(taskTag);
    }

    /**
     * getBoothCates only starts an asynchronous request, so the views below are built before its
     * reply can call getProducts. The header is added before the adapter is set, which older
     * Android versions of ListView require.
     */
    final void initMainLayout() {
        // 获取商家的分类，之后加载商品
        getBoothCates();
        initListViewHeadLayout();
        initRefreshListView();
        pullableListView.addHeaderView(mainLayout);
        // params is passed along from the base class.
        currentLayout.addView(refreshLayout, params);
        // The adapter starts with the base class's showProducts; notifyAdapter swaps in later
        // lists.
        productAdapter = new LazyBossProductAdapter(showProducts);
        productAdapter.showProductDetailsAndHideEditNum();
        pullableListView.setAdapter(productAdapter);
    }

    /**
     * setBoothBaseInfoValue relies on the views looked up by the two calls before it, so the order
     * matters.
     */
    private void initListViewHeadLayout() {
        mainLayout = (LinearLayout) LinearLayout.inflate(context, A.Y("R.layout.lazyboss_booth_details"),
                null);
        // 基本信息
        initBoothBaseInfoLayout();
        initBoothAddress_Phone_ToViewLayout();
        // 设置相关值
        setBoothBaseInfoValue();
    }

    /**
     * All sizes scale with screen width: at 1080 px the right arrows are 54 px square, the left
     * icons 72 px with a 24 px right margin, and each row has 36 px padding.
     */
    private void initBoothAddress_Phone_ToViewLayout() {
        LinearLayout.LayoutParams rightIconParams = new LinearLayout.LayoutParams(
                SpotliveTabBarRootActivity.getScreenWidth() / 20,
                SpotliveTabBarRootActivity.getScreenWidth() / 20);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                SpotliveTabBarRootActivity.getScreenWidth() / 15,
                SpotliveTabBarRootActivity.getScreenWidth() / 15);
        layoutParams.setMargins(0, 0, SpotliveTabBarRootActivity.getScreenWidth() / 15 / 3, 0);
        int padding = SpotliveTabBarRootActivity.getScreenWidth() / 30;
        int leftright_margin = padding;
        int up_margin = padding;
        // One drawable instance is set as the background of all three rows.
        GradientDrawable drawable_default = ShapeTool.getNormalBtnShape(context,
                Palette.white, Palette.white);
        // 地址
        addressLayout = (LinearLayout) findViewById(mainLayout,
                A.Y("R.id.lb_booth_details_address_layout"));
        addressMainLayout = (LinearLayout) findViewById(mainLayout,
                A.Y("R.id.lb_booth_details_address_main"));
        addressIcon = (SpotliveImageView) findViewById(mainLayout,
                A.Y("R.id.lb_booth_details_address_icon"));
        address = (TextView) findViewById(mainLayout,
                A.Y("R.id.lb_booth_details_address"));
        addressRightIcon = (SpotliveImageView) findViewById(mainLayout,
                A.Y("R.id.lb_booth_details_address_righticon"));
        addressMainLayout.setBackgroundDrawable(drawable_default);
        addressMainLayout.setPadding(leftright_margin, up_margin, leftright_margin, up_margin);
        // 电话
        phoneLayout = (LinearLayout) findViewById(mainLayout,
                A.Y("R.id.lb_booth_details_phone_layout"));
        phoneMainLayout = (LinearLayout) findViewById(mainLayout,
                A.Y("R.id.lb_booth_details_phone_main"));
        phoneIcon = (SpotliveImageView) findViewById(mainLayout,
                A.Y("R.id.lb_booth_details_phone_icon"));
        phone = (TextView) findViewById(mainLayout,
                A.Y("R.id.lb_booth_details_phone"));
        phoneRightIcon = (SpotliveImageView) findViewById(mainLayout,
                A.Y("R.id.lb_booth_details_phone_righticon"));
        phoneMainLayout.setBackgroundDrawable(drawable_default);
        phoneMainLayout.setPadding(leftright_margin, up_margin, leftright_margin, up_margin);
        // 店中所有产品入口
        toViewLayout = (LinearLayout) findViewById(mainLayout,
                A.Y("R.id.lb_booth_details_toview_layout"));
        toViewMainLayout = (LinearLayout) findViewById(mainLayout,
                A.Y("R.id.lb_booth_details_toview_main"));
        toViewIcon = (SpotliveImageView) findViewById(mainLayout,
                A.Y("R.id.lb_booth_details_toview_icon"));
        toView = (TextView) findViewById(mainLayout,
                A.Y("R.id.lb_booth_details_toview"));
        toViewRightIcon = (SpotliveImageView) findViewById(mainLayout,
                A.Y("R.id.lb_booth_details_toview_righticon"));
        toViewMainLayout.setBackgroundDrawable(drawable_default);
        toViewMainLayout.setPadding(leftright_margin, up_margin, leftright_margin, up_margin);
        // The products row starts hidden, though its text and click listener are still set up
        // below.
        toViewLayout.setVisibility(View.GONE);

        address.setTextSize(currentTxtSize - 2);
        phone.setTextSize(currentTxtSize - 2);
        toView.setTextSize(currentTxtSize - 2);
        // The hints appear whenever the booth has no first address, since the texts then stay
        // empty.
        address.setHint("商家未设置地址");
        phone.setHint("商家未设置联系方式");

        if (tempBooth != null) {
            MerchantsAddress firstAddress = tempBooth.getFirstAddress();
            if (firstAddress != null) {
                address.setText(firstAddress.streetAddress);
                phone.setText(firstAddress.contactTelephone);
            }
            toView.setText("查看全部商品");
        }

        addressIcon.setLayoutParams(layoutParams);
        phoneIcon.setLayoutParams(layoutParams);
        toViewIcon.setLayoutParams(layoutParams);
        addressIcon.setImageResource(A.Y("R.drawable.lazy_address"));
        phoneIcon.setImageResource(A.Y("R.drawable.lazy_phone"));
        toViewIcon.setImageResource(A.Y("R.drawable.lazy_toview"));

        addressRightIcon.setImageResource(MousekeTools.getRightIconRes());
        phoneRightIcon.setImageResource(MousekeTools.getRightIconRes());
        toViewRightIcon.setImageResource(MousekeTools.getRightIconRes());

        addressRightIcon.setLayoutParams(rightIconParams);
        phoneRightIcon.setLayoutParams(rightIconParams);
        toViewRightIcon.setLayoutParams(rightIconParams);

        // Opens navigation to the first address. A missing address or coordinates that are not
        // numbers throw inside the try, and the click then does nothing.
        addressMainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                if (tempBooth == null)
                    return;
                MerchantsAddress firstAddress = tempBooth
                        .getFirstAddress();
                try {
                    double latitude = Double
                            .parseDouble(firstAddress.latitude);
                    double longitude = Double
                            .parseDouble(firstAddress.longitude);
                    daohang(latitude, longitude);
                } catch (Exception e) {
                }
            }
        });
        phoneMainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                // Reads the shown text rather than the booth, so an unset number (empty text, hint
                // only) does not open the dialog.
                String str_phone = phone.getText().toString().trim();
                if (str_phone.equals(""))
                    return;
                call(str_phone);
            }
        });
        toViewMainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                toViewAllProducts();
            }
        });
    }

    /**
     * Passes the booth to the next screen through its static field, the same hand-off this module
     * receives, then opens UI 10123.
     */
    final void toViewAllProducts() {
        LazyBossTwoLevelCateModule.currentBooth = tempBooth;
        MousekeTools.displayNextUi(null, null, 10123, "", null,
                SpotLiveEngine.userInfo, context);
    }

    /**
     * A coordinate pair of exactly (0, 0) is taken as unset and skipped; (31.2, 0) still starts
     * navigation because one value is nonzero.
     */
    final void daohang(double latitude, double longitude) {
        if ((latitude - 0.0 != 0.0) || (longitude - 0.0 != 0.0)) {
            MapNaviTools.startNavi(context, latitude, longitude);
        }
    }

    /**
     * Leaves the dialog to ask before dialing.
     */
    final void call(String phone) {
        AyDialog.showCallPhoneDialog(context, phone);
    }

    /**
     * Looks up the header views and styles them; values are filled later by setBoothBaseInfoValue.
     */
    private void initBoothBaseInfoLayout() {
        infoNoImgLayout = (LinearLayout) findViewById(mainLayout,
                A.Y("R.id.lb_booth_details_info_layout"));

        iconLayout = (RelativeLayout) findViewById(mainLayout,
                A.Y("R.id.lb_booth_details_icon_layout"));
        boothIcon = (SpotliveImageView) findViewById(mainLayout,
                A.Y("R.id.lb_booth_details_icon"));
        boothIconCount = (TextView) findViewById(mainLayout,
                A.Y("R.id.lb_booth_details_icon_count"));
        boothName = (TextView) findViewById(mainLayout,
                A.Y("R.id.lb_booth_details_booth_name"));
        ratTitle = (TextView) findViewById(mainLayout,
                A.Y("R.id.lb_booth_details_rat_title"));
        ratValue = (TextView) findViewById(mainLayout,
                A.Y("R.id.lb_booth_details_rat_value"));
        ratbar = (RatingBar) findViewById(mainLayout,
                A.Y("R.id.lb_booth_details_rat"));
        boothShortDesc = (TextView) findViewById(mainLayout,
                A.Y("R.id.lb_booth_details_booth_short_desc"));

        iconLayout.setBackgroundColor(Palette.white);
        boothIconCount.setBackgroundColor(Color.BLACK);
        // An alpha of 100 out of 255 makes the black behind the image count translucent, so the
        // picture shows through.
        boothIconCount.getBackground().setAlpha(100);
        boothIconCount.setTextColor(Palette.white);

        boothName.setTextSize(currentTxtSize);
        boothIconCount.setTextSize(currentTxtSize - 2);
        ratTitle.setTextSize(currentTxtSize - 2);
        ratValue.setTextSize(currentTxtSize - 2);
        boothShortDesc.setTextSize(currentTxtSize - 2);

        ratTitle.setTextColor(Palette.note);
        ratValue.setTextColor(Palette.rating);
        boothShortDesc.setTextColor(Palette.note);

        // Opens the booth's images full size, starting at the first; it does nothing until
        // tempBooth is set.
        iconLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                if (tempBooth != null) {
                    // 查看大图
                    MousekeTools.showBigPicture(tempBooth.getImages(), 0);
                }
            }
        });
        // Opens the rating flow for the current booth; unlike the other rows it has no
        // double-click check.
        infoNoImgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {  // 评论按钮
                RateTools.evaluation(context, tempBooth, false, null);
            }
        });
    }

    /**
     * The picture box is a quarter of screen width with a 4:5 height ratio: at 1080 px it is 270 ×
     * 216 with 10 px margins from integer division.
     */
    private void setBoothBaseInfoValue() {
        int width_booth_Icon = SpotliveTabBarRootActivity.getScreenWidth() / 4;
        int height_booth_Icon = width_booth_Icon * 4 / 5;
        int margin_booth_Icon = SpotliveTabBarRootActivity.getScreenWidth() / 100;

        LinearLayout.LayoutParams iconLayoutLayoutParams = new LinearLayout.LayoutParams(
                width_booth_Icon, height_booth_Icon);
        iconLayoutLayoutParams.setMargins(margin_booth_Icon, margin_booth_Icon,
                margin_booth_Icon, margin_booth_Icon);
        iconLayout.setLayoutParams(iconLayoutLayoutParams);
        RelativeLayout.LayoutParams boothIconParams = new RelativeLayout.LayoutParams(
                width_booth_Icon, height_booth_Icon);
        boothIcon.setLayoutParams(boothIconParams);
        // CENTER_CROP fills the fixed box, cutting off edges that do not fit the 4:5 shape.
        boothIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (tempBooth != null) {
            MerchantsImage.showPimgthumb(tempBooth.getFirstImg(),
                    boothIcon);
            // The overlay shows how many images the booth has.
            int imageCount = tempBooth.getImages().size();
            boothIconCount.setText(imageCount + "");
            boothName.setText(tempBooth.getName());
            ratTitle.setText("评分:");
            // The bar's own value shows until the booth's ratings arrive; then the bar and the
            // score show their average.
            ratValue.setText(ratbar.getRating() + "分");
            RateTools.showAverage(context, "booth", tempBooth.getId(), ratbar, ratValue);
            boothShortDesc.setText(tempBooth.getDescription());
        }
    }

    /**
     * Clearing the statics means a later opening that sets neither field starts with no booth and
     * no id, not the previous ones.
     */
    private void initTempFromStatic() {
        tempBooth = currentBooth;
        tempBoothId = boothId;
        // 用完了就置空
        currentBooth = null;
        boothId = null;
    }

    /**
     * Both listeners set currentState and call getProducts with the layout, so the base class
     * receives it along with the state.
     */
    private void initRefreshListView() {
        refreshLayout = (PullToRefreshLayout) LinearLayout.inflate(context,
                A.Y("R.layout.personal_space"), null);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 1: 下拉刷新
                currentState = 1;
                getProducts(true, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 2: 加载更多
                currentState = 2;
                getProducts(true, pullToRefreshLayout);
            }

        });
        pullableListView = (PullableListView) findViewById(refreshLayout,
                A.Y("R.id.personal_space_listview"));
        // Products are separated by a 1 px divider.
        pullableListView.setDividerHeight(1);
    }

    @Override
    public void notifyAdapter() {
        productAdapter.setProducts(showProducts);
        productAdapter.notifyDataSetChanged();
    }

}
