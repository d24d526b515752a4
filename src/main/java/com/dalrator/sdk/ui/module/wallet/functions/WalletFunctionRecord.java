/*
 * Narrows the inherited payment details to withdrawal records, under its own dialog title.
 */
package com.dalrator.sdk.ui.module.wallet.functions;

import android.content.Context;

/**
 * The withdrawals alone.
 */
public class WalletFunctionRecord extends WalletFunctionPaymentDetails {

	public WalletFunctionRecord(Context context) {
		super(context);
		fuctionName = "提现记录";
	}

	@Override
	protected boolean lists(String kind) {
		return "withdraw".equals(kind);
	}
}
