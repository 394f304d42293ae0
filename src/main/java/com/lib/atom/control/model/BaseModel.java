package com.lib.atom.control.model;

import java.io.Serializable;

/**
 * 模型基类。只提供 Serializable，不声明任何字段：Gson 遇到父类与子类同名字段会抛异常，
 * ViewModelTool 也只按子类自己声明的字段绑定。
 */
@SuppressWarnings("serial")
public class BaseModel implements Serializable {

}
