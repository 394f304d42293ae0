/*
 * Lists incoming friend requests from a GetRequestMe query for the local user's phone. Each load
 * clears the list and refetches it in full: in onResume, which also gives the first load, and on
 * every pull at either end. Tapping an entry opens FriendInfoActivity with opt "request", where
 * the request is accepted or rejected.
 */
package com.dorrorel.im;

import android.os.Bundle;
import android.view.View;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

public class FriendRequestActivity extends BaseActivity {
	@ViewInject(R.id.list_friend_request)
	private PullToRefreshListView lfr;
	private FriendRequestAdapter frAdapter;
	private List<IM_Users> imUsers;
	private UserService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAct(R.layout.activity_friend_request);
		initBar();
		titleBar.setTitle("好友请求");
		service = new UserService(this);
		initView();
	}

	private void initView() {
		titleBar.getBackButton().setVisibility(View.VISIBLE);
		imUsers = new ArrayList<IM_Users>();
		frAdapter = new FriendRequestAdapter(this, imUsers);
		lfr.setAdapter(frAdapter);
		lfr.setMode(PullToRefreshBase.Mode.BOTH);
		// These labels go only to the end (footer) loading layout.
		lfr.getLoadingLayoutProxy(false, true).setPullLabel("下拉刷新");
		lfr.getLoadingLayoutProxy(false, true).setReleaseLabel("正在刷新");
		lfr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
				// Both ends do the same full reload; there is no paging.
				if (lfr.isHeaderShown()) {
					imUsers.clear();
					frAdapter.notifyDataSetChanged();
					getRequest();
				} else {
					imUsers.clear();
					frAdapter.notifyDataSetChanged();
					getRequest();
				}
			}
		});

		lfr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the pull-to-refresh header occupies the first list position
				position -= 1;
				// The user is passed both globally and as an extra; FriendInfoActivity uses the
				// extra first and GlobalItem.friend only if it is missing.
				GlobalItem.friend = imUsers.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("opt", "request");
				bundle.putSerializable("user", imUsers.get(position));
				toActivity(FriendInfoActivity.class, bundle);
			}
		});
	}

	private void getRequest() {
		param = new HashMap<String, String>();
		param.put("Type", "GetRequestMe");
		param.put("MyUserId", getLocalUser().getPhone());
		// TypeToken keeps the generic List<IM_Users> type so the reply can be parsed into a list.
		Type type = new TypeToken<List<IM_Users>>() {
		}.getType();
		service.getFriendRequest(new getRequestCallBack(type), param);
	}

	class getRequestCallBack extends DataCallBack<List<IM_Users>> {
		public getRequestCallBack(Type type) {
			super(type);
		}

		@Override
		public void onSuccess(List<IM_Users> result) {
			try {
				// Only this reply's requests are listed, even when an earlier load is answered
				// too.
				imUsers.clear();
				// A null result throws here and is swallowed, leaving the list empty while the
				// refresh still completes below.
				if (result.size() > 0) {
					imUsers.addAll(result);
				}
			} catch (Exception e) {
			}
			frAdapter.notifyDataSetChanged();
			lfr.onRefreshComplete();
		}

		@Override
		public void onFail(HttpException arg0) {
			lfr.onRefreshComplete();
			showToast("加载失败");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume means a request handled in FriendInfoActivity disappears once
		// that screen closes.
		imUsers.clear();
		frAdapter.notifyDataSetChanged();
		getRequest();
	}
}
