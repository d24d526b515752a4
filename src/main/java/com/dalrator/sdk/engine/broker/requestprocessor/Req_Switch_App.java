/*
 * Builds a JSON body with the fromScanner flag and the current secret key.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

/**
 * Asks for another app's settings, telling the server which app this device runs now.
 */
public class Req_Switch_App extends Req_JsonBody {

	public Req_Switch_App(boolean fromScanner, String currentSecretKey) {
		put("fromScanner", fromScanner);
		put("currentSecretKey", currentSecretKey);
	}
}
