/*
 * Single callback that syncData posts to the main thread when a sync ends.
 */
package com.dalrator.sdk.engine;

public interface SyncDataListener {

	void syncComplete();
}
