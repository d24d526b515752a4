/*
 * Lets a request object put its headers and body on an HttpPost before the post is sent.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;

public interface HttpParamsBuilderInterface {

	void processHttpParams(HttpPost httpPost, Long itemId);
}
