/*
 * Stand-in for com.lidroid.xutils.http.RequestParams of xUtils 2 (no registry serves xUtils 2).
 * Collects form fields (sent as an application/x-www-form-urlencoded POST body) and query-string
 * fields (appended to the URL), both encoded with the charset given, UTF-8 by default.
 * A field whose value is null is sent as its bare name.
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final String charset;
    private final List<String[]> bodyParams = new ArrayList<String[]>();
    private final List<String[]> queryParams = new ArrayList<String[]>();

    public RequestParams() {
        this("UTF-8");
    }

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    String getCharset() {
        return charset;
    }

    /** The body fields, form-encoded: a=1&b=2. */
    String encodeBody() throws UnsupportedEncodingException {
        return encode(bodyParams);
    }

    /** The query-string fields, encoded; "" when there are none. */
    String encodeQuery() throws UnsupportedEncodingException {
        return encode(queryParams);
    }

    private String encode(List<String[]> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String[] p : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p[0], charset));
            if (p[1] != null) {
                sb.append('=').append(URLEncoder.encode(p[1], charset));
            }
        }
        return sb.toString();
    }
}
