package com.dorrorel.im.model;

/**
 * 外层结果，result 是再交给 ResultSubModel 解析的 JSON 字符串。
 */
public class ResultModel {

    public String result;

    public ResultModel() {
    }
}
