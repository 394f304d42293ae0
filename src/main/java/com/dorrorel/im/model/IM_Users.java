/*
 * Model of a user shared by the server JSON, the locally saved login and Intent extras. Most
 * server fields have only getters and are filled by Gson or by deserialization; the client writes
 * back password, User and its own display and sorting fields. No serialVersionUID is declared, so
 * the default one follows the class shape. Adding or removing fields therefore makes a copy saved
 * by PrefsUtil unreadable, and getObject then returns null.
 */
package com.dorrorel.im.model;

import com.lib.atom.control.model.BaseModel;

/**
 * 用户。由 Gson 从服务器 JSON 生成（字段名即 JSON 键），也经 PrefsUtil 以 Java 序列化保存、
 * 以 Serializable 放进 Intent，所以不能再实现 Parcelable。
 * showId、suoxie、sortLetters 只在客户端使用；showId 由 AtomTool 按 tag 绑定到界面，
 * 必须在本类中声明。
 */
@SuppressWarnings("serial")
public class IM_Users extends BaseModel {

    private String phone;//手机号，即用户ID（融云 userId）
    private String username;//昵称
    /**
     * Starts as "" so that a user built by the no-arg constructor, or parsed from JSON without
     * this key, has a non-null portrait.
     */
    private String portrait = "";//头像地址
    private String password;//登录后由客户端写回
    private String Token;//融云 token
    private String User;//分享/报告链接里的用户标识，"0" 表示已退出
    private String UserCode;
    private String UserId;
    private String RealPhone;
    private String Sex;
    private String Age;
    private String Province;
    private String City;
    private String MBTI;//类型描述
    private String MBTICode;//四个字母的类型代码
    private String Fen;//测试分数
    private String Moral;//经验值
    private String VIP;//"1" 为 VIP

    private String showId;//显示用的ID
    private String suoxie;//拼音首字母
    /**
     * Expected to match one entry of SideBar.LETTERS.
     */
    private String sortLetters;//索引字母

    public IM_Users() {
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return Token;
    }

    public String getUser() {
        return User;
    }

    public void setUser(String user) {
        User = user;
    }

    public String getUserCode() {
        return UserCode;
    }

    public String getUserId() {
        return UserId;
    }

    public String getRealPhone() {
        return RealPhone;
    }

    public String getSex() {
        return Sex;
    }

    public String getAge() {
        return Age;
    }

    public String getProvince() {
        return Province;
    }

    public String getCity() {
        return City;
    }

    public String getMBTI() {
        return MBTI;
    }

    public String getMBTICode() {
        return MBTICode;
    }

    public String getFen() {
        return Fen;
    }

    public String getMoral() {
        return Moral;
    }

    public String getVIP() {
        return VIP;
    }

    public void setShowId(String showId) {
        this.showId = showId;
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
