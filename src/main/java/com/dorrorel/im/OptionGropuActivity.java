/*
 * Shows the members of the current group (GlobalItem.group) and lets the local user act on it
 * according to their role: the group holder can invite friends or dismiss the group, and every
 * other member can only leave it. Startup is a chain of requests. initView sends the IsGroupHolder
 * request, its callback sets loading, hides the buttons that do not apply and then asks for the
 * member list. The member callback gives each user a sort letter through fillData, sorts by pinyin
 * and binds the list, which the side bar can jump through. Each action builds a new map in the
 * shared param field and posts it. A successful quit or dismiss sends the ADDGROUP broadcast and
 * closes the screen.
 */
package com.dorrorel.im;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrorel.im.adapter.FriendMemberListAdapter;
import com.dorrorel.im.adapter.FriendRequestAdapter;
import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.global.BroadcastValue;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.model.IM_Result;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.service.DataService;
import com.dorrorel.im.service.UserService;
import com.dorrorel.im.tools.CharacterParser;
import com.dorrorel.im.tools.ImUtils;
import com.dorrorel.im.tools.SideBar;
import com.dorrorel.im.tools.UserComparator;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.callback.DataCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpException;

/**
 * Description:选项群聊
 */
public class OptionGropuActivity extends BaseActivity implements SideBar.OnTouchingLetterChangedListener {
    /**
     * Set to 1 by IsGroupHolderCallBack when the server answers "1"; otherwise it stays 0.
     */
    private int access = 0;
    @ViewInject(R.id.list_users)
    private PullToRefreshListView listUsers;
    private FriendRequestAdapter friendAdapter;
    private List<IM_Users> users;
    private DataService dataservice;
    /**
     * Display names stored in the same order as friend, so a dialog row index picks the same user
     * in both.
     */
    private String[] friendNames;
    /**
     * Phones checked in the invite dialog, each followed by a comma, e.g. "123,4567,"; recreated
     * each time the dialog opens.
     */
    private StringBuffer sb;
    @ViewInject(R.id.btnFriend)
    private Button friendBtn;
    @ViewInject(R.id.btnExit)
    private Button exitBtn;
    @ViewInject(R.id.btnOver)
    private Button overBtn;
    /**
     * Becomes true only after the holder check succeeds; until then all three button handlers
     * ignore clicks, so no action runs before the right buttons are shown.
     */
    private boolean loading = false;
    private List<IM_Users> friend;
    private ListView mListView;
    private SideBar mSideBar;
    private FriendMemberListAdapter mAdapter;
    /**
     * Members shown in mListView, in sorted order; row positions from clicks index into it
     * directly.
     */
    private List<IM_Users> sortDataList = new ArrayList<IM_Users>();
    private TextView mDialog;
    private CharacterParser characterParser;// 汉字转换
    private UserComparator pinyinComparator; // 根据拼音来排列ListView里面的数据类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAct(R.layout.activity_option_group);
        initBar();
        titleBar.setTitle("传送门操作");
        titleBar.getBackButton().setVisibility(View.VISIBLE);
        mListView = (ListView) findViewById(R.id.school_friend_member);
        mSideBar = (SideBar) findViewById(R.id.school_friend_sidrbar);
        mDialog = (TextView) findViewById(R.id.school_friend_dialog);
        mSideBar.setTextView(mDialog);
        // 设置右侧触摸监听
        mSideBar.setOnTouchingLetterChangedListener(this);

        initView();
        // Back reopens the group conversation before finishing, instead of only closing this
        // screen.
        titleBar.getBackButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RongIM.getInstance().startGroupChat(OptionGropuActivity.this, GlobalItem.group.getId() + "", GlobalItem.group.getGroupName());
                finish();
            }
        });
    }

    /**
     * 为ListView填充数据
     */
    private void fillData(List<IM_Users> dateList) {
        String pinyin, suoxie, sortString;
        // Changes each user in place. It sets suoxie to the first-letter abbreviation and also
        // sets a sort letter. A VIP value of "1" always gets "☆", whatever the name. Otherwise the
        // letter is the upper-cased first pinyin character, e.g. pinyin "zhang" gives "Z", and
        // anything outside A-Z gives "#". Null users or null usernames are skipped and keep
        // whatever letters they already had.
        for (IM_Users cUserInfoDto : dateList) {
            if (cUserInfoDto == null || cUserInfoDto.getUsername() == null) {
                continue;
            }
            pinyin = characterParser.getSelling(cUserInfoDto.getUsername());
            suoxie = CharacterParser.getFirstSpell(cUserInfoDto.getUsername());
            // Takes the first character of the pinyin, so getSelling must return a non-empty
            // string for every non-null username.
            sortString = pinyin.substring(0, 1).toUpperCase();
            cUserInfoDto.setSuoxie(suoxie);
            // 正则表达式，判断首字母是否是英文字母
            if ("1".equals(cUserInfoDto.getVIP())) {
                cUserInfoDto.setSortLetters("☆");
            } else if (sortString.matches("[A-Z]")) {
                cUserInfoDto.setSortLetters(sortString);
            } else {
                cUserInfoDto.setSortLetters("#");
            }
        }
    }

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
        if (loading) {
            quitGroup();
        }
    }

    /**
     * Handles the QuitGroup reply. The message from IM_Result is always toasted, and only a status
     * of exactly "Success" sends the broadcast and closes the activity. onFail does nothing.
     */
    class quitGroupCaaBack extends DataCallBack<String> {
        public quitGroupCaaBack(Type type) {
            super(type);
        }

        @Override
        public void onSuccess(String t) {
            String stutes = ImUtils.getStutes(t);
            IM_Result ir = ImUtils.getIM_Result(t);
            showToast(ir.getMsg());
            if (stutes.equals("Success")) {
                SendBroadcast();
                finish();
            }

        }

        @Override
        public void onFail(HttpException error) {
        }
    }

    /**
     * Same handling as quitGroupCaaBack, applied to the DismissGroup reply.
     */
    class dimmGroupCaaBack extends DataCallBack<String> {
        public dimmGroupCaaBack(Type type) {
            super(type);
        }

        @Override
        public void onSuccess(String t) {
            String stutes = ImUtils.getStutes(t);
            IM_Result ir = ImUtils.getIM_Result(t);
            showToast(ir.getMsg());
            if (stutes.equals("Success")) {
                SendBroadcast();
                finish();
            }

        }

        @Override
        public void onFail(HttpException error) {
        }
    }

    /**
     * Posts Type=QuitGroup, with the local user's phone as MyUserId and the current group id as
     * GroupId.
     */
    private void quitGroup() {
        param = new HashMap<String, String>();
        param.put("Type", "QuitGroup");
        param.put("MyUserId", getLocalUser().getPhone());
        param.put("GroupId", GlobalItem.group.getId() + "");
        dataservice.postData(new quitGroupCaaBack(String.class), param);
    }

    /**
     * Scrolls to the first row whose sort letter matches the touched side-bar letter. A result of
     * -1 from the adapter means no row has that letter, so the list stays where it is. If no
     * adapter exists yet, position stays 0 and the list jumps to the top.
     */
    @Override
    public void onTouchingLetterChanged(String s) {
        // 该字母首次出现的位置
        int position = 0;
        if (mAdapter != null) {
            position = mAdapter.getPositionForSection(s.charAt(0));
        }
        if (position != -1) {
            mListView.setSelection(position);
        }
    }

    private void dimmGroup() {
        param = new HashMap<String, String>();
        param.put("Type", "DismissGroup");
        param.put("MyUserId", getLocalUser().getPhone());
        param.put("GroupId", GlobalItem.group.getId() + "");
        dataservice.postData(new dimmGroupCaaBack(String.class), param);
    }

    /**
     * Drops every friend whose phone is "80000" and keeps the rest in friend. It copies their
     * names into friendNames in the same order, then opens the invite dialog. The size check runs
     * before the removal, so a list holding only such entries still opens the dialog with no rows.
     * Any exception inside is caught and ignored.
     */
    class getFriendCallBack extends DataCallBack<List<IM_Users>> {
        public getFriendCallBack(Type type) {
            super(type);
        }

        @Override
        public void onSuccess(List<IM_Users> t) {
            try {
                if (t.size() > 0) {
                    // Iterator.remove is used so entries can be removed during the loop without a
                    // ConcurrentModificationException.
                    Iterator<IM_Users> ii = t.iterator();
                    while (ii.hasNext()) {
                        IM_Users value = ii.next();
                        if (value.getPhone().equals("80000"))
                            ii.remove();
                    }
                    friend = t;
                    friendNames = new String[t.size()];
                    for (int i = 0; i < t.size(); i++) {
                        friendNames[i] = t.get(i).getUsername();
                    }
                    AlertDialogx();
                } else {
                    Toast.makeText(OptionGropuActivity.this, "暂无好友", Toast.LENGTH_SHORT).show();
                    friendNames = new String[0];
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onFail(HttpException error) {
        }
    }

    /**
     * The TypeToken passes the generic List<IM_Users> type to the callback so the reply can be
     * parsed into that list.
     */
    private void getFriend() {
        param = new HashMap<String, String>();
        param.put("MyUserId", getLocalUser().getPhone());
        param.put("Type", "GetFriends");
        Type listType = new TypeToken<List<IM_Users>>() {
        }.getType();
        service.getUsers(new getFriendCallBack(listType), param);
    }

    /**
     * Creates a new sb, so choices from an earlier dialog are discarded. Passing null as the
     * checked array starts every row unchecked.
     */
    private void AlertDialogx() {
        sb = new StringBuffer();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("邀请好友");
        builder.setMultiChoiceItems(friendNames, null, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    showLog("builder", friend.get(which).getPhone() + "===" + which);
                    sb.append(friend.get(which).getPhone() + ",");
                } else {
                    // A comma is put in front so every entry reads ",phone,", and a phone cannot
                    // match inside a longer one. With sb "123,4567,", unchecking "567" searches
                    // ",123,4567," for ",567," and finds nothing. Unchecking "4567" finds it at 4,
                    // which is also where "4567" starts in sb, because the extra leading comma
                    // shifts the text by one. delete(4, 9) then removes "4567," and leaves "123,".
                    int at = ("," + sb).indexOf("," + friend.get(which).getPhone() + ",");
                    if (at >= 0) {
                        sb.delete(at, at + friend.get(which).getPhone().length() + 1);
                    }
                }
            }

        });

        // 添加确定按钮点击事件
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showLog("sb.toString()", sb.toString());
                // An empty selection shows a toast and sends nothing.
                if (sb.toString().equals("") || sb == null) {
                    Toast.makeText(OptionGropuActivity.this, "暂无好友", Toast.LENGTH_SHORT).show();
                } else {
                    // Strips the trailing comma, e.g. "123,4567," becomes "123,4567".
                    showLog(sb.toString().substring(0, sb.toString().length() - 1));
                    PullIntoGroup();
                }
            }
        });
        // 添加取消按钮点击事件
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Needs sb to be non-empty and to end with a comma, which the positive button ensures by
     * calling this only when sb is not empty.
     */
    private void PullIntoGroup() {
        param = new HashMap<String, String>();
        param.put("Type", "PullIntoGroup");
        showLog("xxxzzx", sb.toString().substring(0, sb.toString().length() - 1));
        // UserIds is the checked phones joined by commas, with the trailing comma removed.
        param.put("UserIds", sb.toString().substring(0, sb.toString().length() - 1));
        param.put("GroupId", GlobalItem.group.getId() + "");
        dataservice.postData(new PullIntoGroupCallBack(String.class), param);
    }

    class PullIntoGroupCallBack extends DataCallBack<String> {
        public PullIntoGroupCallBack(Type type) {
            super(type);
        }

        @Override
        public void onSuccess(String t) {
            // Only a body of exactly "1" counts as success; any other text shows the failure
            // toast.
            if (t.equals("1")) {
                Toast.makeText(OptionGropuActivity.this, "成功邀请好友", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OptionGropuActivity.this, "邀请好友失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFail(HttpException error) {
        }
    }

    // 获取权限
    private void IsGroupHolder() {
        // The progress dialog opened here is dismissed later by the member-list callback or by a
        // failure callback, so it stays on screen for the whole chain.
        showDialog();
        param = new HashMap<String, String>();
        param.put("Type", "IsGroupHolder");
        param.put("MyUserId", getLocalUser().getPhone());
        param.put("GroupId", GlobalItem.group.getId() + "");
        dataservice.postData(new IsGroupHolderCallBack(String.class), param);
    }

    /**
     * Shared by showDialog and the callbacks that dismiss it.
     */
    private ProgressDialog dialog;

    private void showDialog() {
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("加载数据");
        dialog.setMessage("正在拼命加载数据");
        dialog.show();
    }

    private UserService service;

    /**
     * Both services are created before IsGroupHolder sends its request, because its callback chain
     * uses them. characterParser and pinyinComparator are set after the request goes out, and only
     * the member-list callback uses them.
     */
    private void initView() {
        service = new UserService(this);
        dataservice = new DataService(this);
        users = new ArrayList<IM_Users>();
        IsGroupHolder();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // Builds the user-info entry for RongIM from the tapped member, keyed by phone. An
                // empty portrait is replaced by a default image before the cache is refreshed.
                // GlobalItem.friend is set before the private chat opens.
                UserInfo u = new UserInfo(sortDataList.get(position).getPhone(), sortDataList.get(position).getUsername(), sortDataList.get(position).getPortrait() == null ? null : Uri.parse(sortDataList.get(position).getPortrait()));
                if (!u.getPortraitUri().toString().equals("")) {
                    RongIM.getInstance().refreshUserInfoCache(u);
                } else {
                    u.setPortraitUri(Uri.parse("http://im.example/img/touxiang.png"));
                    RongIM.getInstance().refreshUserInfoCache(u);
                }
                GlobalItem.friend = sortDataList.get(position);

                RongIM.getInstance().startPrivateChat(OptionGropuActivity.this, sortDataList.get(position).getPhone(), sortDataList.get(position).getUsername());
            }
        });
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new UserComparator();
    }

    class IsGroupHolderCallBack extends DataCallBack<String> {
        public IsGroupHolderCallBack(Type type) {
            super(type);
        }

        @Override
        public void onSuccess(String t) {
            // Enables the buttons. A reply of "1" hides exit and keeps invite and dismiss; any
            // other reply hides invite and dismiss. The member list is requested only after this
            // reply.
            loading = true;
            // 群主可邀请好友和解散群，其他成员只能退出
            if (t.equals("1")) {
                access = 1;
                exitBtn.setVisibility(View.GONE);
            } else {
                friendBtn.setVisibility(View.GONE);
                overBtn.setVisibility(View.GONE);
            }
            getGroupUser();
        }

        @Override
        public void onFail(HttpException error) {
            // A failed role check closes the progress dialog and this screen and returns to the
            // group conversation.
            showToast("加载失败，请重新打开。");
            dialog.dismiss();
            RongIM.getInstance().startGroupChat(OptionGropuActivity.this, GlobalItem.group.getId() + "", GlobalItem.group.getGroupName());
            finish();
        }
    }

    class getGroupCallBack extends DataCallBack<List<IM_Users>> {

        public getGroupCallBack(Type type) {
            super(type);
        }

        @Override
        public void onSuccess(List<IM_Users> t) {
            // Drops entries whose phone is "80000" and appends the rest to sortDataList. It then
            // gives them sort letters and sorts them. The list is appended to, not replaced.
            if (t != null) {
                Iterator<IM_Users> ii = t.iterator();
                while (ii.hasNext()) {
                    IM_Users value = ii.next();
                    if (value.getPhone().equals("80000"))
                        ii.remove();
                }
                sortDataList.addAll(t);
                fillData(sortDataList);
                // 根据a-z进行排序源数据
                Collections.sort(sortDataList, pinyinComparator);
                if (mAdapter != null) {
                    mAdapter.updateListView(sortDataList);
                }

            }
            // A new adapter is bound every time, even when the reply is null, and it replaces any
            // earlier one.
            mAdapter = new FriendMemberListAdapter(OptionGropuActivity.this, sortDataList);
            mListView.setAdapter(mAdapter);
            dialog.dismiss();
        }

        @Override
        public void onFail(HttpException error) {
            showToast("加载失败，请重新打开。");
            dialog.dismiss();
        }

    }

    private void getGroupUser() {
        param = new HashMap<String, String>();
        param.put("GroupId", GlobalItem.getGroup().getId() + "");
        param.put("Type", "GetGroupUsers");
        Type listType = new TypeToken<List<IM_Users>>() {
        }.getType();
        service.GetGroupUser(new getGroupCallBack(listType), param);
    }

    /**
     * Sends a broadcast with the ADDGROUP action after a successful quit or dismiss.
     */
    private void SendBroadcast() {
        Intent intent = new Intent();
        intent.setAction(BroadcastValue.ADDGROUP);
        sendBroadcast(intent);
    }
}
