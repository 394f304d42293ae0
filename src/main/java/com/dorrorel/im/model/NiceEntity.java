/*
 * Serializable record of one like on a post: the liker's name, phone and portrait, and the time of
 * the like. Public fields also have getters and setters. The six-argument constructor fills all of
 * them.
 */
package com.dorrorel.im.model;

import java.io.Serializable;

/**
 * 点赞表
 */
public class NiceEntity implements Serializable {

    /**
     * Boxed, so it is null after the no-arg constructor.
     */
    private Long nId;//点赞ID

    /**
     * Primitive, so it defaults to 0 and getFId never returns null.
     */
    private long fId;//说说ID

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String portrait;

    public String username;//名称

    public String phone;//手机
    public String CreateTime;//点赞时间

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Long getFId() {
        return this.fId;
    }

    /**
     * Unboxes its argument, so null throws NullPointerException; a primitive argument picks the
     * long overload below instead.
     */
    public void setFId(Long fId) {
        this.fId = fId;
    }

    public Long getNId() {
        return this.nId;
    }

    public void setNId(Long nId) {
        this.nId = nId;
    }

    public void setFId(long fId) {
        this.fId = fId;
    }

    /**
     * Takes name, time, phone and portrait in that order, unlike the field order.
     */
    public NiceEntity(Long id, long fId, String UserName, String CreateTime, String Phone, String Portrait) {
        this.nId = id;
        this.fId = fId;
        this.username = UserName;
        this.CreateTime = CreateTime;
        this.phone = Phone;
        this.portrait = Portrait;
    }

    public NiceEntity() {

    }
}
