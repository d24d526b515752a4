/*
 * Requests sync data for one transaction starting at maxId and stores a successful reply locally.
 * doInBackground fills a SyncParametersClass with the transaction id as next-level parent and
 * maxId as offset, wraps it in a sync-status request, and posts it to the update URL. On the UI
 * thread, onPostExecute saves a successful reply and always calls afterUpdateData. It then reports
 * success or failure to the response listener if one was set before completion.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.items.SyncParametersClass;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Read_SyncStatus;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;

import org.apache.http.client.methods.HttpPost;

public class UpdateNewDataTask extends AsyncTask<String, String, AyResponse> {
    private String type;
    private Long maxId;
    Context context;
    private Long transactionId;
    UpdateAndLoadMoreInterface updateAndLoadMoreInterface;
    private String modifdatetime;
    private Long parentId;
    private BaseTask.ResponseListener responseListener;
    private AyTransaction transaction;

    public UpdateNewDataTask(String type, Long maxId,
            UpdateAndLoadMoreInterface updateAndLoadMoreInterface,
            Context context, Long transactionId, Long parentId,
            String modifdatetime) {
        this.type = type;
        this.maxId = maxId;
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
        // offsetId takes maxId and nextLevelParentId takes the transaction id as text. The
        // remaining fields are fixed values, including operation 1 and modifyTime "0".
        SyncParametersClass spc = new SyncParametersClass();
        spc.ayforce = false;
        spc.deepness = 0;
        spc.dumpAll = false;
        spc.modifyTime = "0";
        spc.nextLevelParentId = transactionId + "";
        spc.offsetId = maxId;
        spc.operation = 1;
        spc.useAsMacro = "0";
        Req_Read_SyncStatus request = new Req_Read_SyncStatus(spc);
        // transactionId is passed again here, besides its text form in nextLevelParentId.
        request.processHttpParams(post, transactionId);
        return MousekeTools.sendRequest(post, context);
    }

    @Override
    protected void onPostExecute(AyResponse result) {
        super.onPostExecute(result);
        // Only content from a successful request is passed to the save call.
        String content = result.getContent();
        // The transaction built from the constructor's ids decides where saveDateToDB writes.
        transaction = new AyTransaction(transactionId, parentId);
        // False goes in the fourth argument of saveDateToDB, the slot SaveDataToDbTask fills from
        // deleteUnUseless; LoadMoreDataTask passes true there.
        if (result.getResultCode() == 0)
            MousekeTools.saveDateToDB(transaction, content, type, false);
        // Called for failed requests too, and before the listener, so the interface always hears
        // that the update ended.
        updateAndLoadMoreInterface.afterUpdateData();
        if (responseListener != null) {
            if (result.getResultCode() == 0)
                responseListener.onSuccess(content);
            else
                responseListener.onFailed(content);
        }
    }
}
