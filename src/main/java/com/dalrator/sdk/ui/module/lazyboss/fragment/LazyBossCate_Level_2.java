/*
 * Plain holder for two category name strings and a long id.
 */
package com.dalrator.sdk.ui.module.lazyboss.fragment;

public class LazyBossCate_Level_2 {
	public String cateLevel_1;
	public String cateLevel_2;
	public long id;
}
