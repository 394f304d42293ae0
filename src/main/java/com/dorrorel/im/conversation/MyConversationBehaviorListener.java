/*
 * Reacts to taps inside RongIM conversations and the conversation list. Only onMessageClick and
 * onUserPortraitClick act; every other callback returns false and does nothing beyond logging.
 * onMessageClick reads text messages from sender "80000" that carry no user info and matches
 * phrases in their content: it opens friend requests, a version check, a web report or a
 * registered-friend screen, or asks UserService for a user by id. It also opens the profile of the
 * user id held in the extra of text messages from sender "13600009999". Before a user lookup it
 * records the matched phrase in mBehavior, and userInfoCaaBack reads that when the reply arrives
 * to choose between starting a private chat and showing a profile.
 */
package com.dorrorel.im.conversation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dorrorel.im.AutoUpdateControl;
import com.dorrorel.im.FriendInfoActivity;
import com.dorrorel.im.FriendRequestActivity;
import com.dorrorel.im.RegisteredFirendActivity;
import com.dorrorel.im.WebViewActivity;
import com.dorrorel.im.adapter.FriendRequestAdapter;
import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.global.BroadcastValue;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.model.IM_Group;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.service.GroupService;
import com.dorrorel.im.service.UserService;
import com.dorrorel.im.tools.ImUtils;
import com.lidroid.xutils.http.callback.DataCallBack;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

@SuppressLint("NewApi")
public class MyConversationBehaviorListener implements RongIM.ConversationBehaviorListener,
        RongIM.ConversationListBehaviorListener {

    //输入字符
    private String inputstr = "";
    /**
     * Must be an Activity: the constructor hands it to AutoUpdateControl as one, and every screen
     * opened here is started from it.
     */
    Context context;
    private UserService service;
    public Map<String, String> param;
    private List<IM_Users> users;
    private int pageIndex = 1;
    private GroupService groupService;
    private List<IM_Group> groups;
    private FriendRequestAdapter friendAdapter;
    /**
     * Phrase of the last matched lookup branch; userInfoCaaBack reads it, so each reply is
     * interpreted by whatever was set most recently.
     */
    private String mBehavior = "";
    private AutoUpdateControl auControl;
    private boolean islongClik;
    public Map<String, String> param2;
    public Map<String, String> param3;

    public Map<String, String> param4;


    public Map<String, String> param5;



    /**
     * Seeds users with the locally stored user; a non-Activity context makes the cast below throw
     * ClassCastException.
     */
    public MyConversationBehaviorListener(Context context) {
        this.context = context;
        service = new UserService(context);
        users = new ArrayList<>();
        users.add(getUser());
        groupService = new GroupService(context);
        groups = new ArrayList<>();
        auControl = new AutoUpdateControl((Activity) context);
        islongClik = false;
        checkTextInputEditTextChanged();
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        // The phrase checks below are separate ifs, so a text matching several phrases runs
        // several branches; if it holds both "已添加" and "匹配得分", both lookups start and mBehavior is
        // left as "匹配得分".
        if (message.getSenderUserId().equals("80000") && message.getContent() instanceof TextMessage) {
            TextMessage mTexttMessage = (TextMessage) message.getContent();

            if (mTexttMessage.getUserInfo() == null) {
                Log.e("Begavior", "系统消息");
                //如果是好友邀请
                if (mTexttMessage.getContent().equals("你收到一条好友邀请")) {
                    Intent intent = new Intent(context, FriendRequestActivity.class);
                    context.startActivity(intent);
                }
                Log.e("Begavior", mTexttMessage.getContent());
                if (mTexttMessage.getContent().contains("默契有新的更新")) {
                    // Lets AutoUpdateControl check for a newer app version.
                    auControl.checkVersion();
                }
                if (mTexttMessage.getContent().contains("性格鉴定")) {
                    // Takes the text between the last "(" and the last ")", e.g. "...(abc)" gives
                    // "abc"; text missing either parenthesis makes substring throw.
                    int index = mTexttMessage.getContent().lastIndexOf("(");
                    int end = mTexttMessage.getContent().lastIndexOf(")");
                    String phone = mTexttMessage.getContent().substring(index + 1, end);
                    Log.e("phone", phone);
                    Bundle bundle = new Bundle();
                    // The report address carries the local user's phone as m and the extracted
                    // value as p.
                    bundle.putString("url", "http://www.mbti-report.example/mbti/submit_email_date_cx_m_mobile.asp?m=" + getUser().getPhone() + "&p=" + phone);
                    bundle.putString("title", "我的MBTI报告");
                    bundle.putString("Type", "MyMBTI");
                    Intent intent = new Intent(context, WebViewActivity.class);
                    if (bundle != null) {
                        intent.putExtras(bundle);
                    }
                    context.startActivity(intent);
                }
                //匹配信息
                if (mTexttMessage.getContent().contains("匹配报告")) {
                    mBehavior = "匹配报告";
                    int index = mTexttMessage.getContent().lastIndexOf("(");
                    int end = mTexttMessage.getContent().lastIndexOf(")");
                    // The extracted value reaches RegisteredFirendActivity as the "phone" extra.
                    String id = mTexttMessage.getContent().substring(index + 1, end);
                    Log.e("Begavior", id);
                    Intent intent = new Intent(context, RegisteredFirendActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", id);
                    if (bundle != null) {
                        intent.putExtras(bundle);
                    }
                    context.startActivity(intent);
                }

                //好友添加成功回执
                if (mTexttMessage.getContent().contains("已添加")) {
                    // The BroadcastValue.ADDFRIEND broadcast goes out first, whether or not the
                    // lookup below succeeds.
                    SendBroadcast();
                    mBehavior = "已添加";
                    Log.e("Begavior", mTexttMessage.getContent());
                    // Uses the first pair of parentheses and starts three characters after "(", so
                    // "(ab42)" yields "42".
                    int index = mTexttMessage.getContent().indexOf("(");
                    int end = mTexttMessage.getContent().indexOf(")");
                    String id = mTexttMessage.getContent().substring(index + 3, end);
                    Log.e("Begavior", id);
                    userInfo(id);
                }

                //匹配得分回执
                if (mTexttMessage.getContent().contains("匹配得分")) {
                    mBehavior = "匹配得分";
                    Log.e("Begavior", mTexttMessage.getContent());
                    int index = mTexttMessage.getContent().lastIndexOf("(");
                    int end = mTexttMessage.getContent().lastIndexOf(")");
                    // Same offset from the last pair of parentheses: "(ab42)" yields "42".
                    String id = mTexttMessage.getContent().substring(index + 3, end);
                    Log.e("Begavior", id);
                    userInfo(id);
                }

            }
        }
        // 消息附加字段中的用户id，跳转到该用户资料页
        if (message.getSenderUserId().equals("13600009999") && message.getContent() instanceof TextMessage) {
            TextMessage mTexttMessage = (TextMessage) message.getContent();
            if (mTexttMessage.getUserInfo() == null) {
                // The extra becomes the phone of a bare IM_Users, which is also published as
                // GlobalItem.friend.
                String userid = mTexttMessage.getExtra();
                IM_Users user = new IM_Users();
                user.setPhone(userid);
                GlobalItem.friend = user;
                Intent intent = new Intent(context, FriendInfoActivity.class);
                intent.putExtra("user", user);
                context.startActivity(intent);
            }
        }
        // Returns false even after a screen has been opened.
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {

        return false;
    }

    @Override
    public boolean onUserPortraitClick(final Context context, Conversation.ConversationType conversationType, final UserInfo userInfo) {
        // A tap on any portrait except user "80000" opens a profile built from the UserInfo id (as
        // phone), the name and the portrait Uri when present; returning true marks the tap as
        // handled.
        if (!islongClik) {
            if (!userInfo.getUserId().equals("80000")) {
                IM_Users user = new IM_Users();
                user.setPhone(userInfo.getUserId());
                user.setUsername(userInfo.getName());
                if (userInfo.getPortraitUri() != null) {
                    user.setPortrait(userInfo.getPortraitUri().toString());
                }
                GlobalItem.friend = user;
                Intent intent = new Intent(context, FriendInfoActivity.class);
                intent.putExtra("user", user);
                context.startActivity(intent);
            }

        } else {
            islongClik = false;
        }


        return true;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, final Conversation.ConversationType conversationType, final UserInfo userInfo) {

        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s) {
        return false;
    }

    @Override
    public boolean onConversationPortraitClick(final Context context, Conversation.ConversationType conversationType, String s) {

        return false;


    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }

    public void checkTextInputEditTextChanged() {


    }


    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {

        return false;
    }

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        Log.e("clik", "xxx");

        return false;
    }


    /**
     * Loads the locally stored current user through ImUtils.getLocalModel under
     * AppConstant.APP_USER on every call, with no caching here.
     */
    public IM_Users getUser() {

        return ImUtils.getLocalModel(context, IM_Users.class, AppConstant.APP_USER);

    }

    /**
     * Asks UserService for one user by id with Type "GetUserById"; the reply lands in
     * userInfoCaaBack, parsed as IM_Users.
     */
    private void userInfo(String Id) {
        param = new HashMap<>();
        param.put("Type", "GetUserById");
        param.put("Id", Id);
        service.GetUser(new userInfoCaaBack(IM_Users.class), param);
    }


    private void GetInfoByPhone(String phone) {
        param = new HashMap<>();
        param.put("Type", "GetInfoByPhone");
        param.put("phone", phone);
        service.GetUser(new GetInfoCallBack(IM_Users.class), param);
    }


    /**
     * Sends an implicit broadcast with action BroadcastValue.ADDFRIEND through the stored context.
     */
    private void SendBroadcast() {
        Intent intent = new Intent();
        intent.setAction(BroadcastValue.ADDFRIEND);
        context.sendBroadcast(intent);
    }


    class GetInfoCallBack extends DataCallBack<IM_Users> {
        public GetInfoCallBack(Type type) {
            super(type);
        }

        @Override
        public void onSuccess(IM_Users result) {
            if (result != null) {

                GlobalItem.friend = result;
                Intent intent = new Intent(context, FriendInfoActivity.class);
                intent.putExtra("user", result);
                context.startActivity(intent);

            }
        }

        @Override
        public void onFail(HttpException e) {

        }
    }


    /**
     * A null reply is ignored. When mBehavior contains "已添加", a private chat opens with the user's
     * phone as target id and username as title; otherwise the user becomes GlobalItem.friend and
     * its profile opens.
     */
    class userInfoCaaBack extends DataCallBack<IM_Users> {
        public userInfoCaaBack(Type type) {
            super(type);
        }

        @Override
        public void onSuccess(IM_Users result) {
            if (result != null) {
                if (mBehavior.contains("已添加")) {
                    RongIM.getInstance().startPrivateChat(context, result.getPhone(), result.getUsername());
                } else {
                    GlobalItem.friend = result;
                    Intent intent = new Intent(context, FriendInfoActivity.class);
                    intent.putExtra("user", result);
                    context.startActivity(intent);


                }
            }
        }

        @Override
        public void onFail(HttpException e) {

        }


    }


}
