/*
 * Turns the server's picture entries into MerchantsImage objects and loads them into a
 * SpotliveImageView. The parsers accept both an array of objects that carry an id and an array of
 * bare id texts. The show methods build a PostImageState through MousekeTools, naming "pimg" for
 * the whole picture or "pimgthumb" for the thumbnail. They hand it, with the URL from
 * makeMerchantsImageUrl, to the view, which uses the configured fallback resource.
 */
package com.dalrator.sdk.tools.merchants;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A stored picture of a booth or product, known by its id; the thumbnail is fetched from the
 * server's image address.
 */
public class MerchantsImage implements Serializable {

	/**
	 * The server id of the picture; it is passed both as the view's first argument and to
	 * getImagePis.
	 */
	public String id;

	static List<MerchantsImage> getMerchantsImages(JSONArray array) {
		List<MerchantsImage> list = new ArrayList<MerchantsImage>();
		// The null check sits in the loop condition, so a null array yields an empty list without
		// a separate branch.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			MerchantsImage image = new MerchantsImage();
			// An element that is not an object is read as the id itself. For example, ["42"] and
			// [{"id":"42"}] both give an image whose id is "42".
			image.id = o == null ? array.optString(i) : o.optString("id");
			list.add(image);
		}
		return list;
	}

	/**
	 * The pictures of a JSON array text; none for another text.
	 */
	public static List<MerchantsImage> getMerchantsImages(String array) {
		try {
			return getMerchantsImages(new JSONArray(array));
		} catch (Exception e) {
			return new ArrayList<MerchantsImage>();
		}
	}

	public void showPimgthumb(SpotliveImageView view) {
		showPimgthumb(id, view);
	}

	/**
	 * The whole picture, not its thumbnail.
	 */
	public void showPimg(SpotliveImageView view) {
		PostImageState pis = MousekeTools.getImagePis(id, "0", DalratorConfSetting.backGroundImageSize, "pimg", "0");
		// The whole picture passes this image to makeMerchantsImageUrl, while the thumbnail path
		// passes null.
		view.setImageUrl(id, MousekeTools.makeMerchantsImageUrl(this, pis), pis, null, DalratorConfSetting.defaultFallbackResource);
	}

	public static void showPimgthumb(MerchantsImage image, SpotliveImageView view) {
		// A null image is passed on as a null id.
		showPimgthumb(image == null ? null : image.id, view);
	}

	/**
	 * An empty id shows the fallback picture.
	 */
	public static void showPimgthumb(String id, SpotliveImageView view) {
		PostImageState pis = MousekeTools.getImagePis(id, "0", DalratorConfSetting.backGroundImageSize, "pimgthumb", "0");
		view.setImageUrl(id, MousekeTools.makeMerchantsImageUrl(null, pis), pis, null,
				DalratorConfSetting.defaultFallbackResource);
	}
}
