/*
 * Shows the signed-in user's groups in a pull-to-refresh list and opens a RongIM group chat when a
 * row is tapped. initView builds the shared users list and its adapter, then getFriend posts a
 * GetMyGroup request. getGroupCallBack appends the reply to users, refreshes the adapter and ends
 * the refresh spinner. Pulling in either direction, or returning from FindGroupActivity with
 * result 10020, first clears users and then reloads, so each load replaces the whole list.
 */
package com.dorrorel.im;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorrorel.im.adapter.IM_GroupAdapter;
import com.dorrorel.im.base.BaseFragmentActivity;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.model.IM_Group;
import com.dorrorel.im.service.GroupService;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.callback.DataCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import io.rong.imkit.RongIM;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

public class GroupActivity extends BaseFragmentActivity {

    @ViewInject(R.id.list_users)
    private PullToRefreshListView listUsers;
    /**
     * Wraps the same users list instance, so changes made to users appear after
     * notifyDataSetChanged.
     */
    private IM_GroupAdapter friendAdapter;
    private List<IM_Group> users;
    private int pageIndex = 1;
    /**
     * Request code that onActivityResult matches to recognise the return from FindGroupActivity.
     */
    private int REQUEST_CODE = 10010;
    private GroupService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAct(R.layout.activity_group);
        initBar();
        titleBar.setTitle("我的同类");
        titleBar.getSendView().setVisibility(View.VISIBLE);
        titleBar.getSendView().setText("+");
        titleBar.getSendView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupActivity.this,
                        FindGroupActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from FindGroupActivity with result code 10020 triggers a reload; any other
        // result leaves the list as it is.
        if (requestCode == REQUEST_CODE && resultCode == 10020) {
            // The list must be cleared first because onSuccess appends; without this every group
            // would appear twice.
            users.clear();
            friendAdapter.notifyDataSetChanged();
            getFriend();
        }
    }

    private void initView() {
        service = new GroupService(this);

        users = new ArrayList<IM_Group>();

        friendAdapter = new IM_GroupAdapter(this, users);
        listUsers.setAdapter(friendAdapter);
        // BOTH enables pulling from the top and from the bottom, and the listener below handles
        // both the same way by reloading everything.
        listUsers.setMode(PullToRefreshBase.Mode.BOTH);
        listUsers.getLoadingLayoutProxy(false, true).setPullLabel("下拉刷新");
        listUsers.getLoadingLayoutProxy(false, true).setReleaseLabel("正在刷新");
        listUsers
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel("");
                        if (listUsers.isHeaderShown()) {
                            // 下拉加载
                            users.clear();
                            friendAdapter.notifyDataSetChanged();
                            getFriend();
                        } else {
                            listUsers.getLoadingLayoutProxy()
                                    .setRefreshingLabel("正在刷新");
                            listUsers.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                            listUsers.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                            // 上拉加载
                            users.clear();
                            friendAdapter.notifyDataSetChanged();
                            getFriend();
                        }
                    }
                });
        listUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 列表头部占用一个位置
                int pos = position - 1;
                // Tapping the first group row gives position 1, so pos is 0.
                Log.e("Id",""+users.get(pos).getId());
                // The tapped group is stored in the shared GlobalItem.group before the chat opens,
                // and its numeric id is turned into a string for RongIM's target id.
                GlobalItem.group = users.get(pos);
                    RongIM.getInstance().startGroupChat(GroupActivity.this,
                            "" + users.get(pos).getId(), users.get(pos).getGroupName());
            }
        });
        // The initial load runs only after the adapter and listeners are in place.
        getFriend();
    }

    /**
     * 获取同类
     */
    private void getFriend() {
        // param is inherited from the base class and is replaced on every call; MyUserId carries
        // the local user's phone.
        param = new HashMap<String, String>();
        param.put("MyUserId", getLocalUser().getPhone());
        param.put("Type", "GetMyGroup");
        // The anonymous TypeToken subclass keeps the generic List<IM_Group> type, which erasure
        // would otherwise lose, and hands it to the callback.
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
            // The refresh indicator is stopped on failure too, so the list does not stay in the
            // refreshing state.
            listUsers.onRefreshComplete();
            showToask("加载失败");
        }

        @Override
        public void onSuccess(List<IM_Group> result) {
            // A null result throws in the size check and the empty catch swallows it, so users
            // keeps its contents while the adapter refresh and spinner stop below still run.
            try {
                if (result.size() > 0) {
                    users.addAll(result);
                }
            } catch (Exception e) {

            }
            friendAdapter.notifyDataSetChanged();
            listUsers.onRefreshComplete();
        }

    }
}
