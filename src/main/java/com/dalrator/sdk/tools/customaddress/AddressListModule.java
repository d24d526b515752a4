/*
 * Shows the stored shipping addresses as a checkable list and lets a tap choose the default
 * address. setAndStart builds the layout, the adapter and a title button that opens the UI with id
 * 10034; spotliveOnResume calls check, which reloads addresss from ShoppingPeople, toggles the
 * no-data layout and rebuilds the adapter. The adapter reads two lists that share indexes:
 * addresss holds the AddressInfo objects and list holds one CheckBoxMessage per address mirroring
 * its defaultAddress flag. A tap rewrites both, saves addresss back and calls
 * ActivityReference.release.
 */
package com.dalrator.sdk.tools.customaddress;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.AddressInfo;
import com.dalrator.sdk.pay.CheckBoxMessage;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class AddressListModule extends SpotliveModule {
	LinearLayout editAddressMainLayout;
	BaseListView listView_address;
	AddressAdapter addressAdapter;
	AyButton addAddress;
	int currentPosition = 0;
	/**
	 * Loaded in the constructor so that the adapter built in setAndStart has data for its first
	 * initList.
	 */
	List addresss;
	/**
	 * One CheckBoxMessage per address at the same index, rebuilt by AddressAdapter.initList; its
	 * size must match addresss because getView and the click loop index both with one position.
	 */
	ArrayList list = new ArrayList();

	public AddressListModule(Context c) {
		super(c);
		addresss = ShoppingPeople.shoppingPeople.getAddressInfosFromSharedP();
	}

	/**
	 * Runs on each resume, so changes made on other screens appear; the checkbox list is rebuilt
	 * from the fresh defaultAddress flags before the redraw. While addressAdapter is still null,
	 * only the no-data state changes.
	 */
	private void check() {
		addresss = ShoppingPeople.shoppingPeople.getAddressInfosFromSharedP();
		if (addresss.size() == 0) {
			setNodataDesc(MousekeTools.getTextFromResId(context, "address_none"));
			this.showNodataLayout();
		} else {
			this.hideNodataLayout();
		}
		if (addressAdapter != null) {
			addressAdapter.initList();
			addressAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * Reuses the title bar's right button as the address management entry;
	 * AvoidDoubleClick.clickAble is checked before the UI with id 10034 is opened.
	 */
	private void editRightBtnToManagerAddress() {
		addAddress = (AyButton) title_layout.findViewById(A
				.Y("R.id.title_right"));
		addAddress.setVisibility(View.VISIBLE);
		addAddress.setText(MousekeTools.getTextFromResId(context, "address_manager"));
		addAddress.setTranBgBtn(context);
		addAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					MousekeTools.displayNextUi(null, null, 10034, "", null,
							SpotLiveEngine.userInfo, context);
				}
			}
		});
	}

	/**
	 * Inflates the edit-address layout and hides its add section so only the list shows, then
	 * wires the adapter and tap handling.
	 */
	private void initEditAddressMainLayout() {
		editAddressMainLayout = (LinearLayout) View.inflate(context,
				A.Y("R.layout.edit_address_dialog_layout"), null);
		currentLayout.addView(editAddressMainLayout, params);
		findViewById(editAddressMainLayout,
				A.Y("R.id.edit_address_add_layout"))
				.setVisibility(View.GONE);
		listView_address = (BaseListView) editAddressMainLayout
				.findViewById(A.Y("R.id.edit_address_list"));
		addressAdapter = new AddressAdapter();
		listView_address.setAdapter(addressAdapter);
		listView_address
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (AvoidDoubleClick.clickAble()) {
							currentPosition = position;
							int size = list.size();
							// only the clicked address becomes the default one
							for (int i = 0; i < size; i++) {
								CheckBoxMessage message = (CheckBoxMessage) list
										.get(i);
								// Indexed with the same i as list, so both lists need the same
								// length here.
								AddressInfo info = (AddressInfo) addresss.get(i);
								if (i == position) {
									message.isCheck = true;
									info.defaultAddress = true;
								} else {
									message.isCheck = false;
									info.defaultAddress = false;
								}
							}
							// Rebuilds list from the flags just set; for example, with three
							// addresses and a tap on row 1, rows 0 and 2 end unchecked and row 1
							// checked.
							addressAdapter.initList();
							addressAdapter.notifyDataSetChanged();

							// Persists the new default so later reads from ShoppingPeople return
							// it.
							ShoppingPeople.shoppingPeople
									.saveAddressList2SharedP(addresss);
							ActivityReference.release();
						}
					}
				});
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(editAddressMainLayout);
		if (null != listView_address) {
			listView_address = null;
		}
		if (addresss != null) {
			addresss.clear();
			addresss = null;
		}
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		setTitle(MousekeTools.getTextFromResId(context, "address_choose"));
		initEditAddressMainLayout();
		editRightBtnToManagerAddress();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		check();
	}

	/**
	 * Renders one row per address; the holder's txt_price field carries the buyer ID number and
	 * txt_data the phone.
	 */
	class AddressAdapter extends BaseAdapter {
		LinearLayout layout;

		public AddressAdapter() {
			initList();
		}

		@Override
		public int getCount() {
			return addresss.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SingleItemModuleViewHolder moduleViewHolder;
			// A row is inflated only when no recycled view is passed in, and its child views are
			// cached in the tag so recycled rows skip findViewById.
			if (convertView == null) {
				moduleViewHolder = new SingleItemModuleViewHolder();
				layout = (LinearLayout) View.inflate(context,
						A.Y("R.layout.edit_address_list_item"), null);
				moduleViewHolder.spotliveImageView = (SpotliveImageView) layout
						.findViewById(A.Y("R.id.edit_address_item_checkBox"));
				moduleViewHolder.txt_title = (TextView) layout
						.findViewById(A.Y("R.id.address_context_name"));
				moduleViewHolder.txt_subTitle = (TextView) layout
						.findViewById(A.Y("R.id.address_context_address"));
				moduleViewHolder.txt_price = (TextView) layout
						.findViewById(A.Y("R.id.address_context_id_number"));
				moduleViewHolder.txt_data = (TextView) layout
						.findViewById(A.Y("R.id.address_context_phone"));
				convertView = layout;
				convertView.setTag(moduleViewHolder);
			} else {
				moduleViewHolder = (SingleItemModuleViewHolder) convertView
						.getTag();
			}
			CheckBoxMessage message = (CheckBoxMessage) list.get(position);
			// Checked rows get the check_selector_before drawable, unchecked rows
			// check_selector_after.
			if (message.isCheck) {
				moduleViewHolder.spotliveImageView
						.setImageResource(A.Y("R.drawable.check_selector_before"));
			} else {
				moduleViewHolder.spotliveImageView
						.setImageResource(A.Y("R.drawable.check_selector_after"));
			}

			moduleViewHolder.txt_title
					.setText(((AddressInfo) addresss.get(position)).username);
			moduleViewHolder.txt_subTitle
					.setText(((AddressInfo) addresss.get(position)).address);
			moduleViewHolder.txt_data
					.setText(((AddressInfo) addresss.get(position)).phone);

			// the ID number is only shown for one specific app key
			if (SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER")) {
				moduleViewHolder.txt_price.setVisibility(View.VISIBLE);
				moduleViewHolder.txt_price
						.setText(((AddressInfo) addresss.get(position)).buyerIDNumber);
			} else {
				moduleViewHolder.txt_price.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Refills list with one CheckBoxMessage per address, copying defaultAddress into isCheck;
		 * flags false, true give entries unchecked, checked.
		 */
		public void initList() {
			list.clear();
			int size = addresss.size();
			for (int i = 0; i < size; i++) {
				CheckBoxMessage message = new CheckBoxMessage();
				message.isCheck = ((AddressInfo) addresss.get(i)).defaultAddress;
				list.add(message);
			}
		}
	}
}
