/*
 * Chooses which address screen to open: with at least one stored address it opens the UI with id
 * 10035, otherwise it sets EditOrderAddressModule.address_operation to 1 and opens UI 10047 to add
 * the first address.
 */
package com.dalrator.sdk.tools.customaddress;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.EditOrderAddressModule;
import com.dalrator.sdk.pay.ShoppingPeople;

import java.util.List;

public class AyAddress {

	private static void addFirstAddress(Context context) {
		EditOrderAddressModule.address_operation = 1;
		MousekeTools.displayNextUi(null, null, 10047, "", null,
				SpotLiveEngine.userInfo, context);
	}
	public static void showAddressUi(Context context) {
		List addressInfosFromSharedP =  ShoppingPeople.shoppingPeople.getAddressInfosFromSharedP();
		// A null list is handled like an empty one and leads to the add-first-address path.
		if(addressInfosFromSharedP!= null && addressInfosFromSharedP.size() >0 ){
			MousekeTools.displayNextUi(null, null, 10035, "", null,
					SpotLiveEngine.userInfo, context);
		}else{
			addFirstAddress(context);
		}
	}

}
