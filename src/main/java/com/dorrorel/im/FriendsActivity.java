/*
 * Shows the signed-in user's friends sorted by pinyin initial, under a header of actions: share a
 * test link, invite phone contacts by SMS, open a friend screen, and two match screens gated on an
 * experience value. onCreate loads the stored user and wires the views, then initData builds the
 * header, registers with EventBus and calls getFriend. The server callback fills allDataList and
 * sortDataList, annotates them with fillData and gives the sorted list to the adapter. Typing
 * reruns filterData over allDataList, the side bar jumps to a letter, an ADDFRIEND broadcast
 * refetches, and tapping a row opens a RongIM private chat.
 */
package com.dorrorel.im;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.trinea.android.common.util.ToastUtils;

import com.dorrorel.im.adapter.FriendMemberListAdapter;
import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.db.DBManager;
import com.dorrorel.im.event.MsgCountEvent;
import com.dorrorel.im.friend.FriendAct;
import com.dorrorel.im.global.App;
import com.dorrorel.im.global.BroadcastValue;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.model.FriendHolder;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.service.UserService;
import com.dorrorel.im.tools.CharacterParser;
import com.dorrorel.im.tools.ImagesUtil;
import com.dorrorel.im.tools.PrefsUtil;
import com.dorrorel.im.tools.SideBar;
import com.dorrorel.im.tools.UserComparator;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.callback.DataCallBack;
import com.lidroid.xutils.ui.CustomProgressHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpException;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FriendsActivity extends BaseActivity implements SideBar.OnTouchingLetterChangedListener, TextWatcher {
    private FriendMemberListAdapter mAdapter;
    private ListView mListView;
    private TextView mDialog;
    private EditText mSearchInput;
    private SideBar mSideBar;

    private CharacterParser characterParser;
    private UserComparator pinyinComparator;

    private App app;
    private UserService service;
    private CustomProgressHelper progressHelper;
    private List<IM_Users> sortDataList = new ArrayList<IM_Users>();  //根据拼音排序后的数据
    /**
     * Full friend list from the last successful fetch; filterData always searches this list. It
     * holds the same IM_Users objects as sortDataList, so the suoxie and sort letters that
     * fillData sets are visible through both lists.
     */
    private List<IM_Users> allDataList = new ArrayList<IM_Users>();

    private LinearLayout lay_love;
    private LinearLayout lay_mbti;
    private LinearLayout lay_baobao;
    private LinearLayout lay_match;
    private ImageView iv_love;
    private ImageView iv_mbti;
    /**
     * Path of the share image written by initImagePath, or null if writing it failed; showShare
     * passes it to the share dialog as is.
     */
    public static String TEST_IMAGE;
    private static final String FILE_NAME = "pic_lovely_cats.jpg";
    /**
     * Phone numbers ticked in the invite dialog, each followed by a comma; AlertDialogx builds a
     * new buffer each time it runs.
     */
    private StringBuffer sb;
    private TextView tv_mbits;
    private FriendReceiver friendReceiver;

    private IM_Users imUsers;
    private PrefsUtil config;
    /**
     * Parallel arrays filled by testReadAllContacts: index i of contactPhones holds every number
     * of the contact named at index i, joined with commas, or an empty string if it has none. The
     * dialog's item index selects from both.
     */
    private String[] contactNames;
    private String[] contactPhones;

    private ImageView mMatchIcon;
    private TextView msgCount;
    private FrameLayout hasMsg;

    /**
     * Unread count from the last MsgCountEvent, kept as a string because it is passed unchanged as
     * the "msgCount" extra to FriendAct.
     */
    private String mCount = "0";

    private ImagesUtil imaUtil;

    private static final int PERMISSION_CAMERA = 111;

    /**
     * Both messages run on the thread that created this handler. The contacts row sends 1 before
     * reading contacts, and AlertDialogx sends 2 after showing the dialog, so the dismissal is
     * always queued after the show.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressHelper.Showp("读取联系人...");
                    break;
                case 2:
                    progressHelper.Demiss();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before super.onCreate and before the content view
        // is set, which happens in initAct.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        initAct(R.layout.activity_friends);

        initBar();
        titleBar.setTitle("默契");
        config = new PrefsUtil(this, "config");
        // imUsers must be loaded before initData, which reads its sex to choose the match icon;
        // onResume loads it again so later clicks see the stored values.
        imUsers = (IM_Users) config.getObject("user_info");

        titleBar.getBarBg().setBackgroundColor(Color.parseColor("#1e232e"));
        app = (App) getApplication();
        mListView = (ListView) findViewById(R.id.school_friend_member);
        mSideBar = (SideBar) findViewById(R.id.school_friend_sidrbar);
        mDialog = (TextView) findViewById(R.id.school_friend_dialog);
        mSearchInput = (EditText) findViewById(R.id.school_friend_member_search_input);

        mSearchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        mSearchInput.setHint("搜索好友");

        mSideBar.setTextView(mDialog);
        mSideBar.setOnTouchingLetterChangedListener(this);
        service = new UserService(this);
        progressHelper = new CustomProgressHelper(this);

        mSearchInput.addTextChangedListener(this);
        imaUtil = new ImagesUtil();

        // initData needs the search box, service, progress helper and imaUtil created above, so it
        // must stay after them.
        initData();
        initImagePath();

        RegisteBroadcast();

    }

    /**
     * 注册广播
     */
    private void RegisteBroadcast() {
        friendReceiver = new FriendReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastValue.ADDFRIEND);
        registerReceiver(friendReceiver, filter);
    }

    //接受
    @Subscribe(sticky = true)
    public void onMsgEvent(MsgCountEvent event) {
        // With at least one message, the header badge shows the count and the friend-holder row
        // with id 1, if present, gets its createtime reset to 0. With none, the badge is hidden
        // and mCount goes back to "0".
        if (event.msgList.size() > 0) {
            mCount = "" + event.msgList.size();
            hasMsg.setVisibility(View.VISIBLE);
            msgCount.setText(event.msgList.size() + "");

            FriendHolder friendHolder = DBManager.getInstance().getDaoSession().getFriendHolderDao().loadByRowId(1L);
            if (friendHolder != null) {
                friendHolder.setCreatetime(0L);
                DBManager.getInstance().getDaoSession().getFriendHolderDao().insertOrReplace(friendHolder);
            }

        } else {
            mCount = "0";
            hasMsg.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化界面基本数据
     */
    private void initData() {
        // The header is the list's first row, so list positions are one greater than indexes into
        // sortDataList; the click handler and side bar both allow for this.
        View headerView = getLayoutInflater().inflate(R.layout.find_header, null);

        lay_love = (LinearLayout) headerView.findViewById(R.id.lay_love);
        lay_mbti = (LinearLayout) headerView.findViewById(R.id.lay_mbti);
        lay_baobao = (LinearLayout) headerView.findViewById(R.id.lay_baobao);
        lay_match = (LinearLayout) headerView.findViewById(R.id.lay_match);

        iv_love = (ImageView) headerView.findViewById(R.id.iv_love);
        iv_mbti = (ImageView) headerView.findViewById(R.id.iv_mbti);
        tv_mbits = (TextView) headerView.findViewById(R.id.tv_mbits);

        hasMsg = (FrameLayout) headerView.findViewById(R.id.hasMsg);
        msgCount = (TextView) headerView.findViewById(R.id.msgCount);

        mMatchIcon = (ImageView) headerView.findViewById(R.id.mMatchIcon);

        LinearLayout mMatch = (LinearLayout) headerView.findViewById(R.id.lay_match_friend);

        // Registration comes after hasMsg and msgCount are found, because EventBus delivers a
        // stored sticky MsgCountEvent to onMsgEvent during register, and that handler writes to
        // both views.
        EventBus.getDefault().register(this);

        imaUtil.Load("http://www.testsite.example/app/img/wx.png", iv_love, R.drawable.icon24, 100);
        imaUtil.Load("http://www.testsite.example/app/img/sj.png", iv_mbti, R.drawable.icon26, 100);

        // The icon shows the opposite sex of the user; any other value keeps the layout's default
        // image.
        if (imUsers.getSex().equals("男")) {
            mMatchIcon.setImageResource(R.drawable.match_woman);
        } else if (imUsers.getSex().equals("女")) {
            mMatchIcon.setImageResource(R.drawable.match_man);
        }

        lay_love.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });
        lay_mbti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
                // Reads every contact synchronously inside the click, then opens the invite dialog
                // through AlertDialogx.
                testReadAllContacts();
            }
        });
        lay_baobao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendsActivity.this, FriendAct.class);
                intent.putExtra("msgCount", mCount);
                startActivity(intent);
            }
        });

        lay_match.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both match entries need at least 30 points: a moral of "25" shows the toast and
                // "30" opens the screen. The value comes from the user object reloaded in
                // onResume.
                if (Integer.parseInt(imUsers.getMoral()) < 30) {
                    ToastUtils.show(FriendsActivity.this, "经验值不够，匹配一次需要至少30点经验值");
                } else {
                    startActivity(new Intent(FriendsActivity.this, MatchOnlineFriendAct.class));
                }
            }
        });

        mMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Integer.parseInt(imUsers.getMoral()) < 30) {
                    ToastUtils.show(FriendsActivity.this, "经验值不够，匹配一次需要至少30点经验值");
                } else {
                    startActivity(new Intent(FriendsActivity.this, MatchFriendAct.class));
                }
            }
        });

        // Adding the header with isSelectable false means tapping it never reaches the item click
        // handler.
        mListView.addHeaderView(headerView, null, false);
        mAdapter = new FriendMemberListAdapter(this, sortDataList);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so tapping the first friend gives position 1 and index
                // 0.
                int i = position - 1;
                UserInfo friendInfo = new UserInfo(sortDataList.get(i).getPhone(), sortDataList.get(i).getUsername(), sortDataList.get(i).getPortrait() == null ? null : Uri.parse(sortDataList.get(i).getPortrait()));
                // An empty portrait string is replaced with a default image address before the
                // cache is refreshed, so the chat screen always gets a portrait URI for this
                // friend.
                if (!friendInfo.getPortraitUri().toString().equals("")) {
                    RongIM.getInstance().refreshUserInfoCache(friendInfo);
                } else {
                    friendInfo.setPortraitUri(Uri.parse("http://www.testsite.example/app/img/touxiang.png"));
                    RongIM.getInstance().refreshUserInfoCache(friendInfo);
                }

                // The chosen friend is stored globally before the chat opens.
                GlobalItem.friend = sortDataList.get(i);

                //拍照权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On Android 6.0 and later, storage and camera access are requested when the
                    // camera is not granted. The chat below still starts at once and does not wait
                    // for the result.
                    if (ContextCompat.checkSelfPermission(FriendsActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(FriendsActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                PERMISSION_CAMERA);
                    }
                }

                RongIM.getInstance().startPrivateChat(FriendsActivity.this, sortDataList.get(i).getPhone(), sortDataList.get(i).getUsername());
            }
        });

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new UserComparator();

        getFriend();
    }


    @Override
    public void onTouchingLetterChanged(String s) {
        //该字母首次出现的位置
        int position = 0;
        if (mAdapter != null) {
            // Only the first character of the touched letter is used to look up the section.
            position = mAdapter.getPositionForSection(s.charAt(0));
        }
        // Letters with no entry give -1 and leave the scroll position unchanged. The header row
        // comes before the adapter's rows in the list.
        if (position != -1) {
            mListView.setSelection(position + mListView.getHeaderViewsCount());
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        //当文本内容改变时，根据文本内容进行条目过滤
        filterData(s.toString(), allDataList);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    //过滤条目
    private void filterData(String filterStr, List<IM_Users> list) {
        // With an empty filter the result is allDataList itself, so the sort below reorders that
        // list in place; that is harmless, since the full list is kept in no set order.
        List<IM_Users> filterDateList = new ArrayList<IM_Users>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = allDataList;

        } else {
            filterDateList.clear();
            for (IM_Users sortModel : list) {
                String name = sortModel.getUsername();
                String suoxie = sortModel.getSuoxie();
                // A user matches if the name contains the filter, the lower-cased or original
                // suoxie contains it, or the name's pinyin starts with it. For suoxie "ZS", the
                // inputs "zs" and "ZS" both match through the first two checks.
                if (name.indexOf(filterStr.toString()) != -1 || suoxie.toLowerCase().indexOf(filterStr.toString()) != -1
                        || suoxie.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        Collections.sort(filterDateList, pinyinComparator);
        // sortDataList is refilled in the same order given to the adapter, because the row click
        // reads friends from sortDataList by index.
        sortDataList.clear();
        sortDataList.addAll(filterDateList);
        mAdapter.updateListView(filterDateList);
    }

    @SuppressLint("DefaultLocale")
    private void fillData(List<IM_Users> list) {
        for (IM_Users cUserInfoDto : list) {
            if (cUserInfoDto != null && cUserInfoDto.getUsername() != null) {
                // The sort letter comes from the first pinyin character, made upper case. A pinyin
                // starting with "z" gives "Z", and one starting with a digit gives "#".
                String pinyin = characterParser.getSelling(cUserInfoDto.getUsername());
                String suoxie = CharacterParser.getFirstSpell(cUserInfoDto.getUsername());
                //提取首字母
                String sortString = pinyin.substring(0, 1).toUpperCase();
                cUserInfoDto.setSuoxie(suoxie);
                // VIP users with value "1" get "☆" as their sort letter, and continue skips the
                // letter check, so a VIP is never filed under a letter or "#". Their suoxie is set
                // before the skip, so search still finds them.
                if ("1".equals(cUserInfoDto.getVIP())) {
                    cUserInfoDto.setSortLetters("☆");
                    continue;
                }
                //用于判断拼音首字母，如果为字母则用字母，否则为#
                if (sortString.matches("[A-Z]")) {
                    cUserInfoDto.setSortLetters(sortString);
                } else {
                    cUserInfoDto.setSortLetters("#");
                }
            }
        }
    }

    /**
     * 获取好友列表
     */
    private void getFriend() {
        // Requests the friends of the local user, identified by phone. The TypeToken keeps the
        // List<IM_Users> element type so the callback can parse the reply into that list. Runs
        // from initData and again on each ADDFRIEND broadcast.
        param = new HashMap<String, String>();
        param.put("MyUserId", getLocalUser().getPhone());
        param.put("Type", "GetFriends");
        Type listType = new TypeToken<List<IM_Users>>() {
        }.getType();
        service.getUsers(new getFriendCallBack(listType), param);
    }

    private void initImagePath() {
        try {
            String cachePath = com.mob.tools.utils.R.getCachePath(this, null);
            TEST_IMAGE = cachePath + FILE_NAME;
            File file = new File(TEST_IMAGE);
            // The image is written only once; later launches reuse the existing cache file. Any
            // failure, including failure to create or compress the file, sets TEST_IMAGE to null.
            if (!file.exists()) {
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.pic);
                FileOutputStream fos = new FileOutputStream(file);
                pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            TEST_IMAGE = null;
        }
    }

    /**
     * 分享默契测试
     */
    private void showShare() {
        // The SDK is initialised before the share dialog is built. The title link and the page
        // link both carry the user's identifier in the t parameter.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.setText("一直很好奇，咱俩能达到传说中那种“心有灵犀一点通”的默契状态吗？");
        oks.setTitle("测一测，咱俩有“默契”吗？");
        oks.setTitleUrl("http://www.testsite.example/mbti/dati_hr_12_m.asp?sj=&t=" + imUsers.getUser());
        oks.setImageUrl("http://www.testsite.example/app/img/bgshare.png");
        oks.setUrl("http://www.testsite.example/mbti/dati_hr_12_m.asp?sj=&t=" + imUsers.getUser());
        oks.setImagePath(TEST_IMAGE);
        oks.show(this);
    }

    /**
     * 通知通讯录好友
     */
    private void AlertDialogx() {
        sb = new StringBuffer();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.sm_icon);
        builder.setTitle("邀请通讯录好友");

        builder.setMultiChoiceItems(contactNames, null, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                // Ticking appends "number," to sb. A contact with several numbers appends them all
                // as one comma-joined entry; one with no number appends a bare comma.
                if (isChecked) {
                    showLog("builder", contactPhones[which] + "===" + which);
                    sb.append(contactPhones[which] + ",");
                } else {
                    // 取消勾选时移除该联系人的号码
                    String entry = contactPhones[which] + ",";
                    // A leading comma is added so only whole entries match, and the index found in
                    // the prefixed string is also the entry's start in sb. With sb "111,222,",
                    // unticking "222" finds ",222," at 4 and leaves "111,". Without the prefix,
                    // unticking "22" would match inside "222,".
                    int start = ("," + sb.toString()).indexOf("," + entry);
                    if (start != -1) {
                        sb.delete(start, start + entry.length());
                    }
                }
            }
        });

        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (sb.toString().equals("") || sb==null){
                            Toast.makeText(FriendsActivity.this,"暂无好友",Toast.LENGTH_SHORT).show();
                        }else{
                            showLog(sb.toString().substring(0, sb.toString()
                                    .length() - 1));

                            // An empty intent is used as the sent-callback for every message;
                            // nothing here checks whether delivery succeeded.
                            PendingIntent pi = PendingIntent.getActivity(FriendsActivity.this, 0, new Intent(), 0);

                            SmsManager sms = SmsManager.getDefault();

                            // After the trailing comma is stripped, splitting sends one SMS per
                            // number, so a contact's joined numbers each get their own message.
                            // Empty pieces from contacts with no number are skipped below. Every
                            // message carries the invite text and the user's test link.
                            String[] sp = sb.toString().substring(0, sb.toString().length() - 1).split(",");
                            for (int i = 0; i < sp.length; i++) {
                                // 逐个号码发送邀请短信，跳过没有号码的联系人
                                if (TextUtils.isEmpty(sp[i])) {
                                    continue;
                                }
                                sms.sendTextMessage(sp[i], null, "敢不敢试一试，咱俩到底合适吗？" +
                                        "http://www.testsite.example/mbti/dati_hr_12_m.asp?sj=&t=" + imUsers.getUser(), pi, null);
                            }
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

        // Dismisses the progress dialog that the contacts-row click asked the handler to show.
        Message message = new Message();
        message.what = 2;
        mHandler.sendMessage(message);
    }

    public void testReadAllContacts() {
        Cursor cursor = getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        int idColumn_hui = 0;
        int personNaem_hui = 0;
        int i = 0;
        if (cursor.getCount() > 0) {
            // Both arrays are sized to the contact count, and i advances once per contact, so
            // names and numbers keep matching indexes for the dialog.
            contactNames = new String[cursor.getCount()];
            contactPhones = new String[cursor.getCount()];
            idColumn_hui = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            personNaem_hui = cursor
                    .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);

        }
        while (cursor.moveToNext()) {
            String phoneStr_hui = "";
            String contactId_hui = cursor.getString(idColumn_hui);
            String disPlayname_hui = cursor.getString(personNaem_hui);

            contactNames[i] = disPlayname_hui;

            // A second query per contact fetches its phone rows, filtered by the contact's id.
            Cursor phones_hui = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
                            + contactId_hui, null, null);

            int phoneColumn_hui = 0;
            if (phones_hui.getCount() > 0) {
                // 获取联系人电话号码的列索引
                phoneColumn_hui = phones_hui
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            }
            while (phones_hui.moveToNext()) {
                String phoneNum = phones_hui.getString(phoneColumn_hui);
                // Numbers are joined with commas, so one contact can give "111,222". AlertDialogx
                // later splits on those same commas.
                if (phoneStr_hui.equals("")) {
                    phoneStr_hui = phoneNum;
                } else {
                    phoneStr_hui += "," + phoneNum;
                }
            }
            // Each per-contact cursor is closed inside the loop, and the outer cursor after it,
            // before the dialog opens.
            phones_hui.close();

            contactPhones[i] = phoneStr_hui;

            android.util.Log.i(TAG, contactNames[i]);
            android.util.Log.i(TAG, contactPhones[i]);
            i++;
        }

        cursor.close();
        AlertDialogx();
    }

    /**
     * 获取朋友回调
     */
    class getFriendCallBack extends DataCallBack<List<IM_Users>> {

        public getFriendCallBack(Type type) {
            super(type);
        }

        @Override
        public void onSuccess(List<IM_Users> result) {
            try {
                // With two or more entries, rows whose phone is "80000" are removed, both lists
                // receive the rest, and the shared objects get their sort data before sorting and
                // display. Any exception in this callback is caught and ignored, leaving the list
                // as it was.
                if (result.size() > 1) {
                    for (Iterator<IM_Users> iterator = result.iterator(); iterator.hasNext(); ) {
                        IM_Users value = iterator.next();
                        if (value.getPhone().equals("80000")) {
                            iterator.remove();       //这样就实现了在遍历中对元素的删除
                        }
                    }
                    // Both lists take the same objects, so fillData on sortDataList also sets the
                    // suoxie that filterData reads from allDataList.
                    sortDataList.clear();
                    sortDataList.addAll(result);
                    allDataList.clear();
                    allDataList.addAll(result);
                    fillData(sortDataList);
                    Collections.sort(sortDataList, pinyinComparator);
                    mAdapter.updateListView(sortDataList);
                    tv_mbits.setVisibility(View.GONE);
                }

                // Exactly one entry: when that entry is "80000" there are no friends, so tv_mbits
                // is shown and the list is emptied. An empty result changes nothing.
                if (result.size() == 1) {
                    for (Iterator<IM_Users> iterator = result.iterator(); iterator.hasNext(); ) {
                        IM_Users value = iterator.next();
                        if (value.getPhone().equals("80000")) {
                            iterator.remove();       //这样就实现了在遍历中对元素的删除
                            tv_mbits.setVisibility(View.VISIBLE);
                            sortDataList.clear();
                            allDataList.clear();
                            mAdapter.updateListView(sortDataList);
                        }
                    }
                }
            } catch (Exception e) {

            }

        }

        /**
         * A failed request changes nothing, so the last loaded list stays on screen.
         */
        @Override
        public void onFail(HttpException error) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume so the match checks and share links use the values most recently
        // stored under "user_info".
        imUsers = (IM_Users) config.getObject("user_info");
    }

    public class FriendReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each ADDFRIEND broadcast triggers a full refetch, which replaces both lists on
            // success.
            getFriend();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from RegisteBroadcast and the EventBus subscription made in
        // initData, so neither can call back into the finished activity.
        if (friendReceiver != null) {
            unregisterReceiver(friendReceiver);
        }
        EventBus.getDefault().unregister(this);
    }
}
