package com.dalrator.sdk.ui.stage.base;

import android.content.Intent;
import android.os.Bundle;

import com.dalrator.sdk.engine.levelhandler.AyLevelViewHandler;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.suyun.ChoosTimeActivity;
import com.dalrator.sdk.ui.stage.Option7SearchActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.stage.lazyboss.LazyBossChooseKindActivity;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseKindActivity;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseLocationActivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_ChooseCityActivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_EnterCityActivity;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

/**
 * The activity that shows one module, the one its intent's transaction names.
 */
public class UIViewAcitivity extends DalratorActivity {

	protected SpotliveModule module;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showRoot();
	}

	/**
	 * Shows the module of the transaction the intent carries.
	 */
	protected void showRoot() {
		AyTransaction transaction = AyLevelViewHandler.getInstance()
				.takeTransaction(getIntent().getIntExtra(AyLevelViewHandler.transaction_key, 0));
		if (transaction == null) {
			finish();
			return;
		}
		module = AyLevelViewHandler.getInstance().createModule(this, transaction);
		setContentView(module);
	}

	/**
	 * Hands the module that started a screen what it gave back: the search keyword, "post_ok" after
	 * a post, the picture the gallery gave, and what an OK picker gave under its key (resultKey); the
	 * crop screen's picture goes to sendCropImageMessage, the rest to sendInitImageMessage.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DazibaoModule.RESULT_Search_keyword && data != null && module != null)
			module.sendInitImageMessage(data.getStringExtra(Option7SearchActivity.keyword_key));
		if (requestCode == DazibaoModule.RESULT_posting_success && resultCode == RESULT_OK && module != null)
			module.sendInitImageMessage("post_ok");
		if (requestCode == DazibaoModule.RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null
				&& module != null)
			module.sendInitImageMessage(data.getData().toString());
		String key = resultKey(requestCode);
		String given = key != null && resultCode == RESULT_OK && data != null ? data.getStringExtra(key) : null;
		if (given == null || module == null)
			return;
		if (requestCode == DazibaoModule.RESULT_CropImage)
			module.sendCropImageMessage(given);
		else
			module.sendInitImageMessage(given);
	}

	/**
	 * The extra in which the screen started with the request code gives its answer.
	 */
	private static String resultKey(int requestCode) {
		switch (requestCode) {
		case DazibaoModule.RESULT_TAKE_PHOTO:
			return DalratorCamera.photo_key;
		case DazibaoModule.RESULT_CropImage:
			return CropImageActivity.after_crop_image;
		case DazibaoModule.RESULT_MM_choose_kind:
			return MMChooseKindActivity.kinds_key;
		case DazibaoModule.RESULT_MM_choose_location:
			return MMChooseLocationActivity.location_key;
		case DazibaoModule.RESULT_MM_choose_city:
			return Wlsj_ChooseCityActivity.city_key;
		case DazibaoModule.RESULT_LazyBoss_choose_kind:
			return LazyBossChooseKindActivity.LazyBoss_chooseKind;
		case DazibaoModule.RESULT_Common_Route:
			return Wlsj_EnterCityActivity.route_key;
		case DazibaoModule.RESULT_LoveCity_choose_shangquan:
			return LazyBossChooseKindActivity.LoveCity_chooseShangquan;
		case DazibaoModule.RESULT_Suyun_Time:
			return ChoosTimeActivity.time_key;
		default:
			return null;
		}
	}

	public SpotliveModule getModuleLayout() {
		return module;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (module != null)
			module.spotliveOnResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (module != null)
			module.spotliveOnPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (module != null)
			module.ayRecycle();
	}
}
