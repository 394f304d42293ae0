/*
 * Binds a list of Friend posts to RecyclerView rows. Each FriendHolder is filled with the author,
 * place, time, Base64-decoded text, avatar, thumbnails, likes and comments. Taps open other
 * activities: the avatar opens FriendInfoActivity, a liker's name opens FriendMyAct, and a
 * thumbnail opens ImagePagerActivity. The per-row pop-up is wired by doWithPop: its like button
 * calls setNice, which edits the post's Nice list in place on success and redraws it through
 * refreshZans, and its comment button hands the row position to the OnZanLikeListener. setBaoBao
 * must supply the current user before rows bind, because the like code compares usernames against
 * it.
 */
package com.dorrorel.im.friend.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.trinea.android.common.util.ToastUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrorel.im.FriendInfoActivity;
import com.dorrorel.im.R;
import com.dorrorel.im.friend.FriendAct;
import com.dorrorel.im.friend.FriendMyAct;
import com.dorrorel.im.friend.ImagePagerActivity;
import com.dorrorel.im.friend.MultiImageView;
import com.dorrorel.im.friend.holder.FriendHolder;
import com.dorrorel.im.friend.spannable.CircleMovementMethod;
import com.dorrorel.im.friend.spannable.FavortListView;
import com.dorrorel.im.friend.spannable.ISpanClick;
import com.dorrorel.im.friend.spannable.NameClickable;
import com.dorrorel.im.global.App;
import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.model.CommentEntity;
import com.dorrorel.im.model.Friend;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.model.NiceEntity;
import com.dorrorel.im.tools.ImagesUtil;
import com.lidroid.xutils.Base64Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendAdapter extends RecyclerView.Adapter<FriendHolder> {

    /**
     * Backing list. refreshData swaps the reference, while addMore and deleteTalk change it in
     * place, so the list handed in must be modifiable for those two.
     */
    private List<Friend> datas = null;
    private FriendAct friendAct;
    private FriendHolder.OnCommemtListener listener;
    /**
     * Overwritten with the TAId of each post as it binds, so it holds the id of the row bound most
     * recently, which is not necessarily the last item in the list.
     */
    public Long lastTAid = null;
    /**
     * Row whose pop-up was opened last. The comment button also sets it, so whoever handles the
     * comment callback can reach that row's views.
     */
    public FriendHolder focusItemHolder;


    private OnZanLikeListener zanLikeListener;
    /**
     * Current user, supplied by setBaoBao. It decides the like label and the like flag, and its
     * phone is sent as MyUserId.
     */
    private IM_Users imUsers;

    public FriendAdapter(FriendAct friendAct, List<Friend> datas) {
        this.datas = datas;
        this.friendAct = friendAct;
    }

    public void refreshData(List<Friend> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void addMore(List<Friend> friends) {
        datas.addAll(friends);
        notifyDataSetChanged();
    }

    /**
     * start is only logged; every row is redrawn regardless of its value.
     */
    public void refreshCommentData(int start) {
        Log.e("start---->", "" + start);
        notifyDataSetChanged();
    }

    public List<Friend> getDatas() {
        return datas;
    }

    @Override
    public FriendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = friendAct.getLayoutInflater().inflate(R.layout.i_friend_dynamic, parent, false);
        FriendHolder holder = new FriendHolder(friendAct, view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final FriendHolder holder, final int position) {
        final Friend friend = datas.get(position);

        // Holds the last-bound id only as a side effect of binding; scrolling back up changes it
        // again.
        lastTAid = friend.TAId;


        // The adapter-level listener is read at click time, so a listener set after binding still
        // receives the row's comment taps.
        holder.setOnCommemtListener(new FriendHolder.OnCommemtListener() {
            @Override
            public void onItemConmentClick(FriendHolder holder, CommentEntity commentEntity, int position) {
                if (listener != null) {
                    listener.onItemConmentClick(holder, commentEntity, position);
                }
            }
        });

        holder.setFriend(friend);

        // Missing lists become the post's own empty lists, so a like or a comment can be added.
        if (friend.Nice == null) friend.Nice = new ArrayList<>();
        if (friend.Comment == null) friend.Comment = new ArrayList<>();
        final List<NiceEntity> likes = friend.Nice;
        final List<CommentEntity> comments = friend.Comment;
        String iconPath = friend.IconPath;
        // Without full-size paths, the pager shows the thumbnails.
        String picPath = TextUtils.isEmpty(friend.PicPath) ? iconPath : friend.PicPath;

        // Both fields hold '|'-separated paths, and index i in one lines up with index i in the
        // other for the pager. For example, 'a.jpg|b.jpg' gives two thumbnails.
        final String[] images = iconPath.split("\\|");
        final String[] bigImages = picPath.split("\\|");


        //加载名字
        holder.username.setText(friend.username);
        //加载位置
        holder.location.setText(friend.Position);
        //加载时间
        holder.time.setText(friend.CreateTme);
        //加载动态
        try {
            String talk;
            // Talk is stored Base64-encoded. If decoding throws, the content view keeps whatever
            // text the recycled holder showed before.
            talk = Base64Util.decode(friend.Talk);
            holder.content.setText(talk);
        } catch (Exception e) {
            LogUtils.e("" + e.toString());
        }
        //异步加载用户头像
        try {
            new ImagesUtil().Load(friend.portrait, holder.userAvatar, R.drawable.friend_avatar, 0);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The author is copied into a new IM_Users that is stored in GlobalItem.friend and
                // also passed as the "user" extra. The portrait is set only when the post has one.
                IM_Users user = new IM_Users();
                user.setPhone(friend.phone);
                user.setUsername(friend.username);
                if (friend.portrait != null) {
                    user.setPortrait(friend.portrait);
                }
                GlobalItem.friend = user;
                Intent intent = new Intent(friendAct, FriendInfoActivity.class);
                intent.putExtra("user", user);
                friendAct.startActivity(intent);
            }
        });

        if (images.length > 0) {
            // An empty IconPath splits into a single empty string, not an empty array, so this
            // check, rather than the length test, is what hides the image grid for posts without
            // pictures.
            if (!TextUtils.isEmpty(images[0])) {
                holder.mImage.setVisibility(View.VISIBLE);
                List<String> photos = Arrays.asList(images);//服务器缩略图
                final List<String> bigPhotos = Arrays.asList(bigImages);//服务器大图
                holder.mImage.setList(photos);
                holder.mImage.setOnItemClickListener(new MultiImageView.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        // The tapped thumbnail's measured size is stored statically on
                        // ImagePagerActivity before the pager starts.
                        ImagePagerActivity.imageSize = new ImageSize(view.getMeasuredWidth(), view.getMeasuredHeight());
                        ImagePagerActivity.startImagePagerActivity(friendAct, images, bigPhotos, position);
                    }
                });
            } else {
                holder.mImage.setVisibility(View.GONE);

            }
        } else {

            holder.mImage.setVisibility(View.GONE);
        }

        holder.isShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                holder.isShow.getLocationOnScreen(location);

                // Only one pop-up is kept open: one still showing for another row is dismissed
                // before this row's buttons are rebound and its pop-up shown.
                if (focusItemHolder != null && focusItemHolder.popZanCommHolder.popView.isShowing()) {
                    focusItemHolder.popZanCommHolder.popView.dismiss();
                    focusItemHolder = null;
                }

                focusItemHolder = holder;
                doWithPop(holder, position, friend);

                // Anchored from the top-right corner: x is 1.5 button widths and y is the button's
                // screen top minus a quarter of its height. For example, a 40×40 button at top 600
                // gives x 60 and y 590.
                focusItemHolder.popZanCommHolder.popView.showAtLocation(holder.isShow, Gravity.TOP | Gravity.RIGHT,
                        (int) (v.getWidth() * 1.5), location[1] - v.getHeight() / 4);

            }
        });

        holder.likeName.setSpanClickListener(new ISpanClick() {
            @Override
            public void onClick(int pos) {
                // The span index comes from refreshZans, and friend.Nice is read at click time, so
                // the index matches what is shown as long as every change to the list is followed
                // by a redraw.
                List<NiceEntity> Nice = friend.Nice;
                if (Nice.size() > 0) {
                    IM_Users user = new IM_Users();
                    user.setUsername(Nice.get(pos).username);
                    user.setPortrait(Nice.get(pos).portrait);
                    user.setPhone(Nice.get(pos).phone);
                    Intent intent = new Intent(friendAct, FriendMyAct.class);
                    intent.putExtra("user", user);
                    friendAct.startActivity(intent);
                }
            }
        });

        // An empty list still goes through refreshZans so a recycled holder hides the old likes
        if (likes != null) {
            refreshZans(likes, holder.likeName, holder);
        }

        // The comment toggle is hidden only when there are neither comments nor likes. refreshZans
        // may already have made it visible for likes.
        if (comments != null && comments.size() > 0) {
            holder.isShowComment.setVisibility(View.VISIBLE);
            holder.commentLayout.setVisibility(View.VISIBLE);
            holder.commentLayout.setDatas(comments);
        } else {
            holder.commentLayout.setDatas(comments);
            if (likes == null || likes.size() == 0) {
                holder.isShowComment.setVisibility(View.GONE);
            }
            holder.commentLayout.setVisibility(View.GONE);
        }

        // The delete button shows when the current user's phone equals either the fixed number in
        // this line or the post author's phone.
        if (friendAct.imUsers.getPhone().equals("13000000000") || friend.getPhone().equals(friendAct.imUsers.getPhone())) {
            holder.mDelete.setVisibility(View.VISIBLE);
        } else {
            holder.mDelete.setVisibility(View.GONE);
        }

        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(friendAct).setTitle("警告").setMessage("确定删除此条树洞吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the position captured when this row was bound, not one looked up at
                        // tap time.
                        deleteTalk(position);
                    }
                }).setNegativeButton("取消", null).show();
            }
        });

    }

    /**
     * Posts Type=DelTalk through the app's Volley queue. Any reply other than the string "0"
     * counts as success: the entry at pos is removed, the list redrawn and a toast shown. A
     * network error is only logged.
     */
    private void deleteTalk(final int pos) {
        StringRequest request = new StringRequest(Request.Method.POST, AppConstant.API_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("deleteTalk---->", s);

                if (!s.equals("0")) {
                    datas.remove(pos);
                    notifyDataSetChanged();
                    ToastUtils.show(friendAct, "删除成功");
                } else {
                    ToastUtils.show(friendAct, "删除失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("error--->", volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams while building the request body, so datas.get(pos) is
                // read before the success reply removes that entry.
                Map<String, String> map = new HashMap<>();
                map.put("Type", "DelTalk");
                map.put("TAID", "" + datas.get(pos).getTAId());
                return map;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Rebuilds the like line as comma-separated usernames, each a clickable span carrying its
     * index. For example, likers A and B give "A, B", with spans over 0–1 and 3–4 carrying 0 and
     * 1. The label turns to "取消" (cancel) when a liker's username equals the current user's.
     */
    private void refreshZans(List<NiceEntity> likes, FavortListView likeName, FriendHolder holder) {
        // A recycled holder may still read "取消" from the post it showed before.
        holder.popZanCommHolder.likeText.setText("赞");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < likes.size(); i++) {

            SpannableString subjectSpanText = new SpannableString(likes.get(i).username);
            subjectSpanText.setSpan(new NameClickable(likeName.getSpanClickListener(), i),
                    0, subjectSpanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(subjectSpanText);

            if (i != likes.size() - 1) {
                builder.append(", ");
            }
            // Matching is by username only. A liker sharing the current user's name also flips the
            // label.
            if (imUsers.getUsername().equals(likes.get(i).username)) {
                holder.popZanCommHolder.likeText.setText("取消");
            }
        }

        holder.likeName.setText(builder);
        // Without a movement method, the ClickableSpans set above receive no taps.
        holder.likeName.setMovementMethod(new CircleMovementMethod(R.color.name_selector_color));

        // The like row and the comment toggle follow the list size. The label is reset to "赞" here
        // as well, so an empty list never shows "取消".
        if (likes != null && likes.size() > 0) {
            holder.isShowComment.setVisibility(View.VISIBLE);
            holder.isShowLikeLayout.setVisibility(View.VISIBLE);
        } else {
            holder.isShowComment.setVisibility(View.GONE);
            holder.isShowLikeLayout.setVisibility(View.GONE);
            holder.popZanCommHolder.likeText.setText("赞");
        }
    }

    /**
     * Rebinds the pop-up's two buttons to this row's holder, position and post. It runs on every
     * pop-up open, so the buttons act on the row opened last.
     */
    private void doWithPop(final FriendHolder holder, final int position, final Friend friend) {

        final PopupWindow popZan = holder.popZanCommHolder.popView;
        final List<CommentEntity> list = friend.Comment;
        holder.popZanCommHolder.likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popZan != null && popZan.isShowing()) {
                    popZan.dismiss();
                }
                // Kept disabled until the server answers, so another tap cannot send a second
                // request in the meantime. Both setNice callbacks re-enable it.
                holder.popZanCommHolder.likeBtn.setEnabled(false);

                List<NiceEntity> likes = friend.Nice;

                // flag "1" means the current user already likes the post, found by username at
                // index pos, and the like will be removed. "0" means a new like will be added.
                String isNice = "0";
                int pos = 0;
                if (likes.size() > 0) {
                    for (int i = 0; i < likes.size(); i++) {
                        if (likes.get(i).username.equals(imUsers.getUsername())) {
                            isNice = "1";
                            pos = i;
                            break;
                        }
                    }
                }
                setNice(friend, isNice, pos, holder);
            }
        });
        holder.popZanCommHolder.commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before notifying so the listener's handler can find the row being commented
                // on.
                focusItemHolder = holder;
                if (popZan != null && popZan.isShowing()) {
                    popZan.dismiss();
                }
                if (zanLikeListener != null) {
                    // Only the position is passed; opening a comment input is left to the
                    // listener.
                    zanLikeListener.onItemZanLikeClick(position);
                }
            }
        });
    }

    private void setNice(final Friend friend, final String isNice, final int pos, final FriendHolder holder) {
        // xUtils HttpUtils with a 5-second timeout, created for each tap.
        HttpUtils httpUtils = new HttpUtils(5 * 1000);
        RequestParams params = new RequestParams();
        params.addBodyParameter("Type", "SetNice");
        params.addBodyParameter("MyUserId", imUsers.getPhone());
        params.addBodyParameter("TAId", "" + friend.getTAId());
        params.addBodyParameter("flag", isNice);  //1取消，0点赞

        httpUtils.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("niceSuccess--->", "success");

                // The reply body is not read. Success alone decides the local change: remove the
                // like at pos, or append the current user's name, portrait and phone. refreshZans
                // then redraws and sets the label again.
                List<NiceEntity> likes = friend.Nice;
                if (isNice.equals("1")) {
                    likes.remove(pos);
                    holder.popZanCommHolder.likeText.setText("赞");
                } else {

                    NiceEntity entity = new NiceEntity();
                    entity.username = imUsers.getUsername();
                    entity.portrait = imUsers.getPortrait();
                    entity.phone = imUsers.getPhone();
                    likes.add(entity);
                    holder.popZanCommHolder.likeText.setText("取消");
                }
                refreshZans(likes, holder.likeName, holder);
                holder.popZanCommHolder.likeBtn.setEnabled(true);

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("error--->", error.toString());
                ToastUtils.show(friendAct, "点赞失败");
                holder.popZanCommHolder.likeBtn.setEnabled(true);
            }
        });

    }


    public void setOnCommemtListener(FriendHolder.OnCommemtListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the adapter position of the row whose comment button was tapped.
     */
    public interface OnZanLikeListener {
        void onItemZanLikeClick(int position);
    }

    public void setOnZanLikeListener(OnZanLikeListener zanLikeListener) {
        this.zanLikeListener = zanLikeListener;
    }

    /**
     * Must be called before binding; refreshZans and the like handler dereference this user.
     */
    public void setBaoBao(IM_Users baoBao) {
        this.imUsers = baoBao;
    }

}
