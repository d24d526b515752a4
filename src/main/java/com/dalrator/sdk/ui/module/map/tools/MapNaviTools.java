/*
 * Starts navigation in the AMap app toward the given latitude and longitude; when AMapUtils throws
 * AMapException, its message is shown as a short toast instead.
 */
package com.dalrator.sdk.ui.module.map.tools;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.NaviPara;

/**
 * Hands a point to the AMap app's navigation.
 */
public class MapNaviTools {

	public static void startNavi(Context context, double lat, double lon) {
		NaviPara para = new NaviPara();
		para.setTargetPoint(new LatLng(lat, lon));
		try {
			AMapUtils.openAMapNavi(para, context);
		} catch (AMapException e) {
			Toast.makeText(context, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
