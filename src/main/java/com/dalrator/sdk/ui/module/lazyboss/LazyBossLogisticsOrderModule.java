/*
 * Sets up a logistics order list. Before the base start runs, it marks the module as logistics. It
 * then installs the shared order adapter and turns the title icon into a button that opens the QR
 * scanner. An order handed over through a static field is put at the top of the list when the
 * screen resumes.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.qrcode.Zxing.QrCodeScannerActivity;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;

public class LazyBossLogisticsOrderModule extends BaseFetchOrderListViewModule {

    public LazyBossLogisticsOrderModule(Context context) 
    {
        super(context);
    }

    @Override
    public void updateList() {

    }



    @Override
    public void setAndStart(AyTransaction aytran) {
    	// This is called before super.setAndStart, so the logistics mark is already set while the
    	// base start runs.
    	iamLogistics();
        super.setAndStart(aytran);
        setFetchOrderListAdapter(new LazyBossOrderAdapter(context));
        editQrcodeOrder();
    }

    private void editQrcodeOrder()
    {
    	title_qrcode.setImageResource(DalratorConfSetting.app_search_icon);
		title_qrcode.setVisibility(View.VISIBLE);
		title_qrcode.setEnabled(true);
		title_qrcode.setClickable(true);
		title_qrcode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The clickAble guard drops rapid repeat taps, so one tap starts only one scanner
				// activity.
				if(AvoidDoubleClick.clickAble()){
					Intent intent = new Intent();
					intent.putExtra("qrcode_action_key", 3);
					intent.setClass(context, QrCodeScannerActivity.class);
					context.startActivity(intent);
				}
			}
		});
    }

    /**
     * This is a static hand-off slot shared by every instance: whatever is stored here is consumed
     * by the next spotliveOnResume of any instance.
     */
    public static OrderResponseItem scannerOrder;
    @Override
    public void spotliveOnResume() {
    	super.spotliveOnResume();
    	if(scannerOrder != null){
    		OrderResponseItem ri = scannerOrder;
    		// The slot is cleared before the insert, so a later resume does not add the same order
    		// again. Position 0 puts the order at the top of the list.
    		scannerOrder = null;
    		addAdapterItem(ri, 0, false);
    	}
    }
    
}
