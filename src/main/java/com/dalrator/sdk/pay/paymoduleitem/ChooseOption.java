/*
 * Turns a JSON array string into a list of ChooseOption objects, reading the "showName" and
 * "TargetValue" keys of each element when present; absent keys leave the field null.
 */
package com.dalrator.sdk.pay.paymoduleitem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseOption {
    public String showName;
    public String targetValue;

    public static List<ChooseOption> getOptions(String json) {
	List<ChooseOption> options = new ArrayList<ChooseOption>();
	JSONArray data = null;
	try {
	    // On a JSONException the stack trace is printed and the options parsed so far are
	    // returned, so the result is never null.
	    data = new JSONArray(json);
	    int size = data.length();
	    for (int i = 0; i < size; i++) {
		JSONObject temp = data.optJSONObject(i);
		ChooseOption op = new ChooseOption();
		if (temp.has("showName")) {
		    op.showName = temp.getString("showName");
		}
		if (temp.has("TargetValue")) {
		    op.targetValue = temp.getString("TargetValue");
		}
		options.add(op);
	    }
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return options;
    }
}
