/*
 * Exercises chatting under Robolectric against the backend and its IM server: private and group
 * chats opened from lists and profiles, the conversation tab with its unread counts, notifications
 * for messages that arrive outside a chat, and system messages whose taps open an update or a
 * report. Users are created with Server.register using the password pw plus the phone, which
 * tokenOf and every signIn here repeat, and messages from other users are injected with imSend
 * straight to the IM server. Views inside a chat are found by their text with withText, and
 * anything asynchronous is polled with Server.waitUntil.
 */
package com.dorrorel.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorel.im.conversation.ConversationActivity;
import com.dorrorel.im.conversation.MyReceiveMessageListener;
import com.dorrorel.im.conversation.SubConversationListActivtiy;
import com.dorrorel.im.global.App;
import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.server.Backend;
import com.dorrorel.im.server.BackendServer;
import com.dorrorel.im.testing.AppTest;
import com.dorrorel.im.testing.Server;
import com.dorrorel.im.tools.ImUtils;
import com.dorrorel.im.view.TitleBar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ChatTest extends AppTest {

    /**
     * The password is pw followed by the phone, the same rule that tokenOf and each signIn call in
     * this class follow.
     */
    private static void register(String phone, String name) {
        Server.register(phone, name, "pw" + phone, "知性特质的哲学家型", "男");
    }

    private static ListView listIn(Activity activity) {
        // ImUtils.findViewByClass searches the window's view tree from the decor view for a
        // ListView.
        return ImUtils.findViewByClass(activity.getWindow().getDecorView(), ListView.class);
    }

    private static TitleBar titleOf(Activity activity) {
        return ImUtils.findViewByClass(activity.getWindow().getDecorView(), TitleBar.class);
    }

    /** The first view under root that shows the text. */
    private static View withText(View root, String text) {
        // Searches depth-first in child order and matches the whole text exactly; EditText and
        // Button count too, since both are TextViews. Returns null when nothing matches, which the
        // waits below treat as not shown yet.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static View chatView(ConversationActivity activity) {
        // The chat lives in the fragment at R.id.conversation; its view is looked up again on
        // every call, so it includes whatever has been added since.
        return activity.getSupportFragmentManager().findFragmentById(R.id.conversation).getView();
    }

    private static ConversationActivity openChat(String type, String targetId, String title) {
        // The chat is opened the way the app's links open it, with an ACTION_VIEW intent on a URI
        // naming the conversation type, target id and title; the title goes in unencoded.
        return Robolectric.buildActivity(ConversationActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://com.dorrorel.im/conversation/" + type + "?targetId=" + targetId + "&title=" + title))).setup().get();
    }

    /** Posts a text through the IM server as the token's user, without attached user info. */
    private static void imSend(String token, String type, String targetId, String content) {
        try {
            // POSTs a key=value body to the server's /im/send; only the content is URL-encoded, so
            // the token and target id have to be plain. Any I/O failure is rethrown as an
            // AssertionError, so the test fails without declaring IOException.
            HttpURLConnection c = (HttpURLConnection) new URL(Server.url() + "/im/send").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("token=" + token + "&type=" + type + "&targetId=" + targetId
                    + "&content=" + URLEncoder.encode(content, "UTF-8")).getBytes("UTF-8"));
            // Reading the response code completes the request; anything other than 200 fails the
            // test.
            assertEquals(200, c.getResponseCode());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String tokenOf(String phone) {
        // Logs in through the server as the app would and keeps only the IM token of the user
        // returned.
        return new Gson().fromJson(Server.post("Type", "Login", "phone", phone, "password", "pw" + phone), IM_Users.class).getToken();
    }

    @Test
    public void privateChatFromTheFriendListAndAProfile() {
        register("13900120001", "阿甲");
        register("13900120002", "阿乙");
        Server.befriend("13900120001", "13900120002");
        signIn("13900120001", "pw13900120001", true);

        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        ListView list = friends.findViewById(R.id.school_friend_member);
        // Waits until the friend list's adapter holds two rows; the click below takes row 1.
        Server.waitUntil(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(friends).getNextStartedActivity();
        // The intent is resolved through the package manager, so the check holds whether it names
        // its class or is matched by action and data.
        assertEquals(ConversationActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        // The chat title carries the friend's name.
        assertEquals("与阿乙聊天中", titleOf(chat).getLeftTitleText().getText().toString());
        ((EditText) ImUtils.findViewByClass(chatView(chat), EditText.class)).setText("你好，阿乙");
        withText(chatView(chat), "发送").performClick();
        Server.waitUntil(() -> withText(chatView(chat), "你好，阿乙") != null);

        // The title bar's option view opens the friend's profile, with the friend passed as a
        // serialized IM_Users.
        titleOf(chat).getOptView().performClick();
        Intent more = shadowOf(chat).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("13900120002", ((IM_Users) more.getSerializableExtra("user")).getPhone());
        FriendInfoActivity profile = Robolectric.buildActivity(FriendInfoActivity.class, more).setup().get();
        // The profile's talk button opens a chat whose targetId is the friend's phone.
        profile.findViewById(R.id.btntalk).performClick();
        assertEquals("13900120002", shadowOf(profile).getNextStartedActivity().getData().getQueryParameter("targetId"));
        // below 100 experience (a match costs 30) the profile's chat stays locked
        register("13900120003", "阿丙");
        Server.post("Type", "GetPair", "MyUserId", "13900120001", "Province", "", "City", "", "Age", "90后");
        RongIMClient.getInstance().logout();
        signIn("13900120001", "pw13900120001", true);
        FriendInfoActivity locked = Robolectric.buildActivity(FriendInfoActivity.class, more).setup().get();
        while (shadowOf(locked).getNextStartedActivity() != null) ;
        locked.findViewById(R.id.btntalk).performClick();
        assertEquals("经验值满100才能解锁该功能", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(locked).getNextStartedActivity());

        RongIMClient.getInstance().logout();
        signIn("13900120002", "pw13900120002", true);
        // The first user's text waits for the second as one unread private message; opening the
        // chat brings that count to 0.
        Server.waitUntil(() -> RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, "13900120001") == 1);
        ConversationActivity reply = openChat("private", "13900120001", "阿甲");
        assertNotNull(withText(chatView(reply), "你好，阿乙"));
        assertEquals(0, RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, "13900120001"));

        // tapping the sender opens that user's profile
        withText(chatView(reply), "阿甲").performClick();
        Intent portrait = shadowOf(reply).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), portrait.getComponent().getClassName());
        assertEquals("13900120001", ((IM_Users) portrait.getSerializableExtra("user")).getPhone());
    }

    @Test
    public void groupChatFromMyGroups() throws Exception {
        register("13900120011", "群主");
        register("13900120012", "群友");
        // The group id is taken as text from the Id field of CreateGroup's JSON reply.
        String id = new Gson().fromJson(Server.post("Type", "CreateGroup", "MyUserId", "13900120011",
                "GroupName", "读书会", "Introduce", ""), JsonObject.class).get("Id").getAsString();
        Server.post("Type", "JoinGroup", "MyUserId", "13900120012", "GroupId", id);
        // The welcome text is sent before the member signs in, so the chat has to show a message
        // sent while the member was signed out.
        imSend(tokenOf("13900120011"), "group", id, "欢迎来读书会");
        signIn("13900120012", "pw13900120012", true);

        GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        ListView list = listIn(groups);
        Server.waitUntil(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        assertEquals("读书会", titleOf(chat).getLeftTitleText().getText().toString());
        Server.waitUntil(() -> withText(chatView(chat), "欢迎来读书会") != null);

        // the members come from GetGroupUsers
        Field field = RongIM.class.getDeclaredField("mGroupMembersProvider");
        field.setAccessible(true);
        List<String> members = new ArrayList<>();
        Server.waitUntil(() -> {
            // Cleared on every attempt so repeated polls do not pile up duplicates; polling stops
            // once the callback has delivered any member.
            members.clear();
            ((RongIM.IGroupMembersProvider) field.get(RongIM.getInstance())).getGroupMembers(id, result -> {
                for (UserInfo u : result) members.add(u.getUserId() + u.getName());
            });
            return !members.isEmpty();
        });
        assertTrue(members.contains("13900120011群主") && members.contains("13900120012群友"));

        titleOf(chat).getShareView().performClick();
        Intent options = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupHandleAct.class.getName(), options.getComponent().getClassName());
        // The group id travels as an int, so the server's text id is parsed for the comparison.
        assertEquals(Integer.parseInt(id), options.getIntExtra("group_id", 0));
        assertEquals("读书会", options.getStringExtra("group_name"));

        // the sub list of group conversations leaves the private one out
        imSend(tokenOf("13900120011"), "private", "13900120012", "私聊一句");
        // Two conversations now exist, one group and one private, so a single row in the filtered
        // list shows the type filter at work.
        Server.waitUntil(() -> RongIMClient.getInstance().getConversationList().size() == 2);
        SubConversationListActivtiy sub = Robolectric.buildActivity(SubConversationListActivtiy.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://com.dorrorel.im/subconversationlist?type=group"))).setup().get();
        ListView rows = listIn(sub);
        Server.waitUntil(() -> rows.getAdapter().getCount() == 1 && withText(rows, "读书会") != null);
    }

    @Test
    public void theFirstTabListsConversationsWithLastMessageAndUnreadCount() {
        register("13900120021", "小张");
        register("13900120022", "小李");
        // One token serves both sends, so both messages come from the same sender.
        String token = tokenOf("13900120021");
        imSend(token, "private", "13900120022", "在吗");
        imSend(token, "private", "13900120022", "晚上一起吃饭");
        signIn("13900120022", "pw13900120022", true);

        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        Activity tab = main.getLocalActivityManager().getActivity(MainActivity.TAB_ONE);
        ListView list = listIn(tab);
        // A single row for the sender, showing the later of the two messages and the unread count
        // 2.
        Server.waitUntil(() -> list.getAdapter().getCount() == 1 && withText(list, "小张") != null);
        assertNotNull(withText(list, "晚上一起吃饭"));
        assertNotNull(withText(list, "2"));

        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(tab).getNextStartedActivity();
        assertEquals("13900120021", open.getData().getQueryParameter("targetId"));
        assertEquals("小张", open.getData().getQueryParameter("title"));
        // Opening the chat marks its messages read, and the tab's row loses its 2.
        Robolectric.buildActivity(ConversationActivity.class, open).setup();
        Server.waitUntil(() -> withText(list, "2") == null);

        // the main screen's 30 s poll of the moment notices ends with it
        Handler poll = ReflectionHelpers.getField(main, "handler");
        Runnable next = ReflectionHelpers.getField(main, "runnable");
        // Waits until the main screen has a poll queued, then takes the screen through pause, stop
        // and destroy; the queued runnable has to be gone afterwards.
        Server.waitUntil(() -> poll.hasCallbacks(next));
        screen.pause().stop().destroy();
        assertFalse(poll.hasCallbacks(next));
    }

    @Test
    public void aTextReceivedOutsideTheChatPostsTheNotificationAsTheSettingsSay() {
        register("13900120031", "老王");
        register("13900120032", "老赵");
        signIn("13900120032", "pw13900120032", true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.voice).performClick(); // "关闭声音" unticked: sound on; "关闭震动" stays ticked

        String token = tokenOf("13900120031");
        imSend(token, "private", "13900120032", "周末去爬山吗");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The receive listener posts under notification id 1000; the wait covers the message's
        // trip through the IM server.
        Server.waitUntil(() -> shadowOf(manager).getNotification(1000) != null);
        Notification notification = shadowOf(manager).getNotification(1000);
        assertEquals("默契", shadowOf(notification).getContentTitle());
        assertEquals("周末去爬山吗", shadowOf(notification).getContentText());
        // Only DEFAULT_SOUND is set, which matches sound switched on and vibration still switched
        // off.
        assertEquals(Notification.DEFAULT_SOUND, notification.defaults);
        // Tapping the notification opens the main screen.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        imSend(token, "private", "13900120032", "早上八点出发");
        // A second message updates the same id 1000, now with the unread count in place of the
        // text.
        Server.waitUntil(() -> "你有2条未读消息".equals(shadowOf(shadowOf(manager).getNotification(1000)).getContentText()));

        // a message of another type, an image, has no text for the receive listener to show
        assertFalse(new MyReceiveMessageListener(settings).onReceived(Message.obtain("13900120031",
                Conversation.ConversationType.PRIVATE, new MessageContent("RC:ImgMsg") {}), 0));
    }

    /** Taps the message with that text in the chat once it has arrived; returns the next screen. */
    private static Intent tap(ConversationActivity chat, String text) {
        Server.waitUntil(() -> withText(chatView(chat), text) != null);
        while (shadowOf(chat).getNextStartedActivity() != null) ;
        withText(chatView(chat), text).performClick();
        Server.waitUntil(() -> shadowOf(chat).peekNextStartedActivity() != null);
        return shadowOf(chat).getNextStartedActivity();
    }

    @Test
    public void tappingTheSystemMessagesOpensWhatTheyTellOf() throws Exception {
        register("13900120042", "被申请人");
        IM_Users me = signIn("13900120042", "pw13900120042", true);
        // FriendsTest taps the friend request notice, the "已添加" one and both match notices.
        imSend(Backend.SYSTEM_TOKEN, "private", me.getPhone(), "默契有新的更新，点击查看");
        ConversationActivity system = openChat("private", "80000", "80000");
        Server.waitUntil(() -> withText(chatView(system), "默契有新的更新，点击查看") != null);
        // the running stand-in's class, outside Robolectric's class loader
        Field version = ClassLoader.getSystemClassLoader().loadClass(BackendServer.class.getName()).getField("version");
        // The server's version is raised for this tap only and set back in finally, so later tests
        // see 1.0.0 again even if no dialog appears.
        version.set(null, "1.0.1");
        try {
            withText(chatView(system), "默契有新的更新，点击查看").performClick();
            Server.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            version.set(null, "1.0.0");
        }
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppConstant.APK_UPDATE_MSG, shadowOf(offer).getMessage().toString());
        // Accepting the offer enqueues a download whose id the app stores under downloadcomplete
        // and refernece, spelled as stored; the request lookup below needs that id.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getLong gives -1 when no id was saved.
        long id = system.getSharedPreferences("downloadcomplete", 0).getLong("refernece", -1);
        DownloadManager dm = (DownloadManager) system.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse(AppConstant.APK_UPDATE_URL), shadowOf(shadowOf(dm).getRequest(id)).getUri());
        assertEquals("Match101.apk", App.getInstance().getNewApkName());
        // The completion broadcast carries the saved id, and the app answers it with a success
        // toast.
        system.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Server.waitUntil(() -> "新版本默契下载成功".equals(ShadowToast.getTextOfLatestToast()));

        // an assessment made through my shared link is told, and the notice opens its report
        MyAct my = Robolectric.buildActivity(MyAct.class).setup().get();
        my.findViewById(R.id.mLayTest2).performClick();
        // The button starts a chooser whose EXTRA_INTENT holds the actual share intent.
        Intent share = shadowOf(my).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(" 真心求鉴定！", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The link is the text from its last http onward, and it ends with this user's user field
        // as the t parameter.
        String link = share.getStringExtra(Intent.EXTRA_TEXT).substring(share.getStringExtra(Intent.EXTRA_TEXT).lastIndexOf("http"));
        assertTrue(link.endsWith("dati_hr_4_m.asp?t=" + me.getUser()));
        // The test is submitted to the host of the shared link, as someone following it would do,
        // and names the friend's phone.
        Server.submitTest(AppConstant.host(link), "000000000000", "p", "13900120041");
        // The system notice names the friend's phone, and tapping it opens a web view titled
        // 我的MBTI报告.
        Intent type = tap(system, "你的朋友为你做了性格鉴定(13900120041)");
        assertEquals("我的MBTI报告", type.getStringExtra("title"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, type).setup().get();
        String report = shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl();
        // The loaded report URL starts with the server URL, so the rest is fetched as a path and
        // checked for the friend's assessment line.
        assertTrue(Server.get(report.substring(Server.url().length())).contains("13900120041对被申请人的性格鉴定：ISTP（求新求变的冒险家型）"));

        withText(chatView(system), "80000").performClick(); // the system user has no profile
        assertNull(shadowOf(system).getNextStartedActivity());
    }
}
