package com.dalrator.sdk.ui.module.wuliushijie.release;

/**
 * A route to search: start and end place, and the date when one is set (null otherwise).
 */
public class WLSJ_SearchAddress {

	public String startAddress;
	public String endAddress;
	public String time;
}
