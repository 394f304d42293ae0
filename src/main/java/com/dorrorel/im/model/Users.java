package com.dorrorel.im.model;

/**
 * 旧的用户类型，只作 GlobalItem.user 的类型；现行用户模型是 IM_Users。
 */
public class Users {

}
