/*
 * Plain holder pairing a name string with an untyped list, childCates.
 */
package com.dalrator.sdk.ui.module.lazyboss.fragment;

import java.util.List;

public class LazyBossCate_Level_1 {
	public String name;
	public List childCates;
}
