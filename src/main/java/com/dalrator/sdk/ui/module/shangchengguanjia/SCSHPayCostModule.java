/*
 * Shows a single payable item, its name and its price with a pay button, and buys one unit of it
 * through the shared shopping cart. setAndStart builds and styles the views, wires the button, and
 * then either shows the login UI or fetches the product list; loginSuccess runs the same fetch
 * after a deferred login. The fetch callback stores the first product in payProduct and calls
 * updateInfo, and payCost later reads the same field, so both do nothing until a fetch has
 * succeeded. initMainLayout must run before any method that touches the view fields.
 */
package com.dalrator.sdk.ui.module.shangchengguanjia;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCSHPayCostModule extends SpotliveModule {
    private LinearLayout mainLayout;
    private TextView addressTitle, address;
    private ImageView addressIcon;
    private TextView moneyTitle, money;
    private ImageView moneyIcon;
    private AyButton pay;
    private LinearLayout.LayoutParams titleP;
    private LinearLayout.LayoutParams iconP;

    public SCSHPayCostModule(Context context) {
        super(context);
        // The title column is a quarter of the screen width and the icon a square one twentieth
        // wide, so a 1080 px screen gives 270 px titles and 54 px icons.
        int width = SpotliveTabBarRootActivity.getScreenWidth() / 4;
        titleP = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        int iconW = SpotliveTabBarRootActivity.getScreenWidth() / 20;
        iconP = new LinearLayout.LayoutParams(iconW, iconW);
    }

    /**
     * Null until a fetch returns at least one product; only the first product of the response is
     * kept.
     */
    MerchantsProduct payProduct;

    /**
     * hideDialog is handed to the task unchanged, and every current caller passes false. A failed
     * request is ignored, so the screen keeps whatever it showed before.
     */
    private void getMcategory(boolean hideDialog) {
        final Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        task.setRequestUrl(DalratorConfSetting.CR_get_All_product, null);
        task.hideDialog(hideDialog);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String jsonString) {
                // getProductList never returns null, so an unparseable response arrives here as an
                // empty list and takes the dialog branch.
                List products = getProductList(jsonString);
                if (null != products && products.size() > 0) {
                    payProduct = (MerchantsProduct) products.get(0);
                    updateInfo();
                } else
                    AyDialog.showSimpleMsgOnlyOk(context, "暂无物业缴费信息");
            }

            @Override
            public void onFailed(String errorString) {
            }
        });
        task.executeFirst(taskTag);
    }

    /**
     * Expects a top-level JSON array whose elements may carry an "object" entry holding the
     * product JSON; elements without it are skipped. A JSONException stops the loop and returns
     * the products parsed so far, so a bad third element still yields the first two.
     */
    final List getProductList(String jsonString) {
        List list = new ArrayList();
        try {
            JSONArray rootArray = new JSONArray(jsonString);
            int len = rootArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = rootArray.getJSONObject(i);
                if (jsonObject.has("object")) {
                    String productStr = jsonObject.getString("object");
                    MerchantsProduct product = MerchantsProduct.getMerchantsProduct(new JSONObject(productStr));
                    list.add(product);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(context, A.Y("R.layout.shangcheng_paycost"), null);
        // The inflated layout has to be attached before the lookups below, which search inside
        // mainLayout for each row's views.
        currentLayout.addView(mainLayout, params);
        addressTitle = (TextView) findViewById(mainLayout, A.Y("R.id.shangcheng_paycost_address_title"));
        address = (TextView) findViewById(mainLayout, A.Y("R.id.shangcheng_paycost_address"));
        addressIcon = (ImageView) findViewById(mainLayout, A.Y("R.id.shangcheng_paycost_address_icon"));
        moneyTitle = (TextView) findViewById(mainLayout, A.Y("R.id.shangcheng_paycost_money_title"));
        money = (TextView) findViewById(mainLayout, A.Y("R.id.shangcheng_paycost_money"));
        moneyIcon = (ImageView) findViewById(mainLayout, A.Y("R.id.shangcheng_paycost_money_icon"));
        pay = (AyButton) findViewById(mainLayout, A.Y("R.id.shangcheng_paycost_pay"));
        pay.setDefaultView(context);
    }

    /**
     * Wraps the product as Goods with quantity 1, adds it to the cart singleton and starts
     * payment. Only success releases the activity reference; failure and cancel leave the screen
     * open.
     */
    final void payCost() {
        if (null != payProduct) {
            Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(payProduct, null);
            goods.setGoodsNum(1.0F);
            ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(goods);
            ShoppingPeople.shoppingPeople.payForNewProducts(context, new ShoppingPeople.PaySuccessListener() {

                @Override
                public void onPaySuccess() {
                    ActivityReference.release();
                }

                @Override
                public void onPayFailed() {
                }

                @Override
                public void onPayCancel() {
                }
            });
        }
    }

    private void setViewAttr() {
        // Both rows share the same arrow drawable and the same icon size.
        int icon = A.Y("R.drawable.vanilla_right");
        addressTitle.setLayoutParams(titleP);
        moneyTitle.setLayoutParams(titleP);
        addressIcon.setImageResource(icon);
        moneyIcon.setImageResource(icon);
        addressIcon.setLayoutParams(iconP);
        moneyIcon.setLayoutParams(iconP);
        addressTitle.setTextSize(currentTxtSize);
        address.setTextSize(currentTxtSize);
        moneyTitle.setTextSize(currentTxtSize);
        money.setTextSize(currentTxtSize);
        // The button text is two units larger than the rows, for example 16 when currentTxtSize is
        // 14.
        pay.setTextSize(currentTxtSize + 2);
        addressTitle.setTextColor(Palette.mainText);
        address.setTextColor(Palette.mainText);
        moneyTitle.setTextColor(Palette.mainText);
        money.setTextColor(Palette.mainText);
        addressTitle.setText("住户信息:");
        moneyTitle.setText("物业费用:");
        pay.setText("立即支付");
    }

    private void setViewClick() {
        pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Repeated taps inside the AvoidDoubleClick window are dropped, so one payment
                // starts per tap burst.
                if (AvoidDoubleClick.clickAble())
                    payCost();
            }
        });
    }

    final void updateInfo() {
        if (null != payProduct) {
            address.setText(payProduct.getName());
            try {
                // Any exception from the price chain is swallowed, so the money row keeps its
                // previous text while the name row still updates.
                money.setText(payProduct.getPricing().getDefaultPrice().price + "元");
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void loginSuccess() {
        super.loginSuccess();
        // setAndStart skips the fetch when login is required, so it is done here once login
        // finishes.
        getMcategory(false);
    }

    @Override
    public void setAndStart(AyTransaction tran) {
        DalratorLoginAdapter.tagEditUserInfo();
        transaction = tran;
        item = MousekeTools.getItemWithTransaction(tran);
        if (item != null)
            setTitle(item.getTitle());
        initMainLayout();
        setViewAttr();
        setViewClick();
        // isLogining is set while the login UI is up, and spotliveOnResume checks it to skip
        // saving user info.
        if (DalratorLoginAdapter.needLogin(tran, null, true)) {
            showLoginUi();
            UserInfoModule.isLogining = true;
        } else {
            getMcategory(false);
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
        // The login UI is shown or hidden on every resume to match the current login state.
        if (!DalratorLoginAdapter.hasLogin()) {
            showLoginUi();

        } else {
            hideLoginUi();
        }
        if (!UserInfoModule.isLogining)
            DalratorLoginAdapter.saveUserInfo(context, null);
    }
}
