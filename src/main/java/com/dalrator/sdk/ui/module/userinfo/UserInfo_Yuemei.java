/*
 * Builds the user-info screen for the Yuemei app variant: a header with avatar, name and
 * verification tag, a three-column grid of function entries, a settings icon and a logout button.
 * initUserInfo fills the entry list, creates an UpdateUiHander whose callback runs setLayoutValue,
 * inflates and wires the layout, binds the grid, then posts a first refresh. Later refreshes come
 * from afterGetUserInfo and updateUserInfoUi, which post through the same handler. Every click
 * handler first asks AvoidDoubleClick and does nothing when it refuses.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.task.GetSysMsgTask;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionContactService;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionPersonalData;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionWallet;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoOrderFuction;
import com.dalrator.sdk.ui.module.userinfo.functions.YueMei_MyClient;
import com.dalrator.sdk.ui.module.userinfo.functions.YueMei_shoppers;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.DalratorGridView;

import java.util.ArrayList;
import java.util.List;

public class UserInfo_Yuemei extends UserInfo_Base {
    AyButton exit;
    /**
     * Static, so the value is shared by all instances; ayRecycle resets it to false.
     */
    public static boolean favoriteFromWeidao = false;
    ScrollView mainLayout;

    SpotliveImageView head_bg;

    RelativeLayout iconLayout;
    SpotliveImageView userImg;
    TextView userName;
    SpotliveImageView userImgTag;

    RelativeLayout userImgLayout;

    /**
     * setLayoutValue writes the balance and refreshes the grid only while this is non-null.
     */
    UserInfoFuctionMain topUp;

    UpdateUiHander updateUiHander;

    SpotliveImageView setting;

    private DalratorGridView gridview;

    BitmapDisplaySize displaySize;
    /**
     * Sized in initMainLayout from a fifth of the screen width.
     */
    RelativeLayout.LayoutParams params_img, params_imgTag;
    LinearLayout.LayoutParams params_imgLayout;

    public UserInfo_Yuemei(Context context) {
        super(context);
    }

    /**
     * Must run after initListValue has filled the list and after initMainLayout has assigned
     * gridview. The adapter and the click handler use the same list, so a clicked position maps to
     * the entry drawn there.
     */
    private void initList() {
        weidaoAdapter = new UserInfoGridAdapter(context, userInfoFuctions);

        gridview.setAdapter(weidaoAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View v, int position,
                    long id) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                // The cast holds for every entry initListValue adds, since each is a
                // UserInfoFuctionMain subclass.
                UserInfoFuctionMain switchView = (UserInfoFuctionMain) userInfoFuctions
                        .get(position);
                switchView.displayNextUi();
            }
        });
    }

    UserInfoFuctionMain contactService, sysMsg;
    UserInfoGridAdapter weidaoAdapter;

    /**
     * Clearing the existing list instead of appending keeps a repeated initUserInfo from
     * duplicating entries. Outside the Yuemei app nothing is added and the grid stays empty.
     */
    private void initListValue() {
        if (userInfoFuctions != null) {
            userInfoFuctions.clear();
        } else {
            userInfoFuctions = new ArrayList<UserInfoFuctionMain>();
        }

        // Always created, but it only joins the list when phone numbers exist.
        contactService = new UserInfoFuctionContactService(context);

        if (CurrentApp.currentAppIsYuemei()) {
            UserInfoFuctionWallet wallet = new UserInfoFuctionWallet(context);
            userInfoFuctions.add(wallet);

            YueMei_MyClient mybuyers = new YueMei_MyClient(context);
            userInfoFuctions.add(mybuyers);

            YueMei_shoppers shoppers = new YueMei_shoppers(context);
            userInfoFuctions.add(shoppers);

            UserInfoFuctionMain orderList = new UserInfoOrderFuction(context);
            userInfoFuctions.add(orderList);
            // With phone numbers the list has six entries, two full rows of three; without them it
            // has five, leaving one cell empty in the second row.
            if (phoneArray != null && phoneArray.length > 0) {
                contactService.setPhoneNumbers(phoneArray);
                userInfoFuctions.add(contactService);
            }
            UserInfoFuctionMain personalData = new UserInfoFuctionPersonalData(context);
            userInfoFuctions.add(personalData);
        }
    }

    List sysMsgs = new ArrayList();
    GetSysMsgTask getSysMsgTask;

    private void initMainLayout() {
        int layoutId = A.Y("R.layout.userinfo_wuliushijie_siji");
        mainLayout = (ScrollView) View.inflate(context, layoutId, null);
        // The ScrollView is attached to the inherited container before any child lookups, which
        // all search inside it.
        currentLayout.addView(mainLayout, this.params);

        iconLayout = (RelativeLayout) findViewById(mainLayout,
                A.Y("R.id.wuliushijie_siji_layout"));
        head_bg = (SpotliveImageView) findViewById(mainLayout,
                A.Y("R.id.wuliushijie_head_bg"));
        head_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        head_bg.setBackgroundColor(Palette.headerFill);

        // three columns separated by 1px spacing lines
        int itemPadding = 1;
        // On a 1080-pixel screen: (1080 - 2) / 3 = 359, so three columns plus two 1-pixel gaps
        // take 1079 pixels; integer division drops any remainder.
        int columnWidth = (SpotliveTabBarRootActivity.getScreenWidth() - 2 * itemPadding) / 3;
        gridview = (DalratorGridView) findViewById(mainLayout,
                A.Y("R.id.wuliushijie_gridview"));
        // This background shows through the 1-pixel vertical and horizontal spacing, which is what
        // draws the separator lines.
        gridview.setBackgroundColor(context.getResources().getColor(
                A.Y("R.color.gary_fengexian")));
        gridview.setVerticalSpacing(itemPadding);
        gridview.setHorizontalSpacing(itemPadding);
        gridview.setColumnWidth(columnWidth);
        gridview.setNumColumns(3);

        exit = (AyButton) findViewById(mainLayout,
                A.Y("R.id.wuliushijie_siji_exit_txt"));
        exit.setSpecialBtnByTitleLayoutColor(context,
                Palette.buttonFill, Palette.chosenRowFill, Palette.white);
        exit.setText("退出登录");
        exit.setTextSize(currentUiTxtSize);
        exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                logoutQuren();
            }
        });

        // On a 1080-pixel screen the avatar is 216 by 216 and the tag below is 72 by 72, pinned to
        // the avatar layout's bottom-right corner.
        int imgWidth = SpotliveTabBarRootActivity.getScreenWidth() / 5;
        params_img = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
        params_imgLayout = new LinearLayout.LayoutParams(imgWidth, imgWidth);

        params_imgTag = new RelativeLayout.LayoutParams(imgWidth / 3,
                imgWidth / 3);
        params_imgTag
                .addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params_imgTag
                .addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Holds the same size as the avatar views.
        displaySize = new BitmapDisplaySize();
        displaySize.setWidth(imgWidth);
        displaySize.setHeight(imgWidth);

        userImg = (SpotliveImageView) mainLayout
                .findViewById(A.Y("R.id.wuliushijie_siji_img"));
        userImg.setLayoutParams(params_img);
        userImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

        userImgTag = (SpotliveImageView) findViewById(mainLayout,
                A.Y("R.id.wuliushijie_siji_img_tag"));
        userImgTag.setLayoutParams(params_imgTag);
        userImgTag.setImageResource(A
                .Y("R.drawable.wuliushijie_has_audit_icon"));
        // Hidden until setLayoutValue decides whether the user qualifies for it.
        userImgTag.setVisibility(View.GONE);
        userImgLayout = (RelativeLayout) findViewById(mainLayout,
                A.Y("R.id.wuliushijie_siji_img_layout"));
        userImgLayout.setLayoutParams(params_imgLayout);

        // Multiplying before dividing keeps the fraction from truncating to zero; on a 1920-pixel
        // screen the header is 1920 * 7 / 24 = 560 pixels tall.
        int layoutHeight = SpotliveTabBarRootActivity.getScreenHeight() * 7 / 24;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight);
        layoutParams.gravity = Gravity.CENTER;
        iconLayout.setLayoutParams(layoutParams);

        iconLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                // The header and the avatar open the same screen, code "10029", with the current
                // transaction's ids.
                displayNextLevel(transaction.getTransactionId(),
                        transaction.getParentId(),
                        "10029", "",
                        null);
            }
        });

        // The avatar gets its own listener with the same target as the header, so a tap on it
        // opens the same screen as the rest of the header.
        userImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                displayNextLevel(transaction.getTransactionId(),
                        transaction.getParentId(),
                        "10029", "",
                        null);
            }
        });

        userName = (TextView) mainLayout
                .findViewById(A.Y("R.id.wuliushijie_siji_username"));
        userName.setTextSize(currentUiTxtSize);
        userName.setTextColor(Palette.white);

        setting = (SpotliveImageView) findViewById(mainLayout,
                A.Y("R.id.wuliushijie_setting"));
        setting.setImageResource(A
                .Y("R.drawable.wuliushijie_shezhi"));
        setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                // Opens screen 10083 and passes the engine's shared user info.
                MousekeTools.displayNextUi(null, null,
                        10083, "", null, SpotLiveEngine.userInfo,
                        context);
            }
        });
    }

    /**
     * Requires updateUiHander, which is only created in initUserInfo; every caller therefore
     * depends on initUserInfo having run.
     */
    private void sendUpdateUiMsg() {
        updateUiHander.sendUpdateUiMsg();
    }

    /**
     * Reads the locally stored user info, not the JSON passed to afterGetUserInfo. When nothing is
     * stored it returns without touching the views, so they keep their previous content.
     */
    final void setLayoutValue() {
        UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
        if (userInfo != null) {
            userInfo.showPersonImg(userImg, true, true);

            userName.setText(userInfo.getShowName());

            // The tag shows only when both the app-level check and the user's own flag are true;
            // otherwise it is hidden again, so a stale tag does not persist across refreshes.
            if (WuliushijieTools.isSijiOnWuliushijie()
                    && userInfo.isSijiInWLSJ()) {
                userImgTag.setVisibility(View.VISIBLE);
            } else {
                userImgTag.setVisibility(View.GONE);
            }

            if (topUp != null) {
                // The shown value is the balance with the currency type appended as text.
                topUp.setValue(userInfo.getAccountBalance()
                        + userInfo.getCurrencyType());
                // The adapter is notified so the grid redraws the entry whose value just changed.
                weidaoAdapter.notifyDataSetChanged();
            }
        }
    }

    public static boolean msgFromWeidao = false;

    @Override
    public void afterGetUserInfo(String json) {
        // The JSON is not parsed here; the refresh reads the local copy through setLayoutValue.
        sendUpdateUiMsg();
    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();
        // Reset after the base cleanup so a later instance does not start with the flag left by
        // this one.
        favoriteFromWeidao = false;
    };

    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        // These views are added to the inherited list after the base call, so the base's own
        // cleanup runs before they are added.
        allViewsInLayout.add(mainLayout);

        allViewsInLayout.add(userImg);
        allViewsInLayout.add(userName);

    }

    @Override
    public void initUserInfo(AyTransaction transaction) {
        // The order matters: the base setup runs first, then the list is filled, then the handler
        // is created before any refresh is posted, then the layout is built before initList binds
        // the grid, and only then is the first refresh posted.
        super.initUserInfo(transaction);
        initListValue();
        hideTitle();
        updateUiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {

            @Override
            public void onUpdateUi() {
                setLayoutValue();
            }
        });
        initMainLayout();
        initList();
        sendUpdateUiMsg();
    }

    @Override
    public void updateUserInfoUi() {
        super.updateUserInfoUi();
        // Routes the base update through the handler so the header is refreshed from local data.
        sendUpdateUiMsg();
    }
}
