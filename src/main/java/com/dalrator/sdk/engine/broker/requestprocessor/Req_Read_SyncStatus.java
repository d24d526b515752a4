/*
 * Turns the sync parameters into a JSON body, either from a SyncParametersClass or from separate
 * arguments.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.engine.broker.items.SyncParametersClass;

import org.json.JSONObject;

/**
 * The body of a level sync: which level, since when, how deep and from which item on.
 */
public class Req_Read_SyncStatus extends Req_JsonBody {

	public Req_Read_SyncStatus(SyncParametersClass spc) {
		put("ayforce", spc.ayforce);
		put("deepness", spc.deepness);
		put("dumpAll", spc.dumpAll);
		put("modifyTime", spc.modifyTime);
		put("nextLevelParentId", spc.nextLevelParentId);
		// A null offsetId is sent as JSON null, so the key stays in the body with a null value.
		put("offsetId", spc.offsetId == null ? JSONObject.NULL : spc.offsetId);
		put("operation", spc.operation);
		put("useAsMacro", spc.useAsMacro);
		put("embedTapImg", spc.embedTapImg);
	}

	/**
	 * Unlike the first constructor, this one always sends dumpAll false and sends no embedTapImg.
	 * Because Integer.parseInt runs before put and outside its catch, a non-numeric deepness such
	 * as "two" throws NumberFormatException from the constructor.
	 */
	public Req_Read_SyncStatus(String deepness, String nextLevelParentId, String modifyTime, Long offsetId,
			int operation, boolean ayforce, String useAsMacro) {
		put("deepness", Integer.parseInt(deepness));
		put("dumpAll", false);
		put("modifyTime", modifyTime);
		put("nextLevelParentId", nextLevelParentId);
		put("offsetId", offsetId == null ? JSONObject.NULL : offsetId);
		put("operation", operation);
		put("ayforce", ayforce);
		put("useAsMacro", useAsMacro);
	}
}
