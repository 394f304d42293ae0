/*
 * Checks that ImUtils turns the server's JSON status replies into a status string and an
 * IM_Result, with malformed input included. It also checks that Base64Util tells Chinese text from
 * other text, and that ViewModelTool copies a TextView's text into the model field its tag names.
 * A plain Application replaces the app's own, so the app's startup code does not run in these
 * tests.
 */
package com.dorrorel.im.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrorel.im.model.IM_Result;
import com.dorrorel.im.model.IM_Users;
import com.lib.atom.control.service.ViewModelTool;
import com.lidroid.xutils.Base64Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * ImUtils' reading of the server's status replies, which every screen's reply handling rests on;
 * the checks of moment text (Base64Util) and the reading of a tagged form into its model.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImUtilsTest {

    @Test
    public void statusRepliesGiveStatusAndMessage() {
        String ok = "{\"Stutes\":\"Success\",\"Msg\":\"Request Success! \",\"MBTI\":\"INTJ\",\"Id\":\"\"}";
        assertEquals("Success", ImUtils.getStutes(ok));
        // The trailing space must survive, so the message is passed through untrimmed.
        assertEquals("Request Success! ", ImUtils.getIM_Result(ok).getMsg());
        // Extra fields such as MBTI are read into the same result object, not only Stutes and Msg.
        assertEquals("INTJ", ImUtils.getIM_Result(ok).getMBTI());

        String failed = "{\"Stutes\":\"Error\",\"Msg\":\"Repeat request!\"}";
        assertEquals("Error", ImUtils.getStutes(failed));
        assertEquals("Repeat request!", ImUtils.getIM_Result(failed).getMsg());

        // Malformed or other replies: no status and an empty message, never null.
        for (String bad : new String[]{null, "", "0", "]", "{}", "<html>500</html>", "{\"Stutes\":"}) {
            // bad doubles as the assertion message, so a failure names the input that broke; null,
            // empty, non-JSON and cut-off JSON must all give "" rather than throw.
            assertEquals(bad, "", ImUtils.getStutes(bad));
            IM_Result ir = ImUtils.getIM_Result(bad);
            assertNotNull(bad, ir);
            assertEquals(bad, "", ir.getMsg());
        }
    }

    @Test
    public void textChecksAnswerForShortPlainAndChineseText() {
        assertFalse(Base64Util.isBase64("好的"));
        // The "!" lies outside the Base64 alphabet, so plain ASCII text with punctuation must be
        // rejected too.
        assertFalse(Base64Util.isBase64("hello!"));
        assertTrue(Base64Util.containsGb2312("你好"));
        // ñ is not ASCII, yet the answer must be false, so containsGb2312 cannot simply test for
        // any non-ASCII character.
        assertFalse(Base64Util.containsGb2312("Señor"));
    }

    @Test
    public void aStyledLabelIsReadIntoTheModel() {
        LinearLayout form = new LinearLayout(RuntimeEnvironment.getApplication());
        TextView name = new TextView(form.getContext());
        name.setTag("username");
        // fromHtml gives a Spanned with a bold span; the model must receive the bare characters,
        // without markup.
        name.setText(Html.fromHtml("<b>张三</b>"));
        form.addView(name);
        IM_Users user = new IM_Users();
        // The tag "username" on the TextView is all that ties it to IM_Users' username.
        ViewModelTool.GetVauleToMode(form, user);
        assertEquals("张三", user.getUsername());
    }
}
