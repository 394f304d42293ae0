/*
 * Stand-in for io.rong.message.TextMessage of the RongCloud IM SDK (IMLib 2.x), which no registry
 * serves. A text message content (object name "RC:TxtMsg"): the text, the server's extra field,
 * and the sender's attached user info (null marks a system notice). Written from the app's callers.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {
    public static final String OBJECT_NAME = "RC:TxtMsg";

    private final String content;
    private String extra;

    private TextMessage(String content) {
        super(OBJECT_NAME);
        this.content = content;
    }

    public static TextMessage obtain(String text) {
        return new TextMessage(text);
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
