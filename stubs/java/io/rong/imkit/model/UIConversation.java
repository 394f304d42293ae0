/*
 * Stand-in for io.rong.imkit.model.UIConversation of the RongCloud IM SDK (IMKit 2.x), which no
 * registry serves. One row of the conversation list (io.rong.imkit.fragment.ConversationListFragment),
 * handed to RongIM.ConversationListBehaviorListener: type, target id, title, last text, unread count.
 */
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

public class UIConversation {
    private final Conversation.ConversationType conversationType;
    private final String conversationTargetId;
    private final String uiConversationTitle;
    private final String conversationContent;
    private final int unReadMessageCount;

    public UIConversation(Conversation.ConversationType conversationType, String conversationTargetId,
                          String uiConversationTitle, String conversationContent, int unReadMessageCount) {
        this.conversationType = conversationType;
        this.conversationTargetId = conversationTargetId;
        this.uiConversationTitle = uiConversationTitle;
        this.conversationContent = conversationContent;
        this.unReadMessageCount = unReadMessageCount;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationTargetId() {
        return conversationTargetId;
    }

    public String getUIConversationTitle() {
        return uiConversationTitle;
    }

    /** The text of the last message, "" when there is none. */
    public String getConversationContent() {
        return conversationContent;
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }
}
