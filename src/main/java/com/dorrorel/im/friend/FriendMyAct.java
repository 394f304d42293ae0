/*
 * Shows one user's posts grouped by day in a paged pull-to-refresh list, with a header holding the
 * username and avatar. getData posts a "GetUserTalkInfo" request with the phone and pageIndex, and
 * makeFriends parses the reply with Gson into FriendMy groups. FriendMyAdapter shows each group,
 * and its nested AllTalkAdapter lists that group's posts. Page 1 is cached in the database, and a
 * bare "]" reply on page 1 clears the cache and shows a tip. Tapping a post opens
 * ImageViewPagerAct with request code 101, and an OK result there reloads from page 1.
 */
package com.dorrorel.im.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.dorrorel.im.FriendInfoActivity;
import com.dorrorel.im.R;
import com.dorrorel.im.db.DBManager;
import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.model.Friend;
import com.dorrorel.im.model.FriendMy;
import com.dorrorel.im.model.FriendMyHolder;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.tools.ImagesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.Base64Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description:我的爆爆  <br/>
 */
public class FriendMyAct extends AppCompatActivity {
    private static final String TAG = "FriendMyAct";

    private ViewGroup rooView;
    private IM_Users user;
    private boolean isME;
    private LinearLayout mBack;
    private XRecyclerView mRecycler;
    private TextView tvTip;

    private FriendMyAdapter mAdapter;
    /**
     * Backing list of day groups for FriendMyAdapter; a page-1 reply replaces its contents and
     * later pages append to it.
     */
    private List<FriendMy> datas = new ArrayList<>();
    private HttpUtils utils = new HttpUtils();
    /**
     * Next page to request, starting at 1. A refresh or an OK result from the post viewer resets
     * it, and each reply other than "]" increments it.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_friend_my);
        rooView = (ViewGroup) findViewById(R.id.rooView);
        mRecycler = (XRecyclerView) findViewById(R.id.mRecycler);
        mBack = (LinearLayout) findViewById(R.id.back);
        tvTip = (TextView) findViewById(R.id.tip);
        tvTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecycler.setRefreshing(true);
            }
        });
        // The "user" extra must be present, since the header text below dereferences it straight
        // away.
        user = (IM_Users) getIntent().getSerializableExtra("user");
        isME = getIntent().getBooleanExtra("isME", false);
        mRecycler.setRefreshProgressStyle(11);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The content view is passed only so the header gets layout params; with attach set to
        // false, it is added to the list by addHeaderView further down instead.
        View header = LayoutInflater.from(this).inflate(R.layout.v_header, (ViewGroup) findViewById(android.R.id.content), false);

        ImageView headerBg = (ImageView) header.findViewById(R.id.headerBg);
        ImageView userAvatar = (ImageView) header.findViewById(R.id.userAvatar);
        TextView username = (TextView) header.findViewById(R.id.username);
        username.setText(user.getUsername());
        // A missing or empty portrait falls back to the bundled default avatar.
        if (user.getPortrait() != null && !TextUtils.isEmpty(user.getPortrait())) {
            new ImagesUtil().Load(user.getPortrait(), userAvatar, R.drawable.friend_avatar, 0);
        } else {
            userAvatar.setImageResource(R.drawable.friend_avatar);
        }
        // Only someone else's page makes the avatar clickable. The user is stored in GlobalItem
        // and also passed as an extra before the profile opens.
        if (!isME) {
            userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalItem.friend = user;
                    Intent intent = new Intent(FriendMyAct.this, FriendInfoActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                }
            });
        }
        mRecycler.addHeaderView(header);
        // A refresh restarts at page 1. A load-more reuses pageIndex as it stands, because the
        // previous reply already advanced it to the next page.
        mRecycler.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                getData();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(layoutManager);
        mAdapter = new FriendMyAdapter();
        mRecycler.setAdapter(mAdapter);
        // Both branches request page 1; for another user's page the tip is also made visible while
        // that first page loads.
        if (isME) {
            getData();
        } else {
            tvTip.setVisibility(View.VISIBLE);
            getData();
        }
    }


    /**
     * Sends one page request and applies the reply to datas, the cache and the tip. The reply is
     * either a JSON array of day groups or the bare text "]".
     */
    private void getData() {
        RequestParams params = new RequestParams("utf-8");
        params.addBodyParameter("Type", "GetUserTalkInfo");
        params.addBodyParameter("phone", "" + user.getPhone());
        params.addBodyParameter("PageIndex", "" + pageIndex);
        // Snapshot of the requested page, which the callback compares with pageIndex to spot a
        // reply overtaken by a refresh.
        final int page = pageIndex;
        utils.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A reply for a page no longer asked for (a refresh started meanwhile) is dropped.
                if (page != pageIndex) return;
                LogUtils.e("" + responseInfo.result);
                String result = responseInfo.result;
                Log.e("content---->", result);
                // A bare "]" on the first page means the user has no posts, so the tip text is
                // chosen by whose page this is. Its visibility is set further down.
                if (pageIndex == 1 && result.equals("]")) {
                    mRecycler.refreshComplete();
                    if (isME) {
                        tvTip.setText("你还没有对树洞说话， 快爆爆自己，让大家认识认识你吧^_^");
                    } else {
                        tvTip.setText("Ta还没有对树洞说过话，私聊可以提醒下Ta！^_^");
                    }
                }
                // The refreshing indicator is stopped for every reply before it is processed.
                mRecycler.setRefreshing(false);
            if (!result.equals("]")){
                if (pageIndex == 1) {
                    // The fixed id 1L makes insertOrReplace keep a single cached row, holding the
                    // raw JSON of the latest first page and the time it was stored.
                    FriendMyHolder friendHolder = new FriendMyHolder(1L, result, System.currentTimeMillis());
                    DBManager.getInstance().getDaoSession().getFriendMyHolderDao().insertOrReplace(friendHolder);
                    LogUtils.e("缓存第一页我的爆爆成功");
                    //返回第一页数据
                    datas.clear();
                    List<FriendMy> makeRis = makeFriends(result);//逻辑处理
                    // makeFriends returns null when parsing throws, so a first page that fails to
                    // parse ends paging and leaves the list empty.
                    if (makeRis == null || makeRis.isEmpty()) {
                        mRecycler.setNoMore(true);
                    }
                    if (makeRis != null) {
                        datas.addAll(makeRis);
                    }
                    tvTip.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    mRecycler.refreshComplete();
                } else {
                    tvTip.setVisibility(View.GONE);
                    // After any later page the tip is hidden and no longer starts a refresh.
                    tvTip.setClickable(false);
                    List<FriendMy> fris =  makeFriends(result);//逻辑处理
                    // A later page is appended whenever it parses to at least one group; paging
                    // ends on the "]" that follows the last page.
                    if (fris != null && !fris.isEmpty()) {
                        datas.addAll(fris);
                        mAdapter.notifyDataSetChanged();
                        mRecycler.refreshComplete();
                    } else {
                        mRecycler.loadMoreComplete();
                        mRecycler.setNoMore(true);
                    }
                }
                // This runs for every non-empty reply, including a later page that parsed to no
                // groups. For example, after page 3 the next request asks for page 4.
                pageIndex++;
            }   else {
                    // A bare "]" on a later page ends paging. On page 1 the cache and list are
                    // wiped so earlier posts do not linger, and the tip becomes tappable to retry.
                    if (pageIndex != 1) {
                        mRecycler.loadMoreComplete();
                        mRecycler.setNoMore(true);
                    } else {
                        DBManager.getInstance().getDaoSession().getFriendMyHolderDao().deleteAll();
                        datas.clear();
                        mAdapter.notifyDataSetChanged();
                        tvTip.setVisibility(View.VISIBLE);
                        tvTip.setClickable(true);
                    if (isME) {
                        tvTip.setText("你还没有对树洞说话， 快爆爆自己，让大家认识认识你吧^_^");
                    } else {
                        tvTip.setText("Ta还没有对树洞说过话，私聊可以提醒下Ta！^_^");
                    }
                }
            }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("error--->", msg);
                // Ends the refresh or the load-more, so the list can be pulled again.
                mRecycler.refreshComplete();
                ToastUtils.show(FriendMyAct.this, "服务器开小差,请稍后重试");
            }
        });
    }

    /**
     * String转 List<FriendMy>对象
     * @param   ferindStr
    */
    public List<FriendMy> makeFriends(String ferindStr) {
        // Returns null for null input or when Gson throws (the error is only logged). If Gson
        // yields null, an empty list is returned instead.
        List<FriendMy> friends = null;
        try {
            Type type = new TypeToken<List<FriendMy>>() {
            }.getType();
            Gson mGson = new Gson();
            if (ferindStr == null) return null;
            friends = mGson.fromJson(ferindStr, type);
            if (friends == null) {
                friends = new ArrayList<>();
            }
        } catch (Exception e) {
            Log.e(TAG, "e:" + e.toString());
        }
        return friends;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the request code used when a post is opened in ImageViewPagerAct. That screen
        // returns OK on back and after a delete, so the list is reloaded from page 1.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (mAdapter != null) {
                pageIndex = 1;
                getData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One row per FriendMy day group, showing its day and month and a nested list of that day's
     * posts.
     */
    private class FriendMyAdapter extends RecyclerView.Adapter<FriendHolder> {

        public FriendMyAdapter() {
        }

        @Override
        public FriendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = getLayoutInflater().inflate(R.layout.i_friend_my, parent, false);
            return new FriendHolder(inflate);
        }

        @Override
        public void onBindViewHolder(FriendHolder holder, int position) {
            FriendMy friendMy = datas.get(position);
            // The group's date field holds the posts made on that day.
            final List<Friend> friends = datas.get(position).date;
            holder.mDay.setText(friendMy.day);
            holder.mMonth.setText(friendMy.month);
            // A new inner adapter is built on every bind, so a recycled row always shows the posts
            // of its current group.
            AllTalkAdapter talkAdapter = new AllTalkAdapter(friends);
            holder.mListView.setAdapter(talkAdapter);
            holder.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.e("position-->", "" + position);
                    Intent intent = new Intent(FriendMyAct.this, ImageViewPagerAct.class);
                    Log.e("1111-->", friends.get(position).Talk);
                    intent.putExtra("my_friend", friends.get(position));
                    startActivityForResult(intent, 101);
                }
            });
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    /**
     * itemView is kept in a public field as well as in the base holder; both refer to the same row
     * view.
     */
    public class FriendHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView mDay, mMonth;
        public MyListView mListView;

        public FriendHolder(View itemView) {
            super(itemView);
            mDay = (TextView) itemView.findViewById(R.id.mDay);
            mMonth = (TextView) itemView.findViewById(R.id.mMonth);
            mListView = (MyListView) itemView.findViewById(R.id.mList);
            this.itemView = itemView;
        }
    }

    /**
     * Lists the posts of one day group. Each row shows the first thumbnail, the image count and
     * the decoded text.
     */
    private class AllTalkAdapter extends BaseAdapter {
        private List<Friend> friends;

        public AllTalkAdapter(List<Friend> friends) {
            this.friends = friends;
        }

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Friend friend = friends.get(position);
            // A fresh row is inflated on every call; convertView is not reused.
            View inflate = getLayoutInflater().inflate(R.layout.i_all_talk, null);
            ImageView mImg = (ImageView) inflate.findViewById(R.id.mImage);
            EmojiconTextView mContent = (EmojiconTextView) inflate.findViewById(R.id.mContent);
            TextView mImgCount = (TextView) inflate.findViewById(R.id.mImgCount);
            // IconPath holds pipe-separated thumbnail paths relative to IMAGE_URL. For
            // "a.jpg|b.jpg|c.jpg", only a.jpg is loaded and the count reads "共3张".
            if (!TextUtils.isEmpty(friend.IconPath)) {
                String iconPath = friend.IconPath;
                String picPath = TextUtils.isEmpty(friend.PicPath) ? iconPath : friend.PicPath;
                String[] images = iconPath.split("\\|");
                String[] bigImages = picPath.split("\\|");
                List<String> list = Arrays.asList(bigImages);
                new ImagesUtil().Load(AppConstant.IMAGE_URL + images[0], mImg, R.drawable.image_default, 0);
                mImgCount.setText("共" + images.length + "张");
                if (images == null || images.length == 0) {//没有图片
                    mImgCount.setVisibility(View.INVISIBLE);
                }
            }
            String content = friend.Talk;
            // Post text is stored Base64-encoded and is decoded before display.
            String s = Base64Util.decode(content);
            mContent.setText(s);
            return inflate;
        }
    }


}
