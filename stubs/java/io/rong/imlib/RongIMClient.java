/*
 * Stand-in for io.rong.imlib.RongIMClient of the RongCloud IM SDK (IMLib 2.x), which no registry
 * serves. A small working client of the IM part of the stand-in server (/im/* of stubs/server, at
 * the address of the system property dorrorel.server): it connects with a token, fetches new
 * messages about once a second on a background thread, keeps the conversations, unread counts and
 * notification settings in memory, and sends text. Every callback runs on the main thread.
 * Written from the app's callers; the members the app does not call serve io.rong.imkit.
 */
package io.rong.imlib;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import io.rong.notification.PushNotificationMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {
    private static final String TAG = "RongIMClient";
    private static final long POLL_INTERVAL_MS = 1000;
    private static final int TIMEOUT_MS = 15000;
    private static final Gson GSON = new Gson();

    private static RongIMClient sInstance;
    private static OnReceiveMessageListener sReceiveMessageListener;
    private static ConnectionStatusListener sConnectionStatusListener;

    // Everything below is read and written on the main thread only; the background threads hand
    // their results over with runOnMain.
    private Session mSession;
    private String mUserId;
    private long mLastId;
    /**
     * Conversations and their messages live only in this map while the process runs, unlike the
     * RongCloud SDK, which keeps them in a local database.
     */
    private final Map<String, Store> mConversations = new HashMap<>();
    private final Map<String, Conversation.ConversationNotificationStatus> mStatus = new HashMap<>();
    private final Map<String, Integer> mShown = new HashMap<>();
    private final List<Runnable> mObservers = new ArrayList<>();

    /**
     * Made on first use with no setup step, whereas the RongCloud SDK needs RongIMClient.init with
     * the app key before connect.
     */
    public static synchronized RongIMClient getInstance() {
        if (sInstance == null) {
            sInstance = new RongIMClient();
        }
        return sInstance;
    }

    // ---------------------------------------------------------------- connection

    /**
     * POST /im/connect on a background thread. 200 → onSuccess(userId) and the message fetch
     * starts; 401 → onTokenIncorrect(); an I/O failure or another status → onError.
     */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final RongIMClient client = getInstance();
        new Thread(() -> {
            final Response response;
            try {
                response = request("/im/connect", form("token", token));
            } catch (IOException e) {
                Log.w(TAG, "connect failed: " + e);
                runOnMain(() -> {
                    if (callback != null) callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                });
                return;
            }
            runOnMain(() -> {
                if (response.code == 200) {
                    String userId = response.body.trim();
                    client.onConnected(token, userId);
                    if (callback != null) callback.onSuccess(userId);
                } else if (response.code == 401) {
                    if (callback != null) callback.onTokenIncorrect();
                } else {
                    if (callback != null) callback.onError(ErrorCode.UNKNOWN);
                }
            });
        }, "rong-connect").start();
        return client;
    }

    private void onConnected(String token, String userId) {
        if (mSession != null) {
            mSession.running = false;
        }
        if (!userId.equals(mUserId)) {
            // Another user's conversations are not this one's.
            mConversations.clear();
            mStatus.clear();
            mLastId = 0;
            mUserId = userId;
        }
        final Session session = new Session(token, mLastId);
        mSession = session;
        Thread poller = new Thread(() -> poll(session), "rong-poll");
        poller.setDaemon(true);
        session.thread = poller;
        poller.start();
        reportStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        notifyObservers();
    }

    /** Stops the message fetch and drops the connection; the stored conversations stay. */
    public void logout() {
        Session session = mSession;
        mSession = null;
        if (session != null) {
            session.running = false;
            if (session.thread != null) session.thread.interrupt();
            reportStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        }
    }

    /** True while a connection made by connect() is live. */
    public boolean isConnected() {
        return mSession != null;
    }

    /** The id of the connected user (the last one connected after a logout), or null. */
    public String getCurrentUserId() {
        return mUserId;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveMessageListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sConnectionStatusListener = listener;
    }

    private static void reportStatus(final ConnectionStatusListener.ConnectionStatus status) {
        runOnMain(() -> {
            if (sConnectionStatusListener != null) sConnectionStatusListener.onChanged(status);
        });
    }

    // ---------------------------------------------------------------- receiving

    /** GET /im/messages?after=lastId about once a second until the session stops. */
    private void poll(final Session session) {
        // Messages come from an HTTP fetch repeated about once a second, where the RongCloud SDK
        // keeps one long-lived connection to its servers.
        while (session.running) {
            try {
                Response response = request("/im/messages?token=" + encode(session.token)
                        + "&after=" + session.lastId, null);
                if (!session.running) break;
                if (response.code == 401) {
                    // The token is gone: the user logged in again somewhere else.
                    session.running = false;
                    runOnMain(() -> {
                        if (mSession == session) {
                            mSession = null;
                            if (sConnectionStatusListener != null) {
                                sConnectionStatusListener.onChanged(
                                        ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
                            }
                        }
                    });
                    break;
                }
                if (response.code == 200) {
                    final WireMessage[] batch = GSON.fromJson(response.body, WireMessage[].class);
                    if (batch != null && batch.length > 0) {
                        for (WireMessage w : batch) {
                            if (w != null && w.id > session.lastId) session.lastId = w.id;
                        }
                        runOnMain(() -> deliver(session, batch));
                    }
                } else {
                    Log.w(TAG, "messages: HTTP " + response.code);
                }
            } catch (IOException | JsonParseException e) {
                Log.w(TAG, "messages: " + e);
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /** Main thread: store each new message, count it, and hand it to the app's listener. */
    private void deliver(Session session, WireMessage[] batch) {
        if (mSession != session) {
            return; // logged out meanwhile; a later session fetches them again
        }
        List<WireMessage> fresh = new ArrayList<>();
        for (WireMessage w : batch) {
            if (w != null && w.id > mLastId) {
                mLastId = w.id;
                fresh.add(w);
            }
        }
        // Each is stored and counted before the listener hears of it, as the app's notification
        // reads the unread total.
        for (int i = 0; i < fresh.size(); i++) {
            Message message = store(toMessage(fresh.get(i)), true);
            // The listener runs on the main thread here, whereas the RongCloud SDK calls
            // onReceived on a background thread.
            if (sReceiveMessageListener != null) {
                sReceiveMessageListener.onReceived(message, fresh.size() - 1 - i);
            }
        }
        if (!fresh.isEmpty()) notifyObservers();
    }

    private Message toMessage(WireMessage w) {
        Conversation.ConversationType type = Conversation.ConversationType.fromName(w.type);
        if (type == null) type = Conversation.ConversationType.PRIVATE;
        // A private conversation is named after the other user; a group one after the group.
        String targetId = (type == Conversation.ConversationType.GROUP
                || type == Conversation.ConversationType.DISCUSSION
                || (w.senderId != null && w.senderId.equals(mUserId))) ? w.targetId : w.senderId;
        TextMessage content = TextMessage.obtain(w.content == null ? "" : w.content);
        content.setExtra(w.extra);
        if (w.name != null) {
            content.setUserInfo(new UserInfo(w.senderId, w.name, w.portrait == null ? null : Uri.parse(w.portrait)));
        }
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(w.senderId);
        message.setSentTime(w.sentTime);
        return message;
    }

    private Message store(Message message, boolean incoming) {
        String key = key(message.getConversationType(), message.getTargetId());
        Store store = mConversations.get(key);
        if (store == null) {
            store = new Store(message.getConversationType(), message.getTargetId());
            mConversations.put(key, store);
        }
        store.messages.add(message);
        if (incoming && !mShown.containsKey(key)) {
            store.unread++;
        }
        return message;
    }

    // ---------------------------------------------------------------- sending

    /**
     * POST /im/send on a background thread; on success the stored message joins its conversation
     * and the callback gets it. The content's attached user info goes as name and portrait.
     */
    public void sendMessage(final Conversation.ConversationType type, final String targetId,
                            final TextMessage content, final ResultCallback<Message> callback) {
        // Only text can be sent here, while the RongCloud SDK's sendMessage accepts any
        // MessageContent.
        final Session session = mSession;
        if (session == null) {
            runOnMain(() -> {
                if (callback != null) callback.onError(ErrorCode.RC_NET_CHANNEL_INVALID);
            });
            return;
        }
        UserInfo user = content.getUserInfo();
        final String body = form("token", session.token, "type", type.getName(), "targetId", targetId,
                "content", content.getContent(),
                "name", user == null ? null : user.getName(),
                "portrait", user == null || user.getPortraitUri() == null ? null : user.getPortraitUri().toString());
        new Thread(() -> {
            ErrorCode error = null;
            WireMessage sent = null;
            try {
                Response response = request("/im/send", body);
                if (response.code == 200) {
                    sent = GSON.fromJson(response.body, WireMessage.class);
                }
                if (sent == null) error = ErrorCode.UNKNOWN;
            } catch (IOException | JsonParseException e) {
                Log.w(TAG, "send failed: " + e);
                error = ErrorCode.RC_NET_UNAVAILABLE;
            }
            final ErrorCode failure = error;
            final WireMessage result = sent;
            runOnMain(() -> {
                if (failure != null) {
                    if (callback != null) callback.onError(failure);
                    return;
                }
                Message message = store(toMessage(result), false);
                notifyObservers();
                if (callback != null) callback.onSuccess(message);
            });
        }, "rong-send").start();
    }

    // ---------------------------------------------------------------- conversations

    public int getTotalUnreadCount() {
        int total = 0;
        for (Store store : mConversations.values()) {
            total += store.unread;
        }
        return total;
    }

    public int getUnreadCount(Conversation.ConversationType type, String targetId) {
        Store store = mConversations.get(key(type, targetId));
        return store == null ? 0 : store.unread;
    }

    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Store store = mConversations.get(key(type, targetId));
        if (store != null && store.unread != 0) {
            store.unread = 0;
            notifyObservers();
        }
        return true;
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  final ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Conversation.ConversationNotificationStatus status = mStatus.get(key(type, targetId));
        final Conversation.ConversationNotificationStatus result =
                status == null ? Conversation.ConversationNotificationStatus.NOTIFY : status;
        runOnMain(() -> {
            if (callback != null) callback.onSuccess(result);
        });
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  final Conversation.ConversationNotificationStatus status,
                                                  final ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        mStatus.put(key(type, targetId), status);
        runOnMain(() -> {
            if (callback != null) callback.onSuccess(status);
        });
    }

    /** Deletes the stored messages of one conversation. */
    public void clearMessages(Conversation.ConversationType type, String targetId, final ResultCallback<Boolean> callback) {
        Store store = mConversations.get(key(type, targetId));
        if (store != null) {
            store.messages.clear();
            store.unread = 0;
            notifyObservers();
        }
        runOnMain(() -> {
            if (callback != null) callback.onSuccess(true);
        });
    }

    /** The stored messages of one conversation, oldest first. */
    public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId) {
        Store store = mConversations.get(key(type, targetId));
        return store == null ? new ArrayList<Message>() : new ArrayList<>(store.messages);
    }

    /** Every stored conversation, the one with the latest message first. */
    public List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>();
        for (Store store : mConversations.values()) {
            Message last = store.messages.isEmpty() ? null : store.messages.get(store.messages.size() - 1);
            MessageContent content = last == null ? null : last.getContent();
            list.add(new Conversation(store.type, store.targetId, store.unread, content,
                    last == null ? 0 : last.getSentTime()));
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        return list;
    }

    /**
     * A conversation open on screen counts nothing as unread; opening it reads it. Calls nest:
     * each true needs a matching false.
     */
    public void setConversationShown(Conversation.ConversationType type, String targetId, boolean shown) {
        String key = key(type, targetId);
        Integer count = mShown.get(key);
        int n = (count == null ? 0 : count) + (shown ? 1 : -1);
        if (n > 0) {
            mShown.put(key, n);
        } else {
            mShown.remove(key);
        }
        if (shown) clearMessagesUnreadStatus(type, targetId);
    }

    /** Runs the observer on the main thread after every change of the stored conversations. */
    public void addObserver(Runnable observer) {
        if (!mObservers.contains(observer)) mObservers.add(observer);
    }

    public void removeObserver(Runnable observer) {
        mObservers.remove(observer);
    }

    private void notifyObservers() {
        for (Runnable observer : new ArrayList<>(mObservers)) {
            observer.run();
        }
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return (type == null ? "" : type.getName()) + "/" + targetId;
    }

    // ---------------------------------------------------------------- wire

    private static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class Response {
        int code;
        String body;
    }

    /** A GET when form is null, else a form-encoded POST; the body is read as UTF-8. */
    private static Response request(String path, String form) throws IOException {
        String base = System.getProperty("dorrorel.server", "http://www.matchapp.example");
        if (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (form != null) {
                byte[] bytes = form.getBytes(StandardCharsets.UTF_8);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }
            Response response = new Response();
            response.code = connection.getResponseCode();
            InputStream in = response.code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                in.close();
            }
            response.body = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            return response;
        } finally {
            connection.disconnect();
        }
    }

    /** name=value pairs, form-encoded; pairs whose value is null are left out. */
    private static String form(String... pairs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] == null) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(encode(pairs[i])).append('=').append(encode(pairs[i + 1]));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One message as the server's JSON carries it. */
    private static final class WireMessage {
        long id;
        String type;
        String targetId;
        String senderId;
        String content;
        String extra;
        String name;
        String portrait;
        long sentTime;
    }

    private static final class Session {
        final String token;
        volatile boolean running = true;
        volatile long lastId;
        Thread thread;

        Session(String token, long lastId) {
            this.token = token;
            this.lastId = lastId;
        }
    }

    private static final class Store {
        final Conversation.ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<>();
        int unread;

        Store(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    // ---------------------------------------------------------------- callback types

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** onSuccess(userId), onError(code) on an I/O failure, onTokenIncorrect() on 401. */
    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    /**
     * Only three codes exist here, far fewer than the SDK's ErrorCode.
     */
    public enum ErrorCode {
        UNKNOWN(-1),
        RC_NET_CHANNEL_INVALID(30001), // not connected
        RC_NET_UNAVAILABLE(30002); // I/O failure

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        /**
         * Only three states are reported here, and the SDK's enum has more.
         */
        enum ConnectionStatus {
            CONNECTED("Connect Success."),
            DISCONNECTED("Disconnected"),
            KICKED_OFFLINE_BY_OTHER_CLIENT("Login on the other device, and be kicked offline.");

            private final String message;

            ConnectionStatus(String message) {
                this.message = message;
            }

            public String getMessage() {
                return message;
            }
        }
    }

    public interface OnReceiveMessageListener {
        /** left: how many messages of the same fetch follow this one. */
        boolean onReceived(Message message, int left);
    }

    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(PushNotificationMessage message);
    }
}
