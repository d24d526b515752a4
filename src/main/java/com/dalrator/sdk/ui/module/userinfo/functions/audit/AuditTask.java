/*
 * Sends audit form data and files to the server as an Android AsyncTask, so the request runs off
 * the main thread. The caller builds the task with the file list, form map and context, may set a
 * target URL and a success listener, and then calls execute. Both setters must run before execute,
 * because doInBackground reads the URL and onPostExecute reads the listener. A progress dialog is
 * shown before the request and dismissed when the response arrives on the UI thread. There, result
 * code 0 passes the response content to the listener, and any other code shows a failure toast.
 */
package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

/**
 * 提交审核资料并上传文件
 */
public class AuditTask extends AsyncTask<String, Integer, AyResponse> {
    List uploadFiles;
    Map postMap;
    Context context;
    CustomProgressDialog dialog;
    AuditSuccessListener auditSuccessListener;
    String postUrl;

    public AuditTask(List uploadFiles, Map map, Context context) {
        this.uploadFiles = uploadFiles;
        this.postMap = map;
        this.context = context;

    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public void setListener(AuditSuccessListener auditSuccessListener) {
        this.auditSuccessListener = auditSuccessListener;
    }

    @Override
    protected AyResponse doInBackground(String... params) {
        String url;
        // Without a call to setPostUrl, the request goes to the configured default audit address.
        if (postUrl == null) {
            url = DalratorConfSetting.CR_Audit;
        } else {
            url = postUrl;
        }
        HttpPost post = new HttpPost(url);
        Req_DefaultHeader defaultHeader = new Req_DefaultHeader();
        // Applies the default header processing to the POST before the upload call sends it.
        defaultHeader.processHttpParams(post, null);

        // The upload response returned here is handed to onPostExecute on the UI thread.
        return MousekeTools.sendUploadFileRequest(post, uploadFiles, postMap);
    }

    @Override
    protected void onPostExecute(AyResponse result) {
        super.onPostExecute(result);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AyLog.d("AuditTask", "result --> " + result.getContent());
        int resultCode = result.getResultCode();
        // Only result code 0 counts as success; if no listener was set, a success does nothing
        // beyond logging.
        if (resultCode == 0) {
            if (auditSuccessListener != null) {
                auditSuccessListener.afterUpdateSuccess(result.getContent());
            }
        } else {
            Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (dialog == null) {
            dialog = new CustomProgressDialog(context, 0);
        }
        dialog.show();

    }

    public interface AuditSuccessListener {
        public void afterUpdateSuccess(String content);
    }
}
