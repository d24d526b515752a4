/*
 * Builds the login form inside the given module and hands its input to TelLoginTask, passing
 * itself both as the user-info callback and as the clear listener. In password mode the task gets
 * a null code; in SMS mode it gets a null password, so only one credential is ever sent.
 * requestCode asks the server to send an SMS code to the phone typed in.
 */
package com.dalrator.sdk.ui.module.login;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.TelLoginTask;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.TextView_Login;

import org.json.JSONObject;

/**
 * The login form a module shows in place of its content: a phone number with a password, or
 * with a code the server sends by SMS. A login brings the module back through loginSuccess().
 */
public class LoginUi extends LinearLayout implements GetUserInfoInterface, SpotliveModule.ClearSmsLoginUiListener {

	private final SpotliveModule module;
	private final EditText_Login phone, password, smsCode;
	private final View smsLayout;
	private final TextView_Login switchMode;
	/**
	 * Starts false, meaning password mode; setSmsMode keeps this flag and the visible fields in
	 * step.
	 */
	private boolean smsMode;

	public LoginUi(Context context, SpotliveModule module) {
		super(context);
		this.module = module;
		setOrientation(VERTICAL);
		View.inflate(context, A.Y("R.layout.login_ui"), this);
		phone = (EditText_Login) findViewById(A.Y("R.id.login_ui_phone"));
		password = (EditText_Login) findViewById(A.Y("R.id.login_ui_password"));
		smsCode = (EditText_Login) findViewById(A.Y("R.id.login_ui_sms_code"));
		smsLayout = findViewById(A.Y("R.id.login_ui_sms_layout"));
		switchMode = (TextView_Login) findViewById(A.Y("R.id.login_ui_switch"));
		AyButton getCode = (AyButton) findViewById(A.Y("R.id.login_ui_get_code"));
		AyButton submit = (AyButton) findViewById(A.Y("R.id.login_ui_submit"));
		getCode.setDefaultView(context);
		submit.setDefaultView(context);
		getCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					requestCode();
			}
		});
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					login();
			}
		});
		switchMode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSmsMode(!smsMode);
			}
		});
		// Called once so the views match the flag before the first tap.
		setSmsMode(false);
	}

	private void setSmsMode(boolean sms) {
		smsMode = sms;
		password.setVisibility(sms ? GONE : VISIBLE);
		smsLayout.setVisibility(sms ? VISIBLE : GONE);
		switchMode.setText(A.Y(sms ? "R.string.login_with_password" : "R.string.login_with_sms"));
	}

	private void login() {
		// The phone and the code are trimmed, but the password is passed as typed, so its spaces
		// count.
		new TelLoginTask(phone.getText().toString().trim(), smsMode ? null : password.getText().toString(),
				smsMode ? smsCode.getText().toString().trim() : null, getContext(), this, module, this).execute();
	}

	private void requestCode() {
		JSONObject body = new JSONObject();
		try {
			// A failed put is only logged; the request still goes out.
			body.put("phone", phone.getText().toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(getContext());
		task.setRequestUrl(DalratorConfSetting.CR_Get_Sms_Code, body);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String content) {
				// Only a toast is shown; the user types the code into smsCode by hand.
				Toast.makeText(getContext(), A.Y("R.string.login_code_sent"), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailed(String content) {
				Toast.makeText(getContext(), A.Y("R.string.login_code_failed"), Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}

	@Override
	public void afterGetUserInfo(String userInfo) {
		// A module that does not implement GetUserInfoInterface gets no user info from here.
		if (module instanceof GetUserInfoInterface)
			((GetUserInfoInterface) module).afterGetUserInfo(userInfo);
	}

	/**
	 * After a login: empties the form and, where the module's loginSuccess has not, hides it.
	 */
	@Override
	public void clear() {
		// The phone number stays filled in; only the password and the code are wiped.
		password.setText("");
		smsCode.setText("");
		// Hides the form only while it is still shown, so a module that already hid it is not
		// asked again.
		if (getVisibility() == VISIBLE)
			module.hideLoginUi();
	}
}
