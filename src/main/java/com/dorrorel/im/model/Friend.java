package com.dorrorel.im.model;

import java.io.Serializable;
import java.util.List;

/**
 * 说说（树洞动态）。字段名即服务器 JSON 的键（CreateTme 的拼写照服务器）。
 * 也是 FriendDao 的实体，TAId 为主键；Nice、Comment 不是列，而是以 fId = TAId
 * 存在 NiceEntity、CommentEntity 表里的一对多关系，由 FriendDao 读出时填回。
 */
public class Friend implements Serializable {

    public Long TAId;//说说ID

    public String phone;//发布人手机

    public String username;//发布人名称

    public String portrait;//发布人头像

    public String Talk;//内容，Base64

    public String IconPath;//缩略图相对路径，以 | 分隔

    public String PicPath;//大图相对路径，以 | 分隔

    public String Position;//位置

    public String CreateTme;//发布时间

    public List<NiceEntity> Nice;//点赞

    public List<CommentEntity> Comment;//评论

    public Friend() {
    }

    public Friend(Long TAId, String phone, String username, String portrait, String Talk,
                  String IconPath, String PicPath, String Position, String CreateTme) {
        this.TAId = TAId;
        this.phone = phone;
        this.username = username;
        this.portrait = portrait;
        this.Talk = Talk;
        this.IconPath = IconPath;
        this.PicPath = PicPath;
        this.Position = Position;
        this.CreateTme = CreateTme;
    }

    public Long getTAId() {
        return TAId;
    }

    public String getPhone() {
        return phone;
    }
}
