/*
 * Serializable record of one comment on a post (说说). It holds the commenter's name, phone and
 * portrait, the other user's name, phone and portrait, the text and the creation time. Fields are
 * public and also have getters and setters. The ten-argument constructor fills every field. The
 * no-arg one leaves all fields null except fId, which is 0.
 */
package com.dorrorel.im.model;

import java.io.Serializable;

/**
 * 评论表
 */
public class CommentEntity implements Serializable {

    /**
     * Boxed, so it can be null; the no-arg constructor leaves it null.
     */
    private Long cId;//评论ID

    /**
     * Primitive, so it starts at 0 and is never null.
     */
    private long fId;//说说ID

    public String getToUserportrait() {
        return ToUserportrait;
    }

    public void setToUserportrait(String toUserportrait) {
        ToUserportrait = toUserportrait;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String portrait;

    public String UserName;//评论人
    public String ToUserportrait;//评论对方头像
    public String ToUserName;//评论对方
    public String ToPhone;
    public String Comment;//评论说说
    public String CreateTime;//评论时间

    public String getToPhone() {
        return ToPhone;
    }

    public void setToPhone(String toPhone) {
        ToPhone = toPhone;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String Phone;

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public String getToUserName() {
        return ToUserName;
    }

    public void setToUserName(String toUserName) {
        ToUserName = toUserName;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    /**
     * Autoboxes the primitive field, so it never returns null.
     */
    public Long getFId() {
        return this.fId;
    }

    /**
     * The argument is unboxed, so passing null throws NullPointerException.
     */
    public void setFId(Long fId) {
        this.fId = fId;
    }

    public Long getCId() {
        return this.cId;
    }

    public void setCId(Long cId) {
        this.cId = cId;
    }

    /**
     * Overload for primitives: a long argument picks this one, while a Long argument picks the
     * boxed version above without unboxing.
     */
    public void setFId(long fId) {
        this.fId = fId;
    }

    /**
     * Parameter order differs from field order: names, text and time come first, then the two
     * phones, then the two portraits.
     */
    public CommentEntity(Long id, long fId, String UserName, String ToUserName, String Comment, String CreateTime, String Phone, String ToPhone, String portrait, String ToUserportrait) {
        this.cId = id;
        this.fId = fId;
        this.UserName = UserName;
        this.ToUserName = ToUserName;
        this.Comment = Comment;
        this.CreateTime = CreateTime;
        this.Phone = Phone;
        this.ToPhone = ToPhone;
        this.portrait = portrait;
        this.ToUserportrait = ToUserportrait;
    }

    public CommentEntity() {

    }
}
