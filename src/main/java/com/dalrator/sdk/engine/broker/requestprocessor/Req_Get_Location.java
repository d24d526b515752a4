/*
 * Builds a JSON body with an order number, a user id and a transporter id.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

public class Req_Get_Location extends Req_JsonBody {

	public Req_Get_Location(String orderNumber, String userId, String transporterId) {
		put("orderNumber", orderNumber);
		put("userId", userId);
		put("transporterId", transporterId);
	}
}
