/*
 * Builds the About screen. On start it picks a logo resource name, an app-name resource name and a
 * three-line text for the running app. It then inflates the about layout into the module's
 * container and shows the logo and text under a localized title. The choice is made in
 * initLogoAndContext, which must run first because setAndStart reads the fields it fills.
 * clearChildMemery later hands the created views to the inherited cleanup list and recycles bmp.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrator.sdk.engine.ResourceLookup;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.TextView_Login;

public class AboutDalratorModule extends SpotliveModule {
	private RelativeLayout layout;
	/**
	 * Text shown under the logo. initLogoAndContext overwrites it on every start, so the dot
	 * appended in setAndStart never builds up across starts.
	 */
	private String show = "";
	private TextView_Login txt_about;
	private ImageView currentAppImg;	
	private Bitmap bmp;
	/**
	 * Resource name string for the app name. Within this class, only the branch that builds its
	 * second text line from it reads it.
	 */
	private String currentAppNameIdRes;
	/**
	 * Resource name string such as "R.drawable.app_logo", turned into an id through ResourceLookup
	 * when the logo is set.
	 */
	private String currentLogoIdRes;
	public AboutDalratorModule(Context context) {
		super(context);
	}
	
	/**
	 * Runs the superclass cleanup first, then adds this screen's layout, logo view and text view
	 * to the inherited allViewsInLayout list. It then recycles bmp through MousekeTools. If
	 * setAndStart never ran, the three views are still null and are added as null.
	 */
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(layout);
		allViewsInLayout.add(currentAppImg);
		allViewsInLayout.add(txt_about);
		MousekeTools.recycleBitmap(bmp);
	}
	
	/**
	 * Order matters here. initLogoAndContext fills currentLogoIdRes and show, and the logo and
	 * text steps below read them; moving it later would make those steps read null fields.
	 */
	@Override
	public void setAndStart(AyTransaction trans) {
		initLogoAndContext();
		
		// Only when currentAppIsWuliushijie is true does the inherited editRightBtn2Share switch
		// the right-hand button to sharing.
		if (CurrentApp.currentAppIsWuliushijie()){
			editRightBtn2Share();
		}
		
		// Layout, string and view ids are looked up by their resource name strings through
		// ResourceLookup, not by generated R constants. The inflated tree is added to the
		// inherited currentLayout with the inherited params.
		layout = (RelativeLayout) View.inflate(context, ResourceLookup.getResId("R.layout.com_bjrn_spotlive_foundation_activity_about"), null);
		currentLayout.addView(layout,params);
		String text = MousekeTools.getTextFromResId(context, ResourceLookup.getResId("R.string._about_us_"));
		setTitle(text);
		currentAppImg = (ImageView)layout.findViewById(ResourceLookup.getResId("R.id.current_app_logo"));
		// Resolves the drawable name chosen by initLogoAndContext for the current app.
		currentAppImg.setImageResource(ResourceLookup.getResId(currentLogoIdRes));
		txt_about = (TextView_Login) layout.findViewById(ResourceLookup.getResId("R.id.txt_about"));
		txt_about.setTextColor(Color.GRAY);
		txt_about.getPaint().setFakeBoldText(true);
		
		// When DalratorConfSetting.map_state is 0, a single '.' is added after the last line of
		// the text; any other value leaves the text as chosen.
		if (DalratorConfSetting.map_state == 0){
			show += ".";
		}
		txt_about.setText(show);
	}

	/**
	 * Sends a request to CR_bid_products and logs what it answered. No method in this class calls
	 * it.
	 */
	private void test() {
		Task_Body_JsonEntity getCR_bid_product=new Task_Body_JsonEntity(context);
		getCR_bid_product.setRequestUrl(DalratorConfSetting.CR_bid_products, null);
		getCR_bid_product.setResponseListener(new BaseTask.ResponseListener() {
			public void onSuccess(String content) {
				AyLog.d("AboutDalratorModule", content);
			}

			public void onFailed(String content) {
				AyLog.d("AboutDalratorModule", content);
			}
		});
		getCR_bid_product.execute();
	}

	/**
	 * Chooses the logo, text and app-name resource names in one if/else chain. The
	 * SpotLiveEngine.SecretKey comparisons come first, then the CurrentApp checks, and the first
	 * match wins, so an app matched by key never reaches the CurrentApp tests. The final else sets
	 * default values, so every call leaves all three fields set. Each text is three lines joined
	 * with "\n": a label carrying the version, then two more lines. replace("$", "") removes any
	 * dollar sign from the label; the labels here contain none, so they pass through unchanged.
	 */
	private void initLogoAndContext() {
		// equals is called on SecretKey itself, so SecretKey must be non-null whenever this method
		// runs.
		if (SpotLiveEngine.SecretKey.equals("<secret-key-01>")) {
			currentLogoIdRes = "R.drawable.app_logo";
			show = ("Compilation Maplecrest V2.2.5").replace("$", "") +"\n"+"Copyright 2013 Examplesoft Inc. USA" + "\n" + "All right reserved - info@examplesoft.example";
			currentAppNameIdRes = "R.string.app_name"; 
		}else if (SpotLiveEngine.SecretKey.equals("<secret-key-02>")) {
			currentLogoIdRes = "R.drawable.citylife_app_logo";
			show = ("Compilation Townbeat V2.2.5").replace("$", "") +"\n"+"Copyright 2013 Examplesoft Inc. USA" + "\n" + "All right reserved - info@examplesoft.example";
			currentAppNameIdRes = "R.string.citylife_app_name"; 
		}else if (SpotLiveEngine.SecretKey.equals("<secret-key-03>")) {
			currentLogoIdRes = "R.drawable.huipincheng_app_logo";
			show = ("Compilation Brightmart V2.2.5").replace("$", "") +"\n"+"Copyright 2013 Examplesoft Inc. USA" + "\n" + "All right reserved - info@examplesoft.example";
			currentAppNameIdRes = "R.string.huipincheng_app_name"; 
		}else if (SpotLiveEngine.SecretKey.equals("<secret-key-04>")) {
			currentLogoIdRes = "R.drawable.scanner_app_logo";
			show = ("Compilation Scanner V2.2.5").replace("$", "") +"\n"+"Copyright 2013 Examplesoft Inc. USA" + "\n" + "All right reserved - info@examplesoft.example";
			currentAppNameIdRes = "R.string.scanner_app_name"; 
		}else if (SpotLiveEngine.SecretKey.equals("<secret-key-05>")) {
			currentLogoIdRes = "R.drawable.tsuna_app_logo";
			show = ("Compilation Ripplefin V2.2.5").replace("$", "") +"\n"+"Copyright 2013 Examplesoft Inc. USA" + "\n" + "All right reserved - info@examplesoft.example";
			currentAppNameIdRes = "R.string.tsuna_app_name"; 
		}else if (SpotLiveEngine.SecretKey.equals("<secret-key-06>")) {
			currentLogoIdRes = "R.drawable.weidao_app_logo";
			show = ("Flavorway V2.2.5").replace("$", "") +"\n"+"Silkroute Digest" + "\n" + "Power by Examplesoft";
			currentAppNameIdRes = "R.string.weidao_app_name"; 
		}else if (SpotLiveEngine.SecretKey.equals("<secret-key-07>")) {
			currentLogoIdRes = "R.drawable.weibizhi_app_logo";
			show = ("Compilation Tinyledger V2.2.5").replace("$", "") +"\n"+"Copyright 2013 Examplesoft Inc. USA" + "\n" + "All right reserved - info@examplesoft.example";
			currentAppNameIdRes = "R.string.weibizhi_app_name"; 
			
		}else if(SpotLiveEngine.SecretKey.equals("<secret-key-08>")){
			currentLogoIdRes = "R.drawable.weitie_app_logo";
			show = ("Compilation Postwall V2.2.5").replace("$", "") +"\n"+"Copyright 2013 Examplesoft Inc. USA" + "\n" + "All right reserved - info@examplesoft.example";
			currentAppNameIdRes = "R.string.weitie_app_name"; 
			
		}else if(SpotLiveEngine.SecretKey.equals("<secret-key-09>")){
			currentLogoIdRes = "R.drawable.fanqieyigou_app_logo";
			show = ("Compilation Redberry V2.2.5").replace("$", "") +"\n"+"Redberry" + "\n" + "Power by Examplesoft";
			currentAppNameIdRes = "R.string.fanqieyigou_app_name"; 
			
		}else if(SpotLiveEngine.SecretKey.equals("<secret-key-10>")){
			currentLogoIdRes = "R.drawable.guojiaxincailiao_app_logo";
			// In this branch the name is assigned before show, because the second text line is
			// read from that string resource. Swapping the two statements would resolve whatever
			// name the field held before, or null.
			currentAppNameIdRes = "R.string.guojiaxincailiao_app_name"; 
			show = ("Compilation Novamatter V2.2.5").replace("$", "") +"\n"+ MousekeTools.getTextFromResId(context, ResourceLookup.getResId(currentAppNameIdRes)) + "\n" + "Power by Examplesoft";
			
		}else if(SpotLiveEngine.SecretKey.equals("<secret-key-11>")){
			currentLogoIdRes = "R.drawable.toubiaobao_app_logo";
			show = ("Compilation Bidkeeper V2.2.5").replace("$", "") +"\n"+"Bidkeeper Public Edition" + "\n" + "Power by Examplesoft";
			currentAppNameIdRes = "R.string.toubiaobao_app_name"; 
			
		}else if(SpotLiveEngine.SecretKey.equals("<secret-key-12>")){
			currentLogoIdRes = "R.drawable.zhongdamen_app_logo";
			show = ("Compilation Grandgate V2.2.5").replace("$", "") +"\n"+"Grandgate" + "\n" + "Power by Examplesoft";
			currentAppNameIdRes = "R.string.zhongdamen_app_name";
		}else if(SpotLiveEngine.SecretKey.equals("<secret-key-13>")){
			currentLogoIdRes = "R.drawable.yingshilieshou_app_logo";
			show = ("Compilation Reelhunter V2.2.5").replace("$", "") +"\n"+"Reelhunter" + "\n" + "Power by Examplesoft";
			currentAppNameIdRes = "R.string.yingshilieshou_app_name"; 
			
		}else if(SpotLiveEngine.SecretKey.equals("<secret-key-14>")){
			currentLogoIdRes = "R.drawable.zhihedianlan_app_logo";
			show = ("Compilation Corewire V2.2.5").replace("$", "") +"\n"+"Corewire" + "\n" + "Power by Examplesoft";
			currentAppNameIdRes = "R.string.zhihedianlan_app_name"; 
			
		}else if(SpotLiveEngine.SecretKey.equals("<secret-key-15>")){
			currentLogoIdRes = "R.drawable.kongshenghuo_app_logo";
			show = ("Compilation Livecontrol V2.2.5").replace("$", "") +"\n"+"Livecontrol" + "\n" + "Power by Examplesoft";
			currentAppNameIdRes = "R.string.kongshenghuo_app_name"; 
			
		}else if(SpotLiveEngine.SecretKey.equals("<secret-key-16>")){
			currentLogoIdRes = "R.drawable.lingdongshuizu_app_logo";
			show = ("Compilation Aquaflick V2.2.5").replace("$", "") +"\n"+"Aquaflick" + "\n" + "Power by Examplesoft";
			currentAppNameIdRes = "R.string.lingdongshuizu_app_name"; 
			
		}else if(SpotLiveEngine.SecretKey.equals("<secret-key-17>")){
			currentLogoIdRes = "R.drawable.lehongyangche_app_logo";
			show = ("Compilation Carglow V2.2.5").replace("$", "") +"\n"+"Carglow" + "\n" + "Power by Examplesoft";
			currentAppNameIdRes = "R.string.lehongyangche_app_name"; 
			
		}else if(CurrentApp.currentAppIsShunfengche()){
			currentLogoIdRes = "R.drawable.shunfengche_app_logo";
			show = ("Compilation Tailwind V2.2.5").replace("$", "") +"\n"+"Tailwind Express" + "\n" + "Power by Examplesoft";
			currentAppNameIdRes = "R.string.shunfengche_app_name";
		}else if(CurrentApp.currentAppIsBihuashijie()){
			currentLogoIdRes = "R.drawable.bihuashijie_app_logo";
			show = ("Compilation Muralia V2.2.5").replace("$", "") +"\n"+"Muralia" + "\n" + "Power by Examplesoft";
			currentAppNameIdRes = "R.string.bihuashijie_app_name";
		}else if(CurrentApp.currentAppIsDeyiruye()){
			currentLogoIdRes = "R.drawable.deyiruye_app_logo";
			show = ("Compilation Creamfield V2.2.5").replace("$", "") +"\n"+"Creamfield Dairy" + "\n" + "Power by Examplesoft";
			currentAppNameIdRes = "R.string.deyiruye_app_name";
		}else if(CurrentApp.currentAppIsyourongbao()){
			currentLogoIdRes = "R.drawable.yourongbao_app_logo";
			show = ("Compilation Fundsmith V2.2.5").replace("$", "") +"\n"+"Fundsmith" + "\n" + "Power by Examplesoft";
			currentAppNameIdRes = "R.string.yourongbao_app_name";
		}else if(CurrentApp.currentAppIsYuanfang()){
			currentLogoIdRes = "R.drawable.qingchunyuanfang_app_logo";
			show = ("Compilation Youngsquare V2.2.5").replace("$", "") +"\n"+"Youngsquare" + "\n" + "Power by Examplesoft";
			currentAppNameIdRes = "R.string.qingchunyuanfang_app_name";
		}else if(CurrentApp.currentAppIsChikuang()){
			currentLogoIdRes = "R.drawable.chikuang_app_logo";
			show = ("Compilation Foodrush V2.2.5").replace("$", "") +"\n"+"Foodrush" + "\n" + "Power by Examplesoft";
			currentAppNameIdRes = "R.string.chikuang_app_name";
		}else if (CurrentApp.currentAppIsAizaizhe()){
			currentLogoIdRes = "R.drawable.aizaizhe_app_logo";
			show = ("Compilation Heartspot V2.2.5").replace("$", "") +"\n"+"Heartspot" + "\n" + "Power by Examplesoft";
			currentAppNameIdRes = "R.string.aizaizhe_app_name";
		}else if(CurrentApp.currentAppIsWuliushijie()){
			currentLogoIdRes = "R.drawable.wuliushijie_logo_in_about";
			show = ("Compilation Cargoverse V2.2.5").replace("$", "") +"\n"+"Cargoverse" + "\n" + "Power by Examplesoft";
			currentAppNameIdRes = "R.string.wuliushijie_app_name";
		}else if(CurrentApp.currentAppIsXiaoxiongyang()){
			currentLogoIdRes = "R.drawable.xiaoxiongyang_app_logo";
			show = ("Compilation Cubstyle V2.2.5").replace("$", "") +"\n"+"Cubstyle" + "\n" + "Power by Examplesoft";
			currentAppNameIdRes = "R.string.xiaoxiongyang_app_name";
		}else if(CurrentApp.currentAppIsMiaomu()){
			currentLogoIdRes = "R.drawable.miaomu_app_logo";
			show = ("Compilation Greenroot Union V2.2.5").replace("$", "") +"\n"+"Greenroot Union" + "\n" + "Power by Examplesoft";
			currentAppNameIdRes = "R.string.miaomu_app_name";
		}else if(CurrentApp.currentAppIsQipei()){
			currentLogoIdRes = "R.drawable.qipei_app_logo";
			show = ("Compilation Partsmaster V2.2.5").replace("$", "") +"\n"+"Partsmaster" + "\n" + "Power by Examplesoft";
			currentAppNameIdRes = "R.string.qipei_app_name";
		}else if(CurrentApp.currentAppIsXiongdiGuoye()){
			// This branch and the next three reuse the shared "R.drawable.app_logo" drawable while
			// keeping their own name resource.
			currentLogoIdRes = "R.drawable.app_logo";
			show = ("Compilation Orchard Brothers V2.2.5").replace("$", "") +"\n"+"Orchard Brothers" + "\n" + "Power by Examplesoft";
			currentAppNameIdRes = "R.string.yeshixiongdiguoye_app_name";
		}else if(CurrentApp.currentAppIsYinshuangjie()){
			currentLogoIdRes = "R.drawable.app_logo";
			show = ("Compilation Twinstar Foods V2.2.5").replace("$", "") +"\n"+"Twinstar Foods" + "\n" + "Power by Examplesoft";
			currentAppNameIdRes = "R.string.yinshuangjiefushi_app_name";
		}else if(CurrentApp.currentAppIsXinlongjiashengxian()){
			currentLogoIdRes = "R.drawable.app_logo";
			show = ("Compilation Freshharbor V2.2.5").replace("$", "") +"\n"+"Freshharbor" + "\n" + "Power by Examplesoft";
			currentAppNameIdRes = "R.string.xinlongjiashengxian_app_name";
		}else if(CurrentApp.currentAppIsHunqingji()){
			currentLogoIdRes = "R.drawable.app_logo";
			show = ("Compilation Weddingtide V2.2.5").replace("$", "") +"\n"+"Weddingtide" + "\n" + "Power by Examplesoft";
			currentAppNameIdRes = "R.string.hunqingji_app_name";
		}else {
			currentLogoIdRes = "R.drawable.app_logo";
			show = ("Compilation Maplecrest V2.2.5").replace("$", "") +"\n"+"Copyright 2013 Examplesoft Inc. USA" + "\n" + "All right reserved - info@examplesoft.example";
			currentAppNameIdRes = "R.string.app_name";
		}
	}

}
