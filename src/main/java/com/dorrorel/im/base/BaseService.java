/*
 * Base for service classes that builds an XUtilsDao from the Context given to its constructor.
 */
package com.dorrorel.im.base;

import android.content.Context;

import com.lidroid.xutils.XUtilsDao;

public class BaseService {
    public Context context;
    public XUtilsDao xdao;

    public BaseService(Context context) {
        this.xdao = new XUtilsDao(context);
    }
}
