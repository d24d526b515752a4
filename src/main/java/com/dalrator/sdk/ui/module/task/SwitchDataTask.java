/*
 * Switches the SDK to another app identified by a secret key. It shows a progress dialog, stops
 * user-info syncing, and fetches that app's settings from a URL built from the key. On a usable
 * reply it rewrites the stored app identity, then hands off to MousekeTools.switchApp.
 * doInBackground records the URL in switchUrl, which onPostExecute later writes into
 * SwitchViewModule and the history. Parsed values travel through static fields of SwitchViewModule
 * into afterOK, which persists them. Each path that stops early dismisses the dialog, while the
 * success path passes it to switchApp instead.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Load_Setting;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.handler.ServerDataFromQrcode;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.ui.module.SwitchViewModule;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import org.apache.http.client.methods.HttpPost;

public class SwitchDataTask extends AsyncTask<String, String, AyResponse> {

    private String switchToAppSecretKey = "";
    private Context context;
    private String switchUrl;
    CustomProgressDialog dialog_init;

    public SwitchDataTask(Context context, String switchToAppSecretKey) {
        this.context = context;
        this.switchToAppSecretKey = switchToAppSecretKey;
        // Created at construction so that onPreExecute can show it and every result path can
        // either dismiss it or hand it on.
        dialog_init = new CustomProgressDialog(context, 0);
    }

    /**
     * The key is appended as is to the configured base URL.
     */
    private String getGuodutuUrl() {
        return DalratorConfSetting.GetGuodutu_URL + switchToAppSecretKey;
    }

    @Override
    protected void onPostExecute(AyResponse result) {
        super.onPostExecute(result);
        if(result.getResultCode() == 0){
            // A reply equal to DalratorConfSetting.NULL_result only closes the dialog, and nothing
            // is stored.
            if (result.equals(DalratorConfSetting.NULL_result)) {
                dialog_init.dismiss();
                return;
            }
            String content = result.getContent();
            ServerDataFromQrcode serverData = JsonParser.getDataFromQrcode(content);
            // Without a parsed object or a modify time, the reply is treated like a failed request
            // and only the dialog closes.
            if (serverData != null && serverData.getModify_time() != null) {
                // The engine's AppId is set first so the appid setting written just after uses the
                // new value. afterOK writes appid and modify time again.
                SpotLiveEngine.AppId = serverData.getApp_id();
                MousekeTools.getAppSettingHandler().writeSetting("modify_time_Name", serverData.getModify_time(), "modify_time_Domain");
                MousekeTools.getAppSettingHandler().writeSetting("appid_name", SpotLiveEngine.AppId, "appid_domain");
                SwitchViewModule.modifyTime = serverData.getModify_time();
                SwitchViewModule.dalratorSecretKey = serverData.getSecretKey();
                SwitchViewModule.appID = serverData.getApp_id();
                SwitchViewModule.name = serverData.getServer_name();
                SwitchViewModule.description = serverData.getDescription();
                SwitchViewModule.guodutu_url = switchUrl;

                MousekeTools.getHistoryHandler().writeHistory(switchUrl, SwitchViewModule.name, SwitchViewModule.dalratorSecretKey, SwitchViewModule.appID, SwitchViewModule.modifyTime);
                // The history entry and the switch-state reset both happen before afterOK swaps
                // the secret key and calls switchApp.
                GetCurrentHostTask.updateSwitchStatesToNoSwitch(context);
                afterOK();
            } else {
                dialog_init.dismiss();
            }
        } else {
            dialog_init.dismiss();
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // User-info syncing is stopped before any switching starts, and nothing in this class
        // restarts it.
        DalratorLoginAdapter.stopSyncUserInfo();
        if (dialog_init != null && !dialog_init.isShowing()) {
            dialog_init.show();
        }
    }

    @Override
    protected AyResponse doInBackground(String... params) {
        // Kept in a field so onPostExecute can store this same URL in SwitchViewModule and the
        // history.
        switchUrl = getGuodutuUrl();
        HttpPost post = new HttpPost(switchUrl);
        Req_Load_Setting request = new Req_Load_Setting();
        request.processHttpParams(post, null);

        return MousekeTools.sendRequest(post, context);
    }

    private void afterOK() {
        // The current key must be saved as the old key before SpotLiveEngine.SecretKey is
        // overwritten. Reversing these two steps would store the new key as the old one.
        MousekeTools.getAppSettingHandler().writeSetting(
                "old_secretkey_name",
                SpotLiveEngine.SecretKey,
                "old_secretkey_domain");
        SpotLiveEngine.SecretKey = SwitchViewModule.dalratorSecretKey;
        // Clears the stored registration flag so it is not carried over to the new app.
        MousekeTools.getAppSettingHandler().deleteSingleSetting(
                "isRegistered_name",
                "isRegistered_domain");
        MousekeTools.getAppSettingHandler().writeSetting(
                "uni_key",
                SwitchViewModule.dalratorSecretKey,
                "dalrator");
        MousekeTools.getAppSettingHandler().writeSetting(
                "appid_name", SwitchViewModule.appID,
                "appid_domain");
        MousekeTools.getAppSettingHandler().writeSetting(
                "modify_time_Name", SwitchViewModule.modifyTime,
                "modify_time_Domain");
        MousekeTools.getAppSettingHandler().writeSetting(
                "push_title_Name", SwitchViewModule.name,
                "push_title_Domain");
        // switchApp receives the still-open dialog, and this path does not dismiss it itself.
        MousekeTools.switchApp(context, dialog_init);
    }

}
