package com.dalrator.sdk.pay;

/**
 * A receiving address the shopper saved; one of them is the default.
 */
public class AddressInfo {

	/**
	 * Plain mutable fields with no checks. EditOrderAddressModule fills them.
	 */
	public String username;
	public String phone;
	public String address;
	public String buyerIDNumber;
	public boolean defaultAddress;
}
