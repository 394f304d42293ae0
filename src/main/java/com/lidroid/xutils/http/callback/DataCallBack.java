/*
 * Abstract callback that holds a reflective Type for the expected result, then receives a typed M
 * on success or an HttpException on failure.
 */
package com.lidroid.xutils.http.callback;

import java.lang.reflect.Type;

import org.apache.http.HttpException;

public abstract class DataCallBack<M> {

	private Type type;

	public DataCallBack(Type type){
		this.type=type;
	}

	public Type getTypeClz(){
		return this.type;
	}

	public abstract void onSuccess(M t);

	public abstract void onFail(HttpException httpError);
}
