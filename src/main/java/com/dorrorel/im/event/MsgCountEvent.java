/*
 * Plain data carrier whose public msgList field holds the very list passed to the constructor, not
 * a copy.
 */
package com.dorrorel.im.event;

import com.dorrorel.im.model.Message;

import java.util.List;

/**
 * 未读的树洞消息列表（MainActivity 以粘性事件发出），用于未读角标和消息页。
 */
public class MsgCountEvent {

    public List<Message> msgList;

    public MsgCountEvent(List<Message> msgList) {
        this.msgList = msgList;
    }
}
