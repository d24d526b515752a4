/*
 * Runs a driver registration form: a grid of three required document photo cells, text fields for
 * car type, plate and a non-focusable third field, an agreement link and a submit button. Tapping
 * a cell records its index and opens a sheet to take or pick a photo. The chosen path goes through
 * the cropper, and the handler writes the crop result into that cell. Submitting uploads the
 * photos with a JSON comment, then writes the plate and car type as collections, then creates a
 * booth and/or category when the lists fetched at start were empty. Those lists load in
 * setAndStart when already logged in, or in loginSuccess, and submitCarNumber branches on whatever
 * they hold at that moment.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsCategory;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.AnotherWebViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.suyun.AuditPhotoItem;
import com.dalrator.sdk.ui.module.suyun.DriverAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.HeaderGridView;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActionSheetListener itself, so the photo-source sheet reports clicks back to
 * onOtherButtonClick.
 */
public class SanjinxingDriverAuditModule extends SpotliveModule implements
        ActionSheet.ActionSheetListener {

	HeaderGridView gridView1;
	/**
	 * Car type, plate, and a non-focusable field whose text getPostMap sends as the recommender
	 * part of the comment.
	 */
	EditText choose_context, carNumber, zuoweiNum;
	TextView choose_title, carNumberTitle, auditTitle, zuoweiNumTitle;
	TextView_Login txt_xieyi_title, txt_xieyi;

	LinearLayout mainLayout;
	/**
	 * Raw list of AuditPhotoItem cells whose index equals the grid position, so pointIndex picks
	 * the cell to update.
	 */
	List view1Data;
	DriverAdapter view1Adapter;
	AyButton submit;

	/**
	 * Cropped path staged by sendCropImageMessage for the handler to copy into the selected cell.
	 */
	String imagePath;
	String message_Success = "资料上传成功，请等待审核结果";

	public SanjinxingDriverAuditModule(Context c) {
		super(c);

		// Spacing is 1/50 of the screen width and each icon gets a quarter of what remains after
		// four gaps; at 1080 px, space = 21 and itemIconSize = (1080 − 84) / 4 = 249.
		space = SpotliveTabBarRootActivity.getScreenWidth() / 50;

		itemIconSize = (SpotliveTabBarRootActivity.getScreenWidth() - space * 4) / 4;

		gridView1P = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView1P.gravity = Gravity.CENTER_HORIZONTAL;

		gridView1P.bottomMargin = space;
		gridView1P.topMargin = space;
		// Created here because the fetch callbacks append to them and submitCarNumber reads their
		// sizes.
		boothList = new ArrayList();
		cateList = new ArrayList();
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		
		// After login the lists are fetched, and userInfo is refreshed once the user info is
		// saved, since getCategoryPostMap needs its phone.
		getBoothAndCate();
		DalratorLoginAdapter.tagEditUserInfo();
		DalratorLoginAdapter.saveUserInfo(context, new GetUserInfoInterface(){
			@Override
			public void afterGetUserInfo(String localUserInfo) {
				userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
			}
			
		});
	}

	@Override
	public void sendInitImageMessage(String bitmapPath) {
		super.sendInitImageMessage(bitmapPath);
		// A newly chosen photo is not used directly; it is sent through the cropper first.
		editImage(bitmapPath);
	}

	@Override
	public void sendCropImageMessage(String bitmapPath) {
		super.sendCropImageMessage(bitmapPath);
		Message msg = new Message();
		msg.what = initImage;
		// A null crop result clears imagePath, so the message writes nothing into the selected cell.
		imagePath = bitmapPath;
		// The grid update is deferred to the handler rather than done inline.
		handler.sendMessage(msg);
	}

	/**
	 * Only message code the handler acts on.
	 */
	private final int initImage = 0x0;

	/**
	 * No-argument Handler, so it binds to the Looper of the thread that constructs the module and
	 * handleMessage runs there.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case initImage:
				// Needs both a crop result and at least one grid tap; clickGridView1 is never
				// reset in this class, so after the first tap every crop goes to the cell at
				// pointIndex.
				if (imagePath != null && clickGridView1) {
					AuditPhotoItem item = (AuditPhotoItem) view1Data
							.get(pointIndex);
					item.iconPath = imagePath;
					// Re-setting the list and notifying redraws the cell with its new image.
					view1Adapter.setPhotoItems(view1Data);
					view1Adapter.notifyDataSetChanged();
				}

				break;

			default:
				break;
			}
		}
	};
	/**
	 * Marks that a grid cell was tapped, which the handler requires before storing a crop.
	 */
	final void clickGridView1(){
		clickGridView1 = true;
	}

	private void editImage(String bitmapPath) {
		// Passes the path as before_crop_image and starts the cropper for RESULT_CropImage;
		// context must be a FragmentActivity or the cast throws ClassCastException.
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", bitmapPath);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_CropImage);
	}

	int space;
	int itemIconSize;

	LinearLayout.LayoutParams gridView1P;

	@Override
	public void setAndStart(AyTransaction trasaction) {
		this.transaction = trasaction;
		item = MousekeTools.getItemFromItemId(transaction.getTransactionId(),
				transaction.getParentId());
		if (item != null) {
			setTitle(item.getTitle());
		}

		
		// initView1Data must run before initMainLayout, which hands view1Data to the adapter.
		initView1Data();

		initMainLayout();

		// When already logged in, cached user info and the booth/category lists load now;
		// otherwise loginSuccess loads them later.
		if (DalratorLoginAdapter.hasLogin()) {
			userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
			getBoothAndCate();
		}

	}

	private void initMainLayout() {

		mainLayout = (LinearLayout) View.inflate(context, A.Y("R.layout.sanjinxing_driver_audit"), null);

		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// All three title labels share one LayoutParams a quarter of the screen wide so they line
		// up; 1080 px gives 270 px.
		int tabWidth = screenWidth / 4;

		LinearLayout.LayoutParams normalParams = new LinearLayout.LayoutParams(tabWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		mainLayout.setPadding(space, space, space, space);
		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, params);

		auditTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.sanjinxing_driver_audit_title"));
		auditTitle.setTextColor(Palette.rating);

		auditTitle.setText(welcomeStr);
		auditTitle.setTextSize(currentTxtSize + 2);
		auditTitle.setTextColor(Palette.price);
		// The title gets the welcome text and styling but stays hidden.
		auditTitle.setVisibility(View.GONE);

		choose_title = (TextView) findViewById(mainLayout,
				A.Y("R.id.sanjinxing_driver_audit_choose_title"));

		choose_context = (EditText) findViewById(mainLayout,
				A.Y("R.id.sanjinxing_driver_audit_choose_context"));
		choose_title.setText("输入车型 : ");
		choose_context.setHint("请输入");

		choose_title.setTextColor(Palette.mainText);
		choose_title.setTextSize(currentTxtSize);
		choose_context.setTextSize(currentTxtSize);
		choose_context.setTextColor(Palette.mainText);

		carNumberTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.sanjinxing_driver_audit_car_number_title"));
		carNumber = (EditText) findViewById(mainLayout,
				A.Y("R.id.sanjinxing_driver_audit_car_number"));
		carNumberTitle.setText("车牌号码 : ");
		carNumber.setHint("请输入");
		
		zuoweiNumTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.sanjinxing_driver_audit_car_tuijian_title"));
		zuoweiNum = (EditText) findViewById(mainLayout,
				A.Y("R.id.sanjinxing_driver_audit_car_tuijian"));
		zuoweiNumTitle.setText("座位数 : ");
		zuoweiNum.setHint("请选择");
		// Not focusable, so it cannot be typed into; its text is only read in getPostMap.
		zuoweiNum.setFocusable(false);
		
		zuoweiNumTitle.setTextColor(Palette.mainText);
		zuoweiNumTitle.setTextSize(currentTxtSize);
		zuoweiNum.setTextColor(Palette.mainText);
		zuoweiNum.setTextSize(currentTxtSize);

		carNumberTitle.setTextColor(Palette.mainText);
		carNumberTitle.setTextSize(currentTxtSize);
		carNumber.setTextSize(currentTxtSize);
		carNumber.setTextColor(Palette.mainText);
		
		
		choose_title.setLayoutParams(normalParams);
		carNumberTitle.setLayoutParams(normalParams);
		zuoweiNumTitle.setLayoutParams(normalParams);

		gridView1 = (HeaderGridView) findViewById(mainLayout,
				A.Y("R.id.sanjinxing_driver_audit_gridview_1"));
		// Full width with space above and below, centred horizontally.
		gridView1.setLayoutParams(gridView1P);
		
		view1Adapter = new DriverAdapter(context);
		view1Adapter.setIconSize(itemIconSize);
		view1Adapter.setPhotoItems(view1Data);
		gridView1.setAdapter(view1Adapter);
		// Transparent selector so a tapped cell shows no highlight.
		gridView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView1.setHorizontalSpacing(space);
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Flag, then index, then sheet; onOtherButtonClick later switches on
				// ActionSheet_operation, which is set here before the user can pick an option.
				clickGridView1();
				pointIndex = position;
				showActionSheet(currentStr);
				ActionSheet_operation = ActionSheet_picture;

			}
		});

		txt_xieyi_title=(TextView_Login)findViewById(mainLayout,A.Y("R.id.sanjinxing_driver_audit_xieyi_txt"));
		txt_xieyi=(TextView_Login)findViewById(mainLayout,A.Y("R.id.sanjinxing_driver_audit_xieyi_txt_click"));
		txt_xieyi_title.setTextSize(currentTxtSize);
		txt_xieyi.setTextSize(currentTxtSize);
		txt_xieyi_title.setText("点击提交即表示您同意");
		txt_xieyi.setText("车主注册合作协议");
		txt_xieyi_title.setTextColor(Color.GRAY);
		txt_xieyi.setTextColor(Palette.themeColor());
		
		txt_xieyi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignores rapid repeat taps; otherwise sets the shared static web title to the
				// agreement string before navigating with MousekeTools.displayNextUi.
				if (AvoidDoubleClick.clickAble()) {
					AnotherWebViewModule.webTitle=MousekeTools.getTextFromResId(context,A.Y("R.string._the_agreement_"));
					MousekeTools
					.displayNextUi(
							null,
							null,
							10048,
							"", null, SpotLiveEngine.userInfo,
							context);			
				}
			}
		});

		
		submit = (AyButton) findViewById(mainLayout,
				A.Y("R.id.sanjinxing_driver_audit_submit"));
		submit.setSpecialBtnByTitleLayoutColor(context, Palette.link, Palette.chosenRowFill,
				Palette.white);
		submit.setText("提交");
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each gate returns early in turn: login prompt, already-registered dialog, then
				// the three checks; && short-circuits, so only the first failing check shows its
				// dialog.
				if (AvoidDoubleClick.clickAble()) {

					if (LoginUiActivity.needLoginFromLoginActivity(context)) {
						return;
					}
					
					if(hasAudit()){
						AyDialog.showSimpleMsgOnlyOk(context, "您已经成功加入示例车队,无需重复提交");
						return;
					}

					if (checkImgs() && checkChoose() && checkCarNumber()) {
						uploadFile();
					}
				}
			}

		});

	}
	
	/**
	 * True only when locally stored user info exists and its isSijiInWLSJ is true; null local info
	 * counts as not registered.
	 */
	final boolean hasAudit(){
		UserInfo local = DalratorLoginAdapter.getUserInfoFromLocal();
		return local!=null&&local.isSijiInWLSJ();
	}

	final boolean checkChoose() {
		boolean result = true;
		// Compares the untrimmed text to empty, so whitespace-only input passes.
		if (choose_context.getText().toString().equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入车型");
			result = false;
		}
		return result;
	}

	/**
	 * Three cells in fixed order, all required and without an image; checkImgs enforces
	 * nameMustEnter and uploadFile sends paths in this order.
	 */
	private void initView1Data() {
		view1Data = new ArrayList();

		AuditPhotoItem biaoshi1 = new AuditPhotoItem();
		biaoshi1.iconPath = null;
		biaoshi1.name = "驾驶证";
		biaoshi1.nameMustEnter = true;

		AuditPhotoItem biaoshi2 = new AuditPhotoItem();
		biaoshi2.iconPath = null;
		biaoshi2.name = "行驶证";
		biaoshi2.nameMustEnter = true;

		AuditPhotoItem biaoshi3 = new AuditPhotoItem();
		biaoshi3.iconPath = null;
		biaoshi3.name = "车身照";
		biaoshi3.nameMustEnter = true;

		view1Data.add(biaoshi1);
		view1Data.add(biaoshi2);
		view1Data.add(biaoshi3);
	}

	final boolean checkCarNumber() {
		boolean result = true;
		// Validity is decided entirely by UserInfo.isCarnumberNO on the raw, untrimmed text.
		boolean carnumberNO = UserInfo.isCarnumberNO(carNumber.getText()
				.toString());
		if (!carnumberNO) {
			AyDialog.showSimpleMsgOnlyOk(context, "请输入正确车牌号");
			result = false;
		}
		return result;
	}

	final boolean checkImgs() {
		boolean result = true;

		// Stops at the first required cell without a path, so one dialog shows however many images
		// are missing.
		for (Object obj : view1Data) {
			AuditPhotoItem photoItem = (AuditPhotoItem) obj;
			boolean nameMustEnter = photoItem.nameMustEnter;
			if (nameMustEnter) {
				if (photoItem.iconPath == null) {
					result = false;
					AyDialog.showSimpleMsgOnlyOk(context, "请上传相应证件图片");
					break;
				}
			}
		}

		return result;
	}

	String welcomeStr = "欢迎您加入示例车队";

	final void uploadFile() {
		List<String> imgPaths = new ArrayList();
		for (Object obj : view1Data) {
			AuditPhotoItem photoItem = (AuditPhotoItem) obj;
			if (photoItem.iconPath != null)
				imgPaths.add(photoItem.iconPath);
		}
		int fileSize = imgPaths.size();
		// Nothing is sent when no cell has a path; checkImgs normally rules this out.
		if (fileSize == 0) {
			return;
		}

		List<UploadFile> fileList = new ArrayList();
		// One file uses field name images, several use images[]; with all three required cells
		// filled, every part is named images[].
		String imagesName = fileSize == 1 ? "images" : "images[]";
		for (int i = 0; i < fileSize; i++) {
			String filePath = imgPaths.get(i);
			UploadFile uploadFile = new UploadFile();
			uploadFile.fileName = imagesName;
			uploadFile.filePath = filePath;
			fileList.add(uploadFile);
		}

		UploadFilesAndMapTask uploadFile = new UploadFilesAndMapTask(context,
				fileList, getPostMap());
		uploadFile
				.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {

					@Override
					public void onFailed() {
						AyDialog.showSimpleMsgOnlyOk(context, "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
					}

					@Override
					public void onSuccess(String response) {
						// A delivered response may still carry an error body; only an error-free
						// one proceeds to submitCarNumber.
						if (AyResponseTool.hasError(response)) {
							// Error 4502 means the registration already exists. That dialog calls
							// ActivityReference.release() on dismiss, whereas the generic failure leaves the screen
							// open for a retry.
							if (AyResponseTool.getErrorCode(response) == 4502) {
								AyDialog.showSimpleMsgOnlyOk(context, "您的注册信息已经在平台提交过,请联系示例车队客服!",
										new AyDialog.AyDialogListener() {

											@Override
											public void afterClick() {
												ActivityReference.release();
											}
										});
							} else {
								AyDialog.showSimpleMsgOnlyOk(context, "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
							}
						} else {
							submitCarNumber();
						}
					}
				});

		// Runs under taskTag, the same tag the later request steps use.
		uploadFile.executeFirst(taskTag);
	}

	private Map getPostMap() {
		Map postMap = new HashMap();

		JSONObject jsonData = new JSONObject();
		try {
			String nameString = zuoweiNum.getText().toString().trim();

			String carNumberStr = carNumber.getText().toString().trim();

			String carType = choose_context.getText().toString();
			List<String> description = new ArrayList();
			// The comment joins non-empty car type, plate and recommender entry plus a fixed
			// platform tag with full-width commas; type 大巴, plate 粤B12345 and an empty third field
			// give 大巴，粤B12345，安卓.
			if (!carType.equals("")) {
				description.add(carType);
			}
			if (!carNumberStr.equals(""))
				description.add(carNumberStr);

			if (!nameString.equals(""))
				description.add("推荐人：" + nameString);
			
			description.add("安卓");

			StringBuffer sb = new StringBuffer();
			int size_description = description.size();
			for (int i = 0; i < size_description; i++) {
				String str = description.get(i);
				if (i == 0)
					sb.append(str);
				else
					sb.append("，" + str);
			}

			jsonData.put("comment", sb.toString());

			// Drops the plate's first character before exChange2; 粤B12345 becomes B12345, and its
			// converted form goes in request.unique.
			carNumberStr = carNumberStr
					.substring(1, carNumberStr.length());
			String unique = UserInfo.exChange2(carNumberStr);

			JSONObject request = new JSONObject();
			request.put("unique", unique);

			jsonData.put("request", request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String postJson = jsonData.toString();
		AyLog.d("AuditTask", "提交的json-->" + postJson);
		postMap.put("requestData", postJson);
		return postMap;
	}
	
	private List requestCollections;
	
	/**
	 * Operation name passed to both collection builders and to sendRequest.
	 */
	private String currentOperation = "write";
	
	private CollectionOperator operator;

	final void submitCarNumber(){
		String carNum = carNumber.getText().toString().trim();
		// An empty plate returns silently with no dialog.
		if(carNum.equals(""))
			return;
		
		// Unlike getPostMap, the whole trimmed plate, first character included, goes to exChange2
		// here.
		String unique = UserInfo.exChange2(carNum);
		operator = new CollectionOperator(context);
		requestCollections = new ArrayList();
		
		ShunfengcheCollection requestCollection = ShunfengcheCollection.getDriverCarNumberCollection(unique,currentOperation);
		// 车型
		ShunfengcheCollection requestCarType = ShunfengcheCollection.getDriverCarTypeCollection(choose_context.getText().toString().trim(),currentOperation);
		requestCollections.clear();
		
		requestCollections.add(requestCollection);
		requestCollections.add(requestCarType);
		// One request entity carries both the car-number and car-type collections.
		String requestEntity = ShunfengcheCollection.getEntity(requestCollections);

		operator.sendRequest(requestEntity, currentOperation,
				new CollectionOperator.CollectionResultListener() {

					@Override
					public void onFailed(String response) {
						AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
					}

					// Create the booth and category when they are missing, otherwise finish
					@Override
					public void onSuccess(String response) {
						// Both empty leads to releaseBooth, which chains into releaseCategory;
						// booth present with no category creates the category under the first
						// booth's id; both present shows success directly.
						int sizeBooth = boothList.size();
						int sizeCategory = cateList.size();

						if (sizeBooth == 0) {
							if (sizeCategory == 0) {
								releaseBooth();
							}
						} else {
							if (sizeCategory == 0) {
								// getId must be a decimal string, or parseLong throws
								// NumberFormatException.
								final long boothId = Long.parseLong(((Merchants) boothList.get(0)).getId());
								releaseCategory(boothId);
							}else{
								AyDialog.showSimpleMsgOnlyOk(context,message_Success,
										new AyDialog.AyDialogListener() {
									@Override
									public void afterClick() {
										ActivityReference.release();
									}
								});
							}

						}
					}
				});
	}
	
	/**
	 * Filled by getAllBooth and getMcategory; only their emptiness and the first booth are used.
	 */
	List boothList;
	List cateList;
	
	/**
	 * Needed by both post-map builders for the phone number; set from local storage.
	 */
	UserInfo userInfo;
	
	final void releaseBooth(){
		UploadFilesAndMapTask releaseBooth = new UploadFilesAndMapTask(context,
				null, getBoothPostMap());
		releaseBooth.setTag(taskTag);
		releaseBooth
				.setCurrentUrl(DalratorConfSetting.CR_Release_the_Booth);
		releaseBooth.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onFailed(String response) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only an err field equal to 0 continues, reading id as the new booth's id; a
					// missing or non-zero err, or a parse failure, ends the chain without a
					// dialog.
					if (jsonObject.has("err")) {
						int err = jsonObject.getInt("err");
						if (err != 0)
							return;
						else {
							long boothId = jsonObject.getLong("id");
							releaseCategory(boothId);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		releaseBooth.executeFirst();
	}
	
	final void releaseCategory(long boothId){
		UploadFilesAndMapTask releaseCate = new UploadFilesAndMapTask(context,
				null, getCategoryPostMap(boothId));
		releaseCate.setTag(taskTag);
		releaseCate
				.setCurrentUrl(DalratorConfSetting.CR_Release_the_Category);
		// On err 0 the final success dialog shows and releases ActivityReference when dismissed;
		// other outcomes end silently as in releaseBooth.
		releaseCate.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onFailed(String response) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.has("err")) {
						int err = jsonObject.getInt("err");
						if (err != 0)
							return;
						else {
							AyDialog.showSimpleMsgOnlyOk(context,
									message_Success,
									new AyDialog.AyDialogListener() {
										@Override
										public void afterClick() {
											ActivityReference.release();
										}
									});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		releaseCate.executeFirst();
	}

	private void getAllBooth(boolean hideDialog) {
		Task_Body_JsonEntity task_Body = new Task_Body_JsonEntity(context);
		task_Body.setTag(taskTag);
		task_Body
				.setRequestUrl(DalratorConfSetting.CR_get_All_Booths, null);
		// Callers pass true, so the fetch runs without a progress dialog.
		task_Body.hideDialog(hideDialog);
		task_Body.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String resault) {
				try {
					JSONArray array = new JSONArray(resault);
					int arrayLength = array.length();
					for (int i = 0; i < arrayLength; i++) {
						JSONObject jsonObject = array.optJSONObject(i);
						// Each element's object field is itself a JSON string, so it is parsed a
						// second time before Merchants.getMerchants reads it.
						if (jsonObject.has("object")) {
							String object = jsonObject.getString("object");
							JSONObject json = new JSONObject(object);
							Merchants merchants = Merchants
									.getMerchants(json);
							// Entries are appended and the list is never cleared here; a parse
							// error stops the loop but keeps entries already added.
							boothList.add(merchants);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
			}

			// Failures are ignored, leaving boothList as it was.
			@Override
			public void onFailed(String string) {
			}
		});
		task_Body.executeFirst(taskTag);
	}
	
	private void getBoothAndCate(){
		// Two independent requests with no ordering between them; either may finish first.
		getAllBooth(true);
		getMcategory(true);
	}


	private Map getBoothPostMap() {
		Map postMap = new HashMap();
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("priority", MousekeTools.getCustomPriority());
			jsonData.put("city", "");
			jsonData.put("lastname", "");
			jsonData.put("contactTelephone", "");
			jsonData.put("label", "label");
			jsonData.put("province", "province");
			jsonData.put("metaKeywords", "");
			jsonData.put("description", "description");
			jsonData.put("longitude", 0);
			jsonData.put("latitude", 0);
			jsonData.put("firstname", "firstname");
			// Booth name is the phone plus _booth, or empty when userInfo has not been loaded; the
			// other fields are fixed placeholders.
			jsonData.put("name", userInfo!=null?(userInfo.getPhone()+"_booth"):"");
			jsonData.put("streetAddress", "");
			jsonData.put("streetAddress2", "个人中心-安卓3.0.6");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String postJson = jsonData.toString();
		AyLog.d("AuditTask", "提交的json-->" + postJson);
		postMap.put("requestData", postJson);
		return postMap;
	}

	private Map getCategoryPostMap(long id) {
		Map postMap = new HashMap();
		JSONObject jsonData = new JSONObject();
		try {

			// userInfo must already be loaded, since getPhone is called on it unconditionally; the
			// category is tied to the booth id passed in.
			String phone = userInfo.getPhone() + "_category";

			jsonData.put("booth", id);
			jsonData.put("name", phone);
			jsonData.put("description", "description");
			jsonData.put("metaKeywords", "metaKeywords");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String postJson = jsonData.toString();
		AyLog.d("AuditTask", "提交的json-->" + postJson);
		postMap.put("requestData", postJson);
		return postMap;
	}

	private void getMcategory(boolean hideDialog) {
		Task_Body_JsonEntity task_Body = new Task_Body_JsonEntity(context);
		task_Body.setRequestUrl(
				DalratorConfSetting.CR_get_All_category, null);
		task_Body.hideDialog(hideDialog);
		task_Body.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String resault) {
				try {
					// Same double parse as getAllBooth, producing MerchantsCategory entries
					// appended to cateList.
					JSONArray array = new JSONArray(resault);
					int arrayLength = array.length();
					for (int i = 0; i < arrayLength; i++) {
						JSONObject jsonObject = array.optJSONObject(i);
						if (jsonObject.has("object")) {
							String object = jsonObject.getString("object");
							JSONObject json = new JSONObject(object);
							MerchantsCategory merchants = MerchantsCategory.getMerchantsCategory(json);
							cateList.add(merchants);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
			}

			@Override
			public void onFailed(String string) {
			}
		});
		task_Body.executeFirst(taskTag);
	}

	final void showActionSheet(String[] values) {
		ActionSheet.ActionSheetListener listener = this;
		// The sheet is shown through the activity's support fragment manager, with a cancel button
		// and this module as listener.
		ActionSheet
				.createBuilder(
						context,
						((FragmentActivity) context)
								.getSupportFragmentManager()).
				setCancelButtonTitle("取消").
				setOtherButtonTitles(values).
				setCancelableOnTouchOutside(true).
				setListener(listener).show();
	}

	/**
	 * Grid position of the last tapped cell; the handler writes the crop result there.
	 */
	int pointIndex = 0;
	int ActionSheet_operation = ActionSheet_picture;
	private static final int ActionSheet_picture = 1;
	/**
	 * Index 0 opens the camera and index 1 the gallery, matching the cases in onOtherButtonClick.
	 */
	String[] currentStr = new String[] { "拍照", "从相册中获取" };

	/**
	 * Dismiss or cancel needs no action; clickGridView1 and pointIndex keep their values.
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	boolean clickGridView1 = false;

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, final int index) {
		switch (ActionSheet_operation) {
		case ActionSheet_picture: {
			switch (index) {
			case 0:
				// The camera activity starts 150 ms later through a new Handler, for result
				// RESULT_TAKE_PHOTO.
				new android.os.Handler().postDelayed(new Runnable() {
					public void run() {

						Intent intent = new Intent();
						intent.setClass(context,
								DalratorCamera.class);
						((FragmentActivity) context)
								.startActivityForResult(
										intent,
										DazibaoModule.RESULT_TAKE_PHOTO);
					}
				}, 150);

				break;

			case 1:

				// Opens the system image picker on external storage images, for result
				// RESULT_LOAD_IMAGE.
				Intent picturePicked = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(
						picturePicked,
						DazibaoModule.RESULT_LOAD_IMAGE);

				break;
			}
		}
			break;

		}
	}

	@Override
	public void updateList() {
		super.updateList();
		// This form never shows the no-data layout, so it is hidden after each list update.
		hideNodataLayout();
	}
}
