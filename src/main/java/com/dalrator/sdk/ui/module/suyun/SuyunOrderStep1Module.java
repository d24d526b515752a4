package com.dalrator.sdk.ui.module.suyun;

/**
 * The first step of a carriage order; the logistics lists take the side of its row icons from it.
 */
public class SuyunOrderStep1Module {

	/**
	 * The side of a row's icon, in pixels.
	 */
	public static int drawableSize = 40;
}
