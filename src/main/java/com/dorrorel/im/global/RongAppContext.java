/*
 * Connects the app to the RongIM chat kit: one instance, created by init, registers itself as the
 * kit's listener and provider for users, groups, messages, clicks and connection status. Incoming
 * text messages raise a status-bar notification, and user or group lookups are answered
 * asynchronously by POSTing to AppConstant.API_URL and pushing the parsed result into the kit's
 * cache with refresh calls. Taps on portraits and on text from two fixed sender ids parse the
 * message text and open friend, report, web or chat screens, with onMessageClick and the userInfo
 * request callback sharing the mBehavior field. getInstance returns null until init has run.
 */
package com.dorrorel.im.global;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dorrorel.im.AutoUpdateControl;
import com.dorrorel.im.FriendInfoActivity;
import com.dorrorel.im.FriendRequestActivity;
import com.dorrorel.im.MainActivity;
import com.dorrorel.im.R;
import com.dorrorel.im.RegisteredFirendActivity;
import com.dorrorel.im.WebViewActivity;
import com.dorrorel.im.model.IM_Group;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.tools.ImUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.List;

public class RongAppContext implements RongIM.ConversationListBehaviorListener,
        RongIMClient.OnReceiveMessageListener, RongIM.UserInfoProvider, RongIM.GroupInfoProvider,
        RongIM.GroupUserInfoProvider, RongIM.LocationProvider, RongIMClient.ConnectionStatusListener,
        RongIM.ConversationBehaviorListener, RongIM.IGroupMembersProvider {

    private static final String TAG = "SealAppContext";
    /**
     * 上下文
     */
    private Context mContext;

    /**
     * Sole instance; stays null until init creates it.
     */
    private static RongAppContext mRongCloudInstance;
    /**
     * One xUtils client shared by the three server lookups in this class.
     */
    private HttpUtils httpUtils;

    private LocationCallback mLastLocationCallback;
    /**
     * Keyword of the last handled system message; the userInfo callback reads it when the response
     * arrives, so "已添加" opens a private chat and anything else, including this empty start value,
     * opens the friend page.
     */
    private String mBehavior = "";
    /**
     * Latest user and group records built by getUserById and getGroupById; each lookup resets its
     * field to null and the response callback fills it.
     */
    private UserInfo userInfo;
    private Group group;

    /**
     * httpUtils is created before initListener registers this object, so any provider call after
     * registration can already send requests.
     */
    public RongAppContext(Context context) {
        mContext = context;
        httpUtils = new HttpUtils();
        initListener();
    }
    /**
     * The first call fixes the instance and its context; later calls return without effect
     * whatever context they pass.
     */
    public static void init(Context context) {
        if (mRongCloudInstance == null) {
            synchronized (RongAppContext.class) {
                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RongAppContext(context);
                }
            }
        }
    }

    public static RongAppContext getInstance() {
        return mRongCloudInstance;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * init 后就能设置的 Listener
     */
    private void initListener() {
        // Registers this object with the kit; setInputProvider below also installs the
        // receive-message listener that drives the notifications.
        RongIM.setConversationBehaviorListener(this);//会话界面操作的监听器。
        RongIM.setConversationListBehaviorListener(this);
        RongIM.setConnectionStatusListener(this);//设置连接状态监听器。
        RongIM.setUserInfoProvider(this, true);
        RongIM.setGroupInfoProvider(this, true);
        RongIM.setLocationProvider(this);
        setInputProvider();
        setReadReceiptConversationType();
        RongIM.getInstance().enableNewComingMessageIcon(true);
        RongIM.getInstance().enableUnreadMessageIcon(true);
        RongIM.getInstance().setGroupMembersProvider(this);

    }


    /**
     * 设置开启消息已读回执的会话类型
     */
    private void setReadReceiptConversationType() {
        // Read receipts are enabled for private, group and discussion conversations only; other
        // conversation types get none.
        Conversation.ConversationType[] types = new Conversation.ConversationType[]{
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP,
                Conversation.ConversationType.DISCUSSION};
        RongIM.getInstance().setReadReceiptConversationTypeList(types);
    }

    /**
     * Replaces the kit's DefaultExtensionModule with RongExtensionModule; the break stops at the
     * first match, and if the list is null or has no default module nothing is registered and the
     * kit keeps its modules.
     */
    private void setInputProvider() {
        RongIM.setOnReceiveMessageListener(this);
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new RongExtensionModule());
            }
        }
    }


    //会话列表头像监听
    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
        // These conversation-list callbacks return false, leaving the click handling to the kit.
        return false;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        return false;
    }

    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
        return false;
    }

    //接收消息的监听，文本消息时弹出通知
    @Override
    public boolean onReceived(Message message, int left) {
        // Only messages whose object name contains "TxtMsg" raise a notification; every message,
        // text or not, returns true at the end.
        Log.e("count----->", left + "");
        Log.e("objectName--->", message.getObjectName());
        if (message.getObjectName().contains("TxtMsg")) {
            TextMessage mTexttMessage = (TextMessage) message.getContent();
            Log.e("content--->", mTexttMessage.getContent());
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent clickIntent = new Intent(mContext, MainActivity.class);
            // Tapping the notification opens MainActivity; request code and flags are both 0.
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, clickIntent, 0);
            Notification.Builder builder = new Notification.Builder(mContext);
            builder.setContentTitle(mTexttMessage.getContent());//设置状态栏下拉显示的大标题
            builder.setSmallIcon(R.drawable.ic_launcher);//设置状态栏显示的小图标
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(contentIntent);
            String mess = mTexttMessage.getContent();
            // With exactly one unread message the text itself is shown: one longer than 20
            // characters is cut to its first 19, e.g. 25 characters become 19, while 20 or fewer
            // stay whole; both branches replace the title set above with "默契".
            if (RongIMClient.getInstance().getTotalUnreadCount() == 1) {
                if (mess.length() > 20) {
                    mess = mess.substring(0, 19);
                }
                builder.setContentText(mess);
                builder.setContentTitle("默契");
            } else {
                // With any other count the body reports it, e.g. 3 unread gives "你有3条未读消息".
                String mess2 = "你有" + RongIMClient.getInstance().getTotalUnreadCount() + "条未读消息";
                builder.setContentText(mess2);
                builder.setContentTitle("默契");
            }
            Notification notification = builder.build();
            // Sound and vibration follow local settings stored as strings where "1" means on;
            // sound is assigned first and vibration is ORed in, so both can apply together.
            String voice = ImUtils.getLocalStr(mContext, "voice");
            String shake = ImUtils.getLocalStr(mContext, "shake");

            if (voice.equals("1")) {
                notification.defaults = Notification.DEFAULT_SOUND;
            }
            if (shake.equals("1")) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            // Plain assignment, so FLAG_AUTO_CANCEL is the only flag left and the notice is
            // dismissed when tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // A fixed id of 1000 makes each new notice replace the previous one rather than stack.
            notificationManager.notify(1000, notification);

        }
        return true;
    }

    //获取用户信息
    @Override
    public UserInfo getUserInfo(String userId) {
        // Id "80000" is answered from local values and refreshed into the cache at once, while any
        // other id starts a background server lookup; both paths return null, so the kit gets the
        // info only through refreshUserInfoCache.
        Log.e("userid-------->", userId);
        if (userId.equals("80000")) {
            IM_Users user = new IM_Users();
            user.setUsername("80000");
            user.setPhone("80000");
            user.setPortrait("http://www.matchapp.example/lee/img/logoMatch.png");
            // The phone value serves as the kit's user id, so id and name are both "80000" here.
            userInfo = new UserInfo(user.getPhone(), user.getUsername(), Uri.parse(user.getPortrait()));
            // 刷新用户缓存数据
            RongIM.getInstance().refreshUserInfoCache(userInfo);
        } else {
            getUserById(userId);
        }

        return null;
    }

    //群组信息
    @Override
    public Group getGroupInfo(String groupId) {
        // Same pattern as getUserInfo: the lookup runs in the background and the result reaches
        // the kit through refreshGroupInfoCache, not through this return value.
        getGroupById(groupId);
        return null;
    }

    //群成员信息
    @Override
    public GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        return null;
    }

    @Override
    public void onStartLocation(Context context, LocationCallback locationCallback) {

    }


    /**
     * 点击用户头像的时候，打开好友信息
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        // Every user except "80000" gets a friend page built from the kit's UserInfo, with the
        // user id stored as the phone; returning true for all ids, "80000" included, stops the
        // kit's own portrait handling.
        if (!userInfo.getUserId().equals("80000")) {
            IM_Users user = new IM_Users();
            user.setPhone(userInfo.getUserId());
            user.setUsername(userInfo.getName());
            if (userInfo.getPortraitUri() != null) {
                user.setPortrait(userInfo.getPortraitUri().toString());
            }
            GlobalItem.setFriend(user);
            Intent intent = new Intent(context, FriendInfoActivity.class);
            intent.putExtra("user", user);
            context.startActivity(intent);
        }
        return true;
    }

    /**
     * 长按用户头像的时候
     */
    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    /**
     * 点击消息的时候
     */
    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        // Only text from sender "80000" without attached user info is parsed; each keyword below
        // is tested on its own, so one text holding several keywords runs several actions in this
        // order.
        if (message.getSenderUserId().equals("80000") && message.getContent() instanceof TextMessage) {
            TextMessage mTexttMessage = (TextMessage) message.getContent();
            if (mTexttMessage.getUserInfo() == null) {
                // Exact match here, unlike the substring tests that follow.
                if (mTexttMessage.getContent().equals("你收到一条好友邀请"))  {
                    Intent intent = new Intent(context, FriendRequestActivity.class);
                    context.startActivity(intent);
                }
                Log.e("Begavior", mTexttMessage.getContent());
                if (mTexttMessage.getContent().contains("默契有新的更新")) {
                    // The cast needs context to be an Activity; any other Context throws
                    // ClassCastException.
                    new AutoUpdateControl((Activity) context).checkVersion();
                }
                if (mTexttMessage.getContent().contains("性格鉴定")) {
                    // Takes the text between the last "(" and the last ")", so "…性格鉴定(X)" yields
                    // "X"; if there is no ")", or the last ")" comes before the last "(",
                    // substring throws.
                    int index = mTexttMessage.getContent().lastIndexOf("(");
                    int end = mTexttMessage.getContent().lastIndexOf(")");
                    String phone = mTexttMessage.getContent().substring(index + 1,end);
                    Log.e("phone", phone);
                    Intent intent = new Intent(context, WebViewActivity.class);
                    Bundle bundle = new Bundle();
                    // The report URL carries the stored user's phone from getUser and the value
                    // taken from the message text.
                    bundle.putString("url", "http://www.matchapp.example/mbti/submit_email_date_cx_m_mobile.asp?m=" + getUser().getPhone() + "&p=" + phone);
                    bundle.putString("title","我的MBTI报告");
                    bundle.putString("Type","MyMBTI");
                    if (bundle != null) {
                        intent.putExtras(bundle);
                    }
                    context.startActivity(intent);
                }
                if (mTexttMessage.getContent().contains("匹配报告")){
                    mBehavior = "匹配报告";
                    int index = mTexttMessage.getContent().lastIndexOf("(");
                    int end = mTexttMessage.getContent().lastIndexOf(")");
                    // Same last-parenthesis extraction as above; the value is passed on as the
                    // "phone" extra.
                    String id = mTexttMessage.getContent().substring(index + 1,end);
                    Log.e("Begavior",id);
                    Intent intent = new Intent(context, RegisteredFirendActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", id);
                    if (bundle != null) {
                        intent.putExtras(bundle);
                    }
                    context.startActivity(intent);
                }
                if (mTexttMessage.getContent().contains("已添加")) {
                    // Broadcasts ADDFRIEND before the lookup, and setting mBehavior to "已添加" makes
                    // userInfo open a private chat with the result.
                    SendBroadcast();
                    mBehavior = "已添加";
                    Log.e("Begavior", mTexttMessage.getContent());
                    // Uses the first "(" and ")" and skips two characters after the "(": for
                    // "已添加(ab12)" the id is "12".
                    int index = mTexttMessage.getContent().indexOf("(");
                    int end = mTexttMessage.getContent().indexOf(")");
                    String id = mTexttMessage.getContent().substring(index + 3, end);
                    Log.e("Begavior", id);
                    userInfo(context, id);
                }
                if (mTexttMessage.getContent().contains("匹配得分")) {
                    // This mBehavior value makes userInfo show the friend page; the id comes from
                    // the last parentheses with the same two-character skip.
                    mBehavior = "匹配得分";
                    Log.e("Begavior", mTexttMessage.getContent());
                    int index = mTexttMessage.getContent().lastIndexOf("(");
                    int end = mTexttMessage.getContent().lastIndexOf(")");
                    String id = mTexttMessage.getContent().substring(index + 3, end);
                    Log.e("Begavior", id);
                    userInfo(context, id);
                }

            }
        }

        // Text from sender "13000000000" without user info opens a friend page whose only data is
        // the user id read from the message's extra field.
        if (message.getSenderUserId().equals("13000000000") && message.getContent() instanceof TextMessage) {
            TextMessage mTexttMessage = (TextMessage) message.getContent();
            if (mTexttMessage.getUserInfo() == null) {
                String userid = mTexttMessage.getExtra();
                IM_Users user = new IM_Users();
                user.setPhone(userid);
                GlobalItem.setFriend(user);
                Intent intent = new Intent(context, FriendInfoActivity.class);
                intent.putExtra("user", user);
                context.startActivity(intent);
            }
        }
        // false is returned even after a screen was opened, so the click is not reported as
        // consumed to the kit.
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s) {
        return false;
    }

    /**
     * 长按消息的时候
     */
    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

    private void userInfo(final Context context, String id) {
        // POSTs Type=GetUserById with the id; on status 200 and a non-empty body the JSON becomes
        // an IM_Users, other replies do nothing, and failures are only logged.
        RequestParams params = new RequestParams();
        params.addBodyParameter("Type", "GetUserById");
        params.addBodyParameter("Id", id);

        httpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo.statusCode == 200) {
                    String result = responseInfo.result;
                    Gson gson = new Gson();
                    if (result != null && !TextUtils.isEmpty(result)) {
                        IM_Users user = gson.fromJson(result, IM_Users.class);
                        // mBehavior is read when the response arrives, not when the request was
                        // sent, so a click that changes it in between changes which screen opens.
                        if (mBehavior.contains("已添加")) {
                            RongIM.getInstance().startPrivateChat(context, user.getPhone(), user.getUsername());
                        } else {
                            GlobalItem.setFriend(user);
                            Intent intent = new Intent(context, FriendInfoActivity.class);
                            intent.putExtra("user", user);
                            context.startActivity(intent);

                        }

                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("error--->", msg);

            }
        });
    }

    /**
     * Sends an implicit broadcast with action BroadcastValue.ADDFRIEND from mContext, reaching any
     * receiver registered for that action.
     */
    private void SendBroadcast() {
        Intent intent = new Intent();
        intent.setAction(BroadcastValue.ADDFRIEND);
        mContext.sendBroadcast(intent);
    }

    public IM_Users getUser() {
        // Reads the IM_Users model stored locally under key AppConstant.APP_USER through ImUtils.
        return ImUtils.getLocalModel(mContext, IM_Users.class, AppConstant.APP_USER);
    }

    private void startRealTimeLocation(Context context, Conversation.ConversationType mConversationType, String mTargetId) {

    }

    private void joinRealTimeLocation(Context context, Conversation.ConversationType mConversationType, String mTargetId) {

    }

    public LocationCallback getLastLocationCallback() {
        return mLastLocationCallback;
    }

    public void setLastLocationCallback(LocationCallback callback) {
        mLastLocationCallback = callback;
    }

    @Override
    public void onChanged(ConnectionStatus connectionStatus) {
        // Each connection status change is logged.
        Log.d("SealAppContext", "ConnectionStatus onChanged = " + connectionStatus.getMessage());
        if (connectionStatus.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)) {

        }
    }

    @Override
    public void getGroupMembers(String groupId, RongIM.IGroupMemberCallback callback) {

    }

    //根据用户ID，获取用户信息
    private UserInfo getUserById(String userId) {
        // Clears userInfo, then POSTs Type=GetUser; the method returns null right away because the
        // answer arrives later in onSuccess.
        Log.e("RongAppContext:userId----->",userId);
        userInfo = null;
        RequestParams params = new RequestParams();
        params.addBodyParameter("Type", "GetUser");
        params.addBodyParameter("UserId", userId);
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo.statusCode == 200) {
                    String result = responseInfo.result;
                    Gson gson = new Gson();
                    if (result != null && !TextUtils.isEmpty(result)) {
                        IM_Users user = gson.fromJson(result, IM_Users.class);
                        // A blank name becomes "匿名" so the cached entry still has a display name.
                        if (TextUtils.isEmpty(user.getUsername())) {
                            user.setUsername("匿名");
                        }
                        Log.e("userinfo--->",user.toString());
                        // A missing portrait stays a null Uri instead of being parsed.
                        userInfo = new UserInfo(user.getPhone(), user.getUsername(), user.getPortrait() == null ? null : Uri.parse(user.getPortrait()));
                        // 刷新用户缓存数据
                        RongIM.getInstance().refreshUserInfoCache(userInfo);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("error--->", msg);
            }
        });
        return null;
    }

    //根据群组ID，获取群组信息
    private Group getGroupById(final String groupId) {
        Log.e("RongAppContext:groupId----->",groupId);
        // Clears the field, then POSTs Type=GetGroupById; the return is null and the result
        // arrives through the callback.
        group = null;
        RequestParams params = new RequestParams();
        params.addBodyParameter("Type", "GetGroupById");
        params.addBodyParameter("GroupId", groupId);

        httpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo.statusCode == 200) {
                    String result = responseInfo.result;
                    Gson gson = new Gson();
                    if (result != null && !TextUtils.isEmpty(result)) {
                        // This local IM_Group shadows the field, which is why the field is written
                        // through RongAppContext.this.group.
                        IM_Group group = gson.fromJson(result, IM_Group.class);
                        // A null or empty name falls back to "传送门"; both branches keep the
                        // requested groupId and the same fixed icon.
                        if (group.getGroupName() == null || TextUtils.isEmpty(group.getGroupName())) {
                            RongAppContext.this.group = new Group(groupId, "传送门", Uri.parse("http://www.matchapp.example/lee/img/groupicon.png"));
                        } else {
                            RongAppContext.this.group = new Group(groupId, group.getGroupName(), Uri.parse("http://www.matchapp.example/lee/img/groupicon.png"));
                        }
                        // 刷新群组缓存数据
                        RongIM.getInstance().refreshGroupInfoCache(RongAppContext.this.group);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("error--->", msg);
            }
        });
        return null;
    }
}
