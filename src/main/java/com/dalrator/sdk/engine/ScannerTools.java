/*
 * Resolves scanned links: isShortUrl flags http links with no query, and fetchRirectedUrl reads
 * where such a link redirects without following it.
 */
package com.dalrator.sdk.engine;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Scanned addresses: short links are followed to where they lead.
 */
public class ScannerTools {

	/**
	 * A link with no query is a short link.
	 */
	public static boolean isShortUrl(String url) {
		return url != null && url.startsWith("http") && !url.contains("?");
	}

	public static String fetchRirectedUrl(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// With redirects off, the Location header of the first reply is read; getHeaderField
			// sends the request. Any error returns the link unchanged.
			connection.setInstanceFollowRedirects(false);
			String location = connection.getHeaderField("Location");
			connection.disconnect();
			return location == null ? url : location;
		} catch (Exception e) {
			return url;
		}
	}
}
