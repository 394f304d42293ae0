/*
 * Drives the friends tab and the screens reached from it through Robolectric, against the Server
 * helper. Each test registers users with Server calls, signs in with AppTest's signIn, then builds
 * MainActivity and switches to tab two. It then asserts on list rows, toasts and started intents.
 * Every helper that reads an asynchronous result (a row count, a visible view, a toast, a started
 * intent) polls with Server.waitUntil, because that result is not ready when the triggering call
 * returns. started consumes the application's queue of started intents, and open builds the
 * activity from the intent it finds. Contacts feeds a fixed contacts table to the invite dialog.
 */
package com.dorrorel.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorrorel.im.conversation.ConversationActivity;
import com.dorrorel.im.friend.FriendMyAct;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.testing.AppTest;
import com.dorrorel.im.testing.Server;
import com.dorrorel.im.tools.SideBar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;


/** Tab 2: the friend list, profiles, friend requests, deleting, matching, sharing and inviting. */
public class FriendsTest extends AppTest {
    /**
     * Twelve-character answer strings posted as GetAnswer's Answer. The assertions pin the
     * pairings: ENFJ with ENFJ_916 scores "91.6 分", ENFJ with INFJ scores "87.5 分", and ENFJ with
     * ISTP gives the opposite-personalities message and "0.0 分".
     */
    private static final String ENFJ = "111111111111", ENFJ_916 = "011111111111", INFJ = "011010111111",
            ISTP = "000000000000";


    // ------------------------------------------------------------------ helpers

    /** Registers a user (password "pw"); answers, when given, are the type test's (GetAnswer). */
    private static String user(String phone, String name, String sex, String answers) {
        // Every user gets the same MBTI text and the password "pw", which every signIn call below
        // passes.
        Server.register(phone, name, "pw", "知性特质的哲学家型", sex);
        // A null answer string leaves the user without a type test, which the profile test expects
        // to hide the whole match-index block.
        if (answers != null) Server.post("Type", "GetAnswer", "phone", phone, "Answer", answers, "Sex", sex);
        return phone;
    }

    private static FriendsActivity friendsTab() {
        // setup() runs create, start and resume. Checking the second radio button is what makes
        // the tab host start the friends activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.home_tab_two)).setChecked(true);
        // The friends activity is fetched from the tab host's LocalActivityManager by its tab id,
        // not built on its own.
        return (FriendsActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_TWO);
    }

    /**
     * The header carries the match, share and invite entries and tv_mbits, the notice shown while
     * the list is empty.
     */
    private static View header(FriendsActivity friends) {
        ListView list = (ListView) friends.findViewById(R.id.school_friend_member);
        // HeaderViewListAdapter returns a header view as it was added, so clicks on its children
        // reach the live header rather than a copy.
        return ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
    }

    /** The rows the friend list shows, as "letter:name". */
    private static List<String> shown(FriendsActivity friends) {
        ListView list = (ListView) friends.findViewById(R.id.school_friend_member);
        List<String> rows = new ArrayList<>();
        // Starting after the header rows makes every item read here a friend entry. A header row's
        // item would not cast to IM_Users.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            IM_Users u = (IM_Users) list.getItemAtPosition(i);
            rows.add(u.getSortLetters() + ":" + u.getUsername());
        }
        return rows;
    }

    /** Waits for the app to start a screen: a class name, "rong" (a chat) or the chooser's action. */
    private static Intent started(final String what) {
        // A one-element array lets the lambda store its result, since a lambda may only capture
        // effectively final locals.
        final Intent[] found = new Intent[1];
        Server.waitUntil(() -> {
            Intent i;
            // Each getNextStartedActivity call removes an intent from the queue. Intents that do
            // not match are dropped and a later started() cannot see them, while intents after the
            // match stay queued.
            while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if ((i.getComponent() != null && what.equals(i.getComponent().getClassName())) || what.equals(i.getAction())
                        || (i.getData() != null && what.equals(i.getData().getScheme()))) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Intent started(Class<?> screen) {
        return started(screen.getName());
    }

    /** Waits for the app to start the screen and runs it. */
    private static <T extends Activity> T open(Class<T> screen) {
        // The activity is built from the exact intent the app sent, so extras such as "user"
        // arrive as the app set them.
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    private static ConversationActivity chat(String targetId) {
        // targetId and title are both the phone number. The chat screen takes its peer from this
        // URI, not from extras.
        Uri uri = Uri.parse("rong://com.dorrorel.im/conversation/private?targetId=" + targetId + "&title=" + targetId);
        return Robolectric.buildActivity(ConversationActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
    }

    /** Opens the chat with the system user 80000 and taps the message that contains the text once it has arrived. */
    private static void tapSystemMessage(String text) {
        View root = chat("80000").getSupportFragmentManager().findFragmentById(R.id.conversation).getView();
        // Walks fixed child positions down to the message ListView: first child of the fragment
        // root, then its first child. This depends on the conversation layout.
        final ListView messages = (ListView) ((ViewGroup) ((ViewGroup) root).getChildAt(0)).getChildAt(0);
        final View[] bubble = new View[1];
        Server.waitUntil(() -> {
            for (int i = 0; i < messages.getAdapter().getCount() && bubble[0] == null; i++) {
                // Rows are built fresh with a null convertView. Child 1 of a row is taken as the
                // bubble, and only a TextView whose text contains the wanted text counts.
                View b = ((ViewGroup) messages.getAdapter().getView(i, null, messages)).getChildAt(1);
                if (b instanceof TextView && ((TextView) b).getText().toString().contains(text)) bubble[0] = b;
            }
            return bubble[0] != null;
        });
        // Clicking the bubble fires the app's own message handler, which starts the screen that
        // the caller then finds with started or open.
        bubble[0].performClick();
    }

    /** FriendInfoActivity opened as its callers open it: extra "user" (and "opt"). */
    private static FriendInfoActivity profile(String phone, String opt) {
        IM_Users u = new IM_Users();
        u.setPhone(phone);
        // Only the phone is set on the Serializable extra. The profile screen loads everything
        // else from the server by that phone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendInfoActivity.class).putExtra("user", u);
        // With opt "request", the tests expect the request layout (lay_request) with its accept
        // and decline buttons.
        return Robolectric.buildActivity(FriendInfoActivity.class, opt == null ? intent : intent.putExtra("opt", opt)).setup().get();
    }

    /** Pulls the list down from its top far enough to refresh, as a finger does. */
    static void pullDown(View view) {
        // One DOWN at y 100 and MOVE steps to 700 make a 600-pixel drag. The final UP releases it
        // so the pull-to-refresh list starts refreshing.
        for (int y = 100; y <= 700; y += 100) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    private static void waitShown(final View view) {
        // Polls rather than asserting once, because the views are made visible only after a server
        // reply.
        Server.waitUntil(() -> view.getVisibility() == View.VISIBLE);
    }

    private static void waitToast(final String text) {
        // Only the latest toast is compared, so a matching toast followed by any other toast never
        // satisfies the wait.
        Server.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ------------------------------------------------------------------ the list

    @Test
    public void friendListIsSortedByLetterWithoutTheSystemUserAndTheSideBarJumps() {
        String me = user("13900101000", "我", "男", null);
        // The names mix a Latin name, digits and Chinese names so that both the "#" group and the
        // letter groups appear.
        String[] names = {"张三", "Amy", "123", "吕布", "李四"};
        // Phones are the ten-digit prefix plus i+1, so the five friends get numbers ending 01001
        // to 01005.
        for (int i = 0; i < names.length; i++) Server.befriend(me, user("1390010100" + (i + 1), names[i], "女", null));
        signIn(me, "pw", true);
        final FriendsActivity friends = friendsTab();
        Server.waitUntil(() -> shown(friends).size() == 5);
        // Digits sort under "#", ahead of the letters. 吕布 and 李四 share L and stay in the order
        // they were befriended.
        assertEquals("[#:123, A:Amy, L:吕布, L:李四, Z:张三]", shown(friends).toString());
        // tv_mbits in the header is the no-friends notice, hidden once any friend row exists.
        assertEquals(View.GONE, header(friends).findViewById(R.id.tv_mbits).getVisibility());

        SideBar bar = (SideBar) friends.findViewById(R.id.school_friend_sidrbar);
        // Each bar entry is height/LETTERS.length tall, so this y falls in the middle of the
        // second-to-last entry. For example, a 540-pixel bar with 27 entries gives 540*25.5/27 =
        // 510, inside the row from 500 to 520.
        float y = bar.getHeight() * (SideBar.LETTERS.length - 1.5f) / SideBar.LETTERS.length; // "Z"
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        ListView list = (ListView) friends.findViewById(R.id.school_friend_member);
        // A touch on the bar selects the first row of that letter. The selected position and
        // getItemAtPosition both count the header.
        assertEquals("张三", ((IM_Users) list.getItemAtPosition(list.getSelectedItemPosition())).getUsername());
    }

    @Test
    public void searchFiltersTheWholeListAndVipsGetAStar() {
        String me = user("13900102000", "我", "男", null);
        String[] names = {"李四", "吕布", "张三"};
        for (int i = 0; i < names.length; i++) Server.befriend(me, user("1390010200" + (i + 1), names[i], "女", null));
        signIn(me, "pw", true);
        final FriendsActivity friends = friendsTab();
        Server.waitUntil(() -> shown(friends).size() == 3);
        EditText search = (EditText) friends.findViewById(R.id.school_friend_member_search_input);
        // "l" matches both names read under L. "lv" then narrows to one name.
        search.setText("l");
        assertEquals("[L:李四, L:吕布]", shown(friends).toString());
        search.setText("lv");
        assertEquals("[L:吕布]", shown(friends).toString());
        // Going back to "l" must bring 李四 back, so each filter runs over the whole list, not over
        // the last result.
        search.setText("l");
        assertEquals("[L:李四, L:吕布]", shown(friends).toString());
        search.setText("张");
        assertEquals("[Z:张三]", shown(friends).toString());
        search.setText("");
        assertEquals(3, shown(friends).size());

        // The server stand-in has no VIP users: a reply with them, as GetFriends gives it. Rows of one
        // letter keep the reply's order.
        List<IM_Users> reply = new Gson().fromJson("[{phone:'80000',username:'默契'},{phone:'1',username:'_bob'},"
                + "{phone:'2',username:'赵六',VIP:'1'},{phone:'3',username:'9号'},{phone:'4',username:'钱七',VIP:'1'}]",
                new TypeToken<List<IM_Users>>() {
                }.getType());
        // getFriendCallBack is an inner class, so it needs the friends instance through
        // friends.new. Calling onSuccess directly puts a hand-built reply through the same
        // list-building path that a network reply takes.
        friends.new getFriendCallBack(null).onSuccess(reply);
        // The expected rows show three rules: the user with phone 80000 is dropped, VIP rows come
        // first under ☆, and names starting with "_" or a digit fall under "#".
        assertEquals("[☆:赵六, ☆:钱七, #:_bob, #:9号]", shown(friends).toString());
    }

    // ------------------------------------------------------------------ profiles

    @Test
    public void profileFromAChatShowsThatUserWithTheMatchIndexAndMoments() {
        String me = user("13900103000", "我", "女", ENFJ);
        String him = user("13900103001", "他", "男", ENFJ_916);
        String other = user("13900103002", "她", "女", INFJ);
        signIn(me, "pw", true);
        ConversationActivity chatWithHim = chat(him);
        chat(other); // a second chat opened on top, then closed: GlobalItem.friend is now the other user
        // The options button on the chat that was built first must still open that chat's user,
        // not the user it stores globally.
        chatWithHim.findViewById(R.id.btn_opt).performClick();
        FriendInfoActivity info = open(FriendInfoActivity.class);
        // The add button appears once the profile has loaded and the app has found the user is not
        // a friend.
        waitShown(info.findViewById(R.id.btnAdd));
        // Every user registers with the same MBTI text, so the type shown in brackets here comes
        // from his test answers.
        assertEquals("男 (理性特质的教育家型)", text(info, R.id.tv_Sex));
        assertEquals("他的树洞", text(info, R.id.mFriendCircle));
        // Me and him are of different sexes, so the label has no sex suffix. Compare the suffixed
        // labels in the same-sex cases below.
        assertEquals("他和我的性格匹配指数", text(info, R.id.tv_mbits));
        assertEquals("91.6 分", text(info, R.id.zhishus));
        assertEquals("打败了81.1 %和他匹配的人", text(info, R.id.bfb));

        info.findViewById(R.id.btn_open_friend).performClick();
        // btn_open_friend passes the profile's user on as the "user" extra of FriendMyAct.
        assertEquals(him, ((IM_Users) started(FriendMyAct.class).getSerializableExtra("user")).getPhone());
    }

    @Test
    public void matchIndexFollowsBothTypesAndIsMyFriendPicksAddOrDelete() {
        String me = user("13900104000", "我", "女", ENFJ);
        String friend = user("13900104001", "友", "女", INFJ);
        String opposite = user("13900104002", "反", "男", ISTP);
        String untested = user("13900104003", "无", "男", null);
        Server.befriend(me, friend);
        signIn(me, "pw", true);

        FriendInfoActivity info = profile(friend, null);
        // The delete button appears only for an existing friend. The add button stays hidden, as
        // asserted below.
        waitShown(info.findViewById(R.id.btnDelete));
        assertEquals("87.5 分", text(info, R.id.zhishus));
        // Two women give the "(女女)" suffix on the label.
        assertEquals("她和我的性格匹配指数(女女)", text(info, R.id.tv_mbits));
        assertEquals(View.GONE, info.findViewById(R.id.btnAdd).getVisibility());

        info = profile(opposite, null);
        waitShown(info.findViewById(R.id.btnAdd));
        // For opposite answers the label becomes a message instead of the index title, and the
        // score is 0.0.
        assertEquals("你们是截然相反的两种性格", text(info, R.id.tv_mbits));
        assertEquals("0.0 分", text(info, R.id.zhishus));

        info = profile(untested, null);
        waitShown(info.findViewById(R.id.btnAdd));
        // A user with no test answers hides the index block entirely.
        assertEquals(View.GONE, info.findViewById(R.id.lay_zhishu).getVisibility());

        // On the user's own profile the add/delete row (ll_addsfirend) is hidden.
        assertEquals(View.GONE, profile(me, null).findViewById(R.id.ll_addsfirend).getVisibility());
    }

    @Test
    public void theAvatarOpensTheChoiceOnMyProfileAndThePortraitOnOthersAndASexlessProfileLoads() {
        String me = user("13900109100", "我", "女", ENFJ);
        String him = user("13900109101", "他", "男", ENFJ_916);
        // Gives him an icon before his profile is opened.
        Server.post("Type", "UploadIcon", "MyUserId", him, "Icon", "AAAA");
        signIn(me, "pw", true);
        // Tapping the avatar on your own profile starts HeadUpActivity. On another user's profile
        // it starts ImageShowActivity instead.
        profile(me, null).findViewById(R.id.iv_user).performClick();
        started(HeadUpActivity.class);
        FriendInfoActivity info = profile(him, null);
        waitShown(info.findViewById(R.id.btnAdd));
        info.findViewById(R.id.iv_user).performClick();
        started(ImageShowActivity.class);

        // A profile without a sex, as the server may give it: no index, the friend state still loads.
        JsonObject sexless = JsonParser.parseString(Server.post("Type", "GetUser", "UserId", him)).getAsJsonObject();
        sexless.remove("Sex");
        // Hiding the add button first means the wait below passes only when this callback shows it
        // again. Without this step the wait would pass at once.
        info.findViewById(R.id.btnAdd).setVisibility(View.GONE);
        // userInfoCaaBack is an inner class, so it needs the info instance. The reply goes to
        // onSuccess directly.
        info.new userInfoCaaBack(null).onSuccess(new Gson().fromJson(sexless, IM_Users.class));
        waitShown(info.findViewById(R.id.btnAdd));
        // Without a sex, the moments label falls back to "她".
        assertEquals("她的树洞", text(info, R.id.mFriendCircle));
    }

    // ------------------------------------------------------------------ requests

    @Test
    public void acceptedRequestFromTheSystemMessageShowsInBothLists() {
        String a = user("13900105000", "阿甲", "男", null);
        String b = user("13900105001", "贝贝", "女", null);
        signIn(a, "pw", true);
        FriendInfoActivity info = profile(b, null);
        waitShown(info.findViewById(R.id.btnAdd));
        info.findViewById(R.id.btnAdd).performClick();
        waitToast("请求成功!");
        // A successful request also closes the profile screen.
        assertTrue(info.isFinishing());

        signIn(b, "pw", true);
        final FriendsActivity friendsOfB = friendsTab();
        // Waits for the no-friends notice to show while B has no friends.
        waitShown(header(friendsOfB).findViewById(R.id.tv_mbits)); // 暂无好友
        tapSystemMessage("你收到一条好友邀请");
        // PullToRefreshListView wraps the real ListView, which getRefreshableView returns.
        final ListView rows = ((PullToRefreshListView) open(FriendRequestActivity.class)
                .findViewById(R.id.list_friend_request)).getRefreshableView();
        // One pending request gives a count of 2 here, and the request row is at position 1.
        Server.waitUntil(() -> rows.getCount() == 2);
        rows.performItemClick(null, 1, 0);
        info = open(FriendInfoActivity.class);
        // Opened from the request list, the profile shows the accept/decline layout.
        waitShown(info.findViewById(R.id.lay_request));
        info.findViewById(R.id.btnOk).performClick();
        waitToast("已同意!");
        // Accepting opens a chat with the requester through a rong URI.
        assertEquals(a, started("rong").getData().getQueryParameter("targetId"));
        // B's friends tab, built before the accept, must refresh by itself to show A.
        Server.waitUntil(() -> shown(friendsOfB).toString().equals("[A:阿甲]"));
        assertEquals(View.GONE, header(friendsOfB).findViewById(R.id.tv_mbits).getVisibility());

        signIn(a, "pw", true);
        final FriendsActivity friendsOfA = friendsTab();
        Server.waitUntil(() -> shown(friendsOfA).toString().equals("[B:贝贝]"));
        // A receives a system message about being added, and tapping it opens a chat with B.
        tapSystemMessage("已添加你为好友");
        assertEquals(b, started("rong").getData().getQueryParameter("targetId"));
    }

    @Test
    public void repeatedRequestAndDecliningAreAnswered() {
        String a = user("13900106000", "阿甲", "男", null);
        String b = user("13900106001", "贝贝", "女", null);
        signIn(a, "pw", true);
        FriendInfoActivity first = profile(b, null);
        waitShown(first.findViewById(R.id.btnAdd));
        first.findViewById(R.id.btnAdd).performClick();
        waitToast("请求成功!");
        FriendInfoActivity again = profile(b, null);
        waitShown(again.findViewById(R.id.btnAdd));
        again.findViewById(R.id.btnAdd).performClick();
        // A second request while the first is pending is answered with the repeat toast.
        waitToast("重复的请求!");

        signIn(b, "pw", true);
        FriendInfoActivity request = profile(a, "request");
        waitShown(request.findViewById(R.id.lay_request));
        assertEquals(2131624481, R.id.btnNo);
        request.findViewById(R.id.btnNo).performClick();
        waitToast("已拒绝!");
        assertTrue(request.isFinishing());
        // Nothing is started after declining, so no chat opens.
        assertNull(shadowOf(request).getNextStartedActivity()); // no chat with the declined user
        request = profile(a, "request");
        // After the decline a is still not a friend. Declining the same request again is answered
        // as a repeat.
        waitShown(request.findViewById(R.id.btnAdd)); // not a friend
        request.findViewById(R.id.btnNo).performClick();
        waitToast("重复的请求!");
    }

    @Test
    public void aFailedRefreshOfTheRequestsStopsAndSaysSo() {
        String me = user("13900109200", "我", "男", null);
        // The request is posted straight to the server, so the request screen has a row to load.
        Server.post("Type", "RequestFriend", "MyUserId", user("13900109201", "他", "男", null), "toUserId", me);
        signIn(me, "pw", false);
        // Built without extras, the request screen loads the signed-in user's requests itself.
        PullToRefreshListView pull = Robolectric.buildActivity(FriendRequestActivity.class).setup().get()
                .findViewById(R.id.list_friend_request);
        Server.waitUntil(() -> pull.getRefreshableView().getCount() == 2);
        // offline comes from AppTest. The pull runs while the server cannot be reached, so the
        // refresh fails.
        offline(() -> pullDown(pull));
        waitToast("加载失败");
        // After the failure the refresh header must close rather than stay open.
        assertFalse(pull.isHeaderShown());
    }

    @Test
    public void deletingAFriendFromTheChatProfileEmptiesTheList() {
        String a = user("13900107000", "阿甲", "男", null);
        Server.befriend(a, user("13900107001", "贝贝", "女", null));
        signIn(a, "pw", true);
        final FriendsActivity friends = friendsTab();
        Server.waitUntil(() -> shown(friends).size() == 1);
        ListView list = (ListView) friends.findViewById(R.id.school_friend_member);
        // Position 1 is the only friend, because position 0 is the header. Clicking it starts a
        // chat.
        list.performItemClick(null, 1, 0);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, started("rong")).setup().get();
        chat.findViewById(R.id.btn_opt).performClick();
        FriendInfoActivity info = open(FriendInfoActivity.class);
        waitShown(info.findViewById(R.id.btnDelete));
        info.findViewById(R.id.btnDelete).performClick();
        waitToast("删除成功!");
        Server.waitUntil(() -> shown(friends).isEmpty());
        // With the last friend deleted, the no-friends notice shows again.
        assertEquals(View.VISIBLE, header(friends).findViewById(R.id.tv_mbits).getVisibility());
    }

    // ------------------------------------------------------------------ matching

    private static String userIn(String phone, String name, String sex, String city) {
        // The full RegNew form sets province and city, which local matching compares. The age is
        // the same for every user.
        Server.post("Type", "RegNew", "phone", phone, "username", name, "password", "pw", "MBTI", "知性特质的哲学家型",
                "Sex", sex, "Age", "90后", "Province", "测试省", "City", city, "portrait", "", "email", "", "IMEI", "");
        return phone;
    }

    @Test
    public void matchingLocallyAndNationwideOpensAProfileAndBothNoticesOpenTheReportAndTheProfile() {
        // Both men share a city and both have answers, so they can match locally and get a score.
        String me = userIn("13900108000", "阿明", "男", "八号市");
        String him = userIn("13900108001", "小刚", "男", "八号市");
        Server.post("Type", "GetAnswer", "phone", me, "Answer", ENFJ, "Sex", "男");
        Server.post("Type", "GetAnswer", "phone", him, "Answer", ENFJ_916, "Sex", "男");
        // A story is set because the refusal test shows that matching without one is refused.
        Server.post("Type", "SetTalkAbout", "MyUserId", me, "Talk", "我的故事", "Position", "");
        signIn(me, "pw", true);
        FriendsActivity friends = friendsTab();
        header(friends).findViewById(R.id.lay_match_friend).performClick();
        open(MatchFriendAct.class).findViewById(R.id.mMatch).performClick();
        // The local match opens the profile of the only other user in the city.
        assertEquals(him, ((IM_Users) started(FriendInfoActivity.class).getSerializableExtra("user")).getPhone());

        header(friends).findViewById(R.id.lay_match).performClick();
        open(MatchOnlineFriendAct.class).findViewById(R.id.mMatch).performClick();
        // The nationwide match may pick any user but never the one signed in.
        assertNotEquals(me, ((IM_Users) started(FriendInfoActivity.class).getSerializableExtra("user")).getPhone());
        assertEquals("神的授意中....", ShadowToast.getTextOfLatestToast());

        // A match sends a system message with the score. Tapping it opens the matched user's
        // profile.
        tapSystemMessage("你和小刚的匹配得分");
        FriendInfoActivity matched = open(FriendInfoActivity.class);
        assertEquals(him, ((IM_Users) matched.getIntent().getSerializableExtra("user")).getPhone());
        // The name view is found by its tag "username" rather than by an id.
        TextView name = matched.getWindow().getDecorView().findViewWithTag("username");
        Server.waitUntil(() -> "小刚".equals(name.getText().toString()));

        signIn(him, "pw", true);
        // The matched user gets a report notice naming the matcher's phone.
        tapSystemMessage("匹配报告(" + me + ")");
        RegisteredFirendActivity screen = open(RegisteredFirendActivity.class);
        // The report screen receives the matcher's phone as the "phone" extra.
        assertEquals(me, screen.getIntent().getStringExtra("phone"));
        waitShown(screen.findViewById(R.id.lay_zhishu));
        assertEquals("91.6 分", text(screen, R.id.zhishus));
        assertEquals("阿明和我的性格匹配指数(男男)", text(screen, R.id.tv_mbits));
        assertEquals("打败了81.1 %和他匹配的人", text(screen, R.id.bfb));
        assertEquals("告诉他匹配结果", text(screen, R.id.share));
        screen.findViewById(R.id.share).performClick();
        // The share goes through a chooser that wraps the send intent in EXTRA_INTENT.
        Intent send = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("阿明：你和我的匹配指数是 91.6 分"));
    }

    @Test
    public void matchingIsRefusedWithoutStoryPartnerOrExperience() {
        String me = userIn("13900109000", "阿明", "男", "九号市");
        // The only other user lives in another city, so local matching finds nobody.
        userIn("13900109001", "远方", "女", "别的市");
        signIn(me, "pw", true);
        FriendsActivity friends = friendsTab();
        header(friends).findViewById(R.id.lay_match_friend).performClick();
        MatchFriendAct local = open(MatchFriendAct.class);
        local.findViewById(R.id.mMatch).performClick();
        // With no story set, the match is refused first.
        waitToast("匹配之前请先对树洞说出你的故事");
        Server.post("Type", "SetTalkAbout", "MyUserId", me, "Talk", "我的故事", "Position", "");
        local.findViewById(R.id.mMatch).performClick();
        waitToast("你的周围一片荒芜……");

        // Three nationwide pairings posted straight to the server spend the experience there. The
        // app's copy from sign-in is unchanged, so the app lets the match start and the attempt
        // ends with this toast.
        for (int i = 0; i < 3; i++) Server.post("Type", "GetPair", "MyUserId", me, "Province", "", "City", "", "Age", "");
        header(friends).findViewById(R.id.lay_match).performClick(); // the stored experience is still 100
        open(MatchOnlineFriendAct.class).findViewById(R.id.mMatch).performClick();
        waitToast("你的神正在开小差……");

        signIn(me, "pw", true); // experience 10 now
        header(friendsTab()).findViewById(R.id.lay_match).performClick();
        // Asserted without waiting, so the click itself shows this toast instead of opening the
        // match screen.
        assertEquals("经验值不够，匹配一次需要至少30点经验值", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ sharing and inviting

    /** The device's contacts: 小李 13900100901, 小王 13900100902. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The contact list query returns two rows, ids 1 and 2, with their display names.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                c.addRow(new Object[]{1, "小李"});
                c.addRow(new Object[]{2, "小王"});
                return c;
            }
            // Any other URI is treated as a phone lookup for one contact.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The text after the first '=' in selection is taken as the contact id and appended to
            // the number prefix. For example, a selection ending "=2" gives 13900100902. This
            // needs the id written into the selection, not passed in args.
            c.addRow(new Object[]{"1390010090" + selection.substring(selection.indexOf('=') + 1)});
            return c;
        }

        // not read by the app
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static AlertDialog inviteDialog(FriendsActivity friends) {
        // The lay_mbti entry in the header opens the contacts invite dialog.
        header(friends).findViewById(R.id.lay_mbti).performClick();
        // Idling the main looper lets the dialog finish showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs from earlier calls stay in the shown list, so only a dialog still showing is
            // returned.
            if (d instanceof AlertDialog && d.isShowing()) return (AlertDialog) d;
        }
        throw new AssertionError("no contacts dialog");
    }

    @Test
    public void sharingOpensTheChooserAndContactsAreInvitedBySms() {
        // signIn returns the user, whose getUser value must end the shared link.
        IM_Users me = signIn(user("13900100900", "阿明", "男", null), "pw", true);
        FriendsActivity friends = friendsTab();
        // The lay_love entry shares a quiz link through the chooser.
        header(friends).findViewById(R.id.lay_love).performClick();
        Intent send = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("测一测，咱俩有“默契”吗？", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("dati_hr_12_m.asp?sj=&t=" + me.getUser()));

        // The provider is registered under the contacts authority before the dialog opens, so the
        // app's contact queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        AlertDialog dialog = inviteDialog(friends);
        assertEquals(2, dialog.getListView().getCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming with no contact chosen sends nothing and shows this toast.
        waitToast("暂无好友");

        dialog = inviteDialog(friends);
        ListView contacts = dialog.getListView();
        // Clicking position 1 checks the second contact in the dialog's list.
        contacts.performItemClick(contacts.getAdapter().getView(1, null, contacts), 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the posted SMS send run before the last sent message is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The destination is the number that Contacts gives for contact id 2.
        assertEquals("13900100902", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().startsWith("敢不敢试一试"));
    }
}
