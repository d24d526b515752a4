/*
 * Subclasses fill the JSON body in their constructors through put, and processHttpParams later
 * sends it as a UTF-8 string entity with the default headers.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * A request with the default headers and a JSON body.
 */
public class Req_JsonBody extends Req_DefaultHeader {

	protected final JSONObject body = new JSONObject();

	/**
	 * If the JSON library throws, the error is printed and that pair is left out of the body; the
	 * constructor does not fail.
	 */
	protected void put(String key, Object value) {
		try {
			body.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long itemId) {
		// The entity comes from the body as it is at this call, so puts made after it do not reach
		// the post.
		httpPost.setEntity(new StringEntity(body.toString(), "UTF-8"));
		super.processHttpParams(httpPost, itemId);
	}
}
