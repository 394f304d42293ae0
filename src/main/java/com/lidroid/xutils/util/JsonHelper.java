/*
 * Builds request bodies for the server. The caller's payload and the app key from the HttpParams
 * singleton go into a PostModel, which Gson then turns into a string. The payload is first
 * serialised on its own, so it sits in the outer JSON as an escaped string field. A Bundle payload
 * becomes a flat JSON object whose values are all strings.
 */
package com.lidroid.xutils.util;

import android.os.Bundle;

import com.google.gson.Gson;
import com.lidroid.xutils.model.PostModel;

import java.util.Set;

public class JsonHelper {

	
	private  String getParamsForJson(Object obj,String action){

		return PostStr(obj,action) ;
	}
	public static String PostStr(Object obj,String action){
		Gson gson = new Gson();
		HttpParams httpParams = HttpParams.get();
		PostModel postModel = new PostModel();
		postModel.setAction(action==null?"":action);
		postModel.setAppKey(httpParams.getAppKey());
		if(obj instanceof Bundle) {
			postModel.setJsonEntity(getEntity((Bundle) obj));
		}else{
			postModel.setJsonEntity(gson.toJson(obj));
		}

		// A null payload gives "{}". This check runs after the branch above, so it replaces the
		// "null" that Gson gives for null.
		if(obj==null){
			postModel.setJsonEntity("{}");
		}
		return  gson.toJson(postModel);
	}
	
	public static String PostStr(Object obj,String control,String action,String session){
		Gson gson = new Gson();
		PostModel postModel = new PostModel();
		HttpParams httpParams = HttpParams.get();
		postModel.setAction(action==null?"":action);
		postModel.setControl(control==null?"":control);
		postModel.setAppKey(httpParams.getAppKey());

		// Session and device id are only added when the singleton's session flag is set; otherwise
		// both stay unset in the model.
		if(httpParams.isSession()){
			postModel.setSession(session==null?"":session);
			postModel.setDeviceId(httpParams.getAndroid_ID());
		}
		if(obj instanceof Bundle) {
			postModel.setJsonEntity(getEntity((Bundle) obj));
		}else{
			postModel.setJsonEntity(gson.toJson(obj));
		}

		if(obj==null){
			postModel.setJsonEntity("{}");
		}
		return  gson.toJson(postModel);
	}

	/** 将Bundle的键值对拼成JSON对象字符串，值均作为字符串 */
	private static String getEntity(Bundle bundle){
		// Keys come in keySet order, which is not fixed, so the order of fields in the output can
		// change between runs.
		Set<String>  keys =  bundle.keySet();
		Object[] o = keys.toArray();
		int len = o.length;
		// An empty Bundle returns "{}" early, because the loop only writes braces while it handles
		// a key.
		if (len == 0) {
			return "{}";
		}
		Gson gson = new Gson();
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<o.length;i++) {
			String key = String.valueOf(o[i]);
			if (i==0)sb.append("{");
			// Every value goes through String.valueOf, so a Bundle holding a=1 and b=null gives
			// {"a":"1","b":"null"}.
			sb.append(gson.toJson(key)).append(":").append(gson.toJson(String.valueOf(bundle.get(key))));
			if(i== len-1){
				sb.append("}");
			}else{
				sb.append(",");
			}

		}
		return sb.toString();

	}

	/**判断传入的字符串是否为空，若为空则返回true
	 * @param str 字符串
	 * @return 是否为空
	 */
	public static boolean isEmpty(String str){
		// Strings of only whitespace also count as empty, for example "  " gives true.
		return str==null||str.length()==0||str.trim().equals("");
	}
	
	
}
