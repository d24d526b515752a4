package com.dalrator.sdk.engine.broker.requestprocessor;

/**
 * A request with the default headers and no body.
 */
public class Req_UserInformation extends Req_DefaultHeader {
}
