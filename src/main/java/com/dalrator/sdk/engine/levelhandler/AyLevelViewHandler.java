/*
 * Maps integer type codes to SpotliveModule classes and opens the matching module on screen.
 * transactConcreteModel checks that a module exists for the transaction. It then stores the
 * transaction in the pending map under a new int key and starts UIViewAcitivity with only that key
 * as an extra. The activity side is expected to get the transaction back with takeTransaction(key)
 * and then build the module with createModule. createModule creates the class by reflection, sets
 * its transaction and item, and starts it. The pending map and the key counter belong to the
 * single instance from getInstance, so opening and taking must go through that same instance.
 */
package com.dalrator.sdk.engine.levelhandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.forum.FollowersModule;
import com.dalrator.sdk.forum.ForumMDModule;
import com.dalrator.sdk.forum.ForumRatingModule;
import com.dalrator.sdk.forum.PersonalForumModule;
import com.dalrator.sdk.forum.PersonalSpaceModule;
import com.dalrator.sdk.helpers.Transmit;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.AboutDalratorModule;
import com.dalrator.sdk.ui.module.AboutOfHtmlModule;
import com.dalrator.sdk.ui.module.AnotherWebViewModule;
import com.dalrator.sdk.ui.module.ChooseCountryModule;
import com.dalrator.sdk.ui.module.ScannedCodeModule;
import com.dalrator.sdk.ui.module.SwitchViewModule;
import com.dalrator.sdk.neworder.NormalOrderDetailsModule;
import com.dalrator.sdk.neworder.NormalOrderListModule;
import com.dalrator.sdk.pay.CartSpitByBoothModule;
import com.dalrator.sdk.pay.EditOrderAddressModule;
import com.dalrator.sdk.pay.PayModule;
import com.dalrator.sdk.pay.SimplePayModule;
import com.dalrator.sdk.tools.customaddress.AddressListModule;
import com.dalrator.sdk.ui.module.abreast.ProductsCateModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossBuyersOrderListModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossMerchantsOrderModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossOrderDetailsModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseBoothModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseProductModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossAllCategoriesModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossBoothListModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossBoothsWithCateModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossFavoriteProductModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossSaleCatesModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossSearchBoothsModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossSearchProductsModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossTwoLevelCateModule;
import com.dalrator.sdk.ui.module.lazyboss.ProductManagerModule;
import com.dalrator.sdk.ui.module.html.HtmlDescModule;
import com.dalrator.sdk.ui.module.yixiang.YXBoothlistViewModule;
import com.dalrator.sdk.ui.module.quanminmianfei.QuanminAppointmentModule;
import com.dalrator.sdk.ui.module.quanminmianfei.QuanminAppointmentNewModule;
import com.dalrator.sdk.ui.module.quanminmianfei.QuanminBoothsModule;
import com.dalrator.sdk.ui.module.rate.RateWithImageModule;
import com.dalrator.sdk.ui.module.base.refreshlist.BoothListViewModule;
import com.dalrator.sdk.ui.module.base.refreshlist.ProductListViewModule;
import com.dalrator.sdk.ui.module.dianlan.ProductListByLevelModule;
import com.dalrator.sdk.ui.module.dianlan.ShowItemsByLevelModule;
import com.dalrator.sdk.ui.module.aizhecheng.LoveCityReleaseBoothModule;
import com.dalrator.sdk.ui.module.chucheng.ChuchengBoothAuditModule;
import com.dalrator.sdk.ui.module.chucheng.ChuchengProductGridModule;
import com.dalrator.sdk.ui.module.chucheng.ChuchengReleaseProductModule;
import com.dalrator.sdk.ui.module.merchants.FavoriteBoothModule;
import com.dalrator.sdk.ui.module.merchants.MerchantsSearchByKeys;
import com.dalrator.sdk.ui.module.mingde.MDAsAMemberModule;
import com.dalrator.sdk.ui.module.qipeibaishitong.QiPeiMerchantModule;
import com.dalrator.sdk.ui.module.sape.DressCustomModule;
import com.dalrator.sdk.ui.module.sape.SapeAppointmentModule;
import com.dalrator.sdk.ui.module.sape.SapeBoothDetailsModule;
import com.dalrator.sdk.ui.module.sape.SapeBoothOfSearchModule;
import com.dalrator.sdk.ui.module.sape.SapeOrderDetailsModule;
import com.dalrator.sdk.ui.module.sape.SapeOrderListModule;
import com.dalrator.sdk.ui.module.sape.SapeReleaseBoothModule;
import com.dalrator.sdk.ui.module.sape.SapeReleaseProductModule;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingDriverAuditModule;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingFetchOrderModule;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingGoodsOfDriverModule;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingMobinauteAssetModule;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingPayProductOfDriverModule;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingProductSearchModule;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingToCarpoolModule;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingUserAssetModule;
import com.dalrator.sdk.ui.module.sanjinxing.Sanjinxing_BuyerBidsModule;
import com.dalrator.sdk.ui.module.sanjinxing.Sanjinxing_LableOnTitleModule;
import com.dalrator.sdk.ui.module.sanjinxing.Sanjinxing_OrderDetailsModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.view.pulltorefresh.modules.BluetwinsPullModule;
import com.dalrator.sdk.ui.module.shangchengguanjia.MerchantsHtmlModule;
import com.dalrator.sdk.ui.module.shangchengguanjia.SCGJServiceModule;
import com.dalrator.sdk.ui.module.shangchengguanjia.SCSHPayCostModule;
import com.dalrator.sdk.ui.module.touchset.ThemeTouchSetModule;
import com.dalrator.sdk.ui.module.userinfo.UserInfoCouponListModule;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.wallet.WuliushijieWalletModule;
import com.dalrator.sdk.ui.module.yuemei.YuemeiClientModule;
import com.dalrator.sdk.ui.module.yuemei.YuemeiShoppersModule;
import com.dalrator.sdk.ui.module.zhongguochihuo.BusinessCardModule;
import com.dalrator.sdk.ui.module.zhongguochihuo.ShowDocModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.module.business_sales.BusinessSaleModule;
import com.dalrator.sdk.ui.module.miaomu.MMFavoriteBoothModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsDetailsModule;
import com.dalrator.sdk.ui.module.miaomu.MMReleaseMerchantsModule;
import com.dalrator.sdk.ui.module.miaomu.MMSearchBoothModule;
import com.dalrator.sdk.ui.module.miaomu.MMSearchProductModule;
import com.dalrator.sdk.ui.module.mmdj.CategoryProductModule;
import com.dalrator.sdk.ui.module.mmdj.MMDJAuditModule;
import com.dalrator.sdk.ui.module.mmdj.MMDJBoothListModule;
import com.dalrator.sdk.ui.module.mmdj.MMDJCategoryProductModule;
import com.dalrator.sdk.ui.module.mmdj.MMDJFavoriteProductModule;
import com.dalrator.sdk.ui.module.mmdj.MMDJMerchantsProductFavoriteModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens modules: the map from type code to module, and the hand-over of a transaction to the
 * activity that shows the module.
 */
public class AyLevelViewHandler {

	/**
	 * The intent extra name that carries the int key of a pending transaction. Whoever reads the
	 * intent must use this same name.
	 */
	public static final String transaction_key = "ay_transaction";

	/**
	 * Filled once when the class loads and only read after that. A missing code gives null from
	 * get.
	 */
	private static final Map<Integer, Class<? extends SpotliveModule>> modules = new HashMap<Integer, Class<? extends SpotliveModule>>();

	static {
		// Each code is a key only once, but one class can serve several codes: 10034 and 10047
		// both open EditOrderAddressModule.
		modules.put(10032, CartSpitByBoothModule.class);
		modules.put(10033, PayModule.class);
		modules.put(10034, EditOrderAddressModule.class);
		modules.put(10035, AddressListModule.class);
		modules.put(10047, EditOrderAddressModule.class);
		modules.put(10069, NormalOrderDetailsModule.class);
		modules.put(10070, UserInfoCouponListModule.class);
		modules.put(10097, ForumRatingModule.class);
		modules.put(10102, AboutOfHtmlModule.class);
		modules.put(10103, MDAsAMemberModule.class);
		modules.put(10107, LazyBossReleaseProductModule.class);
		modules.put(10108, FavoriteBoothModule.class);
		modules.put(10109, LazyBossOrderDetailsModule.class);
		// 10119 opens the same NormalOrderDetailsModule as 10069.
		modules.put(10119, NormalOrderDetailsModule.class);
		modules.put(10125, QuanminAppointmentNewModule.class);
		modules.put(10126, QiPeiMerchantModule.class);
		modules.put(10137, SimplePayModule.class);
		modules.put(10112, PersonalSpaceModule.class);
		modules.put(10113, YuemeiShoppersModule.class);
		modules.put(10114, YuemeiClientModule.class);
		modules.put(10115, FollowersModule.class);
		// 10115 and 10116 both open FollowersModule, so the module cannot tell from the class
		// alone which code opened it; it has to read transaction.getType().
		modules.put(10116, FollowersModule.class);
		modules.put(100013, SwitchViewModule.class);
		modules.put(100025, ScannedCodeModule.class);
		// Screens that no code of the files opens by a code of its own: served items open them.
		modules.put(100100, AboutDalratorModule.class);
		modules.put(100101, AnotherWebViewModule.class);
		modules.put(100102, ChooseCountryModule.class);
		modules.put(100103, ThemeTouchSetModule.class);
		modules.put(100104, MerchantsGoodsDetailsModule.class);
		modules.put(100105, BoothListViewModule.class);
		modules.put(100106, ShowItemsByLevelModule.class);
		modules.put(100107, BluetwinsPullModule.class);
		modules.put(100108, ChuchengProductGridModule.class);
		modules.put(100109, MerchantsSearchByKeys.class);
		modules.put(100110, UserInfoModule.class);
		modules.put(100111, WuliushijieWalletModule.class);
		modules.put(100112, NormalOrderListModule.class);
		modules.put(100113, ProductsCateModule.class);
		modules.put(100116, ForumMDModule.class);
		modules.put(100117, PersonalForumModule.class);
		modules.put(100118, RateWithImageModule.class);
		modules.put(100119, LazyBossMerchantsOrderModule.class);
		modules.put(100120, ProductListByLevelModule.class);
		modules.put(100121, ProductListViewModule.class);
		modules.put(100122, LazyBossReleaseBoothModule.class);
		modules.put(100132, com.dalrator.sdk.ui.module.wuliushijie.WLSJ_DriversNearByModule.class);
		modules.put(100087, MMMerchantsDetailsModule.class);
		modules.put(10052, BusinessSaleModule.class);
		modules.put(100160, MMSearchBoothModule.class);
		modules.put(100161, MMSearchProductModule.class);
		modules.put(100162, MMReleaseMerchantsModule.class);
		modules.put(100163, MMFavoriteBoothModule.class);
		modules.put(100164, MMDJBoothListModule.class);
		modules.put(100165, CategoryProductModule.class);
		modules.put(100166, MMDJCategoryProductModule.class);
		modules.put(100167, MMDJAuditModule.class);
		modules.put(100168, MMDJFavoriteProductModule.class);
		modules.put(100169, MMDJMerchantsProductFavoriteModule.class);
		modules.put(10111, SapeOrderDetailsModule.class);
		modules.put(100150, SapeBoothOfSearchModule.class);
		// These three keys come from Merchants and MerchantsProduct constants. If one of them
		// equals a literal key used here, whichever put runs later replaces the earlier one, so
		// the order of these lines matters.
		modules.put(Merchants.sape_booth_details_type, SapeBoothDetailsModule.class);
		modules.put(MerchantsProduct.sape_appointment_type, SapeAppointmentModule.class);
		modules.put(MerchantsProduct.sape_custom_type, DressCustomModule.class);
		modules.put(100154, SapeOrderListModule.class);
		modules.put(100155, SapeReleaseBoothModule.class);
		modules.put(100156, SapeReleaseProductModule.class);
		modules.put(10123, LazyBossTwoLevelCateModule.class);
		modules.put(10072, HtmlDescModule.class);
		modules.put(10096, LazyBossSearchProductsModule.class);
		modules.put(100170, LazyBossAllCategoriesModule.class);
		modules.put(100171, LazyBossSaleCatesModule.class);
		modules.put(100172, LazyBossBoothsWithCateModule.class);
		modules.put(100173, LazyBossBoothListModule.class);
		modules.put(100174, LazyBossSearchBoothsModule.class);
		modules.put(100175, ProductManagerModule.class);
		modules.put(100176, LazyBossFavoriteProductModule.class);
		modules.put(100177, YXBoothlistViewModule.class);
		modules.put(100178, LazyBossBuyersOrderListModule.class);
		modules.put(100180, BusinessCardModule.class);
		modules.put(100181, ShowDocModule.class);
		modules.put(100182, MerchantsHtmlModule.class);
		modules.put(100183, SCGJServiceModule.class);
		modules.put(100184, SCSHPayCostModule.class);
		modules.put(100185, QuanminAppointmentModule.class);
		modules.put(100186, QuanminBoothsModule.class);
		modules.put(100187, LoveCityReleaseBoothModule.class);
		modules.put(100188, ChuchengBoothAuditModule.class);
		modules.put(100189, ChuchengReleaseProductModule.class);
		// 10048 and 100101 both open AnotherWebViewModule.
		modules.put(10048, AnotherWebViewModule.class);
		modules.put(10120, Sanjinxing_BuyerBidsModule.class);
		modules.put(10121, SanjinxingPayProductOfDriverModule.class);
		// 10121 and 10122 share SanjinxingPayProductOfDriverModule.
		modules.put(10122, SanjinxingPayProductOfDriverModule.class);
		modules.put(10124, Sanjinxing_OrderDetailsModule.class);
		modules.put(100140, SanjinxingProductSearchModule.class);
		modules.put(100141, SanjinxingToCarpoolModule.class);
		modules.put(100142, SanjinxingDriverAuditModule.class);
		modules.put(100143, Sanjinxing_LableOnTitleModule.class);
		modules.put(100144, SanjinxingUserAssetModule.class);
		modules.put(100145, SanjinxingMobinauteAssetModule.class);
		modules.put(100146, SanjinxingFetchOrderModule.class);
		modules.put(100147, SanjinxingGoodsOfDriverModule.class);
		modules.put(10076, com.dalrator.sdk.ui.module.wuliushijie.WLSJBoothDetailsModule.class);
		modules.put(10117, com.dalrator.sdk.ui.module.xing.XingAuditModule.class);
		modules.put(10079, com.dalrator.sdk.ui.module.wuliushijie.WuliushijieBuyerBids.class);
		modules.put(10080, com.dalrator.sdk.ui.module.wuliushijie.WuliushijieBidding.class);
		modules.put(100130, com.dalrator.sdk.ui.module.wuliushijie.lable.WLSJ_LableOnTitleModule.class);
		modules.put(100131, com.dalrator.sdk.ui.module.wuliushijie.WLSJLinesModule.class);
		modules.put(100133, com.dalrator.sdk.ui.module.xing.XingNearByModule.class);
	}

	/**
	 * Wraps a JSON string in a Transmit. createModule hands it to ShowDocModule, which takes its
	 * object in this form rather than as the options object.
	 */
	private static Transmit transmit(String json) {
		Transmit transmit = new Transmit();
		transmit.jsonString = json;
		return transmit;
	}

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static AyLevelViewHandler handler;
	/**
	 * Holds transactions that have been handed to an activity but not yet taken. An entry stays
	 * here until takeTransaction removes it.
	 */
	private final Map<Integer, AyTransaction> pending = new HashMap<Integer, AyTransaction>();
	/**
	 * Starts at 0 and is raised before each use, so the first key is 1. Each call to
	 * transactConcreteModel uses a new key.
	 */
	private int lastKey;

	public static AyLevelViewHandler getInstance() {
		if (handler == null)
			handler = new AyLevelViewHandler();
		return handler;
	}

	/**
	 * Returns the class set with setWindow_0 when there is one; otherwise it looks up the type
	 * code. For example, type 10033 with no window_0 gives PayModule. When window_0 is set, the
	 * type is not used at all. An unknown code with no window_0 gives null.
	 */
	public static Class<? extends SpotliveModule> getModuleClass(AyTransaction transaction) {
		if (transaction.getWindow_0() != null)
			return transaction.getWindow_0();
		return modules.get(transaction.getType());
	}

	/**
	 * Shows the transaction's module in a new UIViewAcitivity; a code with no module is logged
	 * and opens nothing.
	 */
	public void transactConcreteModel(Context context, AyTransaction transaction) {
		// This check runs first so that no activity is started and no key is used for a
		// transaction that has no module.
		if (getModuleClass(transaction) == null) {
			AyLog.d("AyLevelViewHandler", "no module for type " + transaction.getType());
			return;
		}
		// The Intent carries only an int, and the transaction itself stays in this map. The key is
		// raised and stored before the intent reads it, so the intent gets the same key.
		pending.put(++lastKey, transaction);
		Intent intent = new Intent(context, UIViewAcitivity.class);
		intent.putExtra(transaction_key, lastKey);
		// Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
		// Activity, such as an application or service context.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Leaves the screen the context shows.
	 */
	public void back(Context context) {
		// If the context is not an Activity, nothing happens.
		if (context instanceof Activity)
			((Activity) context).finish();
	}

	/**
	 * Returns the transaction stored under key and removes it, so a second call with the same key,
	 * or a key never used, returns null.
	 */
	public AyTransaction takeTransaction(int key) {
		return pending.remove(key);
	}

	/**
	 * Builds the module with its Context constructor and starts it with the transaction.
	 */
	public SpotliveModule createModule(Context context, AyTransaction transaction) {
		// Callers must pass a transaction whose module class is known, as transactConcreteModel
		// checks before it opens the screen. Here a null class would throw before reaching the
		// catch.
		try {
			// The module class must have a public constructor that takes only a Context. Without
			// one, getConstructor throws NoSuchMethodException, which the catch turns into
			// IllegalStateException.
			SpotliveModule module = getModuleClass(transaction).getConstructor(Context.class).newInstance(context);
			module.transaction = transaction;
			// The item is looked up from the transaction before the options fallback below,
			// because that fallback reads the item's options.
			module.item = MousekeTools.getItemWithTransaction(transaction);
			// the opening item's options are the module's object when the opener gave none
			// (ShowDocModule reads them as a Transmit)
			if (transaction.getObject() == null && module.item != null)
				transaction.setObject(module instanceof ShowDocModule ? transmit(module.item.getOptions()) : module.item.getOptionsObject());
			// setAndStart runs last, so the module already has its transaction, item and object
			// when it starts.
			module.setAndStart(transaction);
			return module;
		} catch (ReflectiveOperationException e) {
			// The reflection failures (no constructor, no access, a failing constructor, an
			// abstract class) are rethrown as an unchecked exception that carries the cause.
			throw new IllegalStateException(e);
		}
	}
}
