package com.dalrator.sdk.ui.module.rate;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rates something with 1 to 5 stars and a comment.
 */
public class RateWithImageModule extends SpotliveModule {

	public interface AfterRateListener {
		void onSuccess();

		void onFailed();
	}

	private static String nextKind, nextId, nextTitle;
	private static AfterRateListener nextListener;

	private String kind, targetId;
	private AfterRateListener listener;
	private RatingBar stars;
	private EditText comment;

	public RateWithImageModule(Context context) {
		super(context);
	}

	/**
	 * Opens the rating of one thing of a kind ("booth"...).
	 */
	static void open(Context context, String kind, String id, String title, boolean withImage, AfterRateListener listener) {
		nextKind = kind;
		nextId = id;
		nextTitle = title;
		nextListener = listener;
		MousekeTools.displayNextUi(null, null, 100115, "", null, SpotLiveEngine.userInfo, context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		setTitle(nextTitle);
		kind = nextKind;
		targetId = nextId;
		listener = nextListener;
		LinearLayout form = new LinearLayout(context);
		form.setOrientation(LinearLayout.VERTICAL);
		form.setPadding(24, 24, 24, 24);
		stars = new RatingBar(context);
		stars.setNumStars(5);
		stars.setStepSize(1);
		stars.setRating(5);
		form.addView(stars, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		comment = new EditText(context);
		comment.setHint(MousekeTools.getTextFromResId(context, "rate_comment_hint"));
		form.addView(comment, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		AyButton send = new AyButton(context);
		send.setDefaultView(context);
		send.setText(MousekeTools.getTextFromResId(context, "rate_send"));
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					send();
			}
		});
		form.addView(send, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		currentLayout.addView(form, params);
	}

	final void send() {
		JSONObject body = new JSONObject();
		try {
			body.put("kind", kind).put("id", targetId).put("stars", (int) stars.getRating()).put("comment",
					comment.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(DalratorConfSetting.CR_Rate, body);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String content) {
				if (AyResponseTool.hasError(content)) {
					onFailed(content);
					return;
				}
				ActivityReference.release();
				if (listener != null)
					listener.onSuccess();
			}

			@Override
			public void onFailed(String content) {
				AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "rate_failed"));
				if (listener != null)
					listener.onFailed();
			}
		});
		task.execute();
	}
}
