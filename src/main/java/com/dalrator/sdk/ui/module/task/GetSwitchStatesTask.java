/*
 * Fetches the switch states for this app's secret key. When the result code is 0, it hands the raw
 * content to GetCurrentHostTask.saveSwitchStates2SharedP, which stores it and derives the flag
 * read by showSwitchDialog.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Get_Switch_States;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;

import org.apache.http.client.methods.HttpPost;

public class GetSwitchStatesTask extends AsyncTask<String, String, AyResponse> {
    private static final String TAG = "GetSwitchStatesTask";
    Context context;
    String url;

    public GetSwitchStatesTask(Context context) {
        this.context = context;
        // Default endpoint from DalratorConfSetting; the second constructor lets callers pass
        // another base URL.
        url = DalratorConfSetting.CR_Switch_App_With_Location;
    }

    public GetSwitchStatesTask(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    protected AyResponse doInBackground(String... params) {
        // The secret key is appended as a path segment: base URL, then "/", then the key.
        HttpPost request = new HttpPost(url + "/"
                + SpotLiveEngine.SecretKey);
        Req_Get_Switch_States phh_all = new Req_Get_Switch_States();
        phh_all.processHttpParams(request, null);

        AyResponse ayResponse = MousekeTools
                .sendRequest(request, context);
        return ayResponse;

    }

    @Override
    protected void onPostExecute(AyResponse result) {

        super.onPostExecute(result);
        // Logged for every result; a failed request changes nothing stored.
        AyLog.d(TAG, "result -- >" + result.getContent() + "  result code --> "
                + result.getResultCode());
        if (result.getResultCode() == 0) {
            final String content = result.getContent();
            GetCurrentHostTask.saveSwitchStates2SharedP(context, content);
        }
    }

}
