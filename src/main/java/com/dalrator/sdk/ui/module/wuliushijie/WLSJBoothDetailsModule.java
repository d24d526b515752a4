/*
 * Shows the details of the merchant held in the static currentMerchants: an image slider, label
 * line, name, description, a verification icon and a phone row. setAndStart builds the views and
 * then asks an UpdateUiHander to run updateUiView, which fills the text. updateUiView takes the
 * usable phone numbers of the merchant's first address into allPhone. Tapping the phone row opens
 * a call dialog for a single number or an ActionSheet listing several, and the chosen button index
 * is used to look up allPhone.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

public class WLSJBoothDetailsModule extends SpotliveModule implements
		ActionSheet.ActionSheetListener {
	/**
	 * Static, so it is shared by every instance. It must be set before setAndStart; if it is null,
	 * the slider gets no images and updateUiView leaves every field unfilled.
	 */
	public static Merchants currentMerchants;
	private LinearLayout slideLayout;
	private ScrollView mainLayout;
	private TextView name;
	private TextView shortDesc;
	private SpotliveImageView v_icon;
	private TextView desc;
	private LinearLayout phoneLayout;
	private TextView phoneText;
	private TextView callCountText;
	private TextView productsTitle;
	private UpdateUiHander updateUiHander;

	public WLSJBoothDetailsModule(Context context) {
		super(context);
	}

	/**
	 * Null until initAllPhone receives a non-empty list. Its order is also the ActionSheet button
	 * order, which is why a button index can look up a number here.
	 */
	String[] allPhone;

	/**
	 * Copies the list into a new array, for example [main, other] gives length 2. An empty list
	 * returns early and leaves any earlier array in place.
	 */
	private void initAllPhone(List allPs) {
		int pSize = allPs.size();
		if (pSize == 0)
			return;
		allPhone = new String[pSize];
		for (int i = 0; i < pSize; i++) {
			allPhone[i] = (String) allPs.get(i);
		}
	}

	private void initMainLayout() {
		mainLayout = (ScrollView) View.inflate(context,
				A.Y("R.layout.merchant_details_layout"), null);
		// currentLayout and params are inherited from SpotliveModule.
		currentLayout.addView(mainLayout, params);
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		showSlide(true);
		slideLayout = (LinearLayout) findViewById(mainLayout,
				A.Y("R.id.merchant_details_slide"));
		LinearLayout.LayoutParams slideParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		slideLayout.addView(slideViewModule, slideParams);
		name = (TextView) findViewById(mainLayout,
				A.Y("R.id.merchant_details_name"));
		shortDesc = (TextView) findViewById(mainLayout,
				A.Y("R.id.merchant_details_short_desc"));
		v_icon = (SpotliveImageView) findViewById(mainLayout,
				A.Y("R.id.merchant_details_v_icon"));
		desc = (TextView) findViewById(mainLayout,
				A.Y("R.id.merchant_details_desc"));

		// The badge is one eighth of the screen width wide and 5/12 of that high. On a 720-pixel
		// screen that gives 90 by 37, because the integer division truncates 450/12.
		int iconW = SpotliveTabBarRootActivity.getScreenWidth() / 8;
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				iconW, iconW * 5 / 12);
		v_icon.setLayoutParams(iconParams);

		if (currentMerchants != null) {
			slideViewModule.setMerchantsImages(currentMerchants.getImages());
			slideViewModule.setAndStart(null, context);
		}

		phoneLayout = (LinearLayout) findViewById(mainLayout,
				A.Y("R.id.merchant_details_phones_layout"));
		phoneLayout.setBackgroundColor(Palette.phoneRowBackground());
		phoneText = (TextView) findViewById(mainLayout,
				A.Y("R.id.merchant_details_phone"));
		callCountText = (TextView) findViewById(mainLayout,
				A.Y("R.id.merchant_details_call_count"));

		productsTitle = (TextView) findViewById(mainLayout,
				A.Y("R.id.merchant_details_products_title"));

		productsTitle.setTextSize(currentTxtSize);
		name.setTextSize(currentTxtSize);

		shortDesc.setTextSize(currentTxtSize);
		desc.setTextSize(currentTxtSize - 2);
		phoneText.setTextSize(currentTxtSize);
		callCountText.setTextSize(currentTxtSize);

		shortDesc.setTextColor(Palette.mainText);
		desc.setTextColor(Palette.mainText);
		productsTitle.setTextColor(Palette.mainText);
		name.setTextColor(Palette.boothName);
		phoneText.setTextColor(Palette.white);
		callCountText.setTextColor(Palette.white);

		// The phone icon's edge is a fifteenth of the screen width passed through
		// MousekeTools.getRightSize. setBounds is required because setCompoundDrawables draws
		// using the drawable's existing bounds.
		int wh = (int) MousekeTools.getRightSize(SpotliveTabBarRootActivity
				.getScreenWidth() / 15, 0f, 0f);
		Drawable drawable = getResources().getDrawable(
				A.Y("R.drawable.contacts_phone_img"));
		drawable.setBounds(0, 0, wh, wh);
		phoneText.setCompoundDrawables(drawable, null, null, null);

		// Hidden until updateUiView finds a usable main phone number.
		phoneLayout.setVisibility(View.GONE);
		phoneText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Two or more numbers bring up the ActionSheet, exactly one goes straight to the
				// call dialog, and a null array does nothing.
				if (allPhone != null && allPhone.length > 1)
					showActionSheet();
				else if (allPhone != null && allPhone.length == 1) {
					AyDialog.showCallPhoneDialog(context, allPhone[0]);
				}
			}
		});

	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// index is the position among the titles given by setOtherButtonTitles(allPhone), so it
		// addresses the same array.
		AyDialog.showCallPhoneDialog(context, allPhone[index]);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// The views must exist before the handler's callback runs, because updateUiView writes to
		// them.
		initMainLayout();
		updateUiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {
			public void onUpdateUi() {
				updateUiView();
			}
		});
		// The fields are filled when the handler's listener fires, not by calling updateUiView
		// directly here.
		sendUpdateUiMsg();
	}

	private void sendUpdateUiMsg() {
		updateUiHander.sendUpdateUiMsg();
	}

	final void showActionSheet() {
		if (allPhone != null)
			ActionSheet
					.createBuilder(context,
							((FragmentActivity) context)
									.getSupportFragmentManager())
					.setCancelButtonTitle("Cancel")
					.setOtherButtonTitles(allPhone)
					.setCancelableOnTouchOutside(true).setListener(this)
					.show();
	}

	final void updateUiView() {
		if (currentMerchants != null) {
			name.setText("专线: " + currentMerchants.getLable());
			shortDesc.setText(currentMerchants.getName());
			desc.setText(currentMerchants.getDescription());
			if (currentMerchants.hasV()) {
				v_icon.setVisibility(View.VISIBLE);
				v_icon.setImageResource(A.Y("R.drawable.v_wuliushijie"));
			} else {
				v_icon.setVisibility(View.GONE);
			}

			List addresses = currentMerchants.getAddressesList();
			// Only the first address is used. With no addresses, the phone row stays hidden and
			// allPhone is left as it was.
			if (addresses.size() > 0) {
				MerchantsAddress address = (MerchantsAddress) addresses.get(0);

				List allPs = new ArrayList();
				String telephone = address.contactTelephone;
				// A number counts only if it is non-null, non-empty and not the literal text
				// "null". Only the main number makes the row visible; the other number is just
				// added to the list.
				if (telephone != null && !"".equals(telephone)
						&& !"null".equals(telephone)) {
					phoneLayout.setVisibility(View.VISIBLE);
					phoneText.setText("电话 : " + telephone);
					allPs.add(telephone);
					callCountText.setText(address.getContactName());
				}
				String otherTel = address.otherTelephone;
				if (otherTel != null && !"".equals(otherTel)
						&& !"null".equals(otherTel)) {
					allPs.add(otherTel);
				}
				initAllPhone(allPs);
			}
			// Scrolls back to the top after the content changes.
			mainLayout.fullScroll(View.FOCUS_UP);
		}
	}
}
