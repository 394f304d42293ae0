/*
 * Shows the local user's friends in a pull-to-refresh list and opens a RongIM private chat when
 * one is tapped. getFriend posts "GetFriends" with the local phone through UserService, and the
 * reply is deserialised into List<IM_Users>. The callback drops entries whose phone is "80000",
 * appends the rest to users, which the adapter shares, and ends the refresh animation. A pull from
 * either end clears the list and reloads it in full. The title bar's send view opens FindActivity.
 */
package com.dorrorel.im;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorrorel.im.adapter.FriendRequestAdapter;
import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.service.UserService;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.callback.DataCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpException;

public class FriendActivity extends BaseActivity {
    @ViewInject(R.id.list_users)
    private PullToRefreshListView listUsers;

    /**
     * The adapter is built on the same users list, so changing users and calling
     * notifyDataSetChanged updates the rows.
     */
    private FriendRequestAdapter friendAdapter;
    private UserService service;

    private List<IM_Users> users;
    /**
     * Not read anywhere in this class; every reload fetches the whole friend list.
     */
    private int pageIndex=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initAct(R.layout.activity_friend);
        initBar();
        titleBar.setTitle("跟我有默契的人");
        titleBar.getSendView().setVisibility(View.VISIBLE);
        titleBar.getSendView().setText("发现");
        titleBar.getSendView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(FindActivity.class);
            }
        });
        initView();
    }

    private void initView() {
        service=new UserService(this);
        users=new ArrayList<>();
        friendAdapter=new FriendRequestAdapter(this,users);
        listUsers.setAdapter(friendAdapter);
        // BOTH enables pulling from the top and the bottom; both run the same full reload, with no
        // paging.
        listUsers.setMode(PullToRefreshBase.Mode.BOTH);
        // The (false, true) proxy addresses only the bottom loading layout, so these labels apply
        // to the footer.
        listUsers.getLoadingLayoutProxy(false, true).setPullLabel("下拉刷新");
        listUsers.getLoadingLayoutProxy(false, true).setReleaseLabel("正在刷新");
        listUsers.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");

                // Both branches clear the list and reload it; the footer branch also resets its
                // labels. The list stays empty on screen until the reply arrives.
                if (listUsers.isHeaderShown()) {
                    users.clear();
                    friendAdapter.notifyDataSetChanged();
                    getFriend();
                } else {
                    listUsers.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
                    listUsers.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                    listUsers.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                    users.clear();
                    friendAdapter.notifyDataSetChanged();
                    getFriend();
                }
            }
        });

        listUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts its header as position 0, so tapping the first
                // friend gives position 1, which maps to users.get(0).
                int i=position-1;
                UserInfo userInfo=new UserInfo(users.get(i).getPhone(),users.get(i).getUsername(),users.get(i).getPortrait()==null ? null : Uri.parse(users.get(i).getPortrait()));
                // The tapped user's name and portrait go into RongIM's cache before the chat
                // opens, and the user is kept in GlobalItem.friend.
                RongIM.getInstance().refreshUserInfoCache(userInfo);
                GlobalItem.friend=users.get(i);
                RongIM.getInstance().startPrivateChat(FriendActivity.this, users.get(i).getPhone(), users.get(i).getUsername());
            }
        });

        listUsers.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

        getFriend();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    private void getFriend(){
        param=new HashMap<>();
        param.put("MyUserId",getLocalUser().getPhone());
        param.put("Type","GetFriends");
        // The TypeToken keeps the generic List<IM_Users> type, which a plain List.class would
        // lose, so the reply parses into IM_Users objects.
        Type listType=new TypeToken<List<IM_Users>>(){}.getType();
        service.getUsers(new getFriendCallBack(listType),param);

    }
    class getFriendCallBack extends DataCallBack<List<IM_Users>> {
        public getFriendCallBack(Type type){
            super(type);
        }

        @Override
        public void onSuccess(List<IM_Users> result) {
            // Any exception in the filtering, such as a null result or a null phone, is swallowed
            // so the refresh still completes below. An empty result adds nothing.
            try{
            if(result.size()>0){
                Iterator<IM_Users> im=result.iterator();
                while (im.hasNext()){
                    IM_Users kk=im.next();
                    if(kk.getPhone().equals("80000")){
                        // Removing through the iterator lets entries be dropped while the loop is
                        // still walking the list.
                        im.remove();
                    }
                }
                users.addAll(result);
            }
            }catch (Exception ex){

            }

            friendAdapter.notifyDataSetChanged();
            listUsers.onRefreshComplete();
        }

        @Override
        public void onFail(HttpException error) {
            // On failure the list stays cleared, since the refresh emptied it before the request.
            listUsers.onRefreshComplete();
            showToast("加载失败");
        }
    }
}
