/*
 * Holds the SDK login session in static fields: three cookie values (session id, connected flag
 * and credential) parsed from a WebView cookie string, which then drive login checks, HTTP cookies
 * and cookie text. needLogin and hasLogin treat the user as logged in only when the connected flag
 * equals "online", and copy that answer into DalratorConfSetting.hasLogin. User information is
 * fetched on a background task only after tagEditUserInfo has set a flag, and the reply is stored
 * as a setting. Logout, or an errcode of "1" from that fetch, clears the session and shows the
 * login UI. saveCookiesOnWebview must run first, or setHttpCookies adds nothing and every login
 * check answers false.
 */
package com.dalrator.sdk.adapter;

import android.content.Context;
import android.os.AsyncTask;

import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_UserInformation;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.SearchModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.AyModuleUpdateInterface;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.yxbb.YXBBGrowingUpModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

public class DalratorLoginAdapter {

    private static final String TAG = "DalratorLoginAdapter";

    /**
     * Settings domain that groups the cookie entries written by saveCookiesToDb and read by
     * getCookiesFromDb.
     */
    private static final String login_cookies_domain = "login_cookies_domain";
    /**
     * Gate for saveUserInfo: a fetch starts only while this is true, and starting one resets it to
     * false.
     */
    private static boolean hasEditUserInfo = false;
    private static GetUserInformation information;
    public static String PHPSESSID_key = "PHPSESSID";
    public static String dalrator_isConnected_key = "AYCNX";
    public static String dalrator_credential_key = "AYSSID";
    private static String PHPSESSID_value = null;
    private static String dalrator_isConnected_value = null;
    public static String dalrator_credential_value = null;

    private static final String userInformation_domain = "userInformation_domain";
    private static final String userInformation_name = "userInformation_name";

    private static String login_lastUrl_name = "login_lastUrl_name";
    private static String login_lastUrl_domain = "login_lastUrl_domain";
    /**
     * Value of an item's next access level that means the level below needs login.
     */
    private static final int state_login = 1;
    /**
     * No method in this class assigns this private field, so getCookies always builds its text
     * from the three values.
     */
    private static String cookies = null;

    public static String getCookies() {
        if (cookies == null) {
            // Builds "PHPSESSID=v1;AYCNX=v2;AYSSID=v3" from the current values; string
            // concatenation writes any null value as the text null.
            return PHPSESSID_key + "=" + PHPSESSID_value + ";" + dalrator_isConnected_key + "=" + dalrator_isConnected_value + ";" + dalrator_credential_key
                    + "=" + dalrator_credential_value;
        }
        return cookies;
    }

    public static void setPHPSESSID_value(String pHPSESSID_value) {
        PHPSESSID_value = pHPSESSID_value;
    }

    public static void saveCookiesToDb(String key, String value) {
        MousekeTools.getAppSettingHandler().writeSetting(key, value, login_cookies_domain);
    }

    public static String getCookiesFromDb(String key) {
        // A missing setting gives null instead of a VarSetting, so callers must handle a null
        // return.
        VarSetting vs = MousekeTools.getAppSettingHandler().readSingleSettingWithKey(key, login_cookies_domain);
        if (vs == null) {
            return null;
        } else {
            return vs.getValue();
        }
    }

    public static Map getWebViewHeaders() {
        // The map holds five entries: the magic key, the secret, the language, the device id and
        // gzip encoding.
        Map headerMap = new HashMap();
        headerMap.put("Aymagic", DalratorConfSetting.AYMAGICKEYVALUE.trim());
        headerMap.put("Aysecret", SpotLiveEngine.SecretKey);
        headerMap.put(DalratorConfSetting.LANG_key, DalratorConfSetting.LANG_value);
        headerMap.put("Aydevkey", SpotLiveEngine.deviceImei);
        headerMap.put("Accept-Encoding", "gzip");

        return headerMap;
    }

    public static void setHttpCookies(DefaultHttpClient httpClient, String domain) {
        // Without a session id the client's cookie store is left as it is, and no dalrator cookies
        // are added.
        if(PHPSESSID_value == null){
            return;
        }
        // 目前统一设置100天过期
        int days = 100;
        Calendar calendar = Calendar.getInstance();
        // The expiry is 100 days from the current time, set the same way on all three cookies.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        Date expiry = calendar.getTime();
        httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
        // Installing a new store drops any cookies the client held before, so only the three
        // session cookies are left.
        httpClient.setCookieStore(new BasicCookieStore());
        BasicClientCookie bPHPSESSID = new BasicClientCookie(PHPSESSID_key, PHPSESSID_value);
        bPHPSESSID.setDomain(domain);
        bPHPSESSID.setExpiryDate(expiry);
        bPHPSESSID.setPath("/");
        httpClient.getCookieStore().addCookie(bPHPSESSID);
        // The credential and connected values may still be null here, since only the session id is
        // checked above.
        BasicClientCookie bayspot_credential = new BasicClientCookie(dalrator_credential_key, dalrator_credential_value);
        bayspot_credential.setDomain(domain);
        bayspot_credential.setExpiryDate(expiry);
        bayspot_credential.setPath("/");
        httpClient.getCookieStore().addCookie(bayspot_credential);
        BasicClientCookie bayspot_isConnected = new BasicClientCookie(dalrator_isConnected_key, dalrator_isConnected_value);
        bayspot_isConnected.setDomain(domain);
        bayspot_isConnected.setExpiryDate(expiry);
        bayspot_isConnected.setPath("/");
        httpClient.getCookieStore().addCookie(bayspot_isConnected);
    }

    /**
     * Mirrors the cookie check into DalratorConfSetting.hasLogin, so other code reading that flag
     * sees the same answer.
     */
    public static boolean hasLogin() {
        // This starting value is always overwritten by one of the two branches below.
        boolean hasLogin = true;
        if (hasCookies()) {
            hasLogin = true;
            DalratorConfSetting.hasLogin = true;
        } else {
            hasLogin = false;
            DalratorConfSetting.hasLogin = false;
        }
        return hasLogin;
    }

    public static AyTransaction transaction;
    public static AyModuleUpdateInterface ayModuleUpdateInterface;

    /**
     * Returns true only when the target item needs login and no online cookie is present. As a
     * side effect it records txn and ayModuleUI in the static fields and keeps
     * DalratorConfSetting.hasLogin in step.
     */
    public static boolean needLogin(AyTransaction txn, AyModuleUpdateInterface ayModuleUI, boolean isUserInfo) {
        boolean isNeedLogin = false;
        // With no transaction nothing is recorded and no login is asked for.
        if (null == txn) {
            return isNeedLogin;
        }
        // Each non-null call overwrites these shared fields, so they hold the latest transaction
        // and update target.
        transaction = txn;
        ayModuleUpdateInterface = ayModuleUI;
        Item item = MousekeTools.getItemFromItemId(txn.getTransactionId(), txn.getParentId());
        if (item == null) {
            // When the id lookup finds nothing, the item selected in search is used instead.
            item = SearchModule.selectItem;
        }
        if (item == null) {
            // With no item to inspect, login is needed exactly when the connected flag is not
            // "online".
            if (hasCookies()) {
                isNeedLogin = false;
                DalratorConfSetting.hasLogin = true;
            } else {
                isNeedLogin = true;
                DalratorConfSetting.hasLogin = false;
            }
            return isNeedLogin;
        }
        try {
            AyLog.d("登录", "level = "+item.getNext_access_level() + "  itemId="+item.getItemId()+ "  title"+item.getTitle()+"  isUserInfo =>"+isUserInfo);
            // User-info requests ignore the item's access level and depend only on the connected
            // flag.
            if (isUserInfo) {
                if (hasCookies()) {
                    isNeedLogin = false;
                    DalratorConfSetting.hasLogin = true;
                } else {
                    isNeedLogin = true;
                    DalratorConfSetting.hasLogin = false;
                }
            } else {
                if (item.getNext_access_level() == null) {// next_access_level一级返回为null
                    isNeedLogin = false;
                    DalratorConfSetting.hasLogin = hasCookies();
                } else {
                    // Example: level 1 with AYCNX=online gives false; level 1 without it gives
                    // true; level 2 always gives false.
                    if (item.getNext_access_level().longValue() == state_login) {// 二级需要登录
                        if (hasCookies()) {
                            isNeedLogin = false;
                            DalratorConfSetting.hasLogin = true;
                        } else {
                            isNeedLogin = true;
                            DalratorConfSetting.hasLogin = false;
                        }
                    } else {// 二级不需要登录
                        isNeedLogin = false;
                        DalratorConfSetting.hasLogin = hasCookies();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure while reading the item, login is not asked for and the flag reads as
            // logged out.
            isNeedLogin = false;
            DalratorConfSetting.hasLogin = false;
        }
        return isNeedLogin;
    }

    private static boolean hasCookies() {
        boolean r = false;
        // The comparison is case-sensitive, so "Online" or an empty value counts as logged out.
        if (null != dalrator_isConnected_value && dalrator_isConnected_value.equals("online")) {
            r = true;
        }
        return r;
    }

    public static void saveLoginUrl(String url) {
        MousekeTools.getAppSettingHandler().writeSetting(login_lastUrl_name, url, login_lastUrl_domain);
    }

    public static void loginOut(Context context) {
        new LogoutTask(context).execute();
    }

    private static class LogoutTask extends AsyncTask<String, Void, AyResponse> {

        Context context;

        public LogoutTask(Context context) {
            this.context = context;
        }

        @Override
        protected AyResponse doInBackground(String... params) {
            // The background step does no work, so onPostExecute always receives null and does all
            // the logout steps.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(AyResponse result) {
            super.onPostExecute(result);
            SuyunOrderListModule.Just_submit_an_order=true;
            YXBBGrowingUpModule.switchUserInfo=true;
            YXBBGrowingUpModule.clearMySelfProductId(context);
            DalratorLoginAdapter.clearCookies(context);
            // The context must be a UIViewAcitivity, or this cast throws ClassCastException.
            SpotliveModule sp = ((UIViewAcitivity) context).getModuleLayout();
            // Setting the flag lets the next saveUserInfo call fetch the details of whoever logs
            // in next.
            DalratorLoginAdapter.tagEditUserInfo();
            if (null != sp) {
                sp.showLoginUi();
            }
        }
    }

    public static void saveCookiesOnWebview(String cookies) {
        if (cookies == null) {
            return;
        }
        // Example: "PHPSESSID=abc; AYCNX=online; AYSSID=xyz" splits into three pairs, which are
        // trimmed and stored by name.
        String[] allCookies = cookies.trim().split(";");
        Map map = new HashMap();
        for (String one : allCookies) {
            String[] keyValue = one.split("=");
            // Parsing stops at the first segment that does not split into exactly two parts, such
            // as "a=b=c", so the pairs after it are ignored.
            if(keyValue.length!=2){
                break;
            }
            map.put(keyValue[0].trim(), keyValue[1].trim());
        }
        // Each value is replaced even when its key is absent, so a missing key clears that value
        // to null.
        PHPSESSID_value = (String) map.get(PHPSESSID_key);
        dalrator_isConnected_value = (String) map.get(dalrator_isConnected_key);
        dalrator_credential_value = (String) map.get(dalrator_credential_key);
        // session values are secrets, so only their presence is logged
        AyLog.d(TAG, "PHPSESSID_value set = " + (PHPSESSID_value != null));
        AyLog.d(TAG, "dalrator_isConnected_value = " + dalrator_isConnected_value);
        AyLog.d(TAG, "dalrator_credential_value set = " + (dalrator_credential_value != null));
    }

    public static String getUserInfoStr() {
        VarSetting vs = MousekeTools.getAppSettingHandler().readSingleSettingWithKey(userInformation_name, userInformation_domain);
        if (vs == null)
            return null;
        return vs.getValue();
    }

    public static UserInfo getUserInfoFromLocal() {
        return UserInfo.getUserInfo(DalratorLoginAdapter.getUserInfoStr());
    }

    public static void tagEditUserInfo() {
        hasEditUserInfo = true;
    }

    public static void saveUserInfo(Context context, GetUserInfoInterface userInfoInterface, boolean hideDialog) {
        saveUserInfo(null, context, userInfoInterface, hideDialog);
    }

    public static void saveUserInfo(Context context, GetUserInfoInterface userInfoInterface) {
        saveUserInfo(null, context, userInfoInterface, true);
    }

    private static void saveUserInfo(String url, Context context, GetUserInfoInterface userInfoInterface, boolean hideDialog) {
        if (url == null) {
            url = DalratorConfSetting.CR_UserInfo_URL;
        }
        if (hasEditUserInfo) {
            // A new task starts only when no earlier one is still requesting; a finished earlier
            // task is dropped and replaced.
            if (information == null || !information.taskIsRequesting()) {
                if (information != null && !information.taskIsRequesting()) {
                    information = null;
                }
                information = new GetUserInformation(url, context, userInfoInterface);
                information.hideDialog(hideDialog);
                information.execute();
                // Later calls do nothing until tagEditUserInfo sets the flag again.
                hasEditUserInfo = false;
            }
        }
    }

    public static void stopSyncUserInfo() {
        // Stops the latest user-info task, if one was started.
        MousekeTools.stopAsyncTask(information);
    }

    private static class GetUserInformation extends BaseTask {

        String url;
        Context context;
        GetUserInfoInterface userInfoInterface;

        public GetUserInformation(String url, Context context, GetUserInfoInterface userInfoInterface) {
            super(context);
            this.url = url;
            this.context = context;
            this.userInfoInterface = userInfoInterface;
        }

        @Override
        protected AyResponse doInBackground(String... params) {
            HttpPost post = new HttpPost(url);
            Req_UserInformation req = new Req_UserInformation();
            // The request body and headers are filled by Req_UserInformation; the client cookies
            // are not set here.
            req.processHttpParams(post, null);
            return MousekeTools.sendRequest(post, context);
        }

        @Override
        protected void onPostExecute(AyResponse result) {

            super.onPostExecute(result);
            String userInfo = result.getContent();
            // A result code of 0 means success: the raw content is stored, the user name is
            // updated and the callback gets the same text.
            if (result.getResultCode() == 0) {
                DalratorLoginAdapter.saveUserInfoStr(userInfo);
                FavoriteTools.setUserName();
                if (userInfoInterface != null) {
                    userInfoInterface.afterGetUserInfo(userInfo);
                }
            } else {
                try {
                    // On failure the content is read as JSON; a missing errcode or non-JSON text
                    // throws, and the catch below only prints it.
                    JSONObject object = new JSONObject(userInfo);
                    String errcode = object.getString("errcode");
                    // Only errcode "1" ends the session; other codes leave the cookies and the UI
                    // as they are.
                    if (errcode.equals("1")) {
                        DalratorLoginAdapter.clearCookies(context);
                        UIViewAcitivity loginActivity = (UIViewAcitivity) context;
                        loginActivity.getModuleLayout().showLoginUi();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void clearCookies(Context context) {
        // Deletes the stored last login URL and the cached user information, each only when it
        // exists.
        VarSetting vs = MousekeTools.getAppSettingHandler().readSingleSettingWithKey(login_lastUrl_name, login_lastUrl_domain);
        if (vs != null) {
            SpotLiveEngine.varSettingDao.delete(vs);
        }
        vs = MousekeTools.getAppSettingHandler().readSingleSettingWithKey(userInformation_name, userInformation_domain);
        if (vs != null) {
            SpotLiveEngine.varSettingDao.delete(vs);
        }
        // Clearing these makes hasCookies false, so later login checks ask for login until new
        // cookies are parsed.
        PHPSESSID_value = null;
        dalrator_isConnected_value = null;
        dalrator_credential_value = null;
        // The stored "aycookie" preference is overwritten with an empty string instead of being
        // removed.
        SpotLiveEngine.userInfo.edit().putString("aycookie", "").commit();
        FavoriteTools.clearUserName();
    }

    public static void saveUserInfoStr(String content) {
        MousekeTools.getAppSettingHandler().writeSetting(userInformation_name, content, userInformation_domain);
    }

}
