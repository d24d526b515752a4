/*
 * Always sends phone, and adds password or smsCode only when that value is non-null.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

/**
 * A login by phone with a password or an SMS code; the one not used is left out.
 */
public class Req_Tel_Login extends Req_JsonBody {

	public Req_Tel_Login(String phone, String passWord, String smsCode) {
		put("phone", phone);
		if (passWord != null)
			put("password", passWord);
		if (smsCode != null)
			put("smsCode", smsCode);
	}
}
