/*
 * Holds a minimum amount and a message; checkMoneyIsEnough shows the message in an OK-only dialog
 * and returns false when the total is below it.
 */
package com.dalrator.sdk.pay.paymoduleitem;

import android.content.Context;

import com.dalrator.sdk.ui.view.AyDialog;

public class MiniPay {
	public int miniMoney;
	public String message;
	
	public boolean checkMoneyIsEnough(Context c, double totalMoney) {
		double tempMiniMoney = totalMoney - miniMoney;
		if (tempMiniMoney < 0) {
			AyDialog.showSimpleMsgOnlyOk(c, message);
			return false;
		} else {
			return true;
		}
	}
	
}
