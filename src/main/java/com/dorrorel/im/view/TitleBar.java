/*
 * Binds AbstractTitleBar to the view_title_bar layout by returning its resource ids, so instances
 * can be declared in XML through the two-argument constructor.
 */
package com.dorrorel.im.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dorrorel.im.R;

public class TitleBar extends AbstractTitleBar {
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getBackButtonId() {
        return R.id.commom_back_btn;
    }

    @Override
    protected int getMoreButtonId() {
        // Same id as getSendId, so the "more" and "send" roles refer to one view.
        return R.id.tv_send_qc;
    }

    @Override
    protected int getTitleId() {
        return R.id.common_title;
    }

    @Override
    protected int getTitleLayout() {
        return R.layout.view_title_bar;
    }

    @Override
    protected int getSendId() {
        return R.id.tv_send_qc;
    }

    @Override
    protected int getReplyId() {
        return R.id.btn_reply;
    }

    @Override
    protected int getOptId() {
        return R.id.btn_opt;
    }

    @Override
    protected int getShareId() {
        return R.id.iv_share;
    }

    @Override
    protected int getLeftTitle() {
        return R.id.left_title;
    }

    @Override
    protected int getToolbarBg() {
        return R.id.toolbar_bg;
    }
}
