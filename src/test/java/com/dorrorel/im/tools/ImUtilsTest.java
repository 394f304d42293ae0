package com.dorrorel.im.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.dorrorel.im.model.IM_Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * ImUtils' reading of the server's status replies, which every screen's reply handling rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImUtilsTest {

    @Test
    public void statusRepliesGiveStatusAndMessage() {
        String ok = "{\"Stutes\":\"Success\",\"Msg\":\"Request Success! \",\"MBTI\":\"INTJ\",\"Id\":\"\"}";
        assertEquals("Success", ImUtils.getStutes(ok));
        assertEquals("Request Success! ", ImUtils.getIM_Result(ok).getMsg());
        assertEquals("INTJ", ImUtils.getIM_Result(ok).getMBTI());

        String failed = "{\"Stutes\":\"Error\",\"Msg\":\"Repeat request!\"}";
        assertEquals("Error", ImUtils.getStutes(failed));
        assertEquals("Repeat request!", ImUtils.getIM_Result(failed).getMsg());

        // Malformed or other replies: no status and an empty message, never null.
        for (String bad : new String[]{null, "", "0", "]", "{}", "<html>500</html>", "{\"Stutes\":"}) {
            assertEquals(bad, "", ImUtils.getStutes(bad));
            IM_Result ir = ImUtils.getIM_Result(bad);
            assertNotNull(bad, ir);
            assertEquals(bad, "", ir.getMsg());
        }
    }
}
