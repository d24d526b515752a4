/*
 * A join-application form: the user picks one of four join types from an action sheet, enters a
 * name and phone number, and for three of the types attaches a photo from the camera or the
 * gallery. Clicks set ActionSheet_operation, so the shared onOtherButtonClick knows whether the
 * sheet chose a photo source or a type. A new image goes to CropImageActivity through
 * sendInitImageMessage, and the cropped path comes back through sendCropImageMessage, which stores
 * imagePath and redraws the thumbnail through handler. submit uploads imagePath, if set, with a
 * JSON comment built from the three fields, once checkInfo passes.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MMDJAuditModule extends SpotliveModule implements
GetUserInfoInterface, ActionSheet.ActionSheetListener {
	/**
	 * Message code that tells handler to redraw the thumbnail from imagePath.
	 */
	private final int initImage = 0;
	private static final int ActionSheet_picture = 1;
	private static final int ActionSheet_choose = 2;
	/**
	 * Records which action sheet is open. The click listeners set it just before showActionSheet,
	 * and onOtherButtonClick reads it to interpret the button index.
	 */
	int ActionSheet_operation = ActionSheet_picture;
	LinearLayout.LayoutParams titleParams;
	/**
	 * Order matters: updateUiWithJoinType switches on indexes 0 to 3, and checkInfo treats entry 1
	 * as needing no photo.
	 */
	String[] joinTypeStr = new String[] { "化妆师", "工作室", "婚庆", "影楼" };
	String[] takePhotoStr = new String[] { "拍照", "从相册中获取" };
	LinearLayout.LayoutParams uploadPicP;
	int iconSize;

	@Override
	public void updateList() {
		super.updateList();
		// Keeps the no-data placeholder hidden after every list update, because this screen shows
		// a form instead of list data.
		this.hideNodataLayout();
	}

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case initImage:
				// While imagePath is null (no crop result yet), the default drawable is shown;
				// otherwise the decoded file is scaled to an iconSize square.
				if (imagePath != null) {
					Bitmap bm = BitmapFactory.decodeFile(imagePath);
					uploadPic.setImageBitmap(MousekeTools.getAyBitmap(bm, iconSize, iconSize));
				} else {
					uploadPic.setImageResource(A.Y("R.drawable.wuliushijie_audit"));
				}
				break;
			}
		}
	};

	public MMDJAuditModule(Context context) {
		super(context);
		// Both the title width and the thumbnail side start at a quarter of the screen width,
		// adjusted by getRightSize; a 1080 px screen gives 270 before adjustment.
		int singlePhotoSize = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		int width = (int) MousekeTools.getRightSize(singlePhotoSize, 0, 0);
		titleParams = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.gravity = Gravity.CENTER;

		iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		iconSize = (int) MousekeTools.getRightSize(iconSize, 0, 0);
		uploadPicP = new LinearLayout.LayoutParams(iconSize, iconSize);
	}

	LinearLayout mainLayout;
	TextView welcome, phoneTitle, joinNameTitle, joinTypeTitle, imgName;
	EditText phone, joinName, joinType;
	SpotliveImageView uploadPic;
	AyButton submit;
	LinearLayout imgLayout;
	String imagePath;

	/**
	 * Checks type, then name, then phone, and shows a dialog for the first empty one; the message
	 * reuses that field's title text with colons stripped. For joinTypeStr[1] it also clears
	 * imagePath, so no photo is uploaded for that type. For every other type, a null imagePath
	 * fails the check. Returns true only when all the checks pass.
	 */
	final boolean checkInfo() {
		boolean checkPass = false;
		String type = joinType.getText().toString().trim();
		String name = joinName.getText().toString().trim();
		String phoneNumber = phone.getText().toString().trim();
		boolean photoNeeded = true;// 拍照是否需要
		if (type.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context,
					"请选择" + joinTypeTitle.getText().toString().replaceAll(":", ""));
		} else if (name.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context,
					"请输入" + joinNameTitle.getText().toString().replaceAll(":", ""));
		} else if (phoneNumber.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context,
					"请输入" + phoneTitle.getText().toString().replaceAll(":", ""));
		} else {
			if (type.equals(joinTypeStr[1])) {
				imagePath = null;
				photoNeeded = false;
			}
			if (photoNeeded && imagePath == null) {
				AyDialog.showSimpleMsgOnlyOk(context, "请选择"
						+ imgName.getText().toString());
			} else {
				checkPass = true;
			}
		}
		return checkPass;
	}

	private void editImage(String path) {
		Intent intent = new Intent(context, CropImageActivity.class);
		// The crop result returns to the activity under DazibaoModule.RESULT_CropImage; context
		// must be a FragmentActivity for the cast to succeed.
		intent.putExtra("before_crop_image", path);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_CropImage);
	}

	/**
	 * The map has a single "requestData" entry whose value is JSON with one "comment" field
	 * joining type, name and phone with commas; type "T", name "N" and phone "123" give
	 * {"comment":"T,N,123"}.
	 */
	private Map getPostMap() {
		Map map = new HashMap();
		JSONObject object = new JSONObject();
		try {
			String type = joinType.getText().toString().trim();
			String name = joinName.getText().toString().trim();
			String phoneNumber = phone.getText().toString().trim();
			object.put("comment",
					new StringBuffer().append(type).append(",").append(name)
					.append(",").append(phoneNumber).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String comment = object.toString();
		AyLog.d("AuditTask", "提交的json-->" + comment);
		map.put("requestData", comment);
		return map;
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				A.Y("R.layout.mmdj_audit"), null);
		// The inflated form is added to the base module's currentLayout using the base params.
		currentLayout.addView(mainLayout, params);

		imgLayout = (LinearLayout) findViewById(mainLayout,
				A.Y("R.id.mmdj_audit_img_layout"));
		welcome = (TextView) findViewById(mainLayout,
				A.Y("R.id.mmdj_audit_welcome"));
		phoneTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.mmdj_audit_phone_title"));
		phone = (EditText) findViewById(mainLayout, A.Y("R.id.mmdj_audit_phone"));
		joinTypeTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.mmdj_audit_join_type_title"));
		joinType = (EditText) findViewById(mainLayout,
				A.Y("R.id.mmdj_audit_join_type"));
		joinNameTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.mmdj_audit_join_name_title"));
		joinName = (EditText) findViewById(mainLayout,
				A.Y("R.id.mmdj_audit_join_name"));
		imgName = (TextView) findViewById(mainLayout,
				A.Y("R.id.mmdj_audit_img_name"));
		uploadPic = (SpotliveImageView) findViewById(mainLayout,
				A.Y("R.id.mmdj_audit_img"));
		submit = (AyButton) findViewById(mainLayout,
				A.Y("R.id.mmdj_audit_submit"));
		// The type field takes no focus, so it cannot be typed into; tapping it opens the type
		// action sheet instead.
		joinType.setFocusable(false);

		joinNameTitle.setLayoutParams(titleParams);
		joinTypeTitle.setLayoutParams(titleParams);
		phoneTitle.setLayoutParams(titleParams);
		joinNameTitle.setGravity(Gravity.CENTER);
		joinTypeTitle.setGravity(Gravity.CENTER);
		phoneTitle.setGravity(Gravity.CENTER);

		welcome.setTextColor(Palette.bid);
		welcome.setTextSize(currentTxtSize + 3);
		joinTypeTitle.setTextSize(currentTxtSize);
		joinType.setTextSize(currentTxtSize);
		joinNameTitle.setTextSize(currentTxtSize);
		joinName.setTextSize(currentTxtSize);
		phoneTitle.setTextSize(currentTxtSize);
		phone.setTextSize(currentTxtSize);
		imgName.setTextSize(currentTxtSize);
		submit.setTextSize(currentTxtSize);
		submit.setSpecialBtn(context, Palette.bid, Palette.secondText, Palette.white);

		phone.setHint("请输入");
		joinName.setHint("请输入");
		submit.setText("提交");
		welcome.setText("欢迎您加入示例平台");
		joinTypeTitle.setText("加盟类别:");
		joinNameTitle.setText("姓名:");
		phoneTitle.setText("联系电话:");
		// The phone field is prefilled from locally stored user info when there is any;
		// afterGetUserInfo does this again once fresh info arrives.
		setDefaultPhone();
		uploadPic.setImageResource(A.Y("R.drawable.wuliushijie_audit"));

		uploadPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					ActionSheet_operation = ActionSheet_picture;
					showActionSheet(takePhotoStr);
				}
			}
		});

		joinType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					ActionSheet_operation = ActionSheet_choose;
					showActionSheet(joinTypeStr);
				}
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// The upload starts only when checkInfo passes, and AvoidDoubleClick filters
					// repeated taps.
					if (checkInfo()) {
						submit();
					}
				}
			}
		});
	}

	private void setDefaultPhone() {
		UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		if (userInfo != null) {
			phone.setText(userInfo.getPhone());
		}
	}

	/**
	 * This module is the listener, so both the photo-source sheet and the type sheet report to
	 * onOtherButtonClick.
	 */
	final void showActionSheet(String[] content) {
		ActionSheet
		.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("取消").setOtherButtonTitles(content)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	/**
	 * 提交时资料及资质提交
	 */
	final void submit() {
		// With no image, for example type 1 after checkInfo cleared imagePath, an empty file list
		// is uploaded together with the form map.
		List<String> filePaths = new ArrayList<String>();
		if (imagePath != null) {
			filePaths.add(imagePath);
		}
		List<UploadFile> uploadFiles = UploadFile.getUploadFiles(filePaths);
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
				uploadFiles, getPostMap());
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String content) {
				AyDialog.showSimpleMsgOnlyOk(context, "资料上传成功，请等待审核结果",
						new View.OnClickListener() {
					// The OK button sends a synthetic back key event to the activity to leave the
					// screen.
					@Override
					public void onClick(View v) {
						((FragmentActivity) context)
						.onKeyDown(KeyEvent.KEYCODE_BACK,
								new KeyEvent(
										KeyEvent.ACTION_UP,
										KeyEvent.KEYCODE_BACK));
					}
				});
			}

			@Override
			public void onFailed(String error) {
				String msg = "";
				// The failure message adds a network hint only when an image was part of the
				// upload.
				if (imagePath == null) {
					msg = "资料上传失败";
				} else {
					msg = "资料上传失败,高清图片需在良好的网络环境(wifi)上传!";
				}
				AyDialog.showSimpleMsg(context, msg);
			}
		});
		task.execute(new String[] {});
	}

	/**
	 * operation is the action-sheet index and must be 0 to 3, because it indexes joinTypeStr. It
	 * sets the type text and the name label; index 1 hides the image row, and the others show it
	 * with its own image label.
	 */
	private void updateUiWithJoinType(int operation) {
		joinType.setText(joinTypeStr[operation]);
		switch (operation) {
		case 0:
			joinNameTitle.setText("姓名:");
			imgName.setText("化妆师资格证");
			imgLayout.setVisibility(LinearLayout.VISIBLE);
			break;
		case 1:
			joinNameTitle.setText("工作室名称:");
			imgLayout.setVisibility(LinearLayout.GONE);
			break;
		case 2:
			joinNameTitle.setText("公司名称:");
			imgName.setText("营业执照");
			imgLayout.setVisibility(LinearLayout.VISIBLE);
			break;
		case 3:
			joinNameTitle.setText("公司名称:");
			imgName.setText("营业执照");
			imgLayout.setVisibility(LinearLayout.VISIBLE);
			break;
		}
	}

	@Override
	public void afterGetUserInfo(String msg) {
		setDefaultPhone();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (ActionSheet_operation) {
		case ActionSheet_picture:
			switch (index) {
			case 0:
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setClass(context, DalratorCamera.class);
						((FragmentActivity) context).startActivityForResult(
								intent, DazibaoModule.RESULT_TAKE_PHOTO);
					}
				}, 150);
				break;
			case 1:
				Intent i = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(i,
						DazibaoModule.RESULT_LOAD_IMAGE);
				break;
			}
			break;
		case ActionSheet_choose:
			updateUiWithJoinType(index);
			break;
		}
	}

	@Override
	public void sendCropImageMessage(String path) {
		super.sendCropImageMessage(path);
		// A null path keeps the previous imagePath, but the thumbnail is still redrawn from
		// whatever imagePath holds. The redraw goes through handler, so it runs on the looper of
		// the thread that constructed this module.
		Message msg = new Message();
		msg.what = initImage;
		if (path != null) {
			imagePath = path;
		}
		handler.sendMessage(msg);
		AyLog.d("司机审核", "imagePath => " + path);
	}

	@Override
	public void sendInitImageMessage(String initImagePath) {
		super.sendInitImageMessage(initImagePath);
		// A freshly taken or picked image goes to the cropper first; only the cropped path becomes
		// imagePath.
		this.editImage(initImagePath);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// When needLogin reports that login is needed, the login UI is shown and
		// UserInfoModule.isLogining is set, which stops spotliveOnResume from saving user info.
		// The form is built in either case, and type 0 is selected so the labels and image row
		// match the first type.
		this.transaction = transaction;
		mustLogin = true;
		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		}
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null)
			setTitle(item.getTitle());
		initMainLayout();
		updateUiWithJoinType(0);
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// On each resume the login UI follows the current login state. User info is saved with
		// this module as the callback unless a login is in progress; afterGetUserInfo then
		// refreshes the phone field.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
		}
		if (!UserInfoModule.isLogining) {
			DalratorLoginAdapter.saveUserInfo(context, this);
		}
	}
}
