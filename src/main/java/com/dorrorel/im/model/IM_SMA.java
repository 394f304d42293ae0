/*
 * Read-only Gson model of a saved type-test record; it has no setters, so only deserialization
 * fills it.
 */
package com.dorrorel.im.model;

/**
 * 服务器保存的类型测试记录（GetSMA），Gson 键 MBTI、Sex、Age。
 */
public class IM_SMA {

    private String MBTI;//四个字母的类型代码
    private String Sex;
    private String Age;

    public String getMBTI() {
        return MBTI;
    }

    public String getSex() {
        return Sex;
    }

    public String getAge() {
        return Age;
    }
}
