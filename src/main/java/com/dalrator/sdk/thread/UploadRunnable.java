/*
 * Reuses AyRunnable's run and listener handling, but overrides send to post files and fields as
 * multipart. The default headers are applied in send, just before sending, because the
 * two-argument super constructor adds none.
 */
package com.dalrator.sdk.thread;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;

import org.apache.http.client.methods.HttpPost;

import java.util.List;
import java.util.Map;

/**
 * Uploads files (or none) with a map of text fields as a multipart post on a pool thread.
 */
public class UploadRunnable extends AyRunnable {

	private final List uploadFiles;
	private final Map postMap;

	public UploadRunnable(Context context, String url, List uploadFiles, Map postMap) {
		super(context, new HttpPost(url));
		this.uploadFiles = uploadFiles;
		this.postMap = postMap;
	}

	@Override
	protected AyResponse send(HttpPost request) {
		new Req_DefaultHeader().processHttpParams(request, null);
		return MousekeTools.sendUploadFileRequest(request, uploadFiles, postMap);
	}
}
