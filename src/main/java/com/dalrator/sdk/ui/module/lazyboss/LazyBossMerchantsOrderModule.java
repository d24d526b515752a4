/*
 * Sets up the merchant-side order list. It sets the order-owner flag to false before the base
 * start runs, then installs the shared order adapter.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.qrcode.Zxing.QrCodeScannerActivity;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewModule;

public class LazyBossMerchantsOrderModule extends BaseFetchOrderListViewModule {

    public LazyBossMerchantsOrderModule(Context context) 
    {
        super(context);
    }
        
    @Override
    public void setAndStart(AyTransaction aytran) {
    	// The flag is set before super.setAndStart, so it is already in place while the base start
    	// runs.
    	setOrderIsWho(false);
        super.setAndStart(aytran);
        // The adapter is created only after the base start has run, using this module's context.
        setFetchOrderListAdapter(new LazyBossOrderAdapter(context));
    }

    private void editQrcode()
    {
    	title_qrcode.setImageResource(A.Y("R.drawable.scanner_icon"));
		title_qrcode.setVisibility(View.VISIBLE);
		title_qrcode.setEnabled(true);
		title_qrcode.setClickable(true);
		title_qrcode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(AvoidDoubleClick.clickAble()){
					Intent intent = new Intent();
					intent.putExtra("qrcode_action_key", 2);
					intent.setClass(context, QrCodeScannerActivity.class);
					context.startActivity(intent);
				}
			}
		});
    }

}
