/*
 * Shows details for one product, read from the inherited currentProduct. setAndStart sets the
 * title and then builds a scrolling layout with an image slider, prices and a buy button, booth
 * info, a purchase-notes link and a rating entry. Booth info is not read from the product.
 * initBoothInfo sends a request with the product's cloud booth id and fills the name, address,
 * phone and distance when the response arrives. The buy button and the notes link pass data to the
 * next screen through static fields, SimplePayModule.currentGoods and HtmlDescModule.uid, which
 * are set just before MousekeTools.displayNextUi is called.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.SimplePayModule;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsTool;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;
import com.dalrator.sdk.ui.module.html.HtmlDescModule;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.List;

import org.json.JSONObject;

public class YXProductDetailsModule extends BaseProductDetailsModule {

    /**
     * Root of the inflated layout. Every init method finds its views through
     * findViewById(mainLayout, ...).
     */
    ScrollView mainLayout;

    LinearLayout boothPhone;
    TextView boothName;

    TextView distance;
    
    TextView sellCount;

    TextView street;

    TextView sellPrice_tag;
    TextView sellPrice;

    TextView showPrice;

    TextView returnOutDate;
    TextView returnAny;
    
    TextView descText;
    LinearLayout descLayout;
    
    AyButton paySoon;
    
    TextView meituanPrice;
    
    TextView ratText;
    LinearLayout ratLayout;

    public YXProductDetailsModule(Context context) {
        super(context);
    }

    /**
     * Binds the booth views and then fetches the booth asynchronously, so they stay as the layout
     * defines them until the response is handled.
     */
    private void initBoothInfo() {
        boothName = (TextView) findViewById(mainLayout,
                A.Y("R.id.product_yx_booth_info_name"));
        street = (TextView) findViewById(mainLayout,
                A.Y("R.id.product_yx_booth_info_address"));
        distance = (TextView) findViewById(mainLayout,
                A.Y("R.id.product_yx_booth_info_distance"));
        boothPhone = (LinearLayout) findViewById(mainLayout,
                A.Y("R.id.product_yx_booth_info_phone"));
        
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        // The request carries the product's cloud booth id as a string together with the field
        // list "cloudProducts,booths".
        JSONObject paramObj = TaskJsonBody.json_GetBoothDetailsById(String.valueOf(currentProduct.getCloudBoothId()), "cloudProducts,booths");  
        task.setRequestUrl(DalratorConfSetting.serverUrl_isupdate, paramObj);
        // hideDialog(true) is passed, so the request runs while the page is already showing.
        task.hideDialog(true);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // The booth list is read from the "options" string. Only the first parsed
                    // Merchants entry is used, and a missing key or an empty list leaves the booth
                    // views unchanged.
                    if (obj.has("options")) {
                        String options = obj.getString("options");
                        List<Merchants> tempBoothList = Merchants
                                .getMerchants(options);
                        if (null != tempBoothList && tempBoothList.size() > 0) {
                            Merchants tempBooth = tempBoothList.get(0);
                            if (null != tempBooth) {
                                boothName.setText(tempBooth.getName());
                                final MerchantsAddress firstAddress = tempBooth
                                        .getFirstAddress();
                                if (null != firstAddress) {
                                    street.setText(firstAddress.streetAddress);
                                    // The phone row becomes tappable only when the booth has a
                                    // first address. The dialog uses that address's
                                    // contactTelephone.
                                    boothPhone.setOnClickListener(new View.OnClickListener() {
                                        
                                        @Override
                                        public void onClick(View v) {
                                            AyDialog.showCallPhoneDialog(context,
                                                    firstAddress.contactTelephone);
                                        }
                                    });
                                    // The distance text comes from
                                    // MerchantsTool.getDistanceToSaleAddress for the same first
                                    // address.
                                    distance.setText(MerchantsTool.getDistanceToSaleAddress(firstAddress));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            
            @Override
            public void onFailed(String result) {
            }
        });
        // The task is started with the inherited taskTag.
        task.executeFirst(taskTag);
        
    }

    /**
     * mainLayout is inflated and added to currentLayout before the init steps, because each of
     * them looks up its views in it. The slider is built first.
     */
    private void initMainLayout() {
        mainLayout = (ScrollView) View.inflate(context,
                A.Y("R.layout.product_details_yx"), null);
        currentLayout.addView(mainLayout, params);
        initSlideLayout();
        initProductBaseInfoLayout();
        initBoothInfo();
        initNotes2Buy();
        initRatlayout();
    }

    /**
     * The notes link opens the HTML description screen (id 10072) for the product's page.
     */
    private void initNotes2Buy() {
        descLayout = (LinearLayout) findViewById(mainLayout,
                A.Y("R.id.product_yx_check_desc_layout"));
        descText = (TextView) findViewById(mainLayout,
                A.Y("R.id.product_yx_check_desc"));
        descText.setTextColor(Palette.themeColor());
        descLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The uid is written to the static field before it is checked, so an empty or
                // "null" uid is still stored even though no screen opens.
                HtmlDescModule.uid = currentProduct
                        .getHtmlPageUID();
                // The page is treated as missing when the uid is null, empty or the literal text
                // "null".
                if (null != HtmlDescModule.uid
                        && !HtmlDescModule.uid.equals("")
                        && !HtmlDescModule.uid
                                .equals("null")) {
                    MousekeTools.displayNextUi(null, null,
                            10072, "",
                            null, SpotLiveEngine.userInfo,
                            context);
                }
            }
        });
    }

    /**
     * Binds the price, refund, sold-count and buy views, styles the buy button, and fills the
     * texts only when currentProduct is set.
     */
    private void initProductBaseInfoLayout() {
        sellPrice_tag = (TextView) findViewById(mainLayout,
                A.Y("R.id.product_yx_info_price_tag"));
        sellPrice = (TextView) findViewById(mainLayout,
                A.Y("R.id.product_yx_info_sellprice"));
        showPrice = (TextView) findViewById(mainLayout,
                A.Y("R.id.product_yx_info_showprice"));
        returnOutDate = (TextView) findViewById(mainLayout,
                A.Y("R.id.product_yx_info_return_timeout"));
        returnAny = (TextView) findViewById(mainLayout,
                A.Y("R.id.product_yx_info_return_any"));
        sellCount = (TextView) findViewById(mainLayout,
                A.Y("R.id.product_yx_info_sellcount"));
        paySoon = (AyButton) findViewById(mainLayout, A.Y("R.id.product_yx_info_paysoon"));
        paySoon.setSpecialBtnByTitleLayoutColor(context, Palette.boothMark, Palette.chosenRowFill, Palette.white);
        paySoon.setText("立即购买");
        // As in the booth screen, if dip2px gives 24 px, the padding is 24 horizontally and 24*2/3
        // = 16 vertically.
        int padding = DensityUtil.dip2px(context, 12);
        paySoon.setAyPadding(padding, padding*2/3, padding, padding*2/3);
        paySoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (AvoidDoubleClick.clickAble()) {
                    // The product is converted into the goods object and stored statically before
                    // the pay screen (id 10137) is displayed. That screen is opened only when
                    // AvoidDoubleClick.clickAble() returns true.
                    SimplePayModule.currentGoods = MerchantsGoodsDetailsModule
                            .getGoodsFromMerchantsGoods(currentProduct, null);
                    MousekeTools.displayNextUi(null, null,
                            10137, null, null, context);
                }
            }
        });
        meituanPrice = (TextView) findViewById(mainLayout, A.Y("R.id.product_yx_info_meituanprice"));

        // The price and its currency tag share the theme colour. They are coloured even when
        // currentProduct is null.
        sellPrice_tag.setTextColor(Palette.themeColor());
        sellPrice.setTextColor(Palette.themeColor());

        if (null != currentProduct) {
            sellPrice_tag.setText(ShoppingPeople.RMB);
            // The currency sign is in its own view, so the price text is a tab followed by the
            // value. For example, 39 shows as a tab then "39".
            String sellPriceStr = "\t"
                    + String.valueOf(currentProduct.getSellPrice());
            sellPrice.setText(sellPriceStr);
            // The two comparison prices use the label, tab, colon, tab, currency sign and value
            // pattern.
            String showPriceStr = "门市价"
                    + "\t:\t"
                    + ShoppingPeople.RMB
                    + String.valueOf(currentProduct
                            .getShowPrice());
            showPrice.setText(showPriceStr);
            String meituanPriceStr = "美团价"
                    + "\t:\t" + ShoppingPeople.RMB
                    + String.valueOf(currentProduct.getMeituanPrice());
            meituanPrice.setText(meituanPriceStr);
            // The two refund labels are fixed text that does not depend on the product.
            returnOutDate.setText("过期退");
            returnAny.setText("随时退");
            // The sold count is the label, a tab and getTotalMainSold().
            String sellCountStr = "已售" + "\t"
                    + String.valueOf(currentProduct.getTotalMainSold());
            sellCount.setText(sellCountStr);
        }
    }
    
    /**
     * Uses the same rating-block ids as the booth details layout. Rating opens only after the
     * double-click check passes, login is not needed and a product is loaded.
     */
    private void initRatlayout() {
        ratLayout = (LinearLayout) findViewById(mainLayout,
                A.Y("R.id.booth_details_rat_layout_checkalllayout"));
        ratText = (TextView) findViewById(mainLayout,
                A.Y("R.id.booth_details_rat_layout_checkall"));
        ratText.setTextColor(Palette.themeColor());
        ratLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    if (!LoginUiActivity.needLoginFromLoginActivity(context)) {
                        if (null != currentProduct) {
                            RateTools.evaluation(context, currentProduct);
                        }
                    }
                }
            }

        });
    }
    
    /**
     * Creates the image slider, adds it full width into its slot, and fills it with the product's
     * images.
     */
    private void initSlideLayout() {
        slideViewModule = new SlideViewModule(context);
        slideViewModule.setPadding(0, 0, 0, 0);
        showSlide(true);
        LinearLayout slideLayout = (LinearLayout) findViewById(mainLayout,
                A.Y("R.id.product_details_yx_slidelayout"));
        LinearLayout.LayoutParams slideParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        slideLayout.addView(slideViewModule, slideParams);
        if (null != currentProduct) {
            slideViewModule.setMerchantsImages(currentProduct.getProductImgs());
            slideViewModule.setAndStart(null, context);
            // The flag is set only when product images were loaded and the slider started.
            slideLayoutHasShow = true;
        }
    }

    /**
     * Share-box data is synced with false before the base setAndStart runs. The title is set and
     * the layout built only after that.
     */
    @Override
    public void setAndStart(AyTransaction tempTransaction_module) {
        syncShareBoxData(false);
        super.setAndStart(tempTransaction_module);
        setTitle("团购详情");
        initMainLayout();
    }

}
