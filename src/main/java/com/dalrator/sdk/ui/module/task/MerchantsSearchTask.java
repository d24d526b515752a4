/*
 * Sends a merchant search to the search URL and routes the outcome to a SearchMerchantsListener.
 * The constructor used decides the request. Without keywords, the search is built from maxPriority
 * and type. With keywords, it is a keyword search that also carries radius and page when radius is
 * positive. onPostExecute repeats the same keyWords null test to pick the success callback, so one
 * field selects both the request and the callback.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_MerchantsSearch;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;

import org.apache.http.client.methods.HttpPost;

public class MerchantsSearchTask extends BaseTask {
	SearchMerchantsListener merchantsListener;
	/**
	 * Browse form: keyWords stays null, which selects the maxPriority request and later
	 * onSucessNoKeyWords.
	 */
	public MerchantsSearchTask(Context context,int maxPriority,String type) {
		super(context);
		this.maxPriority = maxPriority;
		this.type = type;
	}
	
	int maxPriority;
	String type;
	
    Req_MerchantsSearch req_Search;
    String keyWords;
    /**
     * Keyword form with no location limit: radius stays 0, so neither radius nor page is added to
     * the request.
     */
    public MerchantsSearchTask(Context context,String type,String keyWords) {
        super(context);
        this.type = type;
        this.keyWords = keyWords;
    }
    
    int radius;
    int page;

    /**
     * Keyword form within a radius (metres), one page at a time.
     */
    public MerchantsSearchTask(Context context, String type, String keyWords, int radius, int page) {
        this(context, type, keyWords);
        this.radius = radius;
        this.page = page;
    }

    public interface SearchMerchantsListener{
        public void onSucessHasKeyWords(String result);
        public void onSucessNoKeyWords(String result);
        public void onFailed();
    }
    
	public void setSearchMerchantsListener(
			SearchMerchantsListener merchantsListener) {
		this.merchantsListener = merchantsListener;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		HttpPost post = new HttpPost(DalratorConfSetting.CR_Search_URL);
        if (keyWords == null) {
            req_Search = new Req_MerchantsSearch(maxPriority, type);
        } else {
            req_Search = new Req_MerchantsSearch(keyWords, type, 1);
            // Radius 0, the default for the shorter constructors, skips this step. For example,
            // radius 500 with page 2 sends both values, while radius 0 sends neither.
            if (radius > 0)
                req_Search.setRadiusAndPage(radius, page);
        }
		
		
        req_Search.processHttpParams(post, null);
        return MousekeTools.sendRequest(post, context);
	}

	@Override
    protected void onPostExecute(AyResponse result) {
        super.onPostExecute(result);
        if (result.getResultCode() == 0) {
            if (merchantsListener != null) {
                String content = result.getContent();
                if (keyWords == null) {
                    merchantsListener.onSucessNoKeyWords(content);
                } else {
                    merchantsListener.onSucessHasKeyWords(content);
                }
            }
        } else {
            // A failure passes no content. With no listener set, both success and failure results
            // are dropped.
            if (merchantsListener != null) {
                merchantsListener.onFailed();
            }
        }
    }

}
