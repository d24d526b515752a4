/*
 * Holds a custom product's label, options object, description and image array, and toJson combines
 * them into one JSONObject keyed by the field names.
 */
package com.dalrator.sdk.ui.module.sape;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SapeCustomProduct {

    private String description;
    private JSONArray imageList;
    private String label;
    private JSONObject options;

    public String getDescription() {
        return description;
    }

    public JSONArray getImageList() {
        return imageList;
    }

    public String getLabel() {
        return label;
    }

    public JSONObject getOptions() {
        return options;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageList(JSONArray imageList) {
        this.imageList = imageList;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOptions(JSONObject options) {
        this.options = options;
    }

    /**
     * Null fields are left out, because org.json's put removes a key when given a null value; on a
     * JSONException the object is returned with the keys written so far.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("label", label);
            json.put("options", options);
            json.put("description", description);
            json.put("imageList", imageList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
