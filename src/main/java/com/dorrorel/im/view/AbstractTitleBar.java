/*
 * A title bar that inflates a layout chosen by a subclass into itself. It finds its child views by
 * ids the subclass supplies and wires click handlers to them. A back click finishes the hosting
 * Activity. A click on the send view is forwarded to an optional OnMoreListener. The constructor
 * inflates first and then calls initViews, because every lookup searches only the children the
 * inflate just added. The other public methods are plain getters and setters for those child views
 * and the listener.
 */
package com.dorrorel.im.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 公共的功能标题栏.
 */
public abstract class AbstractTitleBar extends LinearLayout {
    private LinearLayout backButton;
    private LinearLayout barBg;
    private TextView sendView;
    private TextView titleView;
    private TextView leftTitleText;
    private TextView replyView;
    private TextView optView;
    private ImageView iv_share;
    /**
     * Optional; while it is null, clicks on the send view do nothing, and since it is read at
     * click time it can be set any time after construction.
     */
    private OnMoreListener onMoreListener;

    public AbstractTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the layout's views as children, so the findViewById
        // calls in initViews resolve against them.
        inflate(context, getTitleLayout(), this);
        initViews();
    }


    /**
     * Every id a subclass returns must exist in the inflated layout with the matching view type; a
     * missing reply, opt, back, send or share view makes findViewById return null and the
     * setOnClickListener call below throw NullPointerException.
     */
    protected void initViews() {
        backButton = (LinearLayout) findViewById(getBackButtonId());
        titleView = (TextView) findViewById(getTitleId());
        sendView = (TextView) findViewById(getSendId());
        replyView = (TextView) findViewById(getReplyId());
        optView = (TextView) findViewById(getOptId());
        iv_share = (ImageView)findViewById(getShareId());
        leftTitleText = (TextView) findViewById(getLeftTitle());
        barBg = (LinearLayout) findViewById(getToolbarBg());
        OnReplyCilck replyClick = new OnReplyCilck();
        replyView.setOnClickListener(replyClick);
        OnOptCilck optClick=new OnOptCilck();
        optView.setOnClickListener(optClick);
        OnBackClick backClick = new OnBackClick();
        backButton.setOnClickListener(backClick);
        OnMoreClick onMoreClick = new OnMoreClick();
        // The send view, not the view from getMoreButtonId, is what triggers OnMoreListener.
        sendView.setOnClickListener(onMoreClick);
        OnShareCilck shareClck = new OnShareCilck();
        iv_share.setOnClickListener(shareClck);
    }

    protected abstract int getBackButtonId();
    protected abstract int getMoreButtonId();
    protected abstract int getTitleId();
    protected abstract int getTitleLayout();
    protected abstract int getSendId();
    protected abstract int getReplyId();
    protected abstract int getOptId();
    protected abstract int getShareId();
    protected abstract int getLeftTitle();
    protected abstract int getToolbarBg();

    public TextView getReplyView() {
        return replyView;
    }

    /**
     * Setters here and below only replace the stored reference; click listeners set in initViews
     * stay on the originally inflated views.
     */
    public void setReplyView(TextView replyView) {
        this.replyView = replyView;
    }

    public TextView getOptView() {
        return optView;
    }

    public void setOptView(TextView optView) {
        this.optView = optView;
    }

    public ImageView getShareView() {
        return iv_share;
    }

    public void setShareView(ImageView iv_share) {
        this.iv_share = iv_share;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public TextView getLeftTitleText() {
        return leftTitleText;
    }

    public void setLeftTitleText(TextView leftTitleText) {
        this.leftTitleText = leftTitleText;
    }

    public void setTitle(String title){
        // Requires the title view found in initViews to be non-null.
        titleView.setText(title);
    }
    public String getTitle(){
        // Converts the TextView's CharSequence into a String.
        return String.valueOf(titleView.getText());
    }

    public OnMoreListener getOnMoreListener() {
        return onMoreListener;
    }

    public void setOnMoreListener(OnMoreListener onMoreListener) {
        this.onMoreListener = onMoreListener;
    }

    public LinearLayout getBackButton() {
        return backButton;
    }

    public void setBackButton(LinearLayout backButton) {
        this.backButton = backButton;
    }

    public TextView getSendView() {
        return sendView;
    }

    public void setSendView(TextView sendView) {
        this.sendView = sendView;
    }

    public LinearLayout getBarBg() {
        return barBg;
    }

    public void setBarBg(LinearLayout barBg) {
        this.barBg = barBg;
    }

    public interface OnMoreListener {
        void onMoreClick();
    }
    public interface OnReplyListener {
        void OnReplyCilck();
    }
    public interface OnOptListener {
         void OnOptCilck();
    }

    public interface OnShareListener {
         void OnShareCilck();
    }

    class OnMoreClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (onMoreListener != null) {
                onMoreListener.onMoreClick();
            }
        }
    }

    class OnBackClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The cast requires the view's context to be an Activity; any other Context throws
            // ClassCastException before the null check is reached.
            Activity act = (Activity) getContext();
            if (act != null) {
                act.finish();
            }
        }
    }

    class OnReplyCilck implements OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    class OnOptCilck implements OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }
    /**
     * 分享
     **/
    class OnShareCilck implements OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }
}
