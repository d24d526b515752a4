/*
 * Callback that receives a server reply wrapped in a RequestResponse.
 */
package com.dalrator.sdk.engine;

public interface RequestResponseListener {

	void whenGetResponseFromServer(RequestResponse requestResponse);
}
