/*
 * Makes one process-wide instance that RongIM asks for user and group names and portraits. When
 * RongIM asks, the instance sends a POST to the app server through xUtils and returns null at
 * once. If the reply is a 200 with a non-empty body, the callback parses the JSON and pushes the
 * result into RongIM's caches with the refresh calls. init must run before getInstance returns
 * anything but null. The constructor registers both providers. Each request and its callback
 * overwrite the shared userInfo and group fields.
 */
package com.dorrorel.im.global;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dorrorel.im.model.IM_Group;
import com.dorrorel.im.model.IM_Users;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public final class RongCloudEvent implements RongIM.UserInfoProvider, RongIM.GroupInfoProvider {

    /**
     * Null until the first init call creates the instance; it is never replaced after that.
     */
    private static RongCloudEvent mRongCloudInstance;

    private Context mContext;
    private UserInfo userInfo;
    private Group group;

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {

        // Double-checked locking: the outer check avoids taking the lock once the instance exists.
        // The inner check stops a thread that waited on the lock from building a second instance.
        if (mRongCloudInstance == null) {

            synchronized (RongCloudEvent.class) {

                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RongCloudEvent(context);
                }
            }
        }
    }

    /**
     * RongCloud 引擎事件创建
     *
     * @param context
     */
    private RongCloudEvent(Context context) {

        mContext = context;
        // Providers are registered only here, so they are set only by the first init call; later
        // init calls, even with another context, change nothing.
        initDefaultListener();

    }

    /**
     * 设置用户信息和群组信息的提供者。
     */
    private void initDefaultListener() {

        RongIM.setUserInfoProvider(this, true);
        RongIM.setGroupInfoProvider(this, true);

    }

    /**
     * 获取 RongCloud 实例。
     *
     * @return RongCloud。
     */
    public static RongCloudEvent getInstance() {

        // Returns null if init has not been called yet.
        return mRongCloudInstance;
    }


    /**
     * 用户信息提供者，供 RongIM 调用获取用户名称和头像信息。
     * 用户信息从服务器异步获取，获取后通过 refreshUserInfoCache 刷新到 RongIM 缓存。
     *
     * @see RongCloudEvent#getUserInfo(String)
     */
    @Override
    public UserInfo getUserInfo(String userId) {
        Log.e("userid--->", userId);

        // 返回 null，意思是由 App 内部通过 userId 去获取用户信息。
        return findUserById(userId);
    }

    /**
     * 群组信息提供者，供 RongIM 调用获取群组名称和头像信息。
     * 群组信息从服务器异步获取，获取后通过 refreshGroupInfoCache 刷新到 RongIM 缓存。
     *
     * @see RongCloudEvent#getGroupInfo(String)
     */

    @Override
    public Group getGroupInfo(String groupId) {
        // findGroupById always returns null, so RongIM gets the group only later, through
        // refreshGroupInfoCache in the request callback.
        return findGroupById(groupId);
    }

    /**
     * Posts Type=GetUser and UserId=id and returns null before any reply arrives. The field is
     * cleared first, so it stays null until a callback sets it.
     */
    private UserInfo findUserById(final String id) {
        userInfo = null;
        HttpUtils utils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("Type", "GetUser");
        requestParams.addBodyParameter("UserId", id);
        String url = "http://im.example/AppServer/AppServer.aspx";
        utils.send(HttpRequest.HttpMethod.POST, url, requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Non-200 replies, null bodies and empty bodies are dropped with no log,
                        // and RongIM's caches are left as they were.
                        if (responseInfo.statusCode == 200) {
                            Gson gson = new Gson();
                            if (responseInfo.result != null && (!TextUtils.isEmpty(responseInfo.result))) {
                                IM_Users data = gson.fromJson(responseInfo.result, IM_Users.class);
                                String userName = data.getUsername();
                                // The fallback name is used only for the RongIM UserInfo; the
                                // GroupUserInfo below takes data.getUsername() as it came back,
                                // even when it is empty.
                                if (TextUtils.isEmpty(userName)) {
                                    userName = "匿名";
                                }
                                // The id given to RongIM is the phone from the reply, not the
                                // requested userId. A null portrait gives a null Uri instead of a
                                // parse call.
                                userInfo = new UserInfo(data.getPhone(), userName, data.getPortrait() == null ? null : Uri.parse(data.getPortrait()));

                                RongIM.getInstance().refreshUserInfoCache(userInfo);

                                // The same three reply values also build a GroupUserInfo, which is
                                // pushed into RongIM's group user cache.
                                GroupUserInfo groupUserInfo = new GroupUserInfo(data.getPhone(), data.getUsername(), data.getPortrait());

                                RongIM.getInstance().refreshGroupUserInfoCache(groupUserInfo);
                            }


                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Failures are only logged; nothing is retried and no cache is touched.
                        Log.e("error--->", msg);
                    }
                });
        return null;
    }

    /**
     * Follows the same flow as findUserById, posting Type=GetGroupById and GroupId=id and
     * returning null before the reply arrives.
     */
    private Group findGroupById(final String id) {
        Log.e("id----->", id);
        group = null;
        HttpUtils utils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("Type", "GetGroupById");
        requestParams.addBodyParameter("GroupId", id);
        String url = "http://im.example/AppServer/AppServer.aspx";
        utils.send(HttpRequest.HttpMethod.POST, url, requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (responseInfo.statusCode == 200) {
                            String result = responseInfo.result;
                            Gson gson = new Gson();
                            if (result != null && (!TextUtils.isEmpty(result))) {
                                IM_Group iM_Group = gson.fromJson(result, IM_Group.class);
                                // A null or empty group name falls back to "传送门". Both branches
                                // use the requested id, not one from the reply, and the same fixed
                                // icon URL.
                                if (iM_Group.getGroupName() != null && (!TextUtils.isEmpty(iM_Group.getGroupName()))) {
                                    group = new Group(id, iM_Group.getGroupName(), Uri.parse("http://im.example/img/groupicon.png"));
                                } else {
                                    group = new Group(id, "传送门", Uri.parse("http://im.example/img/groupicon.png"));
                                }


                                RongIM.getInstance().refreshGroupInfoCache(group);
                            }


                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Failures are only logged, and RongIM keeps its cached group, if it has
                        // one.
                        Log.e("error--->", msg);
                    }
                });
        return null;
    }
}
