/*
 * Holds the values a level sync sends to the server. Req_Read_SyncStatus copies each field into a
 * request body.
 */
package com.dalrator.sdk.engine.broker.items;

/**
 * What a level sync asks the server for.
 */
public class SyncParametersClass {

	public boolean ayforce;
	public int deepness;
	public boolean dumpAll;
	public String modifyTime;
	public String nextLevelParentId;
	public Long offsetId;
	public int operation;
	public String useAsMacro;
	public int embedTapImg;
}
