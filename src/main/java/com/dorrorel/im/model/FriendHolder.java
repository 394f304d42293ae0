/*
 * Holds one friend entry as a JSON string, with an id and a creation time. All three fields are
 * boxed and stay null after the no-arg constructor.
 */
package com.dorrorel.im.model;

public class FriendHolder {
    public FriendHolder(){}
    public FriendHolder(Long id, String ferindStr, Long createtime) {
        this.id = id;
        this.ferindStr = ferindStr;
        this.createtime = createtime;
    }
    private Long id;
    private String ferindStr;//friend 的json格式化
    private Long createtime;

    public Long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Long createtime) {
        this.createtime = createtime;
    }

    public String getFerindStr() {
        return ferindStr;
    }

    public void setFerindStr(String ferindStr) {
        this.ferindStr = ferindStr;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
