/*
 * Posts one latitude/longitude pair to the server in the background. No callback is attached, and
 * nothing shown here reads the response.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.os.AsyncTask;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Post_Location;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;

import org.apache.http.client.methods.HttpPost;

public class SuyunPostLocationTask extends AsyncTask<String, Void, AyResponse> {

	Context context;
	double lon, lat;
	/**
	 * The parameters come in lat, lon order and are stored as they arrive, so callers must pass
	 * latitude first.
	 */
	public SuyunPostLocationTask(Context context, double lat, double lon) {
		this.context = context;
		this.lat = lat;
		this.lon = lon;
	}
	
	@Override
	protected AyResponse doInBackground(String... arg0) {
		HttpPost request = new HttpPost(DalratorConfSetting.CR_Post_Location);
		// Each double becomes text through string concatenation, so 31.2 is sent as "31.2".
		Req_Post_Location postLocationRequest = new Req_Post_Location(lat + "",
				lon + "");
		postLocationRequest.processHttpParams(request, null);
		return MousekeTools.sendRequest(request, context);
	}

}
