/*
 * Wraps one AyResponse so it can be handed to a RequestResponseListener.
 */
package com.dalrator.sdk.engine;

import com.dalrator.sdk.engine.levelhandler.AyResponse;

public class RequestResponse {

	public final AyResponse response;

	public RequestResponse(AyResponse response) {
		this.response = response;
	}
}
