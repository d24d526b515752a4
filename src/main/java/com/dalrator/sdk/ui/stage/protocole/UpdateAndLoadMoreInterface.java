/*
 * Callbacks a list screen runs after its data is refreshed and after more of it is loaded.
 */
package com.dalrator.sdk.ui.stage.protocole;

public interface UpdateAndLoadMoreInterface {

	void afterUpdateData();

	void afterLoadMoreData();
}
