/*
 * Plain public holder of one entry's name and its chosen flag.
 */
package com.dalrator.sdk.ui.module.miaomu;

/**
 * One entry under an MM_Kind; isSelect marks it chosen in a picker.
 */
public class MM_Tree {

	public String name;

	public boolean isSelect;
}
