/*
 * Screen for binding to a recommender by code. setAndStart sets the title and inflates the views,
 * then setView applies labels, sizes and colours, and two requests fill the read-only fields: the
 * user's own code into myCodeValue and the recommender's phone into phoneValue. Submit checks the
 * entered code, stores it upper-cased in code and posts it to the tie endpoint.
 */
package com.dalrator.sdk.ui.module.yuemei;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.List;

import org.json.JSONObject;

public class YuemeiShoppersModule extends SpotliveModule {

	private LinearLayout mainLayout;
	private LinearLayout.LayoutParams titleP;
	private TextView codeTitle;
	private EditText codeValue;
	private TextView myCodeTitle;
	EditText myCodeValue;
	private TextView phoneTitle;
	EditText phoneValue;
	private AyButton submit;

	/**
	 * Trims the input. If it is empty, shows a dialog and returns false; otherwise stores the
	 * upper-cased text in code, so " ab12 " becomes "AB12". The lint suppression covers
	 * toUpperCase called without a Locale.
	 */
	@SuppressLint("DefaultLocale")
	final boolean checkCode() {
		code = codeValue.getText().toString().trim();
		if (code.isEmpty()) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入推荐码");
			return false;
		}
		code = code.toUpperCase();
		return true;
	}

	/**
	 * Returns "" when the body cannot be parsed or has no "code" key.
	 */
	final String getCode(String result) {
		String recomCode = "";
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("code")) {
				recomCode = jsonObject.getString("code");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return recomCode;
	}

	/**
	 * Always requests page 1 with a null user id from the "who" endpoint. Only the first parsed
	 * record's phone is shown; if that record has no tiedUser, the exception is swallowed and the
	 * field keeps its hint.
	 */
	private void getMyClients(boolean isShowDialog) {
		String url = DalratorConfSetting.CR_sponsorship_who;
		String requestBody = TaskJsonBody.makeYuemeiGetMyClients(1, null).toString();
		Task_Body_JsonEntity jsonEntityTask = new Task_Body_JsonEntity(context);
		jsonEntityTask.hideDialog(isShowDialog);
		jsonEntityTask.setRequestUrl(url, requestBody);
		jsonEntityTask.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String returnValue) {
				List yuemeiShoppers = YuemeiShopper.getYuemeiShoppers(returnValue);
				if (yuemeiShoppers != null && yuemeiShoppers.size() > 0) {
					YuemeiShopper yuemeiShopper = (YuemeiShopper) yuemeiShoppers.get(0);
					try {
						String phone = yuemeiShopper.tiedUser.getPhone();
						phoneValue.setText(phone);
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onFailed(String errorInfo) {
			}
		});
		jsonEntityTask.execute();
	}

	/**
	 * Sends a null body.
	 */
	private void getRecommendedCode(boolean isShowDialog) {
		String url = DalratorConfSetting.CR_sponsorship_new;
		String requestBody = null;
		Task_Body_JsonEntity jsonEntityTask = new Task_Body_JsonEntity(context);
		jsonEntityTask.hideDialog(isShowDialog);
		jsonEntityTask.setRequestUrl(url, requestBody);
		jsonEntityTask.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String returnValue) {
				String recomCode = getCode(returnValue);
				myCodeValue.setText(recomCode);
			}

			@Override
			public void onFailed(String errorInfo) {
			}
		});
		jsonEntityTask.execute();
	}

	/**
	 * Must run before setView and before either request returns, since both use the fields found
	 * here.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, A.Y("R.layout.yuemei_shoppers"), null);
		currentLayout.addView(mainLayout, params);

		codeTitle = (TextView) findViewById(mainLayout, A.Y("R.id.yuemei_shoppers_code"));
		codeValue = (EditText) findViewById(mainLayout, A.Y("R.id.yuemei_shoppers_code_value"));
		myCodeTitle = (TextView) findViewById(mainLayout, A.Y("R.id.yuemei_shoppers_mycode"));
		myCodeValue = (EditText) findViewById(mainLayout, A.Y("R.id.yuemei_shoppers_mycode_value"));
		phoneTitle = (TextView) findViewById(mainLayout, A.Y("R.id.yuemei_shoppers_phone"));
		phoneValue = (EditText) findViewById(mainLayout, A.Y("R.id.yuemei_shoppers_phone_value"));
		submit = (AyButton) findViewById(mainLayout, A.Y("R.id.yuemei_shoppers_submit"));
		submit.setDefaultView(context);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}

				// recommend receives code only after checkCode has set it.
				if (checkCode()) {
					recommend(false, code);
				}
			}
		});
	}

	/**
	 * Both listeners are empty, so nothing on the screen changes after a submit succeeds or fails.
	 */
	final void recommend(boolean isShowDialog, String code) {
		String url = DalratorConfSetting.CR_sponsorship_tie;
		String requestBody = TaskJsonBody.makeYuemeiRecommend(code).toString();
		Task_Body_JsonEntity jsonEntityTask = new Task_Body_JsonEntity(context);
		jsonEntityTask.hideDialog(isShowDialog);
		jsonEntityTask.setRequestUrl(url, requestBody);
		jsonEntityTask.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String returnValue) {
			}

			@Override
			public void onFailed(String errorInfo) {
			}
		});
		jsonEntityTask.execute();
	}

	public YuemeiShoppersModule(Context context) {
		super(context);
		// All three titles share this width; on a 1080 px screen it is 315 px.
		int leftSize = SpotliveTabBarRootActivity.getScreenWidth() * 7 / 24;
		titleP = new LinearLayout.LayoutParams(leftSize, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	private void setView() {
		codeTitle.setText("推荐码:");
		myCodeTitle.setText("我的推荐码:");
		phoneTitle.setText("我的推荐人:");

		codeTitle.setLayoutParams(titleP);
		myCodeTitle.setLayoutParams(titleP);
		phoneTitle.setLayoutParams(titleP);

		codeValue.setHint("请输入");
		myCodeValue.setHint("正在获取");
		phoneValue.setHint("暂无推荐人");
		submit.setText("提交");

		codeTitle.setTextSize(currentTxtSize);
		myCodeTitle.setTextSize(currentTxtSize);
		phoneTitle.setTextSize(currentTxtSize);

		codeValue.setTextSize(currentTxtSize);
		myCodeValue.setTextSize(currentTxtSize);
		phoneValue.setTextSize(currentTxtSize);

		codeTitle.setTextColor(Palette.secondText);
		myCodeTitle.setTextColor(Palette.secondText);
		phoneTitle.setTextColor(Palette.secondText);

		codeValue.setTextColor(Palette.secondText);
		myCodeValue.setTextColor(Palette.secondText);
		phoneValue.setTextColor(Palette.secondText);

		// These two values are filled from the server and cannot be edited by focus.
		myCodeValue.setFocusable(false);
		phoneValue.setFocusable(false);
	}

	/**
	 * Holds the last validated, upper-cased code; only checkCode writes it.
	 */
	String code;

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		setTitle("绑定导购");
		initMainLayout();
		setView();
		// The two requests run independently, so their responses may arrive in either order.
		getRecommendedCode(false);
		getMyClients(true);

	}
}
