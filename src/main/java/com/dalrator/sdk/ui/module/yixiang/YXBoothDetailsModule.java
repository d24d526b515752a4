/*
 * Builds a booth's details screen. initMainLayout inflates one scrolling layout, attaches it to
 * the inherited currentLayout, and then fills its sections in a fixed order: image slider, booth
 * name, address, phone and average spend, product list, rating entry and an extra-info line. Every
 * section looks its views up inside mainLayout, so the layout must be inflated before any init
 * step runs. Booth data comes from the inherited tempBooth. The slider, the main-info section and
 * the rating handler skip their booth-dependent work when it is null.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.merchants.BaseBoothDetailsWithProductsModule;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.adapter.product.YXProductAdapter;

import java.util.List;

public class YXBoothDetailsModule extends BaseBoothDetailsWithProductsModule {

    /**
     * Root of the inflated layout. Each init method finds its views inside it, so it must be set
     * before they run.
     */
    ScrollView mainLayout;

    TextView boothName;
    LinearLayout phone;
    TextView addressTxt;

    AyListView ayListView;

    TextView moreInfo;

    LinearLayout checkAllRat;
    TextView checkAllTxt;

    TextView consume;

    AyButton youhui;

    public YXBoothDetailsModule(Context context) {
        super(context);
    }

    /**
     * Binds the name, discount button, spend, address and phone views, styles the button, and then
     * fills the text from tempBooth.
     */
    private void initBoothMainInfoLayout() {
        boothName = (TextView) mainLayout
                .findViewById(A.Y("R.id.booth_details_yx_info_name"));
        youhui = (AyButton) mainLayout
                .findViewById(A.Y("R.id.booth_details_yx_info_youhui"));
        consume = (TextView) mainLayout
                .findViewById(A.Y("R.id.booth_details_yx_info_consume"));
        addressTxt = (TextView) mainLayout
                .findViewById(A.Y("R.id.booth_details_yx_info_address"));
        phone = (LinearLayout) mainLayout
                .findViewById(A.Y("R.id.booth_details_yx_info_phone"));
        
        // Button colours come from the app-wide values Palette.boothMark, Palette.chosenRowFill and Palette.white, so the button follows the
        // title bar colour scheme.
        youhui.setSpecialBtnByTitleLayoutColor(context, Palette.boothMark, Palette.chosenRowFill, Palette.white);
        youhui.setText("优惠买单");
        // If dip2px returns 24 px for 12 dp, the horizontal padding is 24 and the vertical padding
        // is 24*2/3 = 16. Integer division rounds the vertical value down.
        int padding = DensityUtil.dip2px(context, 12);
        youhui.setAyPadding(padding, padding*2/3, padding, padding*2/3);

        // Without a booth, the views keep whatever the layout file shows and the phone row gets no
        // click action.
        if (null != tempBooth) {
            final MerchantsAddress firstAddress = tempBooth.getFirstAddress();
            if (null != firstAddress) {
                addressTxt.setText(firstAddress.streetAddress);
                // The listener holds on to firstAddress, so the dialog dials the number from the
                // address that was current when the screen was built.
                phone.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AyDialog.showCallPhoneDialog(context,
                                firstAddress.contactTelephone);
                    }
                });
            }

            boothName.setText(tempBooth.getName());
            // The average-spend line is a label, tab, colon, tab, the currency sign and the raw
            // B_CONSUMPTION_LEVEL attribute. For example, a value of 80 shows the sign followed
            // directly by 80.
            String consumeStr = "人均"
                    + "\t:\t"
                    + ShoppingPeople.RMB
                    + tempBooth
                            .getValueOtherAttr("B_CONSUMPTION_LEVEL");
            consume.setText(consumeStr);
        }
    }

    /**
     * Fills the extra-info line from fixed text (opening hours 11:30-22:00 plus two labels). No
     * booth data is read here.
     */
    private void initMoreInfoLayout() {
        moreInfo = (TextView) mainLayout.findViewById(A.Y("R.id.booth_details_yx_more_info"));
        String more = "营业时间"
                + "\t:\t"
                + "11:30-22:00"
                + "\t\t"
                + "无线WIFI"
                + "\t"
                + "有停车位";
        moreInfo.setText(more);
    }

    private void initProductsLayout() {
        ayListView = (AyListView) mainLayout
                .findViewById(A.Y("R.id.booth_details_yx_products"));
        // The adapter lists every cloud product returned by tempBooth.getAllCloudProducts().
        final YXProductAdapter adapter = new YXProductAdapter(
                tempBooth.getAllCloudProducts());
        ayListView.setAdapter(adapter);
        ayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position,
                    long id) {
                MerchantsProduct item = (MerchantsProduct) adapter.getItem(position);
                // The product is stamped with the booth id, parsed from its string form into a
                // long, before its details open. YXProductDetailsModule requests its booth by
                // getCloudBoothId.
                item.setCloudBoothId(Long.parseLong(tempBooth.getId()));
                item.showProductDetailsBySpotlayout(context);
            }
            
        });
    }

    private void initRatLayout() {
        checkAllRat = (LinearLayout) mainLayout
                .findViewById(A.Y("R.id.booth_details_rat_layout_checkalllayout"));
        checkAllTxt = (TextView) mainLayout
                .findViewById(A.Y("R.id.booth_details_rat_layout_checkall"));
        checkAllTxt.setTextColor(Palette.themeColor());
        checkAllRat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rating opens only when AvoidDoubleClick.clickAble() returns true and
                // needLoginFromLoginActivity returns false, and only when a booth is loaded.
                if (AvoidDoubleClick.clickAble()) {
                    if (!LoginUiActivity.needLoginFromLoginActivity(context)) {
                        if (null != tempBooth) {
                            RateTools.evaluation(context, tempBooth, true, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates the image slider, adds it full width into its slot, and starts it with the booth's
     * images.
     */
    private void initSlideLayout() {
        slideViewModule = new SlideViewModule(context);
        slideViewModule.setPadding(0, 0, 0, 0);
        showSlide(true);
        LinearLayout slideLayout = (LinearLayout) findViewById(mainLayout,
                A.Y("R.id.booth_details_yx_slidelayout"));
        LinearLayout.LayoutParams slideParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        slideLayout.addView(slideViewModule, slideParams);
        if (null != tempBooth) {
            slideViewModule.setMerchantsImages(tempBooth.getImages());
            slideViewModule.setAndStart(null, context);
            // The flag is set only when images were actually loaded and the slider started.
            slideLayoutHasShow = true;
        }
    }

    @Override
    protected void initMainLayout() {
        mainLayout = (ScrollView) View.inflate(context,
                A.Y("R.layout.booth_details_yx"), null);
        // mainLayout is added to the inherited currentLayout first. The slider is then built
        // before the other sections, which all read views from mainLayout.
        currentLayout.addView(mainLayout, params);
        initSlideLayout();
        initBoothMainInfoLayout();
        initProductsLayout();
        initRatLayout();
        initMoreInfoLayout();
    }

    @Override
    protected void runOnSapeBoothDetails(List returnValue) {
        
    }
}
