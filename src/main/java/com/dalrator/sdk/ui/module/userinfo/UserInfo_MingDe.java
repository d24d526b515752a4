/*
 * Builds a member-profile screen: a scrolling layout with a header (background image, avatar with
 * a small badge, name, membership line), a three-column grid of function entries, and a logout
 * button. initUserInfo sets things up in a fixed order: initListValue picks the header background
 * and the grid entries from the app variant reported by CurrentApp, then the UpdateUiHander is
 * created with setLayoutValue as its callback, initMainLayout inflates and sizes the views,
 * initList binds the grid, and an update message is sent. Later refreshes from updateUserInfoUi
 * and afterGetUserInfo go through the same handler, and setLayoutValue fills the header from
 * locally stored user info.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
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
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoAboutOfHtml;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoAsAMember;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionAbout;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionContactService;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMessage;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMyFavorite;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionShareApp;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionWallet;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionXieyi;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoMySpace;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoOrderFuction;
import com.dalrator.sdk.ui.stage.SpotliveTabBarBaseActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.DalratorGridView;

import java.util.ArrayList;

/**
 * Subclass of UserInfo_Base that inherits context, currentLayout, params, transaction,
 * currentUiTxtSize, allViewsInLayout and the userInfoFuctions list, and fills them in for this
 * screen.
 */
public class UserInfo_MingDe extends UserInfo_Base {

    /**
     * Root view, inflated with no parent in initMainLayout and then attached to currentLayout;
     * every other view here is looked up inside it.
     */
    ScrollView mainLayout;

    SpotliveImageView head_bg;
    RelativeLayout iconLayout;
    /**
     * Shares the userInfoFuctions list with the item click listener, so a grid position always
     * maps to the same list entry.
     */
    UserInfoGridAdapter weidaoAdapter;
    private DalratorGridView gridview;
    AyButton exit;
    SpotliveImageView setting;

    RelativeLayout.LayoutParams params_img, params_imgTag;
    LinearLayout.LayoutParams params_imgLayout;
    RelativeLayout userImgLayout;
    SpotliveImageView userImg;
    SpotliveImageView userImgTag;
    TextView userName;
    TextView points;

    /**
     * Drawable id chosen in initListValue; it has to be set before initMainLayout passes it to
     * head_bg, which is why initListValue runs first.
     */
    private int MingDe_UserInfo_Bg;
    UpdateUiHander updateUiHander;

    /**
     * Assigned only in the default branch of initListValue; the Baobei branch declares a local
     * variable with the same name, which hides this field.
     */
    UserInfoFuctionMain contactService;
    UserInfoFuctionMain topUp;
    BitmapDisplaySize displaySize;

    /**
     * Static, so its value is shared by every instance; ayRecycle sets it back to false.
     */
    public static boolean favoriteFromWeidao = false;

    @Override
    public void clearChildMemery() {
        // The base cleanup runs first; then the root view, the avatar and the name view are added
        // to the inherited allViewsInLayout list.
        super.clearChildMemery();
        allViewsInLayout.add(mainLayout);
        allViewsInLayout.add(userImg);
        allViewsInLayout.add(userName);
    }

    public UserInfo_MingDe(Context context) {
        super(context);
    }

    @Override
    public void initUserInfo(AyTransaction node) {
        super.initUserInfo(node);
        // transaction must be assigned before initListValue, because the default branch there
        // passes it to two of the entries.
        transaction = node;
        initListValue();
        updateUiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiCallBack() {
            @Override
            public void updateUi() {
                setLayoutValue();
            }
        });
        initMainLayout();
        initList();
        sendUpdateUiMsg();
    }

    /**
     * Must run after initMainLayout, since gridview is only assigned there; calling it earlier
     * would throw a NullPointerException on setAdapter.
     */
    private void initList() {
        weidaoAdapter = new UserInfoGridAdapter(context, userInfoFuctions);
        gridview.setAdapter(weidaoAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Runs the onClick of the entry at the tapped index, so the list order set in
                // initListValue is the order shown in the grid.
                userInfoFuctions.get(position).onClick();
            }
        });
    }

    private void initListValue() {
        // The existing list is cleared instead of replaced, so calling initUserInfo again does not
        // duplicate entries and the adapter keeps the same list object.
        if (userInfoFuctions != null) {
            userInfoFuctions.clear();
        } else {
            userInfoFuctions = new ArrayList<UserInfoFuctionMain>();
        }

        // Variants are checked in this order and only the first match applies: SAPE, SAPE booth,
        // Baobei, then the default. Each branch adds six entries, which gives two full rows in the
        // three-column grid.
        if (CurrentApp.currentAppIsSAPE()) {
            MingDe_UserInfo_Bg = A.Y("R.drawable.userinfo_bg_sape");
            UserInfoMySpace mySpace = new UserInfoMySpace(context);
            UserInfoOrderFuction myOrder = new UserInfoOrderFuction(context);
            UserInfoFuctionShareApp shareApp = new UserInfoFuctionShareApp(context);
            UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
            UserInfoFuctionMessage message = new UserInfoFuctionMessage(context);
            UserInfoFuctionXieyi xieyi = new UserInfoFuctionXieyi(context);

            userInfoFuctions.add(mySpace);
            userInfoFuctions.add(myOrder);
            userInfoFuctions.add(shareApp);
            userInfoFuctions.add(about);
            userInfoFuctions.add(message);
            userInfoFuctions.add(xieyi);
        } else if (CurrentApp.currentAppIsSAPE_booth()) {
            MingDe_UserInfo_Bg = A.Y("R.drawable.userinfo_bg_sape");
            UserInfoMySpace mySpace = new UserInfoMySpace(context);
            UserInfoFuctionWallet wallet = new UserInfoFuctionWallet(context);
            UserInfoFuctionShareApp shareApp = new UserInfoFuctionShareApp(context);
            UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
            UserInfoFuctionMessage message = new UserInfoFuctionMessage(context);
            UserInfoFuctionXieyi xieyi = new UserInfoFuctionXieyi(context);

            userInfoFuctions.add(mySpace);
            userInfoFuctions.add(wallet);
            userInfoFuctions.add(shareApp);
            userInfoFuctions.add(about);
            userInfoFuctions.add(message);
            userInfoFuctions.add(xieyi);
        } else if (CurrentApp.cAisBaobei()) {
            MingDe_UserInfo_Bg = A.Y("R.drawable.userinfo_bg_baby");
            UserInfoOrderFuction myOrder = new UserInfoOrderFuction(context);
            UserInfoFuctionMyFavorite myFavorite = new UserInfoFuctionMyFavorite(context);
            UserInfoFuctionContactService contactService = new UserInfoFuctionContactService(context);
            UserInfoFuctionAbout about = new UserInfoFuctionAbout(context);
            UserInfoFuctionMessage message = new UserInfoFuctionMessage(context);
            UserInfoFuctionXieyi xieyi = new UserInfoFuctionXieyi(context);

            // The add order here differs from the construction order: the agreement entry is third
            // and contact service is last, and that is the order the grid displays.
            userInfoFuctions.add(myOrder);
            userInfoFuctions.add(myFavorite);
            userInfoFuctions.add(xieyi);
            userInfoFuctions.add(about);
            userInfoFuctions.add(message);
            userInfoFuctions.add(contactService);

        } else {
            MingDe_UserInfo_Bg = A.Y("R.drawable.md_userinfo_bg");
            contactService = new UserInfoFuctionContactService(context);
            UserInfoFuctionMain mainLevel = new UserInfoAsAMember(context);
            UserInfoFuctionShareApp shareApp = new UserInfoFuctionShareApp(context);
            UserInfoFuctionMyFavorite myFavorite = new UserInfoFuctionMyFavorite(context);
            UserInfoFuctionMain aboutOfHtml = new UserInfoAboutOfHtml(context);
            UserInfoFuctionMessage message = new UserInfoFuctionMessage(context);
            UserInfoFuctionXieyi xieyi = new UserInfoFuctionXieyi(context);

            // Only these two entries receive the transaction node; the other entries in this
            // branch are built from the context alone.
            mainLevel.setAyTransaction(transaction);
            aboutOfHtml.setAyTransaction(transaction);

            userInfoFuctions.add(mainLevel);
            userInfoFuctions.add(shareApp);
            userInfoFuctions.add(myFavorite);
            userInfoFuctions.add(aboutOfHtml);
            userInfoFuctions.add(message);
            userInfoFuctions.add(xieyi);
        }

    }

    @SuppressWarnings("deprecation")
    private void initMainLayout() {
        mainLayout = (ScrollView) View.inflate(context, A.Y("R.layout.userinfo_wuliushijie_siji"), null);
        currentLayout.addView(mainLayout, params);

        iconLayout = (RelativeLayout) findViewById(mainLayout, A.Y("R.id.wuliushijie_siji_layout"));

        head_bg = (SpotliveImageView) findViewById(mainLayout, A.Y("R.id.wuliushijie_head_bg"));
        head_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        head_bg.setImageResource(MingDe_UserInfo_Bg);

        // Two 1-pixel gaps separate three columns, so they are subtracted before dividing. For
        // example, a 1080-pixel screen gives (1080 - 2) / 3 = 359.
        int width = (SpotliveTabBarRootActivity.getScreenWidth() - 2) / 3;
        gridview = (DalratorGridView) findViewById(mainLayout, A.Y("R.id.wuliushijie_gridview"));
        // This background color shows through the 1-pixel vertical and horizontal spacing, so it
        // appears as divider lines between cells.
        gridview.setBackgroundColor(context.getResources().getColor(A.Y("R.color.gary_fengexian")));

        gridview.setVerticalSpacing(1);
        gridview.setHorizontalSpacing(1);
        gridview.setColumnWidth(width);
        gridview.setNumColumns(3);

        // 退出按钮
        mainLayout.findViewById(A.Y("R.id.wuliushijie_siji_exit_layout")).setVisibility(View.VISIBLE);
        // When tapped, the button logs out through CurrentApp and then stops the main app's audio
        // stream, in that order.
        exit = (AyButton) findViewById(mainLayout, A.Y("R.id.wuliushijie_siji_exit_txt"));
        exit.setDefaultView(context);
        exit.setText("退出");
        exit.setTextSize(currentUiTxtSize);
        exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CurrentApp.logout(context);
                SpotliveTabBarBaseActivity.getMainApp().stopAudioStream();
            }
        });
        int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();

        // The avatar is a square one fifth of the screen width; 1080 gives 216. The same size is
        // used for the avatar, its container and displaySize.
        int head_Width = (int) (screenWidth / 5);
        params_img = new RelativeLayout.LayoutParams(head_Width, head_Width);
        params_imgLayout = new LinearLayout.LayoutParams(head_Width, head_Width);

        // The badge is a third of the avatar size (72 for a 216 avatar) and is pinned to the
        // bottom-right corner of userImgLayout.
        params_imgTag = new RelativeLayout.LayoutParams(head_Width / 3, head_Width / 3);
        params_imgTag.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params_imgTag.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        displaySize = new BitmapDisplaySize();
        displaySize.setWidth(head_Width);
        displaySize.setHeight(head_Width);

        userImg = (SpotliveImageView) mainLayout.findViewById(A.Y("R.id.wuliushijie_siji_img"));
        userImg.setLayoutParams(params_img);
        userImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        userImgTag = (SpotliveImageView) findViewById(mainLayout, A.Y("R.id.wuliushijie_siji_img_tag"));
        userImgTag.setLayoutParams(params_imgTag);
        userImgTag.setImageResource(A.Y("R.drawable.wuliushijie_has_audit_icon"));
        // The badge starts hidden; setLayoutValue shows it or hides it based on the loaded user.
        userImgTag.setVisibility(View.GONE);

        userImgLayout = (RelativeLayout) findViewById(mainLayout, A.Y("R.id.wuliushijie_siji_img_layout"));
        userImgLayout.setLayoutParams(params_imgLayout);

        // The header defaults to a third of the screen height. The SAPE variants instead keep a
        // 640:352 ratio to the width, so a width of 1080 gives 1080 * 352 / 640 = 594.
        int iconLayoutHeight = SpotliveTabBarRootActivity.getScreenHeight() / 3;
        if (CurrentApp.currentAppIsSAPE() || CurrentApp.currentAppIsSAPE_booth()) {
            iconLayoutHeight = SpotliveTabBarRootActivity.getScreenWidth() * 352 / 640;
        }
        LinearLayout.LayoutParams params_iconLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, iconLayoutHeight);
        params_iconLayout.gravity = Gravity.CENTER;
        iconLayout.setLayoutParams(params_iconLayout);
        iconLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The header area and the avatar open the same next screen (code 10029 with
                // SpotLiveEngine.userInfo), and both are gated by AvoidDoubleClick to block
                // repeated taps.
                if (AvoidDoubleClick.clickAble())
                    MousekeTools.displayNextUi(null,
                            null, 10029, "", null,
                            SpotLiveEngine.userInfo, context);
            }
        });
        userImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble())
                    MousekeTools.displayNextUi(null,
                            null, 10029, "", null,
                            SpotLiveEngine.userInfo, context);
            }
        });

        points = (TextView) findViewById(mainLayout, A.Y("R.id.wuliushijie_siji_points"));
        points.setTextSize(currentUiTxtSize - 1);
        points.setTextColor(Palette.memberNote);

        userName = (TextView) mainLayout.findViewById(A.Y("R.id.wuliushijie_siji_username"));
        userName.setTextSize(currentUiTxtSize);
        userName.setTextColor(Color.BLACK);

        setting = (SpotliveImageView) findViewById(mainLayout, A.Y("R.id.wuliushijie_setting"));
        // The settings icon is hidden, but its image and its click handler (screen code 10083) are
        // still set up.
        setting.setVisibility(View.GONE);

        setting.setImageResource(A.Y("R.drawable.wuliushijie_shezhi"));
        setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    MousekeTools.displayNextUi(null,
                            null, 10083, "", null,
                            SpotLiveEngine.userInfo, context);
                }
            }
        });

        // The SAPE variants hide the membership line and use the palette's main text color for the
        // name; all other variants show that line.
        if (CurrentApp.currentAppIsSAPE() || CurrentApp.currentAppIsSAPE_booth()) {
            points.setVisibility(View.GONE);
            userName.setTextColor(Palette.mainText);
        } else {
            points.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 发送更新Ui的消息
     */
    private void sendUpdateUiMsg() {
        updateUiHander.sendUpdateUiMsg();
    }

    /**
     * 布置用户信息
     */
    final void setLayoutValue() {
        // When no user info is stored locally, nothing is changed and the header keeps whatever it
        // showed before.
        UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
        if (userInfo != null) {
            userInfo.showPersonImg(userImg, true, true);
            userName.setText(userInfo.getShowName());
            // For members, the text is set but visibility is left alone. For non-members, Baobei
            // hides the line while other variants show the non-member text; nothing here makes the
            // line visible again after Baobei has hidden it.
            if (userInfo.isMingDeHuiyuan(context)) {
                points.setText("青禾学堂微课会员");
            } else {
                if (CurrentApp.cAisBaobei()) {
                    points.setVisibility(View.GONE);
                } else
                    points.setText("非会员");
            }
            // The badge is shown only when isSijiInWLSJ is true, and it is hidden again otherwise,
            // so a later refresh can clear it.
            if (userInfo.isSijiInWLSJ()) {
                userImgTag.setVisibility(View.VISIBLE);
            } else {
                userImgTag.setVisibility(View.GONE);
            }
            // Runs only when topUp is non-null. The balance and the currency type are joined with
            // no separator, and the adapter is then refreshed so the grid redraws that entry.
            if (topUp != null) {
                String value = userInfo.getAccountBalance() + userInfo.getCurrencyType();
                topUp.setValue(value);
                weidaoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void updateUserInfoUi() {
        // Sends an update message after the base update so that the header is refilled from local
        // user info.
        super.updateUserInfoUi();
        sendUpdateUiMsg();
    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();
        // Clears the shared static flag after base recycling so that the next instance starts with
        // false.
        favoriteFromWeidao = false;
    }

    @Override
    public void afterGetUserInfo(String result) {
        // The result string is not read; the handler refresh reads the user info that is stored
        // locally instead.
        sendUpdateUiMsg();
    }

}
