/*
 * Drives the order flow end to end: log in, check out a product, add an address, then open the
 * address list from the order screen. From the list it opens the manage screen, adds a second
 * address and edits the first one's phone, waits until the list shows both, then picks the second,
 * which must close the list and show that address on the order screen.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.pay.EditOrderAddressModule;
import com.dalrator.sdk.tools.customaddress.AddressListModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class AddressListTest extends AppTestBase {

	@Test
	public void theAddressListAddsEditsAndChoosesAnAddress() throws Exception {
		ActivityController<UIViewAcitivity> pay = OrderConfirmTest.checkOut(OrderConfirmTest.loginAndShop(this), "悦美旗舰店", "玻尿酸面膜");
		OrderConfirmTest.addAddress(pay);

		// with an address saved, the order screen's address row opens the list
		pause();
		pay.get().getModuleLayout().findViewById(A.Y("R.id.shopping_check_order_edit_info")).performClick();
		pay.pause();
		// The screen the click started is taken as a controller so it can be paused and resumed.
		ActivityController<UIViewAcitivity> list = nextController(pay.get());
		SpotliveModule addresses = list.get().getModuleLayout();
		assertTrue(addresses instanceof AddressListModule);
		assertTrue(texts(addresses).containsAll(List.of("小美", "杭州市西湖区文三路1号")));

		// its title button manages them: one added, the first one's phone changed
		pause();
		addresses.findViewById(A.Y("R.id.title_right")).performClick();
		list.pause();
		SpotliveModule manage = next(list.get()).getModuleLayout();
		assertTrue(manage instanceof EditOrderAddressModule);
		OrderConfirmTest.fill(manage, "小丽", "13800000002", "杭州市滨江区江南大道2号");
		ListView saved = manage.findViewById(A.Y("R.id.edit_address_list"));
		waitFor(() -> saved.getCount() == 2);
		pause();
		// Clicking the first saved row opens it for editing, and the next fill changes its phone.
		saved.performItemClick(saved.getChildAt(0), 0, 0);
		OrderConfirmTest.fill(manage, "小美", "13900000009", "杭州市西湖区文三路1号");
		// Resuming the list makes it show the edited and the added address.
		list.resume();
		waitFor(() -> texts(addresses).containsAll(List.of("13900000009", "小丽", "13800000002")));

		// choosing the second makes it the order's address
		ListView rows = addresses.findViewById(A.Y("R.id.edit_address_list"));
		pause();
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		// Choosing a row closes the list screen at once.
		assertTrue(list.get().isFinishing());
		pay.resume();
		assertTrue(texts(pay.get().getModuleLayout()).containsAll(List.of("收货人: 小丽", "13800000002", "收货地址: 杭州市滨江区江南大道2号")));
	}
}
