package com.dorrorel.im.view;

/**
 * Callback interfaces: Action types return nothing, Func types return a value. The E variants let
 * checked exceptions propagate to the caller.
 */
public class Method {

    /**
     * 不带参数，无返回值的方法的代理.
     */
    public static interface Action {
        void invoke();
    }

    /**
     * 不带参数，无返回值，可抛异常的方法的代理.
     */
    public static interface ActionE {
        void invoke() throws Exception;
    }


    /**
     * 带1个参数，无返回值的方法.
     *
     * @param <T1> 参数1类型
     */
    public static interface Action1<T1> {
        void invoke(T1 v1);
    }


    /**
     * 带1个参数，无返回值的方法,可抛异常.
     *
     * @param <T1> 参数1类型
     */
    public static interface Action1E<T1> {
        void invoke(T1 v1) throws Exception;
    }

    /**
     * 带2个参数，无返回值的方法.
     *
     * @param <T1> 参数1类型
     */
    public static interface Action2<T1, T2> {
        void invoke(T1 v1, T2 v2);
    }

    /**
     * 带3个参数，无返回值的方法.
     *
     * @param <T1> 参数1类型
     */
    public static interface Action3<T1, T2, T3> {
        void invoke(T1 v1, T2 v2, T3 v3);
    }

    /**
     * 不带参数，带返回值的方法的代理.
     *
     * @param <Tresult> 返回值的类型
     */
    public static interface Func<Tresult> {
        Tresult invoke();
    }

    /**
     * 带一个参数，带返回值的方法的代理.
     *
     * @param <Tresult> 返回值的类型
     */
    public static interface Func1<T1, Tresult> {
        Tresult invoke(T1 v1);
    }

    /**
     * 带2个参数，带返回值的方法的代理.
     *
     * @param <Tresult> 返回值的类型
     */
    public static interface Func2<T1, T2, Tresult> {
        Tresult invoke(T1 v1, T2 v2);
    }
}
