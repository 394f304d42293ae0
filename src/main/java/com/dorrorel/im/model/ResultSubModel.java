package com.dorrorel.im.model;

/**
 * ResultModel.result 解析出的内层结果（GlobalItem.rsm），没有被读取的成员。
 */
public class ResultSubModel {

}
