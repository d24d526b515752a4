/*
 * Copies the shared headers from DalratorLoginAdapter.getWebViewHeaders onto each post, and every
 * request class below extends it.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;

import org.apache.http.client.methods.HttpPost;

import java.util.Map;

/**
 * Puts the headers every request carries (app key, secret, language, device) on a request.
 */
public class Req_DefaultHeader implements HttpParamsBuilderInterface {

	@Override
	public void processHttpParams(HttpPost httpPost, Long itemId) {
		Map<String, String> headers = DalratorLoginAdapter.getWebViewHeaders();
		for (Map.Entry<String, String> header : headers.entrySet()) {
			// An entry with a null value is skipped, so no header is set with a null value.
			if (header.getValue() != null)
				httpPost.setHeader(header.getKey(), header.getValue());
		}
	}
}
