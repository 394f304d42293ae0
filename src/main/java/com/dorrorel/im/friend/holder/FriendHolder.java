/*
 * Binds the widgets of one feed row in a RecyclerView and wires their click handling. The
 * constructor looks up each child view once and hooks the comment list. A comment tap goes to
 * whatever OnCommemtListener is set at tap time, and a tap on a name opens FriendMyAct for that
 * person. It also inflates a separate like/comment popup for each row and wraps it in a
 * PopupWindowHolder. The Friend being shown is kept in a public field through setFriend so
 * handlers can read it.
 */
package com.dorrorel.im.friend.holder;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrorel.im.R;
import com.dorrorel.im.friend.FriendAct;
import com.dorrorel.im.friend.FriendMyAct;
import com.dorrorel.im.friend.MultiImageView;
import com.dorrorel.im.friend.spannable.FavortListView;
import com.dorrorel.im.model.CommentEntity;
import com.dorrorel.im.model.Friend;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.view.CommentListView;
import com.lidroid.xutils.ScreenUtil;

import io.github.rockerhieu.emojicon.EmojiconTextView;

public class FriendHolder extends RecyclerView.ViewHolder {
    public MultiImageView mImage;
    public TextView content;
    public FavortListView likeName;
    public LinearLayout isShowLikeLayout;
    public CommentListView commentLayout ;
    public TextView mDelete;
    public TextView username;
    public ImageView userAvatar;
    public TextView location;
    public TextView time;
    public LinearLayout toorbar;
    public ImageView isShow;
    public ViewGroup timeLayout;
    public LinearLayout isShowComment;
    public PopupWindowHolder popZanCommHolder;
    public Friend friend;
    /**
     * Read when a comment is tapped, not when the click handler is registered, so it may be set
     * after construction; while it is null, comment taps do nothing.
     */
    private OnCommemtListener commemtListener;

    public FriendHolder(FriendAct context, View itemView) {
        super(itemView);
        mDelete = (TextView) itemView.findViewById(R.id.mDelete);
        username = (TextView) itemView.findViewById(R.id.username);
        userAvatar = (ImageView) itemView.findViewById(R.id.userAvatar);
        location = (TextView) itemView.findViewById(R.id.location);
        time = (TextView) itemView.findViewById(R.id.time);
        toorbar = (LinearLayout) itemView.findViewById(R.id.album_toolbar);
        isShow = (ImageView) itemView.findViewById(R.id.album_opt);
        timeLayout = (ViewGroup)itemView.findViewById(R.id.timeLayout);
        isShowComment = (LinearLayout)itemView.findViewById(R.id.isShowComment);
        commentLayout = (CommentListView)itemView.findViewById(R.id.commentLayout);
        commentLayout.setOnItemClickListener(new CommentListView.OnItemClickListener() {
            @Override
            public void onItemClick(CommentEntity entity, int position) {
                if(commemtListener!=null)
                    commemtListener.onItemConmentClick(FriendHolder.this, entity, position);
            }
        });
        commentLayout.setOnItemNameClickListener(new CommentListView.OnItemNameClickListener() {
            @Override
            public void onItemNameClick(CommentEntity commentEntity, boolean isFrom) {
                // isFrom picks which side of the comment was tapped: true uses the commenter's
                // UserName, portrait and Phone, false uses ToUserName, ToUserportrait and ToPhone
                // of the person replied to. Either way a fresh IM_Users carries only those three
                // values.
                if(isFrom){
                    IM_Users user = new IM_Users();
                    user.setUsername(commentEntity.UserName);
                    user.setPortrait(commentEntity.portrait);
                    user.setPhone(commentEntity.Phone);
                    Intent intent = new Intent(context, FriendMyAct.class);
                    // IM_Users goes in as a Serializable; the receiving screen must read the "user" key.
                    intent.putExtra("user",user);
                    context.startActivity(intent);
                }else{
                    IM_Users user = new IM_Users();
                    user.setUsername(commentEntity.ToUserName);
                    user.setPortrait(commentEntity.ToUserportrait);
                    user.setPhone(commentEntity.ToPhone);
                    Intent intent = new Intent(context, FriendMyAct.class);
                    intent.putExtra("user",user);
                    context.startActivity(intent);
                }
            }
        });
        isShowLikeLayout = (LinearLayout)itemView.findViewById(R.id.isShowLikeLayout);
        likeName = (FavortListView)itemView.findViewById(R.id.likes);

        // The layout view must really be an EmojiconTextView or this cast throws, even though the
        // field is typed as a plain TextView.
        content = (EmojiconTextView) itemView.findViewById(R.id.content_content);
        mImage = (MultiImageView) itemView.findViewById(R.id.content_image);

        // Inflated with no parent, once per holder, so every row gets its own popup and its own
        // set of buttons.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_pop_zancomonet, null);
        // The last argument makes the popup focusable, so it takes input while it is shown.
        PopupWindow popView = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popZanCommHolder = new PopupWindowHolder(popView);
        // A fixed 40dp height replaces the WRAP_CONTENT height passed above; the width still wraps
        // its content.
        popZanCommHolder.popView.setHeight(ScreenUtil.dp2px(40));
        popZanCommHolder.popView.setOutsideTouchable(true);
        // An empty but non-null background is set together with setOutsideTouchable, so a tap
        // outside the popup can dismiss it.
        popZanCommHolder.popView.setBackgroundDrawable(new ColorDrawable());
        popZanCommHolder.popView.setAnimationStyle(R.style.popwin_anim_style);

    }

    /**
     * Only stores the item and refreshes none of the views, so the caller must fill them
     * separately.
     */
    public void setFriend(Friend friend) {
        this.friend = friend;
    }

    public void setOnCommemtListener(OnCommemtListener listener){
        commemtListener = listener;
    }
    public interface OnCommemtListener{
        void onItemConmentClick(FriendHolder holder, CommentEntity entity, int position);
    }


}
