/*
 * Fetches friend-feed data by POSTing form fields to one API URL, where the Type field selects the
 * server action, and hands the results to an IGetObjectDelegate. Volley requests go through the
 * app-wide queue and pass the raw reply text on. The paged list request uses xUtils HttpUtils and
 * parses the JSON data array into Friend objects itself. makeFriends does the same parsing for raw
 * text and reports an empty feed to the FriendActView. Failures reach delegates as
 * SERVERFAILEDMSG, not as the underlying exception.
 */
package com.dorrorel.im.friend.pv;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrorel.im.base.BasePresenter;
import com.dorrorel.im.db.DBManager;
import com.dorrorel.im.delagate.IGetObjectDelegate;
import com.dorrorel.im.global.App;
import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.model.Friend;
import com.dorrorel.im.model.FriendHolder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendActPresent extends BasePresenter {
    private FriendActView friendView;
    private static final String TAG = "FriendActPresent";

    public FriendActPresent(FriendActView friendActView) {
        friendView = friendActView;
    }

    /**
     * Leaves friendView null, so this form suits only callers that never reach the empty-list
     * branch of makeFriends.
     */
    public FriendActPresent() {
    }

    /**
     * 根据用户手机号查询朋友圈数量
     */
    public void checkIfHasBaoBao(final String phone, final IGetObjectDelegate<String> delegate) {
        // Volley sends the map from getParams as the form body of this POST. The delegate gets the
        // raw reply text and is called without a null check, so it must not be null.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConstant.API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        delegate.getObjectSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("error--->", volleyError.toString());
                delegate.getObjectError(SERVERFAILEDMSG);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Type", "GetTalkQty");
                params.put("MyUserId", phone);
                return params;
            }
        };

        // Queuing starts the request; the result arrives later through the listeners above.
        App.getInstance().addToRequestQueue(stringRequest);
    }

    public void getBaoBaoList(final int PageSize, final String lastId, final String userPhone, final IGetObjectDelegate<List<Friend>> delegate) {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("Type", "GetTalkInfoNew");
        params.addBodyParameter("MyUserId", userPhone);
        // Example: a lastId of null, "" or "0" all send "0", while "57" sends "57".
        params.addBodyParameter("LastID", lastId == null || "0".equals(lastId) || "".equals(lastId) ? "0" : lastId);
        params.addBodyParameter("Num", PageSize+"");
        http.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String string = responseInfo.result;
                try {
                    //取出第一页缓存起来
                    if(lastId == null){
                        LogUtils.e("试试" + string);
                        // The raw JSON is saved before parsing, with the constant 1L and the
                        // current time. Because insertOrReplace is used, a later save with the
                        // same key replaces the earlier entry instead of failing.
                        FriendHolder friendHolder = new FriendHolder(1L,string,System.currentTimeMillis());
                        DBManager.getInstance().getDaoSession().getFriendHolderDao().insertOrReplace(friendHolder);
                        LogUtils.e("缓存第一页宝宝成功");
                    }
                    Type type = new TypeToken<List<Friend>>() {
                    }.getType();

                    JSONObject respose = new JSONObject(string);
                    respose.optInt("code");
                    JSONArray array = respose.optJSONArray("data");
                    // A reply with no data array counts as success with an empty list; makeFriends
                    // returns null in the same case.
                    if (array == null) {
                        if (delegate != null)
                            delegate.getObjectSuccess(new ArrayList<Friend>());

                        return;
                    }
                    List<Friend> result = mGson.fromJson(array.toString(), type);
                    if (delegate != null)
                        delegate.getObjectSuccess(result);
                } catch (Exception e) {
                    Log.e(TAG, "e:" + e.toString());
                    if (delegate != null)
                        delegate.getObjectError(SERVERFAILEDMSG);
                }
            }

            // A network failure reaches the delegate as an error, as an unparseable reply does.
            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("error--->", e.toString());
                if (delegate != null)
                    delegate.getObjectError(SERVERFAILEDMSG);
            }
        });
    }

    /**
     * Fetches only the first ten entries, with LastID "0", and passes the raw text on for
     * makeFriends to parse; unlike the paged variant, it never writes the cache.
     */
    public void getBaoBaoList(final String userPhone, final IGetObjectDelegate<String> delegate) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConstant.API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        delegate.getObjectSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("error--->", volleyError.toString());
                delegate.getObjectError(SERVERFAILEDMSG);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Type", "GetTalkInfoNew");
                params.put("MyUserId", userPhone);
                params.put("LastID", "0");
                params.put("Num", "10");
                return params;
            }
        };

        App.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Returns null in three cases: no data array, a parsed list that is null or empty, or any
     * exception. Only the null-or-empty case calls friendView.onYouBaoFirst.
     */
    public List<Friend> makeFriends(String string) {
        try {
            Type type = new TypeToken<List<Friend>>() {
            }.getType();

            JSONObject respose = new JSONObject(string);
            respose.optInt("code");
            JSONArray array = respose.optJSONArray("data");
            if (array == null) {
                return null;
            }
            List<Friend> result = mGson.fromJson(array.toString(), type);
            if (result == null || result.isEmpty()) {
                friendView.onYouBaoFirst();
                return null;
            }

            return result;
        } catch (Exception e) {
            Log.e(TAG, "e:" + e.toString());
        }
        return null;
    }

}
