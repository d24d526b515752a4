package com.dalrator.sdk.settings;

import android.content.Context;

import com.dalrator.sdk.engine.A;

/**
 * The app's settings. Every URL is built on CurrentHost; the server's address comes from the
 * resource R.string.dalrator_server_address.
 */
public class DalratorConfSetting {

	public static String ServerAddress = "http://127.0.0.1:18765";
	public static String CurrentHost = ServerAddress;

	public static String serverUrl_isupdate;
	public static String GetGuodutu_URL;
	public static String CR_Switch_App_With_Location;
	public static String CR_Update_Html_Style_Url;
	public static String CR_Error_Info;
	public static String CR_UserInfo_URL;
	public static String CR_Get_YOUhuiquan_URL;
	public static String CR_bid_products;
	public static String AnotherLink;
	public static String CR_Register_Device;
	public static String CR_Search_URL;
	public static String CR_Collections_URL;
	public static String CR_get_All_product;
	public static String CR_products_from_Release;
	public static String CR_products_nearby;
	public static String CR_Login_With_SmsOrPsd;
	public static String CR_Get_Sms_Code;
	public static String CR_UserInfo_ALL_URL;
	public static String CR_Audit;
	public static String CR_Get_Coupons_URL;
	public static String CR_sponsorship_who;
	public static String CR_sponsorship_new;
	public static String CR_sponsorship_tie;
	public static String CR_sponsorship_farm;
	public static String CR_New_Goods_OrderNumber_Cash;
	public static String CR_New_Goods_OrderNumber_Zhifubao;
	public static String CR_New_Goods_OrderNumber_Weixin;
	public static String CR_Get_New_Orders;
	public static String CR_Get_Order_State;
	public static String CR_Update_Order_State;
	public static String CR_Modify_Order_cash;
	public static String CR_Modify_Order_alipay;
	public static String CR_Cash_Notify;
	public static String CR_yangche_Update_Order_state;
	public static String CR_Forum_Messages;
	public static String CR_Forum_Personal;
	public static String CR_Forum_Post;
	public static String CR_Forum_Delete;
	public static String CR_Forum_Star;
	public static String CR_Forum_Follow;
	public static String CR_Forum_Followers;
	public static String CR_Rate;
	public static String CR_Rate_List;
	public static String CR_get_All_Booths;
	public static String CR_get_All_category;
	public static String CR_Release_the_Booth;
	public static String CR_Modify_Booth_Pic;
	public static String CR_Release_the_product;
	public static String CR_buyer_bids_product;
	public static String CR_Confirm_product;
	public static String CR_search_driver_nearBy;
	public static String CR_Release_the_Category;
	public static String CR_Down_payment;

	/** The photo sheet: 0 the camera, 1 the gallery. */
	public static final String[] getPicture_Way = { "拍照", "从相册中获取" };
	/** The cities of the SAPE booth form's sheet; none set, so the form offers its own. */
	public static String[] OneLevelCityData_1;

	public static final String NULL_result = "null";
	public static final long HomePageId = 1L;
	public static final String appLang = "appLang";
	public static final String LANG_key = "Aylang";
	public static String LANG_value = "zh";
	public static final String AYMAGICKEYVALUE = " dalrator ";

	public static int map_state = 0;
	public static boolean hasLogin = false;
	/**
	 * Set when the user changed: the lists of the tab screens load again when next shown.
	 */
	public static boolean switchUserInfo = false;
	public static boolean viewOnHomePage = false;

	public static int backGroundImageSize = 1;
	public static int defaultFallbackResource;
	public static int title_height = 96;
	public static int window_title_txtsize = 18;
	public static int app_title_layout_color = 0xFF2D7DD2;
	public static int app_title_color = 0xFFFFFFFF;
	public static int app_back_icon;
	public static int app_search_icon;

	static {
		initInterfaceWithNewHost(CurrentHost);
	}

	public static void init(Context context) {
		ServerAddress = context.getString(A.Y("R.string.dalrator_server_address"));
		defaultFallbackResource = A.Y("R.drawable.default_fallback");
		app_back_icon = A.Y("R.drawable.back_icon");
		app_search_icon = A.Y("R.drawable.search_icon_gray");
		initInterfaceWithNewHost(ServerAddress);
	}

	public static void initInterfaceWithNewHost(String host) {
		CurrentHost = host;
		serverUrl_isupdate = host + "/zapp/isupdate";
		GetGuodutu_URL = host + "/zapp/guodutu?id=";
		CR_Switch_App_With_Location = host + "/zapp/switch";
		CR_Update_Html_Style_Url = host + "/zapp/htmlstyle";
		CR_Error_Info = host + "/zapp/errlog";
		CR_UserInfo_URL = host + "/zapp/userinfo";
		CR_Get_YOUhuiquan_URL = host + "/zapp/coupon/get";
		CR_bid_products = host + "/zapp/bid/products";
		CR_Register_Device = host + "/zapp/register";
		AnotherLink = host + "/zapp/link";
		CR_Search_URL = host + "/zapp/search";
		CR_Collections_URL = host + "/zapp/collections";
		CR_get_All_product = host + "/zapp/products/all";
		CR_products_from_Release = host + "/zapp/products/released";
		CR_products_nearby = host + "/zapp/products/nearby";
		CR_Login_With_SmsOrPsd = host + "/zapp/login";
		CR_Get_Sms_Code = host + "/zapp/smscode";
		CR_UserInfo_ALL_URL = host + "/zapp/userinfo/all";
		CR_Audit = host + "/zapp/audit";
		CR_Get_Coupons_URL = host + "/zapp/coupon/list";
		CR_sponsorship_who = host + "/zapp/sponsorship/who";
		CR_sponsorship_new = host + "/zapp/sponsorship/new";
		CR_sponsorship_tie = host + "/zapp/sponsorship/tie";
		CR_sponsorship_farm = host + "/zapp/sponsorship/farm";
		CR_New_Goods_OrderNumber_Cash = host + "/zapp/order/new/cash";
		CR_New_Goods_OrderNumber_Zhifubao = host + "/zapp/order/new/alipay";
		CR_New_Goods_OrderNumber_Weixin = host + "/zapp/order/new/weixin";
		CR_Get_New_Orders = host + "/zapp/order/list";
		CR_Get_Order_State = host + "/zapp/order/state";
		CR_Update_Order_State = host + "/zapp/order/update";
		CR_Modify_Order_cash = host + "/zapp/order/modify/cash";
		CR_Modify_Order_alipay = host + "/zapp/order/modify/alipay";
		CR_Cash_Notify = host + "/zapp/order/cashnotify";
		CR_yangche_Update_Order_state = host + "/zapp/order/shipping";
		CR_Forum_Messages = host + "/zapp/forum/messages";
		CR_Forum_Personal = host + "/zapp/forum/personal";
		CR_Forum_Post = host + "/zapp/forum/post";
		CR_Forum_Delete = host + "/zapp/forum/delete";
		CR_Forum_Star = host + "/zapp/forum/star";
		CR_Forum_Follow = host + "/zapp/forum/follow";
		CR_Forum_Followers = host + "/zapp/forum/followers";
		CR_Rate = host + "/zapp/rate";
		CR_Rate_List = host + "/zapp/rate/list";
		CR_get_All_Booths = host + "/zapp/booths/mine";
		CR_get_All_category = host + "/zapp/categories/mine";
		CR_Release_the_Booth = host + "/zapp/booths/release";
		CR_Modify_Booth_Pic = host + "/zapp/booths/picture";
		CR_Release_the_product = host + "/zapp/products/release";
		CR_buyer_bids_product = host + "/zapp/bid/list";
		CR_Confirm_product = host + "/zapp/bid/confirm";
		CR_search_driver_nearBy = host + "/zapp/users/nearby";
		CR_Release_the_Category = host + "/zapp/categories/release";
		CR_Down_payment = host + "/zapp/order/downpayment";
	}
}
