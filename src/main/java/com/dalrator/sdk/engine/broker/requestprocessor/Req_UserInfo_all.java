package com.dalrator.sdk.engine.broker.requestprocessor;

/**
 * Asks for the items the logged-in user follows: the default headers and the session alone.
 */
public class Req_UserInfo_all extends Req_DefaultHeader {
}
