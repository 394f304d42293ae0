/*
 * A request envelope with six string fields that are written only through setters and never read
 * in Java code. Gson reaches the private fields by reflection when the envelope is serialized, so
 * no getters are needed.
 */
package com.lidroid.xutils.model;

/**
 * 请求信封：JsonHelper.PostStr 填好后用 Gson 序列化，字段名即 JSON 键。
 * 未设置的字段为 null，Gson 默认不输出。
 */
public class PostModel {

	private String action;

	private String appKey;

	private String jsonEntity;

	private String control;

	private String session;

	private String deviceId;

	public void setAction(String action) {
		this.action = action;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setJsonEntity(String jsonEntity) {
		this.jsonEntity = jsonEntity;
	}

	public void setControl(String control) {
		this.control = control;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
