/*
 * Lists the numbers given to setPhoneNumbers in a dialog titled with the entry's name. Picking one
 * opens the dialer with that number filled in; ACTION_DIAL does not place the call.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dalrator.sdk.engine.A;

/**
 * Lets the user pick one of the service's numbers and dials it.
 */
public class UserInfoFuctionContactService extends UserInfoFuctionMain {

	public UserInfoFuctionContactService(Context context) {
		super(context);
		fuctionName = "联系客服";
		initFunctionDrawable(context, A.Y("R.drawable.contact_service"));
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// With no numbers set, a tap does nothing.
		if (phoneNumbers == null || phoneNumbers.length == 0)
			return;
		new AlertDialog.Builder(context).setTitle(fuctionName)
				.setItems(phoneNumbers, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped index into phoneNumbers, so "111" becomes the URI
						// "tel:111".
						context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumbers[which])));
					}
				}).show();
	}
}
