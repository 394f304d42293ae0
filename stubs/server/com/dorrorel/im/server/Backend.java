/*
 * Stand-in for the app's own backend, "AppServer/AppServer.aspx" (a form POST whose field Type picks
 * one of 43 operations), which cannot be had; plus the state behind the other addresses the app calls
 * (the SMS gateway's sent texts, stored images) and the server side of the RongCloud stand-in
 * (tokens, text messages between users and in groups, system notices from user 80000), and the
 * pages of the outside assessment site that the app opens in its WebView (the type test, the
 * assessment form behind the shared link, and the reports), plain HTML computed from the same state.
 * All state lives in memory. Each reply is computed from that state and the request and is shaped
 * the way its callers in src/main/java parse it (bare "1"/"0", "{}", a lone "]", the status JSON,
 * Gson objects and lists whose keys are the app models' field names).
 * BackendServer carries it over HTTP.
 */
package com.dorrorel.im.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class Backend {

    /** The system user: sender of notices, always listed among a user's friends. */
    static final String SYSTEM = "80000";
    /** The system user's IM token: notices can also be posted to /im/send with it. */
    public static final String SYSTEM_TOKEN = "system-notices";
    /** Experience a new user starts with; a post earns POST_MORAL, a match costs PAIR_MORAL. */
    static final int START_MORAL = 100, POST_MORAL = 10, PAIR_MORAL = 30;
    static final int GROUP_LIMIT = 500, MEMBER_PAGE = 20;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Gson GSON_NULLS = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** Type codes and their labels, in the order of the app's PublicItem.code / PublicItem.mbti. */
    static final String[] CODES = {"INFP", "INTP", "INFJ", "INTJ", "ENFP", "ENFJ", "ENTP", "ENTJ",
            "ISTP", "ISFP", "ISFJ", "ISTJ", "ESFJ", "ESTJ", "ESFP", "ESTP"};
    static final String[] LABELS = {"知性特质的哲学家型", "一板一眼的学者型", "灵性特质的作家型", "实事求是的专家型",
            "冒险特质的记者型", "理性特质的教育家型", "推陈出新的发明家型", "外刚内柔的陆军元帅型", "求新求变的冒险家型",
            "浪漫另类的艺术家型", "让人依靠的照顾者型", "按部就班的公务员型", "善于照顾人的主人型", "卓越领导式的大男人型",
            "引人瞩目的表演者型", "魅力四射的挑战者型"};

    /** The 12 test questions: question, answer A, answer B. */
    static final String[][] QUESTIONS = {
            {"下列哪一件事听起来比较吸引你？", "与恋人到有很多人且社交活动频繁的地方。", "呆在家中与恋人做一些特别的事情，例如说观赏一部有趣的录影带并享用你最喜欢的外卖食物。"},
            {"当和某人分手时：", "你通常让自己的情绪深陷其中，很难抽身出来。", "虽然你觉得受伤，但一旦下定决心，你会直截了当将过去恋人的影子甩开。"},
            {"当与一个人交往时，你倾向于看重：", "情感上的相容性：表达爱意和对另一半的需求很敏感。", "智慧上的相容性：沟通重要的想法；客观地讨论和辩论事情。"},
            {"过去，你的爱人和恋人倾向对你说：", "你难道不可以安静一会儿吗？", "可以请你从你的世界中出来一下吗？"},
            {"当你对一个约会觉得放心时，你偏向谈论：", "未来，关于改进或发明事物和生活的种种可能性。", "实际的、具体的、关于“此时此地”的事物。例如，你也许会谈论品酒的好方法，或你即将要参加的新奇旅程。"},
            {"在约会中，你通常：", "整体来说很健谈。", "较安静并保留，直到你觉得舒服。"},
            {"在第一次约会中：", "若你所约的人来迟了，你会很不高兴。", "一点儿都不在乎，因为你自己常常迟到。"},
            {"你是这类型的人：", "与其活在现实中，不如活在想像里。", "与其活在想像里，不如活在现实中。"},
            {"你偏好：", "事先知道约会的行程：要去哪里、有谁参加、你会在那里多久、该如何打扮。", "让约会自然地发生，不做太多事先的计划。"},
            {"你通常：", "偏向于去想像一大堆关于即将来临的约会的事情。", "偏向于拘谨地想象即将来临的约会，只期待让它自然地发生。"},
            {"当你不同意恋人的想法时：", "你尽可能地避免伤害对方的感情；若是会对对方造成伤害的话，你就不会说。", "你通常毫无保留地说话，并且对情人直言不讳，因为对的就是对的。"},
            {"若你有时间和金钱，你的朋友邀请你到国外度假，并且在前一天才通知，你会：", "必须先检查你的时间表。", "立刻收拾行装。"}};
    /** Per axis: the questions (0-based) on it; answer A ('1') counts for the first letter. */
    static final int[][] AXIS_QUESTIONS = {{0, 3, 5}, {4, 7, 9}, {1, 2, 10}, {6, 8, 11}};
    static final String[][] AXIS_LETTERS = {{"E", "I"}, {"N", "S"}, {"F", "T"}, {"J", "P"}};

    static class User {
        String phone, code, username = "", password = "", portrait = "", sex = "", age = "",
                province = "", city = "", mbti = "", mbtiCode = "", fen = "0", token;
        int moral;
    }

    static class Group {
        int id;
        String name, introduce, owner;
        final Set<String> members = new LinkedHashSet<>();
    }

    static class Post {
        long id;
        String phone, talk, position, time;
        LocalDate day;
        final List<String> images = new ArrayList<>();
        final Map<String, String> likes = new LinkedHashMap<>(); // phone -> time
        final List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        String phone, to, text, time;
    }

    /** An unread like/comment notice on a post (GetMessageList). */
    static class Notice {
        long id, post;
        String to, from, text, time;
        boolean like, read;
    }

    /** A stored test result (GetSMA). */
    static class Sma {
        String code, sex, age, fen;
    }

    /** An IM text message; its fields are the JSON the RongCloud stand-in reads. */
    static class ImMessage {
        long id;
        String type, targetId, senderId, content, extra, name, portrait;
        long sentTime;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Set<String>> friends = new HashMap<>();
    final Set<List<String>> requests = new LinkedHashSet<>(); // [from, to]
    final Map<Integer, Group> groups = new TreeMap<>();
    final TreeMap<Long, Post> posts = new TreeMap<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<String, Sma> smas = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>(); // path under /AppServer/ -> bytes
    final Map<String, String> sms = new HashMap<>(); // phone -> last text sent
    final List<ImMessage> messages = new ArrayList<>();
    final Random random = new Random();
    int nextCode = 10001, nextGroup = 1, nextFile = 1;
    long nextPost = 1, nextNotice = 1, nextMessage = 1;

    Backend() {
        User system = new User();
        system.phone = SYSTEM;
        system.code = "000"; // show id "80" + code = 80000
        system.username = "默契";
        system.token = SYSTEM_TOKEN;
        users.put(SYSTEM, system);
    }

    // ---------------------------------------------------------------- AppServer.aspx

    /** Runs the operation named by the form field Type; f is case-insensitive. null = empty body. */
    synchronized String call(Map<String, String> f, String base) {
        String type = v(f, "Type");
        switch (type) {
            // accounts
            case "IsReg": return users.containsKey(v(f, "phone")) ? "1" : "0";
            case "RegNew": return regNew(f);
            case "Login": return login(v(f, "phone"), v(f, "password"));
            case "UpdatePassword": return updatePassword(v(f, "MyUserId"), v(f, "Password"));
            case "QuietExit": return quietExit(v(f, "MyUserId"));
            // profile
            case "GetUser": return userOrEmpty(find(v(f, "UserId")));
            case "GetUserById": return userOrEmpty(find(v(f, "Id")));
            case "GetInfoByPhone": return userOrEmpty(users.get(v(f, "phone")));
            case "UpdateMyInfo": return updateMyInfo(f);
            case "UpdateSexAge": return updateSexAge(f);
            case "UploadIcon": return uploadIcon(users.get(v(f, "MyUserId")), v(f, "Icon"), base);
            // friends
            case "GetFriends": return getFriends(v(f, "MyUserId"));
            case "RequestFriend": return requestFriend(users.get(v(f, "MyUserId")), find(v(f, "toUserId")));
            case "GetRequestMe": return getRequestMe(v(f, "MyUserId"));
            case "ProcessRequestFriend": return processRequest(users.get(v(f, "MyUserId")), v(f, "toUserId"), v(f, "IsAccess"));
            case "IsMyFriend": return isFriend(v(f, "MyUserId"), v(f, "toUserId")) ? "1" : "0";
            case "DeleteFriend": return deleteFriend(v(f, "MyUserId"), v(f, "toUserId"));
            // groups
            case "CreateGroup": return createGroup(users.get(v(f, "MyUserId")), v(f, "GroupName"), v(f, "Introduce"));
            case "JoinGroup": return joinGroup(users.get(v(f, "MyUserId")), group(f));
            case "QuitGroup": return quitGroup(v(f, "MyUserId"), group(f));
            case "DismissGroup": return dismissGroup(v(f, "MyUserId"), group(f));
            case "GetMyGroup": return getMyGroup(v(f, "MyUserId"));
            case "GetGroupById": return group(f) == null ? null : GSON.toJson(groupJson(group(f)));
            case "GetGroupByName": return getGroupByName(v(f, "GroupName"));
            case "GetGroupUsers": return getGroupUsers(group(f), -1);
            case "GetGroupUsersOfPage": return getGroupUsers(group(f), num(v(f, "StartId"), 0));
            case "PullIntoGroup": return pullIntoGroup(group(f), v(f, "UserIds"));
            case "IsGroupHolder": return group(f) != null && group(f).owner.equals(v(f, "MyUserId")) ? "1" : "0";
            // moments
            case "SetTalkAbout": return setTalkAbout(users.get(v(f, "MyUserId")), v(f, "Talk"), v(f, "Position"));
            case "UpdateTalkImg": return updateTalkImg(v(f, "MyUserId"), post(v(f, "TAId")), v(f, "Icon"));
            case "GetTalkInfoNew": return getTalkInfoNew(num(v(f, "LastID"), 0), (int) num(v(f, "Num"), 10));
            case "GetTalkInfoById": return post(v(f, "TAId")) == null ? "0" : GSON.toJson(postJson(post(v(f, "TAId"))));
            case "GetUserTalkInfo": return getUserTalkInfo(v(f, "phone"), num(v(f, "PageIndex"), 1));
            case "GetTalkQty": return String.valueOf(postsOf(v(f, "MyUserId")).size());
            case "SetNice": return setNice(users.get(v(f, "MyUserId")), post(v(f, "TAId")), v(f, "flag"));
            case "SetComment": return setComment(users.get(v(f, "MyUserId")), post(v(f, "TAId")), v(f, "toUserId"), v(f, "Comment"));
            case "DelTalk": return delTalk(post(v(f, "TAID")));
            case "GetMessageList": return getMessageList(v(f, "Phone"));
            case "SetRead": return setRead(num(v(f, "MHId"), 0));
            // type test and matching
            case "GetQuestions": return getQuestions();
            case "GetAnswer": return getAnswer(v(f, "phone"), v(f, "Answer"), v(f, "Sex"));
            case "GetSMA": return getSma(v(f, "Phone"));
            case "GetPair": return getPair(users.get(v(f, "MyUserId")), v(f, "Province"), v(f, "City"), v(f, "Age"));
            default: return status(false, "Unknown Type: " + type, "", "");
        }
    }

    /** A form value, trimmed; missing and the literal "null" (sent by the app for unset values) give "". */
    static String v(Map<String, String> f, String name) {
        String s = f.get(name);
        return s == null || s.trim().equals("null") ? "" : s.trim();
    }

    static long num(String s, long otherwise) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The status JSON read by ImUtils.getStutes / getIM_Result (IM_Result: Msg, MBTI, Id). */
    static String status(boolean ok, String msg, String mbti, String id) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Stutes", ok ? "Success" : "Error");
        m.put("Msg", msg);
        m.put("MBTI", mbti);
        m.put("Id", id);
        return GSON.toJson(m);
    }

    static String status(boolean ok, String msg) {
        return status(ok, msg, "", "");
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    // ---------------------------------------------------------------- accounts and profile

    String regNew(Map<String, String> f) {
        String phone = v(f, "phone");
        if (phone.isEmpty() || v(f, "password").isEmpty()) return status(false, "手机号和密码不能为空");
        if (users.containsKey(phone)) return status(false, "该手机号码已经被注册");
        User u = new User();
        u.phone = phone;
        u.code = String.valueOf(nextCode++);
        u.username = v(f, "username");
        u.password = v(f, "password");
        u.portrait = v(f, "portrait");
        u.sex = v(f, "Sex");
        u.age = v(f, "Age");
        u.province = v(f, "Province");
        u.city = v(f, "City");
        u.moral = START_MORAL;
        setType(u, v(f, "MBTI"));
        Sma s = smas.get(phone);
        u.fen = s != null && s.code.equalsIgnoreCase(u.mbtiCode) ? s.fen : "0";
        users.put(phone, u);
        return status(true, "注册成功", u.mbtiCode, u.code);
    }

    /** Sets the type from a label (what RegNew sends) or a code. */
    static void setType(User u, String labelOrCode) {
        for (int i = 0; i < CODES.length; i++) {
            if (LABELS[i].equals(labelOrCode) || CODES[i].equalsIgnoreCase(labelOrCode)) {
                u.mbti = LABELS[i];
                u.mbtiCode = CODES[i];
                return;
            }
        }
    }

    /** "{}" on a wrong phone or password; the token stays the same until QuietExit ends the session. */
    String login(String phone, String password) {
        User u = users.get(phone);
        if (u == null || u.password.isEmpty() || !u.password.equals(password)) return "{}";
        if (u.token == null) u.token = UUID.randomUUID().toString().replace("-", "");
        return GSON.toJson(userJson(u, true));
    }

    String updatePassword(String phone, String password) {
        User u = users.get(phone);
        if (u == null || u == users.get(SYSTEM) || password.isEmpty()) return "0";
        u.password = password;
        return "1";
    }

    String quietExit(String phone) {
        User u = users.get(phone);
        if (u == null) return "0";
        u.token = null;
        return "1";
    }

    /** By phone, by UserCode, or by show id "80" + UserCode. */
    User find(String id) {
        if (users.containsKey(id)) return users.get(id);
        for (User u : users.values()) {
            if (u.code.equals(id)) return u;
        }
        return id.startsWith("80") && id.length() > 2 ? find(id.substring(2)) : null;
    }

    String userOrEmpty(User u) {
        return u == null ? null : GSON.toJson(userJson(u, false));
    }

    /** IM_Users: keys are the model's field names; the token only goes to its owner (Login). */
    Map<String, Object> userJson(User u, boolean withToken) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("phone", u.phone);
        m.put("username", u.username);
        m.put("portrait", u.portrait);
        m.put("password", "");
        m.put("Token", withToken ? u.token : "");
        m.put("User", u.code);
        m.put("UserCode", u.code);
        m.put("UserId", u.phone);
        m.put("RealPhone", u.phone);
        m.put("Sex", u.sex);
        m.put("Age", u.age);
        m.put("Province", u.province);
        m.put("City", u.city);
        m.put("MBTI", u.mbti);
        m.put("MBTICode", u.mbtiCode);
        m.put("Fen", u.fen);
        m.put("Moral", String.valueOf(u.moral));
        m.put("VIP", "0");
        return m;
    }

    String updateMyInfo(Map<String, String> f) {
        User u = users.get(v(f, "MyUserId"));
        if (u == null) return "0";
        if (!v(f, "Username").isEmpty()) u.username = v(f, "Username");
        if (!v(f, "City").isEmpty()) u.city = v(f, "City");
        if (!v(f, "Province").isEmpty()) u.province = v(f, "Province");
        return "1";
    }

    String updateSexAge(Map<String, String> f) {
        User u = users.get(v(f, "MyUserId"));
        if (u == null) return "0";
        if (!v(f, "Sex").isEmpty()) u.sex = v(f, "Sex");
        if (!v(f, "Age").isEmpty()) u.age = v(f, "Age");
        return "1";
    }

    /** Base64 as sent (with line breaks, and '+' possibly turned into ' ' by form decoding). */
    static byte[] base64(String s) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(s.replace(' ', '+'));
            return b.length == 0 ? null : b;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Stores the bytes under /AppServer/Upload/<dir>/ and returns the path below /AppServer/. */
    String store(String dir, String name, byte[] bytes) {
        boolean png = bytes.length > 4 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N';
        String path = "Upload/" + dir + "/" + name + "_" + (nextFile++) + (png ? ".png" : ".jpg");
        files.put(path, bytes);
        return path;
    }

    /** Msg = the absolute URL of the stored avatar (the app uses it as the new portrait). */
    String uploadIcon(User u, String icon, String base) {
        byte[] bytes = base64(icon);
        if (u == null || bytes == null) return status(false, "上传失败");
        u.portrait = base + "/AppServer/" + store("Icon", u.code, bytes);
        return status(true, u.portrait);
    }

    // ---------------------------------------------------------------- friends

    boolean isFriend(String a, String b) {
        return friends.containsKey(a) && friends.get(a).contains(b);
    }

    void link(String a, String b, boolean on) {
        if (on) {
            friends.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
            friends.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
        } else if (isFriend(a, b)) {
            friends.get(a).remove(b);
            friends.get(b).remove(a);
        }
    }

    /** The system user first (the app expects it in the list), then the friends. */
    String getFriends(String me) {
        List<Object> list = new ArrayList<>();
        list.add(userJson(users.get(SYSTEM), false));
        if (users.containsKey(me) && friends.containsKey(me)) {
            for (String p : friends.get(me)) list.add(userJson(users.get(p), false));
        }
        return GSON.toJson(list);
    }

    String requestFriend(User me, User to) {
        if (me == null || to == null || to.phone.equals(SYSTEM)) return status(false, "用户不存在");
        if (me == to) return status(false, "不能添加自己为好友");
        if (isFriend(me.phone, to.phone) || requests.contains(Arrays.asList(me.phone, to.phone))
                || requests.contains(Arrays.asList(to.phone, me.phone))) {
            return status(false, "Repeat request!");
        }
        requests.add(Arrays.asList(me.phone, to.phone));
        notice(to.phone, "你收到一条好友邀请", me.phone);
        return status(true, "Request Success! ");
    }

    String getRequestMe(String me) {
        List<Object> list = new ArrayList<>();
        for (List<String> r : requests) {
            if (r.get(1).equals(me)) list.add(userJson(users.get(r.get(0)), false));
        }
        return GSON.toJson(list);
    }

    /** Accepting links both ways and tells the requester "…(80<UserCode>)已添加你为好友". */
    String processRequest(User me, String requester, String isAccess) {
        if (me == null || !requests.remove(Arrays.asList(requester, me.phone))) return status(false, "Repeat request!");
        if ("1".equals(isAccess)) {
            link(me.phone, requester, true);
            String name = me.username.replace('(', '（').replace(')', '）');
            notice(requester, name + "(80" + me.code + ")已添加你为好友，现在可以开始聊天了", me.phone);
        }
        return status(true, "Process Success! ");
    }

    String deleteFriend(String me, String other) {
        if (!isFriend(me, other)) return status(false, "Repeat request!");
        link(me, other, false);
        return status(true, "Delete Success! ");
    }

    // ---------------------------------------------------------------- groups

    Group group(Map<String, String> f) {
        return groups.get((int) num(v(f, "GroupId"), -1));
    }

    /** IM_Group. */
    static Map<String, Object> groupJson(Group g) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", g.id);
        m.put("GroupName", g.name);
        m.put("UserNum", g.members.size());
        m.put("VIP", "0");
        return m;
    }

    String createGroup(User me, String name, String introduce) {
        if (me == null) return status(false, "用户不存在");
        if (name.isEmpty()) return status(false, "请输入传送门名称");
        Group g = new Group();
        g.id = nextGroup++;
        g.name = name;
        g.introduce = introduce;
        g.owner = me.phone;
        g.members.add(me.phone);
        groups.put(g.id, g);
        return status(true, "创建成功，传送门ID:" + g.id, "", String.valueOf(g.id));
    }

    String joinGroup(User me, Group g) {
        if (g == null) return status(false, "传送门不存在");
        if (me == null) return status(false, "用户不存在");
        if (g.members.contains(me.phone)) return status(false, "已经在该传送门中");
        if (g.members.size() >= GROUP_LIMIT) return status(false, "Group members reach limit!");
        g.members.add(me.phone);
        return status(true, "Join Group Success! ");
    }

    /** When the owner leaves, the longest-standing member becomes owner; an empty group is removed. */
    String quitGroup(String me, Group g) {
        if (g == null || !g.members.remove(me)) return status(false, "不在该传送门中");
        if (g.members.isEmpty()) groups.remove(g.id);
        else if (g.owner.equals(me)) g.owner = g.members.iterator().next();
        return status(true, "Quit Group Success! ");
    }

    String dismissGroup(String me, Group g) {
        if (g == null) return status(false, "传送门不存在");
        if (!g.owner.equals(me)) return status(false, "只有创建者才能解散传送门");
        groups.remove(g.id);
        return status(true, "传送门已解散");
    }

    String getMyGroup(String me) {
        List<Object> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.contains(me)) list.add(groupJson(g));
        }
        return GSON.toJson(list);
    }

    String getGroupByName(String text) {
        List<Object> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (!text.isEmpty() && g.name.toLowerCase().contains(text.toLowerCase())) list.add(groupJson(g));
        }
        return GSON.toJson(list);
    }

    /** All members (startId < 0), or one page of members with UserCode > startId, by UserCode. */
    String getGroupUsers(Group g, long startId) {
        List<User> members = new ArrayList<>();
        if (g != null) {
            for (String p : g.members) members.add(users.get(p));
        }
        List<Object> list = new ArrayList<>();
        if (startId >= 0) {
            members.sort((a, b) -> Long.compare(num(a.code, 0), num(b.code, 0)));
            for (User u : members) {
                if (num(u.code, 0) > startId && list.size() < MEMBER_PAGE) list.add(userJson(u, false));
            }
        } else {
            for (User u : members) list.add(userJson(u, false));
        }
        return GSON.toJson(list);
    }

    String pullIntoGroup(Group g, String phones) {
        if (g == null) return "0";
        for (String p : phones.split(",")) {
            p = p.trim();
            if (users.containsKey(p) && !p.equals(SYSTEM) && g.members.size() < GROUP_LIMIT) g.members.add(p);
        }
        return "1";
    }

    // ---------------------------------------------------------------- moments

    Post post(String id) {
        return posts.get(num(id, -1));
    }

    List<Post> postsOf(String phone) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.descendingMap().values()) {
            if (p.phone.equals(phone)) list.add(p);
        }
        return list;
    }

    /** Friend: the post with its author's current name and avatar, likes and comments. */
    Map<String, Object> postJson(Post p) {
        User a = users.get(p.phone);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("TAId", p.id);
        m.put("phone", p.phone);
        m.put("username", a.username);
        m.put("portrait", a.portrait);
        m.put("Talk", p.talk);
        m.put("Position", p.position);
        m.put("CreateTme", p.time);
        m.put("IconPath", String.join("|", p.images));
        m.put("PicPath", String.join("|", p.images));
        List<Object> nice = new ArrayList<>();
        for (Map.Entry<String, String> e : p.likes.entrySet()) {
            User u = users.get(e.getKey());
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("username", u.username);
            n.put("phone", u.phone);
            n.put("portrait", u.portrait);
            n.put("CreateTime", e.getValue());
            nice.add(n);
        }
        m.put("Nice", nice);
        List<Object> comments = new ArrayList<>();
        for (Comment c : p.comments) {
            User u = users.get(c.phone), to = c.to == null ? null : users.get(c.to);
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("UserName", u.username);
            n.put("Phone", u.phone);
            n.put("portrait", u.portrait);
            n.put("ToUserName", to == null ? "" : to.username);
            n.put("ToPhone", to == null ? "" : to.phone);
            n.put("ToUserportrait", to == null ? "" : to.portrait);
            n.put("Comment", c.text);
            n.put("CreateTime", c.time);
            comments.add(n);
        }
        m.put("Comment", comments);
        return m;
    }

    /** The body is the new post's id (PublishAct sends it back as TAId). A post earns experience. */
    String setTalkAbout(User me, String talk, String position) {
        if (me == null || me.phone.equals(SYSTEM)) return "0";
        Post p = new Post();
        p.id = nextPost++;
        p.phone = me.phone;
        p.talk = talk;
        p.position = position;
        p.time = now();
        p.day = LocalDate.now();
        posts.put(p.id, p);
        me.moral += POST_MORAL;
        return String.valueOf(p.id);
    }

    String updateTalkImg(String me, Post p, String icon) {
        byte[] bytes = base64(icon);
        if (p == null || !p.phone.equals(me) || bytes == null) return "0";
        p.images.add(store("Talk", String.valueOf(p.id), bytes));
        return "1";
    }

    /** {"code":0,"data":[Friend…]}: the newest num posts older than lastId (0 = from the newest). */
    String getTalkInfoNew(long lastId, int num) {
        List<Object> data = new ArrayList<>();
        for (Post p : (lastId > 0 ? posts.headMap(lastId, false) : posts).descendingMap().values()) {
            if (data.size() >= num) break;
            data.add(postJson(p));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("data", data);
        return GSON.toJson(m);
    }

    /**
     * FriendMy day groups, newest first, all on page 1 (FriendMyAct drops a later page of fewer than
     * 5 groups); "]" when there is nothing (more).
     */
    String getUserTalkInfo(String phone, long page) {
        List<Post> mine = postsOf(phone);
        if (page != 1 || mine.isEmpty()) return "]";
        Map<LocalDate, List<Object>> days = new LinkedHashMap<>();
        for (Post p : mine) days.computeIfAbsent(p.day, k -> new ArrayList<>()).add(postJson(p));
        List<Object> list = new ArrayList<>();
        for (Map.Entry<LocalDate, List<Object>> e : days.entrySet()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("date", e.getValue());
            m.put("dDate", e.getKey().toString());
            m.put("RowNumber", String.valueOf(list.size() + 1));
            m.put("month", e.getKey().getMonthValue() + "月");
            m.put("day", String.format("%02d", e.getKey().getDayOfMonth()));
            list.add(m);
        }
        return GSON.toJson(list);
    }

    /** flag "0" adds my like (and tells the author), "1" takes it back. */
    String setNice(User me, Post p, String flag) {
        if (me == null || p == null) return "0";
        if ("1".equals(flag)) {
            p.likes.remove(me.phone);
            for (Iterator<Notice> it = notices.iterator(); it.hasNext(); ) {
                Notice n = it.next();
                if (n.like && n.post == p.id && n.from.equals(me.phone) && !n.read) it.remove();
            }
        } else if (!p.likes.containsKey(me.phone)) {
            p.likes.put(me.phone, now());
            postNotice(p.phone, me.phone, p, "赞了你的树洞", true);
        }
        return "1";
    }

    /** toUserId is the replied-to phone, or "" / "null" for a plain comment. */
    String setComment(User me, Post p, String to, String text) {
        if (me == null || p == null || text.isEmpty()) return "0";
        Comment c = new Comment();
        c.phone = me.phone;
        c.to = users.containsKey(to) ? to : null;
        c.text = text;
        c.time = now();
        p.comments.add(c);
        postNotice(p.phone, me.phone, p, text, false);
        if (c.to != null && !c.to.equals(p.phone)) postNotice(c.to, me.phone, p, text, false);
        return "1";
    }

    void postNotice(String to, String from, Post p, String text, boolean like) {
        if (to.equals(from)) return;
        Notice n = new Notice();
        n.id = nextNotice++;
        n.to = to;
        n.from = from;
        n.post = p.id;
        n.text = text;
        n.like = like;
        n.time = now();
        notices.add(n);
    }

    String delTalk(Post p) {
        if (p == null) return "0";
        posts.remove(p.id);
        for (String path : p.images) files.remove(path);
        notices.removeIf(n -> n.post == p.id);
        return "1";
    }

    /** Message list: my unread notices, newest first. */
    String getMessageList(String me) {
        List<Object> list = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            Notice n = notices.get(i);
            Post p = posts.get(n.post);
            if (!n.to.equals(me) || n.read || p == null) continue;
            User from = users.get(n.from);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("MHId", String.valueOf(n.id));
            m.put("TAId", String.valueOf(p.id));
            m.put("TalkInfo", postJson(p));
            m.put("username", from.username);
            m.put("portrait", from.portrait);
            m.put("TPicPath", String.join("|", p.images));
            m.put("Comment", n.text);
            m.put("CreateTime", n.time);
            list.add(m);
        }
        return GSON.toJson(list);
    }

    String setRead(long id) {
        for (Notice n : notices) {
            if (n.id == id) {
                n.read = true;
                return "1";
            }
        }
        return "0";
    }

    // ---------------------------------------------------------------- type test and matching

    static String getQuestions() {
        List<Object> list = new ArrayList<>();
        for (String[] q : QUESTIONS) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("question", q[0]);
            m.put("a1", q[1]);
            m.put("a2", q[2]);
            list.add(m);
        }
        return GSON.toJson(list);
    }

    /**
     * Answer: 12 digits, '1' = A, '0' = B. Each axis takes the letter most of its 3 answers chose;
     * Fen = share of answers agreeing with the chosen letters, on 0..1000. The result is stored for
     * the phone (GetSMA) and, for a registered user, becomes the profile's type.
     */
    String getAnswer(String phone, String answer, String sex) {
        if (phone.isEmpty() || !answer.matches("[01]{12}")) return status(false, "请完成全部12道题");
        Sma s = score(answer);
        s.sex = sex;
        s.age = "";
        smas.put(phone, s);
        User u = users.get(phone);
        if (u != null) {
            setType(u, s.code);
            u.fen = s.fen;
        }
        return status(true, label(s.code), s.code, "");
    }

    /** The type code and Fen of 12 answers ('1' = A, '0' = B). */
    static Sma score(String answer) {
        StringBuilder code = new StringBuilder();
        int agree = 0;
        for (int a = 0; a < 4; a++) {
            int first = 0;
            for (int q : AXIS_QUESTIONS[a]) {
                if (answer.charAt(q) == '1') first++;
            }
            code.append(AXIS_LETTERS[a][first >= 2 ? 0 : 1]);
            agree += Math.max(first, 3 - first);
        }
        Sma s = new Sma();
        s.code = code.toString();
        s.fen = String.valueOf(agree * 1000 / 12);
        return s;
    }

    /** IM_SMA {MBTI, Sex, Age}; empty body when this phone has no stored result. */
    String getSma(String phone) {
        Sma s = smas.get(phone);
        if (s == null) return null;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("MBTI", s.code);
        m.put("Sex", s.sex);
        m.put("Age", s.age);
        return GSON.toJson(m);
    }

    /**
     * Picks another user who is not yet a friend, from the same province and city when they are given;
     * the opposite sex and the same age group come first. A match costs PAIR_MORAL; "{}" = none.
     * Both sides get a notice: the matched user the report on the requester (匹配报告(phone)), the
     * requester the matched user's profile (匹配得分(show id)).
     */
    String getPair(User me, String province, String city, String age) {
        if (me == null || me.moral < PAIR_MORAL) return "{}";
        List<User> best = new ArrayList<>();
        int bestScore = -1;
        for (User u : users.values()) {
            if (u == me || u.phone.equals(SYSTEM) || isFriend(me.phone, u.phone)) continue;
            if (!province.isEmpty() && !province.equals(u.province)) continue;
            if (!city.isEmpty() && !city.equals(u.city)) continue;
            int score = (!u.sex.isEmpty() && !u.sex.equals(me.sex) ? 2 : 0) + (u.age.equals(age) ? 1 : 0);
            if (score > bestScore) {
                best.clear();
                bestScore = score;
            }
            if (score == bestScore) best.add(u);
        }
        if (best.isEmpty()) return "{}";
        me.moral -= PAIR_MORAL;
        User pair = best.get(random.nextInt(best.size()));
        notice(pair.phone, me.username + "和你匹配成功，点击查看你们的匹配报告(" + me.phone + ")", null);
        notice(me.phone, "你和" + pair.username + "的匹配得分已出炉，点击查看TA的资料(80" + pair.code + ")", null);
        return GSON.toJson(userJson(pair, false));
    }

    // ---------------------------------------------------------------- the assessment site's pages

    /** A page: HTTP status and HTML. */
    static final class Page {
        final int status;
        final String html;

        Page(int status, String html) {
            this.status = status;
            this.html = html;
        }
    }

    /** Assessments made through the shared link: [assessed user's phone, visitor's phone] -> type code. */
    final Map<List<String>, String> assessments = new HashMap<>();

    /**
     * The page for a path the app opens (on any host), null for other paths. self is the requested
     * path and query, where a form posts back to; post: the form was submitted.
     */
    synchronized Page page(String path, String self, Map<String, String> f, boolean post) {
        switch (path) {
            case "/mbti/dati_m.asp": { // the type test, retaken from the profile
                User u = users.get(v(f, "mq"));
                if (u == null || u.phone.equals(SYSTEM)) return html(404, "未找到", "没有这个用户");
                String answer = answers(f);
                if (!post) return form("类型测试", self, "");
                if (!answer.matches("[01]{12}")) return html(400, "类型测试", "请完成全部12道题");
                getAnswer(u.phone, answer, v(f, "sex"));
                return html(200, "类型测试", "测试完成，你的类型是" + u.mbtiCode + "（" + u.mbti + "）");
            }
            case "/mbti/dati_hr_4_m.asp": { // the shared link: a visitor assesses user t
                User u = find(v(f, "t"));
                if (u == null || u.phone.equals(SYSTEM)) return html(404, "未找到", "没有这个用户");
                String title = "为" + u.username + "做性格鉴定", visitor = v(f, "p"), answer = answers(f);
                if (!post) return form(title, self, "<p>你的手机号：<input type=\"text\" name=\"p\"></p>");
                if (visitor.isEmpty() || !answer.matches("[01]{12}")) return html(400, title, "请填写手机号并完成全部12道题");
                String code = score(answer).code;
                assessments.put(Arrays.asList(u.phone, visitor), code);
                notice(u.phone, "你的朋友为你做了性格鉴定(" + visitor + ")", null);
                return html(200, title, "鉴定完成：" + code + "（" + label(code) + "），已告诉" + u.username);
            }
            case "/mbti/submit_email_date_cx_m_mobile.asp": { // the assessment of m made by p
                User u = users.get(v(f, "m"));
                String code = assessments.get(Arrays.asList(v(f, "m"), v(f, "p")));
                if (u == null || code == null) return html(404, "未找到", "没有这份鉴定");
                return html(200, "性格鉴定报告", v(f, "p") + "对" + u.username + "的性格鉴定：" + code + "（" + label(code) + "）");
            }
            case "/mbti/submit_email_date_cx_m.asp": return report("我的MBTI报告", find(v(f, "user")));
            case "/mbti/love/who-is-your-lover-pro-m.asp": return report("爱情报告", find(v(f, "user")));
            case "/mbti_step2/common2report/matchreport.asp": return report("我的第二步报告系列", find(v(f, "mobile")));
            case "/p/index.asp": return report("NFC非迫选性格测试", find(v(f, "mq")));
            default: return null;
        }
    }

    /** The answers q1..q12 of a submitted test form, in order. */
    static String answers(Map<String, String> f) {
        StringBuilder b = new StringBuilder();
        for (int i = 1; i <= QUESTIONS.length; i++) b.append(v(f, "q" + i));
        return b.toString();
    }

    static String label(String code) {
        return LABELS[Arrays.asList(CODES).indexOf(code)];
    }

    Page report(String title, User u) {
        if (u == null || u.phone.equals(SYSTEM)) return html(404, "未找到", "没有这个用户");
        return html(200, title, u.username + "：" + u.mbtiCode + "（" + u.mbti + "）");
    }

    /** The 12 questions as a form that posts back to action; extra goes before them. */
    static Page form(String title, String action, String extra) {
        StringBuilder b = new StringBuilder("<form method=\"post\" action=\"" + esc(action) + "\">" + extra);
        for (int i = 0; i < QUESTIONS.length; i++) {
            b.append("<p>").append(i + 1).append(". ").append(esc(QUESTIONS[i][0]));
            for (int a = 1; a <= 2; a++) {
                b.append("<br><label><input type=\"radio\" name=\"q").append(i + 1).append("\" value=\"")
                        .append(a == 1 ? 1 : 0).append("\">").append(esc(QUESTIONS[i][a])).append("</label>");
            }
            b.append("</p>");
        }
        return new Page(200, page(title, b.append("<p><input type=\"submit\" value=\"提交\"></p></form>").toString()));
    }

    static Page html(int status, String title, String text) {
        return new Page(status, page(title, "<p>" + esc(text) + "</p>"));
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- SMS gateway

    /** Records the text; the reply is the number of texts sent (the app needs > 0). */
    synchronized String sendSms(String phone, String text) {
        if (phone.isEmpty()) return "0";
        sms.put(phone, text);
        return "1";
    }

    synchronized String lastSms(String phone) {
        return sms.get(phone);
    }

    synchronized byte[] file(String path) {
        return files.get(path);
    }

    // ---------------------------------------------------------------- IM

    User byToken(String token) {
        for (User u : users.values()) {
            if (u.token != null && u.token.equals(token)) return u;
        }
        return null;
    }

    /** The user id (phone) the token belongs to, or null. */
    synchronized String imConnect(String token) {
        User u = byToken(token);
        return u == null ? null : u.phone;
    }

    /** Stores a text from the token's user; null for an unknown token. */
    synchronized ImMessage imSend(String token, String type, String targetId, String content, String name, String portrait) {
        User u = byToken(token);
        return u == null ? null : message(type, targetId, u.phone, content, null, name, portrait);
    }

    /** A system text from user 80000 (no user info attached). */
    void notice(String to, String text, String extra) {
        message("private", to, SYSTEM, text, extra, null, null);
    }

    ImMessage message(String type, String targetId, String sender, String content, String extra, String name, String portrait) {
        ImMessage m = new ImMessage();
        m.id = nextMessage++;
        m.type = type;
        m.targetId = targetId;
        m.senderId = sender;
        m.content = content;
        m.extra = extra;
        m.name = name;
        m.portrait = portrait;
        m.sentTime = System.currentTimeMillis();
        messages.add(m);
        return m;
    }

    /** Messages after id `after` addressed to the token's user; null for an unknown token. */
    synchronized List<ImMessage> imMessages(String token, long after) {
        User u = byToken(token);
        if (u == null) return null;
        List<ImMessage> list = new ArrayList<>();
        for (ImMessage m : messages) {
            if (m.id <= after) continue;
            if (m.type.equals("private") && m.targetId.equals(u.phone)) list.add(m);
            if (m.type.equals("group") && !m.senderId.equals(u.phone)) {
                Group g = groups.get((int) num(m.targetId, -1));
                if (g != null && g.members.contains(u.phone)) list.add(m);
            }
        }
        return list;
    }
}
