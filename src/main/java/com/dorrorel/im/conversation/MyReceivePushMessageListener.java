/*
 * Listens for push notifications from the RongIM client and leaves every one of them to the
 * library's default handling.
 */
package com.dorrorel.im.conversation;

import android.content.Context;

import io.rong.imlib.RongIMClient;
import io.rong.notification.PushNotificationMessage;

public class MyReceivePushMessageListener implements RongIMClient.OnReceivePushMessageListener {
    private Context context;

    public MyReceivePushMessageListener(Context context) {
	super();
	this.context = context;
    }

    // 消息通知到来的监听接口，如不需要显示或自己覆盖系统的通知窗口，返回true
    @Override
    public boolean onReceivePushMessage(PushNotificationMessage arg0) {
	// Returning false lets the library show its own notification, as the comment above describes.
	return false;
    }

}
