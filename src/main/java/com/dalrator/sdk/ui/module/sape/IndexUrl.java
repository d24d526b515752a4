/*
 * Plain holder pairing an int index with a url string.
 */
package com.dalrator.sdk.ui.module.sape;

public class IndexUrl
{
	public int index;
	public String url;

	public IndexUrl()
	{
	}

}
