/*
 * Drives one tenant's shop and cart screens through the UI and checks the per-booth totals and
 * postage that the cart shows. The static helpers are shared: openShop returns the shop module,
 * add and category tap cells in it, openCart moves to the screen the tap starts, and boothRow and
 * text read the cart rows. Several helpers start from a view found by its text and climb parent
 * views until they reach one that holds a known id, so the climb relies on that id being inside
 * the same cell or row.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.pay.CartSpitByBoothModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import org.junit.Test;

public class CartTest extends AppTestBase {

	/** The Yuemei app's shop tab: categories on the left, their products in a grid. */
	static SpotliveModule openShop(AppTestBase test) throws Exception {
		SpotliveModule shop = LoginTest.openTab(test, "YUEMEI_SECRET_KEY", "商城");
		// A seeded product name must appear before the shop is returned, so callers can look up
		// cells right away.
		waitFor(() -> texts(shop).contains("玻尿酸面膜"));
		return shop;
	}

	/** Taps the cart sign on a product's grid cell. */
	static void add(SpotliveModule shop, String product) throws Exception {
		waitFor(() -> HomeScreensTest.find(shop, product) != null);
		View cell = HomeScreensTest.find(shop, product);
		// The product name sits deeper in the cell than the add button, so the walk goes up until
		// the enclosing view contains the button.
		while (cell.findViewById(A.Y("R.id.jdshop_image_add")) == null)
			cell = (View) cell.getParent();
		pause();
		cell.findViewById(A.Y("R.id.jdshop_image_add")).performClick();
	}

	/**
	 * Taps the category label's parent rather than the label itself.
	 */
	static void category(SpotliveModule shop, String name) {
		pause();
		((View) HomeScreensTest.find(shop, name).getParent()).performClick();
	}

	/** Taps the title's cart button and shows the screen it opens. */
	static UIViewAcitivity openCart(SpotliveModule shop) {
		pause();
		shop.findViewById(A.Y("R.id.title_cat")).performClick();
		// The cart opens as a new screen, so the tap's result is read from the activity started by
		// the shop's activity.
		return next((Activity) shop.getContext());
	}

	/** The booth row of the cart that holds the text. */
	static ViewGroup boothRow(SpotliveModule cart, String booth) throws Exception {
		waitFor(() -> HomeScreensTest.find(cart, booth) != null);
		View v = HomeScreensTest.find(cart, booth);
		// Walks up from the booth name to the row that holds the booth total, which is what the
		// text helper reads from.
		while (v.findViewById(A.Y("R.id.cart_spit_item_total")) == null)
			v = (View) v.getParent();
		return (ViewGroup) v;
	}

	static String text(View row, String id) {
		// Callers pass the bare id name, and it is prefixed with "R.id." here. If the row has no
		// such view, the cast result is null and the getText call throws NullPointerException.
		return ((android.widget.TextView) row.findViewById(A.Y("R.id." + id))).getText().toString();
	}

	@Test
	public void goodsPutInTheCartShowSplitByBoothWithTheirTotals() throws Exception {
		SpotliveModule shop = openShop(this);
		add(shop, "玻尿酸面膜");
		add(shop, "保湿精华");
		// The mask is added a second time to check that repeats raise its quantity to "2" rather
		// than adding another line.
		add(shop, "玻尿酸面膜");
		// Switching category makes the perfume reachable, and it ends up in the cart's second
		// booth row.
		category(shop, "香水");
		add(shop, "花香淡香水");

		UIViewAcitivity screen = openCart(shop);
		SpotliveModule cart = screen.getModuleLayout();
		assertTrue(cart instanceof CartSpitByBoothModule);
		assertEquals("购物车", cart.getTitle());
		ViewGroup flagship = boothRow(cart, "悦美旗舰店");
		// two masks and a serum: 2 x 99 + 268, past the 199 that ships free
		assertTrue(texts(flagship).containsAll(java.util.List.of("玻尿酸面膜", "保湿精华", "2", "¥198.00", "¥268.00")));
		assertEquals("¥466.00", text(flagship, "cart_spit_item_total"));
		// A total of 466 is above the 199 threshold, so postage shows as free instead of an
		// amount.
		assertEquals("(包邮)", text(flagship, "cart_spit_item_post"));
		ListView booths = cart.findViewById(A.Y("R.id.personal_space_listview"));
		assertEquals(2, booths.getCount());
		// Selecting position 1 brings the second booth row into view so it can be found. Selecting
		// 0 again re-attaches the first row for the stepper steps that follow.
		booths.setSelection(1);
		assertEquals("¥520.00", text(boothRow(cart, "美妆小铺"), "cart_spit_item_total"));
		booths.setSelection(0);

		// one more mask through its stepper
		View mask = HomeScreensTest.find(flagship, "玻尿酸面膜");
		// Climbs from the mask's name to the cart line that holds its quantity stepper.
		while (mask.findViewById(A.Y("R.id.shoppingcart_item_control_num")) == null)
			mask = (View) mask.getParent();
		pause();
		HomeScreensTest.find(mask.findViewById(A.Y("R.id.shoppingcart_item_control_num")), "+").performClick();
		// One more mask at 99 gives 466 + 99 = 565. The row is looked up again instead of reusing
		// the earlier reference.
		assertEquals("¥565.00", text(boothRow(cart, "悦美旗舰店"), "cart_spit_item_total"));
	}

	@Test
	public void aBoothUnderTheFreeShippingAmountPaysPostageAndDeletingEmptiesTheCart() throws Exception {
		SpotliveModule shop = openShop(this);
		add(shop, "玻尿酸面膜");
		SpotliveModule cart = openCart(shop).getModuleLayout();
		ViewGroup row = boothRow(cart, "悦美旗舰店");
		// A single mask at 99 is under the 199 threshold, so the row shows a 10.00 postage.
		assertEquals("邮费: ¥10.00", text(row, "cart_spit_item_post"));

		pause();
		// Edit mode turns the row's pay button into a delete-all button, which the next assertion
		// checks by its label.
		row.findViewById(A.Y("R.id.cart_spit_item_booth_edit")).performClick();
		assertEquals("全删", text(row, "cart_spit_item_paysoon"));
		pause();
		row.findViewById(A.Y("R.id.cart_spit_item_paysoon")).performClick();
		waitFor(() -> texts(cart).contains("购物车里还没有商品"));
		// Deleting the only booth leaves the list with no rows and shows the empty-cart message.
		assertEquals(0, ((ListView) cart.findViewById(A.Y("R.id.personal_space_listview"))).getCount());
	}
}
