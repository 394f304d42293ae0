/*
 * Gson model of a group as the server returns it, plus client-only fields that list screens fill
 * in before display: the formatted info and ID strings, the pinyin initials and the index letter
 * used for sorting.
 */
package com.dorrorel.im.model;

/**
 * 传送门（群组）。Gson 按字段名取 JSON 键 Id、GroupName、UserNum、VIP。
 * groupInfo、gid 是列表行显示用的字段，由 AtomTool 按 tag 绑定，必须在本类中声明；
 * suoxie、sortLetters 只在客户端使用。
 */
public class IM_Group {

    private int Id;
    private String GroupName;
    private String UserNum;//成员数
    private String VIP;

    /**
     * For example, GroupName "Book club" with UserNum "12" gives "Book club(12)", and Id 7 gives
     * gid "传送门ID:7".
     */
    private String groupInfo;//"名称(人数)"
    private String gid;//"传送门ID:"+Id
    private String suoxie;
    /**
     * Expected to be one entry of SideBar.LETTERS so that the index bar can jump to it.
     */
    private String sortLetters;

    public IM_Group() {
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public String getUserNum() {
        return UserNum;
    }

    public String getVIP() {
        return VIP;
    }

    public void setGroupInfo(String groupInfo) {
        this.groupInfo = groupInfo;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getSuoxie() {
        return suoxie;
    }

    public void setSuoxie(String suoxie) {
        this.suoxie = suoxie;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
