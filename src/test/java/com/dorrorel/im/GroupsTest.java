/*
 * Drives the group screens end to end under Robolectric against the test server. Each test
 * registers users and seeds groups through Server.post, then logs in through LoginActivity. It
 * builds each screen from the intent the previous one started, clicks its views, and checks
 * adapters, toasts, dialogs and the server's own group lists. The helpers pop started intents from
 * the activity or application queue, so each intent is read once. They read the newest dialog and
 * toast, so a check concerns the last one shown. Checks that depend on a server reply poll with
 * waitUntil; checks made straight after a click or text change expect local work only.
 */
package com.dorrorel.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorrorel.im.conversation.ConversationActivity;
import com.dorrorel.im.global.BroadcastValue;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.model.IM_Group;
import com.dorrorel.im.model.IM_Users;
import com.dorrorel.im.testing.AppTest;
import com.dorrorel.im.testing.Server;
import com.dorrorel.im.tools.SideBar;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

public class GroupsTest extends AppTest {


    /**
     * The nickname is 用户 plus the last four digits, so 13900110052 becomes 用户0052, which the
     * invite test looks up in the friend list. Every user shares the password that login() types.
     */
    private static void register(String phone) {
        Server.register(phone, "用户" + phone.substring(7), "pw1111", "知性特质的哲学家型", "男");
    }

    /**
     * The reply must be a JSON object with a numeric Id, which is the group id later sent as
     * GroupId or group_id. A reply without it fails here.
     */
    private static int createGroup(String owner, String name) {
        String reply = Server.post("Type", "CreateGroup", "MyUserId", owner, "GroupName", name, "Introduce", "介绍");
        return new JsonParser().parse(reply).getAsJsonObject().get("Id").getAsInt();
    }

    /**
     * Returns the raw reply text. Tests only check whether a group name occurs in it, so a name
     * contained in another name would also match.
     */
    private static String myGroups(String phone) {
        return Server.post("Type", "GetMyGroup", "MyUserId", phone);
    }

    /** Logs in on LoginActivity as the user does; gives the intent it opens MainActivity with. */
    private static Intent login(String phone) {
        // The wait uses peek so the intent stays queued, then pops it. The login also fills the
        // app's global user, which is why several tests call this and drop the result.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.mPwd)).setText("pw1111");
        login.findViewById(R.id.mLogin).performClick();
        Server.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Pops the next intent started through the application, or returns null when none is queued,
     * so a second call never sees the same intent.
     */
    private static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The intent GroupHandleAct opens the members screen with. */
    private static Intent membersOf(int id, String name) {
        return new Intent(app(), OptionGropuAct.class).putExtra("group_id", id).putExtra("group_name", name);
    }

    /**
     * Scans every broadcast sent so far in the test, so any earlier ADDGROUP broadcast also
     * counts.
     */
    private static boolean groupsReloadSent() {
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if (BroadcastValue.ADDGROUP.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each adapter item must be an IM_Group. A group without a name gives a null entry rather than
     * failing.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((IM_Group) list.getAdapter().getItem(i)).getGroupName());
        }
        return names;
    }

    /**
     * The newest dialog shown, cast to the support AlertDialog that the group screens use.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Polls until the newest toast equals the text exactly. If an older toast already has the same
     * text, the wait passes at once.
     */
    private static void waitForToast(String text) {
        Server.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myGroupsShowAtoZInTheThirdTabWithSideBarAndSearchAndReloadOnAddGroup() {
        // The expected order, Apple部落, then 苹果派, then 香蕉船, follows the initials A, P and X.
        String me = "13900110001", other = "13900110002";
        register(me);
        register(other);
        int banana = createGroup(me, "香蕉船"), apple = createGroup(me, "Apple部落"), pie = createGroup(me, "苹果派");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login(me)).setup().get();
        ((RadioButton) main.findViewById(R.id.home_tab_three)).setChecked(true);
        // Checking the radio button opens the third tab, whose activity is then fetched from
        // MainActivity's LocalActivityManager.
        GroupsActivity groups = (GroupsActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_THREE);
        ListView list = groups.findViewById(R.id.school_friend_member);
        Server.waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Apple部落", "苹果派", "香蕉船"), names(list));

        SideBar bar = groups.findViewById(R.id.school_friend_sidrbar);
        // This touches the vertical centre of the X cell. With the bar split into LETTERS.length
        // equal cells, cell i spans height*i/length to height*(i+1)/length, so adding 0.5 lands
        // mid-cell.
        float y = bar.getHeight() * (Arrays.asList(SideBar.LETTERS).indexOf("X") + 0.5f) / SideBar.LETTERS.length;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        // Position 2 is 香蕉船, the only row under X.
        assertEquals(2, list.getSelectedItemPosition());

        EditText search = groups.findViewById(R.id.school_friend_member_search_input);
        // Only the pinyin of 苹果派 matches. The check runs without waiting, so this filtering is
        // local.
        search.setText("pingguo");
        assertEquals(Arrays.asList("苹果派"), names(list));
        search.setText("");
        assertEquals(3, list.getAdapter().getCount());

        // A group owned by another user and joined on the server shows only after ADDGROUP is
        // broadcast. 橘子汽水 sorts under J, between A and P.
        int orange = createGroup(other, "橘子汽水");
        Server.post("Type", "JoinGroup", "MyUserId", me, "GroupId", "" + orange);
        app().sendBroadcast(new Intent(BroadcastValue.ADDGROUP));
        Server.waitUntil(() -> names(list).equals(Arrays.asList("Apple部落", "橘子汽水", "苹果派", "香蕉船")));

        // Leaving every group empties the list.
        for (int id : new int[]{banana, apple, pie, orange}) {
            Server.post("Type", "QuitGroup", "MyUserId", me, "GroupId", "" + id);
        }
        app().sendBroadcast(new Intent(BroadcastValue.ADDGROUP));
        Server.waitUntil(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void aGroupFoundByNameIsJoinedFromTheSearchScreen() {
        // The search screen opens from the tab's share icon. Here login() runs only for the global
        // user it sets.
        String owner = "13900110011", me = "13900110012";
        register(owner);
        register(me);
        createGroup(owner, "鹦鹉岛");
        login(me);
        GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        groups.findViewById(R.id.iv_share).performClick();
        SearchGroupActivity search = Robolectric.buildActivity(SearchGroupActivity.class, nextStarted()).setup().get();
        ListView list = search.findViewById(R.id.school_friend_member);
        ((EditText) search.findViewById(R.id.school_friend_member_search_input)).setText("鹦鹉");
        // Waits for the server's search reply.
        Server.waitUntil(() -> names(list).equals(Arrays.asList("鹦鹉岛")));

        // Tapping a row asks for confirmation naming that group; nothing is joined before the
        // positive button is pressed.
        list.performItemClick(null, 0, 0);
        assertEquals("是否要加入传送门：鹦鹉岛?", dialogMessage());
        confirm();
        waitForToast("加入传送门成功！");
        // A successful join closes the search screen and broadcasts ADDGROUP so the groups tab
        // reloads.
        assertTrue(search.isFinishing());
        assertTrue(groupsReloadSent());
        assertTrue(myGroups(me).contains("鹦鹉岛"));
    }

    @Test
    public void theSearchJoinsTheGroupShownAndJoiningTellsAMemberOrAFullGroup() throws Exception {
        String owner = "13900110021", me = "13900110022";
        register(owner);
        register(me);
        createGroup(owner, "鸵鸟园");
        createGroup(owner, "爱鸵鸟");
        int full = createGroup(owner, "满员号");
        // The server takes 500 members at most: the owner and 499 more.
        StringBuilder members = new StringBuilder();
        // Eight threads register the users in parallel. The StringBuilder is appended only on the
        // test thread, never inside the tasks.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        for (int i = 0; i < 499; i++) {
            // Phones run from 13900111000 for i = 0 to 13900111498 for i = 498, eleven digits like
            // the others.
            String phone = String.format("1390011%04d", 1000 + i);
            pool.execute(() -> register(phone));
            members.append(phone).append(',');
        }
        pool.shutdown();
        // Fails the test if the registrations take more than five minutes. The group is filled
        // only after every registration has finished.
        assertTrue(pool.awaitTermination(5, TimeUnit.MINUTES));
        // UserIds is the comma-separated phone list, ending with a trailing comma.
        Server.post("Type", "PullIntoGroup", "GroupId", "" + full, "UserIds", members.toString());
        login(me);

        SearchGroupActivity search = Robolectric.buildActivity(SearchGroupActivity.class).setup().get();
        ListView list = search.findViewById(R.id.school_friend_member);
        EditText input = search.findViewById(R.id.school_friend_member_search_input);
        input.setText("鸵鸟");
        // 爱鸵鸟 sorts before 鸵鸟园, so the row at position 0 changes when a reply replaces the rows.
        Server.waitUntil(() -> names(list).equals(Arrays.asList("爱鸵鸟", "鸵鸟园")));
        // Pinyin finds no name on the server; the local match stays and a tap joins that very group.
        input.setText("tuo");
        assertEquals(Arrays.asList("鸵鸟园"), names(list));
        // Row 0 is now 鸵鸟园; the myGroups checks below prove it was joined and 爱鸵鸟 was not.
        list.performItemClick(null, 0, 0);
        assertEquals("是否要加入传送门：鸵鸟园?", dialogMessage());
        confirm();
        waitForToast("加入传送门成功！");
        assertTrue(myGroups(me).contains("鸵鸟园"));
        assertFalse(myGroups(me).contains("爱鸵鸟"));

        // A fresh search screen whose list first holds only 鸵鸟园, which this user has already
        // joined.
        search = Robolectric.buildActivity(SearchGroupActivity.class).setup().get();
        ListView again = search.findViewById(R.id.school_friend_member);
        input = search.findViewById(R.id.school_friend_member_search_input);
        input.setText("鸵鸟园");
        Server.waitUntil(() -> again.getAdapter().getCount() == 1);
        // Tapped before the wider reply arrives: the group named is the one joined.
        input.setText("鸵鸟");
        // At the tap, row 0 is still 鸵鸟园; once the reply lands, row 0 becomes 爱鸵鸟. The
        // already-added toast shows the dialog kept the tapped group, since joining 爱鸵鸟 would have
        // succeeded.
        again.performItemClick(null, 0, 0);
        Server.waitUntil(() -> names(again).equals(Arrays.asList("爱鸵鸟", "鸵鸟园")));
        confirm();
        waitForToast("已添加传送门！");
        // Joining a group the user is already in keeps the search screen open.
        assertFalse(search.isFinishing());

        input.setText("满员号");
        Server.waitUntil(() -> names(again).equals(Arrays.asList("满员号")));
        again.performItemClick(null, 0, 0);
        confirm();
        // The group holds 500 members, so the join is refused.
        waitForToast("人数已达到上限，无法加入！");
        assertFalse(myGroups(me).contains("满员号"));

        // A query of only whitespace empties the list at once, without waiting on the server.
        input.setText(" ");
        assertEquals(0, again.getAdapter().getCount());
    }

    @Test
    public void aGroupChatOpensFromTheListAndItsOptionsMuteClearAndQuit() {
        String me = "13900110031";
        register(me);
        int id = createGroup(me, "读书会");
        login(me);
        GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        ListView list = groups.findViewById(R.id.school_friend_member);
        Server.waitUntil(() -> list.getAdapter().getCount() == 1);
        // Tapping the group stores it in GlobalItem.group and starts the conversation for it.
        list.performItemClick(null, 0, 0);
        assertEquals(id, GlobalItem.group.getId());
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, nextStarted()).setup().get();
        assertEquals("读书会", ((TextView) conversation.findViewById(R.id.left_title)).getText().toString());
        // The share icon in the conversation opens GroupHandleAct, the group's options.
        conversation.findViewById(R.id.iv_share).performClick();
        Intent options = nextStarted();
        assertEquals(GroupHandleAct.class.getName(), options.getComponent().getClassName());

        GroupHandleAct handle = Robolectric.buildActivity(GroupHandleAct.class, options).setup().get();
        TextView status = handle.findViewById(R.id.mMsgStatus);
        // The label names the action a tap would take: 关闭 while reminders are on, 开启 once they are
        // muted.
        Server.waitUntil(() -> "关闭传送门消息提醒".equals(status.getText().toString()));
        handle.findViewById(R.id.mLayMsg).performClick();
        Server.waitUntil(() -> "开启传送门消息提醒".equals(status.getText().toString()));
        // A second options screen built from the same intent shows the muted state, so the setting
        // lives outside the first screen.
        TextView reopened = Robolectric.buildActivity(GroupHandleAct.class, options).setup().get().findViewById(R.id.mMsgStatus);
        Server.waitUntil(() -> "开启传送门消息提醒".equals(reopened.getText().toString()));
        handle.findViewById(R.id.mLayMsg).performClick();
        // Switches reminders back to the state the test began with.
        Server.waitUntil(() -> "关闭传送门消息提醒".equals(status.getText().toString()));

        // The message is sent with a null callback, so the wait below counts the stored messages
        // instead.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.GROUP, "" + id, TextMessage.obtain("大家好"), null);
        Server.waitUntil(() -> RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.GROUP, "" + id).size() == 1);
        handle.findViewById(R.id.mLayDeleteMsg).performClick();
        assertEquals("确定删除群消息记录？", dialogMessage());
        confirm();
        waitForToast("消息清除成功");
        // Clearing removes every stored message of the group conversation.
        assertTrue(RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.GROUP, "" + id).isEmpty());

        handle.findViewById(R.id.mGroupUser).performClick();
        Intent members = nextStarted();
        assertEquals(OptionGropuAct.class.getName(), members.getComponent().getClassName());
        assertEquals(id, members.getIntExtra("group_id", 0));

        // Quitting needs no confirmation: the toast follows the click and the screen finishes.
        handle.findViewById(R.id.mExitGroup).performClick();
        waitForToast("退出群组成功!");
        assertTrue(handle.isFinishing());
        assertFalse(myGroups(me).contains("读书会"));
        // The tab built at the start of the test is still alive and reloads to an empty list.
        Server.waitUntil(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void groupsWithoutANameSortUnderHashAndSearchesSkipThemAndTheTabStopsListeningWhenClosed() {
        String me = "13900110081";
        register(me);
        createGroup(me, "读书会");
        login(me);
        // This reply is fed straight to the callbacks. Group 3 has no GroupName, and two names
        // begin with a digit.
        String reply = "[{Id:1,GroupName:'读书会'},{Id:2,GroupName:'2号门'},{Id:3},{Id:4,GroupName:'1号门'}]";
        Type type = new TypeToken<List<IM_Group>>() {
        }.getType();
        ActivityController<GroupsActivity> tab = Robolectric.buildActivity(GroupsActivity.class).setup();
        ListView list = tab.get().findViewById(R.id.school_friend_member);
        // Waits for the server load to finish first, so it cannot later overwrite the injected
        // reply.
        Server.waitUntil(() -> list.getAdapter().getCount() == 1);
        // getGroupCallBack is an inner class bound to the tab. Its onSuccess replaces the list
        // with the four parsed groups, giving four rows, not five.
        tab.get().new getGroupCallBack(type).onSuccess(new Gson().fromJson(reply, type));
        // Rows without a leading letter, the two digit names and the nameless group, keep their
        // reply order (2号门, null, 1号门) ahead of 读书会.
        assertEquals(Arrays.asList("2号门", null, "1号门", "读书会"), names(list));
        EditText input = tab.get().findViewById(R.id.school_friend_member_search_input);
        // The filter skips the nameless group instead of failing on its null name.
        input.setText("号门");
        assertEquals(Arrays.asList("2号门", "1号门"), names(list));
        input.setText("");
        assertEquals(4, list.getAdapter().getCount());
        // Destroying the tab must unregister its ADDGROUP receiver.
        tab.destroy();
        assertTrue(shadowOf(app()).getReceiversForIntent(new Intent(BroadcastValue.ADDGROUP)).isEmpty());

        SearchGroupActivity search = Robolectric.buildActivity(SearchGroupActivity.class).setup().get();
        // The search screen's own callback takes the same reply, and its filter also copes with
        // the null name.
        search.new getGroupCallBack(type).onSuccess(new Gson().fromJson(reply, type));
        ((EditText) search.findViewById(R.id.school_friend_member_search_input)).setText("1号门");
        assertEquals(Arrays.asList("1号门"), names(search.findViewById(R.id.school_friend_member)));
    }

    @Test
    public void membersNeedAnExperienceOf100() {
        String me = "13900110041";
        register(me);
        register("13900110042");
        Server.post("Type", "GetPair", "MyUserId", me, "Province", "", "City", "", "Age", "");
        int id = createGroup(me, "观鸟社");
        login(me);
        // The options screen is opened straight from its two extras, without going through the
        // list or the conversation.
        Intent options = new Intent(app(), GroupHandleAct.class).putExtra("group_id", id).putExtra("group_name", "观鸟社");
        GroupHandleAct handle = Robolectric.buildActivity(GroupHandleAct.class, options).setup().get();
        handle.findViewById(R.id.mGroupUser).performClick();
        assertEquals("经验够100才能查看传送门成员", ShadowToast.getTextOfLatestToast());
        // No intent reaches the application queue, so the members screen never starts.
        assertNull(nextStarted());
    }

    @Test
    public void theOwnerPagesMembersOpensAProfileInvitesFriendsAndDismisses() {
        String owner = "13900110051", friend = "13900110052", unchecked = "13900110053";
        register(owner);
        int id = createGroup(owner, "登山队");
        StringBuilder members = new StringBuilder();
        // Registers 25 members in order, phones 13900110200 to 13900110224. With the owner, the
        // group has 26 members.
        for (int i = 0; i < 25; i++) {
            String phone = String.format("1390011%04d", 200 + i);
            register(phone);
            members.append(phone).append(',');
        }
        Server.post("Type", "PullIntoGroup", "GroupId", "" + id, "UserIds", members.toString());
        // Each of the two becomes the owner's friend: a request, then an acceptance with IsAccess
        // 1.
        for (String f : new String[]{friend, unchecked}) {
            register(f);
            Server.post("Type", "RequestFriend", "MyUserId", owner, "toUserId", f);
            Server.post("Type", "ProcessRequestFriend", "MyUserId", f, "toUserId", owner, "IsAccess", "1");
        }
        login(owner);

        OptionGropuAct options = Robolectric.buildActivity(OptionGropuAct.class, membersOf(id, "登山队")).setup().get();
        ListView list = options.findViewById(R.id.list_users);
        // The first page holds 20 of the 26 members.
        Server.waitUntil(() -> list.getAdapter().getCount() == 20);
        // The owner sees the member tools: the bar, plus its invite and dismiss buttons.
        assertEquals(View.VISIBLE, options.findViewById(R.id.mLayHandle).getVisibility());
        assertEquals(View.VISIBLE, options.findViewById(R.id.btnFriend).getVisibility());
        assertEquals(View.VISIBLE, options.findViewById(R.id.btnOver).getVisibility());
        // Stopped near the top: no page is asked for. Scrolled to the last row and stopped: the
        // next page follows, once.
        options.onScroll(list, 0, 10, 20);
        options.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Here first 10 plus 10 visible reaches the total of 20, so the idle state after it loads
        // the next page; the earlier 0 plus 10 did not.
        options.onScroll(list, 10, 10, 20);
        options.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        // That is the first 20 plus the remaining 6.
        assertEquals(26, list.getAdapter().getCount());

        // Members come by UserCode: the last row is the last one registered.
        list.performItemClick(null, 25, 25);
        Intent profile = nextStarted();
        assertEquals(FriendInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The tapped member reaches the profile as the serializable user extra and is also stored
        // in GlobalItem.friend.
        assertEquals("13900110224", ((IM_Users) profile.getSerializableExtra("user")).getPhone());
        assertEquals("13900110224", GlobalItem.friend.getPhone());

        options.findViewById(R.id.btnFriend).performClick();
        // The choice dialog appears only after the friend list has loaded.
        Server.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView choices = dialog().getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            labels.add(choices.getAdapter().getItem(i).toString());
        }
        // Rows are found by nickname, 用户0052 and 用户0053, not by position.
        int f = labels.indexOf("用户" + friend.substring(7)), u = labels.indexOf("用户" + unchecked.substring(7));
        choices.performItemClick(null, f, f);
        // Tapping the second row twice checks and then unchecks it, so only the friend is invited.
        choices.performItemClick(null, u, u);
        choices.performItemClick(null, u, u);
        confirm();
        waitForToast("成功邀请好友");
        assertTrue(myGroups(friend).contains("登山队"));
        assertFalse(myGroups(unchecked).contains("登山队"));

        // Dismissing asks for no confirmation: it finishes the screen and broadcasts ADDGROUP.
        options.findViewById(R.id.btnOver).performClick();
        waitForToast("传送门已解散");
        assertTrue(options.isFinishing());
        assertTrue(groupsReloadSent());
        assertFalse(myGroups(owner).contains("登山队"));
    }

    @Test
    public void aMemberHasNoOwnerToolsAndQuits() {
        String owner = "13900110061", me = "13900110062";
        register(owner);
        register(me);
        int id = createGroup(owner, "合唱团");
        Server.post("Type", "JoinGroup", "MyUserId", me, "GroupId", "" + id);
        login(me);
        OptionGropuAct options = Robolectric.buildActivity(OptionGropuAct.class, membersOf(id, "合唱团")).setup().get();
        ListView list = options.findViewById(R.id.list_users);
        // Two rows: the owner and the joined user.
        Server.waitUntil(() -> list.getAdapter().getCount() == 2);
        // A plain member gets no owner tools.
        assertEquals(View.GONE, options.findViewById(R.id.mLayHandle).getVisibility());

        // Quitting shows no dialog and uses its own toast text.
        options.findViewById(R.id.btnExit).performClick();
        waitForToast("Quit Group Success! ");
        assertTrue(options.isFinishing());
        assertFalse(myGroups(me).contains("合唱团"));
    }

    @Test
    public void createGroupChecksItsFieldsAndCreatesTheGroup() {
        String me = "13900110071";
        register(me);
        login(me);
        CreateGroup create = Robolectric.buildActivity(CreateGroup.class).setup().get();
        EditText name = create.findViewById(R.id.ed_keys), introduce = create.findViewById(R.id.ed_Introduce);
        // Each empty field is refused locally with a toast, the name first and then the
        // introduction.
        create.findViewById(R.id.btn_selectKeys).performClick();
        assertEquals("请输入要创建的传送门名称", ShadowToast.getTextOfLatestToast());
        name.setText("摄影组");
        create.findViewById(R.id.btn_selectKeys).performClick();
        assertEquals("请输入要创建的传送门介绍", ShadowToast.getTextOfLatestToast());
        introduce.setText("周末外拍");
        create.findViewById(R.id.btn_selectKeys).performClick();
        // Creation waits on the server, and the screen closes once it succeeds.
        Server.waitUntil(create::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("创建成功"));
        assertTrue(myGroups(me).contains("摄影组"));
    }
}
