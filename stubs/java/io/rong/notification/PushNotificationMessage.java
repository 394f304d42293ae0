/*
 * Stand-in for io.rong.notification.PushNotificationMessage of the RongCloud IM SDK, which no
 * registry serves. The app uses it only as the parameter type of
 * RongIMClient.OnReceivePushMessageListener; this stand-in has no push channel, so none is made.
 */
package io.rong.notification;

public class PushNotificationMessage {
}
