/*
 * Identifies which app variant is running by comparing the static SpotLiveEngine.SecretKey with
 * fixed key strings, one predicate per variant, so callers can branch on the current app. Each
 * predicate reads the field at call time, so the key must be assigned before any check, and a
 * later change is seen at once. Two checks accept either of two keys. A few compare two string
 * literals and so give a fixed answer, one flag is hard-wired to false, and logout hands off to
 * the login adapter.
 */
package com.dalrator.sdk.engine;

import android.content.Context;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;

public class CurrentApp {

	/**
	 * Matching is exact and case-sensitive through String.equals. Because equals is called on
	 * SecretKey, a null key throws NullPointerException here and in every sibling check written
	 * the same way.
	 */
	public static boolean currentAppIsHunqingji() {
		return SpotLiveEngine.SecretKey.equals("HUNQINGJI_SECRET_KEY");
	}

	public static boolean currentAppIsYixinbaobei() {
		return SpotLiveEngine.SecretKey.equals("YIXINBAOBEI_SECRET_KEY");
	}
	
	public static boolean currentAppIsXinlongjiashengxian() {
		return SpotLiveEngine.SecretKey.equals("XINLONGJIASHENGXIAN_SECRET_KEY");
	}
	
	public static boolean currentAppIsYinshuangjie() {
		return SpotLiveEngine.SecretKey.equals("YINSHUANGJIE_SECRET_KEY");
	}
	
	public static boolean currentAppIsShigewanlixing() {
		return SpotLiveEngine.SecretKey.equals("SHIGEWANLIXING_SECRET_KEY");
	}
	
	public static boolean currentAppIsXiongdiGuoye() {
		return SpotLiveEngine.SecretKey.equals("XIONGDIGUOYE_SECRET_KEY");
	}
	
	public static boolean currentAppIsXinshijie() {
		return SpotLiveEngine.SecretKey.equals("XINSHIJIE_SECRET_KEY");
	}
	
	public static boolean currentAppIsQipei() {
		return SpotLiveEngine.SecretKey.equals("QIPEI_SECRET_KEY");
	}
	
	public static boolean currentAppIsMiaomu() {
		return SpotLiveEngine.SecretKey.equals("MIAOMU_SECRET_KEY");
	}

	/**
	 * Whether the app shows prices as points; none of the known apps does.
	 */
	public static boolean productDetailsWidthPoint() {
		// Returns its constant without reading SecretKey, so changing the key never affects it.
		return false;
	}
	
	public static boolean currentAppIsMeimei() {
		return SpotLiveEngine.SecretKey.equals("MEIMEI_SECRET_KEY");
	}
	
	public static boolean currentAppIsXiaoxiongyang() {
		return SpotLiveEngine.SecretKey.equals("XIAOXIONGYANG_SECRET_KEY");
	}
	
	public static boolean currentAppIsChikuang() {
		return SpotLiveEngine.SecretKey.equals("CHIKUANG_SECRET_KEY");
	}
	
	public static boolean currentAppIsAizaizhe() {
		return SpotLiveEngine.SecretKey.equals("AIZAIZHE_SECRET_KEY");
	}

	/**
	 * Matches either of two keys.
	 */
	public static boolean currentAppIsWuliushijie() {
		return SpotLiveEngine.SecretKey.equals("WULIUSHIJIE_SECRET_KEY_1") || SpotLiveEngine.SecretKey.equals("WULIUSHIJIE_SECRET_KEY_2");
	}
	
	public static boolean currentAppIsyourongbao() {
		return SpotLiveEngine.SecretKey.equals("YOURONGBAO_SECRET_KEY");
	}
	
	public static boolean currentAppIsYuanfang() {
		return SpotLiveEngine.SecretKey.equals("YUANFANG_SECRET_KEY");
	}

	public static boolean currentAppIsZhongdamen() {
		return SpotLiveEngine.SecretKey.equals("ZHONGDAMEN_SECRET_KEY");
	}
	
	public static boolean currentAppIsToubiaobao() {
		return SpotLiveEngine.SecretKey.equals("TOUBIAOBAO_SECRET_KEY");
	}
	
	public static boolean currentAppIsDeyiruye() {
		return SpotLiveEngine.SecretKey.equals("DEYIRUYE_SECRET_KEY");
	}
	
	public static boolean currentAppIsBihuashijie() {
		return SpotLiveEngine.SecretKey.equals("BIHUASHIJIE_SECRET_KEY");
	}
	
	public static boolean currentAppIsQrcode() {
		// Compares the literal "com.dalrator.apps.qipeibaishitong" with two other literals, so the
		// result is false whatever SecretKey holds.
		return "com.dalrator.apps.qipeibaishitong".equals("com.dalrator.apps.scanner") || "com.dalrator.apps.qipeibaishitong".equals("com.dalrator.apps.test");
	}
	
	public static boolean currentAppIsFanqieyigou() {
		return SpotLiveEngine.SecretKey.equals("FANQIEYIGOU_SECRET_KEY");
	}
	
	public static boolean currentAppIsZhihedianlan() {
		return SpotLiveEngine.SecretKey.equals("ZHIHEDIANLAN_SECRET_KEY");
	}
	
	public static boolean currentAppIsKongshenghuo() {
		return SpotLiveEngine.SecretKey.equals("KONGSHENGHUO_SECRET_KEY");
	}
	
	/**
	 * Matches either of two keys.
	 */
	public static boolean currentAppIsShunfengche() {
		return SpotLiveEngine.SecretKey.equals("SHUNFENGCHE_SECRET_KEY_1")||SpotLiveEngine.SecretKey.equals("SHUNFENGCHE_SECRET_KEY_2");
	}
	
	public static boolean currentAppIsKuaigou() {
		return SpotLiveEngine.SecretKey.equals("KUAIGOU_SECRET_KEY");
	}
	
	public static boolean currentAppIsYangche() {
		return SpotLiveEngine.SecretKey.equals("YANGCHE_SECRET_KEY");
	}
	
	public static boolean currentAppIsGuojiaxincailiao() {
		// Same literal-against-literal pattern: the two strings differ, so this returns false for
		// any SecretKey.
		return "com.dalrator.apps.qipeibaishitong".equals("com.dalrator.apps.guojiaxincailiao");
	}
	
	public static boolean currentAppIsTest() {
		// Also fixed at false; currentAppIsQrcode repeats this same comparison as its second
		// operand.
		return "com.dalrator.apps.qipeibaishitong".equals("com.dalrator.apps.test");
	}

	public static boolean currentAppIsQuanminmianfei() {
		return SpotLiveEngine.SecretKey.equals("QUANMINMIANFEI_SECRET_KEY");
	}

	public static boolean currentAppIsYuemei() {
		return SpotLiveEngine.SecretKey.equals("YUEMEI_SECRET_KEY");
	}

	public static boolean currentAppIsHigpa() {
		return SpotLiveEngine.SecretKey.equals("HIGPA_SECRET_KEY");
	}

	public static boolean currentAppIsLvchenghui() {
		return SpotLiveEngine.SecretKey.equals("LVCHENGHUI_SECRET_KEY");
	}

	public static boolean currentAppIsSAPE() {
		return SpotLiveEngine.SecretKey.equals("SAPE_SECRET_KEY");
	}

	public static boolean currentAppIsSAPE_booth() {
		// With exact equality the booth key and SAPE_SECRET_KEY never match together, so at most
		// one of currentAppIsSAPE and this check is true for a given key.
		return SpotLiveEngine.SecretKey.equals("SAPE_BOOTH_SECRET_KEY");
	}

	public static boolean cAisBaobei() {
		// Same exact-match test as the currentAppIs methods despite the shorter name.
		return SpotLiveEngine.SecretKey.equals("BAOBEI_SECRET_KEY");
	}

	public static boolean currentAppIsSanjinxing() {
		return SpotLiveEngine.SecretKey.equals("SANJINXING_SECRET_KEY");
	}

	public static boolean currentAppIsSanjinxing_Driver() {
		// Separate from the plain Sanjinxing key: with exact matching, the driver key makes
		// currentAppIsSanjinxing return false.
		return SpotLiveEngine.SecretKey.equals("SANJINXING_DRIVER_SECRET_KEY");
	}

	public static boolean currentAppIsLoveTheCity_Booth() {
		return SpotLiveEngine.SecretKey.equals("LOVETHECITY_BOOTH_SECRET_KEY");
	}

	public static boolean currentAppIsLanzhuanggui() {
		return SpotLiveEngine.SecretKey.equals("LANZHUANGGUI_SECRET_KEY");
	}

	public static boolean currentAppIsLanzhuanggui_booth() {
		// Lanzhuanggui has three separate keys: plain, booth and logistics. Each predicate matches
		// only its own, so code meant for all three variants has to test them together.
		return SpotLiveEngine.SecretKey.equals("LANZHUANGGUI_BOOTH_SECRET_KEY");
	}

	public static boolean currentAppIsLanzhuanggui_logistics() {
		return SpotLiveEngine.SecretKey.equals("LANZHUANGGUI_LOGISTICS_SECRET_KEY");
	}

	public static boolean currentAppIsChuchengzhuangyuan_booth() {
		return SpotLiveEngine.SecretKey.equals("CHUCHENGZHUANGYUAN_BOOTH_SECRET_KEY");
	}

	public static boolean currentAppIsChuchengzhuangyuan() {
		return SpotLiveEngine.SecretKey.equals("CHUCHENGZHUANGYUAN_SECRET_KEY");
	}

	public static boolean currentAppIsYixiang() {
		return SpotLiveEngine.SecretKey.equals("YIXIANG_SECRET_KEY");
	}

	/**
	 * Ends the session and shows the login screen on the module in front.
	 */
	public static void logout(Context context) {
		// All the work is done by DalratorLoginAdapter.loginOut; this class keeps no session state
		// of its own.
		DalratorLoginAdapter.loginOut(context);
	}

}
