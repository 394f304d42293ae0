/*
 * Stand-in for io.rong.imkit.fragment.SubConversationListFragment of the RongCloud IM SDK (IMKit
 * 2.x), which no registry serves: the ConversationListFragment stand-in limited to the conversation
 * type that its screen's address names (rong://<package>/subconversationlist?type=group).
 */
package io.rong.imkit.fragment;

import android.net.Uri;

import io.rong.imlib.model.Conversation;

public class SubConversationListFragment extends ConversationListFragment {

    @Override
    protected boolean shows(Conversation.ConversationType type) {
        Uri data = getActivity().getIntent().getData();
        return data != null && type.getName().equals(data.getQueryParameter("type"));
    }
}
