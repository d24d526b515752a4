/*
 * Shows a product search screen: a header holding a text field and a search button sits above a
 * result list, and typing or pressing the button sends a keyword search through MerchantsTask.
 * setAndStart has to run first, because it keeps the transaction whose id each request carries and
 * creates all the views the other methods touch. A successful answer's options field becomes
 * MerchantsProduct objects held in productList, which the adapter shows and the item-click handler
 * indexes. A tap therefore opens the details of the product in that row through
 * MMtools.displayMMProductDetails.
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
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyEditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MMSearchProductModule extends SpotliveModule {

    private RelativeLayout searchHeaderView;
    private RelativeLayout searchLayout;
    private LinearLayout layout;
    private AyEditText search_editText;
    AyButton searchBtn;

    ListView showListView;
    /**
     * A quarter of the screen width, for example 270 on a 1080-pixel screen.
     */
    int iconWidth = SpotliveTabBarRootActivity.getScreenWidth()
            / 4;
    /**
     * Screen width over 80 with integer division: 1080 gives 13.
     */
    int layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;

    MMMerchantsProductAdapter productAdapter;
    /**
     * Current results; a successful search swaps in a new list rather than filling this one.
     */
    List productList = new ArrayList();

    public MMSearchProductModule(Context context) {
        super(context);
    }

    /**
     * After the base cleanup, adds this screen's root layout, edit field and header to the
     * inherited allViewsInLayout list and releases the list view reference.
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
     * Makes a square drawable whose side is MousekeTools.getRightSize of title_height * 9 / 20; 96
     * gives 43 with integer division. Bounds are set here because setCompoundDrawables draws with
     * the drawable's own bounds.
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
        // Kept first, since every search request sends this transaction's id.
        this.transaction = transaction;
        setTitle(getResources().getString(
                ResourceLookup.getId("R.string.mySearch")));

        layout = (LinearLayout) View.inflate(context,
                ResourceLookup.getId("R.layout.search_layout"), null);
        searchHeaderView = (RelativeLayout) View.inflate(context,
                ResourceLookup.getId("R.layout.search_header_view"), null);
        searchLayout = (RelativeLayout) findViewById(searchHeaderView,
                ResourceLookup.getId("R.id.search_layout"));
        // The header is three quarters of the title height, for example 72 when the title height
        // is 96.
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
                // Button presses force the search, so the same keyword can be sent again.
                sendSearchRequest(true, true);
            }
        });
        // The adapter is given productList only when a search answers, through setMdatas.
        productAdapter = new MMMerchantsProductAdapter(context);
        showListView.setAdapter(productAdapter);
        // Side padding of screen width / 30, which is 36 on a 1080-pixel screen.
        int i = SpotliveTabBarRootActivity.getScreenWidth() / 30;
        search_editText.setPadding(i, 0, i, 0);
        search_editText
                .setAyEditTextChangeListener(new AyEditText.AyEditTextChangeListener() {

                    @Override
                    public void onEditTextChange() {
                        // Edits are not forced, so a keyword equal to the last one sent is
                        // skipped.
                        sendSearchRequest(false, true);
                    }
                });
        showListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                // Row positions include header views; subtracting them gives the productList
                // index, so position 2 with one header is index 1.
                int dataIndex = position - showListView.getHeaderViewsCount();
                // productList is read at click time, so it indexes the list the adapter currently
                // shows.
                MMtools.displayMMProductDetails(context,(MerchantsProduct) productList
                        .get(dataIndex));
            }
        });
        showListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {

                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    break;
                // Flinging hides the soft keyboard; every other scroll state is ignored.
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
     * Last keyword sent; null before any search.
     */
    private String lastKeyWords;

    /**
     * Skips empty text and unforced repeats of lastKeyWords. For instance, two edit events that
     * both read "rose" send one request, while a button press on "rose" sends another.
     * lastKeyWords is set before the task runs, whatever its outcome.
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

        // Carries the transaction id as a string together with the keyword; 7 and -1 are passed as
        // given.
        MerchantsTask task = new MerchantsTask(context, "" + transaction.getTransactionId(),
                7, key, -1);
        task.hideDialog(isHideLoadingDialog);
        task.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

            // Only JSON with an options field replaces the results. JSON without it changes
            // nothing and leaves the searching title, while a parse error empties the list and
            // shows the no-results title.
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("options")) {
                        String options = jsonObject
                                .getString("options");
                        productList = MerchantsProduct
                                .getMerchantsProductsFromStr(options);
                        // The adapter and the click handler must share the new list, or taps would
                        // index rows that are no longer shown.
                        productAdapter.setMdatas(productList);
                        productAdapter.notifyDataSetChanged();
                        setTitle("搜索");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    productList.clear();
                    productAdapter.setMdatas(productList);
                    productAdapter.notifyDataSetChanged();
                    setTitle("无搜索结果");
                }
            }

            @Override
            public void onFailed() {
                productList.clear();
                productAdapter.setMdatas(productList);
                productAdapter.notifyDataSetChanged();
                setTitle("无搜索结果");
            }

            @Override
            public void onStart() {
                // The searching title is set as the task starts.
                setTitle("搜索中...");
            }
        });
        // No execute parameters are needed; the constructor carries the request.
        task.execute(new String[0]);
    }
}
