/*
 * Loads the app's settings from the server for the engine's secret key and applies them when the
 * result code is 0: pay settings, the cloud configuration, and, from the parsed data, an
 * app-update check and the app id. A forced update is reported through onMustUpdate on every run
 * with a listener. An optional update reaches onCanUpdate only once every ten runs, counted in
 * PreferenceUtil under "hasTishiCount". When a forced update is found, the app id and modify time
 * are not written.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.myapp.info.AppInfo;
import com.dalrator.sdk.engine.ResourceLookup;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Load_Setting;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.handler.ServerDataFromQrcode;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoCloud;

import org.apache.http.client.methods.HttpPost;

public class GetGuodutuTask extends BaseTask {
    private Context context;

    private String url = null;

    public GetGuodutuTask(Context context) {
        super(context);
        this.context = context;
        PreferenceUtil.init(context);
        // Restores the prompt counter so the one-in-ten cycle continues across task instances and
        // app restarts.
        hasTishiCount = PreferenceUtil.getInt("hasTishiCount", 0);
    }

    UpdateListener updateListener;
    private int hasTishiCount = 0;

    public interface UpdateListener {
        public void onMustUpdate(String message, String url);

        public void onCanUpdate(String message, String url);
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    @Override
    protected AyResponse doInBackground(String... params) {
        url = getGuodutuUrl();
        HttpPost request = new HttpPost(url);

        Req_Load_Setting rls = new Req_Load_Setting();
        rls.processHttpParams(request, null);

        return MousekeTools.sendRequest(request, context);
    }

    private String getGuodutuUrl() {
        return DalratorConfSetting.GetGuodutu_URL + SpotLiveEngine.SecretKey;
    }

    /**
     * Compares exactly three dot-separated numeric parts, major first. E.g. "1.2.9" against
     * "1.10.0": the majors are equal and 2 < 10, so the result is true. "1.2" against "1.3.0"
     * returns false because one side has two parts. A non-numeric part makes Integer.parseInt
     * throw NumberFormatException.
     */
    private boolean needUpdate(String curVersion, String newVersion) {
        if (curVersion.equals("") || newVersion.equals(""))
            return false;
        String[] aversions = curVersion.split("[.]");
        String[] anewVersions = newVersion.split("[.]");
        int alength = aversions.length;
        int bLength = anewVersions.length;
        if (alength != 3 || bLength != 3)
            return false;
        if (firstXiaoyuSecond(aversions[0], anewVersions[0])) {
            return true;
        } else {
            if (firstDengyuSecond(aversions[0], anewVersions[0])) {
                if (firstXiaoyuSecond(aversions[1], anewVersions[1])) {
                    return true;
                } else {
                    if (firstDengyuSecond(aversions[1], anewVersions[1])) {
                        if (firstXiaoyuSecond(aversions[2], anewVersions[2])) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
    }

    private boolean firstXiaoyuSecond(String a, String b) {

        int intA = Integer.parseInt(a);
        int intB = Integer.parseInt(b);

        return intA - intB < 0;
    }

    private boolean firstDengyuSecond(String a, String b) {
        int intA = Integer.parseInt(a);
        int intB = Integer.parseInt(b);

        return intA - intB == 0;
    }

    @Override
    protected void onPostExecute(AyResponse result) {

        // Logs the content before the result code is checked.
        AyLog.d("Xxw", result.getContent());
        boolean star = false;
        if (result.getResultCode() == 0) {
            if (result.equals(DalratorConfSetting.NULL_result))
                return;
            ShoppingPeople.readPaySettings(result.getContent());
            SpotLiveEngine.ayfoCloud = AyfoCloud.getAyfoCloud(result.getContent());
            ServerDataFromQrcode data = JsonParser.getDataFromQrcode(result
                    .getContent());
            // Without parsed data nothing further happens, and super.onPostExecute is skipped, as
            // on the other early returns.
            if (data == null)
                return;
            AppInfo appUpdate = data.getAppUpdate();
            if (appUpdate != null) {

                String curVersion = appUpdate.getCurrentVersion(context);
                String newVersion = appUpdate.getVersion();
                String message = appUpdate.getMessage();

                if (needUpdate(curVersion, newVersion)) {

                    if (appUpdate.isForceUpdate()) {
                        // star marks a forced update even when no listener is set, and later
                        // blocks the app id and modify time writes.
                        star = true;
                        // An empty server message is replaced by a default text built around the
                        // app name resource.
                        if ("".equals(message)) {
                            message = "亲，"
                                    + MousekeTools.getTextFromResId(
                                            context,
                                            ResourceLookup
                                                    .getResourceId("R.string.app_name"))
                                    + "有新版本哦,为了让您的体验更好，赶快去更新吧~";
                        }
                        if (updateListener != null) {
                            updateListener.onMustUpdate(message, appUpdate.getUrl());
                            star = true;
                        }
                    } else {

                        // 每10次提示一次

                        if (hasTishiCount == 0) {
                            // Reached only when the counter is 0. An empty message defaults to the
                            // app name followed by a fixed text.
                            if ("".equals(message)) {
                                message = MousekeTools
                                        .getTextFromResId(context,
                                                ResourceLookup.getResourceId("R.string.app_name"))
                                        + "有新版本了!";
                            }
                            if (updateListener != null) {
                                updateListener.onCanUpdate(message, appUpdate.getUrl());
                            }
                        }

                        // The counter runs from 0 to 9 and wraps. With 9 stored, this run shows
                        // nothing and saves 0, so the next optional-update result prompts.
                        hasTishiCount++;
                        if (hasTishiCount >= 10)
                            hasTishiCount = 0;
                        PreferenceUtil.commitInt("hasTishiCount", hasTishiCount);
                    }
                }
            }

            // Both setting writes need a modify time from the server and no forced update.
            if (data.getModify_time() == null)
                return;
            if (!star) {
                // The app id is set on SpotLiveEngine and persisted together with the modify time
                // through the app setting handler.
                SpotLiveEngine.AppId = data.getApp_id();
                MousekeTools.getAppSettingHandler().writeSetting(
                        "modify_time_Name", data.getModify_time(),
                        "modify_time_Domain");
                MousekeTools.getAppSettingHandler().writeSetting(
                        "appid_name", SpotLiveEngine.AppId,
                        "appid_domain");
            }

        }
        super.onPostExecute(result);
    }

}
