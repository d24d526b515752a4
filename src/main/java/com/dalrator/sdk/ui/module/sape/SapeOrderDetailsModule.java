/*
 * Shows the details of the single order held in the static orderClass and moves that order through
 * its payment and production steps. setAndStart builds the views and hides the page while
 * SubsidyGetOrderStateTask fetches the current payment, shipping and service codes. It then runs
 * updateMainUi through the UpdateUiHander, which fills the fields, the goods list, the address
 * block and the booth header. initDoneFunction and controlDoneDisplay turn the order type
 * (appointment or not, SAPE app or not) and the status codes into the state text, the done
 * button's caption and visibility, the rate button and the prepaid rows. Tapping done runs
 * clickDone, which either starts a payment through Fiap or posts a new shipping step, and each
 * successful reply writes the new code into orderClass and redraws through initDoneFunction.
 */
package com.dalrator.sdk.ui.module.sape;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.alipay.Fiap;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.rate.RateWithImageModule;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyGetOrderStateTask;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderByBooth;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.adapter.HAdapter;
import com.dalrator.sdk.ui.view.hlistview.HorizontalListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the inherited context, currentLayout, params, taskTag, setTitle and no-data helpers of
 * SpotliveModule, none of which are declared in this class.
 */
public class SapeOrderDetailsModule extends SpotliveModule {

    private LinearLayout mainLayout;
    private RelativeLayout haspayLayout;
    private RelativeLayout payAnotherLayout;
    private ImageView orderIcon;
    private ImageView storeIcon;
    private TextView stateTitle;
    private TextView state;
    private TextView moneyTitle;
    private TextView money;
    private TextView timeTitle;
    private TextView time;
    private TextView storeTitle;
    private TextView storeName;
    private TextView storeTelTitle;
    private TextView storeTel;
    private TextView callStore;
    private TextView naviStore;
    private TextView storeAddressTitle;
    private TextView storeAddress;
    private LinearLayout installStoreLayout;
    private TextView installMoneyTitle;
    private TextView installMoney;
    private TextView totalMoneyTitle;
    private TextView totalMoney;
    private TextView payWay;
    private TextView fapiao;
    private TextView orderNumber;
    private TextView orderNumberTitle;// 量体数据
    private AyListView goodsListView;
    private TextView payAnotherTitle;
    private TextView payAnotherMoney;
    private TextView haspayTitle;
    private TextView haspayMoney;
    private AyButton done;
    private AyButton rate;
    /**
     * Static, so every instance shares it. It must be assigned before setAndStart, which builds
     * nothing while it is null, and most methods below dereference it without a check. Status
     * callbacks write their new codes straight into this object.
     */
    public static OrderResponseItem orderClass;

    private GoodsListAdapter goodsListAdapter;
    /**
     * One LayoutParams object, built once in the constructor and set on both the order icon and
     * the store icon.
     */
    private LinearLayout.LayoutParams iconParams;

    public SapeOrderDetailsModule(Context context) {
        super(context);
        // Icons are squares one eleventh of the screen width, with a tenth of that as margin on
        // every side. For a 1080-pixel screen, integer division gives w = 98 and p = 9.
        int w = SpotliveTabBarRootActivity.getScreenWidth() / 11;
        iconParams = new LinearLayout.LayoutParams(w, w);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        int p = w / 10;
        iconParams.setMargins(p, p, p, p);
    }

    /**
     * 点击"完成"按钮时的处理：
     * <ul>
     * <li>预约型订单（SAPE）：未付款时去支付，已付款时将订单状态改为"完成"
     * <li>非预约型订单（SAPE）：未付款时获取定金单号并支付
     * <li>非预约型订单（其他）：已预付时根据当前制作状态更新订单状态
     * </ul>
     */
    final void clickDone() {
        // Appointment orders act only in the SAPE app and only before the service is done. With
        // paymentStatus 200 the whole order is paid under its own serial number. Otherwise
        // shipping step 14 is posted and the screen is redrawn at once, before the server answers;
        // modifyOrderState calls orderSuccess once step 14 succeeds.
        if (isYuyue()) {
            if (isSape() && !isServiceDone()) {
                if (notPay()) {
                    payOrder(orderClass.orderSerialNumber);
                } else {
                    modifyOrderState(14, null);
                    initDoneFunction(orderClass);
                }
            }
        } else {
            if (isSape()) {
                if (!isServiceDone()) {
                    if (notPay()) {
                        // Non-appointment SAPE orders pay through a down-payment number.
                        // down_payment either pays a number the order already knows, in which case
                        // this listener never runs, or asks the server for one. This listener then
                        // pays with the downPaymentNumber from the reply; a missing key or bad
                        // JSON leaves id null, so nothing is paid, and failures are ignored.
                        down_payment(new BaseTask.ResponseListener() {
                            @Override
                            public void onSuccess(String response) {
                                String id = null;
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    if (obj.has("downPaymentNumber")) {
                                        id = obj.getString("downPaymentNumber");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (id != null)
                                    payOrder(id);
                            }
                            @Override
                            public void onFailed(String failInfo) {

                            }
                        });
                    }
                }
            } else {
                // Outside SAPE the button advances production once part of the price has been
                // prepaid: shippingStatus 10 moves to 11, and any other code moves to 10. An order
                // with nothing prepaid is left untouched.
                if (!isServiceDone()) {
                    if (payPart()) { // 已预付部分款项
                        if (startMake()) {// status: 制作中
                            modifyOrderState(11, null); // 将订单状态改为   制作完成
                        } else {
                            modifyOrderState(10, null); // 将订单状态改为   制作中
                        }
                    }
                }
            }
        }
    }

    /**
     * True when any product of the current booth, fetched with the argument true, has spot layout
     * 74; this result picks the appointment branch everywhere below. A null order or an empty
     * product list gives false.
     */
    final boolean isYuyue() {
        if (orderClass != null) {
            List<ResponseProduct> cps = orderClass.getCurrentBoothProduct(true);
            for (ResponseProduct cp : cps) {
                if (cp.product.getSpotLayout() == 74) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 根据订单类型与订单状态控制"完成"按钮和"去评价"按钮的显示
     */
    private void controlDoneDisplay() {
        // Appointment orders show the done button only in the SAPE app before the service is done.
        // Once the service is done, the rate button appears until hasRateTheBooth reports a
        // rating.
        if (isYuyue()) {
            if (isSape()) {
                if (isServiceDone()) {
                    hideDone();
                    if (orderClass.hasRateTheBooth()) {
                        hideRateBtn();
                    } else {
                        showRateBtn();
                    }
                } else {
                    showDone();
                }
            } else {
                hideDone();
            }
        } else {
            // Example: a non-appointment SAPE order with paymentStatus 200 and shippingStatus 11
            // shows the button, which initDoneFunction captions 支付尾款. With shippingStatus 10 the
            // button is hidden while work is in progress, and any paymentStatus other than 200
            // hides it.
            if (isSape()) {
                if (isServiceDone()) {
                    hideDone();
                    if (orderClass.hasRateTheBooth()) {
                        hideRateBtn();
                    } else {
                        showRateBtn();
                    }
                } else {
                    if (notPay()) {
                        if (startMake()) {
                            hideDone();
                        } else {
                            if (makeComplete()) {// 制作完成
                                showDone();
                            } else {
                                if (payPart()) {//已预付
                                    hideDone();
                                } else {
                                    showDone();
                                }
                            }
                        }
                    } else {
                        hideDone();
                    }
                }
            } else {
                // Outside SAPE the button shows only when part is prepaid and shippingStatus is
                // not 11. This lets the merchant start production (step 10) or finish it (step
                // 11), which are exactly the steps clickDone sends.
                if (isServiceDone()) {
                    hideDone();
                } else {
                    if (payPart()) {
                        if (startMake()) {// 制作中
                            showDone();
                        } else {
                            if (makeComplete()) {// 制作完成
                                hideDone();
                            } else {// 已预付
                                showDone();
                            }
                        }
                    } else {
                        hideDone();
                    }
                }
            }
        }
    }

    /**
     * When the order already has a pending payment number, it is paid directly and
     * responseListener is never called. Otherwise the SAPE down-payment request is posted to
     * CR_Down_payment under this module's taskTag, and the payment is left to the listener.
     */
    private void down_payment(BaseTask.ResponseListener responseListener) {
        String need = orderClass.getNeedPayOrderNumber();
        if (need == null) {
            Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
            JSONObject body = TaskJsonBody.makeSapeDownPaymentJson(orderClass.orderSerialNumber);
            task.setRequestUrl(DalratorConfSetting.CR_Down_payment, body);
            task.setResponseListener(responseListener);
            task.executeFirst(taskTag);
        } else {
            payOrder(need);
        }
    }

    /**
     * Reads one key from the order's options JSON and replaces newlines with tabs so the value
     * fits on one row; a value with the two lines a and b comes back as a, tab, b. Text that is
     * not JSON, a missing key or a parse error all give an empty string.
     */
    private String getOptionsValue(String options, String str) {
        if (MousekeTools.isJsonString(options)) {
            try {
                JSONObject obj = new JSONObject(options);
                if (obj.has(str)) {
                    return obj.getString(str).replaceAll("\n", "\t");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * paymentStatus 220 is the code payOrder writes after a successful final payment.
     */
    private boolean hasPay() {
        return orderClass.paymentStatus == 220;
    }

    /**
     * The button and the separator line above it are always hidden or shown together, by hideDone
     * and showDone.
     */
    private void hideDone() {
        done.setVisibility(View.GONE);
        mainLayout.findViewById(A.Y("R.id.subsidy_order_details_ok_upline")).setVisibility(View.GONE);
    }

    private void hideRateBtn() {
        rate.setVisibility(View.GONE);
    }

    /**
     * Hides the prepaid and remaining-balance rows that showYufuLayout fills.
     */
    private void hideYufuLayout() {
        haspayLayout.setVisibility(View.GONE);
        payAnotherLayout.setVisibility(View.GONE);
    }

    /**
     * Binds the contact block that updateAddressInfo fills, hides its right-hand arrow and sizes
     * the left icon to a square one twelfth of the screen width. It must have run before
     * updateMainUi, which writes into these fields.
     */
    private void initAddressInfo() {
        addressInfoLayout = (LinearLayout) findViewById(mainLayout, A.Y("R.id.address_info_layout"));
        allInfoLayout = (LinearLayout) findViewById(mainLayout, A.Y("R.id.shopping_check_order_edit_info"));
        findViewById(mainLayout, A.Y("R.id.shopping_check_order_edit_info_righticon")).setVisibility(View.GONE);
        allInfoImg = (SpotliveImageView) findViewById(mainLayout, A.Y("R.id.shopping_check_order_edit_info_lefticon"));
        allInfoImg.setImageResource(A.Y("R.drawable.order_edit_address"));
        int w = SpotliveTabBarRootActivity.getScreenWidth() / 12;
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(w, w);
        allInfoImg.setLayoutParams(imgParams);
        allInfoName = (TextView) findViewById(mainLayout, A.Y("R.id.shopping_check_order_edit_name"));
        allInfoPhone = (TextView) findViewById(mainLayout, A.Y("R.id.shopping_check_order_edit_phone"));
        allInfoAddress = (TextView) findViewById(mainLayout, A.Y("R.id.shopping_check_order_edit_address"));
    }

    /**
     * 根据订单状态更新按钮显示、订单状态文字、按钮文字以及预付信息
     */
    final void initDoneFunction(OrderResponseItem order) {
        // Button visibility is settled first. The branches below only set the state text, the
        // button caption and the prepaid rows, and a branch that sets no caption leaves whatever
        // text the button already had.
        controlDoneDisplay();
        // Appointment orders never show the prepaid rows. In the SAPE app the caption is 去支付
        // before payment and 确认完成 after it, matching the two actions of clickDone.
        if (isYuyue()) {// 预约型商品
            hideYufuLayout();
            if (isSape()) {
                if (isServiceDone()) {
                    state.setText("已完成");
                } else {
                    if (hasPay()) {
                        state.setText("已支付");
                        done.setText("确认完成");
                    } else {
                        state.setText("待付款");
                        done.setText("去支付");
                    }
                }
            } else {
                if (isServiceDone()) {
                    state.setText("已完成");
                } else {
                    if (hasPay()) {
                        state.setText("已支付");
                    } else {
                        state.setText("待付款");
                    }
                }
            }
        } else {
            // Non-appointment orders are checked in this order: service done, fully paid (220),
            // then partly prepaid. Only the partly prepaid case shows the prepaid rows, with the
            // state text taken from shippingStatus 10, 11 or neither.
            if (isSape()) {
                if (isServiceDone()) {
                    state.setText("已完成");
                    hideYufuLayout();
                } else {// 未完成
                    if (hasPay()) {// 已支付
                        state.setText("已支付");
                        hideYufuLayout();
                    } else {
                        if (payPart()) {// 已预付部分款项
                            if (startMake()) {// status: 制作中
                                state.setText("制作中");
                            } else {
                                if (makeComplete()) {// status: 制作完成
                                    state.setText("制作完成");
                                    done.setText("支付尾款");
                                } else {// status: 已预付
                                    state.setText("已预付");
                                }
                            }
                            showYufuLayout(order);
                        } else { // status: 待付款
                            state.setText("待付款");
                            done.setText("去支付");
                            hideYufuLayout();
                        }
                    }
                }
            } else {
                // Outside SAPE the captions name the next production step that clickDone sends:
                // 开始制作 sends step 10 and 制作完成 sends step 11.
                if (isServiceDone()) {
                    state.setText("已完成");
                    hideYufuLayout();
                } else {// 未完成
                    if (hasPay()) {// 已支付
                        state.setText("已支付");
                        hideYufuLayout();
                    } else {
                        if (payPart()) {// 已预付部分款项
                            if (startMake()) {// status: 制作中
                                state.setText("制作中");
                                done.setText("制作完成");
                            } else {
                                if (makeComplete()) {// status: 制作完成
                                    state.setText("制作完成");
                                } else {
                                    state.setText("已预付");
                                    done.setText("开始制作");
                                }
                            }
                            showYufuLayout(order);
                        } else { // status: 待付款
                            state.setText("待付款");
                            done.setText("去支付");
                            hideYufuLayout();
                        }
                    }
                }
            }
        }
    }

    /**
     * Inflates the details layout into currentLayout, binds every view and colours titles and
     * values from Palette. The texts are filled later by updateMainUi.
     */
    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(context, A.Y("R.layout.subsidy_order_details"), null);
        currentLayout.addView(mainLayout, params);

        // Must follow the inflation above, because initPayDetails searches mainLayout.
        initPayDetails();

        orderIcon = (ImageView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_icon"));
        storeIcon = (ImageView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_address_icon"));
        // Both icons share iconParams, so a change to that object affects both.
        orderIcon.setLayoutParams(iconParams);
        storeIcon.setLayoutParams(iconParams);

        installStoreLayout = (LinearLayout) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_storelayout"));

        stateTitle = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_state_title"));
        stateTitle.setTextColor(Palette.mainText);
        state = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_state"));
        state.setTextColor(Palette.mainText);

        moneyTitle = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_money_title"));
        moneyTitle.setTextColor(Palette.mainText);
        money = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_money"));
        money.setTextColor(Palette.mainText);

        timeTitle = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_time_title"));
        timeTitle.setTextColor(Palette.mainText);
        time = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_time"));
        time.setTextColor(Palette.mainText);

        storeTitle = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_name_title"));
        storeTitle.setTextColor(Palette.mainText);
        storeName = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_name"));
        storeName.setTextColor(Palette.mainText);

        storeTelTitle = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_phone_title"));
        storeTelTitle.setTextColor(Palette.mainText);
        storeTel = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_phone"));
        storeTel.setTextColor(Palette.mainText);

        storeAddressTitle = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_address_title"));
        storeAddressTitle.setTextColor(Palette.mainText);
        storeAddress = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_address"));
        storeAddress.setTextColor(Palette.mainText);

        callStore = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_lianxi"));
        callStore.setTextColor(Palette.link);
        callStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AvoidDoubleClick throttles repeated taps. Only the first merchant address is
                // offered for calling, and an empty or null address list does nothing.
                if (AvoidDoubleClick.clickAble()) {
                    List<MerchantsAddress> lists = orderClass.merchants.getAddressesList();
                    if (lists != null && lists.size() != 0) {
                        AyDialog.showCallPhoneDialog(context, lists.get(0).contactTelephone);
                    }
                }
            }
        });
        naviStore = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_map"));
        naviStore.setTextColor(Palette.link);
        naviStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs at least one merchant address, then starts AMap driving navigation with
                // the congestion-avoiding strategy.
                if (AvoidDoubleClick.clickAble()) {
                    List<MerchantsAddress> lists = orderClass.merchants.getAddressesList();
                    if (lists != null && lists.size() != 0) {
                        AMapNavi aMapNavi = AMapNavi.getInstance(context);
                        aMapNavi.startNavi(AMapNavi.DrivingAvoidCongestion);
                    }
                }
            }
        });

        installMoneyTitle = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_install_money_title"));
        installMoneyTitle.setTextColor(Palette.mainText);
        installMoney = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_install_money"));
        installMoney.setTextColor(Palette.mainText);

        totalMoneyTitle = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_total_money_title"));
        totalMoneyTitle.setTextColor(Palette.mainText);
        totalMoney = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_total_money"));
        totalMoney.setTextColor(Palette.price);

        payWay = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_pay_way"));
        payWay.setTextColor(Palette.mainText);
        fapiao = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_fapiao"));
        fapiao.setTextColor(Palette.mainText);

        orderNumber = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_ordernumber"));
        orderNumber.setTextColor(Palette.mainText);
        orderNumberTitle = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_ordernumber_title"));
        orderNumberTitle.setTextColor(Palette.mainText);


        goodsListView = (AyListView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_goodslist"));

        done = (AyButton) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_ok"));
        done.setSpecialBtnByTitleLayoutColor(context, Palette.white, Palette.chosenRowFill, Palette.buttonFill);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDone(); // 响应done按钮的点击事件
            }
        });
        // Starts hidden; only controlDoneDisplay shows it, for a finished order that has no booth
        // rating yet. Tapping it opens the rating flow in rateBooth.
        rate = (AyButton) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_rate"));
        hideRateBtn();
        rate.setSpecialBtnByTitleLayoutColor(context, Palette.white, Palette.chosenRowFill, Palette.buttonFill);
        rate.setText("去评价");
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateBooth();
            }
        });
    }

    /**
     * Binds the prepaid and remaining-balance rows; their texts and visibility are set later by
     * showYufuLayout and hideYufuLayout.
     */
    private void initPayDetails() {
        haspayLayout = (RelativeLayout) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_haspay_layout"));
        haspayTitle = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_haspay_title"));
        haspayMoney = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_haspay_money"));
        payAnotherLayout = (RelativeLayout) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_pay_another_layout"));
        payAnotherTitle = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_pay_another_title"));
        payAnotherMoney = (TextView) findViewById(mainLayout, A.Y("R.id.subsidy_order_details_pay_another_money"));
        haspayTitle.setTextColor(Palette.mainText);
        haspayMoney.setTextColor(Palette.mainText);
        payAnotherTitle.setTextColor(Palette.mainText);
        payAnotherMoney.setTextColor(Palette.mainText);
    }

    /**
     * Booth header views for the goods list, bound in initProductListHeadView and filled by
     * updateHeadView.
     */
    LinearLayout headView;
    TextView name;
    TextView phone;
    SpotliveImageView headIcon;

    /**
     * The header is added to the list only when payNone is false, but its child views are looked
     * up in every case, so updateHeadView can write to them either way.
     */
    private void initProductListHeadView() {
        headView = (LinearLayout) View.inflate(context, A.Y("R.layout.lazy_boss_order_head"), null);
        if (orderClass != null) {
            if (!orderClass.payNone())
                goodsListView.addHeaderView(headView, null, false);
        }
        name = (TextView) headView.findViewById(A.Y("R.id.lazy_boss_order_head_booth_name"));
        phone = (TextView) headView.findViewById(A.Y("R.id.lazy_boss_order_head_booth_phone"));
        headIcon = (SpotliveImageView) headView.findViewById(A.Y("R.id.lazy_boss_order_head_booth_icon"));
    }

    /**
     * Whether the running app is the SAPE app. This switches every flow on the page between paying
     * the order and advancing production.
     */
    private boolean isSape() {
        return CurrentApp.currentAppIsSAPE();
    }

    private boolean isSapeBooth() {
        return CurrentApp.currentAppIsSAPE_booth();
    }

    /**
     * serviceStatus 30 is the code orderSuccess writes after the service step succeeds, and it
     * ends every flow on this page.
     */
    private boolean isServiceDone() {
        return orderClass.serviceStatus == 30;
    }

    /**
     * shippingStatus 11 is the step clickDone posts after step 10, and the only one
     * modifyOrderState sends with isfinshed set to "yes".
     */
    private boolean makeComplete() {
        return orderClass.shippingStatus == 11;
    }

    /**
     * Posts a shipmentStep update with the given code. The finished flag is "yes" only for 11 and
     * "no" for every other code, including 14; notice is passed through to the task and is null at
     * every call here.
     */
    final void modifyOrderState(int state, String notice) {
        final String id = orderClass.orderSerialNumber;
        String isfinshed = "no";
        switch (state) {
            case 11:
                isfinshed = "yes";
                break;
            case 10:
                isfinshed = "no";
                break;
        }

        final int orderState = state;
        SubsidyUpdateOrderStateTask s = new SubsidyUpdateOrderStateTask(context, "shipmentStep", id, state, "1", isfinshed);
        s.setNotice(notice);
        s.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                // The code is stored locally only once the server accepts it. Code 14 then
                // triggers orderSuccess for the service step, and any other code redraws the
                // state. A failure changes nothing locally.
                orderClass.shippingStatus = orderState;
                if (orderClass.shippingStatus == 14) {
                    orderSuccess();
                } else
                    initDoneFunction(orderClass);
            }

            @Override
            public void onFailed(String failInfo) {
            }
        });
        s.execute();
    }

    /**
     * paymentStatus 200 is also the default that postOrderStateRequest uses when the reply omits
     * the key.
     */
    private boolean notPay() {
        return orderClass.paymentStatus == 200; // 待付款
    }

    /**
     * Posts the service update, with -1 and nulls for the shipment arguments. On success it sets
     * serviceStatus to 30 and redraws, which hides the done button and may show the rate button;
     * failures are ignored.
     */
    final void orderSuccess() {
        final String id = orderClass.orderSerialNumber;
        SubsidyUpdateOrderStateTask s = new SubsidyUpdateOrderStateTask(context, "service", id, -1, null, null);
        s.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                orderClass.serviceStatus = 30;
                initDoneFunction(orderClass);
            }

            @Override
            public void onFailed(String failInfo) {
            }
        });
        s.execute();
    }

    /**
     * Pays orderNumber through Fiap. The description is each product name followed by a space, and
     * context is cast to Activity, so this page must run in one.
     */
    final void payOrder(String orderNumber) {

        final String payOrderNumber = orderNumber;
        StringBuffer bodyBuffer = new StringBuffer();
        for (ResponseProduct p : orderClass.products) {
            bodyBuffer.append(p.product.getName() + " ");
        }
        boolean gotoFiap = true;
        Fiap f = new Fiap((Activity) context, payOrderNumber, bodyBuffer.toString(), gotoFiap);
        // The amount is read once, before paying, so the same value is both charged and recorded
        // on success.
        final double sapeNeedPayMoney = orderClass.getSapeNeedPayMoney();
        // Records the payment number on the order with amount 0 before paying; a successful
        // non-appointment payment records it again with the real amount.
        orderClass.writeHisInfo2Order(payOrderNumber, 0);
        f.android_pay(sapeNeedPayMoney);
        f.setAlipayListener(new Fiap.AlipayListener() {
            @Override
            public void onSuccess() {
                // Appointment orders are marked paid (220) at once. Other orders become 220 only
                // when lastPay, checked before this payment's amount is recorded, reports the
                // final instalment; that case also posts step 14 and so leads to orderSuccess. A
                // deposit only records its amount before the redraw.
                if (isYuyue()) {
                    orderClass.paymentStatus = 220;
                } else {
                    if (orderClass.lastPay()) {
                        orderClass.paymentStatus = 220;
                        modifyOrderState(14, null);
                    }
                    orderClass.writeHisInfo2Order(payOrderNumber, sapeNeedPayMoney);
                }
                initDoneFunction(orderClass);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFailed() {
            }
        });
    }

    private boolean payPart() {
        return orderClass.hasPayPart();
    }

    /**
     * 获取订单状态
     */
    private void postOrderStateRequest() {
        // The whole page stays hidden until the reply arrives. On failure it stays hidden and the
        // no-data view shows the failure text.
        currentLayout.setVisibility(View.GONE);
        SubsidyGetOrderStateTask getTask = new SubsidyGetOrderStateTask(context, orderClass.orderSerialNumber);
        getTask.setGetOrderStateListener(new SubsidyGetOrderStateTask.GetOrderStateListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    // paymentStatus defaults to 200 when the reply omits it. A bad shippingStatus
                    // or serviceStatus value keeps the old code, while unreadable JSON or a bad
                    // paymentStatus skips the remaining assignments.
                    int ps = 200;
                    JSONObject obj = new JSONObject(json);
                    if (obj.has("paymentStatus")) ps = obj.getInt("paymentStatus");
                    if (obj.has("shippingStatus")) try {
                        orderClass.shippingStatus = obj.getInt("shippingStatus");
                    } catch (Exception e) {
                    }
                    if (obj.has("serviceStatus")) try {
                        orderClass.serviceStatus = obj.getInt("serviceStatus");
                    } catch (Exception e) {
                    }
                    orderClass.paymentStatus = ps;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The UI update is requested in every success case. updateMainUi needs the views
                // from initAddressInfo and initProductListHeadView, which setAndStart calls after
                // this request is started.
                uiHander.sendUpdateUiMsg();
                currentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed() {
                showNodataLayout();
                setNodataDesc("订单详情获取失败");
            }
        });
        getTask.execute();
    }

    /**
     * Looks up the first booth of the order; any failure, such as no booths or a wrong element
     * type, leaves order null, and it is passed to RateTools.evaluation as is. A successful rating
     * sets hasRate and redraws the page, while a failed one only clears hasRate.
     */
    final void rateBooth() {
        Merchants order = null;
        try {
            order = orderClass.getBoothInfoById(((OrderByBooth) orderClass.getByBooths().get(0)).boothId + "");
        } catch (Exception e) {
        }
        RateWithImageModule.AfterRateListener listener = new RateWithImageModule.AfterRateListener() {
            @Override
            public void onSuccess() {
                orderClass.hasRate = true;
                initDoneFunction(orderClass);
            }

            @Override
            public void onFailed() {
                orderClass.hasRate = false;
            }
        };
        RateTools.evaluation(context, order, true, listener);
    }

    private void showDone() {
        done.setVisibility(View.VISIBLE);
        mainLayout.findViewById(A.Y("R.id.subsidy_order_details_ok_upline")).setVisibility(View.VISIBLE);
    }

    private void showRateBtn() {
        rate.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the amount already prepaid and the remaining balance, both formatted by getShowDouble
     * with the RMB sign. Only partly prepaid, unfinished orders reach this method.
     */
    private void showYufuLayout(OrderResponseItem order) {
        haspayLayout.setVisibility(View.VISIBLE);
        payAnotherLayout.setVisibility(View.VISIBLE);
        haspayTitle.setText("已预付:");
        haspayMoney.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(order.getHasPayMoney()));
        payAnotherTitle.setText("剩余尾款:");
        payAnotherMoney.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(order.getSapeNeedPayMoney()));
    }

    /**
     * shippingStatus 10 is the first production step that clickDone posts (captioned 开始制作), and
     * step 11 follows it.
     */
    private boolean startMake() {
        return orderClass.shippingStatus == 10;
    }

    /**
     * Contact block views, bound in initAddressInfo and filled by updateAddressInfo.
     */
    LinearLayout addressInfoLayout;
    LinearLayout allInfoLayout;
    SpotliveImageView allInfoImg;
    TextView allInfoName;
    TextView allInfoPhone;
    TextView allInfoAddress;

    /**
     * Shows the first delivery address of the order, using street2 when street is null or empty,
     * and tapping the block offers to call its phone. A null order or an empty address list hides
     * the block.
     */
    private void updateAddressInfo() {
        if (orderClass != null) {
            List<SuyunSingleAddressInfo> addresses = orderClass.getAddresses();
            if (addresses.size() > 0) {
                addressInfoLayout.setVisibility(View.VISIBLE);
                final SuyunSingleAddressInfo info = addresses.get(0);
                allInfoName.setText("联系人: " + info.getShowName());
                allInfoPhone.setText(info.phone);
                String address = info.street;
                if (address == null || address.equals(""))
                    address = info.street2;
                allInfoAddress.setText("详细地址: " + address);
                addressInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AyDialog.showCallPhoneDialog(context, info.phone);
                    }
                });
            } else {
                addressInfoLayout.setVisibility(View.GONE);
            }
        } else {
            addressInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the booth header from the first booth of the order. Everything sits in one try block,
     * so a missing booth or any exception leaves the header as it was and raises no error.
     */
    private void updateHeadView() {
        try {
            final Merchants boothInfoById = orderClass.getBoothInfoById(((OrderByBooth) orderClass.getByBooths().get(0)).boothId + "");
            if (boothInfoById != null) {
                AyLog.d("懒掌柜商家", "booth name => " + boothInfoById.getName());
                name.setText(boothInfoById.getName());
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Booth details open only in the two apps checked here, and only when the
                        // booth has at least one category; otherwise a notice says no goods were
                        // uploaded.
                        if (CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_booth()) {
                            if (boothInfoById.getCategories().size() == 0) {
                                AyDialog.showSimpleMsgOnlyOk(context, "商家未上传商品!");
                            } else {
                                Merchants.showBoothDetails(context, boothInfoById);
                            }
                        }
                    }
                });
                MerchantsImage firstImg = boothInfoById.getFirstImg();
                if (firstImg != null) {
                    firstImg.showPimgthumb(headIcon);
                }
                final MerchantsAddress firstAddress = boothInfoById.getFirstAddress();
                if (firstAddress != null) {
                    phone.setText(firstAddress.contactTelephone);
                    phone.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (AvoidDoubleClick.clickAble()) {
                                // An empty telephone shows a notice instead of the call dialog.
                                if (firstAddress.contactTelephone.isEmpty()) {
                                    AyDialog.showSimpleMsgOnlyOk(context, "商家暂未设置联系方式");
                                } else {
                                    AyDialog.showCallPhoneDialog(context, firstAddress.contactTelephone);
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 更新ui
     */
    final void updateMainUi() {
        // 安装商家布局
        if (orderClass.merchants == null) {
            // With no merchant, the installer block is hidden. Otherwise it shows the merchant's
            // name and the street and phone of its first address, when it has one.
            installStoreLayout.setVisibility(View.GONE);
        } else {
            storeIcon.setImageResource(A.Y("R.drawable.order_details_address"));
            installStoreLayout.setVisibility(View.VISIBLE);
            storeName.setText(orderClass.merchants.getName());
            // 安装商家地址与电话
            List<MerchantsAddress> alist = orderClass.merchants.getAddressesList();
            if (alist != null && alist.size() > 0) {
                String street = alist.get(0).streetAddress;
                String phone = alist.get(0).contactTelephone;
                storeAddress.setText(street);
                storeTel.setText(phone);
            }
            // This 0 is replaced below by the shipping amount, and both shipping views are then
            // set to GONE.
            installMoney.setText(ShoppingPeople.RMB + "0");
        }
        orderIcon.setImageResource(A.Y("R.drawable.order_details_icon"));

        stateTitle.setText("订单状态\t:\t");
        moneyTitle.setText("订单金额\t:\t");
        money.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(orderClass.totalDue));

        timeTitle.setText("下单时间\t:\t");
        time.setText(ShopOrder.getStrTime(orderClass.orderDate));

        storeTitle.setText("安装商家\t:\t");
        storeAddressTitle.setText("商家地址\t:\t");
        storeTelTitle.setText("商家电话\t:\t");
        callStore.setText("联系商家");
        naviStore.setText("地图导航");
        installMoneyTitle.setText("运费\t:\t");
        installMoney.setText(ShoppingPeople.RMB + orderClass.shipping);


        installMoneyTitle.setVisibility(View.GONE);
        installMoney.setVisibility(View.GONE);

        totalMoneyTitle.setText("总计\t:\t");
        totalMoney.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(orderClass.totalDue));

        payWay.setText("支付方式\t:\t支付宝");
        // Non-appointment orders show the remarks and the measurement data from options.
        // Appointment orders reuse the fapiao view for the appointment time and hide the
        // measurement row. The order number view is hidden in both cases.
        if (!isYuyue()) {
            fapiao.setText("备注信息\t:\t" + getOptionsValue(orderClass.options, "备注信息"));
            orderNumberTitle.setText("量体数据\t:\t" + getOptionsValue(orderClass.options, "量体数据"));
        } else {
            fapiao.setText("预约时间\t:\t" + getOptionsValue(orderClass.options, "预约时间"));
            orderNumberTitle.setVisibility(View.GONE);
        }
        orderNumber.setVisibility(View.GONE);


        // Lists the current booth's products, picked according to whether the user is the buyer.
        // Each update builds a new adapter that replaces the old one.
        List<ResponseProduct> currentGoodsList = orderClass.getCurrentBoothProduct(orderClass.isBuyer());
        goodsListAdapter = new GoodsListAdapter(currentGoodsList);
        goodsListView.setAdapter(goodsListAdapter);

        // State and buttons are refreshed after the static texts, followed by the address block
        // and the booth header.
        initDoneFunction(orderClass);
        updateAddressInfo();
        updateHeadView();
    }

    /**
     * Sets the title and, only when orderClass is set, creates the handler whose message triggers
     * updateMainUi, builds the views and requests the current state. With no order the page shows
     * only the title.
     */
    @Override
    public void setAndStart(AyTransaction tran) {
        setTitle("订单详情");
        if (orderClass != null) {
            uiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {
                @Override
                public void onUpdateUi() {
                    updateMainUi();
                }
            });
            // initMainLayout must come first because every later step uses views it binds.
            initMainLayout();
            postOrderStateRequest();
            initAddressInfo();
            initProductListHeadView();
        }
    }

    /**
     * Created in setAndStart; postOrderStateRequest sends through it to run updateMainUi.
     */
    UpdateUiHander uiHander;

    /**
     * Holds a row's views. hAdapter starts null, is created the first time the row is bound to a
     * product with images, and is then reused when the row is recycled.
     */
    class ViewHolder {
        HorizontalListView imageHList;
        HAdapter hAdapter;
        TextView goodName;
    }

    class GoodsListAdapter extends BaseAdapter {

        List currentGoodsList;
        BitmapDisplaySize displaySize;

        public GoodsListAdapter(List currentGoodsList) {
            // Square thumbnail size of one fifth of the screen width, for example 216 for a
            // 1080-pixel screen.
            int width = SpotliveTabBarRootActivity.getScreenWidth() / 5;
            displaySize = new BitmapDisplaySize();
            displaySize.setHeight(width);
            displaySize.setWidth(width);
            this.currentGoodsList = currentGoodsList;
        }

        /**
         * Every row is disabled, so rows cannot be selected or clicked.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return currentGoodsList.size();
        }

        /**
         * getItem returns the position and getItemId always returns 0; getView reads rows straight
         * from currentGoodsList.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses convertView when given one; a new row is inflated and tagged with its holder
            // only when convertView is null.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, A.Y("R.layout.sape_order_details_goodlist"), null);
                holder.goodName = (TextView) convertView.findViewById(A.Y("R.id.sape_order_details_shoplist_goodsname"));
                holder.imageHList = (HorizontalListView) convertView.findViewById(A.Y("R.id.sape_order_details_shopimages"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ResponseProduct product = (ResponseProduct) currentGoodsList.get(position);
            holder.goodName.setText("服务名称\t:\t" + product.product.getName());
            List imgList = product.customImgs;
            AyLog.d("Nano", "imgList size => " + imgList.size());
            // Rows without custom images hide the image strip. Otherwise the holder's existing
            // HAdapter gets the new list and is notified, so a recycled row shows this product's
            // images rather than the previous ones.
            if (imgList.size() == 0) {
                holder.imageHList.setVisibility(View.GONE);
            } else {
                holder.imageHList.setVisibility(View.VISIBLE);
                if (holder.hAdapter == null) {
                    holder.hAdapter = new HAdapter();
                    holder.hAdapter.setImgList(imgList);
                    holder.imageHList.setAdapter(holder.hAdapter);
                } else {
                    holder.hAdapter.setImgList(imgList);
                    holder.hAdapter.notifyDataSetChanged();
                }
            }

            return convertView;
        }
    }
}
