package com.lidroid.xutils.http.callback;

import java.lang.reflect.Type;

import org.apache.http.HttpException;

public abstract class DataCallBack<M> {

	private Type type1;

	public DataCallBack(Type type){
		this.type1=type;
	}

	public Type getTypeClz(){
		return this.type1;
	}

	public abstract void onSuccess(M t);

	/**
	 * Takes Apache's HttpException, not the xutils type used by CallBackDataListener.
	 */
	public abstract void onFail(HttpException httpError);
}
