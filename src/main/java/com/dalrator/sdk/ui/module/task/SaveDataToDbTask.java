/*
 * Writes an already fetched reply into the local database on a background thread, then notifies a
 * listener on the UI thread. isMarco chooses between MousekeTools.saveToDb and saveDateToDB. The
 * chosen call runs inside one transaction on SpotLiveEngine.db, so its writes are committed
 * together when endTransaction runs. The task's result is always null.
 */
package com.dalrator.sdk.ui.module.task;

import android.os.AsyncTask;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;

public class SaveDataToDbTask extends AsyncTask<String, String, AyResponse> {
	AyTransaction transaction;
	String dataResult;
	String type;
	boolean deleteUnUseless;
	SaveDataListener dataListener;
	boolean isMarco;
	
	public SaveDataToDbTask(AyTransaction transaction, String dataResult,
			String type, boolean deleteUnUseless, boolean isMarco,
			SaveDataListener dataListener) {
		this.transaction = transaction;
		this.dataResult = dataResult;
		this.type = type;
		this.deleteUnUseless = deleteUnUseless;
		this.dataListener = dataListener;
		this.isMarco = isMarco;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
        SpotLiveEngine.db.beginTransaction();
        if (isMarco) {
            MousekeTools.saveToDb(transaction, dataResult, type, deleteUnUseless);
        } else {
            MousekeTools.saveDateToDB(transaction, dataResult, type, deleteUnUseless);
        }
        SpotLiveEngine.db.setTransactionSuccessful();
        SpotLiveEngine.db.endTransaction();
		return null;
	}
	
    @Override
    protected void onPostExecute(AyResponse result) {
        super.onPostExecute(result);
        // The listener is required here: it is called without a null check once the background
        // save returns.
        dataListener.onSaveSuccess();
    }
    
    
    
    public interface SaveDataListener{
    	public void onSaveSuccess();
    }

}
