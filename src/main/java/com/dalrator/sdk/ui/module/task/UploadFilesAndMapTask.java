/*
 * Builds a post to the stored URL, adds the default headers and, in the background, hands it with
 * the files and fields to MousekeTools.sendUploadFileRequest. Results reach callers by two routes.
 * An UploadListener gets the raw AyResponse after the base handling. A SubsidyUploadListener is
 * adapted into the base ResponseListener, which splits success from failure. Both listeners can be
 * set at once.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyResponseTool;

import org.apache.http.client.methods.HttpPost;

import java.util.List;
import java.util.Map;

/**
 * Uploads files (or none) with a map of text fields, as a multipart post; to the applications
 * address, for review, unless another address is given.
 */
public class UploadFilesAndMapTask extends BaseTask {

	public interface UploadListener {
		void afterUpdate(AyResponse ayResponse);
	}

	public interface SubsidyUploadListener {
		void onSuccess(String content);

		void onFailed();
	}

	private String url;
	private final List uploadFiles;
	private final Map postMap;
	private UploadListener uploadListener;

	public UploadFilesAndMapTask(Context context, List uploadFiles, Map postMap) {
		this(context, DalratorConfSetting.CR_Audit, uploadFiles, postMap);
	}

	public UploadFilesAndMapTask(Context context, String url, List uploadFiles, Map postMap) {
		super(context);
		this.url = url;
		this.uploadFiles = uploadFiles;
		this.postMap = postMap;
	}

	/**
	 * Takes effect only if called before execute, because doInBackground reads url when it builds
	 * the post.
	 */
	public void setCurrentUrl(String url) {
		this.url = url;
	}

	public void setUploadListener(UploadListener uploadListener) {
		this.uploadListener = uploadListener;
	}

	/**
	 * The response listener; a refusal's body goes to onSuccess, where the callers read its error code.
	 */
	public void setUploadListener(final SubsidyUploadListener uploadListener) {
		setResponseListener(new ResponseListener() {
			@Override
			public void onSuccess(String content) {
				uploadListener.onSuccess(content);
			}

			// An error code above 0 counts as a reply the caller handles. A code of 0 or below, as
			// AyResponseTool reads it, ends in onFailed and the content is dropped.
			@Override
			public void onFailed(String content) {
				// a refusal with its error code is the caller's to read
				if (AyResponseTool.getErrorCode(content) > 0)
					uploadListener.onSuccess(content);
				else
					uploadListener.onFailed();
			}
		});
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost post = new HttpPost(url);
		new Req_DefaultHeader().processHttpParams(post, null);
		return MousekeTools.sendUploadFileRequest(post, uploadFiles, postMap);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		// The UploadListener, if any, gets the raw response whatever its result code.
		super.onPostExecute(result);
		if (uploadListener != null)
			uploadListener.afterUpdate(result);
	}
}
