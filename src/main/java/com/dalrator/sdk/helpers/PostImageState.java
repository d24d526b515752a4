/*
 * An immutable value object. All four fields are final and set once by the constructor, so an
 * instance can be shared between views.
 */
package com.dalrator.sdk.helpers;

/**
 * Which image of which size and crop a view asks the server for.
 */
public class PostImageState {

	public final String id;
	public final int size;
	public final String kind;
	public final String crop;

	public PostImageState(String id, int size, String kind, String crop) {
		this.id = id;
		this.size = size;
		this.kind = kind;
		this.crop = crop;
	}
}
