/*
 * Posts one notification for each received text message whose object name lacks "Voip", opening
 * MainActivity when tapped. With exactly one unread message in total, the text shows that message;
 * otherwise it shows an unread count. Sound and vibration follow the stored "voice" and "shake"
 * settings. Every notification uses id 1000, so each one replaces the one before.
 */
package com.dorrorel.im.conversation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorrorel.im.MainActivity;
import com.dorrorel.im.R;
import com.dorrorel.im.tools.ImUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Posts a local notification for each received text message whose object name lacks "Voip".
 */
public class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
    Context context;
    public MyReceiveMessageListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onReceived(Message message, int left) {
        Log.e("count----->", left + "");
        Log.e("class", message.getObjectName());
        if (!message.getObjectName().contains("Voip") && message.getContent() instanceof TextMessage) {
            TextMessage mTexttMessage = (TextMessage) message.getContent();
            Log.e("content--->", mTexttMessage.getContent());
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 定义Intent
            Intent clickIntent = new Intent(context, MainActivity.class);
            // 定义 PendingIntent
            PendingIntent contentIntent = PendingIntent.getActivity(
                    context, 0, clickIntent, 0);
            // 创建通知对象
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(mTexttMessage.getContent());
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(contentIntent);
            String mess = mTexttMessage.getContent();
            // Counts unread messages across all conversations, so one unread message in each of
            // two chats already gives "你有2条未读消息".
            if (RongIMClient.getInstance().getTotalUnreadCount() == 1) {
                if (mess.length() > 20) {

                    // Text longer than 20 characters is cut to its first 19, so a 25-character
                    // message shows 19.
                    mess = mess.substring(0, 19);
                }

                builder.setContentText(mess);
                builder.setContentTitle("默契");



            } else {
                String mess1 = "你有" + RongIMClient.getInstance().getTotalUnreadCount() + "条未读消息";
                builder.setContentText(mess1);
                builder.setContentTitle("默契");
            }
            Notification notification = builder.build();

            String voice = ImUtils.getLocalStr(context, "voice");//声音
            String shake = ImUtils.getLocalStr(context, "shake");//震动
            if (voice.equals("1")) {

                // Plain assignment sets defaults to sound only, and vibration is then OR'd in: "1"
                // for both gives sound and vibration, and "1" for shake alone gives vibration
                // only.
                notification.defaults = Notification.DEFAULT_SOUND;
            }
            if (shake.equals("1")) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }

            // Auto-cancel removes the notification once it is tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // 发送通知
            notificationManager.notify(1000, notification);
        }


        return false;
    }
}
