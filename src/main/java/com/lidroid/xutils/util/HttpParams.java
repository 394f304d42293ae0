/*
 * A process-wide holder for HTTP request settings, reached through get(). The holder class builds
 * the single instance on the first call. Callers fill it through setters, and JsonHelper reads the
 * app key, the session flag and the Android ID from it when it builds request bodies. Every field
 * is a plain value with no defaults, so strings stay null and flags stay false until set. The
 * timeout is kept as a String.
 */
package com.lidroid.xutils.util;

import android.content.Context;

/**HttpRequest 参数保存于单例当中
 *
 */
public class HttpParams {
	private Context appContext;
	private String serviceUrl;
	private String timeOut;
	private String uuid;
	private String userId;
	private String validMethod;//验证方法
	private String validAction;//验证动作
	private String Android_ID;
	private String AppKey;
	private boolean isValidSession;
	private boolean isSession;
	private boolean isEncryption;
	/**
	 * Only the base URL is stored here; the context argument is not kept, so setAppContext must be
	 * called separately.
	 */
	public void initHttp(Context context,String BaseUrl){
		setServiceUrl(BaseUrl);

	}

	/**
	 * Private so that the holder's static instance is the only one.
	 */
	private HttpParams() {
	}
	
	/**
	 * The nested holder class is initialised when this is first called, so the instance is created
	 * lazily, and the JVM's class initialisation makes sure it is created only once.
	 */
	public static HttpParams get() {
		return HttpParamsHolder.httpParams;
	}
	
	public Context getAppContext() {
		return appContext;
	}
	public void setAppContext(Context appContext) {
		this.appContext = appContext;
	}
	public String getServiceUrl() {
		return serviceUrl;
	}
	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}
	public String getTimeOut() {
		return timeOut;
	}
	public void setTimeOut(String timeOut) {
		this.timeOut = timeOut;
	}
	public boolean isValidSession() {
		return isValidSession;
	}
	public void setValidSession(boolean isValidSession) {
		this.isValidSession = isValidSession;
	}
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getValidMethod() {
		return validMethod;
	}

	public void setValidMethod(String validMethod) {
		this.validMethod = validMethod;
	}

	public String getValidAction() {
		return validAction;
	}

	public void setValidAction(String validAction) {
		this.validAction = validAction;
	}

	/**
	 * When true, JsonHelper's four-argument PostStr adds the session value and this Android ID as
	 * the device id.
	 */
	public boolean isSession() {
		return isSession;
	}

	public void setSession(boolean isSession) {
		this.isSession = isSession;
	}

	public boolean isEncryption() {
		return isEncryption;
	}

	public void setEncryption(boolean isEncryption) {
		this.isEncryption = isEncryption;
	}

	public String getAndroid_ID() {
		return Android_ID;
	}

	public void setAndroid_ID(String android_ID) {
		Android_ID = android_ID;
	}

	public String getAppKey() {
		return AppKey;
	}

	public void setAppKey(String appKey) {
		AppKey = appKey;
	}

	/**静态单例holder
	 *
	 */
	static class HttpParamsHolder{
		static HttpParams httpParams = new HttpParams();
	}
}
