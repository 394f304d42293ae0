package com.dorrorel.im.tools;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dorrorel.im.model.IM_Users;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The friend list's A-Z letters (FriendsActivity.fillData) from CharacterParser, sorted with
 * UserComparator, and the pinyin that the search box matches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FriendListSortTest {

    /** The reply of GetFriends, given letters and sorted as FriendsActivity.fillData does. */
    private static List<IM_Users> friendList(String json) {
        List<IM_Users> list = new Gson().fromJson(json, new TypeToken<List<IM_Users>>() {
        }.getType());
        CharacterParser parser = CharacterParser.getInstance();
        for (IM_Users u : list) {
            String sortString = parser.getSelling(u.getUsername()).substring(0, 1).toUpperCase();
            u.setSuoxie(CharacterParser.getFirstSpell(u.getUsername()));
            if ("1".equals(u.getVIP())) {
                u.setSortLetters("☆");
            } else if (sortString.matches("[A-Z]")) {
                u.setSortLetters(sortString);
            } else {
                u.setSortLetters("#");
            }
        }
        Collections.sort(list, new UserComparator());
        return list;
    }

    @Test
    public void friendsGetLettersAndSortVipFirstThenHashThenPinyin() {
        List<IM_Users> list = friendList("[{\"username\":\"张三\"},{\"username\":\"123\"},"
                + "{\"username\":\"王五\"},{\"username\":\"Amy\"},{\"username\":\"赵六\",\"VIP\":\"1\"},"
                + "{\"username\":\"李四\"},{\"username\":\"吕布\"},{\"username\":\"阿明\"},"
                + "{\"username\":\"_bob\"}]");
        List<String> letters = new ArrayList<String>();
        for (IM_Users u : list) {
            letters.add(u.getSortLetters());
        }
        assertEquals("[☆, #, #, A, A, L, L, W, Z]", letters.toString());
        assertEquals("赵六", list.get(0).getUsername());
        assertEquals("王五", list.get(7).getUsername());
        assertEquals("张三", list.get(8).getUsername());
    }

    @Test
    public void searchMatchesFullPinyinAndInitials() {
        CharacterParser parser = CharacterParser.getInstance();
        assertEquals("zhangsan", parser.getSelling("张三"));
        assertEquals("zs", CharacterParser.getFirstSpell("张三"));
        // ü is written v, so 吕 files under L and "lv" finds it
        assertEquals("lvbu", parser.getSelling("吕布"));
        // other characters are kept as they are
        assertEquals("Amyxiaomei", parser.getSelling("Amy小美"));
        assertEquals("Amyxm", CharacterParser.getFirstSpell("Amy小美"));
        assertEquals("123", parser.getSelling("123"));
    }
}
