package com.dorrorel.im;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.trinea.android.common.util.ToastUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.event.UserInfoEvent;
import com.dorrorel.im.global.App;
import com.dorrorel.im.global.AppConstant;
import com.dorrorel.im.global.GlobalItem;
import com.dorrorel.im.model.IM_Users;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MatchFriendAct extends BaseActivity{

    private LinearLayout mBack;
    private Button mMatch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_match_friend);

        mBack = (LinearLayout) findViewById(R.id.back);
        mMatch = (Button) findViewById(R.id.mMatch);


        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShowData();
            }
        });
    }

    private void getMatchFriend() {

        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();

        params.addBodyParameter("MyUserId", GlobalItem.imUsers.getPhone());
        params.addBodyParameter("Province", GlobalItem.imUsers.getProvince());
        params.addBodyParameter("City", GlobalItem.imUsers.getCity());
        params.addBodyParameter("Age", GlobalItem.imUsers.getAge());
        params.addBodyParameter("Type", "GetPair");

        utils.send(HttpRequest.HttpMethod.POST, AppConstant.API_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try{
                    if(responseInfo.result.equals("{}")){

                        showToast("你的周围一片荒芜……");
                    }else{
                        Gson gson=new Gson();
                        IM_Users users=gson.fromJson(responseInfo.result,IM_Users.class);

                        GlobalItem.friend = users;
                        Intent intent=new Intent(MatchFriendAct.this, FriendInfoActivity.class);
                        intent.putExtra("user", users);
                        startActivity(intent);

                        EventBus.getDefault().postSticky(new UserInfoEvent(0));
                    }
                }catch (Exception e){}
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    private void isShowData() {

        StringRequest request = new StringRequest(Request.Method.POST, AppConstant.API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        int number=Integer.parseInt(s);
                        if(number>0){
                            getMatchFriend();
                        }else{
                            ToastUtils.show(MatchFriendAct.this, "匹配之前请先对树洞说出你的故事");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("error--->", volleyError.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Type", "GetTalkQty");

                map.put("MyUserId", GlobalItem.imUsers.getPhone());

                return map;
            }
        };

        App.getInstance().addToRequestQueue(request);
    }
}
