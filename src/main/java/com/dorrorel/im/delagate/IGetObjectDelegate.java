/*
 * Generic in T, so each asynchronous fetch chooses the type its success callback receives.
 */
package com.dorrorel.im.delagate;

/**
 * 异步取数据的回调：成功时给出结果，失败时给出提示文字。
 */
public interface IGetObjectDelegate<T> {

    void getObjectSuccess(T t);

    void getObjectError(String errmsg);
}
