/*
 * Declares a single callback, loginSuccess, for code that has to act once a login succeeds.
 */
package com.dalrator.sdk.ui.module.protocole;

public interface LoginInterface {

	void loginSuccess();
}
