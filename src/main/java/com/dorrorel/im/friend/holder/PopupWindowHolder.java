/*
 * Looks up the like button, its label and the comment button inside a popup's content view. That
 * view must contain the toolbarLike, toolbarLikeText and toolbarComment ids, or the matching
 * fields stay null.
 */
package com.dorrorel.im.friend.holder;

import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrorel.im.R;

public class PopupWindowHolder {
    public PopupWindow popView;
    public RelativeLayout likeBtn;
    public TextView likeText;
    public RelativeLayout commentBtn;

    public PopupWindowHolder(PopupWindow p){
        popView = p;
        likeBtn = (RelativeLayout)popView.getContentView().findViewById(R.id.toolbarLike);
        likeText = (TextView)popView.getContentView().findViewById(R.id.toolbarLikeText);
        commentBtn = (RelativeLayout)popView.getContentView().findViewById(R.id.toolbarComment);
    }
}
