/*
 * Models one row of a payment settings form, parsed by getPayModuleItems from the paySettingArray
 * of an app info JSON. Each row has a type (input, choose or pushVC), a required flag, a flag for
 * saving to options and an optional list of ChooseOption read by index. Static helpers map pay-way
 * codes to WeChat Pay or Alipay.
 */
package com.dalrator.sdk.pay.paymoduleitem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayModuleItem {
	public String targetField;
	public String rowType;
	public String title;
	public String alert;
	/**
	 * Defaults apply when the JSON omits a key: customField 1 means save2Options is true, required
	 * 1 means mustWrite is true, and DefaultIndex stays -1.
	 */
	public int customField = 1;

	public static final int customField_save2Options = 1;
	public static final int customField_notSave2Options = 0;
	public int DefaultIndex = -1;
	public int required = 1;
	public static final int required_yes = 1;
	public static final int required_no = 0;
	public List options;
	public static JSONObject orderSubmitJson;
	public static MiniPay miniPay;
	
//	设置字段入口
//	输入
	public static final String rowType_input = "input";
//	选择 
	public static final String rowType_choose = "choose";
//	下一步
	public static final String rowType_pushVC = "pushVC";
	
	public String className;
	
// 	支付方式枚举
	public static final String payCode_weixin_8603 = "8603";
	public static final String payCode_weixin_3 = "3";
	public static final String payCode_alipay = "1";
	
	/**
	 * Codes "3" and "8603" both count as WeChat Pay; null gives false.
	 */
	public static boolean payWay_weixin(String payWayValue){
		if ( payWayValue == null ) return false;
		return ( payWayValue.equals( payCode_weixin_3) || payWayValue.equals( payCode_weixin_8603 ) );
	}
	public static boolean payWay_alipay(String payWayValue){
		if ( payWayValue == null )return false;
		return ( payWayValue.equals( payCode_alipay));
	}
	
	/**
	 * Returns an empty list when paySettingArray is absent. A JSONException, such as a non-numeric
	 * CustomField or Required, is caught outside the loop, so the rows parsed before it are
	 * returned and the rest are dropped.
	 */
	public static List getPayModuleItems(JSONObject appInfoJson){
		List settingArray = new ArrayList();
		
		try {
			if (appInfoJson.has( "paySettingArray" ) ){
				JSONArray paySettingArray = appInfoJson.getJSONArray("paySettingArray");
				int length = paySettingArray.length();
				JSONObject tempJson;
				for (int i = 0 ; i < length ; i ++ ){
					tempJson = paySettingArray.optJSONObject( i );
					PayModuleItem payModuleItem = new PayModuleItem();
					if ( tempJson.has("TargetField")){
						payModuleItem.targetField = tempJson.getString("TargetField");
					}
					if ( tempJson.has("rowType")){
						payModuleItem.rowType = tempJson.getString("rowType");
					}
					if ( tempJson.has("title")){
						payModuleItem.title = tempJson.getString("title");
					}
					if ( tempJson.has("alert")){
						payModuleItem.alert = tempJson.getString("alert");
					}
					if ( tempJson.has("CustomField")){
						payModuleItem.customField = tempJson.getInt("CustomField");
					}
					if ( tempJson.has("DefaultIndex")){
						// Its own catch keeps an unreadable DefaultIndex at -1 without stopping
						// the row.
						try{
							payModuleItem.DefaultIndex = tempJson.getInt("DefaultIndex");
						}catch (Exception e){
						}
					}
					if ( tempJson.has("Required")){
						payModuleItem.required = tempJson.getInt("Required");
					}
					if ( tempJson.has("chooseOptions")){
						payModuleItem.options = ChooseOption.getOptions(tempJson.getString( "chooseOptions" ));
					}
					settingArray.add(payModuleItem);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return settingArray;
	}
	
	/**
	 * Returns null when there are no options or the index is out of range, since the failed get is
	 * swallowed.
	 */
	public ChooseOption getChooseOption(int index){
        ChooseOption option = null;
        if ( hasChooseItems() ){
	        try{
	        	option = (ChooseOption) options.get(index);
	        }catch (Exception e){
	        }
        }
        return option;
	}
	
	/**
	 * Null when the option list is null or empty.
	 */
	public ChooseOption getFirstChooseOption(){
	    ChooseOption option = null;
	    if ( hasChooseItems()){
	    	option = (ChooseOption) options.get(0);
	    }
		return option;
	}
	
	public boolean save2Options(){
		return customField == PayModuleItem.customField_save2Options;
	}
	
	public boolean mustWrite(){
		return required == PayModuleItem.required_yes;
	}

	public boolean hasChooseItems() {
		return options != null && options.size() > 0;
	}
	
}
