/*
 * Builds a JSON body that holds only the couponId.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

public class Req_Get_youhuiquan extends Req_JsonBody {

	public Req_Get_youhuiquan(String couponId) {
		put("couponId", couponId);
	}
}
