/*
 * Stand-in for io.rong.imkit.RongIM of the RongCloud IM SDK (IMKit 2.x), which no registry serves.
 * The kit's entry point as the app calls it: connect (through io.rong.imlib.RongIMClient), the
 * app's listeners and providers, the user and group info caches, and the opening of chats through
 * the rong://<package>/conversation/<type>?targetId=..&title=.. intent that
 * com.dorrorel.im.conversation.ConversationActivity reads. Written from the app's callers; the
 * members the app does not call serve the kit's fragments (io.rong.imkit.fragment).
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RongIM {
    private static RongIM sInstance;

    private static ConversationBehaviorListener sConversationBehaviorListener;
    private static ConversationListBehaviorListener sConversationListBehaviorListener;
    private static UserInfoProvider sUserInfoProvider;
    private static boolean sCacheUserInfo = true;
    private static GroupInfoProvider sGroupInfoProvider;
    private static boolean sCacheGroupInfo = true;
    private static LocationProvider sLocationProvider;

    private boolean mNewComingMessageIcon;
    private boolean mUnreadMessageIcon;
    private boolean mMessageAttachedUserInfo;
    private IGroupMembersProvider mGroupMembersProvider;
    private List<Conversation.ConversationType> mReadReceiptTypes = new ArrayList<>();

    // Caches: read and written on the main thread.
    private final Map<String, UserInfo> mUsers = new HashMap<>();
    private final Map<String, Group> mGroups = new HashMap<>();
    private final Map<String, GroupUserInfo> mGroupUsers = new HashMap<>();
    private final Set<String> mAskedUsers = new HashSet<>();
    private final Set<String> mAskedGroups = new HashSet<>();

    private final List<Runnable> mObservers = new ArrayList<>();
    private boolean mRedrawPosted;

    private RongIM() {
        RongIMClient.getInstance().addObserver(this::postRedraw);
    }

    public static synchronized RongIM getInstance() {
        if (sInstance == null) {
            sInstance = new RongIM();
        }
        return sInstance;
    }

    /** Called once by the app's Application; registers the default extension module. */
    public static void init(Context context) {
        getInstance();
        RongExtensionManager manager = RongExtensionManager.getInstance();
        if (manager.getExtensionModules().isEmpty()) {
            manager.registerExtensionModule(new DefaultExtensionModule());
        }
    }

    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        return RongIMClient.connect(token, callback);
    }

    /** The client once connect() has succeeded, null before that and after logout. */
    public RongIMClient getRongIMClient() {
        RongIMClient client = RongIMClient.getInstance();
        return client.isConnected() ? client : null;
    }

    // ---------------------------------------------------------------- listeners and providers

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        sConversationBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return sConversationBehaviorListener;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        sConversationListBehaviorListener = listener;
    }

    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return sConversationListBehaviorListener;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    /** The provider is asked for a user missing from the cache; isCacheUserInfo keeps its answers. */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        sUserInfoProvider = provider;
        sCacheUserInfo = isCacheUserInfo;
        if (sInstance != null) sInstance.mAskedUsers.clear();
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        sGroupInfoProvider = provider;
        sCacheGroupInfo = isCacheGroupInfo;
        if (sInstance != null) sInstance.mAskedGroups.clear();
    }

    /** Kept for a location plugin; this stand-in's input bar has none, so it is never asked. */
    public static void setLocationProvider(LocationProvider provider) {
        sLocationProvider = provider;
    }

    public void setGroupMembersProvider(IGroupMembersProvider provider) {
        mGroupMembersProvider = provider;
    }

    /**
     * Kept for read receipts; the IM wire protocol of the stand-in server carries none, so no
     * receipt is sent or shown.
     */
    public void setReadReceiptConversationTypeList(Conversation.ConversationType... types) {
        mReadReceiptTypes = types == null ? new ArrayList<Conversation.ConversationType>() : Arrays.asList(types);
    }

    /** The conversation screen shows a "new messages" hint instead of scrolling away from the reader. */
    public void enableNewComingMessageIcon(boolean enable) {
        mNewComingMessageIcon = enable;
    }

    public boolean isNewComingMessageIconEnabled() {
        return mNewComingMessageIcon;
    }

    /** The conversation screen shows how many messages were unread when it opened. */
    public void enableUnreadMessageIcon(boolean enable) {
        mUnreadMessageIcon = enable;
    }

    public boolean isUnreadMessageIconEnabled() {
        return mUnreadMessageIcon;
    }

    /** When true the current user's name and portrait (RongContext) go with each message sent. */
    public void setMessageAttachedUserInfo(boolean attached) {
        mMessageAttachedUserInfo = attached;
    }

    public boolean isMessageAttachedUserInfo() {
        return mMessageAttachedUserInfo;
    }

    // ---------------------------------------------------------------- caches

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo == null || userInfo.getUserId() == null) return;
        mUsers.put(userInfo.getUserId(), userInfo);
        mAskedUsers.remove(userInfo.getUserId());
        postRedraw();
    }

    public void refreshGroupInfoCache(Group group) {
        if (group == null || group.getId() == null) return;
        mGroups.put(group.getId(), group);
        mAskedGroups.remove(group.getId());
        postRedraw();
    }

    public void refreshGroupUserInfoCache(GroupUserInfo groupUserInfo) {
        if (groupUserInfo == null || groupUserInfo.getUserId() == null) return;
        mGroupUsers.put(groupUserInfo.getUserId(), groupUserInfo);
        postRedraw();
    }

    /**
     * The cached user, else what the UserInfoProvider answers (asked once until the cache is
     * refreshed, since the app's providers answer null and refresh the cache later), else null.
     */
    public UserInfo getUserInfo(String userId) {
        if (userId == null) return null;
        UserInfo user = mUsers.get(userId);
        if (user != null || sUserInfoProvider == null) return user;
        if (sCacheUserInfo && !mAskedUsers.add(userId)) return null;
        user = sUserInfoProvider.getUserInfo(userId);
        if (user != null && sCacheUserInfo) mUsers.put(userId, user);
        return user != null ? user : mUsers.get(userId);
    }

    /** Like getUserInfo, for groups and the GroupInfoProvider. */
    public Group getGroupInfo(String groupId) {
        if (groupId == null) return null;
        Group group = mGroups.get(groupId);
        if (group != null || sGroupInfoProvider == null) return group;
        if (sCacheGroupInfo && !mAskedGroups.add(groupId)) return null;
        group = sGroupInfoProvider.getGroupInfo(groupId);
        if (group != null && sCacheGroupInfo) mGroups.put(groupId, group);
        return group != null ? group : mGroups.get(groupId);
    }

    /** The name refreshGroupUserInfoCache gave this user, or null. */
    public String getGroupUserName(String userId) {
        GroupUserInfo info = mGroupUsers.get(userId);
        return info == null ? null : info.getNickname();
    }

    /** Asks the IGroupMembersProvider for a group's members and caches the users not yet known. */
    public void requestGroupMembers(String groupId) {
        if (mGroupMembersProvider == null) return;
        mGroupMembersProvider.getGroupMembers(groupId, new IGroupMemberCallback() {
            @Override
            public void onGetGroupMembersResult(List<UserInfo> members) {
                if (members == null) return;
                for (UserInfo member : members) {
                    if (member != null && member.getUserId() != null && !mUsers.containsKey(member.getUserId())) {
                        refreshUserInfoCache(member);
                    }
                }
            }
        });
    }

    /** Runs the observer on the main thread after the conversations or the caches change. */
    public void addObserver(Runnable observer) {
        if (!mObservers.contains(observer)) mObservers.add(observer);
    }

    public void removeObserver(Runnable observer) {
        mObservers.remove(observer);
    }

    // Coalesced and posted, so a provider that refreshes a cache while a list is drawn does not
    // redraw that list from inside its own drawing.
    private void postRedraw() {
        if (mRedrawPosted) return;
        mRedrawPosted = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            mRedrawPosted = false;
            for (Runnable observer : new ArrayList<>(mObservers)) {
                observer.run();
            }
        });
    }

    // ---------------------------------------------------------------- opening chats

    public void startPrivateChat(Context context, String targetUserId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    public void startGroupChat(Context context, String targetGroupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetGroupId, title);
    }

    /** Fires ACTION_VIEW rong://<package>/conversation/<type>?targetId=<id>&title=<title>. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title == null ? "" : title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------- conversations

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().getConversationNotificationStatus(type, targetId, callback);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().setConversationNotificationStatus(type, targetId, status, callback);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId,
                              RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessages(type, targetId, callback);
    }

    // ---------------------------------------------------------------- the app's callbacks

    /** Taps inside a conversation; true means handled, so the kit does nothing more. */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    /** Taps in the conversation list; onConversationClick returning false opens the chat. */
    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface GroupUserInfoProvider {
        GroupUserInfo getGroupUserInfo(String groupId, String userId);
    }

    public interface LocationProvider {
        void onStartLocation(Context context, LocationCallback callback);

        /** The SDK's answer channel for a picked location; no location is ever picked here. */
        interface LocationCallback {
        }
    }

    public interface IGroupMembersProvider {
        void getGroupMembers(String groupId, IGroupMemberCallback callback);
    }

    public interface IGroupMemberCallback {
        void onGetGroupMembersResult(List<UserInfo> members);
    }
}
