/*
 * Shows a merchant search screen: a header holding a text field and a button sits above a result
 * list, and each edit or button press sends a keyword search through MerchantsTask. setAndStart
 * has to run first, because it stores the transaction whose id every request carries and builds
 * all the views the other methods use. A successful answer is JSON whose options field becomes a
 * list of Merchants. That list is held in merchantsList, which the adapter shows and the
 * item-click handler indexes, so a tap maps to the row on screen. A tap stores that merchant's id
 * in MMMerchantsDetailsModule.merchantsId and then moves to the next screen.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalrator.apps.config.AppColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceLookup;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyEditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MMSearchBoothModule extends SpotliveModule {

    private RelativeLayout searchHeaderView;
    private RelativeLayout searchLayout;
    private LinearLayout layout;
    private AyEditText search_editText;
    AyButton searchBtn;

    ListView showListView;
    /**
     * A quarter of the screen width, passed to the adapter; a 1080-pixel-wide screen gives 270.
     */
    int iconWidth = SpotliveTabBarRootActivity.getScreenWidth()
            / 4;
    /**
     * One eightieth of the screen width with integer division, so 1080 gives 13 rather than 13.5;
     * also handed to the adapter.
     */
    int layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;

    MMMerchantAdapter merchantAdapter;
    /**
     * Holds the current results; a successful search replaces the object instead of refilling it,
     * so the adapter is given the new reference each time.
     */
    List merchantsList = new ArrayList();

    public MMSearchBoothModule(Context context) {
        super(context);
    }

    /**
     * Runs the base cleanup first, then adds this screen's root layout, edit field and header to
     * the inherited allViewsInLayout list, and drops the list view reference.
     */
    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        allViewsInLayout.add(layout);
        allViewsInLayout.add(search_editText);
        allViewsInLayout.add(searchHeaderView);

        if (null != showListView) {
            showListView = null;
        }
    }

    /**
     * Loads a drawable and bounds it to a square whose side is MousekeTools.getRightSize of
     * title_height * 9 / 20; a title height of 96 makes that input 864 / 20 = 43 after integer
     * division. setCompoundDrawables draws with the drawable's own bounds, so without them the
     * icon has no size.
     */
    private Drawable initDrawable(Context context, int resourceDrawableId) {
        int size = (int) (MousekeTools.getRightSize(
                DalratorConfSetting.title_height * 9 / 20, 0, 0));
        Drawable drawable = context.getResources().getDrawable(
                resourceDrawableId);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        // Stored before anything else because getMerchantsByKeyWords reads this transaction's id
        // for every request.
        this.transaction = transaction;
        setTitle(getResources().getString(
                ResourceLookup.getId("R.string.mySearch")));

        layout = (LinearLayout) View.inflate(context,
                ResourceLookup.getId("R.layout.search_layout"), null);
        searchHeaderView = (RelativeLayout) View.inflate(context,
                ResourceLookup.getId("R.layout.search_header_view"), null);
        // search_layout is looked up inside the inflated header, so the header must be inflated
        // before this line.
        searchLayout = (RelativeLayout) findViewById(searchHeaderView,
                ResourceLookup.getId("R.id.search_layout"));
        // The header is three quarters of the title height; a title height of 96 gives 72 pixels.
        currentLayout.addView(
                searchHeaderView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        DalratorConfSetting.title_height * 3 / 4));
        currentLayout.addView(layout, params);

        showListView = (ListView) layout
                .findViewById(ResourceLookup.getId("R.id.search_result_showlist"));
        showListView.setSelector(ResourceLookup
                .getId("R.color.transparent"));
        search_editText = (AyEditText) searchHeaderView
                .findViewById(ResourceLookup
                        .getId("R.id.search_edit_header_view"));
        search_editText.setEnabled(true);
        search_editText
                .setCompoundDrawables(
                        initDrawable(
                                context,
                                ResourceLookup
                                        .getId("R.drawable.search_icon_gray")),
                        null, null, null);
        searchBtn = (AyButton) findViewById(searchHeaderView,
                ResourceLookup.getId("R.id.search_btn"));
        searchLayout.setBackgroundResource(ResourceLookup
                .getId("R.drawable.bg_white_bian_gray_pad_2dp"));
        searchBtn.setVisibility(View.VISIBLE);
        searchBtn.setText("搜索");
        searchBtn.setBackGroundResource(ResourceLookup
                .getId("R.drawable.bg_search_btn"), ResourceLookup
                .getId("R.drawable.bg_search_btn"), Color.GRAY,
                AppColors.pressedColor);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                // isForce true resends even an unchanged keyword; isHideDialog true asks the task
                // to hide its loading dialog.
                sendSearchRequest(true, true);
            }
        });
        // The adapter gets the same list object that the click handler reads, so rows and taps
        // stay aligned until a search swaps the list.
        merchantAdapter = new MMMerchantAdapter(context, iconWidth, layoutPad);
        merchantAdapter.setItems(merchantsList);
        showListView.setAdapter(merchantAdapter);
        // Horizontal padding of one thirtieth of the screen width: 1080 gives 36 on each side.
        int i = SpotliveTabBarRootActivity.getScreenWidth() / 30;
        search_editText.setPadding(i, 0, i, 0);
        search_editText
                .setAyEditTextChangeListener(new AyEditText.AyEditTextChangeListener() {

                    @Override
                    public void onEditTextChange() {
                        // Edits are not forced, so a change that leaves the text equal to the last
                        // searched keyword sends nothing.
                        sendSearchRequest(false, true);
                    }
                });
        showListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                // List positions count header views, so they are subtracted: with one header,
                // position 3 is merchantsList index 2.
                int dataIndex = position - showListView.getHeaderViewsCount();
                // The id travels through the details module's static field rather than as an
                // argument, so it must be set before displayNextUi opens the next screen.
                MMMerchantsDetailsModule.merchantsId = ((Merchants) merchantsList
                        .get(dataIndex)).getId();
                MousekeTools.displayNextUi(null, null, 100087, "", null,
                        SpotLiveEngine.userInfo, context);
            }
        });
        showListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {

                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    break;
                // Only a fling hides the soft keyboard; idle and touch scrolling leave it as it
                // is.
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    MousekeTools.hideSoftInputWindow(context);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Keyword of the last request sent; null until the first one.
     */
    private String lastKeyWords;

    /**
     * Reads the field text and sends it unless it is empty or, when not forced, equals
     * lastKeyWords. Example: two edit events that both read "ab" send one request, while pressing
     * the button on "ab" sends it again. lastKeyWords is updated before the request runs, so a
     * failed request still counts as the last keyword.
     */
    final void sendSearchRequest(boolean isForce, boolean isHideDialog) {

        String key = search_editText.getText().toString();
        if (key.equals(""))
            return;
        if (null != lastKeyWords && lastKeyWords.equals(key) && !isForce) {
            return;
        }
        lastKeyWords = key;
        getMerchantsByKeyWords(isHideDialog, key);
    }

    private void getMerchantsByKeyWords(boolean isHideLoadingDialog, String key) {

        // The transaction id is turned into a string by concatenation; 4 and -1 are passed through
        // as given.
        MerchantsTask task = new MerchantsTask(context, "" + transaction.getTransactionId(), 4,
                key, -1);
        task.hideDialog(isHideLoadingDialog);
        task.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

            // Only a result with an options field changes the list; valid JSON without it leaves
            // the old rows and the searching title in place, while unparsable JSON empties the
            // list and shows the no-results title.
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("options")) {
                        String options = jsonObject
                                .getString("options");
                        // Replaces merchantsList; the adapter is handed the same object so that
                        // item clicks index the rows on screen.
                        merchantsList = Merchants.getMerchants(options);
                        merchantAdapter.setItems(merchantsList);
                        merchantAdapter.notifyDataSetChanged();
                        setTitle("搜索");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    merchantsList.clear();
                    merchantAdapter.setItems(merchantsList);
                    merchantAdapter.notifyDataSetChanged();
                    setTitle("无搜索结果");
                }
            }

            @Override
            public void onFailed() {
                merchantsList.clear();
                merchantAdapter.setItems(merchantsList);
                merchantAdapter.notifyDataSetChanged();
                setTitle("无搜索结果");
            }

            @Override
            public void onStart() {
                setTitle("搜索中...");
            }
        });
        // The task takes no string parameters; the constructor already carries the whole request.
        task.execute(new String[0]);
    }
}
