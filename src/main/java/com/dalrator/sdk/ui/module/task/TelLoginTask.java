/*
 * Logs a user in by phone with a password or an SMS code and acts on the server's verdict on the
 * UI thread. onPreExecute shows a progress dialog, doInBackground posts phone, password and code,
 * and onPostExecute closes the dialog. It then branches twice: first on whether the request
 * succeeded, then on the result field of the JSON reply. A result of 0 marks the SDK as logged in
 * and fires the optional login, user-info and clear-UI callbacks; codes 1 and 2 show specific
 * toasts. Any other result, and any failed request, clears a stored aycookie value. A failed
 * request may also show a dialog chosen by its err code.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceLookup;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Tel_Login;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.LoginInterface;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class TelLoginTask extends AsyncTask<String, String, AyResponse> {
	String phone;
	String passWord;
	Context context;
	String smsCode;
	GetUserInfoInterface infoInterface;
	String loginUrl;
	boolean isRequesting = false;
	CustomProgressDialog progressDialog;
	/**
	 * Values of the reply's result field, matched in onPostExecute. Any other value falls to the
	 * generic login-failed branch.
	 */
	private static final int ok = 0;
	private static final int bad_code = 1;
	private static final int expired = 2;
	LoginInterface loginInterface;
	SpotliveModule.ClearSmsLoginUiListener clearSmsLoginUiListener;

	public TelLoginTask(String phone, String passWord, String smsCode,
			Context context, GetUserInfoInterface infoInterface,
			LoginInterface loginInterface,
			SpotliveModule.ClearSmsLoginUiListener clearSmsLoginUiListener) {
		this.phone = phone;
		this.passWord = passWord;
		this.context = context;
		this.smsCode = smsCode;
		this.infoInterface = infoInterface;
		this.clearSmsLoginUiListener = clearSmsLoginUiListener;
		this.loginInterface = loginInterface;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		// The same tag call is repeated on success just before saveUserInfo.
		DalratorLoginAdapter.tagEditUserInfo();
		loginUrl = DalratorConfSetting.CR_Login_With_SmsOrPsd;
		HttpPost httpPost = new HttpPost(loginUrl);
		Req_Tel_Login request = new Req_Tel_Login(phone, passWord, smsCode);
		request.processHttpParams(httpPost, null);
		return MousekeTools.sendRequest(httpPost, context);
	}
	
	 @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // An AsyncTask instance executes at most once, so the dialog is built and shown once per
        // task.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(context, 0);
            progressDialog.show();
        }

    }

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		isRequesting = false;
		if (result.getResultCode() == 0) {
			try {
				// A successful reply must be JSON with an int result field. Otherwise the
				// JSONException is printed and no branch runs, so no callback or toast fires.
				JSONObject json = new JSONObject(result.getContent());
				switch (json.getInt("result")) {
				case ok:
				    // Both login flags are set before any callback runs, so callbacks already see
				    // the logged-in state.
				    UserInfoModule.isLogining = false;
                    DalratorConfSetting.hasLogin = true;
                    if(null != loginInterface){
                    	loginInterface.loginSuccess();
                    }
					if (null != infoInterface) {
						DalratorLoginAdapter.tagEditUserInfo();
						DalratorLoginAdapter.saveUserInfo(context, infoInterface);
					}
					if (clearSmsLoginUiListener != null) {
						clearSmsLoginUiListener.clear();
					}
					break;
				case bad_code:
					Toast.makeText(
							context,
							MousekeTools
									.getTextFromResId(context,
											ResourceLookup
													.getResId("R.string._code_no_match_")),
							Toast.LENGTH_LONG).show();
					break;
				case expired:
					Toast.makeText(
							context,
							MousekeTools
									.getTextFromResId(context,
											ResourceLookup
													.getResId("R.string._code_has_expired_")),
							Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(
							context,
							MousekeTools
									.getTextFromResId(context,
											ResourceLookup
													.getResId("R.string._login_failed_")),
							Toast.LENGTH_SHORT).show();
					// A non-empty stored aycookie is replaced with an empty string; an empty or
					// absent value is left alone.
					String oldCookie = SpotLiveEngine.userInfo.getString("aycookie", "");
			        if(oldCookie!=null && !oldCookie.equals("")){
			        	SpotLiveEngine.userInfo.edit().putString("aycookie", "").commit();
			        }
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				
			}

		} else {
			// Failure content is parsed for an err code, and the cookie is cleared whether or not
			// a dialog appears.
			showErrDialog(result.getContent());
			String oldCookie = SpotLiveEngine.userInfo.getString("aycookie", "");
	        if(oldCookie!=null && !oldCookie.equals("")){
	        	SpotLiveEngine.userInfo.edit().putString("aycookie", "").commit();
	        }
		}
	}

    private void showErrDialog(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // Only codes that getMsgWithErrCode knows produce a dialog. An unknown code gives null
            // and nothing is shown, and unparsable content is caught and printed.
            if (json.has("err")) {
                String errMsg = getMsgWithErrCode(json.getInt("err"));
                if (errMsg != null && !errMsg.equals("")) {
                    AyDialog dialog = new AyDialog(context);
                    dialog.show("温馨提示", errMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps 40170 and 40171 to fixed messages and every other code to null.
     */
    private String getMsgWithErrCode(int errCode) {
        String errMsg = null;
        switch (errCode) {
        case 40170:
            errMsg = "您还没有注册";
            break;
        case 40171:
            errMsg = "密码错误，请重新输入";
            break;
        default:
        }
        return errMsg;
    }

}
