/*
 * Parses the postage-rule JSON held in the static postageRules string into a PostRules instance.
 * The rule-type string is mapped to an int constant, and the amounts for the bedrock_free and
 * maximum_free rules are read from a nested detail object. A field that is absent from the JSON
 * keeps its default, which is -1 for every amount and "free"/type_free for the type.
 */
package com.dalrator.sdk.pay;

import com.dalrator.sdk.engine.MousekeTools;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRules {

    /**
     * Int codes exposed through getType_Int. They correspond one to one with the tag strings
     * below, which are the values expected in postageRuleType.
     */
    public static final int type_free = 1;
    public static final int type_total = 2;
    public static final int type_bedrock_free = 3;
    public static final int type_maximum_free = 4;

    private static final String type_free_tag = "free";
    private static final String type_total_tag = "total";
    private static final String type_bedrock_free_tag = "bedrock_free";
    private static final String type_maximum_free_tag = "maximum_free";

    private String postageRuleType = type_free_tag;
    private int criticalAmount_bedrock_free = -1;
    private int criticalAmount_maximum_free = -1;
    /**
     * -1 here and in the two criticalAmount fields marks a value the JSON did not supply.
     */
    private int bedrock = -1;

    /**
     * Kept in step with postageRuleType by setPostageRuleType. Calling setType_Int directly can
     * make the two disagree.
     */
    private int type_Int = type_free;

    /**
     * Static input for initPostRules, shared by every caller. It must be assigned before
     * initPostRules is called.
     */
    public static String postageRules;

    public static PostRules initPostRules() {
        // Returns null when no rule string is set or when MousekeTools.isJsonString rejects it.
        // Any later JSONException is only logged, and a partly filled PostRules is returned.
        if (postageRules == null || !MousekeTools.isJsonString(postageRules))
            return null;
        PostRules postRules = new PostRules();
        try {
            JSONObject jsonObject = new JSONObject(postageRules);
            if (jsonObject.has("postageRuleType")) {
                // Goes through the setter so that type_Int is derived from the string.
                postRules.setPostageRuleType(jsonObject.getString("postageRuleType"));
            }
            if (jsonObject.has("postageRuleDetail")) {
                jsonObject = jsonObject.getJSONObject("postageRuleDetail");

                if (jsonObject.has(type_bedrock_free_tag)) {
                    JSONObject bedrock_freeObject = jsonObject.getJSONObject(type_bedrock_free_tag);
                    if (bedrock_freeObject.has("bedrock")) {
                        postRules.setBedrock(bedrock_freeObject.getInt("bedrock"));
                    }
                    if (bedrock_freeObject.has("criticalAmount")) {
                        postRules.setCriticalAmount_bedrock_free(bedrock_freeObject.getInt("criticalAmount"));
                    }
                }
                // The maximum_free section supplies only criticalAmount. bedrock is read solely
                // from the bedrock_free section.
                if (jsonObject.has(type_maximum_free_tag)) {
                    JSONObject bedrock_freeObject = jsonObject.getJSONObject(type_maximum_free_tag);
                    if (bedrock_freeObject.has("criticalAmount")) {
                        postRules.setCriticalAmount_maximum_free(bedrock_freeObject.getInt("criticalAmount"));
                    }
                }

            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
        return postRules;
    }

    public int getBedrock() {
        return bedrock;
    }

    public int getCriticalAmount_bedrock_free() {
        return criticalAmount_bedrock_free;
    }

    public int getCriticalAmount_maximum_free() {
        return criticalAmount_maximum_free;
    }

    public String getPostageRuleType() {
        return postageRuleType;
    }

    public int getType_Int() {
        return type_Int;
    }

    public void setBedrock(int bedrock) {
        this.bedrock = bedrock;
    }

    public void setCriticalAmount_bedrock_free(int criticalAmount_bedrock_free) {
        this.criticalAmount_bedrock_free = criticalAmount_bedrock_free;
    }

    public void setCriticalAmount_maximum_free(int criticalAmount_maximum_free) {
        this.criticalAmount_maximum_free = criticalAmount_maximum_free;
    }

    /**
     * Maps the type tag to its int code. Both an empty string and an unrecognized tag fall back to
     * type_free: "total" gives 2, while "weekly" gives 1.
     */
    public void setPostageRuleType(String postageRuleType) {
        this.postageRuleType = postageRuleType;
        if (this.postageRuleType.equals("")) {
            setType_Int(type_free);
        } else if (this.postageRuleType.equals(type_free_tag)) {
            setType_Int(type_free);
        } else if (this.postageRuleType.equals(type_total_tag)) {
            setType_Int(type_total);
        } else if (this.postageRuleType.equals(type_bedrock_free_tag)) {
            setType_Int(type_bedrock_free);
        } else if (this.postageRuleType.equals(type_maximum_free_tag)) {
            setType_Int(type_maximum_free);
        } else {
            setType_Int(type_free);
        }
    }

    public void setType_Int(int type_Int) {
        this.type_Int = type_Int;
    }

}
