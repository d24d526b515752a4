/*
 * Builds the wallet screen: a header with total income and the withdrawable amount, a list of two
 * wallet functions, and a withdraw button that opens WuliushijieGetMoneyModule. setAndStart runs
 * the steps in a fixed order: the function list is filled before the adapter is built, the views
 * are looked up before setViewValue writes to them, and only then is the user info refreshed.
 * setViewValue shows the cached user string at once, and afterGetUserInfo shows the fresh one when
 * saveUserInfo calls back through GetUserInfoInterface. Both paths end in updateView, which also
 * stores the withdrawable amount in the static canTixinMoney.
 */
package com.dalrator.sdk.ui.module.wallet;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.config.AppColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceLookup;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.ModuleIntent;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.module.wallet.functions.WalletFunctionPaymentDetails;
import com.dalrator.sdk.ui.module.wallet.functions.WalletFunctionRecord;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.List;

public class WuliushijieWalletModule extends SpotliveModule implements
 GetUserInfoInterface{
	/**
	 * Base text size for every label, three below the shared window title size; the total figure
	 * uses three times this.
	 */
	int currentTXTSize = DalratorConfSetting.window_title_txtsize - 3;
	LinearLayout mainLayout ,walletHeadLayout;
	LinearLayout.LayoutParams headP;
	ListView walletListView;
	WalletAdapter walletAdapter;
	TextView_Login wallet_total_title ,total_tag , total_value   ,can_use_title,can_use_value ,
			balance ,balance_title ,has_cost ,has_cost_title ;
	AyButton getMoney ;
	/**
	 * Holds UserInfoFuctionMain entries; a list position is both the adapter row and the index the
	 * click handler reads.
	 */
	List userInfoFuctions;
	UserInfo currentUser;
	
	public WuliushijieWalletModule(Context context) {
		super(context);
		// The header takes 4/13 of the screen height, so a 1300 px screen gives a 400 px header;
		// initMainLayout applies these params.
		int headHeight =  SpotliveTabBarRootActivity.getScreenHeight() *4 /13;
		headP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, headHeight);
	}
	@Override
	public void setAndStart(AyTransaction transaction) {
		// Title reads "My wallet".
		setTitle("我的钱包");
		// The order matters: the adapter built in setViewValue reads userInfoFuctions, and
		// setViewValue writes to views that only initMainLayout looks up.
		initFuctions();
		initMainLayout();
		setViewValue();
		DalratorLoginAdapter.tagEditUserInfo();
		// Passes this module as the callback, so afterGetUserInfo later redraws the figures with
		// the refreshed user.
		DalratorLoginAdapter.saveUserInfo(context, this);
	}
	private void initFuctions(){
		userInfoFuctions = new ArrayList();
		WalletFunctionPaymentDetails payment = new WalletFunctionPaymentDetails(context);
		WalletFunctionRecord record = new WalletFunctionRecord(context);
		userInfoFuctions.add(payment);
		userInfoFuctions.add(record);
	}
	/**
	 * With no user, the zero placeholders written by setViewValue stay on screen.
	 */
	private void updateView() {
		if (currentUser == null)
			return;
		double balance = currentUser.getMainCredit();
		double dhas = currentUser.getMainProfit();
		
		
		// Total income is credit plus profit, e.g. 12.5 and 7.25 give 19.75; only the total goes
		// through MousekeTools.checkDouble with 2, while balance and withdrawn are shown as plain
		// double strings.
		double total = balance + dhas;
		
		total_value.setText(MousekeTools.checkDouble(total, 2) + "");

		// The withdrawable amount equals the credit and is kept in a static field, so every
		// instance shares the last value written.
		canTixinMoney = balance;
		can_use_value.setText("¥"+canTixinMoney);

		// The "this." is required because the local double balance shadows the text view field of
		// the same name.
		this.balance.setText(balance + "");
		has_cost.setText(dhas + "");
		
	}
	private void setViewValue(){
		// Parses the cached user string so figures show at once; updateView returns early if the
		// result is null.
		currentUser = UserInfo.getUserInfo(DalratorLoginAdapter.getUserInfoStr());

		// Labels read "Total income", "Withdrawable amount", "Account balance" and "Already
		// withdrawn", each with zero placeholders until updateView runs.
		wallet_total_title.setText("累计收入");
		total_tag.setText("¥");
		total_value.setText("0");
		can_use_title.setText("可提现金额");
		can_use_value.setText("¥0");
		
		wallet_total_title.setTextColor(AppColors.white);
		total_tag.setTextColor(AppColors.white);
		total_value.setTextColor(AppColors.white);
		can_use_title.setTextColor(AppColors.white);
		can_use_value.setTextColor(AppColors.white);
		
		balance.setText("0");
		balance_title.setText("账户余额");
		has_cost_title.setText("已经提现");
		has_cost.setText("0");
		// Created only after initFuctions, because getCount reads userInfoFuctions.
		walletAdapter = new WalletAdapter();
		walletListView.setAdapter(walletAdapter);
		updateView();
	}
	final private void initMainLayout(){
		// Layout and view ids are resolved by name through ResourceLookup; every lookup below
		// follows the same pattern.
		mainLayout =(LinearLayout) View.inflate(context, ResourceLookup.getResourceId("R.layout.wuliushijie_wallet"), null);
		currentLayout.addView(mainLayout, params);
		
		walletHeadLayout = (LinearLayout) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.wallet_head"));
		walletHeadLayout.setLayoutParams(headP);
		wallet_total_title = (TextView_Login) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.wallet_total_title"));
		total_tag = (TextView_Login) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.wallet_total_tag"));
		total_value = (TextView_Login) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.wallet_total_value"));
		can_use_title = (TextView_Login) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.wallet_can_use_title"));
		can_use_value = (TextView_Login) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.wallet_can_use_value"));
		balance = (TextView_Login) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.wallet_balance"));
		balance_title = (TextView_Login) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.wallet_balance_title"));
		has_cost = (TextView_Login) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.wallet_has_cost"));
		has_cost_title = (TextView_Login) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.wallet_has_cost_title"));
	
		wallet_total_title.setTextSize(currentTXTSize);
		total_tag.setTextSize(currentTXTSize);
		total_value.setTextSize(currentTXTSize*3);
		can_use_title.setTextSize(currentTXTSize);
		can_use_value.setTextSize(currentTXTSize);
		balance.setTextSize(currentTXTSize);
		balance_title.setTextSize(currentTXTSize);
		has_cost.setTextSize(currentTXTSize);
		has_cost_title.setTextSize(currentTXTSize);
		
		walletListView = (ListView) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.wallet_functions"));
		walletListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Checks the list and the entry but not the index; positions come from the same
				// list the adapter counts, so they map one to one.
				if(userInfoFuctions!=null&& userInfoFuctions.get(position) != null)
				((UserInfoFuctionMain)
				userInfoFuctions.get(position)).fuctionAction(); 
			}
		});
		getMoney = (AyButton) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.wallet_getmoney"));
		// One app key gets the red colour scheme, all others the orange one
		if(SpotLiveEngine.SecretKey.equals("APP_SECRET_KEY_PLACEHOLDER")){
			walletHeadLayout.setBackgroundColor(AppColors.red);
			getMoney.setBackGroundResource(ResourceLookup.getResourceId("R.drawable.bg_aybutton_red_wuliushijie"), ResourceLookup.getResourceId("R.drawable.bg_aybutton_white_wuliushijie"),
						Color.BLACK, AppColors.white);	
			
			// The balance and withdrawn figures take the same accent colour as the header.
			balance.setTextColor(AppColors.red);
			has_cost.setTextColor(AppColors.red);
		}else{
			walletHeadLayout.setBackgroundColor(AppColors.orange);
			getMoney.setBackGroundResource(ResourceLookup.getResourceId("R.drawable.bg_aybutton_orange_wuliushijie"), ResourceLookup.getResourceId("R.drawable.bg_aybutton_white_wuliushijie"),
						Color.BLACK, AppColors.white);
			balance.setTextColor(AppColors.orange);
			has_cost.setTextColor(AppColors.orange);
		}
				
		// Label reads "Withdraw"; a tap pushes a module intent named by the toString of
		// WuliushijieGetMoneyModule's class.
		getMoney.setText("提现");
		getMoney.setTextSize(currentTXTSize);
		getMoney.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					ModuleIntent miIn = new ModuleIntent(
							WuliushijieGetMoneyModule.class.toString());
					addModuleViewToRoot(miIn);
			}
		});
	}
	/**
	 * Static and starting at zero, so the value outlives this instance and is overwritten by each
	 * updateView call.
	 */
	public static double canTixinMoney = 0.00;
	class WalletAdapter extends BaseAdapter {
		RelativeLayout.LayoutParams rightP;
		public WalletAdapter(){
			// The arrow icon is a square one tenth of the screen width, centred vertically at the
			// right edge; a 1080 px screen gives 108 px.
			int width = SpotliveTabBarRootActivity.getScreenWidth()/10 ;
			rightP = new RelativeLayout.LayoutParams(width, width);
			rightP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			rightP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT ,RelativeLayout.TRUE);
		}
		@Override
		public int getCount() {
			return userInfoFuctions.size();
		}

		@Override
		public Object getItem(int position) {
			return userInfoFuctions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleItemModuleViewHolder holder ;
			// Inflates and styles a row only when no recycled view is given; the holder kept as
			// the tag spares the lookups on reuse.
			if(convertView == null){
				holder = new SingleItemModuleViewHolder();
				convertView = View.inflate(context, ResourceLookup.getResourceId("R.layout.userinfo_weidao_list_item"), null);
				holder.txt_title = (TextView) convertView.findViewById(ResourceLookup.getResourceId("R.id.userinfo_weidao_list_item_name"));
				holder.spotliveImageView = (SpotliveImageView) convertView.findViewById(ResourceLookup.getResourceId("R.id.userinfo_weidao_list_item_img"));
				holder.txt_subTitle = (TextView) convertView.findViewById(ResourceLookup.getResourceId("R.id.userinfo_weidao_list_item_value"));
				holder.spotliveImageView.setImageResource(ResourceLookup.getResourceId("R.drawable.vanilla_right"));
				holder.spotliveImageView.setLayoutParams(rightP);
				convertView.setBackgroundResource(ResourceLookup.getResourceId("R.drawable.listview_bg_item"));
				
				holder.txt_title.setTextSize(currentTXTSize);
				holder.txt_subTitle.setTextSize(currentTXTSize-1);
				holder.txt_title.setTextColor(AppColors.textColor);
				holder.txt_subTitle.setTextColor(AppColors.textColor);
				// The item layout's own separator line is hidden.
				convertView.findViewById(ResourceLookup.getResourceId("R.id.userinfo_weidao_list_item_line")).setVisibility(View.GONE);
				convertView.setTag(holder);
			}else{
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			UserInfoFuctionMain remLinMain = (UserInfoFuctionMain) userInfoFuctions.get(position);
			holder.txt_title.setText(remLinMain.fuctionName);
			String subValue = remLinMain.getValue();
			// The subtitle shows only for non-null, non-empty text and is otherwise GONE, so
			// recycled rows are reset either way.
			if(subValue!=null&&!subValue.equals("")){
				holder.txt_subTitle.setVisibility(View.VISIBLE);
				holder.txt_subTitle.setText(subValue);
			}else{
				holder.txt_subTitle.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}
	@Override
	public void afterGetUserInfo(String userInfoStr) {
		// Called after saveUserInfo from setAndStart; swaps in the fresh user and redraws the
		// figures.
		currentUser = UserInfo.getUserInfo(userInfoStr);
		updateView();
	}
}
