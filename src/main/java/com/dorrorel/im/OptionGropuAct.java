/*
 * Runs the management screen of one group chat, named by the group_id and group_name extras. On
 * create it asks the server whether the current user holds the group. That reply unlocks the
 * buttons, shows the holder controls when it is "1", and fetches the first page of members; more
 * pages are fetched when the list is scrolled to its end. Invite, dismiss and quit each post a
 * parameter map keyed by Type through DataService or UserService, and a small inner callback class
 * handles each reply. A successful dismiss or quit broadcasts ADDGROUP and closes the screen.
 */
package com.dorrorel.im;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dorrorel.im.adapter.FriendRequestAdapter;
import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.global.BroadcastValue;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.model.IM_Result;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.service.DataService;
import com.dorrorel.im.service.UserService;
import com.dorrorel.im.tools.ImUtils;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.callback.DataCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import io.rong.imkit.RongIM;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpException;

public class OptionGropuAct extends BaseActivity implements AbsListView.OnScrollListener {

    /**
     * Group id from the intent, 0 if the extra is missing; every request sends it as a string.
     */
    private int groupId;
    private String groupName;

    private UserService service;
    private DataService dataservice;
    /**
     * Members shown in the list; the adapter holds this same list, so callbacks append to it and
     * then call notifyDataSetChanged.
     */
    private List<IM_Users> users;
    private FriendRequestAdapter friendAdapter;
    /**
     * Friends from the last GetFriends reply, index-aligned with friendNames so dialog positions
     * map back to phones.
     */
    private List<IM_Users> friend;
    private String[] friendNames;
    /**
     * Phones chosen in the invite dialog, each followed by a comma, e.g. "111,222,"; rebuilt each
     * time the dialog opens.
     */
    private StringBuffer sb;
    private ProgressDialog dialog;
    @ViewInject(R.id.mLayHandle)
    private LinearLayout mLayHandle;
    @ViewInject(R.id.btnOver)
    private Button overBtn;
    @ViewInject(R.id.btnExit)
    private Button exitBtn;
    @ViewInject(R.id.btnFriend)
    private Button friendBtn;
    @ViewInject(R.id.list_users)
    private ListView listUsers;
    private int access = 0;
    /**
     * False until the holder check succeeds; the three buttons do nothing before then, so no
     * action request goes out before the role is known.
     */
    private boolean loading = false;
    /**
     * Index of the last visible row; onScroll updates it and onScrollStateChanged compares it.
     */
    private int lastPosition;// 列表可见的最后一项的索引

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getIntExtra("group_id", 0);
        groupName = getIntent().getStringExtra("group_name");
        initAct(R.layout.a_option_group);
        initBar();
        titleBar.setTitle("传送门操作");
        titleBar.getBackButton().setVisibility(View.VISIBLE);
        initView();

        titleBar.getBackButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // ======================== 按钮 ==============================
    @OnClick(R.id.btnFriend)
    public void toFriend(View v) {
        if (loading) {
            getFriend();
        }
    }

    @OnClick(R.id.btnOver)
    public void toOver(View v) {
        if (loading) {
            dimmGroup();
        }
    }

    @OnClick(R.id.btnExit)
    public void toExit(View v) {
        // Quit is guarded by the same flag as invite and dismiss.
        if (loading) {
            quitGroup();
        }
    }

    // 退出我的传送门
    private void quitGroup() {
        // The shared param field is replaced with a fresh map for each request.
        param = new HashMap<String, String>();
        param.put("Type", "QuitGroup");
        // The user is identified by getPhone() here, while the holder check sends getRealPhone().
        param.put("MyUserId", getLocalUser().getPhone());
        param.put("GroupId", groupId + "");
        dataservice.postData(new quitGroupCaaBack(String.class), param);
    }

    class quitGroupCaaBack extends DataCallBack<String> {

        public quitGroupCaaBack(Type type) {
            super(type);
        }

        @Override
        public void onSuccess(String result) {
            // Status and message come from the same reply; the message is shown whatever the
            // status, and only "Success" broadcasts and closes the screen.
            String stutes = ImUtils.getStutes(result);
            IM_Result ir = ImUtils.getIM_Result(result);
            showToast(ir.getMsg());
            if (stutes.equals("Success")) {
                SendBroadcast();
                finish();
            }
        }

        /**
         * Network failure is ignored and the screen stays open.
         */
        @Override
        public void onFail(HttpException e) {
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A page load starts only once scrolling stops with the last loaded member visible.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastPosition == (users.size() - 1)) {
            // The last loaded member's user code becomes the StartId, so the next page continues
            // after it.
            getGroupUser(users.get(users.size() - 1).getUserCode());
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Example: firstVisibleItem 10 and visibleItemCount 6 give 15, which equals users.size()-1
        // when 16 members are loaded.
        lastPosition = firstVisibleItem + visibleItemCount - 1;

    }

    // 解散我的传送门
    private void dimmGroup() {
        // Same request shape as quitGroup; only the Type differs.
        param = new HashMap<String, String>();
        param.put("Type", "DismissGroup");
        param.put("MyUserId", getLocalUser().getPhone());
        param.put("GroupId", groupId + "");
        dataservice.postData(new dimmGroupCaaBack(String.class), param);
    }

    class dimmGroupCaaBack extends DataCallBack<String> {

        public dimmGroupCaaBack(Type type) {
            super(type);
        }

        @Override
        public void onSuccess(String result) {
            // The reply is handled exactly like the quit reply.
            String stutes = ImUtils.getStutes(result);
            IM_Result ir = ImUtils.getIM_Result(result);
            showToast(ir.getMsg());
            if (stutes.equals("Success")) {
                SendBroadcast();
                finish();
            }
        }

        @Override
        public void onFail(HttpException e) {
        }

    }

    // 获取朋友
    private void getFriend() {
        param = new HashMap<String, String>();
        param.put("MyUserId", getLocalUser().getPhone());
        param.put("Type", "GetFriends");
        // The TypeToken keeps the generic List<IM_Users> type so the service can deserialize the
        // list.
        Type listType = new TypeToken<List<IM_Users>>() {
        }.getType();
        service.getUsers(new getFriendCallBack(listType), param);
    }

    class getFriendCallBack extends DataCallBack<List<IM_Users>> {

        public getFriendCallBack(Type type) {
            super(type);
        }

        @Override
        public void onSuccess(List<IM_Users> result) {
            // Any exception while handling the list, including a null result, is swallowed and
            // nothing is shown.
            try {
                if (result.size() > 0) {
                    // Removing through the iterator drops entries whose phone equals "80000"
                    // without disturbing the loop.
                    for (Iterator<IM_Users> it = result.iterator(); it.hasNext(); ) {
                        IM_Users value = it.next();
                        if (value.getPhone().equals("80000")) {
                            it.remove();
                        }
                    }
                    // friend and friendNames are set together after filtering, so an index in the
                    // dialog points to the same user in both.
                    friend = result;
                    friendNames = new String[result.size()];
                    for (int i = 0; i < result.size(); i++) {
                        friendNames[i] = result.get(i).getUsername();
                    }
                    // Emptiness is checked before filtering, so if filtering removes every entry
                    // the dialog still opens with no items.
                    AlertDialogx();
                } else {
                    Toast.makeText(OptionGropuAct.this, "暂无好友", Toast.LENGTH_SHORT)
                            .show();
                    friendNames = new String[0];
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onFail(HttpException e) {
        }

    }

    private void AlertDialogx() {
        // 因为这里要保存多次点击数据
        sb = new StringBuffer();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.drawable.ic_launcher);

        builder.setTitle("邀请好友");

        // 第一个参数为下拉项内容，第二个参数为初始选择设置（为null时默认全部未选），
        // 第三个参数为每一项点击触发的事件处理
        builder.setMultiChoiceItems(friendNames, null,
                new DialogInterface.OnMultiChoiceClickListener() {

                    // Checking appends "phone,"; unchecking removes that exact entry.
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        // 判断选项是否被选中
                        if (isChecked) {
                            showLog("builder", friend.get(which).getPhone() + "===" + which);
                            sb.append(friend.get(which).getPhone() + ",");
                        } else {
                            // Prefixing a comma makes the first entry matchable: with sb
                            // "111,222," unchecking 222 finds ",222," at 4 in ",111,222,", which
                            // is where 222 starts in sb, and deletes 4 chars, leaving "111,".
                            int at = ("," + sb).indexOf("," + friend.get(which).getPhone() + ",");
                            if (at >= 0) {
                                sb.delete(at, at + friend.get(which).getPhone().length() + 1);
                            }
                        }
                    }
                });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLog("sb.toString()", sb.toString());
                // An empty selection shows the toast instead of sending a request.
                if (!sb.toString().equals("") && sb != null) {
                    showLog(sb.toString().substring(0, sb.toString().length() - 1));
                    PullIntoGroup();

                } else {
                    Toast.makeText(OptionGropuAct.this, "暂无好友", Toast.LENGTH_SHORT).show();
                }

            }
        });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }

    // 拉到好友我的传送门
    private void PullIntoGroup() {
        param = new HashMap<String, String>();
        param.put("Type", "PullIntoGroup");
        showLog("xxxzzx", sb.toString()
                .substring(0, sb.toString().length() - 1));
        // The trailing comma is cut off, e.g. "111,222," is sent as "111,222"; sb is non-empty
        // here because the OK handler checked it.
        param.put("UserIds", sb.toString().substring(0, sb.toString().length() - 1));
        param.put("GroupId", groupId + "");
        dataservice.postData(new PullIntoGroupCallBack(String.class), param);
    }

    class PullIntoGroupCallBack extends DataCallBack<String> {

        public PullIntoGroupCallBack(Type type) {
            super(type);
        }

        @Override
        public void onSuccess(String result) {
            // This reply is compared to the plain string "1", while quit and dismiss parse a
            // status from theirs.
            if (result.equals("1")) {
                Toast.makeText(OptionGropuAct.this, "成功邀请好友", Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(OptionGropuAct.this, "邀请好友失败", Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void onFail(HttpException e) {

        }

    }

    /**
     * Holder check that starts the screen's load chain; getGroupCallBack dismisses the progress
     * dialog shown here.
     */
    private void IsGroupHolder() {
        showDialog();
        param = new HashMap<String, String>();
        param.put("Type", "IsGroupHolder");
        param.put("MyUserId", getLocalUser().getRealPhone());
        param.put("GroupId", groupId + "");
        dataservice.postData(new IsGroupHolderCallBack(String.class), param);
    }

    private void showDialog() {
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("加载数据");
        dialog.setMessage("正在拼命加载数据");
        dialog.show();
    }

    class IsGroupHolderCallBack extends DataCallBack<String> {

        public IsGroupHolderCallBack(Type type) {
            super(type);
        }

        @Override
        public void onSuccess(String result) {
            loading = true;
            // Any reply other than "1" hides the holder row, but loading is already true, so the
            // buttons respond either way.
            if (result.equals("1")) {
                access = 1;
                mLayHandle.setVisibility(View.VISIBLE);
                friendBtn.setVisibility(View.VISIBLE);
                overBtn.setVisibility(View.VISIBLE);
            } else {
                mLayHandle.setVisibility(View.GONE);
            }
            // StartId "0" requests the first page of members.
            getGroupUser("0");
        }

        @Override
        public void onFail(HttpException e) {
            showToast("加载失败，请重新打开。");
            // On failure the user is sent back into the group chat and this screen closes.
            RongIM.getInstance().startGroupChat(OptionGropuAct.this,
                    groupId + "", groupName);
            finish();
        }
    }

    private void initView() {
        service = new UserService(this);
        dataservice = new DataService(this);
        users = new ArrayList<IM_Users>();
        // The adapter is bound to the still empty users list before any data arrives.
        friendAdapter = new FriendRequestAdapter(this, users);
        listUsers.setAdapter(friendAdapter);
        // 首先获取活动权限
        IsGroupHolder();

        listUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                Intent i = new Intent(OptionGropuAct.this,FriendInfoActivity.class);
                // The clicked member is handed over both as an extra and through
                // GlobalItem.friend.
                i.putExtra("user", users.get(position));
                GlobalItem.friend = users.get(position);
                startActivity(i);
            }

        });
        listUsers.setOnScrollListener(this);
    }

    /**
     * Requests one page of members starting after the given id; no page size is set here.
     */
    private void getGroupUser(String id) {
        param = new HashMap<String, String>();
        param.put("GroupId", groupId + "");
        param.put("Type", "GetGroupUsersOfPage");

        param.put("StartId", id);

        Type listType = new TypeToken<List<IM_Users>>() {
        }.getType();
        service.GetGroupUser(new getGroupCallBack(listType), param);

    }

    class getGroupCallBack extends DataCallBack<List<IM_Users>> {

        public getGroupCallBack(Type type) {
            super(type);
        }

        @Override
        public void onSuccess(List<IM_Users> result) {
            try {
                if (result.size() > 0) {
                    // Pages are appended and never cleared, so the list grows as the user scrolls.
                    users.addAll(result);
                }
            } catch (Exception e) {
            }

            friendAdapter.notifyDataSetChanged();
            // Closes the dialog opened by IsGroupHolder; later page replies call dismiss on that
            // same dialog again.
            dialog.dismiss();

        }

        @Override
        public void onFail(HttpException e) {
            showToast("加载失败，请重新打开。");
            dialog.dismiss();
        }

    }

    /**
     * Announces through ADDGROUP that the group list changed; called only after a successful quit
     * or dismiss.
     */
    private void SendBroadcast() {
        Intent intent = new Intent();
        intent.setAction(BroadcastValue.ADDGROUP);
        sendBroadcast(intent);
    }

}
