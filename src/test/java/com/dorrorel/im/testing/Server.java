package com.dorrorel.im.testing;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What tests need of the backend stand-in: calls as the app makes them, and waiting for replies. */
public final class Server {
    private Server() {
    }

    public static String url() {
        return System.getProperty("dorrorel.server");
    }

    /** Posts the form fields (name, value, name, value...) to the backend, as the app does. */
    public static String post(String... fields) {
        return postTo(url() + "/AppServer/AppServer.aspx", fields);
    }

    /**
     * Fetches a test page and submits its form as a browser does: the answers to q1..q12 ('1' = A,
     * '0' = B) and the other fields. Gives the page that answers.
     */
    public static String submitTest(String pageUrl, String answers, String... fields) {
        Matcher form;
        try {
            form = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"").matcher(read(new URL(pageUrl).openStream()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertTrue(form.find());
        List<String> all = new ArrayList<>(Arrays.asList(fields));
        for (int i = 0; i < answers.length(); i++) Collections.addAll(all, "q" + (i + 1), answers.substring(i, i + 1));
        return postTo(url() + form.group(1).replace("&amp;", "&"), all.toArray(new String[0]));
    }

    private static String postTo(String address, String... fields) {
        StringBuilder body = new StringBuilder();
        try {
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            return read(c.getInputStream());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static String get(String path) {
        try {
            return read(new URL(url() + path).openStream());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a user on the server with the type of the given label. */
    public static void register(String phone, String name, String password, String mbti, String sex) {
        post("Type", "RegNew", "phone", phone, "username", name, "password", password, "MBTI", mbti,
                "Sex", sex, "Age", "90后", "Province", "广东省", "City", "深圳市", "portrait", "", "email", "",
                "IMEI", "");
    }

    /** Makes the two users friends: a request and its acceptance. */
    public static void befriend(String a, String b) {
        post("Type", "RequestFriend", "MyUserId", a, "toUserId", b);
        post("Type", "ProcessRequestFriend", "MyUserId", b, "toUserId", a, "IsAccess", "1");
    }

    /** Runs the main looper until the condition holds, as replies from other threads arrive. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
