/*
 * Builds a screen where the user attaches two required document photos and submits them for
 * review. setAndStart fills view1Data and then builds the layout that binds it to the grid
 * adapter. A grid tap records pointIndex and opens a camera/gallery sheet; a delivered path goes
 * to the crop screen. The cropped path returns through sendCropImageMessage and the handler, which
 * stores it in the tapped slot. Submit checks double clicks, login, existing membership and
 * required photos, then uploads every filled photo with a small form map.
 */
package com.dalrator.sdk.ui.module.chucheng;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.suyun.AuditPhotoItem;
import com.dalrator.sdk.ui.module.suyun.DriverAdapter;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.HeaderGridView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传证件图片并提交审核的模块
 * */
public class ChuchengBoothAuditModule extends SpotliveModule implements ActionSheet.ActionSheetListener {
	/**
	 * Grid layout params: full width, centred horizontally, with one space of margin above and
	 * below.
	 */
	private LinearLayout.LayoutParams gridView1P;
	List<AuditPhotoItem> view1Data;
	DriverAdapter view1Adapter;
	private int itemIconSize;
	private int space;
	private final int initImage = 0;
	private static final int ActionSheet_picture = 1;
	/**
	 * Sizes derive from screen width: at 1080 px, space = 21 and itemIconSize = (1080 - 63) / 3 =
	 * 339, so three icons and their gaps fit one row.
	 */
	public ChuchengBoothAuditModule(Context context) {
		super(context);
		space = SpotliveTabBarRootActivity.getScreenWidth()/50;
		itemIconSize = (SpotliveTabBarRootActivity.getScreenWidth()-3*space)/3;
		gridView1P = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView1P.gravity = Gravity.CENTER_HORIZONTAL;
		gridView1P.bottomMargin = space;
		gridView1P.topMargin = space;
	}

	/**
	 * Set once any grid cell is tapped and never reset; the handler ignores cropped images until
	 * it is true.
	 */
	boolean clickGridView1 = false;
	/**
	 * Position of the last tapped cell; the next cropped image is written into this index of
	 * view1Data.
	 */
	int pointIndex = 0;
	int ActionSheet_operation = ActionSheet_picture;
	/**
	 * Button index 0 (take photo) and 1 (pick from album) match the cases handled in
	 * onOtherButtonClick.
	 */
	String[] currentStr = new String[] { "拍照", "从相册中获取" };

	/**
	 * Stops at the first required item without a path and shows a single dialog; an empty list, or
	 * one with no required items, passes.
	 */
	final boolean checkImgs(){
		for(AuditPhotoItem photo:view1Data){
			if(photo.nameMustEnter && photo.iconPath==null){
				AyDialog.showSimpleMsgOnlyOk(context, "请上传相应证件图片");
				return false;
			}
		}
		return true;
	}


	final void clickGridView1() {
		clickGridView1 = true;
	}
	
	/**
	 * Must run after initView1Data, because the adapter is handed view1Data here and the click
	 * handler indexes into it.
	 */
	private void initMainLayout(){
		LinearLayout mainlayout =  (LinearLayout) View.inflate(context, A.Y("R.layout.audit_chucheng"), null);
		mainlayout.setPadding(space, space*4, space, space);
		currentLayout.addView(mainlayout, params);
		TextView tishi = (TextView) findViewById(mainlayout, A.Y("R.id.chucheng_audit_tishi"));
		tishi.setText("请如实上传个人信息，审核结果我们将以电话的形式通知您！");
		tishi.setTextSize(currentTxtSize);
		tishi.setTextColor(Palette.secondText);
		tishi.setGravity(8);
		tishi.setPadding(space, space, space, space*2);
		HeaderGridView gridView1 = (HeaderGridView)findViewById(mainlayout,A.Y("R.id.chucheng_audit_gridview"));
		gridView1.setLayoutParams(gridView1P);
		view1Adapter = new DriverAdapter(context);
		view1Adapter.setIconSize(itemIconSize );
		view1Adapter.setPhotoItems(view1Data);
		gridView1.setAdapter(view1Adapter);
		gridView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView1.setHorizontalSpacing(space);
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// pointIndex is recorded before the sheet opens so the image chosen later lands in
				// the cell that was tapped.
				clickGridView1();
				pointIndex = position;
				showActionSheet(currentStr);
				ActionSheet_operation = ActionSheet_picture;
			}
		});
		
		AyButton submit = (AyButton) findViewById(mainlayout,A.Y("R.id.chucheng_audit_submit")) ;
		submit.setDefaultView(context);
		submit.setText("提交");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submit runs only if the click is not a quick repeat, the user is logged in and
				// not already a member; only then are the required photos checked and the upload
				// started.
				if(AvoidDoubleClick.clickAble()){
					if(!LoginUiActivity.needLoginFromLoginActivity(context)){
						if(hasAudit()){
							AyDialog.showSimpleMsgOnlyOk(context, "您已经成功加入示例农场平台,无需重复提交");
							return;
						}else{
							if(checkImgs())
								uploadFile();
						}
					}
				}
			}
		});
	}


	/**
	 * The add order fixes grid positions: 0 is the ID card front, 1 the business licence; both
	 * must be filled before submit.
	 */
	private void initView1Data(){
		view1Data = new ArrayList<AuditPhotoItem>();
		AuditPhotoItem item1 = new AuditPhotoItem();
		item1.iconPath = null;
		item1.name = "身份证正面";
		item1.nameMustEnter = true;
		AuditPhotoItem item2 = new AuditPhotoItem();
		item2.iconPath = null;
		item2.name = "营业执照";
		item2.nameMustEnter = true;
		view1Data.add(item1);
		view1Data.add(item2);
		
	}
	
	/**
	 * Missing local user info counts as not yet audited, so submission is allowed.
	 */
	final boolean hasAudit(){
		UserInfo info = DalratorLoginAdapter.getUserInfoFromLocal();
		if(info!=null && info.isHuiyuanOfChucheng_Booth()){
			return true;
		}
		return false;
	}
	
	/**
	 * Needs context to be a FragmentActivity for the support fragment manager; the same cast is
	 * used for every activity launch here.
	 */
	final void showActionSheet(String[] currentStr) {
		ActionSheet.createBuilder(context, ((FragmentActivity)context).getSupportFragmentManager())
		.setCancelButtonTitle("取消").setOtherButtonTitles(currentStr)
		.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	/**
	 * Every delivered image path is sent to the crop screen rather than placed in the grid
	 * directly.
	 */
	@Override
	public void sendInitImageMessage(String path) {
		super.sendInitImageMessage(path);
		editImage(path);
	}
	
	
	/**
	 * The uncropped path is passed under the before_crop_image extra, with DazibaoModule's crop
	 * request code.
	 */
	private void editImage(String path) {
		Intent intent = new Intent(context,CropImageActivity.class);
		intent.putExtra("before_crop_image", path);
		((FragmentActivity)context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
	}
	
	
	@Override
	public void sendCropImageMessage(String path) {
		super.sendCropImageMessage(path);
		Message message = new Message();
		message.what = initImage;
		// A null path clears the last image, so the message that is sent anyway writes nothing
		// into the grid.
		imagePath = null;
		if (path != null) {
			imagePath = path;				
		}
		// The grid update is posted to the handler rather than done in this method; the message
		// carries no data, only the what code.
		handler.sendMessage(message);
	}
	
	String imagePath;
	/**
	 * Reads imagePath, pointIndex and clickGridView1 from the module fields when the message is
	 * handled.
	 */
	final Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case initImage:
				// Both checks are needed: a crop with a null path leaves imagePath null, and
				// without a grid tap there is no valid pointIndex to fill.
				if (imagePath != null&&clickGridView1) {
					view1Data.get(pointIndex).iconPath = imagePath;
					view1Adapter.setPhotoItems(view1Data);
					view1Adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * The title is set only when the item lookup succeeds; the data list must be built before the
	 * layout that binds it.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		this.item = MousekeTools.getItemFromItemId(
				transaction.getTransactionId(), transaction.getParentId());
		if (item != null)
			setTitle(item.getTitle());
		initView1Data();
		initMainLayout();
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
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
				// The camera activity starts 150 ms after the sheet button is pressed, through a
				// new Handler.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setClass(context, DalratorCamera.class);
						((FragmentActivity)context).startActivityForResult(intent,
								DazibaoModule.RESULT_TAKE_PHOTO);
					}
				}, 150);

				break;
			case 1:
				// Album pick over external image storage, returned with DazibaoModule's load-image
				// request code.
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity)context).startActivityForResult(intent, DazibaoModule.RESULT_LOAD_IMAGE);
				break;
			}
			break;
		}
	}
	/**
	 * Only filled slots are uploaded; with none filled it returns without any message.
	 */
	final void uploadFile() {
			List<String> mUploadFiles = new ArrayList<String>();
			for(AuditPhotoItem photoItem:view1Data){
				if(photoItem.iconPath!=null)
					mUploadFiles.add(photoItem.iconPath);
			}
			
			int listSize = mUploadFiles.size();
			if(listSize==0)
				return;
			
			List<UploadFile> upLists = new ArrayList<UploadFile>();

			for (int i = 0; i < listSize; i++) {
				UploadFile upFile = new UploadFile();
				// The part name depends on the count: one photo is sent as images, two as two
				// parts both named images[].
				if(listSize==1){
					upFile.fileName = "images";
				}else{
					upFile.fileName = "images[]";
				}
				upFile.filePath = mUploadFiles.get(i);
				upLists.add(upFile);
			}
			
			// Files go up together with getPostMap's fields; the listener decides whether the
			// screen is released.
			UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,upLists,
					getPostMap());
			task.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {
				
				@Override
				public void onSuccess(String responseData) {
					if(AyResponseTool.hasError(responseData)){
						// Error code 4502 gets its own message and closes via ActivityReference.release(), like
						// success; any other error leaves the screen open so the user can retry.
						if(AyResponseTool.getErrorCode(responseData)==4502){
							AyDialog.showSimpleMsgOnlyOk(context, "您的注册信息已经在平台提交过,请联系示例农场客服!", new AyDialog.AyDialogListener() {
								
								@Override
								public void afterClick() {
									ActivityReference.release();
								}
							});
						}else{
							AyDialog.showSimpleMsgOnlyOk(context, "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
						}
						
					}else{
						AyDialog.showSimpleMsgOnlyOk(context, "资料上传成功，请等待审核结果", new AyDialog.AyDialogListener() {
							
							@Override
							public void afterClick() {
								ActivityReference.release();
							}
						});
					}
				}
				
				@Override
				public void onFailed() {
					AyDialog.showSimpleMsgOnlyOk(context, "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
				}
			});
			task.executeFirst(this.taskTag);
	}
	
	/**
	 * One field, requestData, whose value is the JSON text of an object holding an empty comment
	 * string.
	 */
	private Map getPostMap(){
		Map map = new HashMap();
		JSONObject json = new JSONObject();
		try {
			json.put("comment", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("requestData", json.toString());
		return map;
	}

	/**
	 * After the base login handling, user info is tagged for editing and saved again; the callback
	 * ignores the returned string.
	 */
	@Override
	public void loginSuccess() {
		super.loginSuccess();
		DalratorLoginAdapter.tagEditUserInfo();
		DalratorLoginAdapter.saveUserInfo(context, new GetUserInfoInterface() {

			@Override
			public void afterGetUserInfo(String userinfoStr) {

			}
		});
	}
}
