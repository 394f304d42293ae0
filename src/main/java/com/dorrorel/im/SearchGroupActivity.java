/*
 * Lets the user search groups by name and join one. Each keystroke first narrows the current list
 * locally in onTextChanged. afterTextChanged then sends a name query, and its reply replaces
 * sortDataList, gets abbreviations and index letters from fillData, and is sorted with the pinyin
 * comparator. sortDataList is the shared list behind the adapter, the side bar jump and the item
 * taps. Tapping a row asks for confirmation and posts a join request; a success broadcasts
 * ADDGROUP and closes the screen.
 */
package com.dorrorel.im;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorel.im.adapter.GroupAdapter;
import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.global.BroadcastValue;
import com.dorrorel.im.model.IM_Group;
import com.dorrorel.im.service.DataService;
import com.dorrorel.im.service.GroupService;
import com.dorrorel.im.tools.CharacterParser;
import com.dorrorel.im.tools.GroupComparator;
import com.dorrorel.im.tools.SideBar;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.callback.DataCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

/*
 * 搜索传送门列表
 */

public class SearchGroupActivity extends BaseActivity implements SideBar.OnTouchingLetterChangedListener,
        TextWatcher{

    private ListView mListView;
    private TextView mDialog;
    private SideBar mSideBar;
    private GroupAdapter mAdapter;
    private Dialog tDialog;
    private GroupService service;
    private EditText mSearchInput;

    private DataService dataservice;
    /**
     * Backing list for the adapter; filterData, Search and the reply callback each clear and
     * refill it in place, and item taps index into it.
     */
    private List<IM_Group> sortDataList = new ArrayList<IM_Group>();
    /**
     * Turns group names into pinyin, used both for filtering and for the index letters.
     */
    private CharacterParser characterParser;
    private GroupComparator pinyinComparator;
    private LinearLayout lay_love;
    private LinearLayout lay_mbti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAct(R.layout.activity_friends);
        initBar();
        titleBar.setTitle("搜索");
        mListView = (ListView) findViewById(R.id.school_friend_member);
        mSideBar = (SideBar) findViewById(R.id.school_friend_sidrbar);
        mDialog = (TextView) findViewById(R.id.school_friend_dialog);
        mSideBar.setTextView(mDialog);
        mSideBar.setOnTouchingLetterChangedListener(this);
        service = new GroupService(this);
        dataservice = new DataService(this);
        mSearchInput = (EditText) findViewById(R.id.school_friend_member_search_input);
        mSearchInput.setHint("输入要查找的传送门名称");
        mSearchInput.addTextChangedListener(this);
        mSearchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Forces the soft keyboard to show whenever the search box gains focus.
                if(hasFocus){
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        initData();
    }


    /**
     * Creates the adapter, parser and comparator that filterData and the search callback use, so
     * it runs at the end of onCreate.
     */
    private void initData(){
        mAdapter = new GroupAdapter(this, sortDataList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final IM_Group group = sortDataList.get(position);
                Log.e("groupId", "" + sortDataList.get(position).getId());

                AlertDialog.Builder builder = new AlertDialog.Builder(SearchGroupActivity.this);
                builder.setTitle("添加传送门");
                builder.setMessage("是否要加入传送门：" + sortDataList.get(position).getGroupName() + "?");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The group tapped and named, even if a search reply has changed the list
                        // since.
                        ToAddGroup("" + group.getId());
                    }
                });
                builder.show();
            }
        });
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new GroupComparator();
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Jumps to the first row filed under the touched letter. A result of -1 means no row has
        // that letter, and the list stays where it is. Without an adapter the position stays 0 and
        // the top row is selected.
        int position = 0;
        if(mAdapter != null){
            position = mAdapter.getPositionForSection(s.charAt(0));
        }
        if(position != -1){
            mListView.setSelection(position);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs before afterTextChanged, so the list narrows locally at once and is then replaced
        // when the server reply for the same text arrives.
        filterData(s.toString(), sortDataList);
    }

    @Override
    public void afterTextChanged(Editable s) {
        Search();
    }

    /**
     * Empty text shows the whole list. Otherwise a group matches if its name or abbreviation
     * contains the text, or its pinyin starts with it. Entries need the abbreviation set by
     * fillData before this runs; groups without a name match nothing.
     */
    private void filterData(String filterStr,List<IM_Group> list){
        // A new list is built because the list passed in is sortDataList itself, which is cleared
        // and refilled from this copy.
        List<IM_Group> filterDateList = new ArrayList<IM_Group>();
        if(TextUtils.isEmpty(filterStr)){
            filterDateList.addAll(list);
        }else{
            filterDateList.clear();
            for(IM_Group sortModel : list){
                String name = sortModel.getGroupName();
                String suoxie = sortModel.getSuoxie();
                if(TextUtils.isEmpty(name)){
                    continue;
                }
                if(name.indexOf(filterStr.toString()) != -1 || suoxie.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(filterStr.toString())){
                    filterDateList.add(sortModel);
                }
            }
        }
        // Sorted so that the rows stay grouped by index letter for the side bar.
        Collections.sort(filterDateList, pinyinComparator);
        sortDataList.clear();
        sortDataList.addAll(filterDateList);
        // The adapter gets the local copy, while sortDataList holds the same entries for taps and
        // later filtering.
        mAdapter.updateListView(filterDateList);

    }

    /**
     * Sets each group's abbreviation and index letter. Null entries are skipped, and entries with
     * no name only go under #. VIP groups ("1") are grouped under ☆, names whose pinyin starts
     * with A-Z go under that letter, and all others go under #.
     */
    private void fillData(List<IM_Group> list){
        for(IM_Group group : list){
            if(group != null && TextUtils.isEmpty(group.getGroupName())){
                group.setSortLetters("#");
            } else if(group != null){
                String pinyin = characterParser.getSelling(group.getGroupName());
                String suoxie = CharacterParser.getFirstSpell(group.getGroupName());
                // Only the first pinyin character decides the letter, so a pinyin starting with
                // "z" becomes "Z". This assumes getSelling returns at least one character for a
                // non-empty name.
                String sortString = pinyin.substring(0, 1).toUpperCase();
                group.setSuoxie(suoxie);
                if("1".equals(group.getVIP())){
                    group.setSortLetters("☆");
                } else if(sortString.matches("[A-Z]")){
                    group.setSortLetters(sortString);
                } else{
                    group.setSortLetters("#");
                }
            }
        }
    }

    private void Search() {
        // Blank or whitespace-only text clears the results instead of sending a query.
        if(mSearchInput.getText().toString().trim().length() == 0){
            sortDataList.clear();
            mAdapter.updateListView(sortDataList);
        } else {
            // The trimmed text is the name to match, and the local user's phone is sent as
            // MyUserId.
            param = new HashMap<>();
            param.put("GroupName", mSearchInput.getText().toString().trim());
            param.put("MyUserId", getLocalUser().getPhone());
            param.put("Type", "GetGroupByName");
            // The anonymous TypeToken subclass keeps the generic List<IM_Group> type, so the reply
            // can be parsed into a list.
            Type listType = new TypeToken<List<IM_Group>>() {
            }.getType();
            service.GetMyGroup(new getGroupCallBack(listType), param);
        }
    }

    class getGroupCallBack extends DataCallBack<List<IM_Group>> {
        public getGroupCallBack(Type type) {
            super(type);
        }

        @Override
        public void onSuccess(List<IM_Group> result) {
            try {
                // An empty reply keeps the locally filtered list on screen. Any exception, such as
                // from a null reply, is caught and also leaves the list unchanged.
                if (result.size() > 0) {
                    sortDataList.clear();
                    sortDataList.addAll(result);
                    // fillData runs before the sort and before any later filtering, so every entry
                    // carries its abbreviation and index letter by then.
                    fillData(sortDataList);
                    Collections.sort(sortDataList, pinyinComparator);
                    mAdapter.updateListView(sortDataList);
                }
            } catch (Exception e) {

            }

        }

        @Override
        public void onFail(HttpException e) {

        }
    }


    public void ToAddGroup(String GroupId) {
        // An empty id only shows a prompt; no request is sent.
        if (GroupId.trim().length() == 0) {
            showToast("请输入要加入的传送门号");
        } else {
            param = new HashMap<>();
            param.put("Type", "JoinGroup");
            param.put("MyUserId", getLocalUser().getPhone());
            param.put("GroupId", GroupId);
            // The reply is a plain string, which findGroupdCallBack checks for keywords.
            dataservice.postData(new findGroupdCallBack(String.class), param);
        }

    }

    class findGroupdCallBack extends DataCallBack<String> {
        public findGroupdCallBack(Type type) {
            super(type);
        }

        @Override
        public void onSuccess(String result) {
            // The reply is checked in order: "Success" joins and leaves the screen, "reach limit"
            // means the group is full, and any other reply is shown as already joined.
            if (result.contains("Success")) {
                showToast("加入传送门成功！");
                // Sends the ADDGROUP action with no extras before the screen finishes.
                SendBroadcast();
                finish();
            } else if (result.contains("reach limit")) {
                showToast("人数已达到上限，无法加入！");
            } else {
                showToast("已添加传送门！");
            }

        }

        @Override
        public void onFail(HttpException e) {

        }
    }

    private void SendBroadcast() {
        Intent intent = new Intent();
        intent.setAction(BroadcastValue.ADDGROUP);
        sendBroadcast(intent);
    }

}
