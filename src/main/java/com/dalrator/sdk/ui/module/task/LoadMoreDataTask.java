/*
 * Fetches one page of sync data for a transaction in the background and stores a successful reply
 * locally. doInBackground builds a sync-status request from the transaction id, modifdatetime and
 * lastId, and posts it to the update URL. onPostExecute then saves successful content, calls
 * afterLoadMoreData on the interface whatever the outcome, and reports success or failure to the
 * response listener. The listener only sees the result if setResponseListener was called before
 * the task finished.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Read_SyncStatus;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;

import org.apache.http.client.methods.HttpPost;

public class LoadMoreDataTask extends AsyncTask<String, String, AyResponse> {
    private String type;
    private Long lastId;
    Context context;
    private Long transactionId;
    UpdateAndLoadMoreInterface updateAndLoadMoreInterface;
    private String modifdatetime;
    private Long parentId;
    private BaseTask.ResponseListener responseListener;
    AyTransaction transaction;

    public LoadMoreDataTask(String type, Long lastId,
            UpdateAndLoadMoreInterface updateAndLoadMoreInterface,
            Context context, Long transactionId, Long parentId,
            String modifdatetime) {
        this.type = type;
        this.lastId = lastId;
        this.context = context;
        this.transactionId = transactionId;
        this.modifdatetime = modifdatetime;
        this.updateAndLoadMoreInterface = updateAndLoadMoreInterface;
        this.parentId = parentId;
    }

    public void setResponseListener(BaseTask.ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    @Override
    protected AyResponse doInBackground(String... params) {
        HttpPost post = new HttpPost(DalratorConfSetting.serverUrl_isupdate);
        Req_Read_SyncStatus request = new Req_Read_SyncStatus("0",
                transactionId + "", modifdatetime, lastId, 3, false, "0");
        // transactionId is sent twice: as text inside the request arguments and again as the
        // argument to processHttpParams.
        request.processHttpParams(post, transactionId);
        return MousekeTools.sendRequest(post, context);
    }

    @Override
    protected void onPostExecute(AyResponse ayResponse) {
        super.onPostExecute(ayResponse);
        // Runs on the UI thread; only content from a successful request is handed to
        // saveDateToDB.
        String content = ayResponse.getContent();
        // The transaction is rebuilt from the constructor's ids on each completion, so
        // saveDateToDB always writes under transactionId and parentId.
        transaction = new AyTransaction(transactionId, parentId);
        // True goes in the fourth argument of saveDateToDB, the slot SaveDataToDbTask fills from
        // its deleteUnUseless flag; UpdateNewDataTask passes false there.
        if (ayResponse.getResultCode() == 0)
            MousekeTools.saveDateToDB(transaction, content, type, true);
        // Runs for failed requests too, and before the listener, so the interface is told the load
        // ended whatever the result code was.
        updateAndLoadMoreInterface.afterLoadMoreData();
        if (responseListener != null) {
            if (ayResponse.getResultCode() == 0)
                responseListener.onSuccess(content);
            else
                responseListener.onFailed(content);
        }
    }

}
