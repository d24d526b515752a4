/*
 * Keeps a URL and a body set by setRequestUrl, which has to be called before execute. In the
 * background it sends them as one post, with the default headers, through
 * MousekeTools.sendRequest.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * Posts a JSON object or a text (or nothing) to a URL, with the default headers.
 */
public class Task_Body_JsonEntity extends BaseTask {

	private String url;
	private Object body;

	public Task_Body_JsonEntity(Context context) {
		super(context);
	}

	public void setRequestUrl(String url, Object body) {
		this.url = url;
		this.body = body;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost post = new HttpPost(url);
		// The body is sent as its toString() in UTF-8, so a JSONObject goes as its JSON text. With
		// a null body the post carries no entity.
		if (body != null)
			post.setEntity(new StringEntity(body.toString(), "UTF-8"));
		new Req_DefaultHeader().processHttpParams(post, null);
		return MousekeTools.sendRequest(post, context);
	}
}
