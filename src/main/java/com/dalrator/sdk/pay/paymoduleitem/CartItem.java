/*
 * Groups the goods of one booth by its id and name.
 */
package com.dalrator.sdk.pay.paymoduleitem;

import java.util.ArrayList;
import java.util.List;

public class CartItem {

	public String boothId;
	public String boothName;
	public List goodsList = new ArrayList();
}
