/*
 * Sends HTTP requests to the backend through xUtils `HttpUtils` and hands each outcome to a
 * caller's `DataCallBack`. Most methods first check connectivity, then build the URL as the
 * configured service URL plus "/" plus `control`, add the caller's parameters and a fresh random
 * "t" value, and send asynchronously. Typed variants parse the body with Gson into
 * `callBack.getTypeClz()`, while the `Str`/`Url` variants pass the raw text through. Every
 * `onFailure` handler calls `callBack.onFail(null)`. Most methods show the shared `progressHelper`
 * dialog in `onStart` and dismiss it in both `onSuccess` and `onFailure`.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.tools.ImUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.DataCallBack;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.ui.CustomProgressHelper;
import com.lidroid.xutils.util.HttpParams;
import com.lidroid.xutils.util.JsonHelper;
import com.lidroid.xutils.util.XUtils;

import java.util.Map;
import java.util.UUID;

public class XUtilsDao {
    /**
     * Held for the whole object's life; it is used for connectivity checks, the offline Toast and
     * building the progress dialog helper.
     */
    public Context context;
    /**
     * Comes from `HttpParams.get()`, and `getServiceUrl()` on it is read again by every request
     * method, so all of them share one base URL source.
     */
    public HttpParams httpParams;
    /**
     * One dialog helper is shared by every request made through this instance; the dialog methods
     * call `Showp()` on start and `Demiss()` on either outcome.
     */
    public CustomProgressHelper progressHelper;
    /**
     * Both fields are filled here, so every request method can use them right after construction.
     */
    public XUtilsDao(Context context) {
        this.context = context;
        httpParams=HttpParams.get();//初始化网络基本类

        progressHelper=new CustomProgressHelper(context);
    }
   /**
    * Sends a GET to `AppConstant.APP_VERSION` with `ImUtils.ranNumber(10)` appended directly, with
    * no separator. There is no connectivity check and no progress dialog, and the raw body text is
    * handed to the callback.
    */
   public void getUrlTxt(final DataCallBack<String> callBack){
       HttpUtils http = new HttpUtils();

       http.send(HttpRequest.HttpMethod.GET,
               AppConstant.APP_VERSION+ ImUtils.ranNumber(10),
               new RequestCallBack<String>() {

                   @Override
                   public void onStart() {

                   }

                   @Override
                   public void onLoading(long total, long current,
                                         boolean isUploading) {

                   }

                   @Override
                   public void onSuccess(ResponseInfo<String> responseInfo) {
                       // The raw response string goes to the caller without parsing, so any JSON
                       // handling is the caller's job.
                       callBack.onSuccess(responseInfo.result);

                   }

                   @Override
                   public void onFailure(HttpException error, String msg) {
                       // Only the exception is logged; the callback receives null rather than the
                       // error or message.
                       Log.e("error",error.toString());
                       callBack.onFail(null);
                   }
               });
   }

    /**
     * @param control        在你配置的Service_url之后添加访问方法的命名
     * @param callBack       返回类
     * @param postParam      post参数
     */
    public void PostStr(String control, DataCallBack<String> callBack, Map<String, String> postParam) {
        // When offline, the method shows a Toast and returns before any request, so neither
        // `onSuccess` nor `onFail` of the callback is ever called in that case.
        if (!XUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, "当前网络不畅通", Toast.LENGTH_SHORT).show();
            return;
        }
        // The base URL and `control` are joined with one "/": a service URL "S" and control
        // "login" give "S/login". If the service URL already ends in "/", the result contains
        // "//".
        String url = httpParams.getServiceUrl() + "/" + control;
        Log.e("xutils_post_url", url);
        // `postParam.toString()` runs before the request is built, so `postParam` must be non-null
        // or this line throws before anything is sent.
        Log.e("xutils_post_param", postParam.toString());
        RequestParams params = new RequestParams();
        // Each map entry becomes one form body field, in the map's iteration order.
        for (Map.Entry<String, String> entry : postParam.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        // A new random UUID is added as body field "t" on every call, so two otherwise identical
        // requests never carry the same body.
        params.addBodyParameter("t", UUID.randomUUID().toString());
        HttpUtils http = new HttpUtils();
        // No progress dialog is shown for this form-post variant; `onStart` and `onLoading` are
        // empty.
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // `result` is dereferenced here, so a null body would throw inside this
                        // handler before the caller is reached.
                        Log.e("xutils_post_responseInfo===befor try", responseInfo.result.toString());
                        // The caller receives the body as plain text; no parsing is attempted.
                        callBack.onSuccess(responseInfo.result.toString());
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // `msg` is folded into the log tag, and the caller again sees only null.
                        Log.e("xutils_post_error===" + msg, error.toString());
                        callBack.onFail(null);
                    }
                });
    }

    /**
     * @param control        在你配置的Service_url之后添加访问方法的命名
     * @param callBack       返回类
     * @param <T>            返回类型
     * @param postParam      post参数
     */
    public <T> void Post(String control, final DataCallBack<T> callBack, Map<String, String> postParam) {
        // The behavior matches `PostStr` up to sending; the difference is that the response is
        // deserialized into the caller's declared class.
        if (!XUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, "当前网络不畅通", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = httpParams.getServiceUrl() + "/" + control;
        Log.e("xutils_post_url", url);
        Log.e("xutils_post_param", postParam.toString());
        RequestParams params = new RequestParams();
        for (Map.Entry<String, String> entry : postParam.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        params.addBodyParameter("t", UUID.randomUUID().toString());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        Log.e("xutils_post_responseInfo===befor try", responseInfo.result.toString());
                        // Only the parsing is in the try, so the caller's onSuccess runs once and
                        // an exception it throws is not turned into a second call with null.
                        T data = null;
                        try {
                            Gson gson = new Gson();
                            // Gson maps the body onto the class reported by the callback. If the
                            // body is malformed or does not match that class, the exception is
                            // caught and `data` stays null. For example, an empty body makes Gson
                            // return null, so the caller gets `onSuccess(null)` either way.
                            data = gson.fromJson(responseInfo.result.toString(), callBack.getTypeClz());
                            Log.e("xutils_post_responseInfo", responseInfo.result.toString());
                        } catch (Exception ex) {
                            Log.e("xutils_post_responseInfo===Exception", ex.toString());
                        }
                        // This is reached whether parsing succeeded or not, so callers must treat
                        // a null argument to `onSuccess` as "request succeeded but body unusable".
                        callBack.onSuccess(data);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("xutils_post_HttpException", error.toString());
                        // The callback gets null rather than the error; no dialog is involved in
                        // this variant.
                        callBack.onFail(null);
                    }
                });
    }

    /**
     * Instead of a field map, `JsonHelper.PostStr(obj, action)` produces one string that is posted
     * as the single body field "json" alongside "t". This variant shows the progress dialog.
     */
    public <T> void Post(String control, String action, Object obj, final DataCallBack<T> callBack) {
        if (!XUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, "当前网络不畅通", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = httpParams.getServiceUrl() + "/" + control;
        Log.e("xutils_post_url", url);
        String str;
        // The action name is passed into the JSON helper rather than sent as its own field, unlike
        // the two-argument `Post`.
        str = JsonHelper.PostStr(obj,action);
        Log.e("xutils_post_param", str);
        RequestParams params = new RequestParams();
        params.addBodyParameter("json", str);
        params.addBodyParameter("t", UUID.randomUUID().toString());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        // The dialog appears when xUtils reports the request start, not when this
                        // method is called.
                        progressHelper.Showp();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Dismissal comes before parsing and before the caller runs, so the dialog
                        // closes even if the caller's `onSuccess` throws.
                        progressHelper.Demiss();

                        Log.e("xutils_post_responseInfo", responseInfo.result);
                        T data = null;
                        try {
                            Gson gson = new Gson();
                            // A parse failure is caught without logging here, and `data` remains
                            // null for the call below.
                            data = gson.fromJson(responseInfo.result, callBack.getTypeClz());

                        } catch (Exception ex) {
                        }
                        // A failed parse and a literal JSON null both reach the caller as
                        // `onSuccess(null)`.
                        callBack.onSuccess(data);

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The dialog is dismissed on failure too, so each `Showp` from `onStart`
                        // is paired with exactly one `Demiss`.
                        progressHelper.Demiss();
                        callBack.onFail(null);
                    }
                });
    }

    /**
     * @param callBack 返回回调
     * @param control  在你配置的Service_url之后添加访问方法的命名
     * @param action   需要Post到后台方法命名
     * @param <T>      添加带有返回数据类型
     */
    public <T> void Post(String control, String action, final DataCallBack<T> callBack) {
        // Sends only the action name as body field "action" plus "t", with no other payload; the
        // response is parsed like the other typed variants.
        if (!XUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, "当前网络不畅通", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = httpParams.getServiceUrl() + "/" + control;
        Log.e("xutils_get_url", url);
        RequestParams params = new RequestParams();
        params.addBodyParameter("action", action);
        params.addBodyParameter("t", UUID.randomUUID().toString());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        progressHelper.Showp();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Same pairing as the other dialog variants: dismiss first, then parse,
                        // then notify.
                        progressHelper.Demiss();
                        T data = null;
                        try {
                            Gson gson = new Gson();
                            // The result type comes solely from `callBack.getTypeClz()`, so the
                            // callback must report a class Gson can instantiate.
                            data = gson.fromJson(responseInfo.result, callBack.getTypeClz());

                        } catch (Exception ex) {
                        }
                        callBack.onSuccess(data);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        progressHelper.Demiss();
                        callBack.onFail(null);
                    }
                });
    }

    /**
     * @param control         在你配置的Service_url之后添加访问方法的命名
     * @param action          需要Get到后台方法命名
     * @param <T>             添加带有返回数据类型
     * @param callBack        返回回调
     */
    public <T> void Get(String control, String action, final DataCallBack<T> callBack) {
        // This is the GET counterpart of the action-only `Post`: "action" and "t" go into the
        // query string instead of the body.
        if (!XUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, "当前网络不畅通", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = httpParams.getServiceUrl() + "/" + control;
        Log.e("xutils_get_url", url);
        RequestParams params = new RequestParams();
        // Query-string parameters are appended to the URL by xUtils rather than sent as a form
        // body.
        params.addQueryStringParameter("action", action);
        params.addQueryStringParameter("t", UUID.randomUUID().toString());
        // This logs `RequestParams.toString()`, which is whatever that class renders, not
        // necessarily the final URL.
        Log.e("xutils_get_params", params + "");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                url,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        progressHelper.Showp();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        progressHelper.Demiss();
                        Log.e("xutils_get_responseInfo", responseInfo.result);
                        T data = null;
                        try {
                            Gson gson = new Gson();
                            // Same parsing contract as the POST variants: a mismatch leaves `data`
                            // null with no log line.
                            data = gson.fromJson(responseInfo.result, callBack.getTypeClz());

                        } catch (Exception ex) {
                        }
                        callBack.onSuccess(data);

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        progressHelper.Demiss();
                        callBack.onFail(null);
                    }
                });
    }
    /**
     * @param control         在你配置的Service_url之后添加访问方法的命名
     * @param action          需要Get到后台方法命名
     * @param <T>             添加带有返回数据类型
     * @param callBack        返回回调
     * @param obj              json对象
     */
    public <T> void Get(String control, String action, Object obj, final DataCallBack<T> callBack) {
        // The object and action are serialized by `JsonHelper.PostStr` exactly as in the
        // POST-with-object variant, but the resulting string travels in the query parameter
        // "json".
        if (!XUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, "当前网络不畅通", Toast.LENGTH_SHORT).show();
            return;
        }
        // Serialization happens after the connectivity check, so no JSON work is done when
        // offline.
        String str =JsonHelper.PostStr(obj,action);

        String url = httpParams.getServiceUrl() + "/" + control;
        Log.e("xutils_get_url", url);
        RequestParams params = new RequestParams();
        // A large JSON payload lengthens the URL itself, since GET carries it in the query string.
        params.addQueryStringParameter("json", str);
        params.addQueryStringParameter("t", UUID.randomUUID().toString());
        Log.e("xutils_get_params.json", str + "");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                url,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        progressHelper.Showp();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        progressHelper.Demiss();
                        Log.e("xutils_get_responseInfo", responseInfo.result);
                        T data = null;
                        try {
                            Gson gson = new Gson();
                            data = gson.fromJson(responseInfo.result, callBack.getTypeClz());

                        } catch (Exception ex) {
                        }
                        // The caller is notified after the dialog is dismissed, with null when
                        // parsing fails.
                        callBack.onSuccess(data);

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        progressHelper.Demiss();
                        callBack.onFail(null);
                    }
                });
    }
    /**
     * @param control         在你配置的Service_url之后添加访问方法的命名
     * @param <T>             添加带有返回数据类型
     * @param callBack        返回回调
     * @param getParam         Get参数
     */
    public <T> void Get(String control, final DataCallBack<T> callBack, Map<String, String> getParam) {
        // Each map entry becomes a query parameter, followed by "t"; `getParam` must be non-null
        // because its entries are iterated before sending.
        if (!XUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, "当前网络不畅通", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = httpParams.getServiceUrl() + "/" + control;
        Log.e("xutils_get_url", url);
        RequestParams params = new RequestParams();
        // Entries are added in map iteration order; a caller-supplied key "t" is added in addition
        // to the random one.
        for (Map.Entry<String, String> entry : getParam.entrySet()) {
            params.addQueryStringParameter(entry.getKey(), entry.getValue());
        }
        params.addQueryStringParameter("t", UUID.randomUUID().toString());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                url,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        progressHelper.Showp();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        progressHelper.Demiss();
                        Log.e("xutils_get_responseInfo", responseInfo.result);
                        T data = null;
                        try {
                            Gson gson = new Gson();
                            // The parsed type again comes from the callback; a body that fails to
                            // parse is delivered as null.
                            data = gson.fromJson(responseInfo.result, callBack.getTypeClz());

                        } catch (Exception ex) {
                        }
                        callBack.onSuccess(data);

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        progressHelper.Demiss();
                        callBack.onFail(null);
                    }
                });
    }

    /**
     * @param control         在你配置的Service_url之后添加访问方法的命名
     * @param <T>             添加带有返回数据类型
     * @param callBack        返回回调
     * @param getParam         Get参数
     */
    public <T> void EasyGet(String control, final DataCallBack<T> callBack, Map<String, String> getParam) {
        // The request building, dialog handling and parsing match the map-based `Get`; the only
        // difference is that the response body is not logged.
        if (!XUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, "当前网络不畅通", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = httpParams.getServiceUrl() + "/" + control;
        Log.e("xutils_get_url", url);
        RequestParams params = new RequestParams();
        for (Map.Entry<String, String> entry : getParam.entrySet()) {
            params.addQueryStringParameter(entry.getKey(), entry.getValue());
        }
        params.addQueryStringParameter("t", UUID.randomUUID().toString());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                url,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        progressHelper.Showp();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        progressHelper.Demiss();
                        T data = null;
                        try {
                            Gson gson = new Gson();
                            // A parse failure is swallowed, and `data` stays null for `onSuccess`.
                            data = gson.fromJson(responseInfo.result, callBack.getTypeClz());
                        } catch (Exception ex) {
                        }
                        callBack.onSuccess(data);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        progressHelper.Demiss();
                        callBack.onFail(null);
                    }
                });
    }
    /**
     * @param control         在你配置的Service_url之后添加访问方法的命名
     * @param callBack        返回回调
     * @param getParam         Get参数
     */
    public void GetStr(String control, final DataCallBack<String> callBack, Map<String, String> getParam) {
        // This is a map-based GET that skips Gson and hands the raw body to a `String` callback,
        // while still showing the progress dialog.
        if (!XUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, "当前网络不畅通", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = httpParams.getServiceUrl() + "/" + control;
        Log.e("xutils_get_url", url);
        RequestParams params = new RequestParams();
        for (Map.Entry<String, String> entry : getParam.entrySet()) {
            params.addQueryStringParameter(entry.getKey(), entry.getValue());
        }
        params.addQueryStringParameter("t", UUID.randomUUID().toString());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                url,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        progressHelper.Showp();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        progressHelper.Demiss();
                        // The raw text goes straight to the caller after the dialog closes.
                        callBack.onSuccess(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        progressHelper.Demiss();
                        callBack.onFail(null);
                    }
                });
    }
    /**
     * @param url      地址
     * @param callBack 返回回调
     */
    public void GetUrl(String url, final DataCallBack<String> callBack) {
        // The URL is used exactly as given: no service URL prefix, no connectivity check and no
        // "t" parameter. Only the progress dialog and callback wiring are shared with the other
        // methods.
        HttpUtils http = new HttpUtils();
        // Passing null params sends the GET with nothing added beyond what is already in `url`.
        http.send(HttpRequest.HttpMethod.GET,
                url,
                null,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        progressHelper.Showp();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        progressHelper.Demiss();
                        // The raw body text is forwarded without parsing, after the dialog is
                        // dismissed.
                        callBack.onSuccess(responseInfo.result);

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On failure the dialog is closed and the caller gets null, as in every
                        // other method.
                        progressHelper.Demiss();
                        callBack.onFail(null);
                    }
                });
    }
}
