/*
 * Stand-in for io.rong.imlib.model.Message of the RongCloud IM SDK (IMLib 2.x), which no registry
 * serves. One chat message: its conversation (type and target id), sender, content and time.
 * Written from the app's callers; the client (io.rong.imlib.RongIMClient) builds them from the
 * stand-in server's /im/* answers.
 */
package io.rong.imlib.model;

public class Message {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private MessageContent content;
    private String senderUserId;
    private long sentTime;

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = type;
        message.content = content;
        return message;
    }

    /** The content's type tag, "RC:TxtMsg" for text. */
    public String getObjectName() {
        return content == null ? "" : content.getObjectName();
    }

    public MessageContent getContent() {
        return content;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    /** The other user of a private conversation, or the group id of a group conversation. */
    public String getTargetId() {
        return targetId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }
}
