/*
 * Lists the user's groups sorted by index letter, with a letter side bar for jumping and a search
 * box for filtering. getFriend posts GetMyGroup, and the callback copies the reply into
 * allDataList (the full set) and sortDataList (the rows shown). It then fills in each group's
 * abbreviation and index letter, sorts the rows and refreshes the adapter. Typing re-filters
 * allDataList into sortDataList, and a tap opens a RongIM group chat for that row. A receiver for
 * BroadcastValue.ADDGROUP is registered in onCreate and removed in onDestroy, and it reloads the
 * list when another screen reports a change.
 */
package com.dorrorel.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorel.im.adapter.GroupAdapter;
import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.global.BroadcastValue;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.model.IM_Group;
import com.dorrorel.im.service.GroupService;
import com.dorrorel.im.tools.CharacterParser;
import com.dorrorel.im.tools.GroupComparator;
import com.dorrorel.im.tools.SideBar;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.callback.DataCallBack;

import io.rong.imkit.RongIM;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

public class GroupsActivity extends BaseActivity implements SideBar.OnTouchingLetterChangedListener,
        TextWatcher {

    private ListView mListView;
    private GroupAdapter mAdapter;

    private SideBar mSideBar;
    private TextView mDialog;
    private EditText mSearchInput;

    /**
     * Rows currently shown; item clicks index into this list, so it is kept in the same order as
     * the list given to the adapter.
     */
    private List<IM_Group> sortDataList = new ArrayList<IM_Group>();
    /**
     * Full reply from the last load; search filters this list rather than the filtered one.
     */
    private List<IM_Group> allDataList = new ArrayList<IM_Group>();
    private CharacterParser characterParser;
    private GroupComparator pinyinComparator;
    private GroupService service;
    private GropReceiver grouReceiver;
    private LinearLayout lay_love;
    private LinearLayout lay_mbti;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and before the content view is set, because Android
        // rejects window features requested after content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        initAct(R.layout.activity_friends);
        initBar();
        titleBar.setTitle("传送门");
        titleBar.getShareView().setVisibility(View.VISIBLE);
        titleBar.getShareView().setImageResource(R.drawable.group_icon);
        titleBar.getShareView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(SearchGroupActivity.class);
            }
        });

        mListView = (ListView) findViewById(R.id.school_friend_member);
        mSideBar = (SideBar) findViewById(R.id.school_friend_sidrbar);
        mDialog = (TextView) findViewById(R.id.school_friend_dialog);
        mSideBar.setTextView(mDialog);
        mSideBar.setOnTouchingLetterChangedListener(this);
        service = new GroupService(GroupsActivity.this);

        mSearchInput = (EditText) findViewById(R.id.school_friend_member_search_input);
        mSearchInput.setHint("搜索传送门");
        mSearchInput.addTextChangedListener(this);
        RegisteBroadcast();

        initData();

    }

    /**
     * 初始化数据
     */
    private void initData() {
        mAdapter = new GroupAdapter(GroupsActivity.this, sortDataList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes sortDataList directly, and the chosen group is stored in
                // GlobalItem.group before the chat opens.
                GlobalItem.group = sortDataList.get(position);
                RongIM.getInstance().startGroupChat(GroupsActivity.this,
                        "" + sortDataList.get(position).getId(), sortDataList.get(position).getGroupName());
            }
        });
        // The parser and comparator are created here so they exist before the GetMyGroup reply
        // arrives, since fillData and filterData depend on them.
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new GroupComparator();
        getFriend();

    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // 该字母首次出现的位置
        int position = 0;
        if (mAdapter != null) {
            // Only the first character of the touched label is used; a result of -1 leaves the
            // list where it is.
            position = mAdapter.getPositionForSection(s.charAt(0));
        }
        if (position != -1) {
            mListView.setSelection(position);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke re-filters from the full list, so deleting characters can bring rows
        // back.
        filterData(s.toString(), allDataList);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 根据输入的内容搜索
     *
     * @param filterStr 输入的文本内容
     * @param list      查找的集合
     */
    private void filterData(String filterStr, List<IM_Group> list) {
        List<IM_Group> filterDateList = new ArrayList<IM_Group>();
        if (TextUtils.isEmpty(filterStr)) {
            // An empty query shows every group; filterDateList is then allDataList itself, so the
            // sort below reorders the full list in place.
            filterDateList = allDataList;
        } else {
            filterDateList.clear();
            for (IM_Group sortModel : list) {
                String name = sortModel.getGroupName();
                // A group without a name has nothing to match.
                if (TextUtils.isEmpty(name)) {
                    continue;
                }

                // suoxie was set by fillData on these same objects, because sortDataList and
                // allDataList hold the same references.
                String suoxie = sortModel.getSuoxie();
                // A group matches if its name or abbreviation contains the query, its full pinyin
                // starts with it, or its lower-cased abbreviation contains it; for example, "bj"
                // matches an abbreviation stored as "BJ" only through the last test.
                if (name.indexOf(filterStr.toString()) != -1
                        || suoxie.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(
                        filterStr.toString())
                        || suoxie.toLowerCase().indexOf(filterStr.toString()) != -1) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // sortDataList is refilled so that item clicks line up with the filtered rows the adapter
        // shows.
        sortDataList.clear();
        sortDataList.addAll(filterDateList);
        mAdapter.updateListView(filterDateList);
    }

    /**
     * Sets each group's abbreviation and index letter. VIP groups ("1") get "☆". A pinyin that
     * does not start with A–Z gets "#". Null entries are skipped. A group without a name gets
     * only "#", so that it sorts with the others.
     */
    private void fillData(List<IM_Group> list) {
        for (IM_Group group : list) {
            if (group == null) {
                continue;
            }
            if (TextUtils.isEmpty(group.getGroupName())) {
                group.setSortLetters("#");
                continue;
            }
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(group
                    .getGroupName());
            String suoxie = CharacterParser.getFirstSpell(group
                    .getGroupName());
            // The index letter is the upper-cased first pinyin character, so a pinyin starting
            // with "z" gives "Z"; this requires a non-empty pinyin.
            String sortString = pinyin.substring(0, 1).toUpperCase();

            group.setSuoxie(suoxie);
            // VIP is checked after suoxie is set, so VIP groups can still be found by abbreviation
            // even though their letter is the star.
            if ("1".equals(group.getVIP())) {
                group.setSortLetters("☆");
                continue;
            }

            // 正则表达式判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                group.setSortLetters(sortString);
            } else {
                group.setSortLetters("#");
            }

        }

    }

    /**
     * 获取同类
     */
    private void getFriend() {
        param = new HashMap<String, String>();
        param.put("MyUserId", getLocalUser().getPhone());
        param.put("Type", "GetMyGroup");
        Type listType = new TypeToken<List<IM_Group>>() {
        }.getType();
        service.GetMyGroup(new getGroupCallBack(listType), param);
    }

    class getGroupCallBack extends DataCallBack<List<IM_Group>> {

        public getGroupCallBack(Type type) {
            super(type);
        }

        @Override
        public void onFail(HttpException arg0) {

        }

        @Override
        public void onSuccess(List<IM_Group> result) {
            try {
                // An empty result (no groups left) empties the lists and the screen.
                if (result != null) {
                    sortDataList.clear();
                    sortDataList.addAll(result);
                    allDataList.clear();
                    allDataList.addAll(result);
                    // fillData runs on sortDataList, but both lists share the same group objects,
                    // so allDataList entries also get the abbreviation and letter that filterData
                    // relies on.
                    fillData(sortDataList);
                    // 根据a-z进行排序源数据
                    Collections.sort(sortDataList, pinyinComparator);
                    mAdapter.updateListView(sortDataList);
                }
            } catch (Exception e) {

            }
        }

    }

    private void RegisteBroadcast() {
        grouReceiver = new GropReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastValue.ADDGROUP);
        registerReceiver(grouReceiver, filter);
    }

    public class GropReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads from the server; the reply replaces both lists, so the screen follows the
            // server's current answer.
            getFriend();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver was registered in onCreate; unregistering it here stops it from firing for
        // a destroyed activity.
        if (grouReceiver != null) {
            unregisterReceiver(grouReceiver);
        }
    }
}
