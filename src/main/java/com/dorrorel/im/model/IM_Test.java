/*
 * One test question with its two answer choices, read-only and filled by Gson from the question
 * list.
 */
package com.dorrorel.im.model;

/**
 * 类型测试的一道题：题目和两个选项，Gson 键 question、a1、a2。
 */
public class IM_Test {

    private String question;
    private String a1;
    private String a2;

    public IM_Test() {
    }

    public String getQuestion() {
        return question;
    }

    public String getA1() {
        return a1;
    }

    public String getA2() {
        return a2;
    }
}
