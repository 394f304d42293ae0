package com.dorrorel.im.friend;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.ToastUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrorel.im.R;
import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.db.DBManager;
import com.dorrorel.im.delagate.IGetObjectDelegate;
import com.dorrorel.im.event.CommonetEvent;
import com.dorrorel.im.event.MsgCountEvent;
import com.dorrorel.im.friend.adapter.FriendAdapter;
import com.dorrorel.im.friend.holder.FriendHolder;
import com.dorrorel.im.friend.pv.FriendActPresent;
import com.dorrorel.im.friend.pv.FriendActView;
import com.dorrorel.im.global.App;
import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.model.CommentEntity;
import com.dorrorel.im.model.Friend;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.model.Message;
import com.dorrorel.im.tools.ImagesUtil;
import com.dorrorel.im.tools.PrefsUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.Base64Util;
import com.lidroid.xutils.util.KeyBoardUtil;
import com.lidroid.xutils.util.LogUtils;
import com.squareup.picasso.Picasso;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FriendAct extends BaseActivity implements FriendActView, View.OnClickListener, XRecyclerView.LoadingListener, FriendHolder.OnCommemtListener, FriendAdapter.OnZanLikeListener {
    /**
     * The request codes are kept distinct so that onActivityResult and onRequestPermissionsResult
     * can tell the results apart.
     */
    private static final int REQUESTCODE_READMSG = 12;
    private static final int REQUEST_IMAGE = 11;
    public static final int REQUEST_PUBLISH = 10;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 15;
    private FriendActPresent friendActPresent;
    public IM_Users imUsers;
    private String headerBg = "http://d.3987.com/yrcm_131224/004.jpg";
    private LinearLayout mBack;
    private XRecyclerView mRecycler;
    private FriendAdapter mAdapter;
    private List<Friend> friends = new ArrayList<>();
    private ImageView mPublish;
    private RelativeLayout notice, isShowInputComment;
    private Button send;
    private EmojiconEditText inputContent;
    private CommentEntity rePlayComment;
    private LinearLayout hasMsg;
    private TextView mMsgCount;
    private List<Message> mMsgList = null;
    private ImageView mUserImg;
    private com.dorrorel.im.model.FriendHolder friendHolder;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_friend_main);
        friendActPresent = new FriendActPresent(this);
        mRecycler = (XRecyclerView) findViewById(R.id.mRecycler);
        isShowInputComment = (RelativeLayout) findViewById(R.id.isShowInputComment);
        inputContent = (EmojiconEditText) findViewById(R.id.input);
        send = (Button) findViewById(R.id.sendButton);
        mBack = (LinearLayout) findViewById(R.id.back);
        mPublish = (ImageView) findViewById(R.id.publish);
        notice = (RelativeLayout) findViewById(R.id.notice);
        mRecycler.setRefreshProgressStyle(11);
        mRecycler.setLoadingMoreProgressStyle(15);
        String mCount = getIntent().getStringExtra("msgCount");
        imUsers = (IM_Users) new PrefsUtil(this, "config").getObject("user_info");
        mPublish.setOnClickListener(this);
        mBack.setOnClickListener(this);
        send.setOnClickListener(this);
        isShowInputComment.setOnClickListener(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View header = layoutInflater.inflate(R.layout.v_header, (ViewGroup) findViewById(android.R.id.content), false);
        ImageView view = (ImageView) header.findViewById(R.id.headerBg);
        ImageView userAvatar = (ImageView) header.findViewById(R.id.userAvatar);
        TextView username = (TextView) header.findViewById(R.id.username);
        hasMsg = (LinearLayout) header.findViewById(R.id.hasMsg);
        hasMsg.setOnClickListener(this);
        mUserImg = (ImageView) header.findViewById(R.id.msgUserImg);
        mMsgCount = (TextView) header.findViewById(R.id.msgCount);
        // The badge is hidden when the extra is missing or "0".
        hasMsg.setVisibility(("0".equals(mCount) || mCount == null) ? View.GONE : View.VISIBLE);
        mMsgCount.setText(mCount + "条新消息");
        if (imUsers != null && imUsers.getPortrait() != null) {
            try {
            	new ImagesUtil().Load(imUsers.getPortrait(), userAvatar, R.drawable.friend_avatar, 0);
            } catch (Exception e) {
            	LogUtils.e(e.toString());
            }
            username.setText(imUsers.getUsername());
        }
        mRecycler.addHeaderView(header);
        mRecycler.setLoadingListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(layoutManager);
        mAdapter = new FriendAdapter(this, friends);
        mAdapter.setBaoBao(imUsers);
        mAdapter.setOnCommemtListener(this);
        mAdapter.setOnZanLikeListener(this);
        mRecycler.setAdapter(mAdapter);
        EventBus.getDefault().register(this);
        // The feed cache is a single row, stored and read under row id 1.
        friendHolder = DBManager.getInstance().getDaoSession().getFriendHolderDao().loadByRowId(1L);
        if (friendHolder != null) {
        	Long createtime = friendHolder.getCreatetime();
        	// A cached feed is reused only while it is under three minutes old (3 * 60 * 1000 =
        	// 180000 ms). An older cache falls through to a fresh first-page fetch.
        	if ((System.currentTimeMillis() - createtime  ) < 3 * 60 * 1000) {
        		List<Friend> localFri = friendActPresent.makeFriends(friendHolder.getFerindStr());
        		// A null from makeFriends means the cached string did not yield a list, so the
        		// first page is fetched instead. The early return also skips getMsgData below.
        		if (localFri == null) {
            		ToastUtils.show(this, "引爆中......燃烧引线约需3-5秒", Toast.LENGTH_LONG);
                	getBaoBaoList(null);
                	return;
        		} else {
            		friends.clear();
            		friends.addAll(localFri);
            		mAdapter.notifyDataSetChanged();
        		}
        	} else {
        		ToastUtils.show(this, "引爆中......燃烧引线约需3-5秒", Toast.LENGTH_LONG);
            	getBaoBaoList(null);
        	}
        	// This runs for both a fresh and a stale cache, but not after the early return above.
        	getMsgData();
        } else {
        	// No cached first page yet (MainActivity's pre-fetch has not come back, or failed).
        	ToastUtils.show(this, "引爆中......燃烧引线约需3-5秒", Toast.LENGTH_LONG);
        	getBaoBaoList(null);
        	getMsgData();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * As a sticky subscriber, this receives the last posted MsgCountEvent as soon as onCreate
     * registers, even if it was posted before this screen existed. It runs on the posting thread;
     * getMsgData posts from a Volley listener, which Volley delivers on the main thread.
     */
    @Subscribe(sticky = true)// 接收消息订阅
    public void onMsgEvent(MsgCountEvent event) {
        doWithMsgList(event);
    }

	private void doWithMsgList(MsgCountEvent event) {
        mMsgList = event.msgList;
        hasMsg.setVisibility(mMsgList.isEmpty() ? View.GONE : View.VISIBLE);
        if (!mMsgList.isEmpty()) {
            if ((mMsgList.get(0).portrait == null || TextUtils.isEmpty(mMsgList
                    .get(0).portrait))
                    && mUserImg != null) {
                mUserImg.setImageResource(R.drawable.friend_avatar);
            }
            for (Message msg : mMsgList) {
                if (msg.portrait == null) {
                    continue;
                }
                // 获取发消息人的头像
                if (!TextUtils.isEmpty(mMsgList.get(0).portrait)){
                    Picasso.with(this).load(mMsgList.get(0).portrait)
                            .into(mUserImg);
                }
                break;
            }
            mMsgCount.setText(mMsgList.size() + "条新消息");
        }
    }


    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.isShowInputComment:
                isShowInputComment.setVisibility(View.GONE);
                rePlayComment = null;
                break;
            case R.id.sendButton:
                String s = inputContent.getText().toString();
                if (TextUtils.isEmpty(s)) {
                    Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // focusItemHolder is set by onItemConmentClick and cleared when a touch dismisses
                // the popup. Without it, there is no item to attach the comment to.
                if (mAdapter.focusItemHolder != null) {
                    Friend friend = mAdapter.focusItemHolder.friend;
                    CommentEntity commentEntity = new CommentEntity();
                    // The comment is Base64-encoded before it is stored, and publishComment sends
                    // this same encoded value.
                    String commonStr = Base64Util.encode(s);
                    commentEntity.Comment =commonStr;
                    // A reply target is set only when answering someone else's comment. Answering
                    // your own comment, or with no comment chosen, posts a plain comment.
                    if (rePlayComment != null && !rePlayComment.UserName.equals(imUsers.getUsername())) {
                        commentEntity.ToUserName = rePlayComment.UserName;
                        commentEntity.ToPhone = rePlayComment.Phone;
                    }
                    commentEntity.UserName = imUsers.getUsername();
                    commentEntity.Phone = imUsers.getPhone();
                    // The comment is appended and shown locally before the server answers, so it
                    // appears at once.
                    friend.Comment.add(commentEntity);
                    isShowInputComment.setVisibility(View.GONE);
                    KeyBoardUtil.hideKeyBoard(this, inputContent);
                    mAdapter.focusItemHolder.isShowComment.setVisibility(View.VISIBLE);
                    mAdapter.focusItemHolder.commentLayout.setVisibility(View.VISIBLE);
                    mAdapter.focusItemHolder.commentLayout.setDatas(friend.Comment);
                    publishComment(friend, commentEntity);
                } else {
                    showToast("发送失败...");
                }
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.publish:
                // Runtime permissions apply only from Android M. Storage and camera are requested
                // together, but only storage is checked before deciding to ask.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA},
                                READ_EXTERNAL_STORAGE_REQUEST_CODE);
                    } else {
                        selectImage();
                    }
                } else {
                    selectImage();
                }
                break;
            case R.id.hasMsg:
                Intent intent = new Intent(this, MessageAct.class);
                Bundle bundle = new Bundle();
                // The extra must be Serializable; a Gson-built List is an ArrayList. The list is
                // null if no message fetch has completed yet.
                bundle.putSerializable("mMsgList", (Serializable) mMsgList);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUESTCODE_READMSG);
                // The badge is hidden 200 ms after the message screen is started.
                hasMsg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hasMsg.setVisibility(View.GONE);
                    }
                }, 200);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommonetCome(CommonetEvent commonetEvent) {
        Friend commoentFriend = commonetEvent.commoentFriend;
        int size = friends.size();
        for (int i = 0; i < size; i++) {
            Friend friend = friends.get(i);
            // Comparing longValue() avoids == on two boxed Longs, which would compare references.
            // The loop does not stop at a match, so every entry with this TAId is replaced.
            if (commoentFriend.TAId.longValue() == friend.TAId.longValue()) {
                friends.set(i, commoentFriend);
                // The adapter position is offset by two: XRecyclerView's pull-to-refresh header
                // and the header view added in onCreate come before the first list item.
                mAdapter.notifyItemChanged(i+2);
            } 
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            // Each returned permission is handled on its own, with its own denial message. The
            // picker opens once, on the storage grant; the camera is only offered inside it.
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        selectImage();
                    } else {
                        Toast.makeText(this, "申请权限失败，请客观手动打开权限管理存储权限", Toast.LENGTH_SHORT).show();
                    }
                } 
                if (Manifest.permission.CAMERA.equals(permissions[i])) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "申请权限失败，请客观手动打开权限管理开启相机权限", Toast.LENGTH_SHORT).show();
                    }
                } 
            }
        }
    }

    private void getMsgData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppConstant.API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // An empty response still produces an empty list rather than null, so
                        // subscribers see zero messages and hide the badge.
                        mMsgList = new ArrayList<Message>();
                        if (!TextUtils.isEmpty(s)) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<Message>>() {
                            }.getType();
                            mMsgList = gson.fromJson(s, type);
                        }
                        EventBus.getDefault().post(new MsgCountEvent(mMsgList));// 发送信息
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("error--->", volleyError.toString());
                        // onRefresh also calls getMsgData, so the spinner is stopped here as well
                        // when that call fails.
                        mRecycler.refreshComplete();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Type", "GetMessageList");
                params.put("Phone", imUsers.getPhone());
                return params;
            }
        };
        App.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PUBLISH:
                    if (data.getFlags() == 2){
                        notice.setVisibility(View.GONE);
                        mRecycler.setVisibility(View.VISIBLE);
                        ToastUtils.show(App.getInstance().getApplicationContext(), "正在刷新...");
                        // Load-more is re-enabled here because an earlier empty page may have
                        // turned it off.
                        mRecycler.setLoadingMoreEnabled(true);
                        getBaoBaoList(null);
                    }
                    break;
                case REQUEST_IMAGE:
                    // The selected paths go to PublishAct under REQUEST_PUBLISH, so the result of
                    // publishing comes back to the case above.
                    ArrayList<String> path = data
                            .getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                    Intent intent = new Intent(this,
                            PublishAct.class);
                    Log.e("select_image--->", "" + path.size());
                    intent.putStringArrayListExtra("images", path);
                    startActivityForResult(intent, REQUEST_PUBLISH);
                    break;
                // After the message screen returns, the message list is reloaded and the items
                // already shown are refreshed with lastId "".
                case REQUESTCODE_READMSG:
                    getMsgData();
                    getBaoBaoList("");
                    break;
            }
        }
    }

    private void selectImage() {
        Intent intent = new Intent(FriendAct.this, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        // The picker allows up to six images and offers the camera.
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 6);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * A touch outside closes an open popup and drops the focused item. A send after that shows the
     * failure toast.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (mAdapter.focusItemHolder != null
                && mAdapter.focusItemHolder.popZanCommHolder.popView.isShowing()) {
            mAdapter.focusItemHolder.popZanCommHolder.popView.dismiss();
            mAdapter.focusItemHolder = null;
        }
        if (isShowInputComment.getVisibility() == View.VISIBLE) {
            isShowInputComment.setVisibility(View.GONE);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Back first closes the comment bar, and only leaves the screen when the bar is already
     * hidden.
     */
    @Override public void onBackPressed() {
        if(isShowInputComment.getVisibility() == View.VISIBLE){
            isShowInputComment.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRefresh()  {
        getBaoBaoList(null);
        getMsgData();
    }

    @Override
    public void onLoadMore() {
        // This reads the last item's TAId as the paging cursor, so friends must not be empty here,
        // or get throws IndexOutOfBoundsException.
        Friend friend = friends.get(friends.size() - 1);
        getBaoBaoList("" + friend.TAId);
    }

    @Override
    public void onItemConmentClick(FriendHolder holder,CommentEntity commentEntity, int position) {
        // No reply prefix is shown when tapping your own comment.
        if (imUsers.getUsername().equals(commentEntity.UserName)){
            inputContent.setHint("");
        } else {
            inputContent.setHint("回复" + commentEntity.UserName + "：");
        }
        isShowInputComment.setVisibility(View.VISIBLE);
        inputContent.requestFocus();
        mAdapter.focusItemHolder = holder;
        rePlayComment = commentEntity;
    }

    @Override
    public void onItemZanLikeClick(int position) {
        rePlayComment = null;
        isShowInputComment.setVisibility(View.VISIBLE);
        inputContent.requestFocus();
        KeyBoardUtil.showKeyBoard(this, inputContent);
        inputContent.setHint("评论");
    }

    /**
     * Success and failure both close the input bar and clear the text.
     */
    private void publishComment(final Friend firend, final CommentEntity commentEntity) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppConstant.API_URL,
                new Response.Listener<String>() {
                    @Override public void onResponse(String s) {
                        isShowInputComment.setVisibility(View.GONE);
                        inputContent.setText("");
                    }
                },
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError volleyError) {
                        isShowInputComment.setVisibility(View.GONE);
                        inputContent.setText("");
                        Log.e("error--->", volleyError.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Type", "SetComment");
                params.put("MyUserId", "" + commentEntity.Phone);
                params.put("TAId", "" + firend.getTAId());
                if (TextUtils.isEmpty(commentEntity.ToPhone)){
                    params.put("toUserId", "");
                } else {
                    params.put("toUserId", "" + commentEntity.ToPhone);
                }
                params.put("Comment", "" + commentEntity.Comment);
                Log.e("map--->", params.toString());
                return params;
            }
        };
        App.getInstance().addToRequestQueue(stringRequest);
    }

    private void isShowData() {
        friendActPresent.checkIfHasBaoBao(imUsers.getPhone(), new IGetObjectDelegate<String>() {
            @Override public void getObjectSuccess(String s) {
                // The response is parsed as a count, and a non-numeric string throws
                // NumberFormatException. Both branches fetch the first page and differ only in
                // which view is shown.
                if (Integer.parseInt(s) > 0){
                    notice.setVisibility(View.GONE);
                    mRecycler.setVisibility(View.VISIBLE);
                    getBaoBaoList(null);
                } else {
                    notice.setVisibility(View.VISIBLE);
                    mRecycler.setVisibility(View.GONE);
                    getBaoBaoList(null);
                }
            }
            @Override public void getObjectError(String errmsg) {
                showToast(errmsg);
            }
        });
    }

    /**
     * lastId selects the mode. null loads a first page of 10 and resets adapter.lastTAid. ""
     * refreshes items already shown, with a page size of 5. Any other value is the TAId of the
     * last loaded item, and a page of 5 is appended after it.
     */
    private void getBaoBaoList(final String lastId) {
        int pageSise = 5;
        if (lastId == null) {
            mAdapter.lastTAid = null;
            pageSise = 10;
        }
        friendActPresent.getBaoBaoList(pageSise, lastId, imUsers.getPhone(), new IGetObjectDelegate<List<Friend>>() {
            @Override public void getObjectSuccess(List<Friend> fris) {
                if (lastId == null) {
                    mRecycler.refreshComplete();
                    if (fris.isEmpty()) {
                        notice.setVisibility(View.GONE);
                        // An empty first page disables both pull-to-refresh and load-more.
                        mRecycler.setPullRefreshEnabled(false);
                        mRecycler.setLoadingMoreEnabled(false);
                    } else {
                        notice.setVisibility(View.GONE);
                        mRecycler.setLoadingMoreEnabled(true);
                    }
                    friends.clear();
                    friends.addAll(fris);
                    mAdapter.notifyDataSetChanged();
                } else {
                	if ("".equals(lastId)) {
                		List<Friend> datas = mAdapter.getDatas();
        				if(datas == null || datas.isEmpty())
        					return;
                		int size = datas.size();
                		for (int i = 0;i < size;i++) {
                			Friend friend = datas.get(i);
                			for (Friend backFri : fris) {
                				if (friend.getTAId().equals(backFri.getTAId())) {
                					datas.set(i, backFri);
                				}
							}
                		}
                		mAdapter.notifyDataSetChanged();
                	} else {
                		friends.addAll(fris);
                		mAdapter.notifyDataSetChanged();
                		mRecycler.loadMoreComplete();
                	}
                }
                // An empty page in any mode turns load-more off until a first-page reload turns it
                // back on.
                if (fris.isEmpty()) {
                    mRecycler.setLoadingMoreEnabled(false);
                }
            }
            @Override public void getObjectError(String errmsg) {
                showToast(errmsg);
                mRecycler.refreshComplete();
            }
        });
    }

    @Override
    public void onYouBaoFirst() {
        notice.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Unregistering matches the register call in onCreate, so events stop reaching this
        // destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
