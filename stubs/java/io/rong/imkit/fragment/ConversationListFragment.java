/*
 * Stand-in for io.rong.imkit.fragment.ConversationListFragment of the RongCloud IM SDK (IMKit
 * 2.x), which no registry serves. Lists the client's conversations, latest first: title (from the
 * user or group info cache, else the id), the last message's text and the unread count; it
 * refreshes as messages arrive and caches change. A tap asks
 * RongIM.ConversationListBehaviorListener.onConversationClick and, when that returns false, opens
 * the chat as RongIM.startPrivateChat / startGroupChat do. Views are made in code.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {
    private List<UIConversation> mItems = new ArrayList<>();
    private final ConversationAdapter mAdapter = new ConversationAdapter();
    private final Runnable mObserver = this::reload;

    public ConversationListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            UIConversation item = mItems.get(position);
            RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
            if (listener == null || !listener.onConversationClick(getActivity(), view, item)) {
                RongIM.getInstance().startConversation(getActivity(), item.getConversationType(),
                        item.getConversationTargetId(), item.getUIConversationTitle());
            }
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
            return listener != null && listener.onConversationLongClick(getActivity(), view, mItems.get(position));
        });
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.getInstance().addObserver(mObserver);
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIM.getInstance().removeObserver(mObserver);
    }

    private void reload() {
        List<UIConversation> items = new ArrayList<>();
        for (Conversation conversation : RongIMClient.getInstance().getConversationList()) {
            if (!shows(conversation.getConversationType())) continue;
            MessageContent last = conversation.getLatestMessage();
            items.add(new UIConversation(conversation.getConversationType(), conversation.getTargetId(),
                    titleOf(conversation.getConversationType(), conversation.getTargetId()),
                    last instanceof TextMessage ? ((TextMessage) last).getContent() : "",
                    conversation.getUnreadMessageCount()));
        }
        mItems = items;
        mAdapter.notifyDataSetChanged();
    }

    /** Whether the list holds conversations of this type: all of them here. */
    protected boolean shows(Conversation.ConversationType type) {
        return true;
    }

    private String titleOf(Conversation.ConversationType type, String targetId) {
        String title = null;
        if (type == Conversation.ConversationType.GROUP || type == Conversation.ConversationType.DISCUSSION) {
            Group group = RongIM.getInstance().getGroupInfo(targetId);
            if (group != null) title = group.getName();
        } else {
            UserInfo user = RongIM.getInstance().getUserInfo(targetId);
            if (user != null) title = user.getName();
        }
        return TextUtils.isEmpty(title) ? targetId : title;
    }

    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(pad, pad, pad, pad);
                LinearLayout texts = new LinearLayout(context);
                texts.setOrientation(LinearLayout.VERTICAL);
                TextView title = new TextView(context);
                title.setTextColor(Color.BLACK);
                title.setTextSize(16);
                texts.addView(title);
                TextView content = new TextView(context);
                content.setTextColor(Color.GRAY);
                content.setTextSize(13);
                content.setSingleLine(true);
                content.setEllipsize(TextUtils.TruncateAt.END);
                texts.addView(content);
                row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                TextView unread = new TextView(context);
                unread.setTextColor(Color.WHITE);
                unread.setBackgroundColor(Color.RED);
                unread.setPadding(pad / 2, 0, pad / 2, 0);
                row.addView(unread);
            }
            UIConversation item = mItems.get(position);
            LinearLayout texts = (LinearLayout) row.getChildAt(0);
            ((TextView) texts.getChildAt(0)).setText(item.getUIConversationTitle());
            ((TextView) texts.getChildAt(1)).setText(item.getConversationContent());
            TextView unread = (TextView) row.getChildAt(1);
            unread.setText(String.valueOf(item.getUnReadMessageCount()));
            unread.setVisibility(item.getUnReadMessageCount() > 0 ? View.VISIBLE : View.GONE);
            return row;
        }
    }
}
