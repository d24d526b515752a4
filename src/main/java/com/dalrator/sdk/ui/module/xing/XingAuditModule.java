/*
 * Shows a form for a person's name, pen name, ID number, phone, address and a short introduction,
 * then uploads it. setAndStart is the entry point: it inflates the layout and looks up the views,
 * sizes and labels them, then wires the submit button. A click passes a double-click guard, then
 * checkInfo, which requires every field to be non-blank, then sendSubmitRequest. That method sends
 * the fields through UploadFilesAndMapTask as one comma-joined string, built by getPostMap. The
 * view fields stay null until initMainLayout runs, so the other setup steps depend on it running
 * first.
 */
package com.dalrator.sdk.ui.module.xing;

import android.content.Context;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XingAuditModule extends SpotliveModule {
	private LinearLayout mainLayout;
	private LinearLayout.LayoutParams titleP;

	/**
	 * Caps the introduction field through a LengthFilter and also appears in that field's title,
	 * so changing it updates both the limit and the label.
	 */
	private static final int length_Desc = 100;
	private TextView nameTitle;
	private EditText name;
	private ImageView nameIcon;
	private TextView anotherNameTitle;
	private EditText anotherName;
	private ImageView anotherNameIcon;
	private TextView idTitle;
	private EditText id;
	private ImageView idIcon;
	private TextView phoneTitle;
	private EditText phone;
	private ImageView phoneIcon;
	private TextView addressTitle;
	private EditText address;
	private TextView descTitle;
	private EditText desc;
	private AyButton submit;
	/**
	 * One shared params object sized by initViewAttr for the four icons; the address and
	 * introduction rows have no icon.
	 */
	private LinearLayout.LayoutParams iconP;

	public XingAuditModule(Context context) {
		super(context);
	}

	/**
	 * Checks the fields top to bottom and stops at the first blank one, so only one prompt is
	 * shown per click. Because of trim(), a field holding only spaces counts as blank.
	 */
	final boolean checkInfo() {
		String msg = null;
		if (name.getText().toString().trim().isEmpty()) {
			msg = "请输入姓名";
		} else if (anotherName.getText().toString().trim().isEmpty()) {
			msg = "请输入笔名";
		} else if (id.getText().toString().trim().isEmpty()) {
			msg = "请输入身份证";
		} else if (phone.getText().toString().trim().isEmpty()) {
			msg = "请输入联系电话";
		} else if (address.getText().toString().trim().isEmpty()) {
			msg = "请输入联系地址";
		} else if (desc.getText().toString().trim().isEmpty()) {
			msg = "请输入简介";
		}

		if (msg != null) {
			AyDialog.showSimpleMsgOnlyOk(context, msg);
			return false;
		}
		return true;
	}

	/**
	 * Joins the trimmed fields in form order with commas, skipping empty ones. For example
	 * "Li","Bo","110","139","Road","Hi" gives "Li,Bo,110,139,Road,Hi". Since the click handler
	 * runs checkInfo first, all six are present when this is reached from the button.
	 */
	private Map getPostMap() {
		Map postMap = new HashMap();
		JSONObject o = new JSONObject();
		try {
			StringBuffer comment = new StringBuffer();
			String nameString = name.getText().toString().trim();
			if (!nameString.isEmpty()) {
				comment.append(nameString);
			}
			String anotherNameString = anotherName.getText().toString().trim();
			if (!anotherNameString.isEmpty()) {
				comment.append("," + anotherNameString);
			}
			String idString = id.getText().toString().trim();
			if (!idString.isEmpty()) {
				comment.append("," + idString);
			}
			String phoneString = phone.getText().toString().trim();
			if (!phoneString.isEmpty()) {
				comment.append("," + phoneString);
			}
			String addressString = address.getText().toString().trim();
			if (!addressString.isEmpty()) {
				comment.append("," + addressString);
			}
			String descString = desc.getText().toString().trim();
			if (!descString.isEmpty()) {
				comment.append("," + descString);
			}
			o.put("comment", comment.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The server gets a single entry whose value is the JSON text {"comment":"..."}; if put
		// had thrown, the value would be "{}".
		postMap.put("requestData", o.toString());
		return postMap;
	}

	/**
	 * Every view lookup reads from mainLayout, so the inflate must come first. showSlidelayout is
	 * called before hasSlideCurrentLayout receives the form.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				A.Y("R.layout.xing_audit"), null);
		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, params);
		nameTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.xing_audit_name_title"));
		name = (EditText) findViewById(mainLayout,
				A.Y("R.id.xing_audit_name"));
		nameIcon = (ImageView) findViewById(mainLayout,
				A.Y("R.id.xing_audit_name_icon"));
		anotherNameTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.xing_audit_another_name_title"));
		anotherName = (EditText) findViewById(mainLayout,
				A.Y("R.id.xing_audit_another_name"));
		anotherNameIcon = (ImageView) findViewById(mainLayout,
				A.Y("R.id.xing_audit_another_name_icon"));
		idTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.xing_audit_id_title"));
		id = (EditText) findViewById(mainLayout, A.Y("R.id.xing_audit_id"));
		idIcon = (ImageView) findViewById(mainLayout,
				A.Y("R.id.xing_audit_id_icon"));
		phoneTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.xing_audit_phone_title"));
		phone = (EditText) findViewById(mainLayout, A.Y("R.id.xing_audit_phone"));
		phoneIcon = (ImageView) findViewById(mainLayout,
				A.Y("R.id.xing_audit_phone_icon"));
		addressTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.xing_audit_address_title"));
		address = (EditText) findViewById(mainLayout,
				A.Y("R.id.xing_audit_address"));
		descTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.xing_audit_desc_title"));
		desc = (EditText) findViewById(mainLayout, A.Y("R.id.xing_audit_desc"));
		submit = (AyButton) findViewById(mainLayout, A.Y("R.id.xing_audit_submit"));
	}

	/**
	 * Widths scale with the screen. On a 1080-pixel-wide screen, titleW = 1080/5 = 216 and
	 * iconSize = 1080/18 = 60. Only the four single-line rows get the fixed title width; the
	 * address and introduction titles keep their layout widths.
	 */
	private void initViewAttr() {
		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		int titleW = screenWidth / 5;
		int iconSize = screenWidth / 18;
		titleP = new LinearLayout.LayoutParams(titleW, LinearLayout.LayoutParams.WRAP_CONTENT);
		iconP = new LinearLayout.LayoutParams(iconSize, iconSize);
		nameTitle.setLayoutParams(titleP);
		anotherNameTitle.setLayoutParams(titleP);
		idTitle.setLayoutParams(titleP);
		phoneTitle.setLayoutParams(titleP);
		nameIcon.setLayoutParams(iconP);
		anotherNameIcon.setLayoutParams(iconP);
		idIcon.setLayoutParams(iconP);
		phoneIcon.setLayoutParams(iconP);
		
		// Lowers the inherited text size by one before applying it to every label, input and the
		// button. Each call shrinks it again, so this should run once per setAndStart.
		currentTxtSize--;
		nameTitle.setTextSize(currentTxtSize);
		name.setTextSize(currentTxtSize);
		anotherNameTitle.setTextSize(currentTxtSize);
		anotherName.setTextSize(currentTxtSize);
		idTitle.setTextSize(currentTxtSize);
		id.setTextSize(currentTxtSize);
		phoneTitle.setTextSize(currentTxtSize);
		phone.setTextSize(currentTxtSize);
		addressTitle.setTextSize(currentTxtSize);
		address.setTextSize(currentTxtSize);
		descTitle.setTextSize(currentTxtSize);
		desc.setTextSize(currentTxtSize);

		nameTitle.setTextColor(Palette.mainText);
		name.setTextColor(Palette.mainText);
		anotherNameTitle.setTextColor(Palette.mainText);
		anotherName.setTextColor(Palette.mainText);
		idTitle.setTextColor(Palette.mainText);
		id.setTextColor(Palette.mainText);
		phoneTitle.setTextColor(Palette.mainText);
		phone.setTextColor(Palette.mainText);
		addressTitle.setTextColor(Palette.mainText);
		address.setTextColor(Palette.mainText);
		descTitle.setTextColor(Palette.mainText);
		desc.setTextColor(Palette.mainText);

		submit.setTextSize(currentTxtSize);
		submit.setSpecialBtn(context, Palette.link, Palette.chosenRowFill, Palette.white);

		nameTitle.setText("姓名:");
		name.setHint("请输入");
		anotherNameTitle.setText("笔名:");
		anotherName.setHint("请输入");
		idTitle.setText("身份证:");
		id.setHint("请输入");
		phoneTitle.setText("联系电话:");
		phone.setHint("请输入");
		addressTitle.setText("联系地址");
		address.setHint("请输入");
		// Address and introduction are multi-line inputs, so text is aligned to the left instead
		// of the layout default.
		address.setLines(2);
		address.setGravity(Gravity.LEFT);
		descTitle.setText(length_Desc + "字简介");
		desc.setHint("请输入");
		desc.setLines(5);
		desc.setGravity(Gravity.LEFT);
		// Input past length_Desc characters is dropped as it is typed or pasted, so the text
		// reaching getPostMap is never longer than that.
		desc.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				length_Desc) });
		submit.setText("立即申请");
	}

	/**
	 * The upload has no file list (null) and only the post map. Success shows a dialog whose OK
	 * button calls ActivityReference.release(). Failure only shows a message and leaves the input in place for a
	 * resubmit.
	 */
	final void sendSubmitRequest() {
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, null,
				getPostMap());
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String message) {
				AyDialog.showSimpleMsgOnlyOk(context, "资料上传成功，请等待审核结果",
						new AyDialog.AyDialogListener() {
							@Override
							public void afterClick() {
								ActivityReference.release();
							}
						});
			}

			@Override
			public void onFailed(String errorMsg) {
				AyDialog.showSimpleMsgOnlyOk(context, "资料上传失败，请重新提交");
			}
		});
		// Runs under the module's taskTag.
		task.executeFirst(taskTag);
	}

	private void setViewClick() {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The double-click guard comes before validation, so a rapid second tap neither
				// shows a second prompt nor sends a duplicate upload.
				if (AvoidDoubleClick.clickAble()) {
					if (checkInfo()) {
						sendSubmitRequest();
					}
				}
			}
		});

	}

	/**
	 * The transaction argument is not used. The three calls must stay in this order: attributes
	 * and the click listener touch views that initMainLayout assigns.
	 */
	@Override
	public void setAndStart(AyTransaction trans) {
		initMainLayout();
		initViewAttr();
		setViewClick();
	}

}
