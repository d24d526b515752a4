/*
 * Shows the driver bids placed on one product and lets the buyer accept one. setAndStart sets the
 * title, requests the bid list for the static currentProduct, builds the layout and list, and then
 * fills the time and route header from the product's attributes. A successful response replaces
 * goodsBids and refreshes both the SijiAdapter rows and the empty-state text. Tapping a row asks
 * for confirmation, then posts the chosen seller; on success the product is handed to
 * SanjinxingPayProductOfDriverModule before the next UI is displayed.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.lable.WLSJ_UserAssetFragment;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieGoodsBid;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Sanjinxing_BuyerBidsModule extends SpotliveModule {
    private LinearLayout mainLayout;
    private TextView nobidding;

    AyListView sijiList;
    SijiAdapter sijiAdapter;

    private TextView start;
    
    private TextView time;
    
    private TextView end;

    /**
     * Holds WuliushijieGoodsBid items. The fetch replaces the whole list instead of adding to it,
     * and the adapter reads this field on every call, so assigning a new list and calling
     * notifyDataSetChanged is enough to redraw.
     */
    List goodsBids = new ArrayList();

    public Sanjinxing_BuyerBidsModule(Context context) {
        super(context);
    }

    /**
     * Static, so it must be set by whoever opens this module before setAndStart runs.
     * getsjx_buyerbids and acceptCurrentPrice call getId() on it without a null check, while
     * initViewValue tolerates null.
     */
    public static MerchantsProduct currentProduct;

    /**
     * Binds one row per entry of goodsBids, showing the seller's photo, name with car type, and
     * quoted price.
     */
    class SijiAdapter extends BaseAdapter {

        LinearLayout.LayoutParams iconParams;
        int pad;

        /**
         * The icon is a square a fifth of the screen wide and the padding an eightieth, both by
         * integer division; on a 1080-pixel screen that gives a 216-pixel icon and 13 pixels of
         * padding (1080/80 = 13.5, truncated).
         */
        public SijiAdapter() {
            int width = SpotliveTabBarRootActivity.getScreenWidth() / 5;
            iconParams = new LinearLayout.LayoutParams(width, width);

            pad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
        }

        @Override
        public int getCount() {
            return goodsBids.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            // Rows are recycled: inflation, sizing and colouring happen only for a new view, and a
            // reused view brings its ViewHolder back through the tag.
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(context, A
                        .Y("R.layout.wuliushijie_buyer_bids_siji_item"), null);
                view.setPadding(pad, pad, pad, pad);
                holder.icon = (SpotliveImageView) view.findViewById(A
                        .Y("R.id.buyer_bids_siji_item_icon"));
                holder.icon.setLayoutParams(iconParams);
                holder.choosethis = (TextView) view.findViewById(A
                        .Y("R.id.buyer_bids_siji_choosethis"));

                holder.name = (TextView_Login) view.findViewById(A
                        .Y("R.id.buyer_bids_siji_item_name"));
                holder.priceTitle = (TextView_Login) view.findViewById(A
                        .Y("R.id.buyer_bids_siji_item_price_title"));
                holder.price = (TextView_Login) view.findViewById(A
                        .Y("R.id.buyer_bids_siji_item_price"));
                holder.price.setTextColor(Palette.bid);
                holder.choosethis.setTextColor(Palette.bid);
                holder.choosethis.setVisibility(View.VISIBLE);

                holder.name.setTextSize(currentTxtSize - 2);
                holder.priceTitle.setTextSize(currentTxtSize - 2);
                holder.price.setTextSize(currentTxtSize - 2);
                holder.choosethis.setTextSize(currentTxtSize - 2);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The click listener is set on every bind, not just on inflation, because a recycled
            // row may now show a different bid and must open that seller's rating.
            final WuliushijieGoodsBid bid = ((WuliushijieGoodsBid) goodsBids.get(i));
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RateTools.evaluation(context, bid.seller, false);
                }
            });
            holder.priceTitle.setText("报价:");
            holder.price.setText(ShoppingPeople.RMB + bid.price);
            String showName = bid.seller.getShowName();
            String carType = bid.seller.getCarType();
            // When the show name is non-empty it is prefixed, so show name "A" and car type "Van"
            // display as "A-Van"; an empty show name leaves just "Van".
            if (!showName.equals("")) {
                carType = showName + "-" + carType;
            }

            holder.name.setText(carType);
            // 选该司机
            holder.choosethis.setText("选该司机");
            bid.seller.showPersonImg(holder.icon);
            return view;
        }
    }

    class ViewHolder {
        SpotliveImageView icon;
        TextView choosethis;
        TextView_Login name;
        TextView_Login priceTitle;
        TextView_Login price;
    }

    /**
     * 提交确认该司机的竞价,成功后进入付款页面
     * 
     * @param bid
     */
    final void acceptCurrentPrice(final WuliushijieGoodsBid bid) {
        // A bid that already has a deal is not resubmitted; only a toast is shown and no request
        // is built.
        if (bid.hasDeal()) {
            MousekeTools.showToast("已经同意该竞标结果,无需重复提交", context);
            return;
        }
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        // The product id goes in pid and the seller's getImageId() value in sid.
        String url = DalratorConfSetting.CR_Confirm_product + "?pid="
                + currentProduct.getId() + "&sid=" + bid.seller.getImageId();
        task.setRequestUrl(url, null);
        task.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String resultValue) {
                // Both static fields are set before displayNextUi, so the pay module already holds
                // this product when its UI opens.
                WLSJ_UserAssetFragment.refreshBids = true;
                SanjinxingPayProductOfDriverModule.currentProduct = currentProduct;
                // The pay screen takes the bid's new price and the request's riders (the chengke flow).
                JSONObject chengke = new JSONObject();
                try {
                    // Sets the pay module's payProductOfChengke_Key to true in the extra payload;
                    // if put throws, the exception is swallowed and the next UI still opens with
                    // an empty object.
                    chengke.put(SanjinxingPayProductOfDriverModule.payProductOfChengke_Key, true);
                } catch (JSONException e) {
                }
                MousekeTools.displayNextUi(context, null, null, 10122, "", null, chengke);
            }

            @Override
            public void onFailed(String msg) {
            }
        });
        task.executeFirst(taskTag);
    }

    /**
     * 弹出确认框,确认后提交选中的司机
     * 
     * @param bid
     */
    final void chooseThisSiji(final WuliushijieGoodsBid bid) {
        // The accept request is sent only from afterClick, so choosing a row alone changes nothing
        // on the server.
        AyDialog.showSimpleMsg(context, "你确定选择该司机？", new AyDialog.AyDialogListener() {
            @Override
            public void afterClick() {
                acceptCurrentPrice(bid);
            }
        });
    }

    final void checkHasBids() {
        // Shows the "no driver bids" text exactly when the list is empty, and hides it otherwise.
        if (goodsBids.size() == 0) {
            nobidding.setVisibility(View.VISIBLE);
        } else {
            nobidding.setVisibility(View.GONE);
        }
    }

    private void getsjx_buyerbids() {
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        long productId = currentProduct.getId();
        String urlString = DalratorConfSetting.CR_buyer_bids_product + "?pid=" + productId;
        task.setRequestUrl(urlString, null);
        task.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String resultValue) {
                // The parsed result replaces goodsBids outright, so bids that are absent from the
                // response disappear from the list.
                goodsBids = WuliushijieGoodsBid.getWuliushijieGoodsBids(resultValue);
                sijiAdapter.notifyDataSetChanged();
                checkHasBids();
            }

            @Override
            public void onFailed(String msg) {
                // On failure the previous list is kept and only the empty-state text is brought in
                // line with it.
                checkHasBids();
            }
        });
        task.executeFirst(taskTag);
    }

    private void initMainlayout() {
        mainLayout = (LinearLayout) View.inflate(context, A
                .Y("R.layout.sanjinxing_buyerbids"), null);
        // showSlidelayout() runs before hasSlideCurrentLayout receives mainLayout via addView.
        showSlidelayout();
        hasSlideCurrentLayout.addView(mainLayout, params);
        
        time = (TextView) findViewById(mainLayout, A
                .Y("R.id.sjx_asset_item_time"));
        start = (TextView) findViewById(mainLayout, A
                .Y("R.id.sjx_asset_address_start"));
        end = (TextView) findViewById(mainLayout, A
                .Y("R.id.sjx_asset_address_end"));
        int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
        // The route icons are a thirtieth of the screen width, for example 36 pixels on a
        // 1080-pixel screen.
        int diwidth = screenWidth / 30;
        Drawable start_ivIcon = MousekeTools.setDrawableSize(context, A.Y("R.drawable.sjx_location_start"), diwidth);
        Drawable end_ivIcon = MousekeTools.setDrawableSize(context, A.Y("R.drawable.sjx_location_end"), diwidth);
        // setCompoundDrawables draws each drawable with the bounds it already carries, so the size
        // has to be applied beforehand, here through MousekeTools.setDrawableSize.
        start.setCompoundDrawables(start_ivIcon, null, null, null);
        end.setCompoundDrawables(end_ivIcon, null, null, null);
        
        time.setTextSize(currentTxtSize);
        start.setTextSize(currentTxtSize);
        end.setTextSize(currentTxtSize);
        
        time.setTextColor(Palette.secondText);
        start.setTextColor(Palette.secondText);
        end.setTextColor(Palette.secondText);
        
        nobidding = (TextView) findViewById(mainLayout, A
                .Y("R.id.sjx_buyerbids_no_bidding"));
        nobidding.setText("暂无司机竞价!");
        nobidding.setTextColor(Palette.chosenRowFill);
        nobidding.setTextSize(currentTxtSize + 2);

        sijiList = (AyListView) findViewById(mainLayout, A
                .Y("R.id.sjx_buyerbids_siji_list"));
        sijiAdapter = new SijiAdapter();
        sijiList.setAdapter(sijiAdapter);
        sijiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterview, View view, int i, 
                    long long1) {
                // Taps that AvoidDoubleClick rejects are dropped, so one quick double tap cannot
                // open two confirmation dialogs.
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                // The list position counts header views, so the header count is subtracted to
                // index goodsBids; with one header, tapping position 1 selects bid 0.
                int position = i - sijiList.getHeaderViewsCount();
                chooseThisSiji(((WuliushijieGoodsBid) goodsBids.get(position)));
            }
        });
    }

    
    private void initViewValue(){
    	// With no current product, the header views keep whatever text the layout gives them.
    	if (currentProduct != null) {
    		time.setText(SanjinxingTools.getSanjinxingAttrValue(currentProduct, "TIME"));
    		// A start or end name that is null or empty hides its row instead of leaving a blank
    		// line with an icon.
    		String start_place=SanjinxingTools.getSanjinxingAttrValue(currentProduct, "STARTPOINTNAME")
       	 			,end_place=SanjinxingTools.getSanjinxingAttrValue(currentProduct, "ENDPOINTNAME");
			//获取线路信息
			if(null!=start_place&&!"".equals(start_place)){
				start.setVisibility(View.VISIBLE);
				start.setText(start_place);
			}else{
				start.setVisibility(View.GONE);
			}
			if(null!=end_place&&!"".equals(end_place)){
				end.setVisibility(View.VISIBLE);
				end.setText(end_place);
			}else{
				end.setVisibility(View.GONE);
			}
		}
    }
    
    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        // The fetch is started first, and the layout, adapter and header values are built right
        // after it in this same call.
        setTitle("查看竞价");
        getsjx_buyerbids();
        initMainlayout();
        initViewValue();
    }
}
