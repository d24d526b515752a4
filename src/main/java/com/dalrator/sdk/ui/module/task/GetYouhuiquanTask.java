/*
 * Claims a coupon by id on the server and reports the outcome with a short toast. isGetting is
 * true from the start of the background request until onPostExecute, so callers can avoid a second
 * claim while one is pending. The reply's "result" field is "ok" on success or a numeric code
 * otherwise.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Get_youhuiquan;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class GetYouhuiquanTask extends AsyncTask<String, String, AyResponse> {
    private String couponId;

    private Context context;

    private boolean isGetting = false;

    private String getSuccess = "ok";

    /**
     * Server codes: 2 means this user cannot claim more, and 3 means the coupon is all claimed.
     */
    private final int hasGet = 2;
    private final int hasGetOver = 3;

    public GetYouhuiquanTask(String couponId, Context context) {
        this.couponId = couponId;
        this.context = context;
    }

    public boolean isGetting() {
        return isGetting;
    }

    @Override
    protected AyResponse doInBackground(String... params) {
        isGetting = true;
        HttpPost request = new HttpPost(DalratorConfSetting.CR_Get_YOUhuiquan_URL);

        Req_Get_youhuiquan rgy = new Req_Get_youhuiquan(couponId);
        rgy.processHttpParams(request, null);

        return MousekeTools.sendRequest(request, context);
    }

    @Override
    protected void onPostExecute(AyResponse result) {
        super.onPostExecute(result);
        // Reset before the result code check, so a failed request also ends the busy state.
        isGetting = false;
        AyLog.d("GetYouhuiquanTask", result.getContent());
        if (result.getResultCode() == 0) {
            String content = (String) result.getContent();
            JSONObject j_content;
            try {
                j_content = new JSONObject(content);
                String value = j_content.getString("result");
                // A string "ok" shows the success toast. Any other value is read again as an int;
                // a non-numeric one throws JSONException, which is caught, so no toast appears.
                if (value.equals(getSuccess)) {
                    Toast.makeText(context, "获取优惠券成功", Toast.LENGTH_SHORT).show();
                } else {
                    switch (j_content.getInt("result")) {
                        case hasGet:
                            Toast.makeText(context, "您不能再领取优惠券了", Toast.LENGTH_SHORT).show();
                            break;
                        case hasGetOver:
                            Toast.makeText(context, "优惠券已经被领完", Toast.LENGTH_SHORT).show();
                            break;
                        // Other numeric codes are ignored without a message.
                        default:
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
