/*
 * Listener that receives an untyped result object on success, or an HttpException on error.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;

public interface CallBackDataListener {
	 void callBack(Object t);

	void error(HttpException e);
}
