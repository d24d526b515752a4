/*
 * setAndStart reads and clears the static mode, then builds the form and the list over the
 * addresses loaded from ShoppingPeople. Tapping a row records its index in editing and copies its
 * values into the form. save validates the fields, then either updates that entry in place or
 * appends a new one, and writes the whole list back. In mode 1 it then releases through
 * ActivityReference. Otherwise it clears the form and refreshes the list.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.List;

/**
 * Adds and edits the saved receiving addresses: a form over the list of addresses, where a tapped
 * address is loaded into the form. Opened with address_operation 1 it adds the first address and
 * goes back once it is saved.
 */
public class EditOrderAddressModule extends SpotliveModule {

	/**
	 * Set by the caller before the module opens, then read once and reset in setAndStart.
	 */
	public static int address_operation;

	private int operation;
	private List addresses;
	/**
	 * -1 means the form adds a new address. Any other value is an index into addresses.
	 */
	private int editing = -1;
	private EditText name, phone, detail;
	private AddressRows rows;

	public EditOrderAddressModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		operation = address_operation;
		// Resetting it means a later opening without setting it runs in the normal edit mode.
		address_operation = 0;
		setTitle(MousekeTools.getTextFromResId(context, "address_edit"));
		LinearLayout main = (LinearLayout) View.inflate(context, A.Y("R.layout.edit_address_dialog_layout"), null);
		currentLayout.addView(main, params);
		name = (EditText) main.findViewById(A.Y("R.id.edit_address_name"));
		phone = (EditText) main.findViewById(A.Y("R.id.edit_address_phone"));
		detail = (EditText) main.findViewById(A.Y("R.id.edit_address_detail"));
		AyButton save = (AyButton) main.findViewById(A.Y("R.id.edit_address_save"));
		save.setDefaultView(context);
		save.setText(MousekeTools.getTextFromResId(context, "address_save"));
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// save runs only when AvoidDoubleClick.clickAble() allows the click.
				if (AvoidDoubleClick.clickAble())
					save();
			}
		});
		// The same list backs the adapter, so adding to it and calling notifyDataSetChanged shows
		// the new row.
		addresses = ShoppingPeople.shoppingPeople.getAddressInfosFromSharedP();
		BaseListView list = (BaseListView) main.findViewById(A.Y("R.id.edit_address_list"));
		rows = new AddressRows();
		list.setAdapter(rows);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is used directly as the index into addresses.
				editing = position;
				AddressInfo info = (AddressInfo) addresses.get(position);
				name.setText(info.username);
				phone.setText(info.phone);
				detail.setText(info.address);
			}
		});
	}

	/**
	 * Every field must be filled; a new address is the default when it is the first one.
	 */
	final void save() {
		// Each value is trimmed first, so a field holding only spaces counts as empty.
		String n = name.getText().toString().trim(), p = phone.getText().toString().trim(), d = detail.getText().toString().trim();
		if (n.equals("") || p.equals("") || d.equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "address_incomplete"));
			return;
		}
		// When editing, the object already in the list is changed in place, so no new entry is
		// made.
		AddressInfo info = editing >= 0 ? (AddressInfo) addresses.get(editing) : new AddressInfo();
		info.username = n;
		info.phone = p;
		info.address = d;
		if (editing < 0) {
			// Only a new address can become the default here. The first one added to an empty list
			// gets true, and every later one gets false.
			info.defaultAddress = addresses.isEmpty();
			addresses.add(info);
		}
		// Writes the whole list, including in-place edits, back through ShoppingPeople.
		ShoppingPeople.shoppingPeople.saveAddressList2SharedP(addresses);
		if (operation == 1) {
			// In mode 1 the form is not cleared and the list is not refreshed after release.
			ActivityReference.release();
			return;
		}
		// Returns the form to add mode for the next save.
		editing = -1;
		name.setText("");
		phone.setText("");
		detail.setText("");
		rows.notifyDataSetChanged();
	}

	/**
	 * Renders each address from the shared addresses list, reusing convertView when one is given.
	 */
	class AddressRows extends ListAdapter {
		AddressRows() {
			super(addresses);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = View.inflate(context, A.Y("R.layout.edit_address_list_item"), null);
			// The check image shows which address is the default.
			AddressInfo info = (AddressInfo) addresses.get(position);
			((ImageView) convertView.findViewById(A.Y("R.id.edit_address_item_checkBox"))).setImageResource(
					A.Y(info.defaultAddress ? "R.drawable.check_selector_before" : "R.drawable.check_selector_after"));
			((TextView) convertView.findViewById(A.Y("R.id.address_context_name"))).setText(info.username);
			((TextView) convertView.findViewById(A.Y("R.id.address_context_address"))).setText(info.address);
			((TextView) convertView.findViewById(A.Y("R.id.address_context_phone"))).setText(info.phone);
			// The ID number row is always hidden in this list.
			convertView.findViewById(A.Y("R.id.address_context_id_number")).setVisibility(View.GONE);
			((TextView) convertView.findViewById(A.Y("R.id.address_context_name"))).setTextColor(Palette.mainText);
			return convertView;
		}
	}
}
