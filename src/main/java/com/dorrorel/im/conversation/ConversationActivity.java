/*
 * Hosts a RongIM ConversationFragment and sets up the title bar from the last path segment of the
 * launching Uri. "private" and "group" read the targetId and title query parameters, point the
 * fragment at that conversation and add a button that opens the friend profile or the group
 * management screen. "system" only sets a title. onCreate also asks for audio, camera and location
 * permissions under request code 101, and denied ones are reported in onRequestPermissionsResult.
 * Each onResume reloads people from UserService into users: the friend list for a private chat, or
 * the group's members, which are then given to RongIM as the member source for group chats.
 */
package com.dorrorel.im.conversation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.dorrorel.im.FriendInfoActivity;
import com.dorrorel.im.GroupHandleAct;
import com.dorrorel.im.R;
import com.dorrorel.im.base.BaseFragmentActivity;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.model.IM_Group;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.service.UserService;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.callback.DataCallBack;
import com.yanzhenjie.permission.AndPermission;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

public class ConversationActivity extends BaseFragmentActivity {
    private String mTargetId;
    /**
     * Launching intent kept from onCreate so onResume can read its Uri again; it must carry a Uri,
     * since every mode check calls getData() on it.
     */
    private Intent intent;
    private String mTargetIds;
    private Handler mHandler = new Handler();
    private ConversationFragment conversation;
    private UserService service;
    /**
     * Latest friend or group member list filled by the callbacks below, with one extra user
     * appended after each non-empty load.
     */
    private List<IM_Users> users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        initAct(R.layout.conversation);
        initBar();
        service = new UserService(this);
        users = new ArrayList<>();
        // Asks RongIM to carry sender user info inside messages.
        RongIM.getInstance().setMessageAttachedUserInfo(true);
        titleBar.getBackButton().setVisibility(View.VISIBLE);
        // The three mode checks are separate ifs on the same segment, so at most one matches; any
        // other segment leaves only the back button and the permission request.
        if (intent.getData().getLastPathSegment().equals("private")) {
            titleBar.getOptView().setVisibility(View.VISIBLE);
            mTargetId = getIntent().getData().getQueryParameter("targetId");
            enterFragment(Conversation.ConversationType.PRIVATE, mTargetId);
            RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, mTargetId);
            RongIM.getInstance().enableUnreadMessageIcon(true);
            RongIM.getInstance().enableNewComingMessageIcon(true);//显示新消息提醒
            // When this chat still reports more than 150 unread messages, its unread status is
            // cleared once more through the client obtained from RongIM.
            if (RongIM.getInstance().getRongIMClient().getUnreadCount(Conversation.ConversationType.PRIVATE, mTargetId) > 150) {
                RongIM.getInstance().getRongIMClient().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, mTargetId);
            }
            // Minimal profile built from the Uri alone (phone = targetId, username = title); it is
            // published as GlobalItem.friend and captured by the "更多" button listener, which
            // passes it as the "user" extra to FriendInfoActivity.
            final IM_Users userinfo = new IM_Users();
            userinfo.setPhone(mTargetId);
            userinfo.setUsername(getIntent().getData().getQueryParameter("title"));
            showLog(userinfo.toString());
            GlobalItem.friend = userinfo;
            titleBar.getOptView().setText("更多");
            titleBar.getBarBg().setBackgroundColor(Color.parseColor("#1e232e"));
            titleBar.getLeftTitleText().setVisibility(View.VISIBLE);
            titleBar.getLeftTitleText().setText("与" + getIntent().getData().getQueryParameter("title") + "聊天中");
            titleBar.getTitleView().setVisibility(View.GONE);
            titleBar.getOptView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ConversationActivity.this, FriendInfoActivity.class);
                    intent.putExtra("user", userinfo);
                    startActivity(intent);

                }
            });
        }
        if (intent.getData().getLastPathSegment().equals("group")) {
            titleBar.getLeftTitleText().setVisibility(View.VISIBLE);
            titleBar.getLeftTitleText().setText(getIntent().getData().getQueryParameter("title"));
            titleBar.getTitleView().setVisibility(View.GONE);
            mTargetId = getIntent().getData().getQueryParameter("targetId");
            enterFragment(Conversation.ConversationType.GROUP, mTargetId);
            RongIM.getInstance().enableNewComingMessageIcon(true);
            RongIM.getInstance().enableUnreadMessageIcon(true);
            RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.GROUP, mTargetId);
            titleBar.getBarBg().setBackgroundColor(Color.parseColor("#1e232e"));
            titleBar.getShareView().setVisibility(View.VISIBLE);
            titleBar.getShareView().setImageResource(R.drawable.ico_group);
            titleBar.getShareView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IM_Group group = new IM_Group();
                    // In group mode targetId must parse as an int; a non-numeric id makes this
                    // click throw NumberFormatException.
                    group.setId(Integer.parseInt(mTargetId));
                    group.setGroupName(getIntent().getData().getQueryParameter("title"));
                    Intent intent = new Intent(ConversationActivity.this, GroupHandleAct.class);
                    // Group id and title reach GroupHandleAct as the "group_id" and "group_name"
                    // extras.
                    intent.putExtra("group_id", Integer.parseInt(mTargetId));
                    intent.putExtra("group_name", getIntent().getData().getQueryParameter("title"));
                    startActivity(intent);
                }
            });
        }
        if (intent.getData().getLastPathSegment().equals("system")) {
            titleBar.setTitle("系统消息");
        }
        //获取系统权限
        AndPermission.with(this).requestCode(101)
                .permission(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .send();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Each denied permission gets its own toast. permissions and grantResults are parallel
        // arrays. A denied ACCESS_COARSE_LOCATION shows no toast.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                    Toast.makeText(this, "请开启录音权限才能进行语音聊天哦~", Toast.LENGTH_LONG).show();
                }
                if (permission.equals(Manifest.permission.CAMERA)) {
                    Toast.makeText(this, "请开启拍照功能以更好体验~", Toast.LENGTH_LONG).show();
                }
                if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Toast.makeText(this, "请开启定位权限才可以使用位置功能哦~", Toast.LENGTH_LONG).show();
                }
            }

        }
    }


    /**
     * Requests the members of group mTargetId with Type "GetGroupUsers"; the TypeToken makes the
     * callback parse the reply as a List<IM_Users>.
     */
    private void getGroupUser() {
        param = new HashMap<>();
        param.put("GroupId", mTargetId);
        param.put("Type", "GetGroupUsers");
        Type listType = new TypeToken<List<IM_Users>>() {
        }.getType();
        service.GetGroupUser(new getGroupCallBack(listType), param);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //刷新关系状态
        if (intent.getData().getLastPathSegment().equals("system")) {
            titleBar.setTitle("系统消息");
        }
        if (intent.getData().getLastPathSegment().equals("private")) {
            getFriend();
        }
        if (intent.getData().getLastPathSegment().equals("group")) {
            getGroupUser();
        }
    }

    /**
     * Requests the current user's friends, sending the locally stored user's phone as MyUserId.
     */
    private void getFriend() {
        param = new HashMap<>();
        param.put("MyUserId", getLocalUser().getPhone());
        param.put("Type", "GetFriends");
        Type listType = new TypeToken<List<IM_Users>>() {
        }.getType();
        service.getUsers(new getFriendCallBack(listType), param);
    }


    private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {

        // The layout set in initAct must contain a ConversationFragment with id conversation,
        // otherwise fragment is null here.
        ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", mTargetId).build();

        fragment.setUri(uri);
    }

    //好友列表
    class getFriendCallBack extends DataCallBack<List<IM_Users>> {
        public getFriendCallBack(Type type) {
            super(type);
        }

        @Override
        public void onSuccess(List<IM_Users> result) {
            try {
                // An empty result leaves users as it was; otherwise users is replaced by the
                // friends plus the locally stored user, which is added to the result list itself.
                if (result.size() > 0) {
                    users.clear();
                    //添加自己
                    result.add(getLocalUser());
                    users.addAll(result);
                }
            } catch (Exception e) {
            }

        }

        @Override
        public void onFail(HttpException e) {

        }
    }


    class getGroupCallBack extends DataCallBack<List<IM_Users>> {
        public getGroupCallBack(Type type) {
            super(type);
        }

        @Override
        public void onSuccess(List<IM_Users> result) {
            try {
                // Every member is converted to a UserInfo with the phone as its id; a member
                // without a portrait gets no portrait Uri.
                if (result.size() > 0) {
                    users.clear();
                    //添加自己
                    result.add(GlobalItem.imUsers);
                    users.addAll(result);
                    if (users != null && users.size() > 0) {
                        List<UserInfo> datas = new ArrayList<>();
                        for (IM_Users user : users) {
                            UserInfo userInfo = new UserInfo(user.getPhone(), user.getUsername(),
                                    user.getPortrait() == null ? null : Uri.parse(user.getPortrait()));
                            datas.add(userInfo);
                        }
                        // The provider is registered on the RongIM singleton and answers every
                        // groupId with this one list, so any group's member query receives the
                        // members of the group loaded most recently here.
                        RongIM.getInstance().setGroupMembersProvider(new RongIM.IGroupMembersProvider() {
                            @Override
                            public void getGroupMembers(String groupId, RongIM.IGroupMemberCallback callback) {

                                callback.onGetGroupMembersResult(datas);
                            }
                        });

                    }


                }
            } catch (Exception e) {
            }

        }

        @Override
        public void onFail(HttpException e) {

        }
    }

}
