/*
 * LinearLayout that rebuilds one EmojiconTextView per comment whenever its data changes, with the
 * commenter and the reply target as clickable spans. A span tap sets a shared flag that the row's
 * click listener checks. As long as the span callback runs first, tapping a name therefore does
 * not also count as a row tap.
 */
package com.dorrorel.im.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrorel.im.R;
import com.dorrorel.im.friend.spannable.CircleMovementMethod;
import com.dorrorel.im.friend.spannable.ISpanClick;
import com.dorrorel.im.friend.spannable.NameClickable;
import com.dorrorel.im.model.CommentEntity;
import com.lidroid.xutils.Base64Util;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表：每条评论一行，显示 "名字: 内容" 或 "名字 回复 对方名字: 内容"（内容为 Base64，显示前解码）。
 * 点名字回调 OnItemNameClickListener（isFrom 为 true 是评论人，false 是被回复的人），点这一行的其他地方回调 OnItemClickListener。
 * setDatas 保存的是列表的副本，remove 只影响这里显示的评论。
 */
public class CommentListView extends LinearLayout {
    private List<CommentEntity> mDatas = new ArrayList<CommentEntity>();
    private OnItemClickListener onItemClickListener;
    private OnItemNameClickListener onItemNameClickListener;
    /**
     * 名字被点时置为 true，用来挡掉同一次点击引发的整行点击。
     */
    private boolean mNameClicked;

    public CommentListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemNameClickListener(OnItemNameClickListener onItemNameClickListener) {
        this.onItemNameClickListener = onItemNameClickListener;
    }

    /**
     * 设置评论并刷新，null 当作没有评论。
     */
    public void setDatas(List<CommentEntity> datas) {
        // Copies the caller's list, so later changes to that list appear only after another
        // setDatas.
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * 去掉一条评论并刷新。
     */
    public void remove(CommentEntity entity) {
        // List.remove matches by equals and removes only the first match; nothing is rebuilt when
        // no entry matches.
        if (mDatas.remove(entity)) {
            notifyDataSetChanged();
        }
    }

    public void notifyDataSetChanged() {
        // Every row is rebuilt from scratch, so each row's captured position matches its index
        // again after a removal.
        removeAllViews();
        for (int i = 0; i < mDatas.size(); i++) {
            addView(createItemView(i), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private View createItemView(final int position) {
        final CommentEntity entity = mDatas.get(position);
        final EmojiconTextView textView = new EmojiconTextView(getContext());
        // 2dp of vertical padding, for example 4 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        textView.setPadding(0, padding, 0, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.parseColor("#333333"));

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(nameSpan(entity.UserName, entity, true));
        // An empty or null ToUserName means a plain comment, as in "Amy: hi"; otherwise the row
        // reads "Amy 回复 Bob: hi".
        if (!TextUtils.isEmpty(entity.ToUserName)) {
            builder.append(" 回复 ");
            builder.append(nameSpan(entity.ToUserName, entity, false));
        }
        builder.append(": ");
        // The comment text is decoded from Base64; a null comment shows as nothing after the
        // colon.
        builder.append(entity.Comment == null ? "" : Base64Util.decode(entity.Comment));
        textView.setText(builder);
        // A TextView forwards taps to ClickableSpans only through a movement method, which is set
        // here.
        textView.setMovementMethod(new CircleMovementMethod(R.color.name_selector_color));

        textView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clears the flag at the start of each gesture; returning false lets the TextView
                // handle the touch as usual.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mNameClicked = false;
                }
                return false;
            }
        });
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name was tapped in this gesture, so the row click is swallowed and the flag is
                // reset.
                if (mNameClicked) {
                    mNameClicked = false;
                    return;
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(entity, position);
                }
            }
        });
        return textView;
    }

    /**
     * 可点击的名字，isFrom 为 true 表示评论人，false 表示被回复的人。
     */
    private SpannableString nameSpan(String name, final CommentEntity entity, final boolean isFrom) {
        // A null name becomes an empty span of length 0.
        SpannableString span = new SpannableString(name == null ? "" : name);
        // The position given to NameClickable is never read here; this callback identifies the
        // comment through the captured entity and isFrom instead.
        span.setSpan(new NameClickable(new ISpanClick() {
            @Override
            public void onClick(int position) {
                mNameClicked = true;
                if (onItemNameClickListener != null) {
                    onItemNameClickListener.onItemNameClick(entity, isFrom);
                }
            }
        }, 0), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * position is the row index at build time, which matches mDatas after each rebuild.
     */
    public interface OnItemClickListener {
        void onItemClick(CommentEntity entity, int position);
    }

    public interface OnItemNameClickListener {
        void onItemNameClick(CommentEntity entity, boolean isFrom);
    }
}
