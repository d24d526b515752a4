/*
 * Fetches a location for one order from the server in the background and reports the result
 * through a LocationInterface callback on the UI thread. The order number, user id and transporter
 * id are fixed by the constructor. The listener must be set with setLocationInterface before the
 * task finishes, because onPostExecute calls it without a null check.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.os.AsyncTask;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Get_Location;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.handler.GpsLocation;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;

import org.apache.http.client.methods.HttpPost;

public class SuyunGetLocationTask extends AsyncTask<String, Void, AyResponse> {
	public interface LocationInterface {
		void onGetLocationSuccess(String location);
		void onGetLocationFailed();
	}
	
	Context context;
	String orderNumber;
	String userId;
	String transporterId;
	LocationInterface locationInterface;
	public SuyunGetLocationTask(Context context, String orderNumber, String userId, String transporterId) {
		this.context = context;
		this.orderNumber = orderNumber;
		this.userId = userId;
		this.transporterId = transporterId;
	}
	
	public void setLocationInterface(LocationInterface locationInterface) {
		this.locationInterface = locationInterface;
	}
	
	@Override
	protected AyResponse doInBackground(String... arg0) {
		HttpPost request = new HttpPost(
				DalratorConfSetting.CR_Order_get_Location);
		// The three constructor values become the request parameters, which are written into the
		// POST before it is sent.
		Req_Get_Location getLocationRequest = new Req_Get_Location(orderNumber, userId, transporterId);
		getLocationRequest.processHttpParams(request, null);
		return MousekeTools.sendRequest(request, context);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		// A missing response and any non-zero result code both count as failure, and the content
		// is not passed on in either case.
		if (result == null || result.getResultCode() != 0) {
			locationInterface.onGetLocationFailed();
			return;
		}
		// The device's last known position is read, parsed and logged here. The callback only ever
		// receives the server content.
		GpsLocation lastKnownLocation = SpotLiveEngine.instance.readLastKnownLocation();
		double currentLon = Double.parseDouble(lastKnownLocation.getLongitude());
		double currentLat = Double.parseDouble(lastKnownLocation.getLatitude());
		
		AyLog.d("SuyunMap", "lon => " + currentLon);
		AyLog.d("SuyunMap", "lat => " + currentLat);
		locationInterface.onGetLocationSuccess(result.getContent());
	}
}
