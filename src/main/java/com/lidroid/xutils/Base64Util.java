/*
 * Wraps Android Base64 with NO_WRAP for marker-tolerant decoding, encoding, a Base64 check and a
 * GBK double-byte character test. When the text cannot be decoded, the decoding paths return text
 * instead of throwing.
 */
package com.lidroid.xutils;

import android.text.TextUtils;
import android.util.Base64;

import com.lidroid.xutils.util.LogUtils;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Base64Util  {


    /**
     * 解析
     */
    public static String decode(String str) {
        String s = str;

        // Text containing any character in U+4E00 to U+9FA5 is returned untouched as plain text.
        String regex = "[\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        if(m.find()) return str;

        try {
            // Stripping "base64-" before "base64" keeps the dash from being left behind, so
            // "base64-aGk=" becomes "aGk=" and decodes to "hi".
            if (s.contains("base64-"))
                s = s.replace("base64-","");
            if (s.contains("base64"))
                s = s.replace("base64","");

            byte[] decode = Base64.decode(s.getBytes(), Base64.NO_WRAP);
            String string = new String(decode);
            // An empty decode result or a decoding exception returns the marker-stripped text, not
            // the original.
            if (TextUtils.isEmpty(string))
                return s;
            return string;
        } catch (Exception ex) {
            return s;
        }
    }

    /**
     * 解析
     */
    public static String decode(EmojiconEditText tv, String s ) {
        String string;

        try {
            // "%2B" is turned back into a literal plus before decoding, since the replacement
            // string escapes it.
            string = new String(Base64.decode(s.replaceAll("%2B", "\\+"), Base64.NO_WRAP));
            LogUtils.e("发布的文本解密后:"+string);
            return string;
        } catch (Exception ex) {
            return s;
        }
    }


    /**
     * 编码
     */
    public static String encode(String moqiStr) {
        // NO_WRAP keeps the output on a single line.
        String result = Base64.encodeToString(moqiStr.getBytes(), Base64.NO_WRAP);
        return result;
    }

    public static boolean isBase64(String msg) {
        boolean isBase64 = true;

        String s = new String(msg.substring(0, Math.min(6, msg.length())));
        // A leading "base64" or any "base64-" counts as Base64 without decoding; otherwise the
        // text must decode to non-empty bytes without an IllegalArgumentException.
        if ("base64".equals(s) || msg.contains("base64-"))
            return isBase64;

        try {
            byte[] decode = Base64.decode(msg.getBytes(), Base64.NO_WRAP);
            String string = new String(decode);
            if (TextUtils.isEmpty(string))
                isBase64 = false;
        } catch (IllegalArgumentException ex) {
            isBase64 = false;
        }
        return isBase64;
    }

    public static boolean containsGb2312(String str) {
        boolean containsGb2312 = false;
        char[] ch = str.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            // Each character is encoded on its own, so ASCII yields one byte and is skipped.
            byte[] b = (c + "").getBytes(Charset.forName("GBK"));
            if (b.length == 2) {
                int[] t = new int[2];
                t[0] = (b[0] & 0xff);
                t[1] = (b[1] & 0xff);
                // Returns true at the first character whose GBK bytes are exactly two,
                // with the lead byte 0x81 to 0xFE and the trail byte 0x40 to 0xFE.
                if (t[0] >= 0x81 && t[0] <= 0xFE && t[1] >= 0x40 && t[1] <= 0xFE) {
                    containsGb2312 = true;
                    return containsGb2312;
                }
            }
        }
        return containsGb2312;
    }
}
