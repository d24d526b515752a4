/*
 * Base for product detail screens: the static currentProduct is shared by all instances, and
 * setAndStart either runs the parent's full start or, after syncShareBoxData(false), only stores
 * the transaction.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class BaseProductDetailsModule extends SpotliveModule {

	public static MerchantsProduct currentProduct;

	public BaseProductDetailsModule(Context context)
	{
		super(context);
	}

	private boolean syncShareBoxData = true;

	@Override
	public void setAndStart( AyTransaction transaction )
	{
		// Subclasses must call syncShareBoxData before setAndStart for the flag to take effect.
		if ( syncShareBoxData )
		{
			super.setAndStart( transaction );
		}
		else
		{
			this.transaction = transaction;
		}
	}

	protected void syncShareBoxData( boolean syncShareBoxData )
	{
		this.syncShareBoxData = syncShareBoxData;
	}

	public void updateList(){
		super.updateList();
		hideNodataLayout();
	}
}
